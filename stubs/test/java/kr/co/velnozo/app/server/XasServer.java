/*
 * Stand-in for the app-shield (XAS) server, http://www.service.example/xas-server/xasservice.do,
 * which the XecureAppShield native library asks (see com.nortevia.xas.ShadowXecureAppShield). It
 * knows the released builds (app id, version and the hash of the released APK) and answers a check:
 * code 0 with a new session id and token for a released build, 70001 for an unknown app, 70002
 * for an unreleased version, 70003 when the APK hash differs from the released one (a changed app).
 */
package kr.co.velnozo.app.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class XasServer extends FormServer {

    public static final int APP_UNKNOWN = 70001;
    public static final int VERSION_UNKNOWN = 70002;
    public static final int HASH_MISMATCH = 70003;

    /** "appId|appVer" -> the released APK's bytes */
    private final Map<String, byte[]> mReleases = new HashMap<>();
    /** session id (%08X) -> token */
    private final Map<String, String> mSessions = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mKey = new byte[32];

    public XasServer() throws IOException {
        mRandom.nextBytes(mKey);
    }

    /** Registers a released build: the APK file as published for this app id and version. */
    public synchronized void release(String appId, String appVer, Path apk) throws IOException {
        mReleases.put(appId + "|" + appVer, Files.readAllBytes(apk));
    }

    /** True for a session id and token this server handed out. */
    public synchronized boolean isSession(String sid, String token) {
        return token != null && token.equals(mSessions.get(sid));
    }

    @Override
    protected synchronized Reply handle(String method, String path, Map<String, String> form) throws Exception {
        if (!path.endsWith("/xasservice.do")) {
            return Reply.status(404);
        }
        String appInfo = form.get("app_info");
        String appId = appInfo == null ? "" : appInfo.split("\\|", 2)[0];
        if (mReleases.keySet().stream().noneMatch(k -> k.startsWith(appId + "|"))) {
            return code(APP_UNKNOWN);
        }
        byte[] released = mReleases.get(appInfo);
        if (released == null) {
            return code(VERSION_UNKNOWN);
        }
        MessageDigest digest = MessageDigest.getInstance("1".equals(form.get("hash_id")) ? "SHA-1" : "SHA-256");
        byte[] expected = digest.digest(released);
        String sent = form.get("apk_hash");
        byte[] got = sent == null ? new byte[0]
                : "Y".equals(form.get("base64")) ? Base64.getDecoder().decode(sent) : HexFormat.of().parseHex(sent);
        if (!MessageDigest.isEqual(expected, got)) {
            return code(HASH_MISMATCH);
        }
        int sid = mRandom.nextInt() & 0x7fffffff;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(mKey, "HmacSHA256"));
        String token = HexFormat.of().formatHex(mac.doFinal((sid + "|" + appInfo).getBytes("UTF-8")));
        mSessions.put(String.format("%08X", sid), token);
        return Reply.json("{\"code\":0,\"sid\":" + sid + ",\"token\":\"" + token + "\"}");
    }

    private static Reply code(int code) {
        return Reply.json("{\"code\":" + code + "}");
    }
}
