/*
 * Base of the content app's loopback servers (content API, push server, app-shield server): a JDK
 * HttpServer on 127.0.0.1 at a free port that decodes the form body (or query) of each request and
 * hands it to handle(); parts of a multipart/form-data body are handed over as ISO-8859-1 text (bytes kept).
 */
package kr.co.velnozo.app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FormServer implements Closeable {

    /** An answer: HTTP status, content type and body. */
    protected static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String body) {
            return new Reply(200, "application/json; charset=UTF-8", body);
        }

        static Reply status(int status) {
            return new Reply(status, "text/plain; charset=UTF-8", "");
        }
    }

    private final HttpServer mServer;

    protected FormServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::exchange);
        mServer.start();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    protected abstract Reply handle(String method, String path, Map<String, String> form) throws Exception;

    @Override
    public void close() {
        mServer.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> form = decode(query != null ? query : "");
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                form.putAll(parts(body, type.substring(type.indexOf("boundary=") + "boundary=".length())));
            } else {
                form.putAll(decode(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
            }
            reply = handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), form);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e));
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The parts of a multipart body by name, each as ISO-8859-1 text of its bytes. */
    private static Map<String, String> parts(String body, String boundary) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4);
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
