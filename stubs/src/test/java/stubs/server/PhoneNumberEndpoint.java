/*
 * Stand-in endpoint (part of StandInServer).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

// WIP issue 11
public class PhoneNumberEndpoint implements HttpHandler {

    public PhoneNumberEndpoint(String appKey, String phoneNumber, String baseUrl) {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(500, -1);
        exchange.close();
    }
}
