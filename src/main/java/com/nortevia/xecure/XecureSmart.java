/*
 * A singleton JavaScript bridge that exposes block encryption, CMS signing with or without an
 * identification number, data and file enveloping, the certificate request, reissue, renew and
 * revoke flows, and file upload and download to web content. Most entry points first reset the
 * error state in mCoreUtil. Many then run one or more screens synchronously through
 * BlockerActivityUtil.startBlockerActivity, and each run overwrites the shared
 * mBlockerActivityResult field. Its result code and extras supply the media ID, subject DN and
 * either a plain password or a random value with encrypted keypad data. These are handed to
 * SignEnvelopMgr, CMPMgr, CertMgr or a file-processing screen. Failures are recorded with
 * mCoreUtil.setError for later LastErrCode/LastErrMsg calls, and the method returns "" or -1.
 */
package com.nortevia.xecure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.tech.IsoDep;
import android.webkit.JavascriptInterface;

import com.nortevia.xecure.crypto.BlockMgr;
import com.nortevia.xecure.crypto.CMPMgr;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.ICCardMgr;
import com.nortevia.xecure.crypto.ICCardMgr2;
import com.nortevia.xecure.crypto.SessionMgr;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecure.crypto.XSFileEnvelope;
import com.nortevia.xecure.keypad.RequestCertificateWithXK;
import com.nortevia.xecure.keypad.XecureSmartInputVIDWithXK;
import com.nortevia.xecure.ui.crypto.CMPProgressDialog;
import com.nortevia.xecure.ui.crypto.EnvelopInputPassword;
import com.nortevia.xecure.ui.crypto.PKCS11Password;
import com.nortevia.xecure.ui.crypto.RequestCertificate;
import com.nortevia.xecure.ui.crypto.SignCertSelectWindow;
import com.nortevia.xecure.ui.crypto.SignMessageConfirm;
import com.nortevia.xecure.ui.crypto.TestICCardRequestCertificate;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDeenvelopWithCert;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDeenvelopWithPasswd;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDownload;
import com.nortevia.xecure.ui.crypto.XecureSmartFileEnvelopWithCert;
import com.nortevia.xecure.ui.crypto.XecureSmartFileEnvelopWithPEM;
import com.nortevia.xecure.ui.crypto.XecureSmartFileEnvelopWithPasswd;
import com.nortevia.xecure.ui.crypto.XecureSmartFileSign;
import com.nortevia.xecure.ui.crypto.XecureSmartFileUpload;
import com.nortevia.xecure.ui.crypto.XecureSmartInputVID;
import com.nortevia.xecure.ui.transkey.RequestCertificateWithTransKey;
import com.nortevia.xecure.ui.transkey.XecureSmartInputVIDWithTransKey;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class XecureSmart 
{ 
	private static final boolean RESULT = false;
	/**
	 * Bit values for the option arguments; the methods below test the same bits as literals (1
	 * confirm, 2 session-client certificate, 4 envelope the ID number, 8 and 0x10 skip ID input,
	 * 512 forced in SignDataCMSWithSerial) instead of these names.
	 */
	private static final int XW_FVIEW_CERT_LOGIN = 2;
	private static final int XW_FVIEW_CREATE_VID_FROM_IDN = 4;
	private static final int XW_FVIEW_CREATE_VID_FROM_WEB = 8;
	private static final int XW_FVIEW_CREATE_VID_NO_IDN = 16;
	private static final int XW_FVIEW_ENCODING_BASE64 = 256;
	private static final int XW_FVIEW_INCLUDE_SIGNATT = 512;
	private static final int XW_FVIEW_NO_CMS_ENCODING = 65536;
	private static final int XW_FVIEW_SIGNDATA_CONFIRM = 1;
	private static final int XW_FVIEW_USE_CERT_SERIAL = 131072;
	private static final int XW_FVIEW_USE_DATA_EX = 262144;
	private static final int XW_FVIEW_USE_DATA_EX2 = 524288;

	/**
	 * Written only inside the synchronized getInstance, so construction happens once per process;
	 * volatile makes the reference visible across threads.
	 */
	private static volatile XecureSmart mUniqueXecureSmartInstance;
	
	private Context mGlobalContext;
	/**
	 * Derived from this object's hashCode and used as the key for every per-session call to
	 * XCoreUtil attributes, BlockMgr encryption and SignEnvelopMgr signing; because the object is
	 * a singleton, the value stays fixed for the process lifetime.
	 */
	private long mSessionID;
	
	private BlockMgr mBlockMgr;
	private CMPMgr mCMPMgr;
	private CertMgr mCertMgr;
	private XSFileEnvelope mFileEnvelope;
	private SignEnvelopMgr mSignEnvelopMgr;
	private SessionMgr mSessionMgr;

	private XCoreUtil mCoreUtil;

	/**
	 * Shared by every method: each startBlockerActivity call replaces it, so a method must read
	 * the result code and extras it needs before launching the next screen.
	 */
	private BlockerActivityResult mBlockerActivityResult;
	
	/**
	 * Extra name under which the plain VID input screens return the entered identification number
	 * as bytes.
	 */
	public static final String mVidKey = "vid_key";
	/**
	 * Static and rewritten by the constructor: 101 when EnvironmentConfig.mSDCardOnlyUse is set,
	 * otherwise 1401; DeleteCertificate, DeleteCertificateWithSubjectDN and FileDeEnvelop use it
	 * directly.
	 */
	public static int mDefaultMediaID = 1401;
	
	/**
	 * Static card connection and certificate index stored by setmToken and read only by the
	 * media-903 branch of SignDataCMSWithSerial; they stay null and 0 until setmToken runs.
	 */
	private static IsoDep isoDep;
	private static int mICCertificateIndex = 0;
	
	/**
	 * Gathers the shared managers (BlockMgr, CertMgr and SessionMgr through getInstance, the rest
	 * newly built) and keys the file-envelope helper with this object's session ID.
	 */
	private XecureSmart()
	{
		mGlobalContext = XApplication.getContext();
		mSessionID = this.hashCode();
		mBlockMgr = BlockMgr.getInstance();
		mCMPMgr = new CMPMgr();
		mCertMgr = CertMgr.getInstance();
		mFileEnvelope = new XSFileEnvelope(mSessionID);
		mSignEnvelopMgr = new SignEnvelopMgr();
		mSessionMgr = SessionMgr.getInstance();
		mCoreUtil = new XCoreUtil();
		
        // The first true flag wins, so the vendor attribute gets exactly one value; when none of
        // the three flags is set, no vendor attribute is written for this session.
        if (EnvironmentConfig.mNfilterUsage) {
            SetAttribute("securekeypad_vendor", "nfilter");
        } else if (EnvironmentConfig.mMTransKeyUsage) {
            SetAttribute("securekeypad_vendor", "transkey");
        } else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            SetAttribute("securekeypad_vendor", "xkeypad");
        }
		
		// The sign and envelope methods repeat this same choice locally instead of reading the
		// static field, so changing the rule means changing every copy.
		if (EnvironmentConfig.mSDCardOnlyUse)
		{
			mDefaultMediaID = 101;
		}
		else
		{
			mDefaultMediaID = 1401;
		}
	}
	
	/**
	 * Static, so the token applies to every later IC-card signature until it is replaced; must be
	 * called before a signature with media 903.
	 */
	public static void setmToken(IsoDep pIsoDep,int pICCertificateIndex) {
		isoDep = pIsoDep;
		mICCertificateIndex = pICCertificateIndex;
	}
	
	/**
	 * Lazily creates the single instance on first call; later calls return the same object and
	 * therefore the same session ID.
	 */
	public static synchronized XecureSmart getInstance()
    {
        if (mUniqueXecureSmartInstance == null)
        {
            mUniqueXecureSmartInstance = new XecureSmart();
        }
        
        return mUniqueXecureSmartInstance;
    }
	
	public void setBlockMgrCallersContext(Context context)
	{
	}
	
	@JavascriptInterface
	public String BlockEnc(String xaddr, String path, String plain, String method)
	{
		// The error is reset here and again inside BlockEncEx; an empty CA name is passed through.
		mCoreUtil.resetError();
		return BlockEncEx(xaddr, path, plain, method, "");		
	}

	@JavascriptInterface
	public String BlockEncEx(String xaddr, String path, String plain, String method, String ca_name)
	{
		// The encryption uses this object's session ID, so the result is tied to this bridge's
		// session in BlockMgr.
		mCoreUtil.resetError();

		String result = mBlockMgr.blockEncEx(mSessionID, xaddr, path, plain, method, ca_name);
		
		return result;
	}
	
	@JavascriptInterface
	public String BlockEncBin(String xaddr, String path, byte[] bin, int binLength, String method, String ca_name)
	{
		mCoreUtil.resetError();

		// binLength is passed along with the array, so the manager may use only part of the
		// buffer.
		String result = mBlockMgr.blockEncBin(mSessionID, xaddr, path, bin, binLength, method, ca_name);
		
		return result;
	}

	@JavascriptInterface
	public String BlockDec(String xaddr, String cipher_msg)
	{
		mCoreUtil.resetError();
		
		// Same as BlockDecEx with an empty character set.
		String aResult = mBlockMgr.blockDecEx(xaddr, cipher_msg, "");
		
		return aResult;
	}
	
	@JavascriptInterface
	public String BlockDecEx(String aXgateAddress, String aCipherText, String aCharacterSet)
	{
		mCoreUtil.resetError();
		return mBlockMgr.blockDecEx(aXgateAddress, aCipherText, aCharacterSet);
	}
	
	@JavascriptInterface
	public byte[] BlockDecBin(String aXgateAddress, String aCipher)
	{
		mCoreUtil.resetError();
		// Returns raw bytes instead of a string, for binary payloads.
		return mBlockMgr.blockDecBin(aXgateAddress, aCipher);
	}
	
	@JavascriptInterface
	public String HashData(String aData, int aHashAlg)
	{
		mCoreUtil.resetError();
		
		// aHashAlg is an algorithm selector passed through unchanged to BlockMgr.
		return mBlockMgr.hashData(aData, aHashAlg);
	}
	
	/**
	 * Returns false when the sec_option code enables the cache bit (0x200) and cached
	 * certificate data exists for the gate address, so the selection window can be skipped.
	 */
	private boolean isShowSelectCertWindow(long aSessionID, String aXgateAddr)
	{
		boolean aResult = true;
		// The attribute is looked up with the field mSessionID; the aSessionID parameter is not
		// read.
		String aSecOptionStr = mCoreUtil.getAttribute(mSessionID, "sec_option");
		
		
		XSLog.d(getClass().getName() + "::SecOption"+ aSecOptionStr);
		if(aSecOptionStr == null||"".equals(aSecOptionStr)){
			aResult = true;
		}else{
			// Takes the numeric code before the first ':'; with "512:hard:removable:iccard" the
			// code is 512, and 512 & 0x200 = 0x200, so the bit is set, while "0:hard:iccard" gives
			// 0 and keeps the window.
			String aSecOptionCode = aSecOptionStr.substring(0, aSecOptionStr.indexOf(':'));
			try{
				// A code that is not a number throws NumberFormatException, which is swallowed, so
				// the method answers true and the window is shown.
				if(aSecOptionCode.length() != 0 && (Integer.valueOf(aSecOptionCode).intValue() & 0x200) != 0)
				{
					XSLog.d(getClass().getName() + "::SecOption"+ aSecOptionStr);
					if(mCertMgr.hasCachedData(mSessionID, aXgateAddr) == 1)
					{
						XSLog.d(getClass().getName() + "::SecOption"+ aSecOptionStr);
						aResult = false;
					}
				}			
			}catch(NumberFormatException e){				
			}
		}
		
		return aResult;		
	}
	
	private void showCertSelectWindow(String aCallMode, long aSessionID, String aXaddr,
			int aMediaID, int aCertType, int aMediaType, String aSearchValue, String aCertSerial,
			int aPasswdTryLimit, String aData, int aOption)
	{
		// Packs the selection criteria into extras and blocks until SignCertSelectWindow finishes;
		// the outcome is left only in mBlockerActivityResult, which every caller inspects right
		// after this call. aPasswdTryLimit is accepted but not placed in the intent.
		Intent aIntent = new Intent(mGlobalContext, SignCertSelectWindow.class);
		
		aIntent.putExtra("plugin_session_id_key", aSessionID);
		aIntent.putExtra("xaddr_key", aXaddr);
		aIntent.putExtra("media_id_key", aMediaID);
		aIntent.putExtra("cert_type_key", aCertType);
		aIntent.putExtra("media_type_key", aMediaType);
    	aIntent.putExtra("search_value_key", aSearchValue);
    	aIntent.putExtra("search_serial_key", aCertSerial);
    	aIntent.putExtra("call_mode_key", aCallMode);
    	aIntent.putExtra("sign_plain_text_data", aData);
    	aIntent.putExtra("sign_option", aOption);
    	
    	mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
	}
	
	@JavascriptInterface
	public String SignDataCMS(String aXaddr, String aCaName, String aData, int aOption, String aDesc, int aPasswdTryLimit)
	{
		// Signs with no certificate serial and certificate location 1; all option bits are handled
		// by SignDataCMSWithSerial.
		return SignDataCMSWithSerial(aXaddr, aCaName, "", 1, aData, aOption, aDesc, aPasswdTryLimit);
	}

	@JavascriptInterface
	public String SignFileInfoWithVID(String aXaddr, String aCaName, String aFileInfo, String aFileHash, int aOption, String aDesc,
        	int aPasswdTryLimit, String aIdn, String aSvrCert, String aCallback){
        // Start from the default media; the next block overwrites it with 101 or 1401 anyway, and
        // the certificate window later supplies the real media ID.
        int aMediaID = mDefaultMediaID;
        int aMediaType = 20;
        String aSearchValue = aCaName;
                
        String aCertSerial = null;
        int aCertType = 2;        
        byte[] aPassword = null;
        byte[] aRandomValue = null;
        String aEncryptedData = null;
        String aIssuerRDN = null;
        String aSubjectDN = null;
        String aData = aFileInfo;
        
        Intent aIntent = null;
        
        // Search condition passed only to the plain-password form of envelopIdNum.
        int aSearchCondition = 14;
        
        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}		
		else
		{
			aMediaID = 1401;
		}
        
        String aStrResult = "";
		// Option bit 1 shows the plain file info for confirmation first; cancelling there ends the
		// call with error 10000006.
		if ((aOption & 1) != 0) {
			aIntent = new Intent(mGlobalContext, SignMessageConfirm.class);
			aIntent.putExtra("sign_message_confirm_plain_message_key", aData);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			}
		}
		// Result codes differ from Android's usual pair: RESULT_CANCELED (0) means the user
		// cancelled, while the custom codes 2 and 3 both map to error 10000013; any other code is
		// treated as a successful selection.
		showCertSelectWindow("call_mode_file_sign_info", mSessionID, aXaddr, aMediaID, aCertType, aMediaType, aSearchValue, aCertSerial, aPasswdTryLimit, aData, aOption);
        String aCertInfo = null;
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED)
		{
			mCoreUtil.setError(10000006);
			return "";
		}
		else if(mBlockerActivityResult.getResultCode() == 2)
		{
			mCoreUtil.setError(10000013);
			return "";
		}
		else if(mBlockerActivityResult.getResultCode() == 3)
		{
			mCoreUtil.setError(10000013);
			return "";
		}
				
		// These extras must be read now, because the ID-number screen below replaces
		// mBlockerActivityResult; a missing media ID falls back to 1.
		aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
		aIssuerRDN = mBlockerActivityResult.getData().getStringExtra("issuer_rdn_key");
		aCertSerial = mBlockerActivityResult.getData().getStringExtra("cert_serial_key");
    	aCertInfo = mBlockerActivityResult.getData().getStringExtra("sign_file_cert_info");
		aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
		
		// With an encrypting keypad the password arrives as a random value plus encrypted data;
		// otherwise it arrives as plain bytes, and the later sign and envelope calls pick the
		// matching overload by the same test.
		if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
		{						
			aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");	
			aEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");			
		}
		else
		{
			aPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");			
		}
		
        // Combines the selected certificate's info with the caller's file hash; an empty or null
        // result ends the call with "" and sets no error code here.
        String aSrchHash = XUtil.getSearchHashValue(aCertInfo, aFileHash);
        
        if(aSrchHash == null || aSrchHash.length() <= 0)
        {
        	return "";
        }
        
		// The signed text becomes the file info, a bar and the search hash, for example
		// "report.pdf" with hash "AB12" gives "report.pdf|AB12".
		aData = aFileInfo + "|" + aSrchHash;
		
		// An ID number longer than one character from the caller is used as is; otherwise the user
		// is asked to type it on the input screen chosen by the keypad flags.
		if (aIdn != null && aIdn.length() > 1) {
			byte[] aVid = new byte[aIdn.length()];
			aVid = aIdn.getBytes();
			mSignEnvelopMgr.setIdNum(aVid);
		} else {
			if (EnvironmentConfig.mBasicKeyUsage) {
				aIntent = new Intent(mGlobalContext, XecureSmartInputVID.class);
			} else if (EnvironmentConfig.mMTransKeyUsage) {
				aIntent = new Intent(mGlobalContext, XecureSmartInputVIDWithTransKey.class);
			} else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
				aIntent = new Intent(mGlobalContext, XecureSmartInputVIDWithXK.class);
			}

			// The input screen receives the data being signed, which now already includes the
			// search hash.
			aIntent.putExtra("xecure_smart_input_vid_key", aData);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);

			// Anything other than RESULT_OK, including a cancel, ends the call with error
			// 10000006.
			if (mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
				mCoreUtil.setError(10000006);
				return "";
			}
			if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				byte[] aVIDRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				String aVIDEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
				mSignEnvelopMgr.setIdNum(aVIDRandomValue, aVIDEncryptedData);
			} else {
				byte[] aVid = mBlockerActivityResult.getData().getByteArrayExtra(mVidKey);
				mSignEnvelopMgr.setIdNum(aVid);
			}
		}
        
        // The same keypad test picks the overload again, so the credential form read from the
        // certificate window matches the one passed here.
        if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            aStrResult = mSignEnvelopMgr.signFileInfo(mSessionID, aXaddr, aMediaID,
                    aIssuerRDN, aCertSerial, aRandomValue, aEncryptedData,
                    aData, aOption);
        } else {
            aStrResult = mSignEnvelopMgr.signFileInfo(mSessionID, aXaddr, aMediaID,
                    aIssuerRDN, aCertSerial, aPassword, aData,
                    aOption);
        }
		
		// In this method the ID number is always enveloped with aSvrCert after signing, unlike
		// SignDataWithVID where option bit 4 controls it; the envelope call's return value is not
		// used and the signature is returned.
		if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
		{
			mSignEnvelopMgr.envelopIdNum(mSessionID, aXaddr, aMediaID, aSubjectDN, aRandomValue, aEncryptedData, aSvrCert);
		}
		else
		{
			mSignEnvelopMgr.envelopIdNum(mSessionID, aXaddr, aMediaID, aSubjectDN, aPassword, aSearchCondition, aSvrCert);			
		}
		
		return aStrResult;
	}

	@JavascriptInterface
	public String SignFileInfo(String aXaddr, String aCaName, String aFileInfo, String aFileHash, int aOption, String aDesc,
        	int aPasswdTryLimit, String aCallback){
        // Same flow as SignFileInfoWithVID but with no ID-number input and no enveloping.
        int aMediaID = mDefaultMediaID;
        int aMediaType = 20;
        String aSearchValue = aCaName;
     
        String aCertSerial = null;
        int aCertType = 2;
        byte[] aPassword = null;
        byte[] aRandomValue = null;
        String aEncryptedData = null;
        String aIssuerRDN = null;
        String aData = aFileInfo;
        
        Intent aIntent = null;
        
        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}		
		else
		{
			aMediaID = 1401;
		}
		
        String aStrResult = "";
        if ((aOption & 1) != 0) {
			aIntent = new Intent(mGlobalContext, SignMessageConfirm.class);
			aIntent.putExtra("sign_message_confirm_plain_message_key", aData);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			}
		}
		
		showCertSelectWindow("call_mode_file_sign_info", mSessionID, aXaddr, aMediaID, aCertType, aMediaType, aSearchValue, aCertSerial, aPasswdTryLimit, aData, aOption);
        String aCertInfo = null;
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED)
		{
			mCoreUtil.setError(10000006);
			return "";
		}
		else if(mBlockerActivityResult.getResultCode() == 2)
		{
			mCoreUtil.setError(10000013);
			return "";
		}
		else if(mBlockerActivityResult.getResultCode() == 3)
		{
			mCoreUtil.setError(10000013);
			return "";
		}
				
		aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
		aIssuerRDN = mBlockerActivityResult.getData().getStringExtra("issuer_rdn_key");
		aCertSerial = mBlockerActivityResult.getData().getStringExtra("cert_serial_key");
    	aCertInfo = mBlockerActivityResult.getData().getStringExtra("sign_file_cert_info");
	
		// Computed before the credential extras are read, which still works because no other
		// screen has run since the certificate window.
		String aSrchHash = XUtil.getSearchHashValue(aCertInfo, aFileHash);
        
        if(aSrchHash == null || aSrchHash.length() <= 0)
        {
        	return "";
        }
        
		// Example: file info "a.txt" and search hash "9F" produce the signed text "a.txt|9F".
		aData = aFileInfo + "|" + aSrchHash;
		
		if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
            aEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
        } else {
            aPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
        }

        if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            aStrResult = mSignEnvelopMgr.signFileInfo(mSessionID, aXaddr, aMediaID,
                    aIssuerRDN, aCertSerial, aRandomValue, aEncryptedData,
                    aData, aOption);
        } else {
            aStrResult = mSignEnvelopMgr.signFileInfo(mSessionID, aXaddr, aMediaID,
                    aIssuerRDN, aCertSerial, aPassword, aData,
                    aOption);
        }
		
		return aStrResult;
	}
	
	@JavascriptInterface
	public String GetVidInfo()
	{		
		mCoreUtil.resetError();
		// Returns whatever ID-number information SignEnvelopMgr holds from earlier setIdNum calls.
		return mSignEnvelopMgr.getVidInfo();
	}
	
	@JavascriptInterface
	public String SignDataWithVID(String aXaddr, String aAcceptCert, String aData, String aCert, int aOption, String aDesc, int aPasswdTryLimit)
	{
		// Media and search value may be replaced twice: by option bit 2 from the session client,
		// and then by the certificate window's result.
		int aMediaID = mDefaultMediaID;
		int aMediaType = 20;
	    String aSearchValue = aAcceptCert;
		String aCertSerial = "";
		int aCertType = 2;
        byte[] aPassword = null;
        byte[] aRandomValue = null;
        String aEncryptedData = null;        
        String aSubjectDN = "";  
        
        Intent aIntent = null;
        
        int aSearchCondition = 14;

        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}
		else
		{
			aMediaID = 1401;
		}
		
		if ((aOption & 1) != 0) {
			aIntent = new Intent(mGlobalContext, SignMessageConfirm.class);
			aIntent.putExtra("sign_message_confirm_plain_message_key", aData);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			}
		}
		
		// Option bit 2 takes the media and RDN of the certificate the client used for this gate
		// address, and sets media type 14 for the selection.
		if ((aOption & 2) != 0) {
			aMediaID = mSessionMgr.getSessionClientMedia(aXaddr);
			aMediaType = 14;
			aSearchValue = mSessionMgr.getSessionClientRDN(aXaddr);
		}

		// When the window is skipped because of cached data, aSubjectDN stays "" and both password
		// forms stay null, and they are passed to the signing call in that state.
		if(isShowSelectCertWindow(mSessionID, aXaddr)){
			showCertSelectWindow("call_mode_sign", mSessionID, aXaddr, aMediaID, aCertType, aMediaType, aSearchValue,
					aCertSerial, aPasswdTryLimit, aData, aOption);

			// Codes 0, 2 and 3 abort here; for code 0 the error is 10000006 and for 2 and 3 it is
			// 10000013.
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			} else if (mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return "";
			} else if (mBlockerActivityResult.getResultCode() == 3) {
				mCoreUtil.setError(10000013);
				return "";
			}

			aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
			aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");		
			if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				aEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
			} else {
				aPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
			}
		}

		// The user types the ID number only when neither bit 8 nor bit 0x10 is set; with bit 0x10
		// the ID number is set to "", and with bit 8 alone whatever was set earlier, for example
		// by SetIDNum, is kept.
		if(( aOption & 8 ) == 0 &&
		   ( aOption & 0x10 ) == 0) {

            // Reset so that only the keypad-selected screen is used for the input.
            aIntent = null;
            if (EnvironmentConfig.mBasicKeyUsage) {
                aIntent = new Intent(mGlobalContext, XecureSmartInputVID.class);
            } else if (EnvironmentConfig.mMTransKeyUsage) {
                aIntent = new Intent(mGlobalContext, XecureSmartInputVIDWithTransKey.class);
            } else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
                aIntent = new Intent(mGlobalContext, XecureSmartInputVIDWithXK.class);
            }

            aIntent.putExtra("xecure_smart_input_vid_key", aData);
            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);

            if (mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
                mCoreUtil.setError(10000006);
                return "";
            }
            if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                byte[] aVIDRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
                String aVIDEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
                mSignEnvelopMgr.setIdNum(aVIDRandomValue, aVIDEncryptedData);
            } else {
                byte[] aVid = mBlockerActivityResult.getData().getByteArrayExtra(mVidKey);
                mSignEnvelopMgr.setIdNum(aVid);
            }

		} else if( ( aOption & 0x10 ) != 0 ) {
			// A nonzero status from setIdNum ends the call with "" and no error code set here.
			if( mSignEnvelopMgr.setIdNum("") != 0 ) {
				return "";
			}
		}
		
		String aStrResult;
		// For media 901 or 902 no signing call is made; the signature is taken from the extra
		// usim_sign_cert_result of the latest blocker result.
		if(aMediaID == 901 || aMediaID == 902)
		{
			aStrResult = mBlockerActivityResult.getData().getStringExtra("usim_sign_cert_result");
		}
		else
		{
			if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
			{
				aStrResult = mSignEnvelopMgr.signDataCMS(mSessionID, aXaddr, aMediaID,
				          aSubjectDN, aRandomValue, aEncryptedData, aData, aOption);
			}
			else
			{
				aStrResult = mSignEnvelopMgr.signDataCMS(mSessionID, aXaddr, aMediaID,
							  aSubjectDN, aPassword, aData, aSearchCondition, aOption);			
			}
		}
		
		// Option bit 4 also envelopes the ID number with the caller-supplied certificate aCert;
		// the signature is returned whatever that call returns.
		if ((aOption & 4) != 0)
		{
			if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
			{
				mSignEnvelopMgr.envelopIdNum(mSessionID, aXaddr, aMediaID, 
						aSubjectDN, aRandomValue, aEncryptedData,
						aCert);
			}
			else
			{
				mSignEnvelopMgr.envelopIdNum(mSessionID, aXaddr, aMediaID, 
						aSubjectDN, aPassword, aSearchCondition,
						aCert);
			}
		}
		
		return aStrResult;
	}
	
	@JavascriptInterface
	public String SignDataWithVID_Serial(String aXaddr, String aAcceptCert,String aCertSerial,int aCertLocation, String aData, String aCert, int aOption, String aDesc, int aPasswdTryLimit)
	{
		int aMediaID = mDefaultMediaID;
		int aMediaType = 20;
	    String aSearchValue = aAcceptCert;
		int aCertType = 2;
		byte[] aPassword = null;
		byte[] aRandomValue = null;
		String aEncryptedData = null;
        String aSubjectDN = "";        
        
        Intent aIntent = null;
        
        int aSearchCondition = 14;

        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}
		else
		{
			aMediaID = 1401;
		}
		
		if ((aOption & 1) != 0) {
			aIntent = new Intent(mGlobalContext, SignMessageConfirm.class);
			aIntent.putExtra("sign_message_confirm_plain_message_key", aData);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			}
		}

		if ((aOption & 2) != 0) {
			aMediaID = mSessionMgr.getSessionClientMedia(aXaddr);
			aMediaType = 14;
			aSearchValue = mSessionMgr.getSessionClientRDN(aXaddr);
		}


		if(isShowSelectCertWindow(mSessionID, aXaddr)){
		// Differs from SignDataWithVID: the caller's certificate serial narrows the selection,
		// while the data and options are not sent to the window.
		showCertSelectWindow("call_mode_sign", mSessionID, aXaddr, aMediaID, aCertType, aMediaType, aSearchValue,
					aCertSerial, aPasswdTryLimit, "", 0);
    	// Only codes 0 and 2 abort here; any other code, including 3, goes on to read the extras.
    	if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
			mCoreUtil.setError(10000006);
			return "";
		} else if (mBlockerActivityResult.getResultCode() == 2) {
			mCoreUtil.setError(10000013);
			return "";
		}


		aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
		aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
		if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
			aEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
		} else {
			aPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}
		}

		if((aOption & 8) == 0 &&
		   (aOption & 0x10) == 0 ){
			// Always uses the basic input screen and reads plain bytes under mVidKey, whatever
			// keypad flags are set.
			aIntent = new Intent(mGlobalContext, XecureSmartInputVID.class);
		
			aIntent.putExtra("xecure_smart_input_vid_key", aData);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
			
			if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK)
			{
				mCoreUtil.setError(10000006);
				return "";
			}
			
			byte[] aVid = mBlockerActivityResult.getData().getByteArrayExtra(mVidKey);
			mSignEnvelopMgr.setIdNum(aVid);

		} else if ((aOption & 0x10) != 0 ) {
			if( mSignEnvelopMgr.setIdNum("") != 0 ) {
				return "";
			}
		}

		String aStrResult;
		// This variant has no 901/902 shortcut; every media goes through signDataCMS.
		if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
			aStrResult = mSignEnvelopMgr.signDataCMS(mSessionID, aXaddr, aMediaID,
					aSubjectDN, aRandomValue, aEncryptedData, aData, aOption);
		else
			aStrResult = mSignEnvelopMgr.signDataCMS(mSessionID, aXaddr, aMediaID,
				  aSubjectDN, aPassword, aData, aSearchCondition, aOption);			

		
		if ((aOption & 4) != 0)
		{
			if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
				mSignEnvelopMgr.envelopIdNum(mSessionID, aXaddr, aMediaID, 
						aSubjectDN, aRandomValue, aEncryptedData,
						aCert);
			else
				mSignEnvelopMgr.envelopIdNum(mSessionID, aXaddr, aMediaID, 
						aSubjectDN, aPassword, aSearchCondition,
						aCert);
		}
		
		return aStrResult;
	}
	
	@JavascriptInterface
	public int SetIDNum(String aVid)
	{
		mCoreUtil.resetError();
        // Stores the ID number in SignEnvelopMgr for a later signature or envelope;
        // MultiSignDataVID calls it just before its last signature.
        return mSignEnvelopMgr.setIdNum(aVid);
	}
	
	@SuppressLint("NewApi")
	@JavascriptInterface
	public String SignDataCMSWithSerial(String aXaddr, String aCaName, String aCertSerial, int aCertLocation,
			String aData, int aOption, String aDesc, int aPasswdTryLimit)
	{
		int aMediaID = mDefaultMediaID;
		int aMediaType = 20;
		String aSearchValue = aCaName;
		int aCertType = 2;
		byte[] aPassword = null;
		byte[] aRandomValue = null;
		String aEncryptedData = null;
		String aSubjectDN = "";
		// Created on every call, though only the media-903 branch uses it.
		ICCardMgr aICCardMgr = new ICCardMgr();
		int aSearchCondition = 14;

		Intent aIntent = null;

		mCoreUtil.resetError();

		if (EnvironmentConfig.mSDCardOnlyUse) {
			aMediaID = 101;
		} else {
			aMediaID = 1401;
		}

		// Bit 1 asks for confirmation of the raw data before the certificate is chosen.
		if ((aOption & 1) != 0) { 
			aIntent = new Intent(mGlobalContext, SignMessageConfirm.class);
			aIntent.putExtra("sign_message_confirm_plain_message_key", aData);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			}
		}

        if ((aOption & 2) != 0)
		{			
			aMediaID = mSessionMgr.getSessionClientMedia(aXaddr);
			aMediaType = 14;
			aSearchValue = mSessionMgr.getSessionClientRDN(aXaddr);
		}

		// When the cache check skips the window, the media stays at the default or session value
		// and the subject DN stays "".
		if(isShowSelectCertWindow(mSessionID, aXaddr)){
			showCertSelectWindow("call_mode_sign", mSessionID, aXaddr, aMediaID,
					aCertType, aMediaType, aSearchValue,
					aCertSerial, aPasswdTryLimit, aData, aOption);
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			} else if (mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return "";
			} else if (mBlockerActivityResult.getResultCode() == 3) {
				mCoreUtil.setError(10000013);
				return "";
			}

			aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
			aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
			if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				aEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
			} else {
				aPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
			}

		}

		// Bit 512 is always added before signing, so an option of 1 becomes 513 and an option of 0
		// becomes 512.
		aOption = aOption | 512;
        
		String aStrResult;
		if (aMediaID == 901
				|| aMediaID == 902) {
			aStrResult = mBlockerActivityResult.getData().getStringExtra("usim_sign_cert_result");
		} else if(aMediaID == 903) {
			// IC card: sign the hash on the card and rebuild the PKCS#7 when needed
	        String aResultValue = aICCardMgr.encodePKCS7(isoDep,mICCertificateIndex,XUtil.makeHashReturnByte(aData),(byte) 0x40,(byte) 1,aPassword);
	        aStrResult = aResultValue;
	        // Only a result beginning with "MI" is rebuilt together with the original data; any
	        // other result is returned as the card produced it.
	        if(aResultValue.startsWith("MI")){
	        	aStrResult = ICCardMgr2.reMakePKCS7(aData,aResultValue);
	        }
	        
		} else {

			if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
			{
				aStrResult = mSignEnvelopMgr.signDataCMS(mSessionID, aXaddr,
						aMediaID, aSubjectDN, aRandomValue, aEncryptedData,
						aData, aOption);
			}
			else
			{
				aStrResult = mSignEnvelopMgr.signDataCMS(mSessionID, aXaddr,
						aMediaID, aSubjectDN, aPassword, aData,
						aSearchCondition, aOption);
			}
		}
	

		// Both credential arrays are handed to resetByteArray on every path that reaches this
		// point; the early returns above skip it.
		XUtil.resetByteArray(aPassword, aRandomValue);

		return aStrResult;
	}

	@JavascriptInterface
	public String SignDataAdd(String aXaddr, String aCaName, String aData, int aOption, String aDesc, int aPasswdTryLimit)
	{
		int aMediaID = mDefaultMediaID;
		int aMediaType = 20;
        String aSearchValue = aCaName;
        
		int aCertType = 2;
        byte[] aPassword = null;
        String aSubjectDN = "";
        
        int aSearchCondition = 14;
        
        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}		
		else
		{
			aMediaID = 1401;
		}
        
        if ((aOption & 1) != 0)
        {           
        	// One-element arrays act as output parameters filled by getPlainData.
        	String[] aPlainData = new String[1];
            String[] aDispCert = new String[1];
            // For confirmation the screen shows the plain text extracted from aData, not aData
            // itself; a nonzero status aborts with error 10000006 before any screen opens.
            int aResult = mSignEnvelopMgr.getPlainData(aData, aPlainData, aDispCert);
            if (aResult != 0) {
            	mCoreUtil.setError(10000006);
                return "";
            }

            Intent aIntent = new Intent(mGlobalContext, SignMessageConfirm.class);
            aIntent.putExtra("sign_message_confirm_plain_message_key", aPlainData[0]);

            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED){
            	mCoreUtil.setError(10000006);
            	return "";
            }
        }

		if ((aOption & 2) != 0) {
			aMediaID = mSessionMgr.getSessionClientMedia(aXaddr);
			aMediaType = 14;
			aSearchValue = mSessionMgr.getSessionClientRDN(aXaddr);
		}

		if(isShowSelectCertWindow(mSessionID, aXaddr)){
			// No serial, data or options go to the window, and only codes 0 and 2 abort.
			showCertSelectWindow("call_mode_sign", mSessionID, aXaddr, aMediaID, aCertType, aMediaType, aSearchValue, "",
					aPasswdTryLimit, "", 0);
			
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			} else if (mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return "";
			}

			aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
			aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
			// Reads only the plain password, whatever the keypad flags are.
			aPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}
		
		// The cached-data case passes an empty subject DN and a null password on to signDataAdd.
		return mSignEnvelopMgr.signDataAdd(mSessionID, aXaddr,
                aMediaID, aSubjectDN, aPassword, aData, aSearchCondition, aOption);
	}
	
	/**
	 * Signs every token of aData with the cache option enabled, so the certificate
	 * is selected only once, then restores the option and clears the cache.
	 */
	@JavascriptInterface
	public String MultiSignData(String aXaddr, String aCaName, String aData, String aDelimiter, int aOption, String aDesc, int aPasswdTryLimit)
	{
		String aSpecPolicy;
		String aResult = "";
		
		// Code 512 sets the 0x200 bit that isShowSelectCertWindow tests, so later tokens may reuse
		// the cached selection for this gate address.
		aSpecPolicy = "512:hard:removable:iccard";
		SetAttribute("sec_option", aSpecPolicy);
		
		// Fixed hex string stored as the sec_context attribute for the length of the loop; it is
		// used as given.
		aSpecPolicy = "30820647020101310b300906052b0e03021a0500302306092a864886f70d010701a01604147265617665722e736f6674666f72756d2e636f6da0820467308204633082034ba003020102020107300d06092a864886f70d01010505003077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d301e170d3034303431393030303030305a170d3333303131333030303030305a308192310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e311e301c060355040b1315536563757269747920524e44204469766973696f6e311c301a06035504031313536f6674666f72756d205075626c69632043413125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d30820121300d06092a864886f70d01010105000382010e00308201090282010043340b4e1f2f30d6634c818e9fa4b35c199e0628503dbe0d1f5ad2c05890a918408dc330c991083bc7cdfc50021303c04afab4cb522d22fced11d1be6559835f1f000d466120cff97a2a80e4fdf972ac127f9bb8e8ddb84974323e4cb822c5f15b22f82da3de6ef61a0b6798ca49a85af3d8f8298912b4d26411e2e1635c081a3306931716c5e56b279c4d36068a4b645c10aa582693086e14132ba67fb03526312790261f9c641993e2ffc3fd9e8df3efebfddecd722e874d6366ad1252ac0d8bddb5674533cc2717a7342e5cfb18f8a301e7196ca33d6c3bb7e1f1e4bee34f5358af6ae0fd52a9fc3bdd4925f5eab7db6628e24738f6c882bb0aaa0e10afbf0203010001a381de3081db301f0603551d2304183016801409b5e27e7d2ac24a8f56bb67accebb93f5318fd3301d0603551d0e041604142e49ab278ae8c8af977537de8b74bb240e0d275f300e0603551d0f0101ff04040302010630120603551d130101ff040830060101ff02010030750603551d1f046e306c306aa068a06686646c6461703a2f2f6c6461702e736f6674666f72756d2e636f6d3a3338392f434e3d58656375726543524c505542432c4f553d536563757269747920524e44204469766973696f6e2c4f3d536f6674666f72756d20436f72706f726174696f6e2c433d4b52300d06092a864886f70d010105050003820101003ce700a0492b225b1665d9c73d84c34f7a5faad7b397ed49231f030e4e0e91953a607bd9006425373d490ef3ba1cf47810ca8c22fabe0c609f93823efdede64744458e910267f9f857c907318e286da6c131c9dd5fada43fd8cfdf6bd1b1b239338cea83eb6b6893b88fbcfd8e86a677b7270ad96be5a82b40569efc2dda6df4bcd642d067183186d6cace6c8f73b80f30b57acb3bcd5cbbc51307922d5edb38cb0d90c3917a8e37534183ba10f403c1c034287f39442df795050f39d78ddad97da8a43f02d7641549af9b5d68908e49faa8a1597cfed4a43baadd42c8fe4fd44c96d314df56147b8a7fa6ba65ffdee9ed3a5da52ef9ac7f9ca5afb633e1ccdf318201a33082019f020101307c3077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d020107300906052b0e03021a0500300d06092a864886f70d0101010500048201000e1c302b83a002ac95434a1f33b5907f1641d5bb444ff190608a182c89a1668875236bc90713677754c956041c956b79b4218a6ca3c776c0a152236d6d58a70b7ab220d5c56181165052da2201969e4aea705eea07320135086ad66f3224a972e222c289c197769a283d74b1ab2b5ff4871bff2c9590e7259a1def18c47eba3275a8b974774089b6be4b43702c7ea8bc3c4eba77f9ac81018168ceb0366a00038a83254df56e893dd761abe735c1f3ccc75bfb7efc21a19b0e55c0e590b19ce0d013d3db47ea22280ef13f375cbbd4d673cb2d553bf7d390668685abb889940a9e00d28a0b618df8b53f67e628bb303430c527585507ebd79d6605d4e577450b";
		SetAttribute("sec_context", aSpecPolicy);
		String aGetPlain;
		// aDelimiter is a set of delimiter characters, and StringTokenizer skips empty tokens, so
		// "a,,b" with "," yields two tokens.
		StringTokenizer aDataList = new StringTokenizer(aData, aDelimiter);
		
		while(aDataList.hasMoreTokens())
		{
			aGetPlain = aDataList.nextToken();
			// Each result is followed by the delimiter, failures included: signing "a,b" with ","
			// gives "sigA,sigB,", and a failed first token gives ",sigB,".
			aResult+=SignDataCMS(aXaddr, aCaName, aGetPlain, aOption, aDesc, aPasswdTryLimit);
			aResult+=aDelimiter;
		}
		
		// Sets sec_option to "0:hard:iccard" rather than restoring any earlier value, then clears
		// the cache for the gate address with option 0.
		aSpecPolicy = "0:hard:iccard";
		SetAttribute("sec_option", aSpecPolicy);
		ClearCachedData(aXaddr, 0);
		
		return aResult;
	}
	
	/**
	 * Like MultiSignData, but the last token is signed with the identification number.
	 */
	@JavascriptInterface
	public String MultiSignDataVID(String aXaddr, String aCaName, String aData, String aPem, String aIDN, String aDelimiter, int aOption,
			String aDesc, int aPasswdTryLimit)
	{
		String aSpecPolicy;
		String aResult = "";
		
		aSpecPolicy = "512:hard:removable:iccard";
		SetAttribute("sec_option", aSpecPolicy);
		
		aSpecPolicy = "30820647020101310b300906052b0e03021a0500302306092a864886f70d010701a01604147265617665722e736f6674666f72756d2e636f6da0820467308204633082034ba003020102020107300d06092a864886f70d01010505003077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d301e170d3034303431393030303030305a170d3333303131333030303030305a308192310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e311e301c060355040b1315536563757269747920524e44204469766973696f6e311c301a06035504031313536f6674666f72756d205075626c69632043413125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d30820121300d06092a864886f70d01010105000382010e00308201090282010043340b4e1f2f30d6634c818e9fa4b35c199e0628503dbe0d1f5ad2c05890a918408dc330c991083bc7cdfc50021303c04afab4cb522d22fced11d1be6559835f1f000d466120cff97a2a80e4fdf972ac127f9bb8e8ddb84974323e4cb822c5f15b22f82da3de6ef61a0b6798ca49a85af3d8f8298912b4d26411e2e1635c081a3306931716c5e56b279c4d36068a4b645c10aa582693086e14132ba67fb03526312790261f9c641993e2ffc3fd9e8df3efebfddecd722e874d6366ad1252ac0d8bddb5674533cc2717a7342e5cfb18f8a301e7196ca33d6c3bb7e1f1e4bee34f5358af6ae0fd52a9fc3bdd4925f5eab7db6628e24738f6c882bb0aaa0e10afbf0203010001a381de3081db301f0603551d2304183016801409b5e27e7d2ac24a8f56bb67accebb93f5318fd3301d0603551d0e041604142e49ab278ae8c8af977537de8b74bb240e0d275f300e0603551d0f0101ff04040302010630120603551d130101ff040830060101ff02010030750603551d1f046e306c306aa068a06686646c6461703a2f2f6c6461702e736f6674666f72756d2e636f6d3a3338392f434e3d58656375726543524c505542432c4f553d536563757269747920524e44204469766973696f6e2c4f3d536f6674666f72756d20436f72706f726174696f6e2c433d4b52300d06092a864886f70d010105050003820101003ce700a0492b225b1665d9c73d84c34f7a5faad7b397ed49231f030e4e0e91953a607bd9006425373d490ef3ba1cf47810ca8c22fabe0c609f93823efdede64744458e910267f9f857c907318e286da6c131c9dd5fada43fd8cfdf6bd1b1b239338cea83eb6b6893b88fbcfd8e86a677b7270ad96be5a82b40569efc2dda6df4bcd642d067183186d6cace6c8f73b80f30b57acb3bcd5cbbc51307922d5edb38cb0d90c3917a8e37534183ba10f403c1c034287f39442df795050f39d78ddad97da8a43f02d7641549af9b5d68908e49faa8a1597cfed4a43baadd42c8fe4fd44c96d314df56147b8a7fa6ba65ffdee9ed3a5da52ef9ac7f9ca5afb633e1ccdf318201a33082019f020101307c3077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d020107300906052b0e03021a0500300d06092a864886f70d0101010500048201000e1c302b83a002ac95434a1f33b5907f1641d5bb444ff190608a182c89a1668875236bc90713677754c956041c956b79b4218a6ca3c776c0a152236d6d58a70b7ab220d5c56181165052da2201969e4aea705eea07320135086ad66f3224a972e222c289c197769a283d74b1ab2b5ff4871bff2c9590e7259a1def18c47eba3275a8b974774089b6be4b43702c7ea8bc3c4eba77f9ac81018168ceb0366a00038a83254df56e893dd761abe735c1f3ccc75bfb7efc21a19b0e55c0e590b19ce0d013d3db47ea22280ef13f375cbbd4d673cb2d553bf7d390668685abb889940a9e00d28a0b618df8b53f67e628bb303430c527585507ebd79d6605d4e577450b";
		SetAttribute("sec_context", aSpecPolicy);
		String aGetPlain;
		StringTokenizer aDataList = new StringTokenizer(aData, aDelimiter);
		
		// x counts tokens from 1, so only the token where x reaches count takes the ID-number
		// path; with three tokens the first two get plain CMS signatures followed by the delimiter
		// and the third gets a VID signature with no delimiter after it.
		int x=1;
		int count = aDataList.countTokens();
		while(aDataList.hasMoreTokens())
		{
			if (x<count){
				aGetPlain = aDataList.nextToken();
				aResult+=SignDataCMS(aXaddr, aCaName, aGetPlain, aOption, aDesc, aPasswdTryLimit);
				aResult+=aDelimiter;
				XSLog.d(getClass().getName() +"::CMS : "+ aResult);
			}else if(x>=count){
				aGetPlain = aDataList.nextToken();
				// The caller's ID number is stored first; the status of SetIDNum is not checked
				// before signing.
				SetIDNum(aIDN);
				// aPem is passed as the certificate used to envelope the ID number when option bit
				// 4 is set.
				aResult+=SignDataWithVID(aXaddr, aCaName, aGetPlain, aPem, aOption, aDesc, aPasswdTryLimit);
			}
			x++;
		}

		aSpecPolicy = "0:hard:iccard";
		SetAttribute("sec_option", aSpecPolicy);
		ClearCachedData(aXaddr, 0);
		
		return aResult;
	}
	
	@JavascriptInterface
	public String VerifySignedData(String aData, int aVerifyOption, String aDirserver)
	{
		mCoreUtil.resetError();
		// aDirserver is passed through for the manager's verification; nothing is prompted.
		return mSignEnvelopMgr.verifySignedData(aData, aVerifyOption, aDirserver);
	}
	
	@JavascriptInterface
	public String EnvelopData(String aXgateAddr, String aCaName, String aData, int aEnvOption, String aPassword, 
			String aCertPem, String aCertSerial, int aCertLocation, String aDesc, int aPasswordTryLimit) {
		int aEnvType;
		int aMediaID = mDefaultMediaID;
		int aMediaType = 20;
		String aMediaIDList = "";
		String aSubjectDNList = "";               
		String aSearchValue = aCaName;
    	
        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}		
		else
		{
			aMediaID = 1401;
		}
        
		// An option of 0 is treated as 2, which has bit 1 clear, so a call with no option uses
		// password enveloping.
		if (aEnvOption == 0) {
			aEnvOption = 2;
		}		
        // Bit 1 selects certificate enveloping: a non-empty PEM gives type 1 (PEM), otherwise type
        // 0 makes the user pick a certificate, limited to the session client's certificate when
        // bit 0x100 is set.
        if ((aEnvOption & 1) != 0)
        {
        	if (aCertPem.length() > 0)
            {
        		aEnvType = 1;
            }        	
        	else
            {
        		aEnvType = 0;
                if ((aEnvOption & 0x100) != 0)
                {
                	aMediaID = mSessionMgr.getSessionClientMedia(aXgateAddr);
                	aMediaType = 14;
                	aSearchValue = mSessionMgr.getSessionClientRDN(aXgateAddr);
    			}           
                showCertSelectWindow("call_mode_envelop", mSessionID, aXgateAddr,
                		aMediaID, 2, aMediaType, aSearchValue, aCertSerial, 0, "", 0);
                
                // Cancel and code 2 both map to error 10000011 here; other codes go on to read the
                // extras.
                if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
                	mCoreUtil.setError(10000011);
                    return "";
                } else if (mBlockerActivityResult.getResultCode() == 2) {
                	mCoreUtil.setError(10000011);
                    return "";
                }
                // The "list" holds a single media ID as text, "-1" when the extra is missing,
                // paired with a single subject DN.
                aMediaIDList = String.valueOf(mBlockerActivityResult.getData().getIntExtra("media_id_key", -1));
                aSubjectDNList = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
            }
        }
        else 
        {
        	aEnvType = 2;
            // An empty password argument opens the password screen, and anything other than
            // RESULT_OK ends the call with error 10000011.
            if (aPassword.length() == 0)
            {
        		Intent aIntent = new Intent( mGlobalContext, EnvelopInputPassword.class );
				mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
				if( mBlockerActivityResult.getResultCode() != Activity.RESULT_OK ) {
					mCoreUtil.setError( 10000011 );
                	return "";
				}

				aPassword = mBlockerActivityResult.getData().getStringExtra("input_password_password_key");
			}
		}

		String aResult;
        // Type 1 uses the PEM, type 2 the password, and the default, type 0, uses the selected
        // certificate.
        switch ( aEnvType ) {
        case 1:
			aResult = mSignEnvelopMgr.envelopeDataWithPEM( aData, aEnvOption, aCertPem );
			break;
		case 2:
			aResult = mSignEnvelopMgr.envelopeDataWithPasswd( aData, aEnvOption, aPassword );
			break;
		default:
			aResult = mSignEnvelopMgr.envelopeDataWithCert( aData, aEnvOption, aMediaIDList, aSubjectDNList );			
			break;
		}

		return aResult;
	}
	
	@JavascriptInterface
	public String DeEnvelopData(String aXgateAddr, String aCaName, String aData, int aOption, String aPassword, 
			String aDesc, int aPasswordTryLimit) {
		int[] aEnvType = new int[1];
		String[] aCertSerial = new String[1];
		int aMediaID = mDefaultMediaID;
		String aResult;
        		
        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}
		else
		{
			aMediaID = 1401;
		}

        // Reads the envelope type and recipient serial from aData into the one-element arrays; any
        // type other than 1 is treated as password enveloped.
        mSignEnvelopMgr.getEnvelopeTypeAndCertSerial(aData, aEnvType, aCertSerial);
        
        if (aEnvType[0] == 1)
        {
        	// The serial from the envelope narrows the selection to the recipient certificate.
        	showCertSelectWindow("call_mode_decryption", mSessionID, aXgateAddr,
        			aMediaID, 2, 20, aCaName,
        			aCertSerial[0], 3, "", 0);
        	
        	if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
            	mCoreUtil.setError(10000011);
                return "";
            } else if (mBlockerActivityResult.getResultCode() == 2) {
            	mCoreUtil.setError(10000013);
                return "";
            }

        	aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", -1);
			String aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
			
			if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
			{
				byte[] aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
                String aEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
                // The keypad test picks between encrypted keypad data and plain password bytes for
                // decryption.
                aResult = mSignEnvelopMgr.deEnvelopeDataWithCert(aData, aMediaID, aSubjectDN, aRandomValue, aEncryptedData);
			}
			else
			{
				byte[] aCertPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
				aResult = mSignEnvelopMgr.deEnvelopeDataWithCert(aData, aMediaID, aSubjectDN, aCertPassword);
			}        		            
        }
        else
        {
        	// Same as in EnvelopData: an empty password is asked for on screen, and failure sets
        	// error 10000011.
        	if (aPassword.length() == 0)
            {
        		Intent aIntent = new Intent( mGlobalContext, EnvelopInputPassword.class );
        		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
				if( mBlockerActivityResult.getResultCode() != Activity.RESULT_OK ) {
					mCoreUtil.setError( 10000011 );
                	return "";
				}
        			
				aPassword = mBlockerActivityResult.getData().getStringExtra("input_password_password_key");
			}

        	aResult = mSignEnvelopMgr.deEnvelopeDataWithPasswd(aData, aPassword);
        }
		
		return aResult;
	}
	
	@JavascriptInterface
	public int RequestCertificate(int aCAport, String aCAaddr, String aRefNum, String aAuthCode, int aCaType) {
		// Delegates with request option 0 and empty CA and RA names.
		return RequestCertificateEx(aCAport, aCAaddr, aRefNum, aAuthCode, aCaType, 0, "", "");
	}

	@JavascriptInterface
	public int RequestICCertificate(int aCAport, String aCAaddr, String aRefNum, String aAuthCode, int aCaType) {
		return RequestICCertificateEx(aCAport, aCAaddr, aRefNum, aAuthCode, aCaType, 0, "", "");
	}
	
	@JavascriptInterface
	public int RequestICCertificateEx(int aCAport, String aCAaddr, String aRefNum,
			String aAuthCode, int aCaType, int aRequestOption, String aCaName,
			String aRaName) {
		mCoreUtil.resetError();
		
		// All request parameters go to the IC-card request screen, which does the whole request.
		Intent aIntent = new Intent(mGlobalContext, TestICCardRequestCertificate.class);
		aIntent.putExtra("ca_port_key", aCAport);
		aIntent.putExtra("ca_addr_key", aCAaddr);
		aIntent.putExtra("ref_num_key", aRefNum);
		aIntent.putExtra("auth_code_key", aAuthCode);
		
		aIntent.putExtra("option_key", aRequestOption);
		aIntent.putExtra("ca_name_key", aCaName);
		aIntent.putExtra("ra_name_key", aRaName);
		aIntent.putExtra("ca_type_key", aCaType);
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
		
		// Only RESULT_OK gives 0; any other code gives -1, and no error code is set here.
		return (mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) ? 0 : -1;
	}

	@JavascriptInterface
	public int RequestCertificateEx(int aCAport, String aCAaddr, String aRefNum, String aAuthCode, int aCaType,
			int aRequestOption, String aCaName, String aRaName)
	{
		int aMediaID = mDefaultMediaID;
		int aResult;
		
		byte aPassword[] = null;
		byte aRandomValue[] = null;
		String aEncryptedData = null;
		
		Intent aIntent = null;
		
        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}		
		else
		{
			aMediaID = 1401;
		}
		
		// The request screen is chosen by keypad flags in this order; it returns the chosen media
		// and the new certificate's password.
		if(EnvironmentConfig.mMTransKeyUsage)
		{
			aIntent = new Intent(mGlobalContext, RequestCertificateWithTransKey.class);
			aIntent.putExtra("request_cert_window_mediaid_key", aMediaID);
		}
		else if(EnvironmentConfig.mBasicKeyUsage)
		{
			aIntent = new Intent(mGlobalContext, RequestCertificate.class);
			aIntent.putExtra("request_cert_window_mediaid_key", aMediaID);
		}	
		else if(EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage)
		{
			aIntent = new Intent(mGlobalContext, RequestCertificateWithXK.class);
			aIntent.putExtra("request_cert_window_mediaid_key", aMediaID);
		}
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);

		// Only RESULT_OK from the request screen continues; any other code gives -1 with error
		// 10000010.
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
		{
			aMediaID = mBlockerActivityResult.getData().getIntExtra("request_cert_window_mediaid_key", -1);
			if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
				aEncryptedData = mBlockerActivityResult.getData().getStringExtra("request_cert_window_e_ncrypted_data_key");
			} else {
				aPassword = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
			}

			// Media 401 first needs a PKCS11Password screen; code 100 records error 10000141 and,
			// since 100 is not RESULT_OK, the call then returns -1, as does any other failure.
			if (aMediaID == 401) {
				Intent intent = new Intent(mGlobalContext, PKCS11Password.class);
				BlockerActivityResult result = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
				if (result.getResultCode() == 100) {
					XCoreUtil.getInstance().setError(10000141);
				}
				if (result.getResultCode() != Activity.RESULT_OK) {
					return -1;
				}
			}

			// The progress screen carries out the CMP exchange; cmp_type_key 0 is used here, 2 by
			// ReissueCertificate and 1 by RenewCertificateEx.
			Intent aCMPProgressIntent = new Intent(mGlobalContext, CMPProgressDialog.class);
			aCMPProgressIntent.putExtra("cmp_type_key", 0);

			aCMPProgressIntent.putExtra("ca_port_key", aCAport);
			aCMPProgressIntent.putExtra("ca_addr_key", aCAaddr);
			aCMPProgressIntent.putExtra("media_id_key", aMediaID);
			aCMPProgressIntent.putExtra("ref_num_key", aRefNum);
			aCMPProgressIntent.putExtra("auth_code_key", aAuthCode);
			
			aCMPProgressIntent.putExtra("ca_type_key", aCaType);
			aCMPProgressIntent.putExtra("option_key", aRequestOption);
			aCMPProgressIntent.putExtra("ca_name_key", aCaName);
			aCMPProgressIntent.putExtra("ra_name_key", aRaName);
			
			if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				aCMPProgressIntent.putExtra("random_value_key", aRandomValue);
				aCMPProgressIntent
						.putExtra("e_ncrypted_data_key", aEncryptedData);
			} else {
				aCMPProgressIntent.putExtra("password_key", aPassword);
			}

			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(
					mGlobalContext, aCMPProgressIntent);

			// The result is 0 only when the progress screen ends with RESULT_OK.
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
			{
				aResult = 0;
			}
			else
			{
				aResult = -1;
			}

			// After a media-401 request, getMediaList is called with 400 whether or not the
			// request succeeded.
			if (aMediaID == 401)
				mCertMgr.getMediaList(400, 0, 1);
			// Credentials are reset only on this path; the early return for media 401 leaves them
			// as read.
			XUtil.resetByteArray(aPassword, aRandomValue);
		}
		else
		{
			aResult = -1;
			mCoreUtil.setError(10000010);
		}
		
		return aResult;
	}
	
	@JavascriptInterface
	public int ReissueCertificate(int aPort, String aAddress, String aReferenceNumber, String aAuthenticationCode, int aCAType) {
		int aResult = 0;
		int aMediaID = mDefaultMediaID;
		
		byte aPassword[] = null;
		byte aRandomValue[] = null;
		String aEncryptedData = null;
		
		Intent aReissueIntent = null;
		
        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}
		else
		{
			aMediaID = 1401;
		}

		// Only two request screens are chosen between here, unlike RequestCertificateEx.
		if(EnvironmentConfig.mMTransKeyUsage)
		{
			aReissueIntent = new Intent(mGlobalContext, RequestCertificateWithTransKey.class);
			aReissueIntent.putExtra("request_cert_window_mediaid_key", aMediaID);
		}
		else
		{
			aReissueIntent = new Intent(mGlobalContext, RequestCertificate.class);
			aReissueIntent.putExtra("request_cert_window_mediaid_key", aMediaID);
		}

		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aReissueIntent);
		
		// Any code other than RESULT_OK from the input screen gives -1 with error 10000010.
		if ( mBlockerActivityResult.getResultCode() == Activity.RESULT_OK )
		{
            aMediaID = mBlockerActivityResult.getData().getIntExtra("request_cert_window_mediaid_key", -1);
            if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
			{
                aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
                aEncryptedData = mBlockerActivityResult.getData().getStringExtra("request_cert_window_e_ncrypted_data_key");
			}
			else
			{
                aPassword = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
			}
            
			Intent aProgressIntent = new Intent( mGlobalContext, CMPProgressDialog.class );
			aProgressIntent.putExtra( "cmp_type_key", 2 );
			aProgressIntent.putExtra( "ca_port_key", aPort );
			aProgressIntent.putExtra( "ca_addr_key", aAddress );
			aProgressIntent.putExtra( "media_id_key", aMediaID );
			aProgressIntent.putExtra( "ref_num_key", aReferenceNumber );
			aProgressIntent.putExtra( "auth_code_key", aAuthenticationCode );
			aProgressIntent.putExtra("ca_type_key", aCAType);
			if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
			{
				aProgressIntent.putExtra("random_value_key", aRandomValue);
				aProgressIntent.putExtra("e_ncrypted_data_key", aEncryptedData);
			}
			else
			{
				aProgressIntent.putExtra("password_key", aPassword);
			}
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity( mGlobalContext, aProgressIntent );
			
			// The credential arrays are reset only when the reissue succeeds.
			if ( mBlockerActivityResult.getResultCode() != Activity.RESULT_OK )
			{
            	aResult = -1;
            }
            else
            {
            	XUtil.resetByteArray(aPassword, aRandomValue);
            }
        }
        
        else
        {
        	aResult = -1;
        	mCoreUtil.setError(10000010);
        }

		return aResult;
	}
	
	@JavascriptInterface
	public int RenewCertificate(int aCAport, String aCAaddr,
			int aCAType, int aPasswdTryLimit) {
		// Delegates with renew option 0.
		return RenewCertificateEx(aCAport, aCAaddr, 0, aCAType, aPasswdTryLimit);
	}

	@JavascriptInterface
	public int RenewCertificateEx(int aCAport, String aCAaddr, int aRenewOption, int aCAType, int aPasswdTryLimit)
	{
		int aMediaType = 0;
		int aMediaID = mDefaultMediaID;
		byte[] aOldPassword = null;
		byte[] aNewPassword = null;
		
		byte[] aRandomValue = null;
		String aEncryptedData = null;
		String aNewEncryptedData = null;
		
		int aResult = -1;
		
        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}
		else
		{
			aMediaID = 1401;
		}
		// CA type 101 selects media type 50; every other type uses 0.
		if(aCAType == 101)
		{
			aMediaType = 50;
		}

		
		// No gate address, search value or serial is given, so the window lists certificates by
		// media and type only.
		showCertSelectWindow("call_mode_renew", mSessionID, "",
				aMediaID, 2, aMediaType, "", "",
				aPasswdTryLimit, "", 0);

		// Cancel sets 10000007 and code 2 sets 10000013; both return -1.
		if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
			mCoreUtil.setError(10000007);
			return -1;
		} else if (mBlockerActivityResult.getResultCode() == 2) {
			mCoreUtil.setError(10000013);
			return -1;
		}

		aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", -1);
		String aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
		// Renewal needs both the current and the new password, in encrypted keypad form or as two
		// plain byte arrays.
		if (EnvironmentConfig.mMTransKeyEncryptionUsage|| EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
			aEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
			aNewEncryptedData = mBlockerActivityResult.getData().getStringExtra("new_e_ncrypted_data_key");
		} else {
			aOldPassword = mBlockerActivityResult.getData().getByteArrayExtra("old_password_key");
			aNewPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}
		
		Intent aIntent = new Intent(mGlobalContext, CMPProgressDialog.class);
		aIntent.putExtra("cmp_type_key", 1);
		aIntent.putExtra("ca_port_key", aCAport);
		aIntent.putExtra("ca_addr_key", aCAaddr);
		aIntent.putExtra("subject_dn_key", aSubjectDN);
		aIntent.putExtra("media_id_key", aMediaID);
		
		aIntent.putExtra("ca_type_key", aCAType);
		aIntent.putExtra("option_key", aRenewOption);
		
		if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			aIntent.putExtra("random_value_key", aRandomValue);
			aIntent.putExtra("e_ncrypted_data_key", aEncryptedData);
			aIntent.putExtra("new_e_ncrypted_data_key", aNewEncryptedData);
		} else {
			aIntent.putExtra("old_password_key", aOldPassword);
			aIntent.putExtra("new_password_key", aNewPassword);
		}
		
		// The result is 0 only on RESULT_OK and stays -1 otherwise, with no error code set here.
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);

		if (mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
			aResult = 0;
		}

		// Only the plain-password arrays are reset; the keypad form is not.
		XUtil.resetByteArray(aNewPassword, aOldPassword);

		return aResult;
	}
	
	@JavascriptInterface
	public int RevokeCertificate(int aCAport, String aCAaddr, int aJobCode, int aRvkReason, 
			int aCaType, int aPasswdTryLimit)
	{
		int aMediaType = 0;
		int aMediaID = mDefaultMediaID;
		
		int aResult;
		byte[] aPassword = null;
		byte[] aRandomValue = null;
		String aEncryptedData = null;
		
        mCoreUtil.resetError();
        
		if(EnvironmentConfig.mSDCardOnlyUse)
		{
			aMediaID = 101;
		}
		else
		{
			aMediaID = 1401;
		}
		
		if(aCaType == 101)
		{
			aMediaType = 50;
		}

		// Uses the same selection setup as renewal, with the revoke call mode.
		showCertSelectWindow("call_mode_revoke", mSessionID, "",
				aMediaID, 2, aMediaType, "", "",
				aPasswdTryLimit, "", 0);

		if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
			mCoreUtil.setError(10000007);
			return -1;
		} else if (mBlockerActivityResult.getResultCode() == 2) {
			mCoreUtil.setError(10000013);
			return -1;
		}

		aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", -1);
		String aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
		if (EnvironmentConfig.mMTransKeyEncryptionUsage|| EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			aRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
			aEncryptedData = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
		} else {
			aPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}
		
		if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			// Revocation runs directly in CMPMgr without a progress screen, and its return value
			// is passed back unchanged.
			aResult = mCMPMgr.RevokeCertificate(aCAport, aCAaddr, aSubjectDN, aMediaID, aJobCode, aRvkReason, aCaType, aRandomValue, aEncryptedData);
		} else {
			aResult = mCMPMgr.RevokeCertificate(aCAport, aCAaddr, aSubjectDN, aMediaID, aJobCode, aRvkReason, aCaType, aPassword);
		}
		
		return aResult;
	}
	
	@JavascriptInterface
	public String GetHWInfo(int aOption)
	{
		mCoreUtil.resetError();
		// aOption is passed through to XUtil.getHWInfo with the application context.
		return XUtil.getHWInfo(mGlobalContext, aOption);
	}
	
	/**
	 * Returns the hardware information enveloped with the given PEM certificate.
	 */
	@JavascriptInterface
	public String GetUserHWInfo(int aOption, String aPEM) {
		// The hardware info is gathered first and the error state reset afterwards, so only the
		// envelope call can leave an error.
		String aInfo = GetHWInfo(aOption);
		
		mCoreUtil.resetError();
		return mSignEnvelopMgr.envelopeDataWithPEM(aInfo, 1, aPEM);
	}
	
	@JavascriptInterface
	public int PutCACert(String aName, String aUrl)
	{
		mCoreUtil.resetError();
		// Registers the CA certificate with a fixed first argument of 1.
		return mCertMgr.putCACert(1, aName, aUrl);
	}
	
	@JavascriptInterface
	public int ClearCachedData(String xaddr, int option)
	{
		mCoreUtil.resetError();
		// MultiSignData and MultiSignDataVID call this with option 0 after their loops.
		return mCertMgr.clearCachedData(xaddr, option);
	}
	
	@JavascriptInterface
	public boolean HasCertificate(String aFullRDN)
	{
		mCoreUtil.resetError();
		return mCertMgr.hasCertificate(aFullRDN);
	}
	
	@JavascriptInterface
	public int DeleteCertificate(String aIssuerRDN, String aCertSerial)
	{
		mCoreUtil.resetError();
		// Deletes from the default media, using certificate type 2 as the sign methods do.
		return mCertMgr.deleteCertificate(mDefaultMediaID, 2, aIssuerRDN, aCertSerial);
	}

	@JavascriptInterface
	public int DeleteCertificateWithSubjectDN(String aSubjectDN)
	{
		mCoreUtil.resetError();
		return mCertMgr.deleteCertificateWithSubjectDN(mDefaultMediaID, 2, aSubjectDN);
	}
	
	public String GetExternalPath(){
		// A null or empty stored path yields "/sdcard"; otherwise the stored path is returned.
		String aExternalPath = mCoreUtil.getExternalPath();
		if ( aExternalPath == null || "".equals(aExternalPath) )
			aExternalPath = "/sdcard";
		else
			aExternalPath = mCoreUtil.getExternalPath();
		
		return aExternalPath;
	}

	@JavascriptInterface
	public void SetExternalPath(String path){
		// A null or empty argument is replaced with "/sdcard" before it is stored.
		if (path == null || path.equals("") )
			path = "/sdcard";
		
		mCoreUtil.setExternalPath(path);
	
		// The media list for 100 is refreshed so later lookups use the new path.
		mCertMgr.getMediaList(100, 0, 1);
		
	}
	
	@JavascriptInterface
	public String GetCertInfo(String aSignedData, int aOpOption, int aInfoOption)
	{
		mCoreUtil.resetError();
		// Passes an empty second argument and 0 as the last argument, with the caller's two
		// options in between.
		return mSignEnvelopMgr.getCertInfoEx(aSignedData, "", aOpOption, aInfoOption, 0);
	}
	
	@JavascriptInterface
	public String FileUpload(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort, String aInFilePath, String aDesc)
	{
		String aResult = "";
		Intent aIntent;
		
		mCoreUtil.resetError();
		
		// Address, path, host and file path are required; a null or empty value sets 10000111 and
		// returns "".
		if (aXaddr == null || aXaddr.equals("") || aPath == null || aPath.equals("") || aHostName == null || aHostName.equals("") || aInFilePath == null || aInFilePath.equals("") )
		{
			mCoreUtil.setError(10000111);
			return aResult;
		}
		
		// Length limits: address 512, path 1024, file path and description 4096 characters; any
		// one exceeded sets 10000112.
		if (aXaddr.length() > 512 || aPath.length() > 1024 || aInFilePath.length() > 4096 || aDesc.length() > 4096)
		{
			mCoreUtil.setError(10000112);
			return aResult;
		}
		
		// The query string is block-encrypted as a GET request for this session, and the upload
		// screen receives the encrypted string.
		String aEncString = mBlockMgr.blockEncEx(mSessionID, aXaddr, aPath, aQueryString, "GET", "");
		
		// An empty encryption result returns "" and leaves the error state as the encryption call
		// left it.
		if (aEncString == null || aEncString.equals(""))
		{
			return "";
		}
		
		mCoreUtil.resetError();
		
		aIntent = new Intent(mGlobalContext, XecureSmartFileUpload.class);
		aIntent.putExtra("session_id_key", mSessionID);
		aIntent.putExtra("xaddr_key", aXaddr);
		aIntent.putExtra("path_key", aPath);
		aIntent.putExtra("query_string_key", aQueryString);
		aIntent.putExtra("host_name_key", aHostName);
		aIntent.putExtra("port_key", aPort);
		aIntent.putExtra("infile_path_key", aInFilePath);
		aIntent.putExtra("en_c_string_key", aEncString);
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
		{
    		// On RESULT_OK the server's answer is returned from result_key; otherwise "" is
    		// returned.
    		aResult = mBlockerActivityResult.getData().getStringExtra("result_key");
    	}
				
		return aResult;
	}
	
	@JavascriptInterface
	public String FileUpload(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort, String aInFilePath, String aCookie, String aDesc)
	{
		String aResult = "";
		Intent aIntent;
		
		mCoreUtil.resetError();
		
		if (aXaddr == null || aXaddr.equals("") || aPath == null || aPath.equals("") || aHostName == null || aHostName.equals("") || aInFilePath == null || aInFilePath.equals("") )
		{
			mCoreUtil.setError(10000111);
			return aResult;
		}
		
		if (aXaddr.length() > 512 || aPath.length() > 1024 || aInFilePath.length() > 4096 || aDesc.length() > 4096)
		{
			mCoreUtil.setError(10000112);
			return aResult;
		}
		
		String aEncString = mBlockMgr.blockEncEx(mSessionID, aXaddr, aPath, aQueryString, "GET", "");
		
		if (aEncString == null || aEncString.equals(""))
		{
			return "";
		}
		
		mCoreUtil.resetError();
		
		aIntent = new Intent(mGlobalContext, XecureSmartFileUpload.class);
		aIntent.putExtra("session_id_key", mSessionID);
		aIntent.putExtra("xaddr_key", aXaddr);
		aIntent.putExtra("path_key", aPath);
		aIntent.putExtra("query_string_key", aQueryString);
		aIntent.putExtra("host_name_key", aHostName);
		aIntent.putExtra("port_key", aPort);
		aIntent.putExtra("infile_path_key", aInFilePath);
		aIntent.putExtra("en_c_string_key", aEncString);
		aIntent.putExtra("cookie_key", aCookie);
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
		{
    		aResult = mBlockerActivityResult.getData().getStringExtra("result_key");
    	}
				
		return aResult;
	}
	
	@JavascriptInterface
	public int FileEnvelopWithPasswd(String aInFilePath, String aOutFilePath)
	{
		int aResult = -1;
		
		mCoreUtil.resetError();
		
		Intent aIntent = new Intent(mGlobalContext, EnvelopInputPassword.class);
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
		{
			// The typed password is converted with the platform's default charset before being
			// handed to the envelope screen.
			byte aBytesPassword[] = mBlockerActivityResult.getData().getStringExtra("input_password_password_key").getBytes();
			
			mCoreUtil.resetError();
			Intent aIntent1 = new Intent(mGlobalContext, XecureSmartFileEnvelopWithPasswd.class);
			aIntent1.putExtra("session_id_key", mSessionID);
			aIntent1.putExtra("infile_path_key", aInFilePath);
			aIntent1.putExtra("outfile_path_key", aOutFilePath);
			aIntent1.putExtra("password_key", aBytesPassword);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent1);
			
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
			{
				// The password bytes are reset only when the envelope screen succeeds; its
				// result_key, -1 when missing, becomes the return value.
				aResult = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
				XUtil.resetByteArray(aBytesPassword);
			}
		}
		else
		{
			mCoreUtil.setError(10000011);
		}
		
		return aResult;
	}
	
	@JavascriptInterface
	public int FileEnvelopWithCert(String aXgateAddr, String aCaName, String aInFilePath, String aOutFilePath, int aCertLocation, String aCertSerial)
	{
		int aResult = -1;
		
		mCoreUtil.resetError();
		
		// The recipient is always limited to the certificate the client used for this gate
		// address, using media type 14.
		int aMediaID = mSessionMgr.getSessionClientMedia(aXgateAddr);
		int aMediaType = 14;
	    String aSearchValue = mSessionMgr.getSessionClientRDN(aXgateAddr);                		   
		
		showCertSelectWindow("call_mode_envelop", mSessionID, aXgateAddr,
        		aMediaID, 2, aMediaType, aSearchValue, aCertSerial, 0, "", 0);
        
        // Cancel and code 2 both set 10000011 and leave the result at -1.
        if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
        	mCoreUtil.setError(10000011);
        } 
        else if (mBlockerActivityResult.getResultCode() == 2) {
        	mCoreUtil.setError(10000011);
        }
        else
        {
	        // A single selected certificate is passed as one-entry media and subject lists.
	        String aMediaIDList = String.valueOf(mBlockerActivityResult.getData().getIntExtra("media_id_key", -1));
	        String aSubjectDNList = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");

			mCoreUtil.resetError();
			Intent aIntent = new Intent(mGlobalContext, XecureSmartFileEnvelopWithCert.class);

			aIntent.putExtra("session_id_key", mSessionID);
			aIntent.putExtra("infile_path_key", aInFilePath);
			aIntent.putExtra("outfile_path_key", aOutFilePath);
			aIntent.putExtra("media_id_list_key", aMediaIDList);
			aIntent.putExtra("subject_dn_list_key", aSubjectDNList);
			
	        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
	        
	        if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
			{
	        	aResult = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
			}
        }
		
		return aResult;
	}
	
	@JavascriptInterface
	public int FileEnvelopWithPEM(String aInFilePath, String aOutFilePath, String aPEMData, String aPEMFile)
	{
		int aResult = -1;
		
		mCoreUtil.resetError();
		
		// Everything goes to the PEM envelope screen, which reads either the PEM text or the PEM
		// file; no selection screen is shown.
		Intent aIntent = new Intent(mGlobalContext, XecureSmartFileEnvelopWithPEM.class);
		
		aIntent.putExtra("session_id_key", mSessionID);
		aIntent.putExtra("infile_path_key", aInFilePath);
		aIntent.putExtra("outfile_path_key", aOutFilePath);
		aIntent.putExtra("pem_data_key", aPEMData);
		aIntent.putExtra("pem_file_key", aPEMFile);
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
		{
			aResult = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
		}
		
		return aResult;
	}

	
	/**
	 * aInFilePath : Data Dir 밑에 있어야 됨
	 */
	@JavascriptInterface
	public int FileDeEnvelop(String aXgateAddr, String aCaName, String aInFilePath, int aOption, String aDesc, int aPasswordTryLimit)
	{
		int aResult = -1;
		int[] aEnvType = new int[1];
		String[] aCertSerial = new String[1];
		String[] aOrgFileName = new String[1];
		
		byte aPassword[] = null;
		
		mCoreUtil.resetError();

		// The input must begin with the app's files directory plus "/" and may not contain "..",
		// otherwise -1 is returned before the file is read.
		if(!aInFilePath.startsWith(XApplication.getContext().getFilesDir() + "/") || aInFilePath.contains(".."))
		{
			return -1;
		}

		// Reads the envelope type, recipient serial and stored file name from the header into the
		// one-element arrays.
		mFileEnvelope.getEnvelopedFileInfo(aInFilePath, aEnvType, aCertSerial, aOrgFileName);
		File aInFile = new File(aInFilePath);
		// The output goes beside the input under the stored name: an input ".../files/a.env"
		// holding "doc.txt" writes ".../files/doc.txt".
		String aOutFilePath = aInFile.getParent() + "/" + aOrgFileName[0];
		// A stored name such as "../x" resolves outside the input's directory and is rejected with
		// -1.
		if (!isInsideDirectory(aInFile.getParentFile(), new File(aOutFilePath)))
		{
			return -1;
		}

        if (aEnvType[0] == 1)
        {
        	showCertSelectWindow("call_mode_decryption", mSessionID, aXgateAddr,
        			mDefaultMediaID, 2, 20, aCaName,
        			aCertSerial[0], 3, "", 0);
        	
        	if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
            	mCoreUtil.setError(10000011);
            	return aResult;
            } else if (mBlockerActivityResult.getResultCode() == 2) {
            	mCoreUtil.setError(10000013);
            	return aResult;
            }
            else
            {
		        // Only the plain password is read here, whatever the keypad flags are.
		        aPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");		        
		        String aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
		        int aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", -1);
		
		        
		        mCoreUtil.resetError();
		        
		        Intent aIntent = new Intent(mGlobalContext, XecureSmartFileDeenvelopWithCert.class);
		
				aIntent.putExtra("session_id_key", mSessionID);
		        aIntent.putExtra("infile_path_key", aInFilePath);
		        aIntent.putExtra("outfile_path_key", aOutFilePath);
		        aIntent.putExtra("media_id_key", aMediaID);
		        aIntent.putExtra("subject_dn_key", aSubjectDN);
		    	aIntent.putExtra("password_key", aPassword);
		        
		        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
		        
		        if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
				{
		        	aResult = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
				}		        
            }
        }
        else
        {
        	Intent aIntent = new Intent(mGlobalContext, EnvelopInputPassword.class);
        	mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
    		
    		if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK)
    		{
    			return aResult;
    		}
    		
			// The typed password is converted with the platform's default charset.
			aPassword = mBlockerActivityResult.getData().getStringExtra("input_password_password_key").getBytes();
			
			mCoreUtil.resetError();
			Intent aIntent1 = new Intent(mGlobalContext, XecureSmartFileDeenvelopWithPasswd.class);
			aIntent1.putExtra("session_id_key", mSessionID);
			aIntent1.putExtra("infile_path_key", aInFilePath);
			aIntent1.putExtra("outfile_path_key", aOutFilePath);
			aIntent1.putExtra("password_key", aPassword);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent1);
					
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
			{
				aResult = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
			}
        }
				
		// Reached by the success and failure paths below the type check, but not by the early
		// returns.
		XUtil.resetByteArray(aPassword);
		
		return aResult;
	}
	
	private static boolean isInsideDirectory(File aDir, File aFile)
	{
		try {
			// The separator is appended so that a sibling such as "files2" is not accepted as
			// inside "files"; canonical paths resolve ".." and links before the comparison.
			String aDirPath = aDir.getCanonicalPath() + File.separator;
			return aFile.getCanonicalPath().startsWith(aDirPath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}
	
	@JavascriptInterface
	public String FileSign(String aXgateAddr, String aCaName, String aInFilePath, String aOutDir, int aSignOption, String aCert, String aCertSerial, int aMediaID, String aDesc, int aPasswordTryLimit)
	{
		String aResult = "";
		String aSubjectDN = "";
		
		byte[] aPassword = null;
		
		mCoreUtil.resetError();
		
		// If cached data skips the window, the caller's aMediaID is used with an empty subject DN
		// and a null password.
		if(isShowSelectCertWindow(mSessionID, aXgateAddr)){
			// Selection uses the decryption call mode with certificate type 2 and media type 20.
			showCertSelectWindow("call_mode_decryption", mSessionID, aXgateAddr, aMediaID, 2,
					20, aCaName, aCertSerial, aPasswordTryLimit, "", 0);
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000011);
				return aResult;
			} else if (mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return aResult;
			}

			aMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
			aSubjectDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
			aPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}
		
		mCoreUtil.resetError();
		Intent aIntent = new Intent(mGlobalContext, XecureSmartFileSign.class);
		
		aIntent.putExtra("session_id_key", mSessionID);
		aIntent.putExtra("sign_option_key", aSignOption);
		aIntent.putExtra("xaddr_key", aXgateAddr);
		aIntent.putExtra("infile_path_key", aInFilePath);
		aIntent.putExtra("out_dir_key", aOutDir);
		aIntent.putExtra("media_id_key", aMediaID);
		aIntent.putExtra("subject_dn_key", aSubjectDN);
		aIntent.putExtra("password_key", aPassword);
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
		{
			// On RESULT_OK the result string comes from result_key; otherwise "" is returned.
			aResult = mBlockerActivityResult.getData().getStringExtra("result_key");
		}

		XUtil.resetByteArray(aPassword);
		
		return aResult;
	}
	
	@JavascriptInterface
	public int SetIssuerConvertTable(String policy, String convertedPol, String comment, int language)
	{
		mCoreUtil.resetError();
		return mCertMgr.setIssuerConvertTable(policy, convertedPol, comment, language);
	}
	
	@JavascriptInterface
	public int LastErrCode()
	{
		// Reads the error left by the last bridge call; every call that resets the error first
		// replaces it.
		return mCoreUtil.lastErrCode();
	}
	
	@JavascriptInterface
	public String LastErrMsg()
	{
		return mCoreUtil.lastErrMsg();
	}
	
	@JavascriptInterface
	public int EndSession(String aXaddr)
	{
		// Ends the session for the given gate address and returns its status unchanged.
		return mCoreUtil.endSession(aXaddr);
	}
	
	@JavascriptInterface
	public String GetAttribute(String aName)
	{
		// Attributes are stored per session, so they are keyed by this object's session ID.
		return mCoreUtil.getAttribute(mSessionID, aName);
	}
	
	@JavascriptInterface
	public void SetAttribute(String aName, String aValue)
	{
		// Also used internally: the constructor sets the keypad vendor, and the multi-sign methods
		// switch sec_option and sec_context.
		mCoreUtil.setAttribute(mSessionID, aName, aValue);
	}
	
	@JavascriptInterface
	public void SetHostName(String aHostName)
	{
		// The host name is stored for this session in XCoreUtil.
		mCoreUtil.setHostName(mSessionID, aHostName);
	}

	@JavascriptInterface
	public String getVersion()
	{
		return XUtil.getVersion();
	}
	
		/**
		 * language
		 */
		private String mLanguage;
	
		/**
		 * secContext
		 */
		private String mSecContext;
	
		/**
		 * certLocation
		 */
		private String mCertLocation;
	
		/**
		 * secOption
		 */
		private String mSecOption;
	
		/**
		 * secDesc
		 */
		private String mSecDesc;
	
		/**
		 * secKeyStroke
		 */
		private String mSecKeyStroke;
	
		/**
		 * secfuncLicense
		 */
		private String mFuncLicense;
	
		/**
		 * CSP providers
		 */
		private String mCSPProviders;
	
		/**
		 * PKCS#11 providers
		 */
		private String mP11Providers;
	
		/**
		 * PIN try limit
		 */
		private String mLimitPinNum;
	
		/**
		 * @return language
		 */
		@JavascriptInterface
		public String getLanguage() {
			// These getter and setter pairs only store and return strings on this object; they are
			// separate from the session attributes kept by SetAttribute in XCoreUtil.
			return mLanguage;
		}
	
		/**
		 * @param pLanguage
		 */
		@JavascriptInterface
		public void setLanguage(String pLanguage) {
			this.mLanguage = pLanguage;
		}
	
		/**
		 * @return SecContext
		 */
		@JavascriptInterface
		public String getSecContext() {
			// Returns the field set by setSecContext, not the sec_context attribute written by the
			// multi-sign methods.
			return mSecContext;
		}
	
		/**
		 * @param pSecContext
		 */
		@JavascriptInterface
		public void setSecContext(String pSecContext) {
			this.mSecContext = pSecContext;
		}
	
		/**
		 * @return certLocation
		 */
		@JavascriptInterface
		public String getCertLocation() {
			return mCertLocation;
		}
	
		/**
		 * @param pCertLocation
		 */
		@JavascriptInterface
		public void setCertLocation(String pCertLocation) {
			this.mCertLocation = pCertLocation;
		}
	
		/**
		 * @return secOption
		 */
		@JavascriptInterface
		public String getSecOption() {
			// Returns the field set by setSecOption, not the sec_option attribute that
			// isShowSelectCertWindow reads.
			return mSecOption;
		}
	
		/**
		 * @param pSecOption
		 */
		@JavascriptInterface
		public void setSecOption(String pSecOption) {
			this.mSecOption = pSecOption;
		}
	
		/**
		 * @return secDesc
		 */
		@JavascriptInterface
		public String getSecDesc() {
			return mSecDesc;
		}
	
		/**
		 * @param pSecDesc
		 */
		@JavascriptInterface
		public void setSecDesc(String pSecDesc) {
			this.mSecDesc = pSecDesc;
		}
	
		/**
		 * @return secKeyStroke
		 */
		@JavascriptInterface
		public String getSecKeyStroke() {
			return mSecKeyStroke;
		}
	
		/**
		 * @param pSecKeyStroke
		 */
		@JavascriptInterface
		public void setSecKeyStroke(String pSecKeyStroke) {
			this.mSecKeyStroke = pSecKeyStroke;
		}
	
		/**
		 * @return secfuncLicense
		 */
		@JavascriptInterface
		public String getFuncLicense() {
			return mFuncLicense;
		}
	
		/**
		 * @param pFuncLicense
		 */
		@JavascriptInterface
		public void setFuncLicense(String pFuncLicense) {
			this.mFuncLicense = pFuncLicense;
		}
	
		/**
		 * @return secCSPProviders
		 */
		@JavascriptInterface
		public String getCSPProviders() {
			return mCSPProviders;
		}
	
		/**
		 * @param pCSPProviders
		 */
		@JavascriptInterface
		public void setCSPProviders(String pCSPProviders) {
			this.mCSPProviders = pCSPProviders;
		}
	
		/**
		 * @return secP11Providers
		 */
		@JavascriptInterface
		public String getP11Providers() {
			return mP11Providers;
		}
	
		/**
		 * @param pP11Providers
		 */
		@JavascriptInterface
		public void setP11Providers(String pP11Providers) {
			this.mP11Providers = pP11Providers;
		}
	
		/**
		 * @return secLimitPinNum
		 */
		@JavascriptInterface
		public String getLimitPinNum() {
			return mLimitPinNum;
		}
	
		/**
		 * @param pLimitPinNum
		 */
		@JavascriptInterface
		public void setLimitPinNum(String pLimitPinNum) {
			this.mLimitPinNum = pLimitPinNum;
		}
	
		/**
		 * @return session ID
		 */
		@JavascriptInterface
		public long getSessionID() {
			// The hashCode-based ID fixed when the singleton was built, the same key used for all
			// attribute and encryption calls.
			return mSessionID;
		}
	
	@JavascriptInterface
	public int FileDownload(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort, String aTagetFilePath, String aDownloadPath){
		Intent aIntent;
		int aResult = -1;
		// The target file name is appended before encryption: query "id=7" and target "a.pdf" give
		// "id=7&filename=a.pdf", and an empty query gives "&filename=a.pdf".
		aQueryString = aQueryString + "&filename=" + aTagetFilePath;
		String aEncString = mBlockMgr.blockEncEx(mSessionID, aXaddr, aPath, aQueryString, "GET", "");

		// Unlike FileUpload, no argument checks come first; an empty encryption result returns -1.
		if (aEncString == null || aEncString.equals(""))
		{
			return -1;
		}
		
		mCoreUtil.resetError();
		aIntent = new Intent(mGlobalContext, XecureSmartFileDownload.class);
		
		aIntent.putExtra("session_id_key", mSessionID);
		aIntent.putExtra("xaddr_key", aXaddr);
		aIntent.putExtra("path_key", aPath);
		aIntent.putExtra("query_string_key", aQueryString);
		aIntent.putExtra("host_name_key", aHostName);
		aIntent.putExtra("port_key", aPort);
		aIntent.putExtra("target_file_path_key", aTagetFilePath);
		aIntent.putExtra("download_file_path_key", aDownloadPath);
		aIntent.putExtra("en_c_string_key", aEncString);
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
		
		// The download screen reports only success or failure: 0 on RESULT_OK, otherwise -1.
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
		{
			aResult = 0;
		}
		
		return aResult;
	}
	
	@JavascriptInterface
	public int FileDownload(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort, String aTagetFilePath, String aDownloadPath, String aCookie){
		Intent aIntent;
		int aResult = -1;
		aQueryString = aQueryString + "&filename=" + aTagetFilePath;
		String aEncString = mBlockMgr.blockEncEx(mSessionID, aXaddr, aPath, aQueryString, "GET", "");
		if (aEncString == null || aEncString.equals(""))
		{
			return -1;
		}
		
		mCoreUtil.resetError();
		aIntent = new Intent(mGlobalContext, XecureSmartFileDownload.class);
				
		aIntent.putExtra("session_id_key", mSessionID);
		aIntent.putExtra("xaddr_key", aXaddr);
		aIntent.putExtra("path_key", aPath);
		aIntent.putExtra("query_string_key", aQueryString);
		aIntent.putExtra("host_name_key", aHostName);
		aIntent.putExtra("port_key", aPort);
		aIntent.putExtra("target_file_path_key", aTagetFilePath);
		aIntent.putExtra("download_file_path_key", aDownloadPath);
		aIntent.putExtra("en_c_string_key", aEncString);
		aIntent.putExtra("cookie_key", aCookie);
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, aIntent);
		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK)
		{
			aResult = 0;
		}
		
		return aResult;
	}

}
