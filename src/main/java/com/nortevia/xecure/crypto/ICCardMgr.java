/*
 * Drives a contactless smart card over an NFC IsoDep link through TokenControl. Each card command
 * is a Bundle carrying REQUEST_ACTION plus its arguments, and the code reads RESULT_CODE back,
 * where "0000" means success. Two methods copy a stored certificate and its private-key components
 * onto the card, and one has the card generate a key pair and then gets a certificate for it from
 * a CA. The last signs given hash bytes on the card and wraps the signature as PKCS#7. Every card
 * flow connects and runs VERIFY_PIN first; the three key-writing flows also complete mutual
 * authentication before touching keys. Results are strings joined with "|", and calls on one
 * instance share the token and error fields.
 */
package com.nortevia.xecure.crypto;

import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.soldarix.mobiletoken.auth.MTKAuth;

import kr.or.alvivik.mobiletoken_lib.device_control.TokenControl;
import kr.or.alvivik.smartcard.SecurityToken;

/**
 * Each public card method opens its own session on the IsoDep it is given. The fields keep the
 * session, the last result code and intermediate key material between steps and across calls on
 * the same instance.
 */
public class ICCardMgr {

	/**
	 * The log tag is taken from SecurityToken's simple name, not from this class.
	 */
	final String TAG = SecurityToken.class.getSimpleName();

	/**
	 * Replaced only when a non-null IsoDep is passed. A call with a null IsoDep therefore reuses
	 * the TokenControl from an earlier call on this instance, and returns null only if none was
	 * ever created.
	 */
	private TokenControl mToken = null;

	/**
	 * Holds the last RESULT_CODE from the card and starts as "1111". It keeps its value between
	 * calls, so an exception thrown before a call's first Transmit returns whatever the previous
	 * call left, e.g. "0000|3" after an earlier successful copy.
	 */
	private String ErrorCode = "1111";
	private String ErrorMessage = null;

	/**
	 * Rebuilt before each card failure return as "code|message", with "|retries" added for PIN
	 * failures.
	 */
	private String ErrorFinal = null;

	/**
	 * Written only by requestICCardCertificate: the public-key parts returned by
	 * GENERATE_KEY_PAIR.
	 */
	private byte[] MODULUS = null;
	private byte[] EXPONENT = null;

	/**
	 * Hold the public key built from MODULUS and EXPONENT, the message derived from it for the
	 * card to sign, and the DER certificate the CA returns; all are set only in
	 * requestICCardCertificate.
	 */
	private byte[] PUBLICKEY = null;
	private byte[] MESSAGE = null;
	private byte[] CERTIFICATEDER = null;

	/**
	 * The card's signature over MESSAGE, sent with PUBLICKEY in the CA request.
	 */
	private byte[] mSignData = null;
	/**
	 * The certificate read with GET_CERTIFICATE in encodePKCS7 and handed to pkcs7Final.
	 */
	private byte[] aPublicCert = null;

	private IsoDep isoDep;
	
	/**
	 * The value from CoreWrapper.getVIDRandom, stored on the card as CERTIFICATE_R at the end of
	 * certificate issuance.
	 */
	private byte[] aVidRandom = null;
	
	/**
	 * The slot the card assigns in GENERATE_KEY_PAIR; the signing, push and CERTIFICATE_R steps
	 * all address this same slot.
	 */
	private int KEY_INDEX;
	/**
	 * RETRY_COUNT from a failed VERIFY_PIN, appended as the third field of the failure string.
	 */
	private int mRetryCounter = 0;
	
	/**
	 * Passes the DER bytes and content level straight to CoreWrapper; no card session is opened.
	 */
	public String makeCertificateListFromByteArray(byte pCertificateDER[], int pContentLevel) {
		return CoreWrapper.makeCertificateListFromByteArray(pCertificateDER, pContentLevel);
	}

	/**
	 * Copies a certificate and its private key from storage medium pMediaID onto the card. The
	 * order is PIN, mutual authentication, export, key decoding with pPassword, then
	 * STORE_PRIVATE_KEY, STORE_PUBLIC_KEY and PUSH_CERTIFICATE into the slot the card chooses. It
	 * returns "0000|slot" on success, null without a connection, a card "code|message" string, or
	 * a plain message for local decode failures.
	 */
	public String copyCertToICCard(IsoDep pIsoDep, byte pPin[], XDetailData pSelectedData, byte pPassword[],
			int pMediaID, byte pPriKeyLength, byte pPubKeyLength, byte pSaveCertType,
            String mAuthAddr, int mAuthPort) {
		
		isoDep = pIsoDep;

		try {
			if (isoDep != null)
				mToken = new TokenControl(isoDep);

			if (mToken == null)
				return null;
			else if (!mToken.Connect()) {
				return null;
			}

			Bundle aRequestData = new Bundle();
			aRequestData.putString("REQUEST_ACTION", "VERIFY_PIN");
			aRequestData.putByteArray("PIN", pPin);

			Bundle aResponseData = new Bundle();

			// Transmit fills aResponseData. If RESULT_CODE is absent, getString yields null, the
			// equals call below throws, and the catch returns null, since "0000".equals(null) is
			// false.
			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			// A PIN failure returns "code|message|retries". For example, a reply with RETRY_COUNT
			// 2 yields "code|message|2", so the caller can show the attempts left.
			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				
	            mRetryCounter = aResponseData.getInt("RETRY_COUNT");
	                      
	            ErrorFinal = ErrorCode + "|" + ErrorMessage + "|" + String.valueOf(mRetryCounter);
				return ErrorFinal;
			}

	        // Mutual authentication with the server at mAuthAddr and mAuthPort runs after the PIN
	        // and before any key is written. A nonzero result is narrowed to int and returned with
	        // its message, for example "-5|message" when ret is -5.
	        MTKAuth aObj = new MTKAuth(mToken, mAuthAddr, mAuthPort);
	        long ret = aObj.mutualAuthenticate();
	        if (ret != 0) {
	            ErrorMessage = aObj.getErrorMessage(ret);
	            ErrorFinal = (int)ret + "|" + ErrorMessage;
	            return ErrorFinal;
	        }

			// Field 7 of the selected entry is passed as the subject to both export calls, so the
			// certificate and the key come from the same entry.
			String aSubjectRDN = pSelectedData.getValue(7);

			byte[] aCertificateDER = CoreWrapper.getExportRawSignCert(pMediaID, aSubjectRDN);
			byte[] aKeyDER = CoreWrapper.getExportRawSignKey(pMediaID, aSubjectRDN);

			// A zero-length export stops here before any decoding; a null array would throw
			// instead and end in the catch.
			if (aCertificateDER.length < 1 || aKeyDER.length < 1)
				return "인증서 파일 가져오기 에러";

			// The decoded key comes back as "|"-separated hex fields. The password array is wiped
			// straight after the call, whether or not decoding succeeded.
			String aSplitData = CoreWrapper.decodePrivKey(aKeyDER, pPassword);

			if (pPassword != null)
				XUtil.resetByteArray(new byte[][]{pPassword});
			

			if (aSplitData == null || aSplitData.length() < 1)
				return "decodePrivKey error";

			String[] aMetaDataArray = aSplitData.split("\\|");

			// Seven fields are required, because indexes 0 to 6 are read below in a fixed order.
			if (aMetaDataArray.length < 7)
				return "decodePrivKey error";

			String aTemp = aMetaDataArray[0];
			if (aTemp != null) {
				// Each field gets one "00" prefix when it is shorter than a width chosen by
				// pPriKeyLength. For fields 0 and 1 that width is 512 hex chars (256 bytes) when
				// pPriKeyLength is 18, and 256 chars otherwise. For example, with 18 a 510-char
				// field becomes 512 chars and converts to 256 bytes; the prefix is added at most
				// once, so a 508-char field ends at 510.
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 512)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_MODULUS = XUtil.hexStringToByteArray(aTemp); // modulus

			aTemp = aMetaDataArray[1];
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 512)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_PUBLIC_EXPONENT = XUtil.hexStringToByteArray(aTemp); // public
																			// exponent

			aTemp = aMetaDataArray[2]; // crtPrime 1

			// The five remaining fields use half those widths: 256 hex chars when pPriKeyLength is
			// 18, else 128. A 254-char prime therefore becomes 256 chars, which is 128 bytes.
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_PRIME1 = XUtil.hexStringToByteArray(aTemp);

			aTemp = aMetaDataArray[3]; // crtPrime 2
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_PRIME2 = XUtil.hexStringToByteArray(aTemp);

			aTemp = aMetaDataArray[4]; // crtExponent 1
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_EXPONENT1 = XUtil.hexStringToByteArray(aTemp);

			aTemp = aMetaDataArray[5]; // crtExponent 2
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_EXPONENT2 = XUtil.hexStringToByteArray(aTemp);

			aTemp = aMetaDataArray[6]; // crtCoefficient

			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_COEFFICIENT = XUtil.hexStringToByteArray(aTemp);

			// ================================================================================

			aSplitData = CoreWrapper.decodePubKey(aCertificateDER);

			// The public half is taken from the certificate itself with decodePubKey, not from the
			// private-key fields, and is split on "|" the same way.
			if (aSplitData == null || aSplitData.length() < 1)
				return "decodePubKey error";

			aMetaDataArray = aSplitData.split("\\|");

			// Index 1 is read below as well; a result with only one field throws
			// ArrayIndexOutOfBoundsException, which the catch handles.
			if (aMetaDataArray.length < 1)
				return "decodePubKey error";

			aTemp = aMetaDataArray[0];
			if (aTemp != null) {
				// The public modulus width follows pPubKeyLength: 512 hex chars when it is 64,
				// else 256, padded at most once as above.
				if (pPubKeyLength == 64) {
					if (aTemp.length() < 512)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePubKey error";
			}

			byte[] PUB_MODULUS = XUtil.hexStringToByteArray(aTemp); // modulus

			aTemp = aMetaDataArray[1];
			if (aTemp != null) {
				// The public exponent is padded once when shorter than 8 hex chars, for example
				// "010001" becomes "00010001", 4 bytes. A null field is passed on unpadded.
				if (aTemp.length() < 8)
					aTemp = "00" + aTemp;
			}

			byte[] PUB_PUBLIC_EXPONENT = XUtil.hexStringToByteArray(aTemp); // public
																				// exponent

			if (PRI_CRT_PRIME1 == null || PRI_CRT_PRIME2 == null || PRI_CRT_EXPONENT1 == null || PRI_CRT_EXPONENT2 == null
					|| PRI_CRT_COEFFICIENT == null)
				return "공개키 또는 개인기 decode 에 실패하였습니다.";

			// The same request Bundle serves every command. Each put replaces a key of the same
			// name, but keys from earlier steps, such as PIN, stay in the bundle for every later
			// command.
			aRequestData.putString("REQUEST_ACTION", "STORE_PRIVATE_KEY");
			aRequestData.putByte("KEY_TYPE_LENGTH", pPriKeyLength);
			// MODULUS and PRIVATE_EXPONENT go to the card only when pPriKeyLength is below 17;
			// otherwise the card receives only the five remaining fields.
			if (pPriKeyLength < 17) {
				aRequestData.putByteArray("MODULUS", PRI_MODULUS);
				aRequestData.putByteArray("PRIVATE_EXPONENT", PRI_PUBLIC_EXPONENT);
			}
			aRequestData.putByteArray("CRT_PRIME1", PRI_CRT_PRIME1);
			aRequestData.putByteArray("CRT_PRIME2", PRI_CRT_PRIME2);
			aRequestData.putByteArray("CRT_EXPONENT1", PRI_CRT_EXPONENT1);
			aRequestData.putByteArray("CRT_EXPONENT2", PRI_CRT_EXPONENT2);
			aRequestData.putByteArray("CRT_COEFFICIENT", PRI_CRT_COEFFICIENT);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			// The slot the card picked for the private key is reused for the public key and the
			// certificate, so all three share one index.
			int aKeyIndex = aResponseData.getInt("KEY_INDEX");

			aRequestData.putString("REQUEST_ACTION", "STORE_PUBLIC_KEY");
			aRequestData.putInt("KEY_INDEX", aKeyIndex);
			aRequestData.putByte("KEY_LENGTH", pPubKeyLength);
			// This MODULUS replaces any private modulus the previous step left in the bundle.
			aRequestData.putByteArray("MODULUS", PUB_MODULUS);
			aRequestData.putByteArray("PUBLIC_EXPONENT", PUB_PUBLIC_EXPONENT);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			aRequestData.putString("REQUEST_ACTION", "PUSH_CERTIFICATE");
			aRequestData.putInt("CERTIFICATE_INDEX", aKeyIndex);
			aRequestData.putByte("CERTIFICATE_TYPE", pSaveCertType);
			// CERTIFICATE_LENGTH is taken from the exported DER array and sent alongside the
			// bytes.
			aRequestData.putInt("CERTIFICATE_LENGTH", aCertificateDER.length);
			aRequestData.putByteArray("CERTIFICATE", aCertificateDER);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			// Success becomes "0000|slot", e.g. "0000|3" for slot 3. The finally block disconnects
			// before the return below.
			ErrorCode = ErrorCode + "|" + String.valueOf(aKeyIndex);

		} catch (Exception e) {

			// A step that had passed leaves "0000" in ErrorCode; the unfinished copy reports
			// "1111" instead.
			if ("0000".equals(ErrorCode))
				ErrorCode = "1111";
			return ErrorCode; // fail
		} finally {
			// The token is disconnected on every return path.
			if (mToken != null) {
				mToken.Disconnect();
			}
		}

		return ErrorCode; // success
	}

	/**
	 * Follows the same flow and returns the same strings as copyCertToICCard. The only difference
	 * is that the private key is decoded by decodePrivKeyWithKDF from pRandomValue and
	 * pEncryptedData, not from a password. A change to padding, commands or error strings in one
	 * method is not picked up by the other.
	 */
	public String copyCertToICCardWithTranskey(IsoDep pIsoDep, byte pPin[], XDetailData pSelectedData, int pMediaID,
			byte pPriKeyLength, byte pPubKeyLength, byte pSaveCertType,
            byte pRandomValue[], String pEncryptedData, String mAuthAddr, int mAuthPort) {
		
		isoDep = pIsoDep;

		try {
			if (isoDep != null)
				mToken = new TokenControl(isoDep);

			if (mToken == null)
				return null;
			else if (!mToken.Connect()) {
				return null;
			}

			Bundle aRequestData = new Bundle();
			aRequestData.putString("REQUEST_ACTION", "VERIFY_PIN");
			aRequestData.putByteArray("PIN", pPin);

			Bundle aResponseData = new Bundle();

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				
				mRetryCounter = aResponseData.getInt("RETRY_COUNT");
	                      
				ErrorFinal = ErrorCode + "|" + ErrorMessage + "|" + String.valueOf(mRetryCounter);
				
				return ErrorFinal;
			}

	        MTKAuth aObj = new MTKAuth(mToken, mAuthAddr, mAuthPort);
	        long ret = aObj.mutualAuthenticate();
	        if (ret != 0) {
	            ErrorMessage = aObj.getErrorMessage(ret);
	            ErrorFinal = (int)ret + "|" + ErrorMessage;
	            return ErrorFinal;
	        }

			String aSubjectRDN = pSelectedData.getValue(7);

			byte[] aCertificateDER = CoreWrapper.getExportRawSignCert(pMediaID, aSubjectRDN);
			byte[] aKeyDER = CoreWrapper.getExportRawSignKey(pMediaID, aSubjectRDN);

			if (aCertificateDER.length < 1 || aKeyDER.length < 1)
				return "인증서 파일 가져오기 에러";

			// Decoding needs both the random value and the encrypted data. The random array is
			// cleared right after the call, even when decoding returned nothing.
			String aSplitData = CoreWrapper.decodePrivKeyWithKDF(aKeyDER, pRandomValue, pEncryptedData);

			if (pRandomValue != null)
				XUtil.resetByteArray(new byte[][]{pRandomValue});
			

			if (aSplitData == null || aSplitData.length() < 1)
				return "decodePrivKey error";

			String[] aMetaDataArray = aSplitData.split("\\|");

			if (aMetaDataArray.length < 7)
				return "decodePrivKey error";

			String aTemp = aMetaDataArray[0];
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 512)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_MODULUS = XUtil.hexStringToByteArray(aTemp); // modulus

			aTemp = aMetaDataArray[1];
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 512)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_PUBLIC_EXPONENT = XUtil.hexStringToByteArray(aTemp); // public
																			// exponent

			aTemp = aMetaDataArray[2]; // crtPrime 1

			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_PRIME1 = XUtil.hexStringToByteArray(aTemp);

			aTemp = aMetaDataArray[3]; // crtPrime 2
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_PRIME2 = XUtil.hexStringToByteArray(aTemp);

			aTemp = aMetaDataArray[4]; // crtExponent 1
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_EXPONENT1 = XUtil.hexStringToByteArray(aTemp);

			aTemp = aMetaDataArray[5]; // crtExponent 2
			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_EXPONENT2 = XUtil.hexStringToByteArray(aTemp);

			aTemp = aMetaDataArray[6]; // crtCoefficient

			if (aTemp != null) {
				if (pPriKeyLength == 18) {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 128)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePriKey error";
			}

			byte[] PRI_CRT_COEFFICIENT = XUtil.hexStringToByteArray(aTemp);

			// ================================================================================

			aSplitData = CoreWrapper.decodePubKey(aCertificateDER);

			if (aSplitData == null || aSplitData.length() < 1)
				return "decodePubKey error";

			aMetaDataArray = aSplitData.split("\\|");

			if (aMetaDataArray.length < 1)
				return "decodePubKey error";

			aTemp = aMetaDataArray[0];
			if (aTemp != null) {
				if (pPubKeyLength == 64) {
					if (aTemp.length() < 512)
						aTemp = "00" + aTemp;
				} else {
					if (aTemp.length() < 256)
						aTemp = "00" + aTemp;
				}
			} else {
				return "decodePubKey error";
			}

			byte[] PUB_MODULUS = XUtil.hexStringToByteArray(aTemp); // modulus

			aTemp = aMetaDataArray[1];
			if (aTemp != null) {
				if (aTemp.length() < 8)
					aTemp = "00" + aTemp;
			}

			byte[] PUB_PUBLIC_EXPONENT = XUtil.hexStringToByteArray(aTemp); // public
																				// exponent

			if (PRI_CRT_PRIME1 == null || PRI_CRT_PRIME2 == null || PRI_CRT_EXPONENT1 == null || PRI_CRT_EXPONENT2 == null
					|| PRI_CRT_COEFFICIENT == null)
				return "공개키 또는 개인기 decode 에 실패하였습니다.";

			aRequestData.putString("REQUEST_ACTION", "STORE_PRIVATE_KEY");
			aRequestData.putByte("KEY_TYPE_LENGTH", pPriKeyLength);
			// As in the other copy method, modulus and exponent are sent only for pPriKeyLength
			// below 17.
			if (pPriKeyLength < 17) {
				aRequestData.putByteArray("MODULUS", PRI_MODULUS);
				aRequestData.putByteArray("PRIVATE_EXPONENT", PRI_PUBLIC_EXPONENT);
			}
			aRequestData.putByteArray("CRT_PRIME1", PRI_CRT_PRIME1);
			aRequestData.putByteArray("CRT_PRIME2", PRI_CRT_PRIME2);
			aRequestData.putByteArray("CRT_EXPONENT1", PRI_CRT_EXPONENT1);
			aRequestData.putByteArray("CRT_EXPONENT2", PRI_CRT_EXPONENT2);
			aRequestData.putByteArray("CRT_COEFFICIENT", PRI_CRT_COEFFICIENT);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			int aKeyIndex = aResponseData.getInt("KEY_INDEX");

			aRequestData.putString("REQUEST_ACTION", "STORE_PUBLIC_KEY");
			aRequestData.putInt("KEY_INDEX", aKeyIndex);
			aRequestData.putByte("KEY_LENGTH", pPubKeyLength);
			aRequestData.putByteArray("MODULUS", PUB_MODULUS);
			aRequestData.putByteArray("PUBLIC_EXPONENT", PUB_PUBLIC_EXPONENT);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			aRequestData.putString("REQUEST_ACTION", "PUSH_CERTIFICATE");
			aRequestData.putInt("CERTIFICATE_INDEX", aKeyIndex);
			aRequestData.putByte("CERTIFICATE_TYPE", pSaveCertType);
			aRequestData.putInt("CERTIFICATE_LENGTH", aCertificateDER.length);
			aRequestData.putByteArray("CERTIFICATE", aCertificateDER);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			ErrorCode = ErrorCode + "|" + String.valueOf(aKeyIndex);

		} catch (Exception e) {

			// A "0000" left from a passed step is turned into "1111"; any other code, including a
			// null one, is returned as it is.
			if ("0000".equals(ErrorCode))
				ErrorCode = "1111";
			return ErrorCode; // fail
		} finally {
			// Runs on every exit from the try, including the null return after a failed Connect.
			if (mToken != null) {
				mToken.Disconnect();
			}
		}

		return ErrorCode; // success
	}

	/**
	 * Issues a new certificate for a key pair generated on the card. The order is: PIN, mutual
	 * authentication, key generation, POPO message, card signature, CMP request, certificate push,
	 * then the PUT_CERTIFICATE_R value. It disconnects before every early
	 * return after the connection. Returns "0000|KEY_INDEX" on success.
	 */
	public String requestICCardCertificate(IsoDep pIsoDep, byte pPin[], byte pGenerateKeyTypeLength, byte pPurpose, byte pSignKeylength,
			byte pMechanism, int pCAport, String pCAaddr, String pRefNum, String pAuthCode, int pOption, String pCAName,
			String pRAName, int pCAType, byte pSaveCertficateType, String mAuthAddr, int mAuthPort) {
		
		isoDep = pIsoDep;

		try {
			if (isoDep != null)
				mToken = new TokenControl(isoDep);

			if (mToken == null)
				return null;
			else if (!mToken.Connect()) {
				// This method has no finally block, so each later exit disconnects itself; this
				// null return after a failed Connect does not call Disconnect.
				return null;
			}

			Bundle aRequestData = new Bundle();
			aRequestData.putString("REQUEST_ACTION", "VERIFY_PIN");
			aRequestData.putByteArray("PIN", pPin);

			Bundle aResponseData = new Bundle();

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				
				mRetryCounter = aResponseData.getInt("RETRY_COUNT");
	                      
				ErrorFinal = ErrorCode + "|" + ErrorMessage + "|" + String.valueOf(mRetryCounter);
				
				if (mToken != null) {
					mToken.Disconnect();
				}

				return ErrorFinal;
			}

	        MTKAuth aObj = new MTKAuth(mToken, mAuthAddr, mAuthPort);
	        long ret = aObj.mutualAuthenticate();
	        if (ret != 0) {
	            ErrorMessage = aObj.getErrorMessage(ret);
	            ErrorFinal = (int)ret + "|" + ErrorMessage;
	            if (mToken != null) {
	                mToken.Disconnect();
	            }
	            return ErrorFinal;
	        }

			// KEY PAIR GENERATION--------------------------------------------------------------------------------

			aRequestData.putString("REQUEST_ACTION", "GENERATE_KEY_PAIR");
			// Sends the requested key type or length and the purpose. The reply supplies MODULUS,
			// EXPONENT and the new KEY_INDEX read below.
			aRequestData.putByte("KEY_TYPE_LENGTH", pGenerateKeyTypeLength);
			aRequestData.putByte("PURPOSE", pPurpose);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");

				if (mToken != null) {
					mToken.Disconnect();
				}

				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			MODULUS = aResponseData.getByteArray("MODULUS");
			EXPONENT = aResponseData.getByteArray("EXPONENT");

			// A makePublicKey failure is caught locally and returns a fixed message instead of a
			// card result code.
			try {
				PUBLICKEY = CoreWrapper.makePublicKey(MODULUS, EXPONENT);
			} catch (Exception e) {
				if (mToken != null) {
					mToken.Disconnect();
				}

				return "makePublicKey Error";
			}

			// The new slot number is stored in the field so that every later card command in this
			// method addresses it.
			KEY_INDEX = aResponseData.getInt("KEY_INDEX");

			// MESSAGE 생성-----------------------------------------------------------------------------------------

			try {
				// The card signs this message, built from the public key and pCAType, with the new
				// key. That signature goes with PUBLICKEY into the CA request.
				MESSAGE = CoreWrapper.makePOPOSigningKey(PUBLICKEY, pCAType);
			} catch (Exception e) {
				if (mToken != null) {
					mToken.Disconnect();
				}

				return "makePOPOSigningKey Error";
			}

			// SIGN DATA -----------------------------------------------------------------------------------------------

			aRequestData.putString("REQUEST_ACTION", "GENERATE_SIGNATURE");
			// CERTIFICATE_INDEX selects the key pair just generated; pSignKeylength and pMechanism
			// set the card's signing parameters.
			aRequestData.putInt("CERTIFICATE_INDEX", KEY_INDEX);
			aRequestData.putByteArray("TO_BE_SIGNED_DATA", MESSAGE);
			aRequestData.putByte("KEY_LENGTH", pSignKeylength);
			aRequestData.putByte("MECHANISM", pMechanism);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");

				if (mToken != null) {
					mToken.Disconnect();
				}

				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			mSignData = aResponseData.getByteArray("SIGNATURE");

			// A missing or empty SIGNATURE returns ErrorCode, which is "0000" at this point, so
			// the caller gets "0000" with no slot appended.
			if (mSignData == null || mSignData.length <= 0) { // SIGNDATA ERROR

				if (mToken != null) {
					mToken.Disconnect();
				}

				return ErrorCode;
			}

			// CMP 전송 인증서 발급-------------------------------------------------------------------

			try {
				// The CA address and port, reference number and authorisation code go to
				// CoreWrapper with the public key and the card's signature. Any exception becomes
				// a fixed message.
				CERTIFICATEDER = CoreWrapper.requestICCertificate(pCAport, pCAaddr, pRefNum, pAuthCode, pCAType, pOption, pCAName,
						pRAName, PUBLICKEY, mSignData);
			} catch (Exception e) {
				if (mToken != null) {
					mToken.Disconnect();
				}

				return "requestICCardCertificate Error";
			}

			if (CERTIFICATEDER == null || CERTIFICATEDER.length <= 0) { // 인증서 발급
																		// 시
																		// 에러
																		// 발생

				if (mToken != null) {
					mToken.Disconnect();
				}

				return "CMP인증서 발급 실패.";
			}

			// 인증서 PUSH----------------------------------------------------------------------------------------

			aRequestData.putString("REQUEST_ACTION", "PUSH_CERTIFICATE");
			// The issued certificate goes into the same slot as the key pair, stored under type
			// pSaveCertficateType.
			aRequestData.putInt("CERTIFICATE_INDEX", KEY_INDEX);
			aRequestData.putByte("CERTIFICATE_TYPE", pSaveCertficateType);
			aRequestData.putInt("CERTIFICATE_LENGTH", CERTIFICATEDER.length);
			aRequestData.putByteArray("CERTIFICATE", CERTIFICATEDER);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");

				if (mToken != null) {
					mToken.Disconnect();
				}

				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			// 이용자 등록 번호 생성 -------------------------------------------------------------

			aVidRandom = CoreWrapper.getVIDRandom();
			
			// A missing or empty value returns "-1111|message" even though the certificate is
			// already on the card.
			if ((aVidRandom == null) || (aVidRandom.length < 1)) {

				ErrorMessage = "VIDRandom 생성 실패하였습니다.";
				ErrorCode = "-1111";

				if (mToken != null) {
					mToken.Disconnect();
				}

				ErrorFinal = ErrorCode + "|" + ErrorMessage;

				return ErrorFinal;

			} else {

				// The store runs only for arrays longer than one byte. A one-byte value skips the
				// transmit, ErrorCode stays "0000" from the push, and the method still reports
				// success.
				if (aVidRandom != null && aVidRandom.length > 1) {

					aRequestData.putString("REQUEST_ACTION", "PUT_CERTIFICATE_R");
					aRequestData.putInt("CERTIFICATE_INDEX", KEY_INDEX);
					aRequestData.putByteArray("CERTIFICATE_R", aVidRandom);

					mToken.Transmit(aRequestData, aResponseData);

					ErrorCode = aResponseData.getString("RESULT_CODE");
				}

				if (!ErrorCode.equals("0000")) {

					ErrorMessage = aResponseData.getString("ERROR_MESSAGE");

					if (mToken != null) {
						mToken.Disconnect();
					}

					ErrorFinal = ErrorCode + "|" + ErrorMessage;

					return ErrorFinal;
				}
			}

			if (mToken != null) {
				mToken.Disconnect();
			}

			return ErrorCode + "|" + String.valueOf(KEY_INDEX); // success

		} catch (Exception e) {

			// Any exception, including one from a missing RESULT_CODE, disconnects and returns the
			// last code, with "0000" mapped to "1111".
			if (mToken != null) {
				mToken.Disconnect();
			}

			if ("0000".equals(ErrorCode))
				ErrorCode = "1111";
			return ErrorCode; // fail

		}
	}

	/**
	 * Signs pPlainTextSha256 with the card key in slot pCertificateIndex and wraps the signature
	 * in PKCS#7 with that slot's certificate. The order is PIN, GET_CERTIFICATE, encodePKCS7Init,
	 * GENERATE_SIGNATURE, then pkcs7Final, with no mutual authentication. It returns the PKCS#7
	 * string, a "code|message" string on card failure, or null on no connection or any exception.
	 */
	public String encodePKCS7(IsoDep pIsoDep, int pCertificateIndex, byte[] pPlainTextSha256, byte pKeyLengh, byte pMechanism, byte[] pPin) {

		// Remains "" when the signing input converts to null or the card returns no SIGNATURE. In
		// those cases "" is returned rather than an error string.
		String aPKCS7 = "";
		isoDep = pIsoDep;

		try {

			if (isoDep != null)
				mToken = new TokenControl(isoDep);

			if (mToken == null)
				return null;
			else if (!mToken.Connect()) {
				return null;
			}

			// VERIFY_PIN

			Bundle aRequestData = new Bundle();
			aRequestData.putString("REQUEST_ACTION", "VERIFY_PIN");
			aRequestData.putByteArray("PIN", pPin);

			Bundle aResponseData = new Bundle();

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");
			

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
								
	            mRetryCounter = aResponseData.getInt("RETRY_COUNT");
	                      
	            ErrorFinal = ErrorCode + "|" + ErrorMessage + "|" + String.valueOf(mRetryCounter);
				
				return ErrorFinal;
			}

			// GET_CERTIFICATE

			aRequestData.putString("REQUEST_ACTION", "GET_CERTIFICATE");
			aRequestData.putInt("CERTIFICATE_INDEX", pCertificateIndex);

			mToken.Transmit(aRequestData, aResponseData);

			ErrorCode = aResponseData.getString("RESULT_CODE");

			if (!ErrorCode.equals("0000")) {

				ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			aPublicCert = aResponseData.getByteArray("CERTIFICATE");

			// encodePKCS7Init------------------------------------------------------------------

			String[] aMetaDataArray = CoreWrapper.encodePKCS7Init(pPlainTextSha256).split("\\|");
			
			String aTemp = aMetaDataArray[0];

			byte[] aContent = XUtil.hexStringToByteArray(aTemp); // content
			byte[] aTobesignedData = XUtil.hexStringToByteArray(aMetaDataArray[1]);
			byte[] aSignMe = XUtil.hexStringToByteArray(aMetaDataArray[2]);

			// generateSignature -------------------------------------------------------------------

			if (aSignMe != null) {

				aRequestData.putString("REQUEST_ACTION", "GENERATE_SIGNATURE");
				aRequestData.putInt("CERTIFICATE_INDEX", pCertificateIndex);

				// Only the third field goes to the card; the first two are kept for assembling the
				// structure in pkcs7Final.
				aRequestData.putByteArray("TO_BE_SIGNED_DATA", aSignMe);
				aRequestData.putByte("KEY_LENGTH", pKeyLengh);
				aRequestData.putByte("MECHANISM", pMechanism);

				mToken.Transmit(aRequestData, aResponseData);

				ErrorCode = aResponseData.getString("RESULT_CODE");

				if (!ErrorCode.equals("0000")) {

					ErrorMessage = aResponseData.getString("ERROR_MESSAGE");
					ErrorFinal = ErrorCode + "|" + ErrorMessage;
					return ErrorFinal;
				}

				byte[] aICCardSignData = aResponseData.getByteArray("SIGNATURE");

				if (aICCardSignData != null) {

					// Combines the content, the to-be-signed data, the card's signature and the
					// certificate read earlier into the returned PKCS#7 string.
					aPKCS7 = CoreWrapper.pkcs7Final(aContent, aTobesignedData, aICCardSignData, aPublicCert);
				}
			}

		} catch (Exception e) {
			// Here exceptions return null instead of a result code; the finally block still
			// disconnects the token.
			return null;
		} finally {
			if (mToken != null) {
				mToken.Disconnect();
			}
		}

		return aPKCS7;
	}

}
