package com.nortevia.xecure.core;

// Part of the stand-in for the native crypto core (see ShadowCoreWrapper): the client side of the secure session
// with a security gateway (block encryption and decryption); the gateway itself is XgateServer's kind of server.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The first block call for a gate address "host:port[:web port]" fetches the gateway's certificate
 * (GET http://host:port/xgate/cert), wraps a fresh AES-128 session key to it (RSA-OAEP) and hands it over
 * (POST /xgate/key, answered with the session id), then records the session in ShadowCoreWrapper's table:
 * a user session with the certificate kept for the address (sec_option 0x200), else anonymous. Blocks are
 * "sid:Base64(iv | AES-CBC(line "METHOD path" LF data))"; the gateway's answers come the same way. A session
 * ended with deleteSession (EndSession), or cleared with the core's state after a test, is agreed anew by the
 * next block call.
 */
class SoftBlockCrypto {

    static final int ERR_GATE_CONNECT = 10000202;
    static final int ERR_GATE_REFUSED = 10000203;
    static final int ERR_BAD_BLOCK = 10000204;
    static {
        ShadowCoreWrapper.ERRORS.put(ERR_GATE_CONNECT, "보안 서버에 연결할 수 없습니다.");
        ShadowCoreWrapper.ERRORS.put(ERR_GATE_REFUSED, "보안 서버가 세션 키를 거부했습니다.");
        ShadowCoreWrapper.ERRORS.put(ERR_BAD_BLOCK, "암호문이 올바르지 않습니다.");
    }

    /** The session agreed with a gateway: its id there and the key. */
    static class Gate {
        final String sid;
        final SecretKey key;

        Gate(String sid, SecretKey key) {
            this.sid = sid;
            this.key = key;
        }
    }

    static final Map<String, Gate> sGates = new ConcurrentHashMap<String, Gate>();
    static final SecureRandom RANDOM = new SecureRandom();

    static String fail(int code) {
        ShadowCoreWrapper.sErrCode = code;
        return "";
    }

    /** The live session for the address, or null when it was never agreed or has been ended. */
    static Gate current(String xaddr) {
        Gate g = xaddr == null ? null : sGates.get(xaddr);
        return g != null && ShadowCoreWrapper.sSessions.containsKey(xaddr) ? g : null;
    }

    static synchronized Gate session(String xaddr) {
        Gate g = current(xaddr);
        if (g != null)
            return g;
        String[] parts = xaddr.split(":");
        String base = "http://" + parts[0] + (parts.length > 1 ? ":" + parts[1] : "");
        byte[] cert;
        String sid;
        SecretKey key;
        try {
            cert = http(base + "/xgate/cert", null);
        } catch (IOException e) {
            fail(ERR_GATE_CONNECT);
            return null;
        }
        try {
            X509Certificate server = SoftCertStore.cert(cert);
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128);
            key = kg.generateKey();
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, server.getPublicKey());
            sid = new String(http(base + "/xgate/key", Base64.getEncoder().encodeToString(rsa.doFinal(key.getEncoded())).getBytes(StandardCharsets.UTF_8)),
                    StandardCharsets.UTF_8).trim();
            SoftCms.Cached user = SoftCms.sCache.get(xaddr);
            ShadowCoreWrapper.openSession(xaddr, cert, user == null ? 0 : user.media, user == null ? null : user.dn);
        } catch (Exception e) {
            fail(ERR_GATE_REFUSED);
            return null;
        }
        g = new Gate(sid, key);
        sGates.put(xaddr, g);
        return g;
    }

    /** One block for the gateway: the request line and the data, under the session key. */
    static String encrypt(String xaddr, String method, String path, byte[] data) {
        if (xaddr == null || xaddr.length() == 0 || data == null)
            return fail(SoftCms.ERR_ARGUMENT);
        Gate g = session(xaddr);
        if (g == null)
            return "";
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            plain.write(((method == null ? "" : method) + " " + (path == null ? "" : path) + "\n").getBytes(StandardCharsets.UTF_8));
            plain.write(data);
            return g.sid + ":" + Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, g.key, plain.toByteArray()));
        } catch (Exception e) {
            return fail(SoftCms.ERR_ARGUMENT);
        }
    }

    /** The data of a block the gateway sent in the address's session; null when it does not open. */
    static byte[] decrypt(String xaddr, String block) {
        Gate g = current(xaddr);
        if (g == null) {
            fail(ShadowCoreWrapper.ERR_NO_SESSION);
            return null;
        }
        int colon = block == null ? -1 : block.indexOf(':');
        try {
            if (colon < 0 || !block.substring(0, colon).equals(g.sid))
                throw new IOException("another session");
            return crypt(Cipher.DECRYPT_MODE, g.key, Base64.getMimeDecoder().decode(block.substring(colon + 1)));
        } catch (Exception e) {
            fail(ERR_BAD_BLOCK);
            return null;
        }
    }

    static Cipher cipher(int mode, SecretKey key, byte[] iv) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(mode, key, new IvParameterSpec(iv));
        return aes;
    }

    static byte[] crypt(int mode, SecretKey key, byte[] in) throws Exception {
        if (mode == Cipher.DECRYPT_MODE)
            return cipher(mode, key, java.util.Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher(mode, key, iv).doFinal(in));
        return out.toByteArray();
    }

    /** GET (body null) or POST to the gateway; the answer's body, an IOException for any status but 200. */
    static byte[] http(String url, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(60000);
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            if (c.getResponseCode() != 200)
                throw new IOException("HTTP " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;)
                    out.write(buf, 0, n);
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }
}
