/*
 * Stand-in for the crash-log server (part of StandInServer): takes the crash report posted as the
 * form field "json", keeps it if it is a JSON object and answers {"returnCode":200}.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashLogEndpoint implements HttpHandler {

    /** The reports received, in order. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            received.add(JsonParser.parseString(jsonField(exchange)).getAsJsonObject());
            answer(exchange, 200, "{\"returnCode\":200}");
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"returnCode\":400}");
        }
    }

    /** The form field "json" of a POST body, or an exception when it has none. */
    static String jsonField(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.startsWith("json=")) {
                return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no json field");
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
