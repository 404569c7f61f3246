/*
 * Stand-in for the SE library's servers, on one loopback HttpServer sharing one state: the rights server
 * (NRMS, /nrms/...), the SE management server (SEMS, /nfc/...) and the OTA server (/api/..., /seman/issue).
 * The cards (StandInSE by ICCID) are the state the SEMS reports and the OTA scripts change. The library
 * reaches it through the setting NetworkFeatures.SERVER_URL_PROPERTY (see start()).
 */
package com.cysanix.smarttouch.sem.standin;

import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.cymetor.utils.BinaryUtil;

public class SemServers implements Closeable {

    /** An applet the SEMS can issue: name, type (CS_APP, TRANS ...), latest version, provider. */
    public static class CatalogEntry {
        public final String name, type, version, provider;

        public CatalogEntry(String name, String type, String version, String provider) {
            this.name = name;
            this.type = type;
            this.version = version;
            this.provider = provider;
        }
    }

    /** What NRMS grants a nopKey: components, applet AIDs, partners as "TYPE:code". */
    public static class Rights {
        public final List<String> components, aids, partners;

        public Rights(List<String> components, List<String> aids, List<String> partners) {
            this.components = components;
            this.aids = aids;
            this.partners = partners;
        }
    }

    /** A job SEMS opened (its tid) that the OTA server then carries out. */
    private static class Job {
        final String op, iccid, aid;
        List<String> script;

        Job(String op, String iccid, String aid) {
            this.op = op;
            this.iccid = iccid;
            this.aid = aid;
        }
    }

    public final Map<String, StandInSE> cards = new LinkedHashMap<>();
    public final Map<String, CatalogEntry> catalog = new LinkedHashMap<>();
    public final Map<String, Rights> rights = new LinkedHashMap<>();
    /** app keys the SEMS accepts */
    public final List<String> appKeys = new ArrayList<>();
    /** subscribers of the operator: MDN -> resident number */
    public final Map<String, String> subscribers = new LinkedHashMap<>();
    /** applets whose second personalization SEMS was told of (iccid/aid) */
    public final List<String> personalized = new ArrayList<>();

    /** every request received, as "METHOD path?query" */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private final HttpServer server;
    private int counter = 0;

    public SemServers() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points every host of the library at this server. */
    public SemServers start() {
        System.setProperty(NetworkFeatures.SERVER_URL_PROPERTY, url());
        return this;
    }

    @Override
    public void close() {
        System.clearProperty(NetworkFeatures.SERVER_URL_PROPERTY);
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            synchronized (this) {
                if (path.startsWith("/nrms/")) {
                    answer = nrms(path.split("/"), query);
                } else if (path.startsWith("/nfc/")) {
                    answer = sems(exchange.getRequestMethod(), path.split("/"), query,
                            exchange.getRequestHeaders().getFirst("appKey"));
                } else {
                    answer = ota(path, query, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
                }
            }
        } catch (RuntimeException e) {
            answer = header("500", String.valueOf(e)).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static JsonObject header(String code, String msg) {
        JsonObject header = new JsonObject();
        header.addProperty("result_code", code);
        header.addProperty("result_msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        return reply;
    }

    private static String ok(JsonObject body) {
        JsonObject reply = header("000", "success");
        reply.add("body", body);
        return reply.toString();
    }

    private static String error(String category, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("category", category);
        error.addProperty("code", code);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply.toString();
    }

    // ---- NRMS: GET /nrms/packages/{pkg}/rights?nopKey= -------------------------------------------

    private String nrms(String[] path, Map<String, String> query) {
        Rights granted = rights.get(query.get("nopKey"));
        if (path.length != 5 || !"rights".equals(path[4]) || granted == null) {
            return header("401", "no rights for this nopKey").toString();
        }
        Gson gson = new Gson();
        JsonObject body = new JsonObject();
        body.add("components", gson.toJsonTree(granted.components));
        body.add("aids", gson.toJsonTree(granted.aids));
        JsonArray partners = new JsonArray();
        for (String partner : granted.partners) {
            JsonObject p = new JsonObject();
            p.addProperty("type", partner.split(":")[0]);
            p.addProperty("code", partner.split(":")[1]);
            partners.add(p);
        }
        body.add("partners", partners);
        return ok(body);
    }

    // ---- SEMS ------------------------------------------------------------------------------------

    private String tid(String op, String iccid, String aid) {
        String tid = String.format("T%08d", ++counter);
        jobs.put(tid, new Job(op, iccid, aid));
        return tid;
    }

    private String sems(String method, String[] path, Map<String, String> query, String appKey) {
        if (appKey == null || !appKeys.contains(appKey)) {
            return error("system", "401");
        }
        if (query.get("nopAgent") == null || query.get("nopAgent").split(";").length != 4) {
            return error("nfc", "400");
        }
        JsonObject body = new JsonObject();
        // /nfc/profiles/{cpf}/info: the card whose ICCID holds the profile id at [6..11)
        if ("profiles".equals(path[2])) {
            for (StandInSE card : cards.values()) {
                if (card.iccid.substring(6, 11).equals(path[3])) {
                    body.addProperty("tid", tid("profile", card.iccid, null));
                    body.addProperty("cpf_id", path[3]);
                    body.addProperty("card_type", "USIM");
                    body.addProperty("card_vendor", card.iccid.substring(4, 6));
                    body.addProperty("memory_size", String.valueOf(64 * 1024 - 4096 * card.applets.size()));
                    return ok(body);
                }
            }
            return error("nfc", "404");
        }
        // /nfc/applets/{aid}/info
        if ("applets".equals(path[2])) {
            CatalogEntry entry = catalog.get(path[3]);
            if (entry == null) {
                return error("nfc", "404");
            }
            body.addProperty("tid", tid("info", null, path[3]));
            body.addProperty("applet_aid", path[3]);
            body.addProperty("applet_name", entry.name);
            body.addProperty("applet_type", entry.type);
            body.addProperty("applet_version", entry.version);
            body.addProperty("provider", entry.provider);
            return ok(body);
        }
        // /nfc/devices/{mdn}/available | user?jumin=
        if ("devices".equals(path[2])) {
            boolean known = "user".equals(path[4]) ? query.get("jumin") != null && query.get("jumin").equals(subscribers.get(path[3]))
                    : subscribers.containsKey(path[3]);
            body.addProperty("tid", tid(path[4], null, null));
            body.addProperty("result_yn", known ? "Y" : "N");
            return ok(body);
        }
        // /nfc/usim/{iccid}/applets[/{aid}/{op}]
        StandInSE card = cards.get(path[3]);
        if (card == null) {
            return error("nfc", "404");
        }
        if (path.length == 5) {
            JsonArray list = new JsonArray();
            synchronized (card) {
                for (Map.Entry<String, StandInSE.Applet> installed : card.applets.entrySet()) {
                    CatalogEntry entry = catalog.get(installed.getKey());
                    if (query.get("appletType") != null && (entry == null || !query.get("appletType").equals(entry.type))) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("applet_aid", installed.getKey());
                    item.addProperty("applet_name", entry == null ? null : entry.name);
                    item.addProperty("applet_type", entry == null ? null : entry.type);
                    item.addProperty("applet_version", installed.getValue().version);
                    item.addProperty("applet_life_cycle", installed.getValue().lifeCycle);
                    list.add(item);
                }
            }
            body.addProperty("tid", tid("list", card.iccid, null));
            body.add("list", list);
            return ok(body);
        }
        String aid = path[5], op = path[6];
        CatalogEntry entry = catalog.get(aid);
        StandInSE.Applet applet = card.applet(aid);
        if (entry == null) {
            return error("nfc", "404");
        }
        switch (op) {
            case "status":
                body.addProperty("applet_aid", aid);
                body.addProperty("applet_life_cycle", applet == null ? "00" : applet.lifeCycle);
                break;
            case "version":
                body.addProperty("installed_applet_version", applet == null ? null : applet.version);
                body.addProperty("installable_applet_version", entry.version);
                break;
            case "installable":
                body.addProperty("installable_yn", applet == null ? "Y" : "N");
                break;
            case "perso":
                if (applet == null) {
                    return error("nfc", "409");
                }
                personalized.add(card.iccid + "/" + aid);
                break;
            case "install":
                if (applet != null) {
                    return error("nfc", "409");
                }
                break;
            default:                                       // delete, lock, unlock, enable, blocking, setPpse, lockTrans, setConfigDF
                if (applet == null) {
                    return error("nfc", "409");
                }
        }
        body.addProperty("tid", tid(op, card.iccid, aid));
        return ok(body);
    }

    // ---- OTA -------------------------------------------------------------------------------------

    /** The APDUs that carry out a job on the card. */
    private List<String> script(Job job, JsonObject otaHeader) {
        byte[] aid = BinaryUtil.parseHexString(job.aid);
        String aidLv = String.format("%02X", aid.length) + job.aid;
        switch (job.op) {
            case "install": {
                byte[] version = otaHeader.get("applet_version").getAsString().getBytes(StandardCharsets.US_ASCII);
                String data = aidLv + String.format("%02X", version.length) + BinaryUtil.toHexString(version);
                return Arrays.asList(String.format("80E60C00%02X", data.length() / 2) + data);
            }
            case "delete":
                return Arrays.asList(String.format("80E40000%02X4F", aid.length + 2) + aidLv);
            case "lock":
            case "blocking":
            case "lockTrans":
                return Arrays.asList(String.format("80F040%s%02X", StandInSE.LOCKED, aid.length) + job.aid);
            case "unlock":
                return Arrays.asList(String.format("80F040%s%02X", StandInSE.SELECTABLE, aid.length) + job.aid);
            case "enable":
                return Arrays.asList(String.format("80F040%s%02X", StandInSE.PERSONALIZED, aid.length) + job.aid);
            case "setPpse":
                return Arrays.asList(String.format("80E20000%02X", aid.length) + job.aid);
            case "setConfigDF":
                return Arrays.asList(String.format("80E20100%02X", aid.length) + job.aid);
            default:
                return null;
        }
    }

    private String ota(String path, Map<String, String> query, JsonObject request) {
        JsonObject requestBody = request.getAsJsonObject("body");
        JsonObject otaHeader = requestBody == null ? null : requestBody.getAsJsonObject("ota_header");
        if (otaHeader == null) {
            return header("400", "no ota_header").toString();
        }
        String msgType = otaHeader.get("msg_type").getAsString();
        if (path.equals("/api/next")) {
            Job job = jobs.get(query.get("session"));
            if (job == null || job.script == null) {
                return header("404", "no such session").toString();
            }
            if ("4".equals(msgType)) {                           // the client gives up
                return reply("", "4", "0", null, "9", "ended");
            }
            // every answer of the script must end in 9000
            JsonElement rpdus = requestBody.getAsJsonObject("ota_body").get("rpdu_list");
            int answered = rpdus == null || rpdus.isJsonNull() ? 0 : rpdus.getAsJsonArray().size();
            for (int i = 0; i < answered; i++) {
                String rpdu = rpdus.getAsJsonArray().get(i).getAsJsonObject().get("rpdu_string").getAsString();
                if (!rpdu.toUpperCase().endsWith("9000")) {
                    jobs.remove(query.get("session"));
                    return header("E20", "card answered " + rpdu).toString();
                }
            }
            if (answered != job.script.size()) {
                return header("E21", "script not answered").toString();
            }
            jobs.remove(query.get("session"));
            return reply("", "4", "2", null, "2", job.op + " done");
        }
        Job job;
        if (path.equals("/seman/issue")) {
            job = new Job("issue", otaHeader.get("iccid").getAsString(), otaHeader.get("instance_aid").getAsString());
            job.script = MobileTouchRecords.script(otaHeader, requestBody.getAsJsonObject("ota_body"));
            if (job.script == null) {
                return header("400", "bad issue data").toString();
            }
        } else {
            String tid = otaHeader.has("tid") ? otaHeader.get("tid").getAsString() : null;
            job = jobs.get(tid);
            String op = path.substring("/api/".length());
            if (job == null || !job.op.equals(op) || !job.aid.equals(otaHeader.get("instance_aid").getAsString())
                    || !job.iccid.equals(otaHeader.get("iccid").getAsString())) {
                return header("403", "tid " + tid + " not opened for " + op).toString();
            }
            job.script = script(job, otaHeader);
            jobs.remove(tid);
        }
        String session = String.format("S%08d", ++counter);
        jobs.put(session, job);
        return reply("https://sems.ota-service.example/api/next?session=" + session, "2", "1", job.script, "1", job.op);
    }

    private static String reply(String nextUrl, String msgType, String seq, List<String> apdus, String stat, String msg) {
        JsonObject otaHeader = new JsonObject();
        otaHeader.addProperty("next_url", nextUrl);
        otaHeader.addProperty("msg_type", msgType);
        otaHeader.addProperty("seq_num", seq);
        JsonObject disp = new JsonObject();
        disp.addProperty("disp_stat", stat);
        disp.addProperty("disp_msg", msg);
        JsonObject otaBody = new JsonObject();
        otaBody.add("apdu_list", new Gson().toJsonTree(apdus == null ? new ArrayList<String>() : apdus));
        otaBody.add("disp_data", disp);
        JsonObject body = new JsonObject();
        body.add("ota_header", otaHeader);
        body.add("ota_body", otaBody);
        return ok(body);
    }
}
