/*
 * Runs a mutual authentication between the token and a server on a worker thread, and reports the
 * outcome as a long result code with a matching message. mutualAuthenticate starts AuthThread and
 * waits up to five seconds. The thread reads the token's algorithm byte and CSN through
 * TokenControl.Transmit, then posts an EXTERNAL_AUTH JSON request built from license data and
 * random values. It hands the server's ciphered data to the token, then posts the token's reply
 * with the saved session ID as INTERNAL_AUTH. The worker and the caller share mResult, mServerErr
 * and mSessionID, so getLastErrorMessage reflects only the latest run.
 */
package com.soldarix.mobiletoken.auth;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import kr.or.alvivik.mobiletoken_lib.device_control.TokenControl;

import org.json.JSONException;
import org.json.JSONObject;

public class MTKAuth
{
	/**
	 * Result codes returned by mutualAuthenticate and kept in mResult; each failure code shares
	 * the 0x0f0000 prefix, and getErrorMessage maps it to a text.
	 */
	public static final long	TOKENAUTH_SUCCESS                   = 0x00000000;
	public static final long	TOKENAUTH_BAD_PARAMS                = 0x0f000001;
	public static final long	TOKENAUTH_CONNECT_FAIL              = 0x0f000011;
	public static final long	TOKENAUTH_TOKEN_COMM_ERROR          = 0x0f000012;
	public static final long	TOKENAUTH_CSN_ERROR                 = 0x0f000014;
	public static final long	TOKENAUTH_ALREADY_INIT              = 0x0f000021;
	public static final long	TOKENAUTH_TOKEN_LOCKED              = 0x0f000022;
	public static final long	TOKENAUTH_SERVER_COMM_ERROR         = 0x0f000031;
	public static final long	TOKENAUTH_INTERNAL_ERROR            = 0x0f0000fe;
	public static final long	TOKENAUTH_UNKNOWN_ERROR             = 0x0f0000ff;
	
	/**
	 * Returned unchanged by getVersionString.
	 */
	public static final String	API_VERSION_STRING					= "MTK_Auth_API_v1.3.2";
	
	private String				mServerIP;
	private int					mAuthPort;
	/**
	 * Set by externalAuth from the server's session_id and sent back by internalAuth, so the two
	 * server steps must run in that order within one attempt.
	 */
	protected byte[]			mSessionID;
	/**
	 * Written by the worker thread and read by the caller after join; each run starts it as
	 * TOKENAUTH_UNKNOWN_ERROR.
	 */
	private long				mResult;
	/**
	 * Text returned for TOKENAUTH_INTERNAL_ERROR; a run that fails that way replaces it with a
	 * timeout text or with the token's or server's error message.
	 */
	private String				mServerErr;
	TokenControl				mToken;
	SoldarixConverter				mConverter							= new SoldarixConverter();
	
	// for internal logging
	private String TAG;
	
	/**
	 * With no tag, TAG stays null and MTKLog writes nothing.
	 */
	public MTKAuth(TokenControl Token, String ServerIP, int AuthPort)
	{
		mToken		= Token;
		mServerIP	= ServerIP;
		mAuthPort	= AuthPort;
		mServerErr	= "내부오류";
		
		// for internal logging
		TAG = null;
	}
	
	// for internal logging
	public MTKAuth(TokenControl Token, String ServerIP, int AuthPort, String tag)
	{
		// Same setup as the three-argument constructor, but a non-null tag turns on logging
		// through MTKLog.
		mToken		= Token;
		mServerIP	= ServerIP;
		mAuthPort	= AuthPort;
		mServerErr	= "내부오류";
		
		// for internal logging
		TAG 		= tag;
	}
	
	public String getVersionString()
	{
		return API_VERSION_STRING;
	}
	
	/*
	 * Log 출력을 위한 내부 루틴
	 */
	private void MTKLog(int logtype, String msg) 
	{
		// Logging is off whenever TAG is null; ASSERT and any level outside the five Log constants
		// are dropped.
		if(TAG != null) {
			switch (logtype) {
			case Log.VERBOSE :
				Log.v(TAG, msg);
				break;
			case Log.DEBUG :
				Log.d(TAG, msg);
				break;
			case Log.INFO :
				Log.i(TAG, msg);
				break;
			case Log.WARN :
				Log.w(TAG, msg);
				break;
			case Log.ERROR :
				Log.e(TAG, msg);
				break;
			case Log.ASSERT:
			default :
				break;
			}
		}
	}
	
	// mutualAuthenticate
	public long mutualAuthenticate()
	{
		MTKLog(Log.INFO, "++++ [ mutualAuthenticate ] ++++");
		
		// Without a token the call fails before any thread starts, and mResult keeps the value
		// from the previous run.
		if(mToken == null) {
			return TOKENAUTH_CONNECT_FAIL;
		}
		
		AuthThread task = new AuthThread();
		
		// Reset before starting: run catches only MTKAuthException, IOException and JSONException,
		// so if the thread ends on any other exception, such as the RuntimeException from
		// setupServerConnection, the caller still returns TOKENAUTH_UNKNOWN_ERROR.
		mResult = TOKENAUTH_UNKNOWN_ERROR;
		
		task.start();
		
		try {
			// The whole exchange, two HTTPS posts plus every token call, gets 5000 ms; a thread
			// still alive afterwards is interrupted and the run is reported as
			// TOKENAUTH_INTERNAL_ERROR with a timeout message.
			task.join(5000);
			if (task.isAlive()) {
				task.interrupt();
				mResult 	= TOKENAUTH_INTERNAL_ERROR;
				mServerErr	= "타임아웃 발생";
			}
		} catch (InterruptedException exception) {
			// If the waiting caller is itself interrupted, it reports the same timeout outcome.
			mResult 	= TOKENAUTH_INTERNAL_ERROR;
			mServerErr	= "타임아웃 발생";
		}
		
		MTKLog(Log.INFO, "---- [ mutualAuthenticate : " + Long.toHexString(mResult) + " ] ----");
		
		return mResult;
	}
	
	// getErrorMessage
	public String getErrorMessage(long errorCode)
	{
		// Checks the codes in turn; TOKENAUTH_INTERNAL_ERROR gives the stored mServerErr, while
		// TOKENAUTH_SUCCESS and any unlisted code fall through to the last, success text.
		return errorCode == TOKENAUTH_BAD_PARAMS ?	"파라미터 오류":
				errorCode == TOKENAUTH_CONNECT_FAIL ?	"보안토큰 연결 실패":
				errorCode == TOKENAUTH_TOKEN_COMM_ERROR ?	"보안토큰 통신 오류":
				errorCode == TOKENAUTH_ALREADY_INIT ?	"보안토큰이 이미 초기화 되었음":
				errorCode == TOKENAUTH_TOKEN_LOCKED	?	"보안토큰이 잠김 상태":
				errorCode == TOKENAUTH_SERVER_COMM_ERROR ?	"인증서버와 통신 오류":
				errorCode == TOKENAUTH_INTERNAL_ERROR ?	mServerErr:
				errorCode == TOKENAUTH_CSN_ERROR ?	"보안토큰 CSN 오류":
				errorCode == TOKENAUTH_UNKNOWN_ERROR ?	"알 수 없는 오류 발생":
						"정상처리";
	}
	
	public String getLastErrorMessage()
	{
		// Message for the outcome of the latest mutualAuthenticate call.
		return getErrorMessage(mResult);
	}
	
	/**
	 * Worker that performs one authentication attempt and leaves its outcome in mResult rather
	 * than returning it.
	 */
	private class AuthThread extends Thread
	{
		@Override
		public void run() 
		{
			try {
				byte algo = getCryptoAlgorithm();
				
				byte[] csn = getCSN();
				
				// An all-zero 8-byte CSN marks a token with bad CSN data, so the run stops before
				// contacting the server.
				byte[] null_byte = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
				
				// csn 정보에 오류가 있는 토큰
				if(Arrays.equals(csn, null_byte))
				{
					mResult = TOKENAUTH_CSN_ERROR;
					return ;
				}
				
				// Authentication Server 연결을 위한 헬퍼함수
				HttpsURLConnection	authServer = setupServerConnection(mServerIP, mAuthPort, "/auth");
				
				// 1st authentication
				byte[] cipheredData;
				// Each HTTPS connection carries one request, so it is disconnected in finally even
				// when the step throws, and a fresh connection is opened for the second server
				// step.
				try {
					cipheredData = externalAuth(authServer, algo);
				} finally {
					authServer.disconnect();
				}
				
				// mutual authentication
				byte[] authData = mutualAuth(cipheredData);
				
				// Authentication Server 연결을 위한 헬퍼함수
				authServer	= setupServerConnection(mServerIP, mAuthPort, "/auth");
				
				// 2nd authentication(internal authentication)
				try {
					// Sends the token's reply with the mSessionID saved by externalAuth; any
					// failure throws, so leaving the try normally means every step passed.
					internalAuth(authServer, algo, authData);
				} finally {
					authServer.disconnect();
				}
				
			} catch (MTKAuthException e) {
				e.printStackTrace();
				// The exception's reason becomes the result; only internal errors copy the message
				// into mServerErr, where getErrorMessage can show it.
				mResult = e.getReason();
				
				if(mResult == TOKENAUTH_INTERNAL_ERROR)
					mServerErr = e.getMessage();
				
				return ;
				
			} catch (IOException e) {
				e.printStackTrace();
				// Network failures are reported as a server communication error.
				mResult = TOKENAUTH_SERVER_COMM_ERROR;
				return ;
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed or incomplete server JSON is reported the same way as a network
				// failure.
				mResult = TOKENAUTH_SERVER_COMM_ERROR;
				return ;
			}
			
			// Reached only when every step completed without throwing.
			mResult = TOKENAUTH_SUCCESS;
		}
		
		/**
		 * Asks the token for its applet control info and returns the CRYPTO_ALG byte, which both
		 * server requests send as algorithm.
		 */
		private byte getCryptoAlgorithm() throws MTKAuthException
		{
			Bundle			request		= new Bundle();
			Bundle			response	= new Bundle();
			byte 			crypto_alg;
			
			MTKLog(Log.INFO, "##### GET_APPLET_CONTROL_INFO START #####");
			
			// Request : GET_APPLET_CONTROL_INFO
			request.putString("REQUEST_ACTION", "GET_APPLET_CONTROL_INFO");
			
			mToken.Transmit(request, response);
			
			// RESULT_CODE "0000" is success; 0E03, 0FC1, 0FC2 and 0FC3 become
			// TOKENAUTH_TOKEN_COMM_ERROR, and anything else becomes TOKENAUTH_INTERNAL_ERROR
			// carrying the token's ERROR_MESSAGE.
			if (!response.getString("RESULT_CODE").equals("0000"))
			{
				MTKLog(Log.INFO, ">>>>> ERROR : (" + response.getString("RESULT_CODE") + ") " + response.getString("ERROR_MESSAGE"));
				
				if (response.getString("RESULT_CODE").equals("0E03") ||
					response.getString("RESULT_CODE").equals("0FC1") ||
					response.getString("RESULT_CODE").equals("0FC2") ||
					response.getString("RESULT_CODE").equals("0FC3"))
				{
					throw new MTKAuthException("", TOKENAUTH_TOKEN_COMM_ERROR);
				}
				else
					throw new MTKAuthException(response.getString("ERROR_MESSAGE"), TOKENAUTH_INTERNAL_ERROR);
			}
			
			crypto_alg = response.getByte("CRYPTO_ALG");
			
			MTKLog(Log.INFO, " - CRYPTO_ALG : " + crypto_alg);
			MTKLog(Log.INFO, "##### GET_APPLET_CONTROL_INFO FINISH #####");
			
			return crypto_alg;
		}
		
		/**
		 * Returns the token's CSN bytes, which run compares against eight zero bytes.
		 */
		private byte[] getCSN() throws MTKAuthException
		{
			byte[] 			CSN;
			Bundle			request		= new Bundle();
			Bundle			response	= new Bundle();
			
			MTKLog(Log.INFO, "##### GET_TOKEN_INFO START #####");
			
			// Request : GET_TOKEN_INFO
			request.putString("REQUEST_ACTION", "GET_TOKEN_INFO");
			
			mToken.Transmit(request, response);
			
			// Same result-code mapping as getCryptoAlgorithm.
			if (!response.getString("RESULT_CODE").equals("0000"))
			{
				MTKLog(Log.INFO, ">>>>> ERROR : (" + response.getString("RESULT_CODE") + ") " + response.getString("ERROR_MESSAGE"));
				
				if (response.getString("RESULT_CODE").equals("0E03") ||
					response.getString("RESULT_CODE").equals("0FC1") ||
					response.getString("RESULT_CODE").equals("0FC2") ||
					response.getString("RESULT_CODE").equals("0FC3"))
				{
					throw new MTKAuthException("", TOKENAUTH_TOKEN_COMM_ERROR);
				}
				else
					throw new MTKAuthException(response.getString("ERROR_MESSAGE"), TOKENAUTH_INTERNAL_ERROR);
			}
			
			CSN = response.getByteArray("CSN");
			
			MTKLog(Log.INFO, " - CSN : " + mConverter.HexToStringForDisplay(CSN));
			MTKLog(Log.INFO, "##### GET_TOKEN_INFO FINISH #####");
			
			return CSN;
		}
		
		/**
		 * Sends a raw APDU whose body is the first 8 bytes of TR and returns the token's response
		 * data; a TR shorter than 8 bytes makes arraycopy throw.
		 */
		private byte[] getLicenseData(byte[] TR) throws MTKAuthException
		{
			Bundle			request		= new Bundle();
			Bundle			response	= new Bundle();
			
			MTKLog(Log.INFO, "##### GET_LICENSE_DATA START #####");
			
			MTKLog(Log.INFO, " - TR : " + mConverter.HexToStringForDisplay(TR));
			
			// Five header bytes, then eight data bytes; the fifth header byte, 0x08, equals the
			// number of data bytes copied at offset 5, so 5 + 8 = 13.
			byte[]	apduPutData = new byte[13];
			
			apduPutData[0] = (byte)0x90;
			apduPutData[1] = (byte)0x32;
			apduPutData[2] = (byte)0x00;
			apduPutData[3] = (byte)0x00;
			apduPutData[4] = (byte)0x08;
			
			System.arraycopy(TR, 0, apduPutData, 5, 8);
			
			MTKLog(Log.INFO, " - APDU : " + mConverter.HexToStringForDisplay(apduPutData));
			
			// Request
			request.putString("REQUEST_ACTION", "SEND_APDU");
			request.putByteArray("APDU", apduPutData);
			// The token is given 10 * 1000 = 10000 ms for this command.
			request.putInt("TIMEOUT", 10 * 1000);
			
			mToken.Transmit(request, response);
			
			// Same mapping as the other token calls, plus 0F05, which becomes
			// TOKENAUTH_TOKEN_LOCKED.
			if (!response.getString("RESULT_CODE").equals("0000"))
			{
				MTKLog(Log.INFO, ">>>>> ERROR : (" + response.getString("RESULT_CODE") + ") " + response.getString("ERROR_MESSAGE"));
				
				if (response.getString("RESULT_CODE").equals("0E03") ||
					response.getString("RESULT_CODE").equals("0FC1") ||
					response.getString("RESULT_CODE").equals("0FC2") ||
					response.getString("RESULT_CODE").equals("0FC3"))
				{
					throw new MTKAuthException("", TOKENAUTH_TOKEN_COMM_ERROR);
				}
				else if (response.getString("RESULT_CODE").equals("0F05"))
				{
					throw new MTKAuthException("", TOKENAUTH_TOKEN_LOCKED);
				}
				else
					throw new MTKAuthException(response.getString("ERROR_MESSAGE"), TOKENAUTH_INTERNAL_ERROR);
			}
			
			// Even with RESULT_CODE "0000", the card's status word is checked before the data is
			// returned.
			byte[] SW12 = response.getByteArray("SW12");
			
			// any status word other than 90 00 is an error
			if (!(SW12[0] == (byte)0x90) || !(SW12[1] == (byte)0x00))
			{
				MTKLog(Log.INFO, ">>>>> ERROR : SW12 = " + mConverter.HexToStringForDisplay(SW12));
				throw new MTKAuthException("SW12 : [0x" + mConverter.HexToStringForDisplay(SW12) + "]", TOKENAUTH_INTERNAL_ERROR);
			}
			
			MTKLog(Log.INFO, "##### GET_LICENSE_DATA FINISH #####");
			
			return response.getByteArray("RESPONSE_DATA");
		}
		
		/**
		 * Requests random_length random bytes from the token for the given purpose code and
		 * returns them; error codes map as in getLicenseData.
		 */
		private byte[] generateCardRandom(byte random_purpose, int random_length) throws MTKAuthException
		{
			byte[] 			random_data;
			Bundle			request		= new Bundle();
			Bundle			response	= new Bundle();
			
			MTKLog(Log.INFO, "##### GET_CHALLENGE START #####");
			
			MTKLog(Log.INFO, " - RANDOM_PURPOSE : " + random_purpose);
			MTKLog(Log.INFO, " - RANDOM_LENGTH : " + random_length);
			
			// Request : GET_CHALLENGE
			request.putString("REQUEST_ACTION", "GET_CHALLENGE");
			request.putByte("RANDOM_PURPOSE", random_purpose);
			request.putInt("RANDOM_LENGTH", random_length);
			
			mToken.Transmit(request, response);
			
			if (!response.getString("RESULT_CODE").equals("0000"))
			{
				MTKLog(Log.INFO, ">>>>> ERROR : (" + response.getString("RESULT_CODE") + ") " + response.getString("ERROR_MESSAGE"));
				
				if (response.getString("RESULT_CODE").equals("0E03") ||
						response.getString("RESULT_CODE").equals("0FC1") ||
						response.getString("RESULT_CODE").equals("0FC2") ||
						response.getString("RESULT_CODE").equals("0FC3"))
				{
					throw new MTKAuthException("", TOKENAUTH_TOKEN_COMM_ERROR);
				}
				else if (response.getString("RESULT_CODE").equals("0F05"))
				{
					throw new MTKAuthException("", TOKENAUTH_TOKEN_LOCKED);
				}
				else
					throw new MTKAuthException(response.getString("ERROR_MESSAGE"), TOKENAUTH_INTERNAL_ERROR);
			}
			
			random_data = response.getByteArray("RANDOM");
			
			MTKLog(Log.INFO, " - RANDOM : " + mConverter.HexToStringForDisplay(random_data));
			MTKLog(Log.INFO, "##### GET_CHALLENGE FINISH #####");
			
			return random_data;
		}
		
		private HttpsURLConnection setupServerConnection(String serverIp, int serverPort, String Location) throws IOException
		{
			// URL 생성
			URL url = new URL ("https", serverIp, serverPort, Location);
			// Setting (system property) mtkauth.server.url: the request goes to that base URL, same path.
			if (System.getProperty("mtkauth.server.url") != null)
				url = new URL(System.getProperty("mtkauth.server.url") + Location);
			
			// Accepts the host if the platform's default verifier does; otherwise it accepts when
			// any comma-separated RDN of the leaf certificate's subject equals CN=hostname,
			// ignoring case; any exception during that check yields false.
			HostnameVerifier hostnameVerifier = new HostnameVerifier()
			{
				@Override
				public boolean verify(String hostname, SSLSession session)
				{
					// the server certificate must name the host: the platform's check, else its subject CN
					if (HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session))
						return true;
					try
					{
						// Index 0 of the peer chain is the server's own certificate.
						X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
						// RFC 2253 form lists the RDNs separated by commas, and each piece is
						// compared whole; for example, CN=HOST matches the hostname host.
						for (String rdn : cert.getSubjectX500Principal().getName(X500Principal.RFC2253).split(","))
							if (rdn.equalsIgnoreCase("CN=" + hostname))
								return true;
					}
					catch (Exception exception)
					{
					}
					return false;
				}
			};
			
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			SSLContext sslContext;
			
			try
			{
				sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, new TrustManager[]{
						new X509TrustManager()
						{
							@Override
							public java.security.cert.X509Certificate[] getAcceptedIssuers()
							{
								return new X509Certificate[0];
							}
							
							@Override
							public void checkClientTrusted(X509Certificate[] certs, String authType)
							{
						
							}
							
							@Override
							public void checkServerTrusted(X509Certificate[] certs, String authType)
							{
						
							}
						}
				}, null);
			}
			catch (Exception exception)
			{
				// Context setup failures are unchecked and escape AuthThread.run, leaving mResult
				// at TOKENAUTH_UNKNOWN_ERROR.
				throw new RuntimeException(exception);
			}
			
			connection.setHostnameVerifier(hostnameVerifier);
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			
			// Connect and read may each take up to 5000 ms, as long as the caller's whole wait in
			// mutualAuthenticate, so a hung server can hit that outer timeout first.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			// Output must be enabled before getOutputStream will accept the JSON body.
			connection.setDoOutput(true);
			connection.setDoInput(true);
			
			return connection;
		}
		
		/**
		 * First server step: gathers token data and two random values, posts them as
		 * EXTERNAL_AUTH, stores the returned session ID in mSessionID and returns the ciphered
		 * data that mutualAuth hands to the token.
		 */
		private byte[] externalAuth(HttpsURLConnection server, byte algorithm) throws JSONException, IOException, MTKAuthException
		{
			// 1. 난수(8-bytes) 생성
			SecureRandom	sr		= new SecureRandom();
			byte[]			termRandom	= new byte[8];
			
			// The 8 terminal random bytes go both to the token, inside the license-data APDU, and
			// to the server inside param3.
			sr.nextBytes(termRandom);
			
			// 2. GetLicenseData()
			byte[]			licenseData	= getLicenseData(termRandom);
			
			// 3. 카드난수(Card Random) 생성
			byte[]			cardRandom	= generateCardRandom((byte)0x01, 16);
			
			// 4. 서버 요청 파라미터 구성
			byte[] param2	= new byte[18];
			// licenseData must hold at least 26 bytes, since the last slice read ends at 22 + 4.
			// param2 is 18 bytes: lic[0..8), lic[22..26), lic[8..10) and lic[10..14), in that
			// order; the log labels it csn.
			System.arraycopy(licenseData, 0, param2, 0, 8);
			System.arraycopy(licenseData, 22, param2, 8, 4);
			System.arraycopy(licenseData, 8, param2, 12, 2);
			System.arraycopy(licenseData, 10, param2, 14, 4);
			
			// param3 is 32 bytes: the 16 card random bytes at offset 0, lic[14..22) at 16 and the
			// terminal random at 24; card random bytes past the sixteenth would be overwritten
			// from offset 16.
			byte[] param3	= new byte[32];
			System.arraycopy(cardRandom, 0, param3, 0, cardRandom.length);
			System.arraycopy(licenseData, 14, param3, 16, 8);
			System.arraycopy(termRandom, 0, param3, 24, termRandom.length);
			
			MTKLog(Log.INFO, "##### EXTERNAL_AUTH (SERVER) START #####");
			
			MTKLog(Log.INFO, " - algorithm : " + algorithm);
			MTKLog(Log.INFO, " - csn : " + mConverter.HexToStringForDisplay(param2));
			MTKLog(Log.INFO, " - card_random : " + mConverter.HexToStringForDisplay(param3));
			
			// JSON Object 를 구성
			JSONObject	job = new JSONObject();
			
			job.put("operation"  , "EXTERNAL_AUTH");
			// The byte widens to put(String, int), so the server gets a signed JSON number; for
			// example, 0x81 is sent as -127.
			job.put("algorithm"  , algorithm);
			job.put("csn"        , Base64.encodeToString(param2, 0));
			job.put("card_random", Base64.encodeToString(param3, 0));
			
			OutputStream os = server.getOutputStream();
			os.write(job.toString().getBytes());
			os.flush();
			
			// Server로 부터의 응답을 처리
			int responseCode = server.getResponseCode();
			if (responseCode != HttpsURLConnection.HTTP_OK)
			{
				MTKLog(Log.INFO, ">>>>> ERROR : (" + responseCode + ") " + "HTTPS Connection error");
				throw new MTKAuthException("", TOKENAUTH_SERVER_COMM_ERROR);
			}
			
			ByteArrayOutputStream	baos			= new ByteArrayOutputStream();
			int						nLength			= 0;
			byte[]					byteBuffer		= new byte[1024];
			InputStream				is				= server.getInputStream();
			
			// Reads the whole body in 1024-byte chunks until end of stream before parsing it as
			// one JSON object.
			while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1)
			{
				baos.write(byteBuffer, 0, nLength);
			}
			
			byte[]		byteData 		= baos.toByteArray();
			JSONObject responseJSON	= new JSONObject(new String(byteData));
			
			MTKLog(Log.INFO, "DATA response = " + responseJSON.toString());
			
			// The server reports its own status in result_code; anything but "0000" fails even on
			// HTTP 200.
			if (!responseJSON.getString("result_code").equals("0000"))
			{
				MTKLog(Log.INFO, ">>>>> ERROR : (" + responseJSON.getString("result_code") + ") " + responseJSON.getString("result_message"));
				throw new MTKAuthException("", TOKENAUTH_SERVER_COMM_ERROR);
			}
			
			// Both fields must be present as Base64 strings; a missing key makes get throw
			// JSONException, which run reports as TOKENAUTH_SERVER_COMM_ERROR.
			byte[] session_id = Base64.decode((String) responseJSON.get("session_id"), 0);
			MTKLog(Log.INFO, "session_id = " + mConverter.HexToStringForDisplay(session_id));
			
			byte[] ciphered_data = Base64.decode((String) responseJSON.get("ciphered_data"), 0);
			MTKLog(Log.INFO, "ciphered_data = " + mConverter.HexToStringForDisplay(ciphered_data));
			
			// save session ID value
			mSessionID = session_id;
			
			MTKLog(Log.INFO, "##### EXTERNAL_AUTH (SERVER) FINISH #####");
			
			return ciphered_data;
		}
		
		/**
		 * Passes the server's ciphered data to the token as ISSUER_ENC_DATA and returns the
		 * token's TOKEN_ENC_DATA, which internalAuth forwards to the server; error codes map as in
		 * getLicenseData.
		 */
		private byte[] mutualAuth(byte[] cipheredData) throws JSONException, IOException, MTKAuthException
		{
			byte[] 			auth_data;
			Bundle			request		= new Bundle();
			Bundle			response	= new Bundle();
			
			MTKLog(Log.INFO, "##### MUTUAL_AUTHENTICATE (TOKEN) START #####");
			
			MTKLog(Log.INFO, " - ISSUER_ENC_DATA : " + mConverter.HexToStringForDisplay(cipheredData));
			
			// Request : MUTUAL_AUTHENTICATE
			request.putString("REQUEST_ACTION", "MUTUAL_AUTHENTICATE");
			request.putByteArray("ISSUER_ENC_DATA", cipheredData);
			
			mToken.Transmit(request, response);
			
			if (!response.getString("RESULT_CODE").equals("0000"))
			{
				MTKLog(Log.INFO, ">>>>> ERROR : (" + response.getString("RESULT_CODE") + ") " + response.getString("ERROR_MESSAGE"));
				
				if (response.getString("RESULT_CODE").equals("0E03") ||
						response.getString("RESULT_CODE").equals("0FC1") ||
						response.getString("RESULT_CODE").equals("0FC2") ||
						response.getString("RESULT_CODE").equals("0FC3"))
				{
					throw new MTKAuthException("", TOKENAUTH_TOKEN_COMM_ERROR);
				}
				else if (response.getString("RESULT_CODE").equals("0F05"))
				{
					throw new MTKAuthException("", TOKENAUTH_TOKEN_LOCKED);
				}
				else
					throw new MTKAuthException(response.getString("ERROR_MESSAGE"), TOKENAUTH_INTERNAL_ERROR);
			}
			
			auth_data = response.getByteArray("TOKEN_ENC_DATA");
			
			MTKLog(Log.INFO, " - TOKEN_ENC_DATA : " + mConverter.HexToStringForDisplay(auth_data));
			MTKLog(Log.INFO, "##### MUTUAL_AUTHENTICATE (TOKEN) FINISH #####");
			
			return auth_data;
		}

		/**
		 * Second server step: posts INTERNAL_AUTH with the session ID, the algorithm byte and the
		 * token's reply, returns true when the server answers 200 with result_code "0000", and
		 * throws otherwise.
		 */
		private boolean internalAuth(HttpsURLConnection server, byte algorithm, byte[] authData) throws JSONException, IOException, MTKAuthException
		{
			MTKLog(Log.INFO, "##### INTERNAL_AUTH (SERVER) START #####");
			
			MTKLog(Log.INFO, " - session_id : " + mConverter.HexToStringForDisplay(mSessionID));
			MTKLog(Log.INFO, " - algorithm : " + algorithm);
			MTKLog(Log.INFO, " - auth_data : " + mConverter.HexToStringForDisplay(authData));
			
			// JSON Object 를 구성
			JSONObject	job = new JSONObject();
			
			job.put("operation", "INTERNAL_AUTH");
			// Relies on the mSessionID set by externalAuth earlier in the same run.
			job.put("session_id", Base64.encodeToString(mSessionID, 0));
			job.put("algorithm", algorithm);
			job.put("auth_data", Base64.encodeToString(authData, 0));
			
			server.getOutputStream();
			
			OutputStream os = server.getOutputStream();
			os.write(job.toString().getBytes());
			os.flush();
			
			// Server로 부터의 응답을 처리
			int responseCode = server.getResponseCode();
			// A non-200 status ends the run with TOKENAUTH_SERVER_COMM_ERROR.
			if (responseCode != HttpsURLConnection.HTTP_OK)
			{
				MTKLog(Log.INFO, ">>>>> ERROR : (" + responseCode + ") " + "HTTPS Connection error");
				throw new MTKAuthException("", TOKENAUTH_SERVER_COMM_ERROR);
			}
			
			ByteArrayOutputStream	baos			= new ByteArrayOutputStream();
			int						nLength			= 0;
			byte[]					byteBuffer		= new byte[1024];
			InputStream				is				= server.getInputStream();
			
			while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1)
			{
				baos.write(byteBuffer, 0, nLength);
			}
			
			byte[]		byteData 		= baos.toByteArray();
			JSONObject responseJSON	= new JSONObject(new String(byteData));
			
			MTKLog(Log.INFO, "DATA response = " + responseJSON.toString());
			
			// Success depends only on the server's result_code; no other field of the reply is
			// used.
			if (!responseJSON.getString("result_code").equals("0000"))
			{
				MTKLog(Log.INFO, ">>>>> ERROR : (" + responseJSON.getString("result_code") + ") " + responseJSON.getString("result_message"));
				throw new MTKAuthException("", TOKENAUTH_SERVER_COMM_ERROR);
			}
			
			MTKLog(Log.INFO, "##### INTERNAL_AUTH (SERVER) FINISH #####");
			
			return true;
		}
	}
}
