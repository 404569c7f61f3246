package com.nortevia.xecurekeypad;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.nortevia.xecure.util.XUtil;
import com.quarira.transkey.crypto.Pbkdf2;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the XK keypad's native library (libXKCore_jni.so) behind XKCoreWrapperToJni: a
 * Robolectric shadow, registered in robolectric.properties.
 *
 * makeIndex gives each session a fresh table of distinct random key codes, one per key in the order
 * the keypads read them (number: digits 0-9; qwertysmart: the digit row "1234567890", a-z, A-Z, the
 * 32 ASCII symbols in code order, space) and returns an index package "session;type;codes" that
 * getIndex / getIndexText read. getUnpackedData maps typed codes back through the session's table
 * (an unknown code gives null). getEncryptedData seals the plain text for a random value:
 * key = PBKDF2-HMAC-SHA1(random, 20 zero bytes, 1024 rounds, 16 bytes), text zero-padded to 16-byte
 * blocks, SEED-ECB, hex (see open()).
 */
@Implements(XKCoreWrapperToJni.class)
public class ShadowXKCoreWrapperToJni {

    static final String NUMBER_KEYS = "0123456789";
    static final String QWERTY_KEYS = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            + "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~ ";

    /** session id -> (code -> character) */
    static final Map<String, Map<String, Character>> sTables = new HashMap<String, Map<String, Character>>();
    static final Map<String, String> sLabels = new HashMap<String, String>();
    static final SecureRandom sRandom = new SecureRandom();

    @Resetter
    public static void reset() {
        sTables.clear();
        sLabels.clear();
    }

    @Implementation
    protected String makeIndex(String pSessionID, String pKeypadType) {
        String aKeys;
        if (XKConstants.XKKeypadType.NUMBER.equals(pKeypadType)) {
            aKeys = NUMBER_KEYS;
        } else if (XKConstants.XKKeypadType.QWERTY.equals(pKeypadType)) {
            aKeys = QWERTY_KEYS;
        } else {
            return null;
        }
        Map<String, Character> aTable = new HashMap<String, Character>();
        Set<Integer> aUsed = new HashSet<Integer>();
        StringBuilder aCodes = new StringBuilder();
        StringBuilder aLabels = new StringBuilder();
        for (int i = 0; i < aKeys.length(); i++) {
            int aCode;
            do {
                aCode = 1000 + sRandom.nextInt(9000);
            } while (!aUsed.add(aCode));
            aTable.put(String.valueOf(aCode), aKeys.charAt(i));
            if (i > 0) {
                aCodes.append(',');
                aLabels.append('\t');
            }
            aCodes.append(aCode);
            aLabels.append(aKeys.charAt(i));
        }
        String aPackage = pSessionID + ";" + pKeypadType + ";" + aCodes;
        sTables.put(pSessionID, aTable);
        sLabels.put(aPackage, aLabels.toString());
        return aPackage;
    }

    @Implementation
    protected String makeIndexE2E(String pSessionID, String pKeypadType) {
        return makeIndex(pSessionID, pKeypadType);
    }

    @Implementation
    protected String getIndex(String pIndexPackage) {
        return pIndexPackage.substring(pIndexPackage.lastIndexOf(';') + 1);
    }

    @Implementation
    protected String getIndexE2E(String pIndexPackage) {
        return getIndex(pIndexPackage);
    }

    @Implementation
    protected String getIndexText(String pIndexPackage) {
        return sLabels.get(pIndexPackage);
    }

    @Implementation
    protected String getUnpackedData(String pIndex, String pSessionID) {
        Map<String, Character> aTable = sTables.get(pSessionID);
        StringBuilder aPlain = new StringBuilder();
        for (String aCode : pIndex.split(",")) {
            Character aChar = aTable == null ? null : aTable.get(aCode);
            if (aChar == null) {
                return null;
            }
            aPlain.append(aChar.charValue());
        }
        return aPlain.toString();
    }

    @Implementation
    protected String getEncryptedData(String pIndex, String pSessionID, byte[] pRandomValue) {
        String aPlain = getUnpackedData(pIndex, pSessionID);
        if (aPlain == null) {
            return null;
        }
        byte[] aData = aPlain.getBytes();
        byte[] aBlocks = new byte[(aData.length + 15) / 16 * 16];
        System.arraycopy(aData, 0, aBlocks, 0, aData.length);
        seed(true, deriveKey(pRandomValue), aBlocks);
        return XUtil.asHex(aBlocks);
    }

    /** Opens what getEncryptedData sealed: the plain text, or null when it is not such a text. */
    public static String open(String pEncrypted, byte[] pRandomValue) {
        if (pEncrypted == null || pRandomValue == null || pEncrypted.length() == 0 || pEncrypted.length() % 32 != 0) {
            return null;
        }
        byte[] aBlocks = XUtil.hexStringToByteArray(pEncrypted);
        seed(false, deriveKey(pRandomValue), aBlocks);
        int aLength = aBlocks.length;
        while (aLength > 0 && aBlocks[aLength - 1] == 0) {
            aLength--;
        }
        return new String(aBlocks, 0, aLength);
    }

    static byte[] deriveKey(byte[] pRandomValue) {
        try {
            return Pbkdf2.pbkdf2("HmacSHA1", pRandomValue, new byte[20], 1024, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void seed(boolean pEncrypt, byte[] pKey, byte[] pBlocks) {
        SEEDEngine aEngine = new SEEDEngine();
        aEngine.init(pEncrypt, new KeyParameter(pKey));
        for (int off = 0; off < pBlocks.length; off += 16) {
            aEngine.processBlock(pBlocks, off, pBlocks, off);
        }
    }
}
