package kr.or.alvivik.crypto;

// Stands in for the token library's native crypto (libMTKCrypto behind HSMCrypt): a Robolectric shadow of
// HSMCrypt's natives, registered in robolectric.properties.

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CBCModeCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The PIN and key protection the token expects, computed for real: the VERIFY session key is the card random XOR
 * the application random, encrypted (ECB block) under the PIN key the library shares with the tokens; the VERIFY
 * body is the application random followed by the PIN, padded (80 00..) and CBC-encrypted (zero IV) under the
 * session key; PUT PIN and private key chunks are padded and CBC-encrypted the same way under the key given. SEED,
 * TDES (two-key, 8-byte blocks) and AES-128 as the token's algorithm code says (0x20, 0x10, 0x40). The RSA forms are
 * PKCS#1 v1.5 encryptions (block type 02) under the given modulus and exponent: PIN followed by the card random, or
 * the symmetric key.
 */
@Implements(HSMCrypt.class)
public class ShadowHSMCrypt {

    /** The PIN key shared by the library and the tokens it serves. */
    public static final byte[] PIN_KEY = "MTK-PIN-KEY-0001".getBytes();

    static final SecureRandom RANDOM = new SecureRandom();

    static BlockCipher engine(byte alg) {
        return alg == HSMCrypt.HSMCRYPT_ALG_SEED ? new SEEDEngine() : alg == HSMCrypt.HSMCRYPT_ALG_AES128 ? AESEngine.newInstance() : new DESedeEngine();
    }

    /** CBC with a zero IV over whole blocks. */
    public static byte[] cbc(byte alg, boolean encrypt, byte[] key, byte[] data) {
        CBCModeCipher c = CBCBlockCipher.newInstance(engine(alg));
        c.init(encrypt, new ParametersWithIV(new KeyParameter(key, 0, 16), new byte[c.getBlockSize()]));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += c.getBlockSize())
            c.processBlock(data, i, out, i);
        return out;
    }

    public static byte[] pad(byte alg, byte[] data, int len) {
        int block = engine(alg).getBlockSize();
        byte[] p = new byte[(len / block + 1) * block];
        System.arraycopy(data, 0, p, 0, len);
        p[len] = (byte) 0x80;
        return p;
    }

    /** The data before the 80 00.. padding, or null when there is none. */
    public static byte[] unpad(byte[] p) {
        int i = p.length - 1;
        while (i >= 0 && p[i] == 0)
            i--;
        return i < 0 || p[i] != (byte) 0x80 ? null : java.util.Arrays.copyOf(p, i);
    }

    /** The VERIFY session key of a card random and an application random. */
    public static byte[] sessionKey(byte alg, byte[] cardRand, byte[] appRand) {
        byte[] x = new byte[16];
        for (int i = 0; i < 16; i++)
            x[i] = (byte) (cardRand[i] ^ appRand[i]);
        return cbc(alg, true, PIN_KEY, x);
    }

    @Implementation
    protected int JNISetLibraryParam(int mode, byte[] debug, int debug_len) {
        return 0;
    }

    @Implementation
    protected byte[] JNIGenerateRandom(int rndlen) {
        byte[] b = new byte[rndlen];
        RANDOM.nextBytes(b);
        return b;
    }

    byte[] encryptPINVerify(byte alg, byte[] cardRandom, byte[] appRandom, byte[] pin, int pinLen, byte[] sKey) {
        byte[] key = sessionKey(alg, cardRandom, appRandom);
        System.arraycopy(key, 0, sKey, 0, 16);
        byte[] enc = cbc(alg, true, key, pad(alg, pin, pinLen));
        byte[] body = new byte[16 + enc.length];
        System.arraycopy(appRandom, 0, body, 0, 16);
        System.arraycopy(enc, 0, body, 16, enc.length);
        return body;
    }

    @Implementation
    protected byte[] JNISEEDEncryptPINVerify(byte[] CardRandom, byte[] AppRandom, byte[] PIN, int PINlen, byte[] sKey) {
        return encryptPINVerify(HSMCrypt.HSMCRYPT_ALG_SEED, CardRandom, AppRandom, PIN, PINlen, sKey);
    }

    @Implementation
    protected byte[] JNITDESEncryptPINVerify(byte[] CardRandom, byte[] AppRandom, byte[] PIN, int PINlen, byte[] sKey) {
        return encryptPINVerify(HSMCrypt.HSMCRYPT_ALG_TDES, CardRandom, AppRandom, PIN, PINlen, sKey);
    }

    @Implementation
    protected byte[] JNIAES128EncryptPINVerify(byte[] CardRandom, byte[] AppRandom, byte[] PIN, int PINlen, byte[] sKey) {
        return encryptPINVerify(HSMCrypt.HSMCRYPT_ALG_AES128, CardRandom, AppRandom, PIN, PINlen, sKey);
    }

    @Implementation
    protected byte[] JNISEEDEncryptPINPutpin(byte[] PIN, int PINlen, byte[] sKey) {
        return cbc(HSMCrypt.HSMCRYPT_ALG_SEED, true, sKey, pad(HSMCrypt.HSMCRYPT_ALG_SEED, PIN, PINlen));
    }

    @Implementation
    protected byte[] JNITDESEncryptPINPutpin(byte[] PIN, int PINlen, byte[] sKey) {
        return cbc(HSMCrypt.HSMCRYPT_ALG_TDES, true, sKey, pad(HSMCrypt.HSMCRYPT_ALG_TDES, PIN, PINlen));
    }

    @Implementation
    protected byte[] JNIAES128EncryptPINPutpin(byte[] PIN, int PINlen, byte[] sKey) {
        return cbc(HSMCrypt.HSMCRYPT_ALG_AES128, true, sKey, pad(HSMCrypt.HSMCRYPT_ALG_AES128, PIN, PINlen));
    }

    @Implementation
    protected byte[] JNISEEDEncryptPrivateKey(int Padding, byte[] sKey, byte[] PrivateKey, int PrivateKeyLen) {
        return cbc(HSMCrypt.HSMCRYPT_ALG_SEED, true, sKey, pad(HSMCrypt.HSMCRYPT_ALG_SEED, PrivateKey, PrivateKeyLen));
    }

    @Implementation
    protected byte[] JNITDESEncryptPrivateKey(int Padding, byte[] sKey, byte[] PrivateKey, int PrivateKeyLen) {
        return cbc(HSMCrypt.HSMCRYPT_ALG_TDES, true, sKey, pad(HSMCrypt.HSMCRYPT_ALG_TDES, PrivateKey, PrivateKeyLen));
    }

    @Implementation
    protected byte[] JNIAES128EncryptPrivateKey(int Padding, byte[] sKey, byte[] PrivateKey, int PrivateKeyLen) {
        return cbc(HSMCrypt.HSMCRYPT_ALG_AES128, true, sKey, pad(HSMCrypt.HSMCRYPT_ALG_AES128, PrivateKey, PrivateKeyLen));
    }

    static byte[] rsaEncrypt(byte[] modulus, byte[] exponent, byte[] message) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent))), RANDOM);
            return c.doFinal(message);
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected byte[] JNIRSAPubEncryptPIN(byte[] Modulus, byte[] Exponent, byte[] CardRandom, byte[] PIN, int PINlen) {
        byte[] m = new byte[PINlen + CardRandom.length];
        System.arraycopy(PIN, 0, m, 0, PINlen);
        System.arraycopy(CardRandom, 0, m, PINlen, CardRandom.length);
        return rsaEncrypt(Modulus, Exponent, m);
    }

    @Implementation
    protected byte[] JNIRSAPubEncryptSymmKey(byte[] Modulus, byte[] Exponent, byte[] SymmKey, int SymmKeyLen) {
        return rsaEncrypt(Modulus, Exponent, java.util.Arrays.copyOf(SymmKey, SymmKeyLen));
    }
}
