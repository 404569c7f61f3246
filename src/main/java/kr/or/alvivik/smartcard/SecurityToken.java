/*
 * Drives a smart-card security token over Android NFC IsoDep by building ISO 7816 command APDUs,
 * sending them, and turning the status words into short result codes. Every public command goes
 * through tokenTransmit and nfcTransceive. These leave the response body in RAPDU_DATA and the two
 * status bytes in RAPDU_SW12, and each caller inspects them before the next exchange overwrites
 * them. SelectApplet must run first: it fills tokenInfo and creates the HSMCrypt instance that
 * VerifyPIN, PutPIN and getSessionKey depend on. GetTokenInfo supplies the model and firmware
 * fields that GetPublicKeyLength consults. File access follows a select-then-read or
 * select-then-update order, and large data is split into 200-byte blocks addressed by offset.
 */
package kr.or.alvivik.smartcard;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import kr.or.alvivik.crypto.HSMCrypt;
import kr.or.alvivik.crypto.HSMCryptException;
import kr.or.alvivik.crypto.RSAPublicKey;
import kr.or.alvivik.mobiletoken_lib.util.DataConverter;
import kr.or.alvivik.mobiletoken_lib.util.LibLog;

/**
 * One instance holds one card connection and a set of mutable APDU templates. Every method shares
 * RAPDU_DATA, RAPDU_SW12 and the same template arrays, so calls run one exchange at a time;
 * overlapping calls would overwrite each other's templates and responses.
 */
public class SecurityToken {
	/**
	 * Indexes into a command APDU array: CLA at 0, INS at 1, then P1, P2, the Lc or Le byte at 4
	 * and data from 5. Le shares index 4 with Lc because each command here carries only one of
	 * them in its fifth byte.
	 */
	static final short APDU_P1 = 2;
	static final short APDU_P2 = 3;
	static final short APDU_Lc = 4;
	static final short APDU_DATA = 5;
	static final short APDU_Le = 4;
	
	/**
	 * Result codes returned by the command methods. Zero is success, and 3840 to 3847 are 0x0F00
	 * to 0x0F07, covering failures the card reported or input it rejected.
	 */
	public static final short TOKEN_S_SUCCESS = 0;
	public static final short TOKEN_E_UNKNOWN = 3840;
	public static final short TOKEN_E_UNSUPPORTED_TOKEN = 3841;
	public static final short TOKEN_E_INVALID_PARAMETER = 3842;
	public static final short TOKEN_E_VERIFY_PIN_FAIL = 3843;
	public static final short TOKEN_E_INVALID_CERTKEY_IDX = 3844;
	public static final short TOKEN_E_PIN_BLOCK = 3845;
	public static final short TOKEN_E_SECURITY_NOT_SATISFY = 3846;
	public static final short TOKEN_E_EXCEED_MAXCOUNT = 3847;
	
	/**
	 * 4033 to 4037 are 0x0FC1 to 0x0FC5 and cover transport outcomes. nfcTransceive returns
	 * TOKEN_E_SCARD_COMM_ERROR for a null, empty or one-byte reply and TOKEN_E_TOKEN_LOST on an
	 * IOException. Methods return TOKEN_E_SCARD_CMD_FAIL when SW1 is not 0x90.
	 */
	public static final short TOKEN_E_NO_TOKEN_AVAILABLE = 4033;
	public static final short TOKEN_E_TOKEN_LOST = 4034;
	public static final short TOKEN_E_SCARD_COMM_ERROR = 4035;
	public static final short TOKEN_E_SCARD_CMD_FAIL = 4036;
	public static final short TOKEN_E_NO_CERT = 4037;

	/**
	 * Default IsoDep transceive timeout in milliseconds, applied by ConnectCard and by the
	 * one-argument tokenTransmit; slow commands pass their own longer value instead.
	 */
	public static final int ISODEP_TIMEOUT = 5000;
	
	public static final byte INIT_RSA_DECRYPT  = 0x08;
	public static final byte INIT_TDES_CBC_DECRYPT = 0x19;
	public static final byte INIT_SEED_CBC_DECRYPT = 0x29;
	public static final byte INIT_AES128_CBC_DECRYPT = 0x49;
	
	/**
	 * LENGTH_TOKENINFO equals the 0x5E Le of CAPDU_GET_TOKEN_INFO, the 94 bytes GetTokenInfo
	 * slices. LENGTH_FCI is the read length GetFCI asks for. LENGTH_CERTIFICATE_R matches the 0x14
	 * Le of capudGetCertificateR.
	 */
	public static final byte LENGTH_TOKENINFO = (byte)94;
	public static final byte LENGTH_FCI = (byte)27;
	public static final byte LENGTH_CERTIFICATE_R = (byte)20;
	
	static final String TAG = SecurityToken.class.getSimpleName();
	/**
	 * Fixed command APDUs shared by every instance; the methods only send or copy them and never
	 * write into them. The fifth byte of each is Lc or Le, e.g. 0x07 here announces the seven data
	 * bytes that follow the select header.
	 */
	static final byte[] CAPDU_SELECT_APPLET = {(byte)0x00, (byte)0xA4, (byte)0x04, (byte)0x00, (byte)0x07,
															(byte)0xD4, (byte)0x10, (byte)0x65, (byte)0x09, (byte)0x90,
															(byte)0x00, (byte)0x80};
	static final byte[] CAPDU_GET_CERTIFICATE_LIST = {(byte)0x00, (byte)0xCA, (byte)0x01, (byte)0x91, (byte)0x08};
	static final byte[] CAPDU_GET_PUBLICKEY_FOR_ENC = {(byte)0x00, (byte)0xCA, (byte)0x01, (byte)0xF0, (byte)0x86};
	static final byte[] CAPDU_GET_KEY_PIN_STATUS = {(byte)0x00, (byte)0xCA, (byte)0x01, (byte)0x92, (byte)0x01};
	static final byte[] CAPDU_CHECK_PIN_VERIFICATION = {(byte)0x00, (byte)0x20, (byte)0x00, (byte)0x01, (byte)0x00};
	static final byte[] CAPDU_GET_TOKEN_INFO = {(byte)0x00, (byte)0xCA, (byte)0x01, (byte)0x11, (byte)0x5E};
	static final byte[] CAPDU_GET_CHALLENGE_FOR_INTERNAL = {(byte)0x00, (byte)0x84, (byte)0x01, (byte)0x00, (byte)0x10};
	static final byte[] CAPDU_PUT_DATA = {(byte)0x00, (byte)0xDA, (byte)0x01, (byte)0x00, (byte)0x00};
	static final byte[] CAPDU_MUTUAL_AUTH = {(byte)0x00, (byte)0x82, (byte)0x00, (byte)0x00, (byte)0x20};
	static final byte[] CAPDU_UPDATE_BINARY = {(byte)0x00, (byte)0xD6, (byte)0x00, (byte)0x00, (byte)0xC8};
	
	/**
	 * Decides whether any transmission happens: NFC is the only value ConnectCard, DisconnectCard
	 * and tokenTransmit act on.
	 */
	private TokenDeviceType tokenDeviceType;
	private IsoDep cardNFC;
	/**
	 * Created by SelectApplet according to the token's authentication type and null until then, so
	 * PIN encryption and getSessionKey need a successful SelectApplet first.
	 */
	private HSMCrypt mCryptoKFTC;
	/**
	 * Public and filled in pieces: SelectApplet sets the issuer and algorithm fields, GetTokenInfo
	 * the label, model, serial and versions, and GetPublicKeyForEncrypt caches pubKeyForEnc.
	 */
	public KFTCTokenInfo tokenInfo = new KFTCTokenInfo();
	private DataConverter mConverter = new DataConverter();

	/**
	 * Per-instance APDU templates that methods patch in place (P1, P2, Lc/Le or file ID bytes)
	 * before each send. Patched bytes persist between calls, so each method sets every byte it
	 * relies on instead of assuming the constructor values.
	 */
	private byte[] capduGetChallenge;
	private byte[] capduGetCertificateSize;
	private byte[] capduSelectFile;
	private byte[] capduReadBinary;
	private byte[] capduClear;
	private byte[] capudGetCertificateR;
	private byte[] capudVerifyPIN;
	private byte[] capduPutPIN;
	private byte[] capudInitializeCrypto;
	private byte[] capudPerformCrypto;
	private byte[] capduGenerateKeyPair;
	private byte[] capduStorePrivateKey;
	
	/**
	 * Outputs of the latest exchange. nfcTransceive clears both before sending, then stores SW1
	 * and SW2 in RAPDU_SW12 and the response body in RAPDU_DATA, or null there when no body came
	 * back.
	 */
	public byte[] RAPDU_SW12;
	public byte[] RAPDU_DATA;

	
	/**
	 * Builds fresh instance templates so that patches made through one SecurityToken never reach
	 * another; the card itself is attached later through SetCard.
	 */
	public SecurityToken(TokenDeviceType targetDevice) {
		capduGetChallenge = new byte[]{(byte)0x00, (byte)0x84, (byte)0xFF, (byte)0x00, (byte)0x00};
		capduGetCertificateSize = new byte[]{(byte)0x00, (byte)0xCA, (byte)0x01, (byte)0x00, (byte)0x02};
		// Select-by-ID template with Lc 2; bytes 5 and 6 hold the two-byte file ID that each
		// select method writes before sending.
		capduSelectFile = new byte[]{(byte)0x00, (byte)0xA4, (byte)0x00, (byte)0x00, (byte)0x02, (byte)0x00, (byte)0x00};
		// P1 and P2 carry the read offset and byte 4 the Le; GetFCI, GetPublicKeyLength,
		// GetCertificateData and GetKeyLengthFromKeyInfoFile all rewrite them.
		capduReadBinary = new byte[]{(byte)0x00, (byte)0xB0, (byte)0x00, (byte)0x00, (byte)0x00};
		capduClear = new byte[]{(byte)0x90, (byte)0x0C, (byte)0x00, (byte)0x00, (byte)0x00};
		capudGetCertificateR = new byte[]{(byte)0x00, (byte)0xCA, (byte)0x01, (byte)0x00, (byte)0x14};
		capudVerifyPIN = new byte[]{(byte)0x00, (byte)0x20, (byte)0x00, (byte)0x01, (byte)0x00};
		capduPutPIN = new byte[]{(byte)0x90, (byte)0x24, (byte)0x00, (byte)0x01, (byte)0x00};
		capudInitializeCrypto = new byte[]{(byte)0x90, (byte)0x2A, (byte)0x00, (byte)0x00, (byte)0x00};
		capudPerformCrypto = new byte[]{(byte)0x90, (byte)0x2E, (byte)0x00, (byte)0x00, (byte)0x00};
		capduGenerateKeyPair = new byte[]{(byte)0x90, (byte)0x46, (byte)0x00, (byte)0x00, (byte)0x00};
		capduStorePrivateKey = new byte[]{(byte)0x90, (byte)0x3C, (byte)0x00, (byte)0x00, (byte)0x00};
		
		RAPDU_SW12 = new byte[2];
		
		try {
			tokenDeviceType = targetDevice;
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! SecurityToken Constructor Exception.");
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before ConnectCard or any command. With no card attached, calls on cardNFC
	 * throw, and the methods that catch this report false or TOKEN_E_UNKNOWN.
	 */
	public void SetCard(IsoDep isoDep) {
		try {
			cardNFC = isoDep;
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! SecurityToken.SetCard Exception.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false rather than throwing when no card has been set, because the
	 * NullPointerException from the null field is caught.
	 */
	public boolean isConnectedCard() {
		boolean bIsConn = false;
		
		try {
			bIsConn = cardNFC.isConnected();
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! SecurityToken.isConnectedCard Exception.");
			e.printStackTrace();
		} 
		
		return bIsConn;
	}
	
	/**
	 * Connects only when the NFC tag is not already connected, then sets the default timeout. For
	 * any other device type it returns true without acting. Any failure, including an unset card,
	 * yields false.
	 */
	public boolean ConnectCard() {
		boolean connected = true;
		
		if(tokenDeviceType == TokenDeviceType.NFC) {
			try {
				if(!this.cardNFC.isConnected()) {
					this.cardNFC.connect();
					this.cardNFC.setTimeout(SecurityToken.ISODEP_TIMEOUT);
				}
			} catch (Exception ex) {
				LibLog.e(TAG, "!!!! NFC 보안토큰 연결중 IOException 오류 발생");
				ex.printStackTrace();
				connected = false;
			}
		}
		
		return connected;
	}

	/**
	 * Closes only an open NFC connection; errors are logged and swallowed, so disconnecting never
	 * reports failure.
	 */
	public void DisconnectCard() {
		if(tokenDeviceType == TokenDeviceType.NFC) {
			try {
				if(this.cardNFC.isConnected()) {
					this.cardNFC.close();
				}
			} catch (Exception ex) {
				LibLog.e(TAG, "!!!! NFC 보안토큰 연결해제중 IOException 오류 발생");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Selects the token applet and reads its capability bytes from fixed offsets 0x10 to 0x17 of
	 * the response. These are three issuer code bytes, then spec version, maximum certificates,
	 * key feature, authentication type and crypto algorithm. The high nibble of authType picks the
	 * HSMCrypt mode: 0x20 uses mode 0x80, while 0x80 maps cryptoAlgorithm 0x10, 0x20 or 0x40 to
	 * the same mode byte. Any other combination, or a spec version below 3, returns
	 * TOKEN_E_UNSUPPORTED_TOKEN.
	 */
	public short SelectApplet() {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Select Applet");
			iRet = tokenTransmit(CAPDU_SELECT_APPLET);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			// Checked before parsing because on an error status RAPDU_DATA may be null or short,
			// and the fixed-offset copies below would throw.
			if(RAPDU_SW12[0] != (byte)0x90)
				return SecurityToken.TOKEN_E_NO_TOKEN_AVAILABLE;

			// Needs a response body of at least 0x18 (24) bytes; a shorter one throws
			// ArrayIndexOutOfBoundsException, which the generic catch turns into TOKEN_E_UNKNOWN.
			System.arraycopy(RAPDU_DATA, 0x10, tokenInfo.issuerCode, 0, 3);
			tokenInfo.tokenSpecVersion = RAPDU_DATA[0x13];
			tokenInfo.maxCertificates = RAPDU_DATA[0x14];
			tokenInfo.tokenKeyFeature = RAPDU_DATA[0x15];
			tokenInfo.authType = RAPDU_DATA[0x16];
			tokenInfo.cryptoAlgorithm = RAPDU_DATA[0x17];
			
			LibLog.d(TAG, "## 토큰 표준화 버전 : " + String.format("%02x", tokenInfo.tokenSpecVersion));
			LibLog.d(TAG, "## 사용자 인증 알고리즘 : " + String.format("%02x", (byte)(tokenInfo.authType & 0xf0)));
			
			// Masking with 0xf0 keeps only the high nibble, so an authType of 0x2F still takes the
			// 0x20 branch and its low nibble is ignored.
			if((byte)(tokenInfo.authType & 0xf0) == (byte)0x20) {
				LibLog.d(TAG, "## 사용자 인증 알고리즘 : RSA");
				// In debug logging mode HSMCrypt is built with an extra name argument; both
				// branches pass the same mode byte.
				if(LibLog.isDebugMode())
					mCryptoKFTC = new HSMCrypt((byte)0x80, "MTKCrypto");
				else
					mCryptoKFTC = new HSMCrypt((byte)0x80);
			} else if((byte)(tokenInfo.authType & 0xf0) == (byte)0x80) {
				if(tokenInfo.cryptoAlgorithm == (byte)0x10) {
					LibLog.d(TAG, "## 사용자 인증 알고리즘 : 3DES");
					if(LibLog.isDebugMode())
						mCryptoKFTC = new HSMCrypt((byte)0x10, "MTKCrypto");
					else
						mCryptoKFTC = new HSMCrypt((byte)0x10);
				} else if(tokenInfo.cryptoAlgorithm == (byte)0x20) {
					LibLog.d(TAG, "## 사용자 인증 알고리즘 : SEED");
					if(LibLog.isDebugMode())
						mCryptoKFTC = new HSMCrypt((byte)0x20, "MTKCrypto");
					else
						mCryptoKFTC = new HSMCrypt((byte)0x20);
				} else if(tokenInfo.cryptoAlgorithm == (byte)0x40) {
					LibLog.d(TAG, "## 사용자 인증 알고리즘 : AES128");
					if(LibLog.isDebugMode())
						mCryptoKFTC = new HSMCrypt((byte)0x40, "MTKCrypto");
					else
						mCryptoKFTC = new HSMCrypt((byte)0x40);
				} else {
					LibLog.e(TAG, "!!!! 지원하지 않는 사용자 인증 알고리즘 사용: " + String.format("%02x", tokenInfo.cryptoAlgorithm));
					return SecurityToken.TOKEN_E_UNSUPPORTED_TOKEN;
				}
			} else {
				LibLog.e(TAG, "!!!! 지원하지 않는 사용자 인증 방법 사용");
				return SecurityToken.TOKEN_E_UNSUPPORTED_TOKEN;
			}
			
			// The version check runs after mCryptoKFTC is assigned, so a rejected token still
			// leaves a crypto object and the tokenInfo fields set.
			if(tokenInfo.tokenSpecVersion < 3)
				return SecurityToken.TOKEN_E_UNSUPPORTED_TOKEN;
			
		} catch (HSMCryptException he) {
			String emsg = he.getMessage();
			if(emsg == null)
				emsg = "";
			LibLog.e(TAG, "!!!! SelectApplet Exception: " + emsg);
			return SecurityToken.TOKEN_E_UNKNOWN;
		
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! SelectApplet Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Reads the 94-byte token information record and slices it at fixed offsets: label 0x00–0x1F,
	 * manufacturer 0x20–0x3F, model 0x40–0x4F and serial 0x50–0x57. Max and min PIN length follow
	 * at 0x58 and 0x59, then hardware version 0x5A–0x5B and firmware version 0x5C–0x5D. A null
	 * body, or one too short for these offsets, makes a copy or index throw, which becomes
	 * TOKEN_E_UNKNOWN.
	 */
	public short GetTokenInfo() {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;

		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Get Token Info");
			iRet = tokenTransmit(CAPDU_GET_TOKEN_INFO);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90)
				return SecurityToken.TOKEN_E_SCARD_CMD_FAIL;

			byte[] tmpArr;
			
			tmpArr = Arrays.copyOfRange(RAPDU_DATA, 0x00, 0x20);
			tokenInfo.tokenLabel = tmpArr;
			
			tmpArr = Arrays.copyOfRange(RAPDU_DATA, 0x20, 0x40);
			tokenInfo.manufacturerID = tmpArr;
			
			tmpArr = Arrays.copyOfRange(RAPDU_DATA, 0x40, 0x50);
			tokenInfo.tokenModel = tmpArr;
			
			tmpArr = Arrays.copyOfRange(RAPDU_DATA, 0x50, 0x58);
			tokenInfo.tokenSerialNumber = tmpArr;
			
			tokenInfo.maxPinLen = RAPDU_DATA[0x58];
			tokenInfo.minPinLen = RAPDU_DATA[0x59];
			
			tmpArr = Arrays.copyOfRange(RAPDU_DATA, 0x5A, 0x5C);
			tokenInfo.hwVersion = tmpArr;
			
			tmpArr = Arrays.copyOfRange(RAPDU_DATA, 0x5C, 0x5E);
			tokenInfo.fwVersion = tmpArr;
			
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetTokenInfo Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Selects file F8 1E, then reads LENGTH_FCI (27) bytes from offset 0 of it. outFCI must hold
	 * the whole response body, because the copy uses the body's length; a shorter array throws and
	 * yields TOKEN_E_UNKNOWN.
	 */
	public short GetFCI(byte[] outFCI) {
		short iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Get FCI");
			capduSelectFile[5] = (byte)0xF8;
			capduSelectFile[6] = (byte)0x1E;
			iRet = tokenTransmit(capduSelectFile);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] == (byte)0x90) {
				// P1 and P2 are reset to offset 0 because other reads leave their own offset in
				// this shared template, for example 0x01 0x69 from GetKeyLengthFromKeyInfoFile.
				capduReadBinary[2] = (byte)0x00;
				capduReadBinary[3] = (byte)0x00;
				capduReadBinary[4] = SecurityToken.LENGTH_FCI;
				iRet = tokenTransmit(capduReadBinary);
				if(iRet != SecurityToken.TOKEN_S_SUCCESS)
					return iRet;
				
				if(RAPDU_SW12[0] == (byte)0x90) {
					System.arraycopy(RAPDU_DATA, 0, outFCI, 0, RAPDU_DATA.length);
					iRet = SecurityToken.TOKEN_S_SUCCESS;
				} else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			} else
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetFCI Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;
	}
	
	/**
	 * Sends issuerEncData as the body of a command with a fixed Lc of 0x20 (32 bytes) and copies
	 * the card's answer into tokenEncData. An issuerEncData shorter than 32 bytes leaves zero
	 * padding, while a longer one throws and returns TOKEN_E_UNKNOWN. SW1 0x69 maps to
	 * TOKEN_E_SECURITY_NOT_SATISFY.
	 */
	public short MutualAuthenticate(byte[] issuerEncData, byte[] tokenEncData) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			byte[] capduMutualAuth = new byte[5 + 32];
			System.arraycopy(CAPDU_MUTUAL_AUTH, 0, capduMutualAuth, 0, CAPDU_MUTUAL_AUTH.length);
			System.arraycopy(issuerEncData, 0, capduMutualAuth, CAPDU_MUTUAL_AUTH.length, issuerEncData.length);
			
			iRet = tokenTransmit(capduMutualAuth);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] == (byte)0x90) {
				System.arraycopy(RAPDU_DATA, 0, tokenEncData, 0, RAPDU_DATA.length);
			} else {
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! MutualAuthenticate Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Reads a single status byte (Le 1) and returns it in outKeyPinStatus[0]; any further body
	 * bytes are ignored.
	 */
	public short GetIssueKeyAndPinStatus(byte[] outKeyPinStatus) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			iRet = tokenTransmit(CAPDU_GET_KEY_PIN_STATUS);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] == (byte)0x90) {
				outKeyPinStatus[0] = RAPDU_DATA[0];
			} else {
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetIssueKeyAndPinStatus Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Reads the certificate list (Le 8) and logs it with the status words before checking them;
	 * outCertificateList must be at least as long as the returned body.
	 */
	public short GetCertificateList(byte[] outCertificateList) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Get Certificate List");
			iRet = tokenTransmit(CAPDU_GET_CERTIFICATE_LIST);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			LibLog.d(TAG, "#Get Certificate List:" + mConverter.HexToStringForDisplay(RAPDU_DATA, 0, RAPDU_DATA.length) + ":"
					+ mConverter.HexToStringForDisplay(RAPDU_SW12, 0, RAPDU_SW12.length));
			if(RAPDU_SW12[0] == (byte)0x90) {				
				System.arraycopy(RAPDU_DATA, 0, outCertificateList, 0, RAPDU_DATA.length);
			} else {
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetCertificateList Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Asks for the stored size of one certificate with P2 = 0x50 + index + 1, so index 0 uses 0x51
	 * and index 1 uses 0x52, the tags PutCertificateSize writes. The body is converted by
	 * DataConverter.BytesToInt over its full length. outCertificateSize[0] is zeroed first, so a
	 * failed exchange leaves 0.
	 */
	public short GetCertificateSize(int certificateIndex, int[] outCertificateSize) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Get Certificate Size");
			outCertificateSize[0] = 0;
			
			capduGetCertificateSize[3] = (byte)(0x50 + (certificateIndex + 1));
			iRet = tokenTransmit(capduGetCertificateSize);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90) {
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
				return iRet;
			}
			
			// A 0x90 status with no body leaves RAPDU_DATA null, and this branch reports that as
			// TOKEN_E_UNKNOWN.
			if(RAPDU_DATA != null) {
				outCertificateSize[0] =  mConverter.BytesToInt(RAPDU_DATA, 0, RAPDU_DATA.length);
				iRet = SecurityToken.TOKEN_S_SUCCESS;
			} else
				iRet = SecurityToken.TOKEN_E_UNKNOWN;
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetCertificateSize Exception");
			e.printStackTrace();
		}
		
		return iRet;
	}

	/**
	 * File IDs per certificate index lie four apart under F8: index*4+1 for the key file, +3 for
	 * the certificate and +4 for the public key. For index 1 this selects F8 07. Certificate reads
	 * and writes act on whatever file this leaves selected.
	 */
	public short SelectCertificateFile(int certificateIndex) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Select Certificate File");
			capduSelectFile[5] = (byte)0xf8;
			capduSelectFile[6] = (byte)((certificateIndex * 4) + 3);
			iRet = tokenTransmit(capduSelectFile);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90)
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! SelectCertificateFile Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Selects F8 (index*4+1), e.g. F8 05 for index 1. UpdateKeyLengthToKeyInfoFile and
	 * GetKeyLengthFromKeyInfoFile compute the same file ID, and ClearKeyInfo reaches it through
	 * this method.
	 */
	public short SelectKeyFile(int certificateIndex) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Select Key File");
			capduSelectFile[5] = (byte)0xf8;
			capduSelectFile[6] = (byte)((certificateIndex * 4) + 1);
			iRet = tokenTransmit(capduSelectFile);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90)
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! SelectKeyFile Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Selects the public key file F8 (index*4+4), reads its first two bytes, and returns the
	 * second byte in outKeyLength[0]. A zero length triggers a fallback only for one token model
	 * with firmware 01 00 or 00 01; the length then comes from byte 0x0169 of the key file. The
	 * fallback compares tokenInfo fields, so GetTokenInfo must run first, or the zeroed model
	 * gives "00" and no fallback occurs.
	 */
	public short GetPublicKeyLength(int certificateIndex, byte[] outKeyLength) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Get PublicKey Length");
			
			capduSelectFile[5] = (byte)0xf8;
			capduSelectFile[6] = (byte)((certificateIndex * 4) + 4);
			iRet = tokenTransmit(capduSelectFile);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90) {
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
				return iRet;
			}
			
			capduReadBinary[2] = (byte)0x00;
			capduReadBinary[3] = (byte)0x00;
			capduReadBinary[4] = 2;
			iRet = tokenTransmit(capduReadBinary);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90){
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
				return iRet;
			}
			
			outKeyLength[0] = RAPDU_DATA[1];
			
			if(outKeyLength[0] == 0) {
				String tmpModel = "00";
				// A model whose first byte is zero is treated as unset and keeps the string "00".
				// Otherwise the 16 model bytes become a 32-character uppercase hex string for the
				// comparison below.
				if(tokenInfo.tokenModel[0] != (byte)0x00)
					tmpModel = mConverter.HexToString(tokenInfo.tokenModel, 0, tokenInfo.tokenModel.length).toUpperCase(); 
				
				boolean bTargetModel = tmpModel.equals("544D4E34303732202020202020202020");
				if((bTargetModel && (tokenInfo.fwVersion[0] == 0x01 && tokenInfo.fwVersion[1] == 0x00)) ||
				   (bTargetModel && (tokenInfo.fwVersion[0] == 0x00 && tokenInfo.fwVersion[1] == 0x01)))
				{
					LibLog.i(TAG, "** 0100");
					// The fallback's return code replaces iRet, so a failed key-info read reports
					// its own error even though the first read worked.
					iRet = GetKeyLengthFromKeyInfoFile(certificateIndex, outKeyLength);
				}
			}
			
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! SelectPublicKeyFile Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;
	}
	
	/**
	 * Reads certificateLength bytes from the currently selected file, so SelectCertificateFile
	 * must come first. Each READ BINARY asks for at most 200 (0xC8) bytes and advances by the
	 * number the card actually returned. For 450 bytes the reads are 200 at offset 0, 200 at
	 * offset 200 (P1 0x00, P2 0xC8) and 50 at offset 400 (P1 0x01, P2 0x90). outCertificate is
	 * zero-filled first and must hold certificateLength bytes.
	 */
	public short GetCertificateData(int certificateLength, byte[] outCertificate) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Get Certificate Data (len:" + certificateLength + ")");
			Arrays.fill(outCertificate, (byte)0x00);
	
			int offset = 0;
			
			if(certificateLength > 200)
				this.capduReadBinary[4] = (byte)0xC8;
			else
				this.capduReadBinary[4] = (byte)certificateLength;
			
			while(true)
			{
				this.capduReadBinary[2] = (byte)(offset / 256);
				this.capduReadBinary[3] = (byte)(offset % 256);
				iRet = this.tokenTransmit(this.capduReadBinary);
				if(iRet != SecurityToken.TOKEN_S_SUCCESS) {
					return iRet;
				}
				
				if(RAPDU_SW12[0] != (byte)0x90){
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
					return iRet;
				}
				
				System.arraycopy(RAPDU_DATA, 0, outCertificate, offset, RAPDU_DATA.length);
				offset += RAPDU_DATA.length;
				
				// The loop ends once the card has returned at least the remaining count; advancing
				// by the actual body length means a short read is followed by a request for the
				// rest.
				if((certificateLength - RAPDU_DATA.length) > 0)
					certificateLength -= RAPDU_DATA.length;
				else
					break;
					
				if(certificateLength > 200)
					capduReadBinary[4] = (byte)0xC8;
				else
					capduReadBinary[4] = (byte)certificateLength;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetCertificate Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Reads the 20-byte value for a certificate slot with P2 = 0x40 + index + 1 (0x41 for index
	 * 0), the tag PutCertificateR writes. SW1 0x69 maps to TOKEN_E_SECURITY_NOT_SATISFY and other
	 * failing statuses to TOKEN_E_SCARD_CMD_FAIL.
	 */
	public short GetCertificateR(int certificateIndex, byte[] outCertificateR) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Get Certificate R");
			this.capudGetCertificateR[3] = (byte)(0x40 + (certificateIndex + 1));
			iRet = this.tokenTransmit(this.capudGetCertificateR);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] == (byte)0x90)
				System.arraycopy(RAPDU_DATA, 0, outCertificateR, 0, RAPDU_DATA.length);
			else
			{
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}			
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetCertificateR Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Sends exactly the bytes Decrypt sends, by delegating to PerformCrypto with the same
	 * arguments; only the log label differs.
	 */
	public short GenerateSignature(byte[] dataToBeSigned, byte[] outSignature, int keyLength) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Generate Signature");
			iRet = PerformCrypto(dataToBeSigned, outSignature, keyLength);
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GenerateSignature Exception");
			e.printStackTrace();
		}

		return iRet;
	}
	
	/**
	 * Same as GenerateSignature: delegates to PerformCrypto with identical arguments and differs
	 * only in its log line.
	 */
	public short Decrypt(byte[] dataToBeDecrypted, byte[] outDecryptedData, int keyLength) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Decrypt");
			iRet = PerformCrypto(dataToBeDecrypted, outDecryptedData, keyLength);
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! Decrypt Exception");
			e.printStackTrace();
		}

		return iRet;
	}
	
	/**
	 * Sends a header-only initialize command with the given P1 and P2 and a 10-second timeout; SW1
	 * 0x69 gives TOKEN_E_SECURITY_NOT_SATISFY.
	 */
	public short InitializeCrypto(byte P1, byte P2) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Initialize Crypto");
			
			capudInitializeCrypto[2] = P1;
			capudInitializeCrypto[3] = P2;
			iRet = tokenTransmit(capudInitializeCrypto, (10 * 1000));
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90)
			{
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! InitializeCrypto Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Variant that appends Lc zero bytes after the header; Lc 16, for example, sends a 21-byte
	 * command whose last 16 bytes are 0x00. Lc is a signed byte used as an array size, so it must
	 * lie between 0 and 127; other values throw and give TOKEN_E_UNKNOWN.
	 */
	public short InitializeCrypto(byte P1, byte P2, byte Lc) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Initialize Crypto");
			
			byte[] capudInitializeCryptoSymm = new byte[Lc + 5];
			
			Arrays.fill(capudInitializeCryptoSymm, (byte)0x00);
			System.arraycopy(capudInitializeCrypto, 0, capudInitializeCryptoSymm, 0, capudInitializeCrypto.length);
			capudInitializeCryptoSymm[2] = P1;
			capudInitializeCryptoSymm[3] = P2;
			capudInitializeCryptoSymm[4] = Lc;
			
			iRet = tokenTransmit(capudInitializeCryptoSymm, (10 * 1000));
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90)
			{
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! InitializeCrypto Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Wraps keyLength bytes of inData into the perform command with a 120-second timeout. Below
	 * 256, a plain command carries them with Lc = keyLength, and the byte cast keeps the low eight
	 * bits, so 200 is sent as 0xC8. From 256 up, P1 becomes 1, inData[0] goes into P2, and 255
	 * bytes from inData[1] follow with Lc 0xFF, so exactly 256 input bytes are sent. outData may
	 * be null to discard the result.
	 */
	public short PerformCrypto(byte[] inData, byte[] outData, int keyLength) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Perform Crypto");
			
			byte[] genApduPerformCrypto;
			
			if(keyLength < 256) {
				// P1 and P2 are reset because the template keeps whatever the 256-and-up branch
				// wrote in an earlier call.
				capudPerformCrypto[2] = 0;
				capudPerformCrypto[3] = 0;
				capudPerformCrypto[4] = (byte)keyLength;
				genApduPerformCrypto = new byte[keyLength + 5];
				System.arraycopy(capudPerformCrypto, 0, genApduPerformCrypto, 0, capudPerformCrypto.length);
				System.arraycopy(inData, 0, genApduPerformCrypto, capudPerformCrypto.length, keyLength);
			} else {
				capudPerformCrypto[2] = 1;
				capudPerformCrypto[3] = inData[0]; // Extend Length: 확장길이바이트 설정
				capudPerformCrypto[4] = (byte)0xFF; // LC: 255바이트 고정
				genApduPerformCrypto = new byte[260];
				System.arraycopy(capudPerformCrypto, 0, genApduPerformCrypto, 0, capudPerformCrypto.length);								
				System.arraycopy(inData, 1, genApduPerformCrypto, capudPerformCrypto.length, 255);
			}
			
			iRet = tokenTransmit(genApduPerformCrypto, (120 * 1000));
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] == (byte)0x90) {
				if(outData != null)
					System.arraycopy(RAPDU_DATA, 0, outData, 0, RAPDU_DATA.length);
			}
			else
			{
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! PerformCrypto Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Asks the card to generate a key pair in slot keyIndex with P2 keyTypeLength, allowing three
	 * minutes. RSAPublicKey parses the returned body. getKeyLength() bytes of modulus go to
	 * outModulus and four exponent bytes to outExponent, so both arrays must be at least that
	 * long. A parse failure returns TOKEN_E_UNKNOWN.
	 */
	public short GenerateKeyPair(int keyIndex, byte keyTypeLength, byte[] outModulus, byte[] outExponent) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Generate Key Pair");
			
			capduGenerateKeyPair[2] = (byte)keyIndex;
			capduGenerateKeyPair[3] = keyTypeLength;
			iRet = tokenTransmit(capduGenerateKeyPair, (3 * 60 * 1000));
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] == (byte)0x90) {
				RSAPublicKey publicKey = new RSAPublicKey(RAPDU_DATA);
				System.arraycopy(publicKey.getModulus(), 0, outModulus, 0, publicKey.getKeyLength());
				System.arraycopy(publicKey.getExponent(), 0, outExponent, 0, 4);
			}
			else
			{
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (HSMCryptException he) {
			LibLog.e(TAG, "!!!! 공개키 처리 오류(new RSAPublicKey)");
			iRet = SecurityToken.TOKEN_E_UNKNOWN;			
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GenerateKeyPair Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;
	}

	/**
	 * Writes privateKeyLength bytes at a 16-bit offset split into P1 (offset/256) and P2
	 * (offset%256): offset 256 gives 01 00 and offset 200 gives 00 C8. Lc is a single byte, so
	 * larger data needs several calls at increasing offsets.
	 */
	public short StorePrivateKey(int offset, byte[] privateKey, int privateKeyLength) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Store Private Key");
			
			byte[] tmpCapduStorePrivateKey = new byte[privateKeyLength + 5];
			System.arraycopy(capduStorePrivateKey, 0, tmpCapduStorePrivateKey, 0, capduStorePrivateKey.length);
			tmpCapduStorePrivateKey[2] = (byte)(offset / 256);
			tmpCapduStorePrivateKey[3] = (byte)(offset % 256);
			tmpCapduStorePrivateKey[4] = (byte)privateKeyLength;
			System.arraycopy(privateKey, 0, tmpCapduStorePrivateKey, 5, privateKeyLength);
			
			iRet = tokenTransmit(tmpCapduStorePrivateKey, (10 * 1000));
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90)
			{
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}

		} catch (Exception e) {
			LibLog.e(TAG, "!!!! StorePrivateKey Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Selects the public key file F8 (index*4+4) and writes publicKey in UPDATE BINARY blocks of
	 * 200 bytes at increasing offsets, with a shorter final block for the remainder. For 270 bytes
	 * it writes 200 at offset 0 and 70 at offset 200. For exactly 400 bytes it writes two full
	 * blocks and stops when the offset reaches 400. Each block succeeds only on SW 90 00.
	 */
	public short PutPublicKey(int keyIndex, byte[] publicKey) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Select PublicKey File");
			capduSelectFile[5] = (byte)0xF8;
			capduSelectFile[6] = (byte)(((keyIndex) * 4) + 4);
			iRet = tokenTransmit(capduSelectFile);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90) {
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
				return iRet;
			}

			byte[] capduUpdateBinary;
			int publicKeyLength = publicKey.length;
			int offset = 0; // 쓰기 시작위치
			// The initial buffer matters only for full blocks. Whenever fewer than 200 bytes
			// remain, a new array of exact size replaces it, so a 150-byte key goes out once in a
			// 155-byte command.
			if(publicKeyLength < 200) {
				capduUpdateBinary = new byte[publicKeyLength + 5];
			} else {
				//-- 데이터길이가 200보다 클때는 첫블럭은 임시로 205길이로 설정한다
				capduUpdateBinary = new byte[205];
			}
			System.arraycopy(CAPDU_UPDATE_BINARY, 0, capduUpdateBinary, 0, CAPDU_UPDATE_BINARY.length);

			while(true) {
				if((offset + 200) > publicKeyLength){
					//-- 마지막블럭
					capduUpdateBinary = new byte[(publicKeyLength - offset) + 5];
					System.arraycopy(CAPDU_UPDATE_BINARY, 0, capduUpdateBinary, 0, CAPDU_UPDATE_BINARY.length);
					capduUpdateBinary[4] = (byte)(publicKeyLength - offset); // 마지막데이터길이
					// Masking with 0xFF reads the Lc byte back as unsigned; a remainder of 128 to
					// 199 would otherwise be negative as a Java byte.
					System.arraycopy(publicKey, offset, capduUpdateBinary, 5, capduUpdateBinary[4] & 0x000000FF);
				} else {
					//-- 처음거나 중간블럭
					capduUpdateBinary[4] = (byte)0xC8;
					System.arraycopy(publicKey, offset, capduUpdateBinary, 5, 200);
				}

				capduUpdateBinary[2] = (byte)(offset / 256);
				capduUpdateBinary[3] = (byte)(offset % 256);
				iRet = tokenTransmit(capduUpdateBinary);
				if(iRet != SecurityToken.TOKEN_S_SUCCESS)
					return iRet;

				if(RAPDU_SW12[0] != (byte)0x90 || RAPDU_SW12[1] != (byte)0x00)
				{
					if(RAPDU_SW12[0] == (byte)0x69)
						iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
					else
						iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;

					return iRet;
				}
				
				// Offsets advance by a fixed 200, which matches every block except the last, after
				// which the loop exits.
				offset += 200;
				if(offset >= publicKeyLength)
					break;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! PutPublicKey Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Same block-writing scheme as PutPublicKey, but SelectCertificateFile chooses the target file
	 * and the length comes from certificateLength, not from the array. For 450 bytes the blocks
	 * land at offsets 0, 200 (00 C8) and 400 (01 90) with 200, 200 and 50 bytes.
	 */
	public short PutCertificate(int certificateIndex, byte[] certificate, int certificateLength) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Put Certificate");
			
			iRet = this.SelectCertificateFile(certificateIndex);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			byte[] capduUpdateBinary;
			int offset = 0; // 쓰기 시작위치
			if(certificateLength < 200) {
				capduUpdateBinary = new byte[certificateLength + 5];
			} else {
				//-- 데이터길이가 200보다 클때는 첫블럭은 임시로 205길이로 설정한다
				capduUpdateBinary = new byte[205];
			}
			System.arraycopy(CAPDU_UPDATE_BINARY, 0, capduUpdateBinary, 0, CAPDU_UPDATE_BINARY.length);

			while(true) {
				if((offset + 200) > certificateLength){
					//-- 마지막블럭
					capduUpdateBinary = new byte[(certificateLength - offset) + 5];
					System.arraycopy(CAPDU_UPDATE_BINARY, 0, capduUpdateBinary, 0, CAPDU_UPDATE_BINARY.length);
					capduUpdateBinary[4] = (byte)(certificateLength - offset); // 마지막데이터길이
					System.arraycopy(certificate, offset, capduUpdateBinary, 5, capduUpdateBinary[4] & 0x000000FF);
				} else {
					//-- 처음거나 중간블럭
					capduUpdateBinary[4] = (byte)0xC8;
					System.arraycopy(certificate, offset, capduUpdateBinary, 5, 200);
				}

				capduUpdateBinary[2] = (byte)(offset / 256);
				capduUpdateBinary[3] = (byte)(offset % 256);
				iRet = tokenTransmit(capduUpdateBinary);
				if(iRet != SecurityToken.TOKEN_S_SUCCESS)
					return iRet;

				if(RAPDU_SW12[0] != (byte)0x90 || RAPDU_SW12[1] != (byte)0x00)
				{
					if(RAPDU_SW12[0] == (byte)0x69)
						iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
					else
						iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;

					return iRet;
				}
				
				offset += 200;
				if(offset >= certificateLength)
					break;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! PutCertificate Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;
	}
	
	/**
	 * Stores a 20-byte value under tag 0x40 + index + 1 with PUT DATA. Only the first 20 bytes of
	 * certificateR are sent, and a shorter array throws, giving TOKEN_E_UNKNOWN.
	 */
	public short PutCertificateR(int certificateIndex, byte[] certificateR) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Put Certificate R");
			
			byte[] capduPutData = new byte[5 + 20];
			System.arraycopy(CAPDU_PUT_DATA, 0, capduPutData, 0, 5);
			capduPutData[3] = (byte)(0x40 + (certificateIndex + 1));
			capduPutData[4] = 20;
			System.arraycopy(certificateR, 0, capduPutData, 5, 20);
			
			iRet = tokenTransmit(capduPutData);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90)
			{
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! PutCertificateR Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
	
		return iRet;
	}

	/**
	 * Stores the certificate length as two bytes, high byte first, under tag 0x50 + index + 1,
	 * which GetCertificateSize reads; 1234 becomes 04 D2. For lengths over 65535 the cast to byte
	 * keeps only the low eight bits of the high part.
	 */
	public short PutCertificateSize(int certificateIndex, int certificateLength) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;

		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Put Certificate Size");
			byte[] capduPutData = new byte[5 + 2];
			System.arraycopy(CAPDU_PUT_DATA, 0, capduPutData, 0, 5);
			capduPutData[3] = (byte)(0x50 + (certificateIndex + 1));
			capduPutData[4] = 2;
			capduPutData[5] = (byte)(certificateLength / 256);
			capduPutData[6] = (byte)(certificateLength % 256);
			
			iRet = tokenTransmit(capduPutData);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90)
			{
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! PutCertificateSize Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Replaces the certificate list under tag 0x91, the tag CAPDU_GET_CERTIFICATE_LIST reads. Lc
	 * is one byte, so only lists of at most 255 bytes have a matching Lc.
	 */
	public short UpdateCertificateList(byte[] certificateList) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;

		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Update Certificate List");
			
			byte[] capduPutData = new byte[5 + certificateList.length];
			System.arraycopy(CAPDU_PUT_DATA, 0, capduPutData, 0, 5);
			capduPutData[3] = (byte)0x91;
			capduPutData[4] = (byte)certificateList.length;
			System.arraycopy(certificateList, 0, capduPutData, 5, certificateList.length);
			
			iRet = tokenTransmit(capduPutData);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90)
			{
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! PutCertificateList Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Sends the clear command with P1 = index*4 + 2, then +3, then +4 (6, 7 and 8 for index 1),
	 * stopping at the first status whose SW1 is not 0x90. The key file at index*4+1 is not among
	 * them; ClearKeyInfo zeroes that one.
	 */
	public short ClearKeyAndCertificate(int certificateIndex) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;

		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Clear Key and Certificate File");
			
			for(int fileidx = 2; fileidx < 5; fileidx++) {
				//-- Clear: 2~4 (3:인증서데이터, 4:공개키)
				capduClear[2] = (byte)(certificateIndex * 4 + fileidx);
				iRet = this.tokenTransmit(capduClear);
				if(iRet != SecurityToken.TOKEN_S_SUCCESS)
					return iRet;
	
				if(RAPDU_SW12[0] != (byte)0x90) {
					if(RAPDU_SW12[0] == (byte)0x69)
						iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
					else
						iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
					break;
				}
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! ClearKeyAndCertificate Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Overwrites the first 365 bytes of the key file with zeros in two UPDATE BINARY commands: 200
	 * bytes at offset 0 and 165 at offset 200. The range includes byte 0x0169 (361), so the key
	 * length stored by UpdateKeyLengthToKeyInfoFile is cleared too.
	 */
	public short ClearKeyInfo(int certificateIndex) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
	
		int totalDataLength = 365;
		int offset = 0; // 쓰기시작주소
		byte[] nulldata = new byte[200];

		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Clear Key Info File");

			// 공개키와 동일한 번호의 KeyInfo File을 지우는 과정
			iRet = this.SelectKeyFile(certificateIndex);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			Arrays.fill(nulldata, (byte)0x00);
			byte[] capduUpdateBinary = new byte[205]; // 임시로 기본길이 설정
			System.arraycopy(CAPDU_UPDATE_BINARY, 0, capduUpdateBinary, 0, CAPDU_UPDATE_BINARY.length);

			while(true) {
				//-- 업데이트길이: 나머지길이가 200보다 작다면 나머지길이로 설정			
				if((offset + 200) > totalDataLength) {
					//-- 마지막블럭
					capduUpdateBinary = new byte[(totalDataLength - offset) + 5];
					System.arraycopy(CAPDU_UPDATE_BINARY, 0, capduUpdateBinary, 0, CAPDU_UPDATE_BINARY.length);
					capduUpdateBinary[4] = (byte)(totalDataLength - offset); // 마지막데이터길이
					System.arraycopy(nulldata, 0, capduUpdateBinary, 5, capduUpdateBinary[4] & 0x000000FF);
				} else {
					//-- 처음거나 중간블럭
					capduUpdateBinary[4] = (byte)0xC8;

					System.arraycopy(nulldata, 0, capduUpdateBinary, 5, 200);    				
				}

				capduUpdateBinary[2] = (byte)(offset / 256);
				capduUpdateBinary[3] = (byte)(offset % 256);
				iRet = tokenTransmit(capduUpdateBinary);
				if(iRet != SecurityToken.TOKEN_S_SUCCESS)
					return iRet;

				if(RAPDU_SW12[0] != (byte)0x90 || RAPDU_SW12[1] != (byte)0x00)
				{
					if(RAPDU_SW12[0] == (byte)0x69)
						iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
					else
						iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;				
					break;
				}

				offset += 200;
				// After the final block the offset becomes 400, which is past 365 and ends the
				// loop.
				if(offset > totalDataLength)
					break;
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! ClearKeyInfo Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Verifies a PIN against a fresh 16-byte card challenge, encrypted by mCryptoKFTC. For the RSA
	 * auth type, the token's encryption public key encrypts the PIN and P1 is 0x82. For the 0x80
	 * type, 16 locally generated random bytes join the challenge and P1 is 0x88. SW1 0x63 yields
	 * TOKEN_E_VERIFY_PIN_FAIL, with the low nibble of SW2 in outRetryCount[0], so 63 C2 gives 2.
	 * Status 69 84 gives TOKEN_E_PIN_BLOCK.
	 */
	public short VerifyPIN(byte[] Pin, byte[] outRetryCount) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Verify PIN");
			outRetryCount[0] = 0;
			
			byte[] outEncPin = new byte[16];
			byte[] cardRand = new byte[16];
			
			// The key is fetched before the challenge; once cached, the second call after the
			// challenge sends nothing, so no other command falls between challenge and verify.
			if((byte)(tokenInfo.authType & 0xf0) == (byte)0x20) {
				iRet = GetPublicKeyForEncrypt();
				if(iRet != SecurityToken.TOKEN_S_SUCCESS)
					return iRet;
			}
			
			iRet = tokenTransmit(CAPDU_GET_CHALLENGE_FOR_INTERNAL);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;

			if(RAPDU_SW12[0] == (byte)0x90)
			{
				// The challenge command asks for 16 bytes (Le 0x10); a longer body would overflow
				// cardRand and throw.
				System.arraycopy(RAPDU_DATA, 0, cardRand, 0, RAPDU_DATA.length);
	
				if((byte)(tokenInfo.authType & 0xf0) == (byte)0x20) {
					iRet = GetPublicKeyForEncrypt();
					if(iRet != SecurityToken.TOKEN_S_SUCCESS)
						return iRet;
					
					try {
						outEncPin = mCryptoKFTC.EncryptPINVerify(cardRand, Pin, tokenInfo.pubKeyForEnc);
					} catch (HSMCryptException he) {
						String emsg = he.getMessage();
						if(emsg == null)
							emsg = "";
						LibLog.e(TAG, "!!!! EncryptPINVerify Exception: " + emsg);
						return SecurityToken.TOKEN_E_UNKNOWN;
					}
					
					capudVerifyPIN[2] = (byte)0x82;
				} else if((byte)(tokenInfo.authType & 0xf0) == (byte)0x80) {
					byte[] appRand = new byte[16];
					SecureRandom rnd = new SecureRandom();
					// nextInt(0xfe) returns 0 to 253, so each random byte lies in 0x00–0xFD.
					for(int idx=0; idx<16; idx++)
						appRand[idx] = (byte)rnd.nextInt(0xfe);

					try {
						outEncPin = mCryptoKFTC.EncryptPINVerify(cardRand, appRand, Pin);
					} catch (HSMCryptException he) {
						String emsg = he.getMessage();
						if(emsg == null)
							emsg = "";
						LibLog.e(TAG, "!!!! EncryptPINVerify Exception: " + emsg);
						return SecurityToken.TOKEN_E_UNKNOWN;
					}
	
					capudVerifyPIN[2] = (byte)0x88;
				}
	
				int outEncPinLength = outEncPin.length;
	
				// An encrypted block shorter than the PIN is treated as an encryption failure, and
				// no verify command is sent.
				if(outEncPinLength < Pin.length)
					iRet = SecurityToken.TOKEN_E_UNKNOWN;
				else
				{
					byte[] capduVerifyEncPIN = new byte[capudVerifyPIN.length + outEncPinLength];
					// Lc is taken from the encrypted length, so one template serves both auth
					// types and any block size up to 255.
					capudVerifyPIN[4] = (byte)outEncPinLength;
	
					System.arraycopy(capudVerifyPIN, 0, capduVerifyEncPIN, 0, capudVerifyPIN.length);
					System.arraycopy(outEncPin, 0, capduVerifyEncPIN, capudVerifyPIN.length, outEncPinLength);
	
					iRet = tokenTransmit(capduVerifyEncPIN, (10 * 1000));
					if(iRet != SecurityToken.TOKEN_S_SUCCESS)
						return iRet;
	
					if(RAPDU_SW12[0] == (byte)0x90)
						iRet = SecurityToken.TOKEN_S_SUCCESS;
					else
					{
						if(RAPDU_SW12[0] == (byte)0x63) {
							outRetryCount[0] = (byte)(RAPDU_SW12[1] & 0x0F);
							iRet = SecurityToken.TOKEN_E_VERIFY_PIN_FAIL;
						} else {
							if(RAPDU_SW12[0] == (byte)0x69 && (RAPDU_SW12[1] == (byte)0x84))
								iRet = SecurityToken.TOKEN_E_PIN_BLOCK;
							else
								iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
						}
					}
				}
			}
			else
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! VerifyPIN Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		} 
		
		return iRet;
	}

	/**
	 * Returns the session key held by mCryptoKFTC, or null when SelectApplet has not created it or
	 * the call throws.
	 */
	public byte[] getSessionKey() {
		byte[] sessionKey = null;

		try
		{
			sessionKey = mCryptoKFTC.getSessionKey();
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! getSessionKey Exception");
			e.printStackTrace();
		}
		return sessionKey;
	}
	
	/**
	 * Sets a PIN using the same challenge and auth-type branching as VerifyPIN, with P1 0x82 for
	 * the RSA type and 0x88 for the 0x80 type. For the RSA type, the challenge and the token's
	 * encryption key feed EncryptPINPutpin; for the 0x80 type only the PIN is passed. SW1 0x69
	 * maps to TOKEN_E_SECURITY_NOT_SATISFY.
	 */
	public short PutPIN(byte[] Pin) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Put PIN");
			byte[] outEncPin = new byte[16];
			byte[] cardRand = new byte[16];
			
			if((byte)(tokenInfo.authType & 0xf0) == (byte)0x20) {
				iRet = GetPublicKeyForEncrypt();
				if(iRet != SecurityToken.TOKEN_S_SUCCESS)
					return iRet;
			}
			
			iRet = tokenTransmit(CAPDU_GET_CHALLENGE_FOR_INTERNAL);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;

			if(RAPDU_SW12[0] == (byte)0x90)
			{
				System.arraycopy(RAPDU_DATA, 0, cardRand, 0, RAPDU_DATA.length);
	
				if((byte)(tokenInfo.authType & 0xf0) == (byte)0x20) {
					iRet = GetPublicKeyForEncrypt();
					if(iRet != SecurityToken.TOKEN_S_SUCCESS)
						return iRet;
					
					try {
						outEncPin = mCryptoKFTC.EncryptPINPutpin(cardRand, Pin, tokenInfo.pubKeyForEnc);
					} catch (HSMCryptException he) {
						String emsg = he.getMessage();
						if(emsg == null)
							emsg = "";
						LibLog.e(TAG, "!!!! EncryptPINPutpin Exception: " + emsg);
						return SecurityToken.TOKEN_E_UNKNOWN;
					}
					
					capduPutPIN[2] = (byte)0x82;
				} else if ((byte)(tokenInfo.authType & 0xf0) == (byte)0x80) {
					byte[] appRand = new byte[8];
					Random rnd = new Random();
					rnd.setSeed(System.currentTimeMillis());
					for(int idx=0; idx<8; idx++)
						appRand[idx] = (byte)rnd.nextInt(0xfe);

					try {
						outEncPin = mCryptoKFTC.EncryptPINPutpin(Pin);
					} catch (HSMCryptException he) {
						String emsg = he.getMessage();
						if(emsg == null)
							emsg = "";
						LibLog.e(TAG, "!!!! EncryptPINPutpin Exception: " + emsg);
						return SecurityToken.TOKEN_E_UNKNOWN;
					}
	
					capduPutPIN[2] = (byte)0x88;
				}
	
				int outEncPinLength = outEncPin.length;
	
				// Same length guard as in VerifyPIN: an encrypted block shorter than the PIN stops
				// before sending.
				if(outEncPinLength < Pin.length)
					iRet = SecurityToken.TOKEN_E_UNKNOWN;
				else
				{
					byte[] capduPutEncPIN = new byte[capduPutPIN.length + outEncPinLength];
					capduPutPIN[4] = (byte)outEncPinLength;
	
					System.arraycopy(capduPutPIN, 0, capduPutEncPIN, 0, capduPutPIN.length);
					System.arraycopy(outEncPin, 0, capduPutEncPIN, capduPutPIN.length, outEncPinLength);
	
					iRet = tokenTransmit(capduPutEncPIN, 10 * 1000);
					if(iRet != SecurityToken.TOKEN_S_SUCCESS)
						return iRet;
					
					if(RAPDU_SW12[0] == (byte)0x90)
						iRet = SecurityToken.TOKEN_S_SUCCESS;
					else {
						if(RAPDU_SW12[0] == (byte)0x69)
							iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
						else
							iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
					}
				}
			}
			else
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! PutPIN Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		} 
		
		return iRet;
	}

	/**
	 * Reads the token info record again and takes the 8-byte serial at 0x50 as the CSN. With
	 * includeReverseCSN, each byte's bitwise complement follows in bytes 8 to 15, so outCSN then
	 * needs 16 bytes; a serial byte 0x3A is mirrored as 0xC5.
	 */
	public short GetCSN(boolean includeReverseCSN, byte[] outCSN) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;

		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Get Token Info(for CSN)");
			iRet = tokenTransmit(CAPDU_GET_TOKEN_INFO);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;

			if(RAPDU_SW12[0] == (byte)0x90)
			{
				System.arraycopy(RAPDU_DATA, 0x50, outCSN, 0, 8);
				
				if(includeReverseCSN) {
					for(int i1 = 0; i1 < 8; i1++)
						outCSN[i1 + 8] = (byte)~RAPDU_DATA[0x50 + i1];
				}
			}
			else
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetCSN Exception");
			e.printStackTrace();
			return SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;		
	}

	/**
	 * Requests inRandomLength random bytes with P1 set to inPurpose. The length goes into Le as
	 * one byte, so 256 is sent as 0x00. Exactly inRandomLength bytes are copied, so a shorter body
	 * throws and returns TOKEN_E_UNKNOWN.
	 */
	public short GetChallenge(byte inPurpose, int inRandomLength, byte[] outCardRandom) {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;

		try {
			LibLog.i(TAG, "## TOKEN CONTROL: Get Challenge");
			this.capduGetChallenge[2] = inPurpose;
			this.capduGetChallenge[4] = (byte)inRandomLength;
			iRet = tokenTransmit(this.capduGetChallenge);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90) {
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
				return iRet;
			}
			System.arraycopy(RAPDU_DATA, 0, outCardRandom, 0, inRandomLength);
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetChallenge Exception");
			e.printStackTrace();
			iRet = SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}

	/**
	 * Fetches the token's RSA encryption public key once and caches it in tokenInfo.pubKeyForEnc.
	 * Later calls return success without an exchange until InitTokenInfo resets the field to null.
	 * A body that RSAPublicKey cannot parse gives TOKEN_E_UNKNOWN.
	 */
	public short GetPublicKeyForEncrypt() {
		short iRet = SecurityToken.TOKEN_S_SUCCESS;
		
		try {
			if(tokenInfo.pubKeyForEnc == null)
			{
				iRet = tokenTransmit(CAPDU_GET_PUBLICKEY_FOR_ENC);
				if(iRet != SecurityToken.TOKEN_S_SUCCESS)
					return iRet;

				if(RAPDU_SW12[0] == (byte)0x90)
				{
					tokenInfo.pubKeyForEnc = new RSAPublicKey(RAPDU_DATA);
				}
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch(HSMCryptException he) {
			LibLog.e(TAG, "!!!! 공개키 처리 오류(new RSAPublicKey)");
			iRet = SecurityToken.TOKEN_E_UNKNOWN;
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! GetPublicKeyForEncrypt Exception");
			e.printStackTrace();
			iRet = SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;	
	}

	/**
	 * Writes one byte at offset 0x0169 (P1 01, P2 69, byte 361) of the key file F8 (index*4+1);
	 * GetKeyLengthFromKeyInfoFile reads the same byte back.
	 */
	public short UpdateKeyLengthToKeyInfoFile(int inKeyIndex, byte inKeyLength) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			capduSelectFile[5] = (byte)0xF8;
			capduSelectFile[6] = (byte)((inKeyIndex * 4) + 1);
			iRet = tokenTransmit(capduSelectFile);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90) {
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
				return iRet;
			}
			
			byte[] capduUpdateBinary = {(byte)0x00, (byte)0xD6, (byte)0x01, (byte)0x69, (byte)0x01, (byte)0x00};
			capduUpdateBinary[5] = inKeyLength;
			
			iRet = this.tokenTransmit(capduUpdateBinary);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90) {
				if(RAPDU_SW12[0] == (byte)0x69)
					iRet = SecurityToken.TOKEN_E_SECURITY_NOT_SATISFY;
				else
					iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
			}
		} catch(Exception e) {
			LibLog.e(TAG, "!!!! UpdateKeyLengthToKeyInfoFile Exception");
			e.printStackTrace();
			iRet = SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Reads the single byte at offset 0x0169 of the key file, the source GetPublicKeyLength falls
	 * back to; an empty body gives the default 0x20. All three patched read-template bytes are
	 * left at these values for the next read to overwrite.
	 */
	public short GetKeyLengthFromKeyInfoFile(int inKeyIndex, byte[] outKeyLength) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;
		
		try {
			capduSelectFile[5] = (byte)0xF8;
			capduSelectFile[6] = (byte)((inKeyIndex * 4) + 1);
			iRet = tokenTransmit(capduSelectFile);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90) {
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
				return iRet;
			}
			
			this.capduReadBinary[2] = (byte)0x01;
			this.capduReadBinary[3] = (byte)0x69;
			this.capduReadBinary[4] = (byte)0x01;
			iRet = this.tokenTransmit(capduReadBinary);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;
			
			if(RAPDU_SW12[0] != (byte)0x90) {
				iRet = SecurityToken.TOKEN_E_SCARD_CMD_FAIL;
				return iRet;
			}
			
			if(RAPDU_DATA.length > 0)
				outKeyLength[0] = RAPDU_DATA[0];
			else
				outKeyLength[0] = (byte)0x20;
		} catch(Exception e) {
			LibLog.e(TAG, "!!!! GetKeyLengthFromKeyInfoFile Exception");
			e.printStackTrace();
			iRet = SecurityToken.TOKEN_E_UNKNOWN;
		}
		
		return iRet;
	}
	
	/**
	 * Sends a caller-built APDU unchanged with the given timeout and returns the raw body and
	 * status words. The return code reflects only the transport, so a card error still returns
	 * TOKEN_S_SUCCESS and callers must check sw12. Outputs are zeroed first, so a failed exchange
	 * leaves length 0 and status 00 00.
	 */
	public short SendApdu(byte[] inApdu, byte[] outResponseData, int[] outDataLength, byte[] sw12, int timeout)
	{
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;

		try {
			sw12[0] = 0;
			sw12[1] = 0;
			outDataLength[0] = 0;

			iRet = tokenTransmit(inApdu, timeout);
			if(iRet != SecurityToken.TOKEN_S_SUCCESS)
				return iRet;

			if(RAPDU_DATA != null) {
				if(RAPDU_DATA.length > 0) {
					System.arraycopy(RAPDU_DATA, 0, outResponseData, 0, RAPDU_DATA.length);

					outDataLength[0] = RAPDU_DATA.length;
				}
			}
			
			sw12[0] = RAPDU_SW12[0];
			sw12[1] = RAPDU_SW12[1];
		
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! SendApdu Exception");
			e.printStackTrace();
			iRet = SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;
	}
	
	
	/**
	 * Applies the default five-second timeout and sends. For any device type other than NFC
	 * nothing is sent and TOKEN_E_UNKNOWN is returned.
	 */
	private short tokenTransmit(byte[] apdu) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;

		try {
			if(tokenDeviceType.equals(TokenDeviceType.NFC))
			{
				cardNFC.setTimeout(SecurityToken.ISODEP_TIMEOUT);
				iRet = nfcTransceive(apdu);
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!! tokenTransmit Exception");
			e.printStackTrace();
			iRet = SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;
	}
	
	
	/**
	 * Same as the other overload but with a caller-chosen timeout in milliseconds: 10 000 for
	 * initialize, PIN and key-store commands, 120 000 for PerformCrypto and 180 000 for key
	 * generation. The timeout stays set on the IsoDep until the next call changes it.
	 */
	private short tokenTransmit(byte[] apdu, int timeout) {
		short iRet	 = SecurityToken.TOKEN_E_UNKNOWN;

		try
		{
			if(tokenDeviceType.equals(TokenDeviceType.NFC))
			{
				cardNFC.setTimeout(timeout);
				iRet = nfcTransceive(apdu);
			}
		} catch (Exception e) {
			LibLog.e(TAG, "!! tokenTransmit(with timeout) Exception");
			e.printStackTrace();
			iRet = SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;
	}
	
	
	/**
	 * Sends one APDU and assembles the full response. A reply of at least two bytes is split into
	 * body and SW1/SW2. SW1 0x61 means more data waits, so GET RESPONSE commands (00 C0 00 00 with
	 * Le = SW2) repeat, concatenating bodies, until another status arrives. TOKEN_S_SUCCESS means
	 * only that the exchange completed; callers judge the card's answer from RAPDU_SW12. An
	 * IOException, as when the tag leaves the field, returns TOKEN_E_TOKEN_LOST.
	 */
	private short nfcTransceive(byte[] apdu) {
		short iRet = SecurityToken.TOKEN_E_UNKNOWN;

		try {
			int longResponseOffset = 0;
			// Accumulates chained bodies; 9 KiB leaves room for one more chunk of up to 256 bytes
			// after the 8 KiB limit checked below is first passed.
			byte[] tmpLongResponseData = new byte[9 * 1024];
			byte[] responseData = null;
			
			// Send CAPDU
			LibLog.d(TAG, ">> CAPDU: " + mConverter.HexToStringForDisplay(apdu, 0, apdu.length));
			// Cleared before sending so that a failed exchange leaves no data or status from the
			// previous command.
			RAPDU_DATA = null;
			RAPDU_SW12[0] = 0;
			RAPDU_SW12[1] = 0;
			responseData = cardNFC.transceive(apdu);
			if(responseData == null)
				iRet = SecurityToken.TOKEN_E_SCARD_COMM_ERROR;
			else if(responseData.length < 1)
				iRet = SecurityToken.TOKEN_E_SCARD_COMM_ERROR;
			else if(responseData.length == 1) {
				// A one-byte reply has no complete status word, so only SW1 is recorded and the
				// exchange counts as a communication error.
				RAPDU_SW12[0] = responseData[0];
				iRet = SecurityToken.TOKEN_E_SCARD_COMM_ERROR;
			} else 
			{
				LibLog.d(TAG, "<< RAPDU: " + mConverter.HexToStringForDisplay(responseData, 0, responseData.length));
				RAPDU_SW12[0] = responseData[responseData.length - 2];
				RAPDU_SW12[1] = responseData[responseData.length - 1];
			
				if(RAPDU_SW12[0] == (byte)0x61)
				{
					// The first 0x61 reply may already carry data, which is kept as the start of
					// the concatenated body.
					if(responseData.length > 2)
						System.arraycopy(responseData, 0, tmpLongResponseData, longResponseOffset, responseData.length - 2);
					
					longResponseOffset += (responseData.length - 2);

					//--  Get Response
					iRet = SecurityToken.TOKEN_S_SUCCESS;
					RAPDU_DATA = null;
					while(RAPDU_SW12[0] == (byte)0x61)
					{
						byte[] tmpApdu = new byte[5];
						tmpApdu[1] = (byte)0xC0;
						// Le comes from SW2, the byte count the card announced; 0x00 there asks
						// for 256.
						tmpApdu[4] = RAPDU_SW12[1];

						// Send CAPDU
						LibLog.d(TAG, ">> CAPDU: " + mConverter.HexToStringForDisplay(tmpApdu, 0, tmpApdu.length));
						responseData = cardNFC.transceive(tmpApdu);
						if(responseData == null)
						{
							iRet = SecurityToken.TOKEN_E_SCARD_COMM_ERROR;
							break;
						}
						else if(responseData.length < 1) {
							iRet = SecurityToken.TOKEN_E_SCARD_COMM_ERROR;
							break;
						}
						else if(responseData.length == 1) {
							RAPDU_SW12[0] = responseData[0];
							iRet = SecurityToken.TOKEN_E_SCARD_COMM_ERROR;
							break;
						}
						else
						{
							LibLog.d(TAG, "<< RAPDU: " + mConverter.HexToStringForDisplay(responseData, 0, responseData.length));
							RAPDU_SW12[0] = responseData[responseData.length - 2];
							RAPDU_SW12[1] = responseData[responseData.length - 1];

							System.arraycopy(responseData, 0, tmpLongResponseData, longResponseOffset, responseData.length - 2);
							longResponseOffset += (responseData.length - 2);

							// Once the collected bodies exceed 8192 bytes, the response is
							// abandoned as a communication error and RAPDU_DATA is left null.
							if(longResponseOffset > (8 * 1024)) {
								iRet = SecurityToken.TOKEN_E_SCARD_COMM_ERROR;
								break;
							}
						}
					}
					
					if(iRet == SecurityToken.TOKEN_S_SUCCESS) {
						RAPDU_DATA = new byte[longResponseOffset];
						System.arraycopy(tmpLongResponseData, 0, RAPDU_DATA, 0, longResponseOffset);
					} else {
						RAPDU_DATA = null;
						return iRet;
					}
				}
				else
				{
					// A reply of exactly two bytes is status only, so RAPDU_DATA stays null, and
					// methods that copy it must expect that.
					if(responseData.length > 2)
					{
						RAPDU_DATA = new byte[responseData.length-2];
						System.arraycopy(responseData, 0, RAPDU_DATA, 0, responseData.length - 2);
					} else 
						RAPDU_DATA = null;
				}
				
				if(RAPDU_DATA == null)
					LibLog.d(TAG, "## DATA: none");
				else
					LibLog.d(TAG, "## DATA:" + mConverter.HexToStringForDisplay(RAPDU_DATA, 0, RAPDU_DATA.length));
				LibLog.d(TAG, "## SW12: " + mConverter.HexToString(RAPDU_SW12, 0, RAPDU_SW12.length));
				iRet = SecurityToken.TOKEN_S_SUCCESS;
			}
		} catch (IOException ioe) {
			LibLog.e(TAG, "!!!! NFC 통신중 오류(IOException) 발생");
			ioe.printStackTrace();
			iRet = SecurityToken.TOKEN_E_TOKEN_LOST;
					
		} catch (Exception e) {
			LibLog.e(TAG, "!!!! NFC 통신중 오류(Exception) 발생");
			e.printStackTrace();
			iRet = SecurityToken.TOKEN_E_UNKNOWN;
		}

		return iRet;
	}
	
	
	/**
	 * Formats the last status words for error messages. The result is empty when SW1 is 0x00
	 * (nothing recorded, as after a cleared or failed exchange) or 0x90, otherwise something like
	 * [SW12:6982].
	 */
	public String getSW12() {
		String s = "";

		try {
			if(RAPDU_SW12 == null)
				s = "";
			else
				if((RAPDU_SW12[0] != (byte)0x00) && (RAPDU_SW12[0] != (byte)0x90))
					s = "[SW12:" + mConverter.HexToString(RAPDU_SW12, 0, RAPDU_SW12.length).toUpperCase() + "]";
		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	
	/**
	 * Only NFC has transport code here. For MSD, BLE and ESE, ConnectCard succeeds without acting
	 * and every command returns TOKEN_E_UNKNOWN.
	 */
	public enum TokenDeviceType {NFC, MSD, BLE, ESE}
	
	
	/**
	 * Non-static inner class holding what the token reported about itself. SelectApplet,
	 * GetTokenInfo and GetPublicKeyForEncrypt fill it, and the PIN and key-length methods read it.
	 */
	public class KFTCTokenInfo {
		public byte[] issuerCode = new byte[3];
		public byte tokenSpecVersion;
		public int maxCertificates;
		public byte tokenKeyFeature;
		public byte authType;
		public byte cryptoAlgorithm;
		public byte[] tokenLabel = new byte[32];
		public byte[] manufacturerID = new byte[32];
		public byte[] tokenModel = new byte[16];
		public byte[] tokenSerialNumber = new byte[8];
		public int maxPinLen;
		public int minPinLen;
		public byte[] hwVersion = new byte[2];
		public byte[] fwVersion = new byte[2];
		public byte[] createdKeyIndex = new byte[8];
		/**
		 * Null means not yet fetched; GetPublicKeyForEncrypt sends its command only in that case.
		 */
		public RSAPublicKey pubKeyForEnc;
		
		public KFTCTokenInfo() {
			InitTokenInfo();
		}

		/**
		 * Resets every field to its default: zeroed byte arrays, maxCertificates 2, PIN length
		 * limits 16 and 6, and no cached public key, so the next RSA-type PIN operation fetches
		 * the encryption key again.
		 */
		public void InitTokenInfo() {
			try {
				Arrays.fill(issuerCode, (byte)0x00);
				tokenSpecVersion = 0;
				maxCertificates = 2;
				tokenKeyFeature = 0;
				authType = 0;
				cryptoAlgorithm = 0;
				Arrays.fill(tokenLabel, (byte)0x00);
				Arrays.fill(manufacturerID, (byte)0x00);
				Arrays.fill(tokenModel, (byte)0x00);
				Arrays.fill(tokenSerialNumber, (byte)0x00);
				maxPinLen = 16;
				minPinLen = 6;
				Arrays.fill(hwVersion, (byte)0x00);
				Arrays.fill(fwVersion, (byte)0x00);
				Arrays.fill(createdKeyIndex, (byte)0x00);
				pubKeyForEnc = null;
			} catch (Exception e) {
				LibLog.e(TAG, "!!!! KFTCTokenInfo.InitTokenInfo Exception.");
				e.printStackTrace();
			}
		}
	}
	
}
