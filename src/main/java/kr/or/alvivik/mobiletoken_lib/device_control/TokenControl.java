/*
 * Drives an NFC security token through a Bundle-based request and response interface. A caller
 * binds an IsoDep tag, calls Connect to open the link, select the token applet and load its basic
 * information, and then sends commands through Transmit. Transmit upper-cases REQUEST_ACTION and
 * routes it to one private handler. Each handler validates its request keys, reads cached token
 * info or runs SecurityToken commands in a fixed order, and writes RESULT_CODE as four upper-case
 * hex digits plus result data or an ERROR_MESSAGE. State shared across calls lives in
 * mToken.tokenInfo: the PIN limits, slot count and crypto settings read at connect time, and the
 * createdKeyIndex table that reserves slots holding keys without a certificate.
 */
package kr.or.alvivik.mobiletoken_lib.device_control;

import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.util.Arrays;

import kr.or.alvivik.crypto.HSMCrypt;
import kr.or.alvivik.crypto.HSMCryptException;
import kr.or.alvivik.crypto.RSAPublicKey;
import kr.or.alvivik.mobiletoken_lib.util.DataConverter;
import kr.or.alvivik.mobiletoken_lib.util.LibLog;
import kr.or.alvivik.smartcard.SecurityToken;

/**
 * One instance owns one SecurityToken for its whole life, and every handler reads and updates the
 * same mToken.tokenInfo. Results always travel back through the response Bundle, and handler
 * failures are caught inside the handlers rather than thrown to the caller.
 */
public class TokenControl {
    /**
     * Layer Version
     */
    private static final String API_VERSION = "1.8";
    
	private final String TAG = TokenControl.class.getSimpleName();
	/**
	 * Created once in the constructor and never replaced. All token commands and the cached
	 * tokenInfo go through it, and its connection state decides whether Transmit dispatches
	 * anything at all.
	 */
	private SecurityToken mToken;					//SecurityToken 객체
	/**
	 * Used only to render byte arrays as hex text, both for log lines and for the model-name
	 * comparison in storePublicKey.
	 */
	private DataConverter mConvert = new DataConverter();	//String, byte 변환 객체
	
	/**
	 * Size of the plaintext private-key record that storePrivateKey builds, encrypts and stores in
	 * chunks. Two header bytes plus five CRT parts of 128 bytes give 2 + 640 = 642, the largest
	 * layout built here. Smaller layouts leave the tail zero-filled, for example a plain 256-byte
	 * modulus with a 256-byte exponent uses 514 bytes.
	 */
	public static final int PRIVATEKEY_SIZE = 642;
	/**
	 * storePublicKey always sends the full 262-byte array. With a 128-byte modulus the exponent
	 * sits at offsets 130 to 133, and the last 128 bytes stay zero.
	 */
	public static final int PUBLICKEY_SIZE = 262;		//RSA공개키 데이터(1바이트 공개키유형(0x01) + 1바이트 RSA키크기코드 + RSA공개키모듈러스(128 or 256) + 4바이트 공개지수값) 1 + 1 + 128 + 4 = 134, 1 + 1 + 256 + 4 = 262

	
	//초기화
	public TokenControl(IsoDep isodep) {
		// Only creates the token object and binds the tag; no command is sent here. Connect must
		// succeed before Transmit does any work, because Transmit checks isConnectedCard first.
		LibLog.i(TAG, "##### NFC 보안토큰 제어 객체 생성 및 초기화 #####");

		mToken = new SecurityToken(SecurityToken.TokenDeviceType.NFC);
		mToken.SetCard(isodep);
	}

	/**
	 * 버전확인을 위한 메소드
	 */
	public String GetVersion(){
		return API_VERSION;
	}
		
	//보안토큰연결(connect 작업(connect -> selectapplet을 통한 보안토큰앱 선택 -> Get Token Info))
	public boolean Connect(){
		// Returns true only when ConnectCard returns true, SelectApplet returns 0 and GetTokenInfo
		// returns 0. Any exception is logged and turned into false. This overload gives no error
		// code; use the Bundle overload when the caller needs one.
		boolean bRet = true;
		
		LibLog.i(TAG, "##### 보안토큰 연결(Connect) #####");
		try{
			// InitTokenInfo runs before every connect attempt. The handlers read tokenInfo fields
			// such as minPinLen, maxPinLen and maxCertificates without asking the token again, so
			// they see whatever this sequence left there.
			mToken.tokenInfo.InitTokenInfo();
			if(mToken.ConnectCard()){
				// The nested checks stop at the first failure. GetTokenInfo runs only after
				// SelectApplet has returned 0.
				if(mToken.SelectApplet() == 0){
					if(mToken.GetTokenInfo() != 0){
				        LibLog.e(TAG, "!!!! NFC 보안토큰 연결후 보안토큰 기본정보 조회시 오류 발생");
				        
				        bRet = false;
					}
				} else{
			        LibLog.e(TAG, "!!!! NFC 보안토큰 연결후 보안토큰 애플릿 선택시 오류 발생");

					bRet = false;
				}
			} else{
				// A ConnectCard result of false is not logged in this overload; it only turns the
				// return value to false.
				bRet = false;
			}
		}catch(Exception e){
	        LibLog.e(TAG, "!!!! 보안토큰 연결 처리중 오류 발생");
			e.printStackTrace();

			bRet = false;
		}

		return bRet;
	}
	
	//보안토큰연결(connect 작업(connect -> selectapplet을 통한 보안토큰앱 선택 -> Get Token Info))
	public boolean Connect(Bundle pbErrorBundle){
		boolean bRet = true;
		
		LibLog.i(TAG, "##### 보안토큰 연결(Connect) #####");
		try{
			// Success values are written first and overwritten only on a failure path, so the
			// caller always finds ERROR_CODE and ERROR_MESSAGE. This overload reports under
			// ERROR_CODE, not under the RESULT_CODE key that Transmit uses.
			pbErrorBundle.putString("ERROR_CODE", "0000");
			pbErrorBundle.putString("ERROR_MESSAGE", "연결성공");

			mToken.tokenInfo.InitTokenInfo();
			if(mToken.ConnectCard()){
				short iRet = mToken.SelectApplet();
				if(iRet == 0){
					iRet = mToken.GetTokenInfo();
					if(iRet != 0){
				        LibLog.e(TAG, "!!!! NFC 보안토큰 연결후 보안토큰 기본정보 조회시 오류 발생");
				        // The short is printed as four hex digits and then upper-cased, so 0x0F03
				        // becomes "0f03" and then "0F03". Formatter prints a negative Short with
				        // %x as its unsigned 16-bit value. No detail lookup follows here, so the
				        // generic info-query message stays.
				        pbErrorBundle.putString("ERROR_CODE", String.format("%04x", iRet).toUpperCase());
				        pbErrorBundle.putString("ERROR_MESSAGE", "NFC 보안토큰 연결후 보안토큰 기본정보 조회시 오류 발생");

						bRet = false;
					}
				} else{
			        LibLog.e(TAG, "!!!! NFC 보안토큰 연결후 보안토큰 애플릿 선택시 오류 발생");
			        pbErrorBundle.putString("ERROR_CODE", String.format("%04x", iRet).toUpperCase());
			        pbErrorBundle.putString("ERROR_MESSAGE", "NFC 보안토큰 연결후 보안토큰 애플릿 선택시 오류 발생");
			        // getDetailErrorMessage replaces ERROR_MESSAGE only for codes it lists. For
			        // any other status, the generic applet-selection text written just above stays
			        // in place.
			        getDetailErrorMessage(iRet, pbErrorBundle);

					bRet = false;
				}
			} else{
		        // A failed ConnectCard is reported with the fixed code 0FC1. The detail lookup
		        // then replaces ERROR_MESSAGE with text saying that no usable token is present and
		        // that the NFC token should be touched again, followed by the status-word text.
		        pbErrorBundle.putString("ERROR_CODE", String.format("%04x", (short) 0x0FC1).toUpperCase());
		        getDetailErrorMessage((short) 0x0FC1, pbErrorBundle);

				bRet = false;
			}
		}catch(Exception e){
	        LibLog.e(TAG, "!!!! 보안토큰 연결 처리중 오류 발생");

	        // Any exception maps to 0FC3 with a communication-error message. The detail lookup is
	        // not called here, so no status-word text is appended.
	        pbErrorBundle.putString("ERROR_CODE", String.format("%04x", (short) 0x0FC3).toUpperCase());
	        pbErrorBundle.putString("ERROR_MESSAGE", "보안토큰 연결중 통신오류 발생");
	        
			e.printStackTrace();

			bRet = false;
		}

		return bRet;
	}
	
	//보안토큰연결해제
	public boolean Disconnect(){
		LibLog.i(TAG, "##### 보안토큰 연결해제(Disconnect) #####");
		boolean bRet = true;
		
		try{
			// Disconnects first and resets the cached info second. The method returns false only
			// if either call throws.
			mToken.DisconnectCard();
			mToken.tokenInfo.InitTokenInfo();
			
			bRet = true;
		} catch(Exception e){
	        LibLog.e(TAG, "!!!! 보안토큰 연결해제 처리중 오류 발생");
			e.printStackTrace();
			
			bRet = false;
		}
		
		return bRet;
	}
	
	//보안토큰명령수행요청
	public void Transmit(Bundle pbReqBundle ,Bundle pbResBundle){
		LibLog.i(TAG, "##### 보안토큰 명령 수행 요청(Transmit) #####");
		
		// The command is matched without regard to case by upper-casing it. A missing
		// REQUEST_ACTION becomes "", which gets 0E02 below when the token is connected.
		String bCommand = pbReqBundle.getString("REQUEST_ACTION");
		if(bCommand == null) bCommand = "";
		else bCommand = bCommand.toUpperCase();

		try{
			// The connection check comes before the command check. While disconnected, even an
			// empty or unknown command gets 0FC1, and RESPONSE_ACTION echoes the upper-cased name.
			if(!mToken.isConnectedCard()){
				pbResBundle.putString("RESPONSE_ACTION", bCommand);
				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0FC1).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "보안토큰과 연결 해제 상태임");
			} else if(bCommand.equals("")){		//요청 명령이 빈 문자열("")인 경우
				pbResBundle.putString("RESPONSE_ACTION", "");
				pbResBundle.putString("RESULT_CODE", "0E02");
				pbResBundle.putString("ERROR_MESSAGE", "미지원 기능");
			} else{
		        LibLog.i(TAG, "##### 요청 명령: " + bCommand);
		        
				// These failure defaults are written before dispatch, and each handler overwrites
				// RESULT_CODE on the paths it completes. A handler that catches an exception
				// before writing RESULT_CODE leaves 0F00 here. Successful handlers never remove
				// ERROR_MESSAGE, so callers must judge the outcome by RESULT_CODE and not by
				// whether a message is present.
				pbResBundle.putString("RESPONSE_ACTION", bCommand);
				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F00).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "알 수 없는 오류");
				
				// Names are compared exactly after upper-casing, so "verify_pin" reaches
				// verifyPin. Each handler receives both Bundles and writes only into the response.
				if(bCommand.equals("GET_TOKEN_INFO")){
					getTokenInfo(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("GET_APPLET_CONTROL_INFO")){
					getAppletControlInfo(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("GET_KEY_PIN_STATUS")){
					getKeyPinStatus(pbReqBundle, pbResBundle);
				}  else if(bCommand.equals("VERIFY_PIN")){
					verifyPin(pbReqBundle, pbResBundle);
				}  else if(bCommand.equals("PUT_PIN")){
					putPin(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("GET_CHALLENGE")){
					getChallenge(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("MUTUAL_AUTHENTICATE")){
					mutualAuthenticate(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("GET_CERTIFICATE_LIST")){
					getCertificateList(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("GET_CERTIFICATE")){
					getCertificate(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("GET_CERTIFICATE_R")){
					getCertificateR(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("GET_KEY_LENGTH")){
					getKeyLength(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("GENERATE_SIGNATURE")){
					generateSignature(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("DECRYPT")){
					decrypt(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("GENERATE_KEY_PAIR")){
					generateKeyPair(pbReqBundle, pbResBundle); 
				} else if(bCommand.equals("STORE_PRIVATE_KEY")){ 
					storePrivateKey(pbReqBundle, pbResBundle);
				} else if(bCommand.equals("STORE_PUBLIC_KEY")){
					storePublicKey(pbReqBundle, pbResBundle);  
				} else if(bCommand.equals("PUSH_CERTIFICATE")){ 
					pushCertificate(pbReqBundle, pbResBundle);  
				} else if(bCommand.equals("DELETE_CERTIFICATE")){ 
					deleteCertificate(pbReqBundle, pbResBundle);  
				} else if(bCommand.equals("PUT_CERTIFICATE_R")){ 
					putCertificateR(pbReqBundle, pbResBundle);  
				} else if(bCommand.equals("SEND_APDU")){ 
					sendAPDU(pbReqBundle, pbResBundle);
				} else{
					// Unknown names get the same 0E02 code as an empty command, but
					// RESPONSE_ACTION echoes the name that was sent.
					pbResBundle.putString("RESPONSE_ACTION", bCommand);
					pbResBundle.putString("RESULT_CODE", "0E02");
					pbResBundle.putString("ERROR_MESSAGE", "미지원 기능");
				}
			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! 보안토큰 명령 수행중 오류 발생");
			e.printStackTrace();
			
			// This catch runs only for exceptions raised in the dispatch code itself, because
			// every handler catches its own. It resets all three keys to the generic failure.
			pbResBundle.putString("RESPONSE_ACTION", bCommand);
			pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F00).toUpperCase());
			pbResBundle.putString("ERROR_MESSAGE", "알 수 없는 오류");
		}
	}
	
	//상세 에러메시지
	private void getDetailErrorMessage(short pbErrorCode, Bundle pbResBundle){
		try{
	        // Reads the token's last status-word text once and appends it to the matching message.
	        // Only the nine listed codes replace ERROR_MESSAGE; any other code leaves the caller's
	        // message untouched. An exception here is logged and does not change the Bundle.
	        String sw12 = mToken.getSW12();
	        if(pbErrorCode == 0x0FC1){
				pbResBundle.putString("ERROR_MESSAGE", "사용 가능한 보안토큰이 존재하지 않음(NFC 보안토큰 재접촉)" + sw12);
	        } else if(pbErrorCode == 0x0FC2){
				pbResBundle.putString("ERROR_MESSAGE", "보안토큰과 NFC 통신문제 발생(NFC 보안토큰 서비스 중지됨)" + sw12);
			} else if(pbErrorCode == 0x0FC3){
				pbResBundle.putString("ERROR_MESSAGE", "보안토큰과 통신문제 발생" + sw12);
			} else if(pbErrorCode == 0x0FC4){
				pbResBundle.putString("ERROR_MESSAGE", "보안토큰 내부명령 수행 실패" + sw12);
			} else if(pbErrorCode == 0x0FC5){
				pbResBundle.putString("ERROR_MESSAGE", "인증서가 존재하지 않음" + sw12);
			} else if(pbErrorCode == 0x0F01){
				pbResBundle.putString("ERROR_MESSAGE", "미지원 보안토큰" + sw12);
			} else if(pbErrorCode == 0x0F03){   //PIN인증 실패
				pbResBundle.putString("ERROR_MESSAGE", "PIN 인증 실패" + sw12);
			} else if(pbErrorCode == 0x0F06){  //Security 조건(PIN 인증, 상호인증 등) 불충족
				pbResBundle.putString("ERROR_MESSAGE", "Security 조건(PIN 인증, 상호인증 등) 불충족" + sw12);
			} else if(pbErrorCode == 0x0F05){  //입력한 PIN이 일치하지 않아 토큰이 잠김 
				pbResBundle.putString("ERROR_MESSAGE", "PIN 인증 오류로 인한 보안토큰 잠김" + sw12);
			}
		}catch(Exception e){
	        LibLog.e(TAG, "!!!! 에러 메시지 처리중 오류 발생");
			e.printStackTrace();
		}
	}
	
	
	//보안토큰 기본정보 조회
	private void getTokenInfo(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// Copies fields cached during Connect into the response without sending any command.
			// RESULT_CODE 0000 is written last, so a null array (whose .length access throws)
			// leaves Transmit's 0F00 default and a partly filled response.
			pbResBundle.putByteArray("LABEL", mToken.tokenInfo.tokenLabel);
	        LibLog.d(TAG, "## LABEL:" + mConvert.HexToString(mToken.tokenInfo.tokenLabel, 0, mToken.tokenInfo.tokenLabel.length));

	        pbResBundle.putByteArray("MANUFACTURER_ID", mToken.tokenInfo.manufacturerID);
	        LibLog.d(TAG, "## MANUFACTURER_ID:" + mConvert.HexToString(mToken.tokenInfo.manufacturerID, 0, mToken.tokenInfo.manufacturerID.length));
	        
	        pbResBundle.putByteArray("MODEL", mToken.tokenInfo.tokenModel);
	        LibLog.d(TAG, "## MODEL:" + mConvert.HexToString(mToken.tokenInfo.tokenModel, 0, mToken.tokenInfo.tokenModel.length));
	        
	        pbResBundle.putByteArray("CSN", mToken.tokenInfo.tokenSerialNumber);
	        LibLog.d(TAG, "## CSN:" + mConvert.HexToString(mToken.tokenInfo.tokenSerialNumber, 0, mToken.tokenInfo.tokenSerialNumber.length));
	        
	        // The PIN limits are the same values that verifyPin and putPin check PIN lengths
	        // against, so callers can use them to validate input in advance.
	        pbResBundle.putInt("MAX_PIN_LENGTH", mToken.tokenInfo.maxPinLen);
	        LibLog.d(TAG, "## MAX_PIN_LENGTH:" + mToken.tokenInfo.maxPinLen);
	        
	        pbResBundle.putInt("MIN_PIN_LENGTH", mToken.tokenInfo.minPinLen);
	        LibLog.d(TAG, "## MIN_PIN_LENGTH:" + mToken.tokenInfo.minPinLen);
	        
	        pbResBundle.putByteArray("HW_VER", mToken.tokenInfo.hwVersion);
	        LibLog.d(TAG, "## HW_VER:" + mConvert.HexToString(mToken.tokenInfo.hwVersion, 0, mToken.tokenInfo.hwVersion.length));
	        
	        pbResBundle.putByteArray("FW_VER", mToken.tokenInfo.fwVersion);
	        LibLog.d(TAG, "## FW_VER:" + mConvert.HexToString(mToken.tokenInfo.fwVersion, 0, mToken.tokenInfo.fwVersion.length));

	        pbResBundle.putString("RESULT_CODE", "0000");	        
        } catch (Exception e) {
	        LibLog.e(TAG, "!!!! 보안토큰 기본정보 조회중 오류 발생");
			e.printStackTrace();
		}
	}
	
	//보안토큰 애플릿 제어정보 조회
	private void getAppletControlInfo(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// Like getTokenInfo, this reads only cached values. maxCertificates bounds every
			// slot-number check in this class, while authType and cryptoAlgorithm select how
			// storePrivateKey wraps its key.
			pbResBundle.putByteArray("ISSUER_CODE", mToken.tokenInfo.issuerCode);
	        LibLog.d(TAG, "## ISSUER_CODE:" + mConvert.HexToString(mToken.tokenInfo.issuerCode, 0, mToken.tokenInfo.issuerCode.length));
	        
	        pbResBundle.putByte("VERSION", mToken.tokenInfo.tokenSpecVersion);
	        LibLog.d(TAG, "## VERSION:" + mToken.tokenInfo.tokenSpecVersion);
	        
	        pbResBundle.putInt("CERT_MAX_COUNT", mToken.tokenInfo.maxCertificates);
	        LibLog.d(TAG, "## CERT_MAX_COUNT:" + mToken.tokenInfo.maxCertificates);
	        
	        pbResBundle.putByte("SUPPORT_FUNCTION", mToken.tokenInfo.tokenKeyFeature);
	        LibLog.d(TAG, "## SUPPORT_FUNCTION:" + String.format("%02x", mToken.tokenInfo.tokenKeyFeature));
	        
	        pbResBundle.putByte("USER_AUTH_MODE", mToken.tokenInfo.authType);
	        LibLog.d(TAG, "## USER_AUTH_MODE:" + String.format("%02x", mToken.tokenInfo.authType));

	        pbResBundle.putByte("CRYPTO_ALG", mToken.tokenInfo.cryptoAlgorithm);
	        LibLog.d(TAG, "## CRYPTO_ALG:" + String.format("%02x", mToken.tokenInfo.cryptoAlgorithm));
	        
	        // Written only after every field has been copied, so an exception part way leaves
	        // RESULT_CODE at Transmit's default.
	        pbResBundle.putString("RESULT_CODE", "0000");	        
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! 보안토큰 애플릿 제어정보 조회중 오류 발생");
			e.printStackTrace();
		}
	}

	//발행기관 키 및 PIN 상태 조회
	private void getKeyPinStatus(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// One-byte buffer that GetIssueKeyAndPinStatus fills. The three flags below are read
			// from its bits.
			byte[] pbKeyPinStatus = new byte[1];
			
			short comResult = mToken.GetIssueKeyAndPinStatus(pbKeyPinStatus);
			// Written before the branch, so RESULT_CODE carries the token's result on both paths,
			// for example "0000" on success.
			pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
			
	        if(comResult != 0){
		        pbResBundle.putString("ERROR_MESSAGE", "발행기관 키 및 PIN 상태 조회 실패" + mToken.getSW12());
		        getDetailErrorMessage(comResult, pbResBundle);
	        } else{
	        	LibLog.d(TAG, "## 발행기관 키 및 PIN 상태 정보:" + mConvert.HexToString(pbKeyPinStatus, 0, pbKeyPinStatus.length));
	        	
	        	// Each flag is masked and divided by its mask to give 0 or 1. A status of 0x91
	        	// gives 1, 1 and 1; a status of 0x80 gives 1, 0 and 0. The byte is widened to int
	        	// before masking, and the mask keeps only one bit, so the sign bit of 0x80 never
	        	// makes a result negative.
	        	pbResBundle.putInt("ISSUER_KEY_STATUS", (pbKeyPinStatus[0] & 0x80) / 0x80);
	        	pbResBundle.putInt("PIN_INIT_STATUS", (pbKeyPinStatus[0] & 0x10) / 0x10);
	        	pbResBundle.putInt("PIN_VERIFY_STATUS", (pbKeyPinStatus[0] & 0x01));
	        }
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! 발행기관 키 및 PIN 상태 조회중 오류 발생");
			e.printStackTrace();
		}
	}

	//PIN 인증 검증
	private void verifyPin(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// PIN is required, and a missing key gives 0F02 without any command. The length limits
			// come from tokenInfo, so they follow whatever the connected token reported.
			if(!pbReqBundle.containsKey("PIN")){
		        LibLog.e(TAG, "!!!! PIN 입력 오류");
		        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
		        pbResBundle.putString("ERROR_MESSAGE", "PIN 입력 오류");
			} else{
				byte[] pin = pbReqBundle.getByteArray("PIN");
				LibLog.d(TAG, "## Pin Length: " + pin.length);

		        // With a minimum of 6 and a maximum of 16, a 5-byte or a 17-byte PIN fails here
		        // with 0F02. No command is sent for it.
		        if(pin.length < mToken.tokenInfo.minPinLen || pin.length > mToken.tokenInfo.maxPinLen){
			        LibLog.e(TAG, "!!!! PIN 입력범위 오류");
			        
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
			        pbResBundle.putString("ERROR_MESSAGE", "PIN 길이 입력 오류(최소 6자 이상, 최대 16자 이하 입력");
		        } else{
					byte[] pbRetryCount = new byte[1];

					// VerifyPIN fills the one-byte retry counter. Success returns only RESULT_CODE
					// 0000; the counter is reported only on failure.
					short comResult = mToken.VerifyPIN(pin, pbRetryCount);
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
					if(comResult != 0){
				        LibLog.d(TAG, "## 남은 재시도 횟수:" + pbRetryCount[0]);
						// The counter byte is widened to int as a signed value before it goes into
						// the Bundle.
						pbResBundle.putInt("RETRY_COUNT", pbRetryCount[0]);
				        pbResBundle.putString("ERROR_MESSAGE", "PIN 인증 실패" + mToken.getSW12());
				        // Codes 0F03, 0F05 and 0F06 get specific PIN-failure, token-locked and
				        // security-condition texts from the detail lookup. Other codes keep the
				        // generic PIN-failure message.
				        getDetailErrorMessage(comResult, pbResBundle);
					}
		        }
			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! PIN 인증 처리중 오류 발생");
			e.printStackTrace();
		}
	}

	//PIN 저장
	private void putPin(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// Uses the same presence and length checks as verifyPin, but sends PutPIN and returns
			// no retry counter.
			if(!pbReqBundle.containsKey("PIN")){
		        LibLog.e(TAG, "!!!! PIN 입력 오류");
		        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
		        pbResBundle.putString("ERROR_MESSAGE", "PIN 입력 오류");
			} else{
				byte[] pin = pbReqBundle.getByteArray("PIN");

		        if(pin.length < mToken.tokenInfo.minPinLen || pin.length > mToken.tokenInfo.maxPinLen){
			        LibLog.e(TAG, "!!!! PIN 입력범위 오류");
			        
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
			        pbResBundle.putString("ERROR_MESSAGE", "PIN 길이 입력 오류(최소 6자 이상, 최대 16자 이하 입력");
		        } else{
		        	
					short comResult = mToken.PutPIN(pin);
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
					if(comResult != 0){
						pbResBundle.putString("ERROR_MESSAGE", "PIN 저장 실패" + mToken.getSW12());
						getDetailErrorMessage(comResult, pbResBundle);
					}
		        }
			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! PIN 변경 처리중 오류 발생");

			e.printStackTrace();
		}
	}
	
	//난수 생성
	private void getChallenge(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// Both RANDOM_LENGTH and RANDOM_PURPOSE are required. The purpose is read with
			// getByte, so the caller must store it with putByte.
			if(!pbReqBundle.containsKey("RANDOM_LENGTH")){
		        LibLog.e(TAG, "!!!! 난수 길이 입력 오류");
		        
		        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
		        pbResBundle.putString("ERROR_MESSAGE", "난수 길이 입력 오류");
			} else if(!pbReqBundle.containsKey("RANDOM_PURPOSE")){
		        LibLog.e(TAG, "!!!! 난수 사용용도 입력 오류");
		        
		        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
		        pbResBundle.putString("ERROR_MESSAGE", "난수 사용용도 입력 오류");
			} else{
				int randomLength = pbReqBundle.getInt("RANDOM_LENGTH");
				byte randomPurpose = pbReqBundle.getByte("RANDOM_PURPOSE");
				// The purpose selects the allowed length range: 0x00 allows 1 to 256, 0x01 allows
				// 1 to 32, and any other purpose is rejected. For example, purpose 0x01 with
				// length 48 returns 0F02 before any command is sent.
				if(randomPurpose == 0x00){
					if((randomLength < 1) || (randomLength > 256)){
				        LibLog.e(TAG, "!!!! 난수 길이값 입력 오류");
				        
				        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				        pbResBundle.putString("ERROR_MESSAGE", "난수 길이 입력 오류(난수길이는 1 ~ 256 범위 내에서 사용)");
				        
				        return;
					}
				}else if(randomPurpose == 0x01){
					if((randomLength < 1) || (randomLength > 32)){
				        LibLog.e(TAG, "!!!! 난수 길이값 입력 오류");
				        
				        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				        pbResBundle.putString("ERROR_MESSAGE", "난수 길이 입력 오류(난수길이는 1 ~ 32 범위 내에서 사용)");
				        
				        return;
					}
				}else{
			        LibLog.e(TAG, "!!!! 난수 사용용도 입력 오류");
			        
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
			        pbResBundle.putString("ERROR_MESSAGE", "난수 사용용도 입력 오류");
			        
			        return;
				}
				
				// The buffer is sized to the requested length, so on success RANDOM holds exactly
				// randomLength bytes, as filled by GetChallenge.
				byte[] pbRandom = new byte[randomLength];
				
			    short comResult = mToken.GetChallenge(randomPurpose, randomLength, pbRandom);
			    pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
				if(comResult != 0){
			        pbResBundle.putString("ERROR_MESSAGE", "난수 생성 실패" + mToken.getSW12());
			        getDetailErrorMessage(comResult, pbResBundle);
				}else{
					pbResBundle.putByteArray("RANDOM", pbRandom); 
				}
			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! 난수 생성중 오류 발생");
			e.printStackTrace();
		}
	}

	//상호인증
	private void mutualAuthenticate(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// ISSUER_ENC_DATA must be present and exactly 32 bytes long. Anything else gets 0F02
			// without contacting the token.
			if(!pbReqBundle.containsKey("ISSUER_ENC_DATA")){
		        LibLog.e(TAG, "!!!! 발행기관 암호화 데이터 입력 오류");
		        
		        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
		        pbResBundle.putString("ERROR_MESSAGE", "발행기관 암호화 데이터 입력 오류");
			} else{
				byte[] inIssuerEncData = pbReqBundle.getByteArray("ISSUER_ENC_DATA");
				if(inIssuerEncData.length != 32){
			        LibLog.e(TAG, "!!!! 발행기관 암호화 데이터 길이 오류");
			        
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
			        pbResBundle.putString("ERROR_MESSAGE", "발행기관 암호화 데이터 길이 오류");
				} else{
			        // MutualAuthenticate fills a 4-byte buffer, which is returned as
			        // TOKEN_ENC_DATA only when the command returns 0.
			        byte[] pbTokenEncData = new byte[4];
			        short comResult = mToken.MutualAuthenticate(inIssuerEncData, pbTokenEncData);
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
					if(comResult == 0){
						pbResBundle.putByteArray("TOKEN_ENC_DATA", pbTokenEncData);
					} else{
						pbResBundle.putString("ERROR_MESSAGE", "상호인증 실패" + mToken.getSW12());
						getDetailErrorMessage(comResult, pbResBundle);
					} 
				}
			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! 상호인증 처리중 오류 발생");
			e.printStackTrace();
		}
	}

	//인증서 발급목록 정보 조회
	private void getCertificateList(Bundle pbReqBundle, Bundle pbResBundle){
		try{

	    	// In the list, byte 0 is the certificate count and bytes 1 to 7 hold one type per
	    	// slot, with 0x00 meaning empty. outCertificateLength starts as zeros, so empty slots
	    	// report length 0.
	    	byte[] pbCertList = new byte[8];
	    	int[] outCertificateLength = new int[7];

			short comResult = mToken.GetCertificateList(pbCertList);
			if(comResult == 0){
				int[] pbCertLen = new int[1];
				// Sizes are fetched only for occupied slots, using the zero-based slot number. For
				// a list of 02 01 00 03 00 00 00 00, sizes are read for idx 0 and 2, and
				// CERT1_LENGTH and CERT3_LENGTH get values while the rest stay 0.
				for(int idx=0; idx<7; idx++){
		        	if(pbCertList[idx+1] != 0x00){		//인증서가 저장되어 있는 경우
		        		comResult = mToken.GetCertificateSize(idx, pbCertLen);	//idx:인증서 저장위치번호
		        		// The first failed size query stops the loop. Its code becomes
		        		// RESULT_CODE, and no list data is returned.
		        		if(comResult != 0){		//get Certificate Size 커맨드 실패
		        			break;
		        		} else{				//get Certificate Size 커맨드 성공
		        			outCertificateLength[idx] = pbCertLen[0];
		        		}
		        	}
				}
			}
			
			pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
			if(comResult != 0){
		        pbResBundle.putString("ERROR_MESSAGE", "인증서 목록 조회 실패" + mToken.getSW12());
		        getDetailErrorMessage(comResult, pbResBundle);
			} else{
		        LibLog.d(TAG, "## 인증서 발급목록 정보:" + mConvert.HexToString(pbCertList, 0, pbCertList.length));

				// The count byte is widened to int as a signed value. All seven type and length
				// pairs are written whatever maxCertificates is.
				pbResBundle.putInt("CERT_COUNT", pbCertList[0]);
				pbResBundle.putByte("CERT1_TYPE", pbCertList[1]);
				pbResBundle.putByte("CERT2_TYPE", pbCertList[2]);
				pbResBundle.putByte("CERT3_TYPE", pbCertList[3]);
				pbResBundle.putByte("CERT4_TYPE", pbCertList[4]);
				pbResBundle.putByte("CERT5_TYPE", pbCertList[5]);
				pbResBundle.putByte("CERT6_TYPE", pbCertList[6]);
				pbResBundle.putByte("CERT7_TYPE", pbCertList[7]);
				pbResBundle.putInt("CERT1_LENGTH", outCertificateLength[0]);
				pbResBundle.putInt("CERT2_LENGTH", outCertificateLength[1]);
				pbResBundle.putInt("CERT3_LENGTH", outCertificateLength[2]);
				pbResBundle.putInt("CERT4_LENGTH", outCertificateLength[3]);
				pbResBundle.putInt("CERT5_LENGTH", outCertificateLength[4]);
				pbResBundle.putInt("CERT6_LENGTH", outCertificateLength[5]);
				pbResBundle.putInt("CERT7_LENGTH", outCertificateLength[6]);

			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! 인증서 발급목록 정보 조회중 오류 발생");
			e.printStackTrace();
		}
	}

	//인증서 조회
	private void getCertificate(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// CERTIFICATE_INDEX is one-based and must lie between 1 and tokenInfo.maxCertificates.
			// A missing index gets 0F02, while an out-of-range index gets 0F04. The same check
			// repeats in every slot-based handler below.
			if (!pbReqBundle.containsKey("CERTIFICATE_INDEX")) {
				LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
			} else{
				int certIdx = pbReqBundle.getInt("CERTIFICATE_INDEX");
				if((certIdx < 1) || (certIdx > mToken.tokenInfo.maxCertificates)){
					LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F04).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
				} else{
					// Token commands take a zero-based slot, so slot 1 is sent as 0.
					certIdx -= 1;		//certIdx : 0부터 시작
					
					// A 4096-byte scratch buffer that GetCertificateData fills. Only the first
					// outCertificateLength[0] bytes are returned.
					byte[] pbCert = new byte[4096];
					int[] outCertificateLength = new int[1];
					
					// The order is size query, then file selection, then data read. A size of 0
					// sets 0FC5 without selecting the file, and the detail lookup turns that into
					// a "certificate does not exist" message.
					short comResult = mToken.GetCertificateSize(certIdx, outCertificateLength);
					if(comResult == 0){
						LibLog.d(TAG, "## 인증서 크기: " + outCertificateLength[0]);
						
						if(outCertificateLength[0] == 0){		//해당 저장위치에 인증서가 없는 경우
							comResult = 0x0FC5;
						} else{		//해당 저장위치에 인증서가 있는 경우, select File Certificate 커맨드 수행
							comResult = mToken.SelectCertificateFile(certIdx);
							if(comResult == 0){
								comResult = mToken.GetCertificateData(outCertificateLength[0], pbCert);
							}
						}
					}
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
					if(comResult != 0){
				        pbResBundle.putString("ERROR_MESSAGE", "인증서 조회 실패" + mToken.getSW12());
				        getDetailErrorMessage(comResult, pbResBundle);
					}else{
						// Trims the scratch buffer to the reported size, so the returned
						// certificate is, for example, 1200 bytes long rather than 4096.
						byte[] pbCertAdj = new byte[outCertificateLength[0]];
						System.arraycopy(pbCert, 0, pbCertAdj, 0, outCertificateLength[0]);

				        LibLog.d(TAG, "## 인증서 사이즈:" + outCertificateLength[0]);

						pbResBundle.putByteArray("CERTIFICATE", pbCertAdj);
					}
				}
			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! 인증서 조회중 오류 발생");
			e.printStackTrace();
		}
	}

	//인증서 R값 조회
	private void getCertificateR(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			if (!pbReqBundle.containsKey("CERTIFICATE_INDEX")) {
				LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
			} else{
				int certIdx = pbReqBundle.getInt("CERTIFICATE_INDEX");
				if((certIdx < 1) || (certIdx > mToken.tokenInfo.maxCertificates)){
					LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F04).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
				} else{
					certIdx -= 1;		//certIdx : 0부터 시작
					
					// A 20-byte buffer for the R value. The slot's certificate file is selected
					// before GetCertificateR reads it. There is no size check first, so an empty
					// slot is reported with whatever status the token returns.
					byte[] pbCertR =new byte[20];

					short comResult = mToken.SelectCertificateFile(certIdx);
					if(comResult == 0){
						comResult = mToken.GetCertificateR(certIdx, pbCertR);
					}
					
					pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
					if(comResult != 0){
				        pbResBundle.putString("ERROR_MESSAGE", "인증서 R값 조회 실패" + mToken.getSW12());
				        getDetailErrorMessage(comResult, pbResBundle);
					}else{
				        LibLog.d(TAG, "## 인증서 R값:" + mConvert.HexToString(pbCertR, 0, pbCertR.length));

						pbResBundle.putByteArray("CERTIFICATE_R", pbCertR);
					}
				}
			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! 인증서 R값 조회중 오류 발생");
			e.printStackTrace();
		}
	}
	
	//키 길이 조회
	private void getKeyLength(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			if (!pbReqBundle.containsKey("CERTIFICATE_INDEX")) {
				LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
			} else{
				int certIdx = pbReqBundle.getInt("CERTIFICATE_INDEX");
				if((certIdx < 1) || (certIdx > mToken.tokenInfo.maxCertificates)){
					LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F04).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
				} else{
					certIdx -= 1;		//certIdx : 0부터 시작
					
					// A one-byte buffer that GetPublicKeyLength fills for the zero-based slot. It
					// is returned unchanged as the KEY_LENGTH byte.
					byte[] pbClientKeyLength = new byte[1];
					short comResult = mToken.GetPublicKeyLength(certIdx, pbClientKeyLength);
					
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
					if(comResult != 0){
				        pbResBundle.putString("ERROR_MESSAGE", "키 길이 조회 실패" + mToken.getSW12());
				        getDetailErrorMessage(comResult, pbResBundle);
					} else{
				        LibLog.d(TAG, "## 키 길이:" + mConvert.HexToString(pbClientKeyLength, 0, pbClientKeyLength.length));

						pbResBundle.putByte("KEY_LENGTH", pbClientKeyLength[0]);
					}
				}
			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! 키 길이 조회중 오류 발생");
			e.printStackTrace();
		}
	}

	//키 쌍 생성
    private void generateKeyPair(Bundle pbReqBundle, Bundle pbResBundle){
		try{
	        // KEY_TYPE_LENGTH must be 0x01, 0x02, 0x11 or 0x12, and PURPOSE must be 0x01 or 0x02.
	        // PURPOSE also decides how much free capacity GetNewKeyIndex demands: two slots for
	        // 0x01 and one otherwise.
	        byte keyTypeLength;			//키종류 및 키길이 코드
	        byte usage;					//키 생성 용도 코드
	        int keyIndex;				//저장된 키 위치
			
			if(!pbReqBundle.containsKey("KEY_TYPE_LENGTH")){
		        LibLog.e(TAG, "!!!! 키종류 및 키길이 코드 입력 오류");
		        
		        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
		        pbResBundle.putString("ERROR_MESSAGE", "키종류 및 키길이 코드 입력 오류");
			} else{
				keyTypeLength = pbReqBundle.getByte("KEY_TYPE_LENGTH");
		        if((keyTypeLength != 0x01) && (keyTypeLength != 0x02) && (keyTypeLength != 0x11) && (keyTypeLength != 0x12)){
			        LibLog.e(TAG, "!!!! 키종류 및 키길이 코드 입력 오류");
			        
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
			        pbResBundle.putString("ERROR_MESSAGE", "키종류 및 키길이 코드 입력 오류");
		        } else{
					if(!pbReqBundle.containsKey("PURPOSE")){
				        LibLog.e(TAG, "!!!! 키 생성 용도코드 입력 오류");
				        
				        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				        pbResBundle.putString("ERROR_MESSAGE", "키 생성 용도코드 입력 오류");
					} else{
						usage = pbReqBundle.getByte("PURPOSE");
				        if((usage != 0x01) && (usage != 0x02)){
					        LibLog.e(TAG, "!!!! 키 생성 용도코드 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "키 생성 용도코드 입력 오류");
				        } else{
							short comResult = 0x0F00;
							// The result is a one-based slot number. A value of 0 means capacity
							// was insufficient, and -1 means reading the certificate list failed.
							keyIndex = GetNewKeyIndex(usage);
				        	if(keyIndex == 0){
					            LibLog.e(TAG, "!!!! 키 생성 가능 개수 초과");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F07).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "키 생성 가능 개수 초과");
				        	}else if(keyIndex == -1){
		        				LibLog.e(TAG, "!!!! 키 생성 가능 위치 조회 실패");

				        		pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0FC4).toUpperCase());
				        		pbResBundle.putString("ERROR_MESSAGE", "키 생성 가능 위치 조회 실패" + mToken.getSW12());
				        		// comResult still holds 0x0F00 here, which the detail lookup does
				        		// not list. The lookup-failure message set just above therefore
				        		// stays.
				        		getDetailErrorMessage(comResult, pbResBundle);
				        	}else{
								// The low nibble times 128 gives the modulus size: 0x01 and 0x11
								// give 128 bytes, 0x02 and 0x12 give 256 bytes. The exponent
								// always gets a 4-byte buffer.
								byte[] pbClientKeyModulus = new byte[((keyTypeLength & 0x000000FF)&0x0F) * 128];  //하위 nibble만 취함
			        			byte[] pbClientKeyExponent = new byte[4];
			        			
			        			// The one-based slot number goes straight to GenerateKeyPair,
			        			// whereas the certificate handlers pass zero-based numbers.
			        			comResult = mToken.GenerateKeyPair(keyIndex, keyTypeLength, pbClientKeyModulus, pbClientKeyExponent);

						        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
			                    if(comResult != 0){
							        pbResBundle.putString("ERROR_MESSAGE", "키 쌍 생성 실패" + mToken.getSW12());
							        getDetailErrorMessage(comResult, pbResBundle);
				        		} else{
				        			// On success the slot is reserved. createdKeyIndex[0] counts
				        			// reservations and the slot's own entry becomes 0xFF.
				        			// GetNewKeyIndex then skips that slot and counts it against
				        			// capacity until pushCertificate for the same slot clears it.
				        			mToken.tokenInfo.createdKeyIndex[0]++;								//임시관리 인증서목록변수의 발급건수 증가
				        			mToken.tokenInfo.createdKeyIndex[keyIndex] = (byte)0xFF;	//임시관리 인증서목록변수의 특정 인증서 위치에 0xFF 기록

						        	LibLog.d(TAG, "## Modulus:" + mConvert.HexToString(pbClientKeyModulus, 0, pbClientKeyModulus.length));
						        	LibLog.d(TAG, "## Public exponent:" + mConvert.HexToString(pbClientKeyExponent, 0, pbClientKeyExponent.length));
						        	LibLog.d(TAG, "## 공개키 위치번호:" + keyIndex);
						        		
						        	pbResBundle.putByteArray("MODULUS", pbClientKeyModulus);
						        	pbResBundle.putByteArray("EXPONENT", pbClientKeyExponent);
						        	// KEY_INDEX is one-based, the same number a caller later
						        	// passes as CERTIFICATE_INDEX. pushCertificate with index 3,
						        	// for example, clears createdKeyIndex[3].
						        	pbResBundle.putInt("KEY_INDEX", keyIndex);
				        		}
				        	}
				        }
			        }
		        }
			}
        } catch(Exception e) {
	        LibLog.e(TAG, "!!!! 키 쌍 생성중 오류 발생");
			e.printStackTrace();
        }
	}
	
	//개인키 주입
	private void storePrivateKey(Bundle pbReqBundle, Bundle pbResBundle){
		try{
	        byte keyTypeLength;			//키종류 및 키길이 코드
	        
	        // Only the arrays for the chosen key form are filled. The plain form uses modulus and
	        // private exponent, while the CRT form uses the five CRT parts.
	        byte[] inModulus = null;
	        byte[] inPrivateExponent = null;
	        byte[] inPrime1 = null;
	        byte[] inPrime2 = null;
	        byte[] inExponent1 = null;
	        byte[] inExponent2 = null;
	        byte[] inCoefficient = null;	        
			if(!pbReqBundle.containsKey("KEY_TYPE_LENGTH")){
		        LibLog.e(TAG, "!!!! 키종류 및 키길이 코드 입력 오류");
		        
		        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
		        pbResBundle.putString("ERROR_MESSAGE", "키종류 및 키길이 코드 입력 오류");
			} else{
				keyTypeLength = pbReqBundle.getByte("KEY_TYPE_LENGTH");
		        if((keyTypeLength != 0x01) && (keyTypeLength != 0x02) && (keyTypeLength != 0x11) && (keyTypeLength != 0x12)){
			        LibLog.e(TAG, "!!!! 키종류 및 키길이 코드 입력 오류");
			        
			        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
			        pbResBundle.putString("ERROR_MESSAGE", "키종류 및 키길이 코드 입력 오류");
		        } else{
		        	// The low nibble is 1 or 2, and final_keyLength is 64 or 128 bytes, the
		        	// required size of each CRT part. For example, 0x12 gives 2 × 64 = 128, and
		        	// 0x11 gives 64.
		        	int keyLength = keyTypeLength & 0x000000F;				//끝자리만 취함, 키길이
		        	int final_keyLength = keyLength * 64;					//CRT 구성요소 하나의 길이
			        // Codes 0x01 and 0x02 take MODULUS and PRIVATE_EXPONENT, each required to be
			        // 128 or 256 bytes. They are later copied back to back after the 2-byte
			        // header.
			        if((keyTypeLength == 0x01) || (keyTypeLength == 0x02)){		//개인키 키종류 및 키길이 코드에 따른 개인키 입력값의 길이검증
			        	if(!pbReqBundle.containsKey("MODULUS")){
					        LibLog.e(TAG, "!!!! Modulus 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "Modulus 입력 오류");
			        		
					        return;
			        	} else{
			        		inModulus = pbReqBundle.getByteArray("MODULUS");
			        		LibLog.e(TAG, mConvert.HexToString(inModulus, 0, inModulus.length));
			        		if((inModulus.length != 128) && (inModulus.length != 256)){  
					            LibLog.e(TAG, "!!!! Modulus 입력 오류");
					            
						        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						        pbResBundle.putString("ERROR_MESSAGE", "Modulus 입력 오류");
						        
						        return;
			        		}
			        	}
			        	
			        	if(!pbReqBundle.containsKey("PRIVATE_EXPONENT")){
					        LibLog.e(TAG, "!!!! Private exponent 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "Private exponent 입력 오류");
			        		
					        return;
			        	} else{
			        		inPrivateExponent = pbReqBundle.getByteArray("PRIVATE_EXPONENT");
			        		LibLog.e(TAG, "!!! inPrivateExponent length:" + inPrivateExponent.length);
			        		if((inPrivateExponent.length != 128) && (inPrivateExponent.length != 256)){ 	
					            LibLog.e(TAG, "!!!! Private exponent 입력 오류");
					            
						        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						        pbResBundle.putString("ERROR_MESSAGE", "Private exponent 입력 오류");
						        
						        return;
			        		}
			        	}
			        } else{	//(keyTypeLength == 0x11) || ((keyTypeLength == 0x12))
			        	if((keyTypeLength != 0x11) && (keyTypeLength != 0x12)){
					        LibLog.e(TAG, "!!!! 키종류 및 키길이 코드 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "키종류 및 키길이 코드 입력 오류");
					        
					        return;
			        	}
			        	
			        	// Each CRT part must be present and exactly final_keyLength bytes long:
			        	// 128 bytes for 0x12 and 64 bytes for 0x11. The first missing or wrong
			        	// part returns 0F02 immediately.
			        	if(!pbReqBundle.containsKey("CRT_PRIME1")){
					        LibLog.e(TAG, "!!!! Prime-1 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "Prime-1 입력 오류");
			        		
					        return;
			        	} else{
			        		inPrime1 = pbReqBundle.getByteArray("CRT_PRIME1");
			        		LibLog.e(TAG, "!!! inPrime1 length:" + inPrime1.length);
			        		if(inPrime1.length != final_keyLength){ 
					            LibLog.e(TAG, "!!!! Prime-1 입력 오류");
					            
						        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						        pbResBundle.putString("ERROR_MESSAGE", "Prime-1 입력 오류");
						        
						        return;
			        		}
			        	}
			        	
			        	if(!pbReqBundle.containsKey("CRT_PRIME2")){
					        LibLog.e(TAG, "!!!! Prime-2 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "Prime-2 입력 오류");
			        		
					        return;
			        	} else{
			        		inPrime2 = pbReqBundle.getByteArray("CRT_PRIME2");
			        		LibLog.e(TAG, "!!! inPrime2 length:" + inPrime2.length);
			        		if(inPrime2.length != final_keyLength){	
					            LibLog.e(TAG, "!!!! Prime-2 입력 오류");
					            
						        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						        pbResBundle.putString("ERROR_MESSAGE", "Prime-2 입력 오류");
						        
						        return;
			        		}
			        	}
			        	
			        	if(!pbReqBundle.containsKey("CRT_EXPONENT1")){
					        LibLog.e(TAG, "!!!! Exponent-1 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "Exponent-1 입력 오류");
			        		
					        return;
			        	} else{
			        		inExponent1 = pbReqBundle.getByteArray("CRT_EXPONENT1");
			        		LibLog.e(TAG, "!!! inExponent1 length:" + inExponent1.length);
			        		if(inExponent1.length != final_keyLength){
					            LibLog.e(TAG, "!!!! Exponent-1 입력 오류");
					            
						        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						        pbResBundle.putString("ERROR_MESSAGE", "Exponent-1 입력 오류");
						        
						        return;
			        		}
			        	}
			        	
			        	if(!pbReqBundle.containsKey("CRT_EXPONENT2")){
					        LibLog.e(TAG, "!!!! Exponent-2 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "Exponent-2 입력 오류");
			        		
					        return;
			        	} else{
			        		inExponent2 = pbReqBundle.getByteArray("CRT_EXPONENT2");
			        		LibLog.e(TAG, "!!! inExponent2 length:" + inExponent2.length);
			        		if(inExponent2.length != final_keyLength){
					            LibLog.e(TAG, "!!!! Exponent-2 입력 오류");
					            
						        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						        pbResBundle.putString("ERROR_MESSAGE", "Exponent-2 입력 오류");
						        
						        return;
			        		}
			        	}
			        	
			        	if(!pbReqBundle.containsKey("CRT_COEFFICIENT")){
					        LibLog.e(TAG, "!!!! Coefficient 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "Coefficient 입력 오류");
			        		
					        return;
			        	} else{
			        		inCoefficient = pbReqBundle.getByteArray("CRT_COEFFICIENT");
			        		LibLog.e(TAG, "!!! inCoefficient length:" + inCoefficient.length);
			        		if(inCoefficient.length != final_keyLength){
					            LibLog.e(TAG, "!!!! Coefficient 입력 오류");
					            
						        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						        pbResBundle.putString("ERROR_MESSAGE", "Coefficient 입력 오류");
						        
						        return;
			        		}
			        	}
			        }
			        
					short comResult = 0x0F00;
					// Asks GetNewKeyIndex with usage 0x02, which needs only one free slot.
					int tmpKeyindex = GetNewKeyIndex((byte)0x02);
					if(tmpKeyindex == 0){
			            LibLog.e(TAG, "!!!! 키 저장 가능 개수 초과");

						pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F07).toUpperCase());
						pbResBundle.putString("ERROR_MESSAGE", "키 저장 가능 개수 초과");
					} else if(tmpKeyindex == -1){
        				LibLog.e(TAG, "!!!! 키 저장 위치 조회 실패");

						pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0FC4).toUpperCase());
						pbResBundle.putString("ERROR_MESSAGE", "키 저장 위치 조회 실패" + mToken.getSW12());
						// comResult is still 0x0F00 here, so the detail lookup leaves the
						// lookup-failure message in place.
						getDetailErrorMessage(comResult, pbResBundle);
					} else{
						byte[] sessionkey =null;
				        
						// When the upper nibble of authType is 0x20, this code makes its own
						// 16-byte session key and gives the token an RSA-encrypted copy. Any other
						// value takes the session key from mToken.getSessionKey(). For example,
						// authType 0x21 masks to 0x20 and takes the first path, while 0x81 takes
						// the second.
						if((byte)(mToken.tokenInfo.authType&0xF0) == 0x20){  //대칭키 키관리 설정
							comResult = mToken.GetPublicKeyForEncrypt();		//mToken.tokenInfo.pubKeyForEnc에 대칭키 암호화용 보안토큰 공개키 저장
							if(comResult != 0){
					            LibLog.e(TAG, "!!!! 대칭키 암호화를 위한 공개키 조회 실패");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "대칭키 암호화를 위한 공개키 조회 실패" + mToken.getSW12());
								getDetailErrorMessage(comResult, pbResBundle);
								
								return; 
							}

							
							HSMCrypt mCryptoRSA;
							// Selector 0x80 is used for every RSA-side step in this class: key
							// wrapping here, signature padding and decryption unpadding. Debug
							// mode passes an extra argument to the constructor.
							if(LibLog.isDebugMode()) mCryptoRSA = new HSMCrypt((byte)0x80, "MTKCrypto");
							else mCryptoRSA = new HSMCrypt((byte)0x80);
							RSAPublicKey tmpPubKey = mToken.tokenInfo.pubKeyForEnc;

							byte[] symmetricKey1 = new byte[16];
							byte[] encSymmetricKey;
							try {
								// The plain 16-byte key is kept as sessionkey to encrypt the
								// private-key chunks below. Only its RSA-encrypted form is sent to
								// the token.
								mCryptoRSA.generateRandom(symmetricKey1, 0, symmetricKey1.length);
								encSymmetricKey = mCryptoRSA.EncryptSymmKey(symmetricKey1, tmpPubKey);
								sessionkey = symmetricKey1;
							} catch (HSMCryptException e) {
						        LibLog.e(TAG, "!!!! 대칭키 암호화시 오류 발생");
						        
								pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F00).toUpperCase());
								String emsg = e.getMessage(); 
								if (emsg == null) emsg = "";
								pbResBundle.putString("ERROR_MESSAGE", emsg);

								return;
							} 
							
							byte inP2 = (byte)0x88;
							// Both steps must return 0 before the chunk loop starts; each returns
							// early with its own code and message if it fails. InitializeCrypto
							// runs first, then PerformCrypto hands over the encrypted key.
							comResult = mToken.InitializeCrypto((byte)0x08, inP2);  
							if(comResult != 0){
						        LibLog.e(TAG, "!!!! 암호화된 대칭키 임시 저장 초기화 오류 발생(InitializeCrypto)");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "암호화된 대칭키 임시 저장 초기화 실패" + mToken.getSW12()); 
								getDetailErrorMessage(comResult, pbResBundle);

								return; 
							}

							comResult = mToken.PerformCrypto(encSymmetricKey, null, encSymmetricKey.length);
							if(comResult != 0){
						        LibLog.e(TAG, "!!!! 암호화된 대칭키 임시 저장 수행 오류 발생(PerformCrypto)");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "암호화된 대칭키 임시 저장 수행 실패" + mToken.getSW12()); 
								getDetailErrorMessage(comResult, pbResBundle);

								return; 
							}								
						} else{    //보안토큰에서 세션키 취득
							// A session key from the token must be non-null and a multiple of 8
							// bytes. A 16-byte key passes, while a 20-byte key fails with 0F00.
							sessionkey = mToken.getSessionKey();
							if(sessionkey == null){
						        LibLog.e(TAG, "!!!! 개인키 암호화를 위한 세션키 취득 실패");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F00).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "개인키 암호화를 위한 세션키 취득 실패");
								return;
							}
							LibLog.d(TAG, "## sessionkey length: "+ sessionkey.length);

							if(sessionkey.length % 8  != 0){   //세션키 길이 체크
								LibLog.e(TAG, "!!!! 개인키 암호화를 위한 세션키 취득 오류");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F00).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "개인키 암호화를 위한 세션키 취득 오류");
								return;
							}
						}

			            // Byte 0 is the key form (0x02 plain, 0x03 CRT), and byte 1 is
			            // final_keyLength / 2, which is 32 or 64 in both branches. For 0x12 the
			            // CRT parts start at 2, 130, 258, 386 and 514 and end exactly at 642. A
			            // plain 256-byte key puts the exponent at 258, and bytes 514 to 641 stay
			            // zero.
			            byte[] inPrivatekey = new byte[642];
		                if((keyTypeLength == 0x01) || (keyTypeLength == 0x02)){		//일반키 데이터 생성
		                	inPrivatekey[0] = 0x02;			//KeyID
				            inPrivatekey[1] = (byte) ((final_keyLength / 2)&0x000000FF);
		                	System.arraycopy(inModulus, 0, inPrivatekey, 0+2, inModulus.length);
		                	System.arraycopy(inPrivateExponent, 0, inPrivatekey, inModulus.length + 2, inPrivateExponent.length);
		                } else{		//CRT키 데이터 생성
		                	inPrivatekey[0] = 0x03;			//KeyID
				            inPrivatekey[1] = (byte) ((final_keyLength*2 / 4)&0x000000FF);
		                	System.arraycopy(inPrime1, 0, inPrivatekey, 0+2, final_keyLength);
		                	System.arraycopy(inPrime2, 0, inPrivatekey, final_keyLength + 2, final_keyLength);
		                	System.arraycopy(inExponent1, 0, inPrivatekey, final_keyLength * 2 + 2, final_keyLength);
		                	System.arraycopy(inExponent2, 0, inPrivatekey, final_keyLength * 3 + 2, final_keyLength);
		                	System.arraycopy(inCoefficient, 0, inPrivatekey, final_keyLength * 4 + 2, final_keyLength);
		                }

						HSMCrypt mCryptoSymm;
						int offset = 0;
						int encPrivateKeyLength = 230;
		                int remainSize;
						byte[] inPrivateKeyBlock, encPrivateKey;
				        byte tmpP1; //Initialize Crypto 커맨드에서 사용할 P1(알고리즘 설정)
				        byte tmpP2; //Initialize Crypto 커맨드에서 사용할 P2(키 사용설정)
				        byte tmpIVLen; //Initialize Crypto 커맨드에서 사용할 IV 길이

					    try{
							// cryptoAlgorithm sets three linked values: P1, IV length and the
							// HSMCrypt selector. 0x20 gives 0x29, 16 and 0x20; 0x40 gives 0x49, 16
							// and 0x40; anything else gives 0x19, 8 and 0x10. The P1 and IV length
							// sent to the token describe the cipher HSMCrypt uses here, so the
							// three values change together.
							if(mToken.tokenInfo.cryptoAlgorithm == 0x20){
						        tmpP1 = 0x29;
						        tmpIVLen = 16;
								if(LibLog.isDebugMode()) mCryptoSymm = new HSMCrypt((byte)0x20, "MTKCrypto");
								else mCryptoSymm = new HSMCrypt((byte)0x20);
							} else if(mToken.tokenInfo.cryptoAlgorithm == 0x40){
						        tmpP1 = 0x49;
						        tmpIVLen = 16;
								if(LibLog.isDebugMode()) mCryptoSymm = new HSMCrypt((byte)0x40, "MTKCrypto");
								else mCryptoSymm = new HSMCrypt((byte)0x40);
							} else{
						        tmpP1 = 0x19;
						        tmpIVLen = 8;
								if(LibLog.isDebugMode()) mCryptoSymm = new HSMCrypt((byte)0x10, "MTKCrypto");
								else mCryptoSymm = new HSMCrypt((byte)0x10);
							}
					    } catch (HSMCryptException e) {
					        LibLog.e(TAG, "!!!! 암호화 알고리즘 초기화 오류 발생(new HSMCrypt)");

							pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F00).toUpperCase());
							String emsg = e.getMessage(); 
							if (emsg == null) emsg = "";
							pbResBundle.putString("ERROR_MESSAGE", emsg);
			     
					        return;
					    }
			        
					    // 642 bytes are processed in 230-byte steps at offsets 0, 230 and 460. The
					    // last chunk is 642 − 460 = 182 bytes, after which offset becomes 690 and
					    // the loop ends. That gives three rounds of initialize, encrypt and store.
					    do{	//개인키 데이터를 230바이트 단위로 나누어 암호화 후 보안토큰에 저장
							if((offset + encPrivateKeyLength) > PRIVATEKEY_SIZE){
								remainSize = PRIVATEKEY_SIZE - offset;
								inPrivateKeyBlock = new byte[remainSize];      
								
								System.arraycopy(inPrivatekey, offset, inPrivateKeyBlock, 0, remainSize);
							} else{		
								inPrivateKeyBlock = new byte[encPrivateKeyLength];      
								System.arraycopy(inPrivatekey, offset, inPrivateKeyBlock, 0, encPrivateKeyLength);
							}

							// P2 is the one-based slot number plus 0x90 when the upper nibble of
							// authType is 0x80, and plus 0x80 otherwise. Slot 3 gives 0x93 or
							// 0x83.
							if ((byte)(mToken.tokenInfo.authType&0xF0) == (byte)0x80)	tmpP2 = (byte)(tmpKeyindex + 0x90);
							else tmpP2 = (byte)(tmpKeyindex + 0x80);
							// Initialization is repeated before every chunk, so each chunk is sent
							// under a fresh InitializeCrypto with the same P1, P2 and IV length.
							comResult = mToken.InitializeCrypto(tmpP1, tmpP2, tmpIVLen);   
							if(comResult != 0){
						        LibLog.e(TAG, "!!!! 개인키 복호화를 위한 초기화 오류 발생(InitializeCrypto)");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "개인키 복호화를 위한 초기화 실패" + mToken.getSW12());
								getDetailErrorMessage(comResult, pbResBundle);
			
						        return;
							}
					        
							try {
								// Every chunk is encrypted separately with the same session key,
								// so the encrypted length may differ from the plaintext chunk
								// length. StorePrivateKey is given the encrypted length.
								encPrivateKey = mCryptoSymm.EncryptPrivateKey(1, sessionkey, inPrivateKeyBlock);
							} catch (HSMCryptException e) {
						        LibLog.e(TAG, "!!!! 개인키 암호화시 오류 발생(EncryptPrivateKey)");
						        
								pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F00).toUpperCase());
								String emsg = e.getMessage(); 
								if (emsg == null) emsg = "";
								pbResBundle.putString("ERROR_MESSAGE", emsg);
				 
								return;
							}    

							// StorePrivateKey receives the plaintext offset (0, 230 or 460). The
							// first failure ends the loop; chunks already stored remain, and the
							// slot is not reserved.
							comResult = mToken.StorePrivateKey( offset, encPrivateKey, encPrivateKey.length);    //Stored Private Key 커맨드 수행	     
							if(comResult != 0) break;  
							offset += encPrivateKeyLength;

					    }while(offset <= PRIVATEKEY_SIZE);

						pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
						if(comResult != 0){
					        pbResBundle.putString("ERROR_MESSAGE", "개인키 주입 실패" + mToken.getSW12());

							getDetailErrorMessage(comResult, pbResBundle);

							return; 
						} else{
		        			// Reserves the slot exactly as generateKeyPair does, so later slot
		        			// searches skip it until a certificate is pushed there.
		        			mToken.tokenInfo.createdKeyIndex[0]++;								//임시관리 인증서목록변수의 발급건수 증가
		        			mToken.tokenInfo.createdKeyIndex[tmpKeyindex] = (byte)0xFF;	//임시관리 인증서목록변수의 특정 인증서 위치에 0xFF 기록
		        			LibLog.d(TAG, "## 임시관리 인증서목록정보:" + mConvert.HexToString(mToken.tokenInfo.createdKeyIndex, 0, mToken.tokenInfo.createdKeyIndex.length));
		        			LibLog.d(TAG, "## 저장된 키 위치번호:" + tmpKeyindex);
							pbResBundle.putInt("KEY_INDEX", tmpKeyindex);
						}
					}
				}
			}
		} catch(Exception e) {
	        LibLog.e(TAG, "!!!! 개인키 주입중 오류 발생");
			e.printStackTrace();
		}
	}
	
	//공개키 주입
	private void storePublicKey(Bundle pbReqBundle, Bundle pbResBundle){
		try{
	        int keyIndex;

			if(!pbReqBundle.containsKey("KEY_INDEX")){
		        LibLog.e(TAG, "!!!! 키 저장위치번호 입력 오류");
		        
		        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
		        pbResBundle.putString("ERROR_MESSAGE", "키 저장위치번호 입력 오류");
			} else{
				// KEY_INDEX is one-based and checked against maxCertificates, then made zero-based
				// for PutPublicKey.
				keyIndex = pbReqBundle.getInt("KEY_INDEX");
				if((keyIndex < 1) || (keyIndex > mToken.tokenInfo.maxCertificates)){
					LibLog.e(TAG, "!!!! 키 저장위치번호 입력 오류: " + keyIndex);

					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F04).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "키 저장위치번호 입력 오류");
				} else{
					keyIndex -= 1;		//keyIndex : 0부터 시작
			        if(!pbReqBundle.containsKey("KEY_LENGTH")){
				        LibLog.e(TAG, "!!!! 키 길이 입력 오류");
				        
				        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				        pbResBundle.putString("ERROR_MESSAGE", "키 길이 입력 오류");
			        } else{
			        	// KEY_LENGTH is a byte code: 0x20 requires a 128-byte modulus and 0x40 a
			        	// 256-byte modulus, from keyLength × 4. PUBLIC_EXPONENT must be exactly 4
			        	// bytes.
			        	int keyLength = pbReqBundle.getByte("KEY_LENGTH");
			        	if((keyLength != 0x20) && (keyLength != 0x40)){
					        LibLog.e(TAG, "!!!! 키 길이 입력 오류");
					        
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "키 길이 입력 오류");
			        	} else{
					        if(!pbReqBundle.containsKey("MODULUS")){
						        LibLog.e(TAG, "!!!! Modulus 입력 오류");
						        
						        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						        pbResBundle.putString("ERROR_MESSAGE", "Modulus 입력 오류");
				        		
						        return;
				        	} else{
				        		byte[] inModulus = pbReqBundle.getByteArray("MODULUS");
						        if(inModulus.length != keyLength * 4){
						            LibLog.e(TAG, "!!!! Modulus 입력 오류");
						            
							        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
							        pbResBundle.putString("ERROR_MESSAGE", "Modulus 입력 오류");
							        
							        return;
				        		}
				        		
					        	if(!pbReqBundle.containsKey("PUBLIC_EXPONENT")){
							        LibLog.e(TAG, "!!!! Public exponent 입력 오류");
							        
							        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
							        pbResBundle.putString("ERROR_MESSAGE", "Public exponent 입력 오류");
					        		
							        return;
					        	} else{
					        		byte[] inPublicExponent = pbReqBundle.getByteArray("PUBLIC_EXPONENT");
							        if(inPublicExponent.length != 4){
							            LibLog.e(TAG, "!!!! Public exponent 입력 오류");
							            
								        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
								        pbResBundle.putString("ERROR_MESSAGE", "Public exponent 입력 오류");
								        
								        return;
							        } else{
							        	// The layout is type byte 0x01, the length code, the
							        	// modulus from offset 2, and then the 4-byte exponent. A
							        	// 128-byte modulus puts the exponent at 130, and the rest
							        	// of the 262 bytes stays zero.
							        	byte[] inPublicKey = new byte[PUBLICKEY_SIZE];
							        	inPublicKey[0] = 0x01;
							        	inPublicKey[1] = (byte)(keyLength&0x000000FF);
							        	System.arraycopy(inModulus, 0, inPublicKey, 2, inModulus.length);			
							        	System.arraycopy(inPublicExponent, 0, inPublicKey, inModulus.length+2, inPublicExponent.length);			
								        
								        short comResult = mToken.PutPublicKey(keyIndex, inPublicKey);     //Put Public Key 커맨드
								        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
		                            	if(comResult == 0){
		                            		String tmpModel;
		                            		// After a successful store, one specific model string,
		                            		// compared in its hex form, with firmware bytes 01 00
		                            		// or 00 01 also gets UpdateKeyLengthToKeyInfoFile with
		                            		// the length code. A first model byte of 0 yields
		                            		// "00", which never matches.
		                            		if(mToken.tokenInfo.tokenModel[0] != 0x00)	tmpModel=mConvert.HexToString(mToken.tokenInfo.tokenModel, 0, mToken.tokenInfo.tokenModel.length).toUpperCase();
		                            		else tmpModel="00";
		                            		boolean bTargetModel = tmpModel.equals("544D4E34303732202020202020202020");
		                            		if((bTargetModel && (mToken.tokenInfo.fwVersion[0] == 0x01) && (mToken.tokenInfo.fwVersion[1] == 0x00)) || 
		                            		  (bTargetModel && (mToken.tokenInfo.fwVersion[0] == 0x00) && (mToken.tokenInfo.fwVersion[1] == 0x01))) {  //특정 모델/펌웨어에 키크기코드값 추가 반영
		                            			LibLog.i(TAG, "** 0100");
		                            			comResult =mToken.UpdateKeyLengthToKeyInfoFile(keyIndex, (byte)keyLength);
		        				        	}
		                            	}

									    if(comResult != 0){
								    		pbResBundle.putString("ERROR_MESSAGE", "공개키 주입 실패" + mToken.getSW12());
								    		
								    		getDetailErrorMessage(comResult, pbResBundle);
							    		}
							    }
						    }
				        }
			        }
		        }
			}
		}
		} catch(Exception e) {
	        LibLog.e(TAG, "!!!! 공개키 주입중 오류 발생");
			e.printStackTrace();
		}
	}
	
	//인증서 저장
	private void pushCertificate(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// Required inputs are checked in order: slot number, a non-zero CERTIFICATE_TYPE byte,
			// CERTIFICATE_LENGTH other than 0, and a non-empty CERTIFICATE. CERTIFICATE_R is
			// optional but must be 20 bytes when given. The length value is passed on as given,
			// separately from the array.
			if (!pbReqBundle.containsKey("CERTIFICATE_INDEX")) {
				LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
			} else{
				int certIdx = pbReqBundle.getInt("CERTIFICATE_INDEX");
				if((certIdx < 1) || (certIdx > mToken.tokenInfo.maxCertificates)){
					LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F04).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
				} else{
					certIdx -= 1;		//certIdx : 0부터 시작

					if(!pbReqBundle.containsKey("CERTIFICATE_TYPE"))	{
						LibLog.e(TAG, "!!!! 인증서 종류코드 입력 오류");

						pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						pbResBundle.putString("ERROR_MESSAGE", "인증서 인증서 종류코드 입력 오류");
					} else{
						byte bCertType = pbReqBundle.getByte("CERTIFICATE_TYPE");
						if (bCertType == 0x00) {
							LibLog.e(TAG, "!!!! 인증서 종류코드 입력 오류");

							pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
							pbResBundle.putString("ERROR_MESSAGE", "인증서 종류코드 입력 오류");
						} else{
							byte[] bCertR = null;
							if (pbReqBundle.containsKey("CERTIFICATE_R")) {		//선택입력 항목
								bCertR = pbReqBundle.getByteArray("CERTIFICATE_R");
								if (bCertR.length != 20) {
									LibLog.e(TAG, "!!!! 인증서 R값 길이 오류");

									pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
									pbResBundle.putString("ERROR_MESSAGE", "인증서 R값 길이 오류(인증서 R값의 길이 = 20bytes)");

									return;
								}
							}

							if(!pbReqBundle.containsKey("CERTIFICATE_LENGTH"))	{
								LibLog.e(TAG, "!!!! 인증서 길이 입력 오류");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "인증서 길이 입력 오류");
							} else{
								int inCertLength = pbReqBundle.getInt("CERTIFICATE_LENGTH");
								if (inCertLength == 0) {
									LibLog.e(TAG, "!!!! 인증서 길이 입력 오류");

									pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
									pbResBundle.putString("ERROR_MESSAGE", "인증서 길이 입력 오류");
								} else{
									if(!pbReqBundle.containsKey("CERTIFICATE"))	{
										LibLog.e(TAG, "!!!! 인증서 데이터 입력 오류");

										pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
										pbResBundle.putString("ERROR_MESSAGE", "인증서 데이터 입력 오류");
									} else{
										byte[] inCertificate = pbReqBundle.getByteArray("CERTIFICATE");
										if (inCertificate.length == 0) {
											LibLog.e(TAG, "!!!! 인증서 데이터 입력 오류");

											pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
											pbResBundle.putString("ERROR_MESSAGE", "인증서 데이터 입력 오류");
										} else {
											// Writes happen in order: data, the optional R value,
											// size, then the list entry. Each failure returns with
											// its own code, and earlier writes stay on the token.
											// These branches do not run the detail lookup.
											short comResult = mToken.PutCertificate(certIdx, inCertificate, inCertLength);		//Put Certificate 커맨드 수행
			            					if(comResult != 0){
						        				pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
												pbResBundle.putString("ERROR_MESSAGE", "인증서 데이터 저장 실패" + mToken.getSW12());

			            					}else{
												if(bCertR != null){		//Put Certificate R 커맨드 수행
													comResult = mToken.PutCertificateR(certIdx, bCertR);
													if(comResult != 0){
						        						pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
														pbResBundle.putString("ERROR_MESSAGE", "인증서 R값 저장 실패" + mToken.getSW12());

														return; 
													}
												}
			            						
			            						comResult = mToken.PutCertificateSize(certIdx, inCertLength);		//Put Certificate Size 커맨드 수행
			            						if(comResult != 0){
						        					pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
													pbResBundle.putString("ERROR_MESSAGE", "인증서 길이 저장 실패" + mToken.getSW12());

													return;
			            						}else{
													byte[] bCertInfo= new byte[8];
													short temp = (short) (certIdx+1);
													// Reads the 8-byte list, raises the count only if
													// the slot's type was 0, stores the new type, and
													// writes the list back. With 01 02 00 ..., pushing
													// type 05 to slot 2 gives 02 02 05 .... Pushing to
													// an occupied slot keeps the count.
													comResult = mToken.GetCertificateList(bCertInfo);
													if(comResult == 0){
														LibLog.d(TAG, "!#### inCertificateIndex: " + certIdx);
														LibLog.d(TAG, "!#### certificateList: "+ mConvert.HexToString(bCertInfo, 0, bCertInfo.length));
														if(bCertInfo[temp] == 0x00) bCertInfo[0]++;
														bCertInfo[temp] = bCertType;
														
														comResult = mToken.UpdateCertificateList(bCertInfo);
													}
													pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());										
													if(comResult == 0){  //임시관리 인증서 목록 변수에 인증서 등록 정보 반영
													    // Clears any reservation that generateKeyPair or
													    // storePrivateKey made for this slot. The
													    // reservation count drops only when the slot was
													    // actually reserved.
													    if(mToken.tokenInfo.createdKeyIndex[certIdx+1] != 0) mToken.tokenInfo.createdKeyIndex[0]--;
													    mToken.tokenInfo.createdKeyIndex[certIdx+1] = 0;   
													} else{
														pbResBundle.putString("ERROR_MESSAGE", "인증서 등록 정보(인증서 저장개수와 인증서종류) 저장 실패" + mToken.getSW12()); 
														getDetailErrorMessage(comResult, pbResBundle);
													} 
			            						}
			            					}
	        							}
			        				}
								}
							}
			        	}
		        	}
		        }
			}
		} catch(Exception e) {
	        LibLog.e(TAG, "!!!! 인증서 저장중 Exception 오류 발생");
			e.printStackTrace();
		}
	}
	
	//전자서명 생성
	private void generateSignature(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			if (!pbReqBundle.containsKey("CERTIFICATE_INDEX")) {
				LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
			} else{
				// Only slots 1 to maxCertificates are accepted. A non-empty TO_BE_SIGNED_DATA,
				// KEY_LENGTH and MECHANISM 0x01 are all required before any command is sent.
				int certIdx = pbReqBundle.getInt("CERTIFICATE_INDEX");
				if((certIdx < 1) || (certIdx > mToken.tokenInfo.maxCertificates)){
					LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F04).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
				} else{
					certIdx -= 1;		//certIdx : 0부터 시작

					if(!pbReqBundle.containsKey("TO_BE_SIGNED_DATA"))	{
						LibLog.e(TAG, "!!!! 서명할 데이터 입력 오류");

						pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						pbResBundle.putString("ERROR_MESSAGE", "서명할 데이터 입력 오류");
					} else{
						byte[] inDataToBeSigned = pbReqBundle.getByteArray("TO_BE_SIGNED_DATA");
						if (inDataToBeSigned.length == 0) {
							LibLog.e(TAG, "!!!! 서명할 데이터 입력 오류");

							pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
							pbResBundle.putString("ERROR_MESSAGE", "서명할 데이터 입력 오류");
						} else{
							if(!pbReqBundle.containsKey("KEY_LENGTH"))	{
								LibLog.e(TAG, "!!!! 키 길이 입력 오류");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "키 길이 입력 오류");
							} else{
								// The KEY_LENGTH byte times 4 gives the signature size in bytes:
								// 0x20 gives 128 and 0x40 gives 256. Any other code is rejected.
								int keyLength = pbReqBundle.getByte("KEY_LENGTH") * 4;
								if((keyLength != 128) && (keyLength != 256)){
									LibLog.e(TAG, "!!!! 키 길이 입력 오류");

									pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
									pbResBundle.putString("ERROR_MESSAGE", "키 길이 입력 오류");	        		
								} else{
									if(!pbReqBundle.containsKey("MECHANISM"))	{
										LibLog.e(TAG, "!!!! 메커니즘 입력 오류");

										pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
										pbResBundle.putString("ERROR_MESSAGE", "메커니즘 입력 오류");	        		
									} else{
										byte inMechanism = pbReqBundle.getByte("MECHANISM");
										if (inMechanism != 0x01) {
											LibLog.e(TAG, "!!!! 미지원 메커니즘 코드 사용");

											pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
											pbResBundle.putString("ERROR_MESSAGE", "미지원 메커니즘 코드 사용");	        		
										} else{
											HSMCrypt mCryptoRSA;
											if(LibLog.isDebugMode()) mCryptoRSA = new HSMCrypt((byte)0x80, "MTKCrypto");
											else mCryptoRSA = new HSMCrypt((byte)0x80);
											
											byte[] inPaddingDataToBeSigned;
											try {
												// Padding is done here with HSMCrypt, so the token
												// receives a block already padded to keyLength
												// bytes.
												inPaddingDataToBeSigned = mCryptoRSA.RSAPaddingForSign(inMechanism, keyLength, inDataToBeSigned);
											} catch (HSMCryptException e) {
										        LibLog.e(TAG, "!!!! 전자서명 원문 패딩 처리중 오류(RSAPaddingForSign)");
										        
												pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F00).toUpperCase());
												String emsg = e.getMessage(); 
												if (emsg == null) emsg = "";
												pbResBundle.putString("ERROR_MESSAGE", emsg);
								 
												return;
											}
					
											byte[] pbSignature = new byte[keyLength];

											byte inP2;				//키위치설정 <- 0x10, 0x20 ...
											// The one-based slot number goes into the high nibble:
											// slot 1 gives 0x10 and slot 3 gives 0x30. decrypt
											// uses the same form.
											inP2 = (byte)((certIdx+1)<<4);
											// GenerateSignature runs only after InitializeCrypto
											// returns 0. RESULT_CODE reports whichever step failed
											// first.
											short comResult = mToken.InitializeCrypto((byte)0x08, inP2);
											if(comResult == 0){
												comResult = mToken.GenerateSignature(inPaddingDataToBeSigned, pbSignature, keyLength);
											}
											
									        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
									        
										    if(comResult == 0){
										        LibLog.d(TAG, "## 전자서명 사이즈:" + keyLength);
										        LibLog.d(TAG, "## 전자서명 데이타:" + mConvert.HexToString(pbSignature, 0, pbSignature.length));

										        pbResBundle.putByteArray("SIGNATURE", pbSignature);
										    } else{
										        pbResBundle.putString("ERROR_MESSAGE", "전자서명 생성 실패" + mToken.getSW12());
										        getDetailErrorMessage(comResult, pbResBundle);
										    }
										}
									}
								}
							}
						}
					}
	        	}
	        }
		} catch(Exception e) {
	        LibLog.e(TAG, "!!!! 전자서명 생성중 Exception 오류 발생");
			e.printStackTrace();
		}
	}
	
	//복호화
	private void decrypt(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			if (!pbReqBundle.containsKey("CERTIFICATE_INDEX")) {
				LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");

			} else{
				int certIdx = pbReqBundle.getInt("CERTIFICATE_INDEX");
				if((certIdx < 1) || (certIdx > mToken.tokenInfo.maxCertificates)){
					LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F04).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");

				} else{
					certIdx -= 1;		//certIdx : 0부터 시작

					if(!pbReqBundle.containsKey("ENC_DATA"))	{
						LibLog.e(TAG, "!!!! 암호문 입력 오류");

						pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						pbResBundle.putString("ERROR_MESSAGE", "암호문 입력 오류");

					} else{
						byte[] inEncryptedData = pbReqBundle.getByteArray("ENC_DATA");
						if (inEncryptedData.length == 0) {
							LibLog.e(TAG, "!!!! 암호문 입력 오류");

							pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
							pbResBundle.putString("ERROR_MESSAGE", "암호문 입력 오류");

						} else{
							// The ciphertext length also serves as the key length and must be 128
							// or 256 bytes. The output buffer has the same size.
							int keyLength = inEncryptedData.length;     //암호문 길이를 키 길이로 사용
							if((keyLength != 128) && (keyLength != 256)){
								LibLog.e(TAG, "!!!! 암호문 길이 오류");

								pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
								pbResBundle.putString("ERROR_MESSAGE", "암호문 길이 오류" + "(입력된 암모문의 길이=" + String.format("%d", keyLength) + ")");	        		
							} else{
								if(!pbReqBundle.containsKey("MECHANISM"))	{
									LibLog.e(TAG, "!!!! 메커니즘 입력 오류");

									pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
									pbResBundle.putString("ERROR_MESSAGE", "메커니즘 입력 오류");	        		
								} else{
									byte inMechanism = pbReqBundle.getByte("MECHANISM");
									if (inMechanism != 0x01) { 
										LibLog.e(TAG, "!!!! 미지원 메커니즘 코드 사용");

										pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
										pbResBundle.putString("ERROR_MESSAGE", "미지원 메커니즘 코드 사용");	        		
									} else{
										byte[] pbDecryptedData = new byte[keyLength];

										byte inP2;				//키위치설정 <- 0x10, 0x20 ...
										inP2 = (byte)(((certIdx+1)<<4) + 0x00);
										// The token decrypts the raw block under the slot's key.
										// Unpadding happens on the phone below, only if both
										// commands returned 0.
										short comResult = mToken.InitializeCrypto((byte)0x08, inP2);
										if(comResult == 0){
											comResult = mToken.Decrypt(inEncryptedData, pbDecryptedData, keyLength);
										}
										pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
										
										if(comResult != 0){
											pbResBundle.putString("ERROR_MESSAGE", "복호화 실패" + mToken.getSW12());
											getDetailErrorMessage(comResult, pbResBundle);
										} else{
											HSMCrypt mCryptoRSA;
											if(LibLog.isDebugMode()) mCryptoRSA = new HSMCrypt((byte)0x80, "MTKCrypto");
											else mCryptoRSA = new HSMCrypt((byte)0x80);
											
											byte[] inUnpaddingData;
											try {
												// DEC_DATA is the unpadded plaintext, so it is
												// shorter than keyLength. An unpadding error gives
												// 0F00 with the exception's message, or an empty
												// message when there is none.
												inUnpaddingData = mCryptoRSA.RSAUnpaddingForDecrypt(inMechanism, keyLength, pbDecryptedData);
											} catch (HSMCryptException e) {
										        LibLog.e(TAG, "!!!! 복호화된 데이터의 언패딩시 오류 발생(RSAUnpaddingForDecrypt)");
										        
												pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F00).toUpperCase());
												String emsg = e.getMessage(); 
												if (emsg == null) emsg = "";
												pbResBundle.putString("ERROR_MESSAGE", emsg);
								 
												return;
											}
																				        	
								        	LibLog.d(TAG, "## 평문 크기:" + inUnpaddingData.length);
								        	LibLog.d(TAG, "## 평문:" + mConvert.HexToString(inUnpaddingData, 0, inUnpaddingData.length));
									        pbResBundle.putByteArray("DEC_DATA", inUnpaddingData);
										}
									}
								}	
							}
						}
					}
	        	}
	        }
		} catch(Exception e) {
	        LibLog.e(TAG, "!!!! 복호화 수행중 Exception 오류 발생");
			e.printStackTrace();
		}
	}
	
	//인증서 삭제(키데이터, 인증서, R-Value)
	private void deleteCertificate(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			if (!pbReqBundle.containsKey("CERTIFICATE_INDEX")) {
				LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
			} else{
				int certIdx = pbReqBundle.getInt("CERTIFICATE_INDEX");
				if((certIdx < 1) || (certIdx > mToken.tokenInfo.maxCertificates)){
					LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F04).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
				} else{
					certIdx -= 1;		//certIdx : 0부터 시작
					// Removal runs in this order: list entry, size, R value, key and certificate
					// files, then key info. Each step runs only after the previous one succeeds. A
					// later failure leaves the earlier steps applied; for example, a failed
					// PutCertificateSize leaves the slot already marked empty in the list.
					byte[] certData = new byte[8];

					short comResult = mToken.GetCertificateList(certData);

					if(comResult == 0){
						// An empty slot gets 0FC5 with its own message, and nothing on the token
						// is changed.
						if(certData[certIdx+1] == 0x00){ 	//동일 위치번호에 발급된 인증서가 없는 경우
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0FC5).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "해당 위치에 발급된 인증서가 없음");
					        
					        return;
						} else{		//동일 위치번호에 발급된 인증서가 있는 경우
			                short temp = (short) (certIdx+1);
							// Lowers the count and clears the slot's type. With 03 01 01 04 ...,
							// deleting slot 2 gives 02 01 00 04 ....
							certData[0]--;
							certData[temp] = 0x00;

							comResult = mToken.UpdateCertificateList(certData);
						}
					}
					
					if(comResult != 0){
				        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
				        pbResBundle.putString("ERROR_MESSAGE", "인증서 등록 정보 변경 실패" + mToken.getSW12());
				        getDetailErrorMessage(comResult, pbResBundle);
					} else{	//인증서 크기 정보 삭제
						comResult = mToken.PutCertificateSize(certIdx, 0);
						if(comResult != 0){
					        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
					        pbResBundle.putString("ERROR_MESSAGE", "인증서 길이 정보 삭제 실패" + mToken.getSW12());
					        getDetailErrorMessage(comResult, pbResBundle);
						} else{	//인증서 R-Value 삭제
							// The R value is overwritten with twenty zero bytes rather than
							// removed.
							certData = new byte[20];
							Arrays.fill(certData, (byte)0x00);
							
							comResult = mToken.PutCertificateR(certIdx, certData);
							if(comResult != 0){
						        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
						        pbResBundle.putString("ERROR_MESSAGE", "인증서 R값 삭제 실패" + mToken.getSW12());
						        getDetailErrorMessage(comResult, pbResBundle);
							} else{	//개인키,공개키,인증서파일 삭제
								comResult = mToken.ClearKeyAndCertificate(certIdx);
								if(comResult != 0){
							        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
							        pbResBundle.putString("ERROR_MESSAGE", "공개키,개인키,인증서 파일 삭제 실패" + mToken.getSW12());
							        getDetailErrorMessage(comResult, pbResBundle);
								} else{	//키정보 삭제
									comResult = mToken.ClearKeyInfo(certIdx);
						        	
							        // On the full success path, RESULT_CODE is written only here,
							        // with ClearKeyInfo's result. The earlier steps write it only
							        // when they fail.
							        pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
							        if(comResult != 0){
								        pbResBundle.putString("ERROR_MESSAGE", "키정보 파일 삭제 실패" + mToken.getSW12());
								        getDetailErrorMessage(comResult, pbResBundle);
										
							        } 
								}
							}
						}
					}
				}
	        }
        } catch(Exception e) {
	        LibLog.e(TAG, "!!!! 인증서 삭제 처리중 Exception 오류 발생");
			e.printStackTrace();
		}
	}
	
	//인증서 R값 저장
	private void putCertificateR(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			if (!pbReqBundle.containsKey("CERTIFICATE_INDEX")) {
				LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

				pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
				pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
			} else{
				int certIdx = pbReqBundle.getInt("CERTIFICATE_INDEX");
				if((certIdx < 1) || (certIdx > mToken.tokenInfo.maxCertificates)){
					LibLog.e(TAG, "!!!! 인증서 저장위치번호 입력 오류");

					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F04).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "인증서 저장위치번호 입력 오류");
	        	} else{
	                certIdx -= 1;		//certIdx : 0부터 시작
	        		
					if(!pbReqBundle.containsKey("CERTIFICATE_R"))	{
						LibLog.e(TAG, "!!!! 인증서 R값 입력 오류");

						pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
						pbResBundle.putString("ERROR_MESSAGE", "인증서 R값 입력 오류");	        		
					} else{
						// Stores a 20-byte R value for the slot without touching the certificate
						// list or size. Any other length gets 0F02.
						byte[] inCertificateR = pbReqBundle.getByteArray("CERTIFICATE_R");
						if (inCertificateR.length != 20) {
							LibLog.e(TAG, "!!!! 인증서 R값 길이 오류");

							pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
							pbResBundle.putString("ERROR_MESSAGE", "인증서 R값 길이 오류");	        		
						} else{
							short comResult = mToken.PutCertificateR(certIdx, inCertificateR);
			                pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
							if(comResult != 0){
				        		pbResBundle.putString("ERROR_MESSAGE", "인증서 R값 저장 실패" + mToken.getSW12());
					            getDetailErrorMessage(comResult, pbResBundle);
							}
						}
					}
				}
	        }
        } catch(Exception e) {
	        LibLog.e(TAG, "!!!! 인증서 R값 저장중 Exception 오류 발생");
			e.printStackTrace();
		}
	}
	
	//새로운 공개키 저장위치 조회 (0: 저장 가능 개수 초과, -1: 조회 실패)
	private int GetNewKeyIndex(byte usage){
		// Returns a one-based slot number. It returns 0 when capacity is insufficient or no free,
		// unreserved slot exists, and -1 when reading the list fails or throws.
		int usableKeyIndex = 0;
		try{
			//동일 위치번호에 발급된 인증서가 있는지 조회
        	byte[] certData = new byte[8];
    		short comResult = mToken.GetCertificateList(certData);
    		if(comResult == 0){     //certData: 발급건수 및 유형
    			LibLog.d(TAG, "## 인증서 발급 개수 : " + certData[0]);
    			LibLog.d(TAG, "## 키쌍 생성 개수 : " + mToken.tokenInfo.createdKeyIndex[0]);
    			// Free capacity is maxCertificates − reserved − issued. Usage 0x01 needs at least
    			// 2 and other usages need at least 1. With a maximum of 5, 1 reserved and 2
    			// issued, there are 2 free, so 0x01 passes; with only 1 free, 0x01 gets 0 but 0x02
    			// passes.
    			LibLog.d(TAG, "## 남은 개수 : " + (mToken.tokenInfo.maxCertificates - mToken.tokenInfo.createdKeyIndex[0] - certData[0]));

    			//키 쌍은 2를, 공개키만은 1을 체크함
    			if(usage==0x01 ? (mToken.tokenInfo.maxCertificates - mToken.tokenInfo.createdKeyIndex[0] - certData[0]) < 2 : (mToken.tokenInfo.maxCertificates - mToken.tokenInfo.createdKeyIndex[0] - certData[0]) < 1){
    				return usableKeyIndex;
    			}
				// Returns the first slot whose type is 0 and that is not reserved. With slot types
				// 01 00 00 and slot 2 reserved, the result is 3. If no slot qualifies, the result
				// stays 0.
				for(int i=1; i < mToken.tokenInfo.maxCertificates+1; i++){
					if(certData[i] == 0x00){
	    				if(mToken.tokenInfo.createdKeyIndex[i] != 0){		//발급되지 않았지만 키는 생성된 위치에 대해서는 패쓰
	    					continue;
	    				}else{
	    					usableKeyIndex = i;
	    					break;
	    				}
					}
				}
    		}else usableKeyIndex = -1;
			LibLog.d(TAG, "## 새로운 인증서/키 저장위치 : " + usableKeyIndex);
		}catch(Exception e){
	        LibLog.e(TAG, "!!!! 새로운 인증서/키 저장위치 확인중 Exception 오류 발생");
			e.printStackTrace();
			// Any exception during the lookup is reported as -1, the same value callers treat as a
			// failed list read.
			usableKeyIndex = -1;
		}
		return usableKeyIndex;
	}
	
	//APDU 전송 기능
	private void sendAPDU(Bundle pbReqBundle, Bundle pbResBundle){
		try{
			// Passes a raw APDU to the token. It needs at least 4 bytes, and shorter input gets
			// 0F02.
			if (!pbReqBundle.containsKey("APDU")) {
				LibLog.e(TAG, "!!!! APDU 입력 오류");
				
		        pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
		        pbResBundle.putString("ERROR_MESSAGE", "APDU 입력 오류");
			} else{
				byte[] tmpApdu = pbReqBundle.getByteArray("APDU");
				if (tmpApdu.length < 4) {
					LibLog.e(TAG, "!!!! APDU 입력 오류");
						
					pbResBundle.putString("RESULT_CODE", String.format("%04x", (short) 0x0F02).toUpperCase());
					pbResBundle.putString("ERROR_MESSAGE", "APDU 입력 오류");
				}else{
					byte[] apdu;
					// A 4-byte header is widened to 5 bytes, and the fifth byte is 0 because new
					// arrays start zeroed. Longer APDUs are sent exactly as given.
					if (tmpApdu.length == 4) {
						apdu = new byte[5];
						apdu[0] = tmpApdu[0];
						apdu[1] = tmpApdu[1];
						apdu[2] = tmpApdu[2];
						apdu[3] = tmpApdu[3];
					}else apdu = tmpApdu;
		    		
					int transmitTimeout = 5000; //Default:5초
					// A TIMEOUT value replaces the default and is passed to SendApdu unchanged.
					if(pbReqBundle.containsKey("TIMEOUT")) transmitTimeout = pbReqBundle.getInt("TIMEOUT");

					// A 4096-byte receive buffer, of which only outDataLength[0] bytes are copied
					// out. The 2-byte status word is returned separately as SW12.
					byte[] outData = new byte[4096];
					int[] outDataLength = new int[1];
				    byte[] sw12 = new byte[2];
				    
				    short comResult = mToken.SendApdu(apdu, outData, outDataLength, sw12, transmitTimeout);	
				    pbResBundle.putString("RESULT_CODE", String.format("%04x", comResult).toUpperCase());
		        	if(comResult != 0){
				        pbResBundle.putString("ERROR_MESSAGE", "APDU 전송 실패" + mToken.getSW12());
				        getDetailErrorMessage(comResult, pbResBundle);
					} else{
				        byte[] responseData = new byte[outDataLength[0]];
				        System.arraycopy(outData, 0, responseData, 0, outDataLength[0]);
				        LibLog.d(TAG, "## 응답 데이타:" + mConvert.HexToString(responseData, 0, responseData.length));
				        LibLog.d(TAG, "## 응답코드(SW12):" + mConvert.HexToString(sw12, 0, sw12.length));
				        
				        pbResBundle.putByteArray("RESPONSE_DATA", responseData);
				        pbResBundle.putByteArray("SW12",  sw12);
					}
				}
			}
		} catch (Exception e) {
	        LibLog.e(TAG, "!!!! APDU 처리중 Exception 오류 발생");        
			e.printStackTrace();
		}
	}
	
	/**
	 * 디버깅용 Log On/Off
	 * @param flag	: Log출력여부
	 */
	public void SetDebug(boolean flag) {
		// The flag is held by LibLog, not by this object. It also decides which HSMCrypt
		// constructor storePrivateKey, generateSignature and decrypt use.
		LibLog.setDebugMode(flag);
	}
}
