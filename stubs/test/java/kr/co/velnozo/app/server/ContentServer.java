/*
 * Stand-in for the content app's API server (https://www.api-server.example//WebInterface/<name>.zumonew,
 * form POST, JSON answer) and for the store page the app reads its market version from
 * (/store/apps/details?id=<package>). It serves, from its own small data set
 * (src/test/resources/velnozo/content-data.json), the endpoints of the intro, login and home screens:
 * sign-in, e-mail check, SNS member sign-up, member info, this weekend, weather, discover and menu,
 * and the content endpoints: weather by sector, editor's picks, categories, content detail, likes
 * (per member), search, interest tags, notices; lists page by page_no and list_count; and the account
 * endpoints: sign-up, find id/password, profile edit, my page, rename, password, special code, logout,
 * withdraw.
 * Every answer carries api_ver, sp_rtn and rtn_message: sp_rtn 0 done, -1 refused (message for the
 * user), -2 the account is no longer valid, -1000 the app is older than the minimum version.
 * Requests without a session of the app-shield server stand-in are refused with HTTP 403.
 * It also stands in for the image hosts (content images): a GET of a .jpg or .png
 * path answers a placeholder PNG, one colour per path; and for the profile photo host: an upload to
 * /api/profile/upload is served back at /resource/profile/<user_no>.jpg (404 before one).
 * The app reaches it through the settings NetworkClient.API_URL_PROPERTY and
 * MultipartNetworkUtil.UPLOAD_URL_PROPERTY (images: see LocalServers).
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
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;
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
    private final Map<String, byte[]> mPhotos = new java.util.HashMap<>();

    public ContentServer(XasServer xas) throws IOException {
        mXas = xas;
        try (InputStream in = ContentServer.class.getResourceAsStream("/velnozo/content-data.json")) {
            mData = (ObjectNode) mMapper.readTree(in);
        }
        repeat();
    }

    /** Versions older than this get -1000 (update required). */
    public synchronized void setMinimumAppVersion(String version) {
        mData.put("minimum_app_ver", version);
    }

    /** The version the store page shows. */
    public synchronized void setStoreVersion(String version) {
        mData.put("store_version", version);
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
        if (path.startsWith("/resource/profile/") || path.equals("/api/profile/upload")) {
            return photo(method, path, form);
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
        Reply content = content(name, form);
        if (content != null) {
            return content;
        }
        Reply account = account(name, form);
        if (account != null) {
            return account;
        }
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

    // account endpoints

    /** The answer of an account endpoint, or null for other names. */
    private Reply account(String name, Map<String, String> form) {
        ObjectNode member = (ObjectNode) find("encryption_user_no", form.get("encryption_user_no"));
        ObjectNode answer = mMapper.createObjectNode();
        JsonNode grade = mData.path("special_codes").path(String.valueOf(form.get("memr_grcd_no")));
        if (form.containsKey("memr_grcd_no") && grade.isMissingNode()) {
            return error(REFUSED, "등록되지 않은 특별 코드입니다.");
        }
        switch (name) {
            case "setMemberJoin":
                if (find("id", form.get("id")) != null) {
                    return error(REFUSED, "이미 가입된 이메일입니다.");
                }
                ArrayNode members = mData.withArray("members");
                int last = 1000;
                for (JsonNode m : members) {
                    last = Math.max(last, parse(m.path("user_no").asText()));
                }
                member = members.addObject();
                member.put("user_no", String.valueOf(last + 1));
                member.put("encryption_user_no", HexFormat.of().formatHex(mRandom.generateSeed(8)));
                for (String key : new String[] {"id", "password", "name", "out_auth_tag", "out_auth_serial_no", "profile_image_path"}) {
                    member.put(key, form.getOrDefault(key, ""));
                }
                member.put("memr_grad_cd", "").put("user_grad_name", "").put("push_yn", "Y").put("notc_new_yn", "N");
                member.putArray("listUserInterests");
                profile(member, form, grade);
                return user(member);
            case "getFindId":
                ArrayNode ids = answer.putArray("listId");
                for (JsonNode m : mData.withArray("members")) {
                    if (m.path("name").asText().equals(form.get("name")) && m.path("born_year").asText().equals(form.get("birthday"))
                            && m.path("men_yn").asText().equals(form.get("men_yn"))) {
                        ids.addObject().put("id", m.path("id").asText());
                    }
                }
                return ids.isEmpty() ? error(REFUSED, "일치하는 회원 정보가 없습니다.") : ok(answer);
            case "getPassWord": {
                // a new temporary password, "mailed" to the member's e-mail (kept in the outbox)
                JsonNode m = find("id", form.get("id"));
                if (m == null || !m.path("name").asText().equals(form.get("name")) || !m.path("out_auth_tag").asText().equals("N")) {
                    return error(REFUSED, "일치하는 회원 정보가 없습니다.");
                }
                String password = HexFormat.of().formatHex(mRandom.generateSeed(5));
                ((ObjectNode) m).put("password", password);
                mData.withArray("outbox").addObject().put("to", m.path("id").asText()).put("text", "임시 비밀번호: " + password);
                return ok(answer);
            }
            default:
                break;
        }
        if (!List.of("setMemberInfoModify", "getMypageHomeInfo", "updateMemberName", "setPassWordNUKP", "setUserSpecialCodeInfo",
                "setLogout", "setWithDraw").contains(name)) {
            return null;
        }
        if (member == null) {
            return error(INVALID_ACCOUNT, "계정 정보가 없습니다. 다시 로그인해 주세요.");
        }
        switch (name) {
            case "setMemberInfoModify":
                profile(member, form, grade);
                return ok(answer);
            case "getMypageHomeInfo":
                for (String key : new String[] {"name", "memr_grad_cd", "id", "out_auth_tag"}) {
                    answer.put(key, member.path(key).asText());
                }
                answer.set("listInterestsInfo", member.path("listUserInterests").deepCopy());
                // the member's likes, the latest first
                ArrayNode likes = mMapper.createArrayNode();
                JsonNode liked = mData.path("likes").path(member.path("user_no").asText());
                for (int i = liked.size() - 1; i >= 0; i--) {
                    JsonNode c = contents(liked.get(i).asText());
                    if (c != null) {
                        likes.addObject().put("intr_cnts_no", String.valueOf(i + 1)).put("contents_no", c.path("contents_no").asText())
                                .put("contents_dvsn", c.path("contents_dvsn").asText()).put("title", c.path("title").asText())
                                .put("sub_titl_1", c.path("sub_titl_1").asText()).put("image_url", c.path("rprs_image_url").asText())
                                .put("event_yn", c.path("event_YN").asText()).put("cpon_ofer_yn", c.path("cpon_ofer_YN").asText());
                    }
                }
                answer.put("total_zum_count", likes.size());
                answer.set("listZumInfo", page(likes, form));
                return ok(answer);
            case "updateMemberName":
                if (form.getOrDefault("name", "").isEmpty() || form.get("name").getBytes(StandardCharsets.UTF_8).length > 20) {
                    return error(REFUSED, "이름은 20바이트까지 쓸 수 있습니다.");
                }
                member.put("name", form.get("name"));
                return ok(answer);
            case "setPassWordNUKP":
                if (!member.path("password").asText().equals(form.get("password"))) {
                    return error(REFUSED, "현재 비밀번호가 맞지 않습니다.");
                }
                if (form.getOrDefault("new_password", "").isEmpty() || !form.get("new_password").equals(form.get("new_password2"))) {
                    return error(REFUSED, "새 비밀번호가 서로 다릅니다.");
                }
                member.put("password", form.get("new_password"));
                return ok(answer);
            case "setUserSpecialCodeInfo":
                if (grade.isMissingNode()) {
                    return error(REFUSED, "등록되지 않은 특별 코드입니다.");
                }
                member.setAll((ObjectNode) grade.deepCopy());
                return ok(answer.put("memr_grad_cd", grade.path("memr_grad_cd").asText()));
            case "setLogout":
                member.put("logout_yn", "Y");
                return ok(answer);
            default:
                // setWithDraw: the member, its likes and photo are gone
                ArrayNode all = mData.withArray("members");
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (all.get(i) == member) {
                        all.remove(i);
                    }
                }
                mData.withObject("/likes").remove(member.path("user_no").asText());
                mPhotos.remove(member.path("user_no").asText());
                return ok(answer);
        }
    }

    /** Birth year, gender, couple, children and (with a known special code) the grade, as a sign-up or profile edit sends them. */
    private static void profile(ObjectNode member, Map<String, String> form, JsonNode grade) {
        for (String key : new String[] {"birthday", "men_yn", "cupl_yn", "child_yn"}) {
            member.put(key, form.getOrDefault(key, ""));
        }
        member.put("born_year", form.getOrDefault("birthday", ""));
        if (!grade.isMissingNode()) {
            member.setAll((ObjectNode) grade.deepCopy());
        }
    }

    /** The profile photo host: an upload (multipart user_no + profile_image) keeps the photo, a GET serves it. */
    private Reply photo(String method, String path, Map<String, String> form) {
        if (method.equals("POST")) {
            JsonNode member = find("user_no", form.get("user_no"));
            if (member == null || form.getOrDefault("profile_image", "").isEmpty()) {
                return error(REFUSED, "사진을 올리지 못했습니다.");
            }
            mPhotos.put(form.get("user_no"), form.get("profile_image").getBytes(StandardCharsets.ISO_8859_1));
            return ok(mMapper.createObjectNode());
        }
        byte[] photo = mPhotos.get(path.substring("/resource/profile/".length()).replace(".jpg", ""));
        return photo == null ? Reply.status(404) : new Reply(200, "image/jpeg", photo);
    }

    // content endpoints

    /** The items of "repeat": copies of a list's item under the next numbers, titles numbered. */
    private void repeat() {
        for (JsonNode r : mData.withArray("repeat")) {
            ArrayNode list = mData.withArray(r.path("list").asText());
            JsonNode template = list.get(r.path("copy").asInt());
            for (int i = 0; i < r.path("count").asInt(); i++) {
                ObjectNode copy = list.addObject();
                copy.setAll((ObjectNode) template);
                copy.put(r.path("key").asText(), String.valueOf(r.path("first_no").asInt() + i));
                copy.put("title", template.path("title").asText() + " " + (i + 1));
            }
        }
    }

    /** The answer of a content endpoint, or null for other names. */
    private Reply content(String name, Map<String, String> form) {
        JsonNode member = find("encryption_user_no", form.get("encryption_user_no"));
        ArrayNode list = mMapper.createArrayNode();
        ObjectNode answer = mMapper.createObjectNode();
        switch (name) {
            case "getWeatherInfo":
                answer.setAll((ObjectNode) mData.get("weather").deepCopy());
                answer.remove("sectors");
                JsonNode sector = mData.at("/weather/sectors").path(String.valueOf(form.get("main_sector_id")));
                answer.set("listWeatherInfo", sector.isArray() ? sector.deepCopy() : list);
                return ok(answer);
            case "getZDiscHomeInfo":
                answer = mData.get("discover").deepCopy();
                ArrayNode tags = answer.putArray("listInterestsInfo");
                if (member != null) {
                    for (JsonNode tag : member.path("listUserInterests")) {
                        tags.addObject().put("code", tag.path("code").asText()).put("title", tag.path("title").asText())
                                .put("selected_YN", "Y");
                    }
                }
                return ok(answer);
            case "getEdrcContentsInfoList":
            case "getCategoryContentsInfoList":
                String area = form.getOrDefault("area_no", "0");
                for (JsonNode c : mData.withArray("contents")) {
                    boolean in = name.startsWith("getEdrc") ? contains(c.path("edrc_no"), form.get("edrc_no"))
                            : c.path("category_no").asText().equals(form.get("category_no"))
                            && (area.equals("0") || c.path("area_no").asText().equals(area));
                    if (in) {
                        list.addObject().put("contents_no", c.path("contents_no").asText())
                                .put("contents_dvsn", c.path("contents_dvsn").asText()).put("title", c.path("title").asText())
                                .put("sub_titl_1", c.path("sub_titl_1").asText())
                                .put("rprs_image_url", c.path("rprs_image_url").asText())
                                .put("zum_YN", liked(member, c) ? "Y" : "N").put("event_yn", c.path("event_YN").asText())
                                .put("cpon_ofer_yn", c.path("cpon_ofer_YN").asText());
                    }
                }
                answer.put("total_list_count", list.size());
                answer.set("listContentsInfo", page(list, form));
                return ok(answer);
            case "getContentsDetailAddLongTail": {
                JsonNode c = contents(form.get("contents_no"));
                if (c == null) {
                    return error(REFUSED, "컨텐츠를 찾을 수 없습니다.");
                }
                answer = c.deepCopy();
                answer.remove(java.util.List.of("category_no", "area_no", "edrc_no", "interests", "start_ymd", "end_ymd"));
                answer.put("zum_YN", liked(member, c) ? "Y" : "N");
                ArrayNode related = answer.putArray("listCategoryRelContents");
                for (JsonNode r : mData.withArray("contents")) {
                    if (related.size() < 3 && r != c && r.path("category_no").equals(c.path("category_no"))) {
                        related.addObject().put("contents_no", r.path("contents_no").asText()).put("title", r.path("title").asText())
                                .put("rprs_image_url", r.path("rprs_image_url").asText())
                                .put("cpon_ofer_yn", r.path("cpon_ofer_YN").asText())
                                .put("contents_dvsn", r.path("contents_dvsn").asText());
                    }
                }
                return ok(answer);
            }
            case "setContentsZum": {
                JsonNode c = contents(form.get("contents_no"));
                if (member == null) {
                    return error(REFUSED, "로그인 후 이용해 주세요.");
                }
                if (c == null) {
                    return error(REFUSED, "컨텐츠를 찾을 수 없습니다.");
                }
                ArrayNode likes = mData.withObject("/likes").withArray(member.path("user_no").asText());
                for (int i = likes.size() - 1; i >= 0; i--) {
                    if (likes.get(i).asText().equals(c.path("contents_no").asText())) {
                        likes.remove(i);
                    }
                }
                if ("N".equals(form.get("is_cancel"))) {
                    likes.add(c.path("contents_no").asText());
                }
                return ok(answer);
            }
            case "getSearchedContentsNew":
                for (JsonNode c : mData.withArray("contents")) {
                    if (matches(c, form)) {
                        list.addObject().put("seq_no", String.valueOf(list.size() + 1))
                                .put("cnts_no", c.path("contents_no").asText()).put("cnts_dvsn", c.path("contents_dvsn").asText())
                                .put("cnts_name", c.path("title").asText()).put("sub_titl_1", c.path("sub_titl_1").asText())
                                .put("imag_url", c.path("rprs_image_url").asText()).put("zum_yn", liked(member, c) ? "Y" : "N")
                                .put("event_yn", c.path("event_YN").asText()).put("cpon_ofer_yn", c.path("cpon_ofer_YN").asText());
                    }
                }
                answer.put("iTotalRecords", list.size());
                answer.set("listContentsSearch", page(list, form));
                return ok(answer);
            case "getInterestsInfoList":
                for (JsonNode tag : mData.withArray("interests")) {
                    boolean selected = member != null && contains(member.path("listUserInterests").findValues("code"), tag.path("code"));
                    list.addObject().<ObjectNode>setAll((ObjectNode) tag).put("selected_YN", selected ? "Y" : "N");
                }
                answer.set("listInterestsInfo", list);
                return ok(answer);
            case "setUserInterestsList": {
                if (member == null) {
                    return error(REFUSED, "로그인 후 이용해 주세요.");
                }
                JsonNode chosen;
                try {
                    chosen = mMapper.readTree(String.valueOf(form.get("listInterestsInfo")));
                } catch (IOException e) {
                    return error(REFUSED, "관심 태그를 다시 선택해 주세요.");
                }
                for (JsonNode tag : mData.withArray("interests")) {
                    if (contains(chosen.findValues("selected_cd"), tag.path("code"))) {
                        list.add(tag.deepCopy());
                    }
                }
                if (list.size() != chosen.size() || list.size() < 5 || list.size() > 10) {
                    return error(REFUSED, "관심 태그는 5개에서 10개까지 선택할 수 있습니다.");
                }
                ((ObjectNode) member).set("listUserInterests", list);
                return ok(answer);
            }
            case "getNoticeInfoList":
                answer.set("listNoticeInfo", page(mData.withArray("notices"), form));
                return ok(answer);
            default:
                return null;
        }
    }

    private JsonNode contents(String no) {
        for (JsonNode c : mData.withArray("contents")) {
            if (c.path("contents_no").asText().equals(no)) {
                return c;
            }
        }
        return null;
    }

    private boolean liked(JsonNode member, JsonNode c) {
        return member != null && contains(mData.path("likes").path(member.path("user_no").asText()), c.path("contents_no"));
    }

    private static boolean contains(Iterable<JsonNode> values, Object value) {
        for (JsonNode v : values) {
            if (v.asText().equals(value instanceof JsonNode ? ((JsonNode) value).asText() : String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    /** A search hit: every given filter matches (keyword in title, subtitle or tags; any tag; area; any date in the period). */
    private static boolean matches(JsonNode c, Map<String, String> form) {
        String keyword = form.get("keyword_search");
        if (keyword != null && !(c.path("title").asText() + " " + c.path("sub_titl_1").asText() + " "
                + c.path("listContentsTag").findValuesAsText("title")).contains(keyword)) {
            return false;
        }
        String tags = form.get("intr_cd_search");
        if (tags != null && java.util.Arrays.stream(tags.split(":")).noneMatch(t -> contains(c.path("interests"), t))) {
            return false;
        }
        String area = form.get("scrt_search");
        if (area != null && !area.equals(c.path("area_no").asText())) {
            return false;
        }
        String time = form.get("time_search");
        return time == null || java.util.Arrays.stream(time.split(":")).anyMatch(d -> !d.isEmpty()
                && d.compareTo(c.path("start_ymd").asText()) >= 0 && d.compareTo(c.path("end_ymd").asText()) <= 0);
    }

    /** The page page_no (from 1) of list_count items. */
    private ArrayNode page(ArrayNode list, Map<String, String> form) {
        int count = parse(form.getOrDefault("list_count", "30"));
        int from = (Math.max(parse(form.getOrDefault("page_no", "1")), 1) - 1) * count;
        ArrayNode page = mMapper.createArrayNode();
        for (int i = from; i < Math.min(from + count, list.size()); i++) {
            page.add(list.get(i).deepCopy());
        }
        return page;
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
