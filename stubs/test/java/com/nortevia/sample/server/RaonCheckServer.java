package com.nortevia.sample.server;

// Stands in for the vendor-1 USIM service's check servers that Raon_Http posts to: the member check
// (/app/serviceCheck.do, service_tp 201) and the JSON service (/app/mobile/JSONService.do, service_tp 1003).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * On 127.0.0.1 (port 0); the setting raon.server.url points Raon_Http at it. Form posts are answered with a
 * JSON object on the last line: the member check gives retcode "000", join_yn Y for a registered phone number
 * (join_cp_cd its vendor) and N (vendor 1) for any other; the JSON service gives a member's USIM serial
 * (svc_auth "1"), svc_auth "0" for others. A request without the phone number gets retcode "900".
 */
public class RaonCheckServer {

    final HttpServer server;
    final Map<String, String[]> members = new HashMap<String, String[]>();

    public RaonCheckServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/", this::handle);
        server.start();
    }

    /** The base URL for raon.server.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A member: phone number, the vendor that serves it (1 or 2) and its USIM serial. */
    public void member(String ctn, int vendor, String usimSerial) {
        members.put(ctn, new String[] {String.valueOf(vendor), usimSerial});
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange x) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String ctn = form.get("ctn");
        String[] member = ctn == null ? null : members.get(ctn);
        String json;
        if (ctn == null || ctn.length() == 0)
            json = "{\"retcode\":\"900\"}";
        else if (x.getRequestURI().getPath().equals("/app/serviceCheck.do") && "201".equals(form.get("service_tp")))
            json = member == null ? "{\"retcode\":\"000\",\"join_cp_cd\":\"1\",\"join_yn\":\"N\"}"
                    : "{\"retcode\":\"000\",\"join_cp_cd\":\"" + member[0] + "\",\"join_yn\":\"Y\"}";
        else if (x.getRequestURI().getPath().equals("/app/mobile/JSONService.do") && "1003".equals(form.get("service_tp")))
            json = member == null ? "{\"retcode\":\"000\",\"svc_auth\":\"0\"}"
                    : "{\"retcode\":\"000\",\"svc_auth\":\"1\",\"usim_serial\":\"" + member[1] + "\"}";
        else
            json = "{\"retcode\":\"901\"}";
        byte[] out = ("<!-- service -->\n" + json + "\n").getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        x.sendResponseHeaders(200, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }
}
