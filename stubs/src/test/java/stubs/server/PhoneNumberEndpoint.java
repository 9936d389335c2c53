/*
 * Stand-in for the carrier's phone number service (part of StandInServer), which can't be had here.
 * getkeys checks the sign md5(appID + appKey + sid) against the app key the service was started
 * with and hands out a unikey and its token; a GET on the number URL with ?unikey= binds the
 * unikey; a GET on the number URL + "/" + unikey with the Authorization appKey="...",token="..."
 * gives the number of the phone this service stands for, only for a bound unikey.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneNumberEndpoint implements HttpHandler {

    private static final String KEYS_PATH = "/GPhoneInfo/Interface_YJQ/GetPhone.ashx";
    private static final String NUMBER_PATH = "/GPhoneInfo/Interface_YJQ/Phone";

    private final String appKey;
    private final String phoneNumber;
    private final String numberUrl;
    /** token of each unikey handed out */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> bound = ConcurrentHashMap.newKeySet();

    public PhoneNumberEndpoint(String appKey, String phoneNumber, String baseUrl) {
        this.appKey = appKey;
        this.phoneNumber = phoneNumber;
        this.numberUrl = baseUrl + NUMBER_PATH;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals(KEYS_PATH) && "getkeys".equals(query.get("action"))) {
            respond(exchange, 200, getKeys(query));
        } else if (path.equals(NUMBER_PATH) && query.containsKey("unikey")) {
            boolean known = tokens.containsKey(query.get("unikey"));
            if (known) {
                bound.add(query.get("unikey"));
            }
            respond(exchange, 200, "{\"ErrCode\":" + (known ? 0 : 2) + "}");
        } else if (path.startsWith(NUMBER_PATH + "/")) {
            String unikey = path.substring(NUMBER_PATH.length() + 1);
            String expected = "appKey=\"" + appKey + "\",token=\"" + tokens.get(unikey) + "\"";
            boolean allowed = bound.contains(unikey)
                    && expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            respond(exchange, allowed ? 200 : 403, allowed ? phoneNumber : "");
        } else {
            respond(exchange, 404, "");
        }
    }

    private String getKeys(Map<String, String> query) {
        String appID = query.get("appID");
        String sid = query.get("sid");
        String sign = query.get("sign");
        if (appID == null || sid == null || sign == null || !md5(appID + appKey + sid).equals(sign)) {
            return "[{\"ErrCode\":1,\"ErrMsg\":\"sign error\"}]";
        }
        String unikey = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(unikey, token);
        return "[{\"ErrCode\":0,\"Url\":\"" + numberUrl + "\",\"unikey\":\"" + unikey + "\",\"appkey\":\"" + appKey
                + "\",\"token\":\"" + token + "\"}]";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
