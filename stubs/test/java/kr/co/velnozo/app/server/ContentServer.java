/*
 * Stand-in for the content app's API server (https://www.api-server.example//WebInterface/<name>.zumonew,
 * form POST, JSON answer) and for the store page the app reads its market version from
 * (/store/apps/details?id=<package>). It serves, from its own small data set
 * (src/test/resources/velnozo/content-data.json), the endpoints of the intro, login and home screens:
 * sign-in, e-mail check, SNS member sign-up, member info, this weekend, weather, discover and menu.
 * Every answer carries api_ver, sp_rtn and rtn_message: sp_rtn 0 done, -1 refused (message for the
 * user), -2 the account is no longer valid, -1000 the app is older than the minimum version.
 * Requests without a session of the app-shield server stand-in are refused with HTTP 403.
 * It also stands in for the image hosts (content images, profile photos): a GET of a .jpg or .png
 * path answers a placeholder PNG, one colour per path.
 * The app reaches it through the setting NetworkClient.API_URL_PROPERTY (images: see LocalServers).
 */
package kr.co.velnozo.app.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;

import javax.imageio.ImageIO;

public class ContentServer extends FormServer {

    public static final int UPDATE_REQUIRED = -1000;
    public static final int INVALID_ACCOUNT = -2;
    public static final int REFUSED = -1;

    private final ObjectMapper mMapper = new ObjectMapper();
    private final XasServer mXas;
    private final ObjectNode mData;
    private final SecureRandom mRandom = new SecureRandom();

    public ContentServer(XasServer xas) throws IOException {
        mXas = xas;
        try (InputStream in = ContentServer.class.getResourceAsStream("/velnozo/content-data.json")) {
            mData = (ObjectNode) mMapper.readTree(in);
        }
    }

    /** Versions older than this get -1000 (update required). */
    public synchronized void setMinimumAppVersion(String version) {
        mData.put("minimum_app_ver", version);
    }

    /** A copy of the data set as it stands (members included). */
    public synchronized JsonNode data() {
        return mData.deepCopy();
    }

    @Override
    protected synchronized Reply handle(String method, String path, Map<String, String> form) {
        if (path.equals("/store/apps/details")) {
            return new Reply(200, "text/html; charset=UTF-8", "<html><body><div class=\"content\" itemprop=\"softwareVersion\"> "
                    + mData.path("store_version").asText() + " </div></body></html>");
        }
        if (method.equals("GET") && (path.endsWith(".jpg") || path.endsWith(".png"))) {
            return image(path);
        }
        if (!path.startsWith("/WebInterface/") || !path.endsWith(".zumonew")) {
            return Reply.status(404);
        }
        if (!mXas.isSession(form.get("session_id"), form.get("xas_token"))) {
            return Reply.status(403);
        }
        if (older(form.get("app_ver_info"), mData.path("minimum_app_ver").asText())) {
            return error(UPDATE_REQUIRED, "새 버전이 나왔습니다. 업데이트 후 이용해 주세요.");
        }
        String name = path.substring("/WebInterface/".length(), path.length() - ".zumonew".length());
        JsonNode member;
        switch (name) {
            case "getMemberInfoByIdPasswordNUKP":
                member = find("id", form.get("id"));
                if (member == null || !member.path("password").asText().equals(form.get("password"))) {
                    return error(REFUSED, "아이디 또는 비밀번호를 확인해 주세요.");
                }
                return user(member);
            case "isEmailValidCheck":
                return find("id", form.get("id")) != null ? error(REFUSED, "이미 가입된 이메일입니다.") : ok(mMapper.createObjectNode());
            case "setMemberInfoNUKP":
                return user(snsMember(form));
            case "getMemberInfoByUserNo":
                member = find("encryption_user_no", form.get("encryption_user_no"));
                return member == null ? error(INVALID_ACCOUNT, "계정 정보가 없습니다. 다시 로그인해 주세요.") : user(member);
            case "getThisWeekendNotInWeatherInfoList":
                return ok(mData.get("weekend").deepCopy());
            case "getWeatherInfo":
                return ok(mData.get("weather").deepCopy());
            case "getZDiscHomeInfo":
                return ok(mData.get("discover").deepCopy());
            case "getMenuHomeInfo":
                ObjectNode menu = mData.get("menu").deepCopy();
                member = find("encryption_user_no", form.get("encryption_user_no"));
                if (member != null) {
                    menu.put("name", member.path("name").asText());
                    menu.put("memr_grad_cd", member.path("memr_grad_cd").asText());
                    menu.put("push_yn", member.path("push_yn").asText());
                    menu.put("notc_new_yn", member.path("notc_new_yn").asText());
                }
                return ok(menu);
            default:
                return Reply.status(404);
        }
    }

    /** The member of this SNS account (or e-mail), made on its first sign-in with an open profile (cupl_yn ""). */
    private JsonNode snsMember(Map<String, String> form) {
        for (JsonNode m : mData.withArray("members")) {
            if (m.path("out_auth_tag").asText().equals(form.get("out_auth_tag"))
                    && m.path("out_auth_serial_no").asText().equals(form.get("out_auth_serial_no"))) {
                return m;
            }
        }
        JsonNode known = find("id", form.get("id"));
        if (known != null) {
            return known;
        }
        ArrayNode members = mData.withArray("members");
        ObjectNode m = members.addObject();
        m.put("user_no", String.valueOf(1001 + members.size() - 1));
        m.put("encryption_user_no", HexFormat.of().formatHex(mRandom.generateSeed(8)));
        for (String key : new String[] {"id", "name", "out_auth_tag", "out_auth_serial_no", "profile_image_path"}) {
            m.put(key, form.getOrDefault(key, ""));
        }
        m.put("cupl_yn", "");
        m.put("memr_grad_cd", "");
        m.putArray("listUserInterests");
        return m;
    }

    private JsonNode find(String key, String value) {
        for (JsonNode m : mData.withArray("members")) {
            if (value != null && value.equals(m.path(key).asText())) {
                return m;
            }
        }
        return null;
    }

    private Reply user(JsonNode member) {
        ObjectNode user = member.deepCopy();
        user.remove("password");
        return ok(user);
    }

    private Reply ok(ObjectNode answer) {
        answer.put("api_ver", mData.path("api_ver").asText());
        answer.put("sp_rtn", 0);
        answer.put("rtn_message", "");
        return Reply.json(answer.toString());
    }

    private Reply error(int code, String message) {
        ObjectNode answer = mMapper.createObjectNode();
        answer.put("api_ver", mData.path("api_ver").asText());
        answer.put("sp_rtn", code);
        answer.put("rtn_message", message);
        return Reply.json(answer.toString());
    }

    private static Reply image(String path) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return Reply.status(500);
        }
        return new Reply(200, "image/png", png.toByteArray());
    }

    /** True when version (dotted numbers) is below minimum. */
    private static boolean older(String version, String minimum) {
        String[] v = String.valueOf(version).split("\\.");
        String[] m = minimum.split("\\.");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            int a = i < v.length ? parse(v[i]) : 0;
            int b = i < m.length ? parse(m[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
