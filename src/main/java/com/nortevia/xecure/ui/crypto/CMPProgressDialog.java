/*
 * Runs one certificate management operation (request, renew or reissue) on a background thread
 * while showing a progress message, then reports the outcome through the blocker parameter and
 * closes. onCreate reads the blocker parameter, builds a main-thread Handler, copies the
 * operation's inputs from the launching intent and starts the worker. The worker picks a CMPMgr
 * call by operation type and by whether keypad encryption is configured, then posts a success or
 * failure message back. The handler sets the blocker result and finishes, and finish hands the
 * blocker parameter to BlockerActivityUtil before the activity ends. Secret byte arrays exist both
 * as per-instance copies and as the intent's originals, and each set is passed to
 * XUtil.resetByteArray at a different point.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CMPMgr;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;

public class CMPProgressDialog extends Activity {

	/**
	 * Operation types carried under mCMPTypeKey; they select the progress text, the extras read
	 * and the CMPMgr call, and any other value, including the -1 default, selects none of them.
	 */
	public static final int mCMP_REQUEST = 0;
	public static final int mCMP_RENEW = 1;
	public static final int mCMP_REISSUE = 2; 

	/**
	 * Intent extra keys a caller uses to pass the operation's inputs; which of them are read
	 * depends on the operation type.
	 */
	public static final String mMediaIDKey = "media_id_key";
	public static final String mCMPTypeKey = "cmp_type_key";

	public static final String mPasswordKey = "password_key";
	public static final String mSubjectDNKey = "subject_dn_key";
	public static final String mOldPasswordKey = "old_password_key";
	public static final String mNewPasswordKey = "new_password_key";
	public static final String mOptionKey = "option_key";

	public static final String mCAaddrKey = "ca_addr_key";
	public static final String mCAportKey = "ca_port_key";

	public static final String mRefNumKey = "ref_num_key";
	public static final String mAuthCodeKey = "auth_code_key";
	public static final String mCATypeKey = "ca_type_key";
	public static final String mCANameKey = "ca_name_key";
	public static final String mRANameKey = "ra_name_key";


	private BlockerActivityResult mBlockerParam;

	//----------------------------------------------------------------------
	//------- KeyPad Setting required. -------
	//----------------------------------------------------------------------

	public static final String mRandomValueKey = "random_value_key";
	/**
	 * Read only when either keypad encryption flag in EnvironmentConfig is set; the worker then
	 * sends these in place of the plaintext password arrays.
	 */
	public static final String mEncryptedDataKey = "e_ncrypted_data_key";
	public static final String mNewEncryptedDataKey = "new_e_ncrypted_data_key";

	private byte[] mRandomValue = null;
	private String mEncryptedData = null;
	private String mNewEncryptedData = null;

	private Handler mHandler;
	/**
	 * Message codes the worker posts to mHandler; the failure code is also stored as the blocker
	 * result, so the caller sees 3 on failure and RESULT_OK on success.
	 */
	private int mResultForCMPOK = 2; //Result: CMP-OK
	private int mResultForCMPFail = 3; //Result: CMP-Fail

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmp_progress_dialog);

		Intent receivedIntent = this.getIntent();
		// Must be set before the worker starts, since both the handler and finish use it.
		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);

		// Created on the main thread without a Looper argument, so it is bound to the main looper
		// and its callbacks run on the UI thread even though the worker thread sends the messages.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == mResultForCMPOK)
				{
					mBlockerParam.setBlockerResult(Activity.RESULT_OK);
					CMPProgressDialog.this.finish();
				}
				else if (msg.what == mResultForCMPFail)
				{
					mBlockerParam.setBlockerResult(mResultForCMPFail);
					CMPProgressDialog.this.finish();
				}
				// Runs for every message, after finish has been requested, passing this instance's
				// copies to XUtil.resetByteArray; fields not read for this operation type are
				// still null here, and the intent's originals are left for onDestroy.
				XUtil.resetByteArray(mPassword, mOldPassword, mNewPassword, mRandomValue);
			}
		};

		// Order matters: the fields must be filled before showProgressDialog starts the worker
		// that reads them.
		initializeCMPValues();
		showProgressDialog();
	}
	private void showProgressDialog() {
		// Only constructed here; it is started after the message text has been set.
		Thread CMPThread = new Thread(new CMPRunnable());

		String aCMPMsg = "";
		TextView aTextView = (TextView)findViewById(R.id.cmp_msg);
		switch (mCMPType) {
		case mCMP_REQUEST:
			aCMPMsg = getString(R.string.request_cert_progress_bar_message);
			break;
		case mCMP_RENEW:
			aCMPMsg = getString(R.string.renew_cert_progress_bar_message);
			break;
		case mCMP_REISSUE:
			aCMPMsg = getString(R.string.reissue_cert_progress_bar_message);
			break;
		// An unrecognized type leaves the message empty.
		default:
			break;
		}
		aTextView.setText(aCMPMsg);

		CMPThread.start();
	}

	/**
	 * These fields hold the values of this instance and are read by its worker thread. The byte
	 * arrays are copies: a recreated instance gets the same intent, and each handler zeroes only
	 * its own instance's arrays.
	 */
	private int mCMPType;
	private byte[] mPassword;
	private String mSubjectDN;
	private byte[] mOldPassword;
	private byte[] mNewPassword;
	private int mOption;
	private int mCAport;
	private String mCAaddr;
	private int mMediaID;
	private String mRefNum;
	private String mAuthCode;
	private int mCAType;
	private String mCAName;
	private String mRAName;

	private void initializeCMPValues() {
		Intent aIntent = this.getIntent();

		// Integer extras fall back to -1 when absent; absent string and array extras come back
		// null.
		mCMPType = aIntent.getIntExtra(mCMPTypeKey, -1);
		mCAport = aIntent.getIntExtra(mCAportKey, -1);
		mCAaddr = aIntent.getStringExtra(mCAaddrKey);
		mMediaID = aIntent.getIntExtra(mMediaIDKey, -1);
		mCAType = aIntent.getIntExtra(mCATypeKey, -1);

		// Request and reissue read a single password, while renew reads the subject DN plus an old
		// and a new password.
		switch (mCMPType) {
		case mCMP_REQUEST:
			mRefNum = aIntent.getStringExtra(mRefNumKey);
			mAuthCode = aIntent.getStringExtra(mAuthCodeKey);
			mPassword = copyOf(aIntent.getByteArrayExtra(mPasswordKey));
			mOption = aIntent.getIntExtra(mOptionKey, -1);
			mCAName = aIntent.getStringExtra(mCANameKey);
			mRAName = aIntent.getStringExtra(mRANameKey);
			break;
		case mCMP_RENEW:
			mSubjectDN = aIntent.getStringExtra(mSubjectDNKey);
			mOldPassword = copyOf(aIntent.getByteArrayExtra(mOldPasswordKey));
			mNewPassword = copyOf(aIntent.getByteArrayExtra(mNewPasswordKey));
			mOption = aIntent.getIntExtra(mOptionKey, -1);
			break;
		case mCMP_REISSUE:
			mRefNum = aIntent.getStringExtra(mRefNumKey);
			mAuthCode = aIntent.getStringExtra(mAuthCodeKey);
			mPassword = copyOf(aIntent.getByteArrayExtra(mPasswordKey));
			break;
		default:
			break;
		}

		// The same condition is checked again in the worker to choose the matching CMPMgr
		// overload.
		if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage == true) {
			mRandomValue = copyOf(aIntent.getByteArrayExtra(mRandomValueKey));
			mEncryptedData = aIntent.getStringExtra(mEncryptedDataKey);
			mNewEncryptedData = aIntent.getStringExtra(mNewEncryptedDataKey);
		}
	}

	/**
	 * Returns a clone so this instance owns its arrays; null stays null.
	 */
	private static byte[] copyOf(byte[] aBytes) {
		return aBytes == null ? null : aBytes.clone();
	}

	/**
	 * Runs off the UI thread because each CMPMgr call here returns its result directly, and it
	 * reads only the fields set by initializeCMPValues.
	 */
	private class CMPRunnable implements Runnable
	{

		@Override
		public void run() {
			int aResult = 0;
			CMPMgr aCMPMgr = new CMPMgr();

			switch (mCMPType) {
			case mCMP_REQUEST:
				if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage == true) {
					aResult = aCMPMgr.requestCertificateEx(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, mCAType, mRandomValue, mEncryptedData, mOption, mCAName, mRAName);
				} else {
					aResult = aCMPMgr.requestCertificateEx(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, mCAType, mPassword, mOption, mCAName, mRAName);
				}
				break;
			case mCMP_RENEW:
				if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage == true) {
					aResult = aCMPMgr.renewCertificateEx(mCAport, mCAaddr, mSubjectDN, mMediaID, mCAType, mRandomValue, mEncryptedData, mNewEncryptedData, mOption);
				} else {
					aResult = aCMPMgr.renewCertificateEx(mCAport, mCAaddr, mSubjectDN, mMediaID, mCAType, mOldPassword, mNewPassword, mOption);
				}
				break;
			case mCMP_REISSUE:
				if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage == true) {
					aResult = aCMPMgr.reissueCertificate(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, mCAType,mRandomValue, mEncryptedData);
				} else {
					aResult = aCMPMgr.reissueCertificate(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, mCAType,mPassword);
				}
				break;
			default:
				break;
			}

			// Zero means success: for example, a CMPMgr return of 0 posts code 2, and any other
			// value posts code 3.
			if (aResult == 0)
				mHandler.sendMessage(mHandler.obtainMessage(mResultForCMPOK)); //success, CMPOK mResultForCMPOK = 2
			else
				mHandler.sendMessage(mHandler.obtainMessage(mResultForCMPFail)); //fail, CMPFail mResultForCMPFail = 3
		}
	}

	/**
	 * In both handler branches the blocker result is set before this hands the parameter to
	 * finishBlockerActivity.
	 */
	public void finish()
	{
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}

	/**
	 * The intent's own arrays are zeroed only when the last instance goes; a recreated instance
	 * copies them first.
	 */
	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			Intent aIntent = getIntent();
			XUtil.resetByteArray(aIntent.getByteArrayExtra(mPasswordKey), aIntent.getByteArrayExtra(mOldPasswordKey),
					aIntent.getByteArrayExtra(mNewPasswordKey), aIntent.getByteArrayExtra(mRandomValueKey));
		}
		super.onDestroy();
	}

	/**
	 * Back is ignored so the screen cannot be left while the worker is still running and no result
	 * has been set.
	 */
	public void onBackPressed() {
		//Do nothing.
	}
}
