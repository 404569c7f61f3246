package kr.or.alvivik.crypto;

import java.util.Arrays;

import kr.or.alvivik.mobiletoken_lib.util.LibLog;

/**
 * Java front for the native MTKCrypto library. An instance is fixed to one algorithm at
 * construction. Symmetric instances (TDES, SEED, AES128) hold a 16-byte session key after
 * EncryptPINVerify; RSA instances use the public-key methods. generateRandom throws
 * HSMCryptException without a throws clause, so that exception is unchecked.
 */
public class HSMCrypt {
	
    static final String TAG = HSMCrypt.class.getSimpleName();

    // Usage for debug Option
    private static final byte DEBUG_MODE_OFF = 0;
    private static final byte DEBUG_MODE_ON = 1;

    // Usage for Mechanism
    public static final long CKM_RSA_PKCS = 1L;
    public static final long CKM_RSA_PKCS_OAEP = 9L;
    public static final long CKM_RSA_PKCS_PSS = 13L;

    // Usage for Encryption Mode
    public static final int HSMCRYPT_MODE_ECB = 0;
    public static final int HSMCRYPT_MODE_CBC = 1;

    // Supportable Algorithm List
    public static final byte HSMCRYPT_ALG_TDES = (byte) 0x10;
    public static final byte HSMCRYPT_ALG_SEED = (byte) 0x20;
    public static final byte HSMCRYPT_ALG_AES128 = (byte) 0x40;
    public static final byte HSMCRYPT_ALG_RSA = (byte) 0x80;

    /**
     * System.loadLibrary maps this name to the platform file name, libMTKCrypto.so on Android.
     */
    private static final String LIB_NAME = "MTKCrypto";
    
    static {
        System.loadLibrary(LIB_NAME);
    }

    /**
     * <pre>
     * FUNCTION
     * HSMCrypt():
     * HSMCrypt instance 생성자
     *
     * DESCRIPTION
     *
     * PARAMETER
     * byte alg: AES128, SEED, TDES 등 사용할 알고리즘 지정
     *
     * NOTE
     * Constructor for HSMCrypt instance
     * Set the algorithm of this instance
     *
     * EXCEPTION
     * If "alg" is invalid, HSMCryptException("Unsupported Algorithm", (short)0x0FD2) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param alg
     * @throws HSMCryptException
     */
    public HSMCrypt(byte alg) throws HSMCryptException {

        // The algorithm check sits outside the try, so an invalid alg reaches the caller as 0x0FD2
        // rather than as the 0x0FDF internal error. sKey starts null, so EncryptPINPutpin fails
        // until EncryptPINVerify has run.
        switch (alg) {
            case HSMCRYPT_ALG_AES128:
            case HSMCRYPT_ALG_TDES:
            case HSMCRYPT_ALG_SEED:
            case HSMCRYPT_ALG_RSA:
                algorithm = alg;
                sKey = null;
                break;
            default:
                throw new HSMCryptException("Unsupported Algorithm", (short)0x0FD2);
        }
        try {
            // Debug output of the native library is switched off, with no debug buffer.
            JNISetLibraryParam(DEBUG_MODE_OFF, null, 0);
        } catch(Exception e) {
            LibLog.e(TAG, "!! HSMCrypt Constructor Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
        }
    }

    /**
     * <pre>
     * FUNCTION
     * HSMCrypt():
     * HSMCrypt instance 생성자 (debug mode)
     *
     * PARAMETER
     * byte alg: AES128, SEED, TDES 등 사용할 알고리즘 지정
     *
     * String debug: debug mode에 전달할 값
     *
     * NOTE
     * Constructor for HSMCrypt instance
     * Set the algorithm of this instance and turn on debug mode of the native library
     *
     * EXCEPTION
     * If "alg" is invalid, HSMCryptException("Unsupported Algorithm", (short)0x0FD2) will be thrown
     * If "debug" is null, HSMCryptException("'debug' can't be null", (short)0x0FD1) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param alg
     * @param debug
     * @throws HSMCryptException
     */
    public HSMCrypt(byte alg, String debug) throws HSMCryptException {
        
        switch (alg) {
            case HSMCRYPT_ALG_AES128:
            case HSMCRYPT_ALG_TDES:
            case HSMCRYPT_ALG_SEED:
            case HSMCRYPT_ALG_RSA:
                algorithm = alg;
                sKey = null;
                break;
            default:
                throw new HSMCryptException("Unsupported Algorithm", (short)0x0FD2);
        }
        
        // Checked after alg, so an invalid alg together with a null debug reports 0x0FD2, not
        // 0x0FD1.
        if (debug == null)
            throw new HSMCryptException("'debug' can't be null", (short)0x0FD1);
        
        try {
            byte[] debugBytes = debug.getBytes();
            JNISetLibraryParam(DEBUG_MODE_ON, debugBytes, debugBytes.length);
        } catch(Exception e) {
            LibLog.e(TAG, "!! HSMCrypt Constructor Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
        }
    }

    /**
     * <pre>
     * FUNCTION
     * EncryptPINVerify():
     * Verify용 PIN 암호화하여 반환 (only for Symmetric Key algorithm)
     *
     * DESCRIPTION
     *
     * PARAMETER
     * byte[] cardRand: Smart Card에서 16바이트 난수 생성하여 반환한 데이터
     *
     * byte[] appRand: card로 전달할 16바이트의 난수
     *
     * byte[] PIN: 사용자가 입력한 PIN
     *
     * NOTE
     * Get encrypted PIN for Verify command(only Symmetric Key algorithm support this)
     * 
     * EXCEPTION
     * If "cardRand", "appRand" or "PIN" is null, HSMCryptException("XXXXX can't be null", (short)0x0FD1) will be thrown
     * If "cardRand" or "appRand.length" is not 16, HSMCryptException("Invalid XXXXX length", (short)0x0FD1) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     *
     * @param cardRand
     * @param appRand
     * @param PIN
     * @return enPIN (암호화한 PIN)
     * @throws HSMCryptException
     *
     * @see HSMCrypt(byte alg)
     * @see EncryptPINPutpin(byte[] PIN)
     */
    public byte[] EncryptPINVerify(byte[] cardRand, byte[] appRand, byte[] PIN) throws HSMCryptException {

        byte[] enPIN = null;

        // An HSMCryptException from the checks below reaches the caller with its own code; any
        // other exception raised inside this try is caught and replaced by "Internal error" 0x0FDF.
        try {
            if (cardRand == null)
                throw new HSMCryptException("Card Random can't be null", (short)0x0FD1);
            if (appRand == null)
                throw new HSMCryptException("Application Random can't be null", (short)0x0FD1);
            if (PIN == null)
                throw new HSMCryptException("PIN can't be null", (short)0x0FD1);
            
            if (cardRand.length != 16)
                throw new HSMCryptException("Invalid card random length", (short)0x0FD1);
            if (appRand.length != 16)
                throw new HSMCryptException("Invalid application random length", (short)0x0FD1);
            
            // Buffer handed to the native call for the session key. It is copied into sKey only
            // after the native call returned non-null, so a failure leaves any earlier sKey in
            // place.
            byte[] tmpSKey = new byte[16];

            // An RSA instance falls to default here and is reported as 0x0FD2.
            switch (algorithm) {
                case HSMCRYPT_ALG_TDES:
                    enPIN = JNITDESEncryptPINVerify(cardRand, appRand, PIN, PIN.length, tmpSKey);
                    if (enPIN == null)
                        throw new HSMCryptException("JNITDESEncryptPINVerify() returns null", (short)0x0FDF);
                    break;
                case HSMCRYPT_ALG_SEED:
                    enPIN = JNISEEDEncryptPINVerify(cardRand, appRand, PIN, PIN.length, tmpSKey);
                    if (enPIN == null)
                        throw new HSMCryptException("JNISEEDEncryptPINVerify() returns null", (short)0x0FDF);
                    break;
                case HSMCRYPT_ALG_AES128:
                    enPIN = JNIAES128EncryptPINVerify(cardRand, appRand, PIN, PIN.length, tmpSKey);
                    if (enPIN == null)
                        throw new HSMCryptException("JNIAES128EncryptPINVerify() returns null", (short)0x0FDF);
                    break;
                default:
                    throw new HSMCryptException("Unsupported Algorithm", (short)0x0FD2);
            }

            // This is the only place sKey becomes non-null, which EncryptPINPutpin requires; a
            // later successful call replaces it.
            sKey = new byte[tmpSKey.length];
            System.arraycopy(tmpSKey, 0, sKey, 0, tmpSKey.length);
        } catch(HSMCryptException e) {
            throw e;
        } catch(Exception e) {
            LibLog.e(TAG, "!! EncryptPINVerify Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
        }

        return enPIN;
    }

    /**
     * <pre>
     * FUNCTION
     * EncryptPINVerify(): 
     * Verify용 PIN 암호화하여 반환 (only for RSA)
     * 
     * DESCRIPTION
     * 
     * PARAMETER
     * byte[] cardRand: Smart Card에서 16바이트 난수 생성하여 반환한 데이터 (VERIFY Data 생성을 위한 값)
     * 
     * byte[] PIN: 사용자가 입력한 PIN 
     * 
     * RSAPublicKey pubKey: RSA Public Key 값 (class 정의 필요)
     * 				 pubKey.getModulus(): Modulus
     * 				 pubKey.getExponent(): Exponent
     * 				 pubKey.getKeyLength(): key_len (Modulus나 Exponent의 길이 아님!)
     * 
     * NOTE
     * Get encrypted PIN for Verify command with RSA algorithm
     * You have to combine cardRand with PIN, and make padding,
     * and then, final data will be encrypted by given public key of RSA
     *
     * EXCEPTION
     * If algorithm is not HSMCRYPT_ALG_RSA, HSMCryptException("Unsupported Algorithm", (short)0x0FD2) will be thrown
     * If "cardRand" or "PIN" is null, HSMCryptException("XXXXX can't be null", (short)0x0FD1) will be thrown
     * If "cardRand" is not equal to 16, HSMCryptException("Invalid card random length", (short)0x0FD1) will be thrown
     * If length of "pubKey" is not 128, HSMCryptException("Invalid key length", (short)0x0FD1) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param cardRand
     * @param PIN
     * @param pubKey
     * @return enPIN (암호화한 PIN)
     * @throws HSMCryptException
     * 
     * @see HSMCrypt(byte alg)
     * @see EncryptPINPutpin(byte[] cardRand, byte[] PIN, RSAPublicKey pubKey)
     */
    public byte[] EncryptPINVerify(byte[] cardRand, byte[] PIN, RSAPublicKey pubKey) throws HSMCryptException {

        byte[] enPIN = null;

        // RSA-only. As in the symmetric EncryptPINVerify, the checks' HSMCryptException keeps its
        // code. A null pubKey fails at getKeyLength() with NullPointerException and is reported
        // as 0x0FDF.
        try {
            if (algorithm != HSMCRYPT_ALG_RSA)
                throw new HSMCryptException("Unsupported Algorithm", (short)0x0FD2);
    		
            if (cardRand == null)
                throw new HSMCryptException("Card Random can't be null", (short)0x0FD1);
            if (PIN == null)
                throw new HSMCryptException("PIN can't be null", (short)0x0FD1);
            
            // Only a key length of 128 is accepted for PIN encryption, while EncryptSymmKey also
            // allows 256.
            if (pubKey.getKeyLength() != 128)
                throw new HSMCryptException("Invalid key length", (short)0x0FD1);
            if (cardRand.length != 16)
                throw new HSMCryptException("Invalid card random length", (short)0x0FD1);

            // sKey is neither read nor set on this path.
            enPIN = JNIRSAPubEncryptPIN(pubKey.getModulus(), pubKey.getExponent(), cardRand, PIN, PIN.length);
            if (enPIN == null)
                throw new HSMCryptException("JNIRSAPubEncryptPIN() returns null", (short)0x0FDF);
    	} catch(HSMCryptException e) {
            throw e;
    	} catch(Exception e) {
            LibLog.e(TAG, "!! EncryptPINVerify for RSA Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
    	}
        
        return enPIN;
    }

    /**
     * <pre>
     * FUNCTION
     * EncryptSymmKey(): 
     * RSA Public Key 기반의 세션키 교환을 위해 사용자의 Random Key를 암호화하여 반환
     * 
     * DESCRIPTION
     * 
     * PARAMETER
     * byte[] SymmKey: 사용자 임의의 16바이트 KEY
     * 
     * RSAPublicKey pubKey: RSA Public Key 값 (class 정의 필요)
     * 				 pubKey.getModulus(): Modulus
     * 				 pubKey.getExponent(): Exponent 
     * 				 pubKey.getKeyLength(): key_len (Modulus나 Exponent의 길이 아님!)
     * 
     * NOTE
     * 16bytes random key(Session key) is encrypted by RSA public key
     *
     * EXCEPTION
     * If algorithm is not HSMCRYPT_ALG_RSA, HSMCryptException("Unsupported Algorithm", (short)0x0FD2) will be thrown
     * If "SymmKey" is null, HSMCryptException("XXXXX can't be null", (short)0x0FD1) will be thrown
     * If length of "SymmKey" is not 16, HSMCryptException("Invalid Symmetric Key length", (short)0x0FD1) will be thrown
     * If length of "pubKey" is not 128 or 256, HSMCryptException("Invalid key length", (short)0x0FD1) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param SymmKey
     * @param pubKey
     * @return enSymmKey (암호화한 대칭키)
     * @throws HSMCryptException
     * 
     * @see HSMCrypt(byte alg)
     */
    public byte[] EncryptSymmKey(byte[] SymmKey, RSAPublicKey pubKey) throws HSMCryptException {

        byte[] enSymmKey = null;

        try {
            if (algorithm != HSMCRYPT_ALG_RSA)
                throw new HSMCryptException("Unsupported Algorithm", (short)0x0FD2);
    		
            if (SymmKey == null)
                throw new HSMCryptException("Symmetric Key can't be null", (short)0x0FD1);
            
            // Accepts 128 or 256; SymmKey must be exactly 16 bytes whatever the key length.
            if (pubKey.getKeyLength() != 128 && pubKey.getKeyLength() != 256)
                throw new HSMCryptException("Invalid key length", (short)0x0FD1);
            if (SymmKey.length != 16)
                throw new HSMCryptException("Invalid Symmetric Key length", (short)0x0FD1);

            enSymmKey = JNIRSAPubEncryptSymmKey(pubKey.getModulus(), pubKey.getExponent(), SymmKey, SymmKey.length);
            if (enSymmKey == null)
                throw new HSMCryptException("JNIRSAPubEncryptSymmKey() returns null", (short)0x0FDF);
    	} catch(Exception e) {
            LibLog.e(TAG, "!! EncryptSymmKey Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
    	}
        
        return enSymmKey;
    }

    /**
     * <pre>
     * FUNCTION
     * EncryptPINPutpin(): 
     * Putpin용 PIN 암호화하여 반환 (only for Symmetric Key algorithm)
     * 
     * DESCRIPTION
     * 
     * PARAMETER
     * byte[] PIN: 사용자가 입력한 PIN 
     * 
     * NOTE
     * Get encrypted PIN for Putpin command(only Symmetric Key algorithm support this)
     *
     * EXCEPTION
     * If "PIN" is null, HSMCryptException("XXXXX can't be null", (short)0x0FD1) will be thrown
     * If session key does not exist, HSMCryptException("Session key not found", (short)0x0FD1) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param PIN
     * @return enPIN (암호화된 PIN)
     * @throws HSMCryptException
     * 
     * @see HSMCrypt(byte alg)
     * @see EncryptPINVerify(byte[] cardRand, byte[] appRand, byte[] PIN)
     */
    public byte[] EncryptPINPutpin(byte[] PIN) throws HSMCryptException {

        byte[] enPIN = null;

        // Any failure, including a missing session key, is reported as 0x0FDF by the catch below.
        try {
            if (PIN == null)
                throw new HSMCryptException("PIN can't be null", (short)0x0FD1);
            
            // sKey is set only by the symmetric EncryptPINVerify on this same instance, so that
            // call must come first. The same session key is reused for every Putpin call until the
            // next Verify.
            if (sKey == null)
                throw new HSMCryptException("Session key not found", (short)0x0FD1);

            switch (algorithm) {
                case HSMCRYPT_ALG_TDES:
                    enPIN = JNITDESEncryptPINPutpin(PIN, PIN.length, sKey);
                    if (enPIN == null)
                        throw new HSMCryptException("JNITDESEncryptPINPutpin() returns null", (short)0x0FDF);
                    break;
                case HSMCRYPT_ALG_SEED:
                    enPIN = JNISEEDEncryptPINPutpin(PIN, PIN.length, sKey);
                    if (enPIN == null)
                        throw new HSMCryptException("JNISEEDEncryptPINPutpin() returns null", (short)0x0FDF);
                    break;
                case HSMCRYPT_ALG_AES128:
                    enPIN = JNIAES128EncryptPINPutpin(PIN, PIN.length, sKey);
                    if (enPIN == null)
                        throw new HSMCryptException("JNIAES128EncryptPINPutpin() returns null", (short)0x0FDF);
                    break;
                default:
                    throw new HSMCryptException("Unsupported Algorithm", (short)0x0FD2);
            }
        } catch(Exception e) {
            LibLog.e(TAG, "!! EncryptPINPutpin Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
        }
        
        return enPIN;
    }

    /**
     * <pre>
     * FUNCTION
     * EncryptPrivateKey(): 
     * 사용자의 Private Key 암호화하여 반환
     * 
     * DESCRIPTION
     * 
     * PARAMETER
     * int mode: native 암호화 함수에 전달할 mode 값
     * 
     * byte[] key: 세션키
     * 
     * byte[] priKey: 사용자의 Private Key 값
     * 
     * NOTE
     * Encrypt the given Private Key with the given key
     *
     * EXCEPTION
     * If "key" or "priKey" is null, HSMCryptException("XXXXX can't be null", (short)0x0FD1) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param mode
     * @param key
     * @param priKey
     * @return encrytedPrivateKey (암호화된 Private Key)
     * @throws HSMCryptException
     * 
     * @see HSMCrypt(byte alg)
     */
    public byte[] EncryptPrivateKey(int mode, byte[] key, byte[] priKey) throws HSMCryptException {

        byte[] encrytedPrivateKey = null;

        try {
            // Neither mode nor the length of key is validated here; both go straight to the native
            // call, and key need not be the stored session key.
            if (key == null)
                throw new HSMCryptException("key can't be null", (short)0x0FD1);
            if (priKey == null)
                throw new HSMCryptException("priKey can't be null", (short)0x0FD1);

            switch (algorithm) {
                case HSMCRYPT_ALG_TDES:
                    encrytedPrivateKey = JNITDESEncryptPrivateKey(mode, key, priKey, priKey.length);
                    if (encrytedPrivateKey == null)
                        throw new HSMCryptException("JNITDESEncryptPrivateKey() returns null", (short)0x0FDF);
                    break;
                case HSMCRYPT_ALG_SEED:
                    encrytedPrivateKey = JNISEEDEncryptPrivateKey(mode, key, priKey, priKey.length);
                    if (encrytedPrivateKey == null)
                        throw new HSMCryptException("JNISEEDEncryptPrivateKey() returns null", (short)0x0FDF);
                    break;
                case HSMCRYPT_ALG_AES128:
                    encrytedPrivateKey = JNIAES128EncryptPrivateKey(mode, key, priKey, priKey.length);
                    if (encrytedPrivateKey == null)
                        throw new HSMCryptException("JNIAES128EncryptPrivateKey() returns null", (short)0x0FDF);
                    break;
                default:
                    throw new HSMCryptException("Unsupported Algorithm", (short)0x0FD2);
            }
        } catch(Exception e) {
            LibLog.e(TAG, "!! EncryptPrivateKey Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
        }
        
        return encrytedPrivateKey;
    }

    /**
     * <pre>
     * FUNCTION
     * EncryptPINPutpin(): 
     * Putpin용 PIN 암호화하여 반환 (only for RSA)
     * 
     * DESCRIPTION
     * 
     * PARAMETER
     * byte[] cardRand: Smart Card에서 16바이트 난수 생성하여 반환한 데이터 (Putpin Data 생성을 위한 값)
     * 
     * byte[] PIN: 사용자가 입력한 PIN 
     * 
     * RSAPublicKey pubKey: RSA Public Key 값 (class 정의 필요)
     * 				 pubKey.getModulus(): Modulus
     * 				 pubKey.getExponent(): Exponent 
     * 				 pubKey.getKeyLength(): key_len (Modulus나 Exponent의 길이 아님!)
     * 
     * NOTE
     * Get encrypted PIN for Putpin command with RSA algorithm
     * You have to combine cardRand with PIN, and make padding,
     * and then, final data will be encrypted by given public key of RSA
     *
     * EXCEPTION
     * If algorithm is not HSMCRYPT_ALG_RSA, HSMCryptException("Unsupported Algorithm", (short)0x0FD2) will be thrown
     * If "cardRand" or "PIN" is null, HSMCryptException("XXXXX can't be null", (short)0x0FD1) will be thrown
     * If "cardRand" is not equal to 16, HSMCryptException("Invalid card random length", (short)0x0FD1) will be thrown
     * If length of "pubKey" is not 128, HSMCryptException("Invalid key length", (short)0x0FD1) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param cardRand
     * @param PIN
     * @param pubKey
     * @return enPIN (암호화한 PIN)
     * @throws HSMCryptException
     * 
     * @see HSMCrypt(byte alg)
     * @see EncryptPINVerify(byte[] cardRand, byte[] PIN, RSAPublicKey pubKey)
     */
    public byte[] EncryptPINPutpin(byte[] cardRand, byte[] PIN, RSAPublicKey pubKey) throws HSMCryptException {

        byte[] enPIN = null;

        try {
            if (algorithm != HSMCRYPT_ALG_RSA)
                throw new HSMCryptException("Unsupported Algorithm", (short)0x0FD2);
    		
            if (cardRand == null)
                throw new HSMCryptException("Card Random can't be null", (short)0x0FD1);
            if (PIN == null)
                throw new HSMCryptException("PIN can't be null", (short)0x0FD1);
            
            if (pubKey.getKeyLength() != 128)
                throw new HSMCryptException("Invalid key length", (short)0x0FD1);
            if (cardRand.length != 16)
                throw new HSMCryptException("Invalid card random length", (short)0x0FD1);

            // Same native routine, same arguments and same checks as the RSA EncryptPINVerify.
            enPIN = JNIRSAPubEncryptPIN(pubKey.getModulus(), pubKey.getExponent(), cardRand, PIN, PIN.length);
            if (enPIN == null)
                throw new HSMCryptException("JNIRSAPubEncryptPIN() returns null", (short)0x0FDF);
    	} catch(HSMCryptException e) {
            throw e;
    	} catch(Exception e) {
            LibLog.e(TAG, "!! EncryptPINPutpin Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
    	}
        
        return enPIN;
    }

    /**
     * <pre>
     * FUNCTION
     * RSAPaddingForSign(): 
     * 입력받은 digestinfo에 대하여 RSA Sign용 Padding 처리
     * 
     * DESCRIPTION
     * 
     * PARAMETER
     * long mechanism: PKCS#1 블록타입01을 사용할 경우 0x0001L로 고정
     * (CKM_RSA_PKCS:0x0001L, CKM_RSA_PKCS_OAEP:0x0009L, CKM_RSA_PKCS_PSS:0x000DL, )
     * 
     * int key_len: RSA_Key의 데이터 길이(128 or 256; 1024bits or 2048bits)
     * 
     * byte[] digestinfo: 서명하고자 하는 데이터의 digest 값 및 해쉬알고리즘 OID 값
     * 
     * NOTE
     * For RSA sign, you should make PKCS#1 padding data
     *
     * EXCEPTION
     * If mechanism is not CKM_RSA_PKCS, HSMCryptException("Not supported mechanism", (short)0x0FD1) will be thrown
     * If length of RSA key is not 128 or 256, HSMCryptException("key_len must be 128 or 256", (short)0x0FD1) will be thrown
     * If length of digestInfo is too long, HSMCryptException("key_len too short", (short)0x0FD1) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param mechanism
     * @param key_len
     * @param digestInfo
     * @return padding data
     * @throws HSMCryptException
     * 
     * @see HSMCrypt(byte alg)
     */
    public byte[] RSAPaddingForSign(long mechanism, int key_len, byte[] digestInfo) throws HSMCryptException {

        byte[] temp = null;

        try {
            // Only CKM_RSA_PKCS is accepted; the OAEP and PSS constants are rejected.
            if (mechanism != CKM_RSA_PKCS)
                throw new HSMCryptException("Not supported mechanism", (short)0x0FD1);
            if (key_len != 128 && key_len != 256)
                throw new HSMCryptException("key_len must be 128 or 256", (short)0x0FD1);

            // Eleven bytes are reserved for 00, 01, at least eight FF bytes and the 00 separator.
            // A null digestInfo fails here with NullPointerException, reported as 0x0FDF.
            if (digestInfo.length + 11 > key_len)
                throw new HSMCryptException("key_len too short", (short)0x0FD1);
    		
            // Layout is 00 01 FF..FF 00 digestInfo. With key_len 128 and a 35-byte digestInfo,
            // bytes 2..91 are FF, byte 92 is 00 and the digest fills 93..127.
            temp = new byte[key_len];
            Arrays.fill(temp, (byte) 0xFF);
            temp[0] = 0x00;
            temp[1] = 0x01;
            temp[key_len - digestInfo.length - 1] = 0x00;
            System.arraycopy(digestInfo, 0, temp, key_len - digestInfo.length, digestInfo.length);
    	} catch(Exception e) {
            LibLog.e(TAG, "!! RSAPaddingForSign Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
    	}
        
        return temp;
    }

    /**
     * <pre>
     * FUNCTION
     * RSAPaddingForEncrypt(): 
     * 입력받은 데이터에  대하여 RSA 암호용 Padding 처리
     * 
     * DESCRIPTION
     * 
     * PARAMETER
     * long mechanism: PKCS#1 블록타입02를 사용할 경우 0x0001L로 고정
     * (CKM_RSA_PKCS:0x0001L, CKM_RSA_PKCS_OAEP:0x0009L, CKM_RSA_PKCS_PSS:0x000DL, )
     * 
     * int key_len: RSA_Key의 데이터 길이(128 or 256; 1024bits or 2048bits)
     * 
     * byte[] message: 사용자의대칭키 또는사용자의 PIN+REMAND (사용자의 PIN과 랜덤을 연접한 값)
     * 
     * NOTE
     * For RSA encrypt, you should make PKCS#1 padding data
     *
     * EXCEPTION
     * If mechanism is not CKM_RSA_PKCS, HSMCryptException("Not supported mechanism", (short)0x0FD1) will be thrown
     * If length of RSA key is not 128 or 256, HSMCryptException("key_len must be 128 or 256", (short)0x0FD1) will be thrown
     * If length of message is too long, HSMCryptException("message too long", (short)0x0FD1) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param mechanism
     * @param key_len
     * @param message
     * @return padding data
     * @throws HSMCryptException
     * 
     * @see HSMCrypt(byte alg)
     */
    public byte[] RSAPaddingForEncrypt(long mechanism, int key_len, byte[] message) throws HSMCryptException {

        byte[] temp = null;

        try {
            if (mechanism != CKM_RSA_PKCS)
                throw new HSMCryptException("Not supported mechanism", (short)0x0FD1);
            if (key_len != 128 && key_len != 256)
                throw new HSMCryptException("key_len must be 128 or 256", (short)0x0FD1);

            // Same eleven-byte reserve as the sign padding, here for 00, 02, at least eight random
            // bytes and the 00 separator.
            if (message.length > (key_len - 11))
                throw new HSMCryptException("message too long", (short)0x0FD1);
    		
            temp = new byte[key_len];
            temp[0] = 0x00;
            temp[1] = 0x02;
            // Fills the padding string between the header and the separator. With key_len 256 and
            // a 16-byte message, 237 random bytes go to 2..238, byte 239 is 00 and the message
            // fills 240..255.
            generateRandom(temp, 2, key_len - (message.length) - 3);
            for (int i = 2; i < key_len - (message.length) - 1; i++) {
                while (temp[i] == 0x00)
                    generateRandom(temp, i, 1);
            }
            temp[key_len - (message.length) - 1] = 0x00;
            System.arraycopy(message, 0, temp, key_len - (message.length), message.length);
    	} catch(Exception e) {
            LibLog.e(TAG, "!! RSAPaddingForEncrypt Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
    	}
        
        return temp;
    }

    /**
     * <pre>
     * FUNCTION
     * RSAUnpaddingForDecrypt():
     *
     * DESCRIPTION
     *
     * PARAMETER
     * long mechanism: PKCS#1 블록타입 02를 사용할 경우 0x01L로 고정
     * (CKM_RSA_PKCS:  0x0001L, CKM_RSA_PKCS_OAEP: 0x0009L, CKM_RSA_PKCS_PSS: 0x000DL, )
     *
     * int key_len: RSA_Key의 데이터 길이(128 or 256; 1024bits or 2048bits)
     *
     * byte[] message: 복호화할 data
     *
     * NOTE
     * Unpadding(Remove padding) for RSA encrypted data
     *
     * EXCEPTION
     * If mechanism is not CKM_RSA_PKCS, HSMCryptException("지원되지 않는 메커니즘 사용", (short)0x0FD1) will be thrown
     * If length of RSA key is not 128 or 256, HSMCryptException("키 길이 오류(키 길이는 128 또는 256 사용)", (short)0x0FD1) will be thrown
     * If length of message is different with "keylength", HSMCryptException("복호화된 데이터의 길이와 키의 길이가 상이", (short)0x0FD1) will be thrown
     * If first byte of message is not '00', HSMCryptException("복호화된 데이타 유효성 확인 실패(암복호에 사용된 키나 전달된 암호문 확인 필요)", (short)0x0FD4) will be thrown
     * If second byte of message is not '02', HSMCryptException("복호화된 데이타 유효성 확인 실패(암복호에 사용된 키나 전달된 암호문 확인 필요)", (short)0x0FD4) will be thrown
     * If 8 octets of PS are not exist, HSMCryptException("복호화된 데이타 유효성 확인 실패(the length of PS is less than 8 octets)", (short)0x0FD4) will be thrown
     * If no '00' separator follows PS, HSMCryptException("복호화된 데이타 유효성 확인 실패(암복호에 사용된 키나 전달된 암호문 확인 필요)", (short)0x0FD4) will be thrown
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param mechanism
     * @param key_len
     * @param message
     * @return unpadded data
     * @throws HSMCryptException
     *
     * @see HSMCrypt(byte alg)
     */
    public byte[] RSAUnpaddingForDecrypt(long mechanism, int key_len, byte[] message) throws HSMCryptException {
    	
        try {
            if (mechanism != CKM_RSA_PKCS)
                throw new HSMCryptException("지원되지 않는 메커니즘 사용", (short)0x0FD1);
            
            if (key_len != 128 && key_len != 256)
                throw new HSMCryptException("키 길이 오류(키 길이는 128 또는 256 사용)", (short)0x0FD1);
            
            if (message.length != key_len)
                throw new HSMCryptException("복호화된 데이터의 길이와 키의 길이가 상이", (short)0x0FD1);
            
            // Relies on message.length == key_len, checked above, so indices 0 and 1 exist.
            if (message[0] != 0x00 || message[1] != 0x02)
                throw new HSMCryptException("복호화된 데이타 유효성 확인 실패(암복호에 사용된 키나 전달된 암호문 확인 필요)", (short)0x0FD4);
            
            // Counts padding bytes from index 2 up to the first 00. Example: key_len 128 with the
            // first 00 at index 10 gives ps_len 8, the minimum allowed, and returns the remaining
            // 117 bytes.
            int ps_len = 0;
    		
            for(int i = 2; i < message.length; i++) {
                if (message[i] == 0x00) {
                    if (ps_len < 8)
                        throw new HSMCryptException("복호화된 데이타 유효성 확인 실패"
                                + "(the length of PS is less than 8 octets)", (short)0x0FD4);
                    byte[] temp = new byte[message.length-(i+1)];
                    System.arraycopy(message, i+1, temp, 0, temp.length);
                    // The return happens inside the try. A 00 as the last byte yields an empty
                    // array.
                    return temp;
                }
                ps_len++;
            }
        } catch(HSMCryptException e) {
            throw e;
        } catch(Exception e) {
            LibLog.e(TAG, "!! RSAUnpaddingForDecrypt Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
        }
        
        // Reached only when no 00 follows index 1. Like the validation checks above, it reports
        // 0x0FD4.
        throw new HSMCryptException("복호화된 데이타 유효성 확인 실패(암복호에 사용된 키나 전달된 암호문 확인 필요)", (short)0x0FD4);
    }

    /**
     * <pre>
     * FUNCTION
     * generateRandom():
     * 
     * DESCRIPTION
     * 
     * PARAMETER
     * byte[] target: 난수 저장할 변수
     * 
     * int offset: 난수를 생성하여 저장할 위치 값
     * 
     * int length: 생성하고자 하는 데이터 길이
     * 
     * NOTE
     * To generate random byte array
     *
     * EXCEPTION
     * If internal error occurs, HSMCryptException("Internal error", (short)0x0FDF) will be thrown
     * </pre>
     * @param target
     * @param offset
     * @param length
     * 
     * @see HSMCrypt(byte alg)
     */
    public void generateRandom(byte[] target, int offset, int length) {
    	
        try {
            // The native call is asked for exactly length bytes. offset plus length must fit in
            // target, or arraycopy throws and the failure is reported as 0x0FDF.
            byte[] temp = JNIGenerateRandom(length);
            System.arraycopy(temp, 0, target, offset, length);
        } catch(Exception e) {
            LibLog.e(TAG, "!! generateRandom Exception");
            e.printStackTrace();
            throw new HSMCryptException("Internal error", (short)0x0FDF);
        }
        
    }

    /**
     * sKey is null until a symmetric EncryptPINVerify succeeds; algorithm never changes after
     * construction.
     */
    private byte[] sKey;
    private byte algorithm;

    /**
     * Session Key Getter
     */
    public byte[] getSessionKey() {
        // Returns the internal array itself, so changes made by the caller affect later
        // EncryptPINPutpin calls. Null before EncryptPINVerify has succeeded.
        return sKey;
    }

    /**
     * The constructors pass a DEBUG_MODE byte as mode, widened to int.
     */
    private native int JNISetLibraryParam(int mode, byte[] debug, int debug_len);

    private native byte[] JNIGenerateRandom(int rndlen);

    /**
     * Native symbols are looked up by these method names and parameter types, so renaming a method
     * or changing its parameters breaks the link to MTKCrypto.
     */
    private native byte[] JNISEEDEncryptPINVerify(byte[] CardRandom, byte[] AppRandom, byte[] PIN, int PINlen, byte[] sKey);
    private native byte[] JNISEEDEncryptPINPutpin(byte[] PIN, int PINlen, byte[] sKey);
    private native byte[] JNISEEDEncryptPrivateKey(int Padding, byte[] sKey, byte[] PrivateKey, int PrivateKeyLen);

    private native byte[] JNITDESEncryptPINVerify(byte[] CardRandom, byte[] AppRandom, byte[] PIN, int PINlen, byte[] sKey);
    private native byte[] JNITDESEncryptPINPutpin(byte[] PIN, int PINlen, byte[] sKey);
    private native byte[] JNITDESEncryptPrivateKey(int Padding, byte[] sKey, byte[] PrivateKey, int PrivateKeyLen);

    private native byte[] JNIAES128EncryptPINVerify(byte[] CardRandom, byte[] AppRandom, byte[] PIN, int PINlen, byte[] sKey);
    private native byte[] JNIAES128EncryptPINPutpin(byte[] PIN, int PINlen, byte[] sKey);
    private native byte[] JNIAES128EncryptPrivateKey(int Padding, byte[] sKey, byte[] PrivateKey, int PrivateKeyLen);

    private native byte[] JNIRSAPubEncryptPIN(byte[] Modulus, byte[] Exponent, byte[] CardRandom, byte[] PIN, int PINlen);
    private native byte[] JNIRSAPubEncryptSymmKey(byte[] Modulus, byte[] Exponent, byte[] SymmKey, int SymmKeyLen);
}
