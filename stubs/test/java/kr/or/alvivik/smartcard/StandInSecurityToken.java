package kr.or.alvivik.smartcard;

// Stands in for the NFC security token (the card applet SecurityToken talks to over IsoDep); reached through
// ShadowTokenIsoDep, for a tag made by tag().

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kr.or.alvivik.crypto.ShadowHSMCrypt;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The token applet (AID D4106509900080), SEED user authentication (auth type 0x80, algorithm 0x20), 7 slots. Each
 * slot i has the files F8(4i+1) key info, (4i+2) private key, (4i+3) certificate, (4i+4) public key, a size record
 * and an R value; the list record holds the count and the type per slot. The PIN (6 to 16 characters) is checked
 * as ShadowHSMCrypt protects it, with a count of wrong tries (blocked at 0: 69 84). Writing files, records and keys,
 * signing and key generation need the verified PIN; storing a private key and generating a key pair also need the
 * issuer's mutual authentication (90 32 license data, 00 84 challenge, 00 82 with the auth server's answer), all
 * keyed by the token's issuer key, which the auth server shares. Keys are RSA in CRT form, signing is raw RSA on
 * the padded block the library sends. Selecting the applet again starts a new session.
 */
public class StandInSecurityToken {

    public static final int SLOTS = 7, TRIES = 5, PRIV_SIZE = 642;
    static final byte[] AID = {(byte) 0xD4, 0x10, 0x65, 0x09, (byte) 0x90, 0x00, (byte) 0x80};
    static final byte ALG = 0x20;
    static final Map<String, StandInSecurityToken> TOKENS = new HashMap<String, StandInSecurityToken>();
    static final SecureRandom RANDOM = new SecureRandom();

    final byte[] csn = new byte[8], issuerKey = new byte[16];
    String pin;
    int triesLeft = TRIES;
    final byte[] list = new byte[8];
    final byte[][] files = new byte[SLOTS * 4 + 1][];
    final int[] sizes = new int[SLOTS];
    final byte[][] rValues = new byte[SLOTS][20];

    // session
    boolean pinOk, issuerOk;
    byte[] challenge, sessionKey, terminalRandom, serverRandom;
    int selectedFile = -1, cryptoP1, cryptoP2;

    public StandInSecurityToken(String pin) {
        this.pin = pin;
        RANDOM.nextBytes(csn);
        RANDOM.nextBytes(issuerKey);
        for (int f = 1; f < files.length; f++)
            files[f] = new byte[0];
    }

    public byte[] csn() {
        return csn.clone();
    }

    public byte[] issuerKey() {
        return issuerKey.clone();
    }

    public int triesLeft() {
        return triesLeft;
    }

    /** The certificate in slot 1..7, or null. */
    public byte[] certificate(int slot) {
        return list[slot] == 0 ? null : Arrays.copyOf(files[(slot - 1) * 4 + 3], sizes[slot - 1]);
    }

    /** An NFC tag (IsoDep) carrying this token, as a tag intent brings it. */
    public Tag tag() {
        TOKENS.put(new BigInteger(1, csn).toString(16), this);
        return tag(csn);
    }

    /** An IsoDep tag with this id; a tag of no stand-in token is a card without the token applet. */
    public static Tag tag(byte[] id) {
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, id),
                ClassParameter.from(int[].class, new int[] {TagTechnology.ISO_DEP}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}), ClassParameter.from(long.class, 0L));
    }

    static StandInSecurityToken of(byte[] tagId) {
        return TOKENS.get(new BigInteger(1, tagId).toString(16));
    }

    static byte[] sw(int sw, byte[] data) {
        byte[] r = Arrays.copyOf(data, data.length + 2);
        r[data.length] = (byte) (sw >> 8);
        r[data.length + 1] = (byte) sw;
        return r;
    }

    static byte[] sw(int sw) {
        return sw(sw, new byte[0]);
    }

    /** The issuer-key MAC of a label and parts. */
    public static byte[] mac(byte[] key, String label, byte[]... parts) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(key, "HmacSHA256"));
            m.update(label.getBytes());
            for (byte[] p : parts)
                m.update(p);
            return m.doFinal();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized byte[] transceive(byte[] apdu) {
        int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0, le = apdu.length == 5 ? apdu[4] & 0xFF : 0;
        byte[] data = Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + lc));
        if (cla == 0x00 && ins == 0xA4 && p1 == 0x04) {
            if (!Arrays.equals(data, AID))
                return sw(0x6A82);
            pinOk = issuerOk = false;
            challenge = sessionKey = null;
            selectedFile = -1;
            pack();
            byte[] fci = new byte[0x18];
            System.arraycopy(AID, 0, fci, 0, AID.length);
            fci[0x10] = 0x00; fci[0x11] = 0x01; fci[0x12] = 0x02;  // issuer code
            fci[0x13] = 3;                                          // spec version
            fci[0x14] = SLOTS;
            fci[0x15] = 0x01;
            fci[0x16] = (byte) 0x80;                                // PIN under a symmetric session key
            fci[0x17] = ALG;
            return sw(0x9000, fci);
        }
        if (cla == 0x00 && ins == 0xA4) {
            int fid = data.length == 2 && data[0] == (byte) 0xF8 ? data[1] & 0xFF : -1;
            if (fid < 1 || fid >= files.length)
                return sw(0x6A82);
            selectedFile = fid;
            return sw(0x9000);
        }
        if (cla == 0x00 && ins == 0xB0) {
            if (selectedFile < 0)
                return sw(0x6986);
            byte[] f = files[selectedFile];
            int off = p1 * 256 + p2;
            if (selectedFile % 4 == 2)                              // a private key never leaves the token
                return sw(0x6982);
            return sw(0x9000, Arrays.copyOfRange(f, Math.min(off, f.length), Math.min(off + (le == 0 ? 256 : le), f.length)));
        }
        if (cla == 0x00 && ins == 0xD6) {
            if (selectedFile < 0)
                return sw(0x6986);
            if (!pinOk)
                return sw(0x6982);
            int off = p1 * 256 + p2;
            byte[] f = files[selectedFile];
            if (f.length < off + data.length)
                f = files[selectedFile] = Arrays.copyOf(f, off + data.length);
            System.arraycopy(data, 0, f, off, data.length);
            return sw(0x9000);
        }
        if (cla == 0x00 && ins == 0xCA && p1 == 0x01)
            return getData(p2);
        if (cla == 0x00 && ins == 0xDA && p1 == 0x01)
            return putData(p2, data);
        if (cla == 0x00 && ins == 0x84) {
            challenge = new byte[le];
            RANDOM.nextBytes(challenge);
            return sw(0x9000, challenge);
        }
        if (cla == 0x00 && ins == 0x20)
            return verify(p1, data);
        if (cla == 0x90 && ins == 0x24) {
            if (!pinOk || sessionKey == null)
                return sw(0x6982);
            byte[] newPin = ShadowHSMCrypt.unpad(ShadowHSMCrypt.cbc(ALG, false, sessionKey, data));
            if (newPin == null)
                return sw(0x6A80);
            pin = new String(newPin);
            return sw(0x9000);
        }
        if (cla == 0x90 && ins == 0x32) {                           // license data over the terminal random
            terminalRandom = data;
            byte[] lic = new byte[26];
            System.arraycopy(csn, 0, lic, 0, 8);
            lic[8] = 0x01; lic[9] = ALG;
            lic[13] = 0x01;
            System.arraycopy(mac(issuerKey, "LICENSE", data), 0, lic, 14, 8);
            lic[25] = 0x01;
            return sw(0x9000, lic);
        }
        if (cla == 0x00 && ins == 0x82) {                           // the auth server's answer to our challenge
            if (challenge == null || data.length != 32)
                return sw(0x6985);
            byte[] serverRand = Arrays.copyOf(data, 16);
            byte[] expected = Arrays.copyOf(mac(issuerKey, "ISSUER", challenge, serverRand), 16);
            challenge = null;
            if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(data, 16, 32)))
                return sw(0x6982);
            issuerOk = true;
            return sw(0x9000, Arrays.copyOf(mac(issuerKey, "TOKEN", serverRand), 4));
        }
        if (cla == 0x90 && ins == 0x0C) {
            if (!pinOk)
                return sw(0x6982);
            if (p1 < 1 || p1 >= files.length)
                return sw(0x6A82);
            files[p1] = new byte[0];
            return sw(0x9000);
        }
        if (cla == 0x90 && ins == 0x2A) {
            if (!pinOk)
                return sw(0x6982);
            cryptoP1 = p1;
            cryptoP2 = p2;
            return sw(0x9000);
        }
        if (cla == 0x90 && ins == 0x3C)
            return storePrivateKey(p1 * 256 + p2, data);
        if (cla == 0x90 && ins == 0x2E) {
            byte[] in = p1 == 1 ? concat(new byte[] {(byte) p2}, data) : data;
            return perform(in);
        }
        if (cla == 0x90 && ins == 0x46)
            return generateKeyPair(p1, p2);
        return sw(0x6D00);
    }

    /** At selection: certificates after an emptied slot move down with their key files, sizes and R values (lists read 1..count). */
    void pack() {
        for (int from = 0, to = 0; from < SLOTS; from++) {
            if (list[from + 1] == 0)
                continue;
            if (from != to) {
                list[to + 1] = list[from + 1];
                list[from + 1] = 0;
                for (int f = 1; f <= 4; f++) {
                    files[to * 4 + f] = files[from * 4 + f];
                    files[from * 4 + f] = new byte[0];
                }
                sizes[to] = sizes[from];
                sizes[from] = 0;
                rValues[to] = rValues[from];
                rValues[from] = new byte[20];
            }
            to++;
        }
    }

    byte[] getData(int p2) {
        if (p2 == 0x11) {
            byte[] info = new byte[94];
            put(info, 0x00, "NORTEVIA STAND-IN TOKEN");
            put(info, 0x20, "STAND-IN");
            put(info, 0x40, "SIT-0001");
            System.arraycopy(csn, 0, info, 0x50, 8);
            info[0x58] = 16;
            info[0x59] = 6;
            info[0x5A] = 1; info[0x5C] = 1;
            return sw(0x9000, info);
        }
        if (p2 == 0x91)
            return sw(0x9000, list.clone());
        if (p2 == 0x92)
            return sw(0x9000, new byte[] {(byte) (0x80 | 0x10 | (pinOk ? 1 : 0))});
        if (p2 >= 0x51 && p2 < 0x51 + SLOTS)
            return sw(0x9000, new byte[] {(byte) (sizes[p2 - 0x51] >> 8), (byte) sizes[p2 - 0x51]});
        if (p2 >= 0x41 && p2 < 0x41 + SLOTS)
            return pinOk ? sw(0x9000, rValues[p2 - 0x41].clone()) : sw(0x6982);
        return sw(0x6A88);
    }

    byte[] putData(int p2, byte[] data) {
        if (!pinOk)
            return sw(0x6982);
        if (p2 == 0x91 && data.length == 8)
            System.arraycopy(data, 0, list, 0, 8);
        else if (p2 >= 0x51 && p2 < 0x51 + SLOTS && data.length == 2)
            sizes[p2 - 0x51] = (data[0] & 0xFF) * 256 + (data[1] & 0xFF);
        else if (p2 >= 0x41 && p2 < 0x41 + SLOTS && data.length == 20)
            rValues[p2 - 0x41] = data.clone();
        else
            return sw(0x6A86);
        return sw(0x9000);
    }

    byte[] verify(int p1, byte[] data) {
        if (triesLeft == 0)
            return sw(0x6984);
        if (p1 != 0x88 || challenge == null || data.length < 32)
            return sw(0x6985);
        byte[] appRand = Arrays.copyOf(data, 16);
        byte[] key = ShadowHSMCrypt.sessionKey(ALG, challenge, appRand);
        challenge = null;
        byte[] given = ShadowHSMCrypt.unpad(ShadowHSMCrypt.cbc(ALG, false, key, Arrays.copyOfRange(data, 16, data.length)));
        if (given == null || !MessageDigest.isEqual(given, pin.getBytes())) {
            pinOk = false;
            triesLeft--;
            return sw(0x63C0 | triesLeft);
        }
        triesLeft = TRIES;
        pinOk = true;
        sessionKey = key;
        return sw(0x9000);
    }

    byte[] storePrivateKey(int offset, byte[] data) {
        int slot = (cryptoP2 & 0x0F) - 1;
        if (!pinOk || !issuerOk || sessionKey == null || cryptoP1 != 0x29 || (cryptoP2 & 0xF0) != 0x90)
            return sw(0x6982);
        if (slot < 0 || slot >= SLOTS)
            return sw(0x6A86);
        byte[] plain = ShadowHSMCrypt.unpad(ShadowHSMCrypt.cbc(ALG, false, sessionKey, data));
        if (plain == null || offset + plain.length > PRIV_SIZE)
            return sw(0x6A80);
        byte[] f = files[slot * 4 + 2].length == PRIV_SIZE ? files[slot * 4 + 2] : (files[slot * 4 + 2] = new byte[PRIV_SIZE]);
        System.arraycopy(plain, 0, f, offset, plain.length);
        return sw(0x9000);
    }

    byte[] perform(byte[] in) {
        int slot = (cryptoP2 >> 4) - 1;
        if (!pinOk || cryptoP1 != 0x08 || slot < 0 || slot >= SLOTS)
            return sw(0x6985);
        byte[] k = files[slot * 4 + 2];
        if (k.length != PRIV_SIZE || k[0] != 0x03)
            return sw(0x6A88);
        int half = k[1] * 2;
        BigInteger p = part(k, 0, half), q = part(k, 1, half), dp = part(k, 2, half), dq = part(k, 3, half), qinv = part(k, 4, half);
        BigInteger c = new BigInteger(1, in);
        BigInteger m1 = c.modPow(dp, p), m2 = c.modPow(dq, q);
        BigInteger m = m2.add(qinv.multiply(m1.subtract(m2)).mod(p).multiply(q));
        return sw(0x9000, fixed(m, half * 2));
    }

    byte[] generateKeyPair(int slotNo, int typeLength) {
        if (!pinOk || !issuerOk)
            return sw(0x6982);
        if (slotNo < 1 || slotNo > SLOTS || ((typeLength & 0x0F) != 1 && (typeLength & 0x0F) != 2))
            return sw(0x6A86);
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize((typeLength & 0x0F) * 1024, RANDOM);
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
            int half = (typeLength & 0x0F) * 64;
            byte[] k = new byte[PRIV_SIZE];
            k[0] = 0x03;
            k[1] = (byte) (half / 2);
            BigInteger[] parts = {key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient()};
            for (int i = 0; i < 5; i++)
                System.arraycopy(fixed(parts[i], half), 0, k, 2 + i * half, half);
            files[(slotNo - 1) * 4 + 2] = k;
            byte[] pub = concat(new byte[] {0x01, (byte) (half / 2)}, fixed(key.getModulus(), half * 2), fixed(key.getPublicExponent(), 4));
            files[(slotNo - 1) * 4 + 4] = pub;
            return sw(0x9000, pub);
        } catch (Exception e) {
            return sw(0x6F00);
        }
    }

    static BigInteger part(byte[] k, int i, int half) {
        return new BigInteger(1, Arrays.copyOfRange(k, 2 + i * half, 2 + (i + 1) * half));
    }

    static byte[] fixed(BigInteger v, int len) {
        byte[] b = v.toByteArray();
        byte[] r = new byte[len];
        int n = Math.min(b.length, len);
        System.arraycopy(b, b.length - n, r, len - n, n);
        return r;
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts)
            n += p.length;
        byte[] r = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, r, n, p.length);
            n += p.length;
        }
        return r;
    }

    static void put(byte[] into, int at, String text) {
        Arrays.fill(into, at, at + (at < 0x40 ? 32 : 16), (byte) ' ');
        System.arraycopy(text.getBytes(), 0, into, at, text.length());
    }
}
