/*
 * Stand-in for the usage statistics server (part of StandInServer): takes the statistics posted as
 * the form field "json", checks that each usage time has a start, keeps it and answers its returnCode.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatisticsEndpoint implements HttpHandler {

    /** The statistics received, in order. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** The returnCode a valid post is answered with. */
    public volatile int returnCode = 200;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject statistics;
        try {
            statistics = JsonParser.parseString(CrashLogEndpoint.jsonField(exchange)).getAsJsonObject();
            for (JsonElement time : statistics.getAsJsonArray("usingTimes")) {
                time.getAsJsonObject().get("startTime").getAsString();
            }
        } catch (RuntimeException e) {
            CrashLogEndpoint.answer(exchange, 400, "{\"returnCode\":400}");
            return;
        }
        received.add(statistics);
        CrashLogEndpoint.answer(exchange, 200, "{\"returnCode\":" + returnCode + "}");
    }
}
