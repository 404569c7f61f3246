/*
 * Stand-in for the Naver open API's profile endpoint (GET /v1/nid/me with "Authorization: Bearer
 * <access token>"), which the content app asks after a Naver sign-in: it answers the profile of the
 * account whose token it was given (account()), as {"resultcode":"00","message":"success",
 * "response":{id,email,name,profile_image}}; an unknown or missing token gets HTTP 401.
 * The app reaches it through the system property "velnozo.naver.api.url".
 */
package kr.co.velnozo.app.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NaverProfileServer implements Closeable {

    public static final String API_URL_PROPERTY = "velnozo.naver.api.url";

    private final ObjectMapper mMapper = new ObjectMapper();
    private final Map<String, ObjectNode> mAccounts = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    public NaverProfileServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/v1/nid/me", this::exchange);
        mServer.start();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The Naver account this access token was issued for. */
    public void account(String token, String id, String email, String name, String profileImage) {
        mAccounts.put(token, mMapper.createObjectNode().put("id", id).put("email", email).put("name", name)
                .put("profile_image", profileImage));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        ObjectNode account = authorization.startsWith("Bearer ") ? mAccounts.get(authorization.substring(7).trim()) : null;
        ObjectNode answer = mMapper.createObjectNode();
        if (account == null) {
            answer.put("resultcode", "024").put("message", "Authentication failed");
        } else {
            answer.put("resultcode", "00").put("message", "success").set("response", account.deepCopy());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(account == null ? 401 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
