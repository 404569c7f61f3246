/*
 * Collects a certificate password through the keypad helper and an IC card PIN from a text field,
 * checks the password against the selected certificate, and then copies that certificate onto an
 * NFC IsoDep token. EnvironmentConfig.mMTransKeyEncryptionUsage picks one of two paths: with it
 * on, the password is kept as encrypted text plus a random value, and with it off, it is kept as
 * raw bytes. onOKButtonClick sets mVerify after a successful check, and only then does onNewIntent
 * act on tapped tags. onResume and onPause turn foreground dispatch on and off. ShowAlertDialog
 * shows the copy result and finishes the activity with a result derived from its "0000" prefix.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.ICCardMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

import kr.or.alvivik.mobiletoken_lib.device_control.TokenControl;
import kr.or.alvivik.smartcard.SecurityToken;

public class CopyCertToICCardWithTranskey extends Activity implements TransKeyResultInterface {
	
	/**
	 * Get Password Result Enumeration
	 */
	public static final int RESULT_PASSWD_FAIL = 2;

	/**
	 * The log tag is taken from SecurityToken's simple name, not from this activity's class.
	 */
	static final String TAG = SecurityToken.class.getSimpleName();

	/**
	 * ICCardMgr SetCopyCertToICCardWithTranskeyID Number
	 */
	public static final int mXecureSmartCopyCertoICCardID = 170000;

	/**
	 * Certificate Index Intent String
	 */
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	
	/**
	 * Certificate Source Media ID Intent String
	 */
	public static final String mSrcMediaIDKey = "copy_cert_src_media_id_key";
	
	/**
	 * Certificate Parsed XDetailData Intent String
	 */
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
	
	private NfcAdapter mNfcAdapter;
	private IsoDep isoDep;

	// NFC 보안토큰 제어 객체
	private TokenControl mToken;

	private int mSrcMediaID;
	private static int RetryPassword = 0;
	/**
	 * Set only after verifyPassword returns 0; until then onNewIntent ignores tags and shows a
	 * toast.
	 */
	private boolean mVerify = false;
	/**
	 * Counts failed password checks; the third failure ends the activity with RESULT_PASSWD_FAIL.
	 */
	private int mPasswordTryCount;
	private byte[] mPassword = null;
	private String mPin = null;

	/**
	 * Index constants for XDetailData; the subject value at 7 is both shown as the main message
	 * and passed as the subject RDN to verifyPassword.
	 */
	private int mDetailDataType = 0;
	private int mDetailDataCertSubjectKey = 7;
	private int mDetailDataCertIssuerKey = 4;
	private int mDetailDataCertToKey = 6;
	private String aResult = null;

	private XDetailData mSelectedData;
	private XCoreUtil mCoreUtil = new XCoreUtil();

	/**
	 * This prefix does not start with "0000", so the alert shown after an exception in onNewIntent
	 * always leads to RESULT_PASSWD_FAIL.
	 */
	private String ErrorCode = "1111";
	private String ErrorMessage;
	private String ErrorFinal;

	private ProgressDialog mProgressDialog = null;
	private String mProgressDialogMessage = "";

	private Handler mViewControlHandler = null;
	
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	private String mEncryptedData = null;
	/**
	 * Filled in onCreate only when encryption is on; the same 20 bytes go to the keypad, to
	 * verifyPassword and to the copy call, so they must not change in between.
	 */
	private byte[] mRandomValue = new byte[20];

	/**
	 * Parallel one-entry arrays for the keypad; entry 0 matches case 0 in both setTransKeyResult
	 * overloads.
	 */
	private final int[] mTransKeyTextIds = { R.id.password_edittext };
	private final int[] mTransKeyTextStrings = { R.string.password };
	private final int[] mTransKeyMaxLength = { 150 };

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.iccard_input_password);

		mViewControlHandler = new Handler();
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// 패스워드 입력 횟수 초기화
		mPasswordTryCount = 0;

		Intent aIntent = getIntent();
		// Falls back to media ID 1 when the caller passed no source media extra.
		mSrcMediaID = aIntent.getIntExtra(mSrcMediaIDKey, 1);

		mSelectedData = new XDetailData(aIntent.getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);

		ImageView aIcon = (ImageView) findViewById(R.id.icon);
		TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);
		// Status value 0, 1 or 2 picks the icon; any other value leaves the layout's default
		// image.
		if ("0".equals(mSelectedData.getValue(0))) { // 정상
			aIcon.setImageResource(R.drawable.cert_state_normal);
		}
		else if ("1".equals(mSelectedData.getValue(0))) { // 갱신
			aIcon.setImageResource(R.drawable.cert_state_update);
		}
		else if ("2".equals(mSelectedData.getValue(0))) { // 폐기
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}
		aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
		aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : "
		        + mSelectedData.getValue(mDetailDataCertIssuerKey));
		aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));

		Button aOKButton = (Button) findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});

		// The random value is generated before setMTransKey, so the keypad has it when it is set
		// up.
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			SecureRandom aSecureRandom = new SecureRandom();
			aSecureRandom.nextBytes(mRandomValue);
			mTransKeyUtil.setRandomValue(mRandomValue);
		}
		mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
	}

	// 인증서 패스워드 입력「확인」버튼 클릭시 이벤트 처리
	private void onOKButtonClick(View v) {
		EditText aPasswordEditText = (EditText) findViewById(R.id.password_edittext);
		EditText aPinEditText = (EditText) findViewById(R.id.iccard_pin_edittext);
		XTopView aTopView = (XTopView) findViewById(R.id.top_view);
		boolean aIsEmpty = false;

		mCoreUtil.resetError();
		mPin = aPinEditText.getText().toString();
		
		// The empty check looks at whichever storage the keypad fills: encrypted text when
		// encryption is on, raw bytes otherwise.
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			if (mEncryptedData == null || mEncryptedData.length() == 0) {
				aIsEmpty = true;
			}
		}
		else {
			if (mPassword == null || mPassword.length == 0) {
				aIsEmpty = true;
			}
		}
		if (aIsEmpty) {
			aTopView.setDescription("인증서 패스워드를 입력해주세요.");
		}
		else if (mPin.length() == 0) {
			aTopView.setDescription("ICCard PIN을 입력해주세요");
		}
		else {
			CertMgr aCertMgr = CertMgr.getInstance();
			int aVerifyResult;
			String aSubjectRDN = mSelectedData.getValue(mDetailDataCertSubjectKey);
			if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
				aVerifyResult = aCertMgr.verifyPassword(mSrcMediaID, aSubjectRDN, mRandomValue, mEncryptedData);
			}
			else {
				aVerifyResult = aCertMgr.verifyPassword(mSrcMediaID, 14, aSubjectRDN, mPassword);
			}
			// On a failed check, the entered password is dropped so it must be typed again.
			if (aVerifyResult != 0) {
				aTopView.setDescription(mCoreUtil.lastErrMsg());
				// 입력된 패스워드를 클리어시켜준다.
				mPassword = null;
				mEncryptedData = null;
				aPasswordEditText.setText("");
				// For example, a third wrong entry raises the count from 2 to 3, which meets the
				// limit and finishes the activity.
				mPasswordTryCount++;
				if (mPasswordTryCount >= 3) {
					// 패스워드를 3회 다 틀린 경우
					setResult(RESULT_PASSWD_FAIL);
					finish();
				}
			}
			else {
				mVerify = true;
				mProgressDialogMessage = "IC카드로 인증서 복사를 시작합니다. 스마트폰에 보안토큰을 터치하세요.";
				// The dialog cannot be cancelled by the user; it stays until ShowAlertDialog
				// dismisses it after a copy attempt.
				ShowProgressDialog(mProgressDialogMessage);
			}
		}
	}

	// NFC가 켜져 있으면 foreground dispatch를 활성화하고, 꺼져 있으면 설정 화면을 연다.
	@Override
	protected void onResume() {
		super.onResume();

		// NFC를 지원하지 않는 디바이스
		if (mNfcAdapter == null) {
			return;
		}

		if (mNfcAdapter.isEnabled()) {
			// 디바이스 자체의 NFC 기능이 켜져있음
			// 인텐트 필터 추가 & ForegroundDispatch 활성화
			if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
				String[][] aTechList = new String[][] { new String[] { IsoDep.class.getName() } };
				// SINGLE_TOP makes a tag discovery reach this same instance through onNewIntent
				// instead of starting a new activity.
				PendingIntent aPendingIntent = PendingIntent.getActivity(this, 0,
				        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

				mNfcAdapter.enableForegroundDispatch(this, aPendingIntent, null, aTechList);
			}
		}
		else {
			// 디바이스 자체의 NFC 기능이 꺼져있음. NFC 설정 액티비티를 열어서 활성화 유도
			if (Build.VERSION.SDK_INT > 16) {
				startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
			}
			else {
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
		}

	}

	// iccarad nfc connect
	@Override
	protected void onNewIntent(Intent intent) {
		if (mVerify) {
			super.onNewIntent(intent);
			try {
				Tag mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				ICCardMgr aICCardMgr = new ICCardMgr();
				if (mTag != null) {
					isoDep = IsoDep.get(mTag);
					mToken = new TokenControl(isoDep);
					boolean result = false;
					if (mToken != null) {
						// If Connect returns false, only a toast appears; the progress dialog
						// stays open, so another tap can retry.
						result = mToken.Connect();
						// Toast message to display
						if (result) {
							Toast.makeText(this, "NFC 보안토큰 연결 성공", Toast.LENGTH_SHORT).show();
							byte aPriKeyLength = 18;
							byte aPubKeyLength = 64;
							byte aSaveCertType = 1;
							if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
								aResult = aICCardMgr.copyCertToICCardWithTranskey(isoDep, mPin.getBytes(), mSelectedData, mSrcMediaID, 
										aPriKeyLength, aPubKeyLength, aSaveCertType,
										mRandomValue, mEncryptedData, 
										"203.0.113.10", 39002);
							}
							else {
								aResult = aICCardMgr.copyCertToICCard(isoDep, mPin.getBytes(), mSelectedData, mPassword, 
										mSrcMediaID, aPriKeyLength, aPubKeyLength, aSaveCertType,
										"203.0.113.10", 39002);
							}
							// The returned string is shown as is; a leading "0000" is later read
							// as success.
							ShowAlertDialog(aResult);
						}
						else {
							Toast.makeText(this, "NFC 보안토큰 연결 실패", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			catch (Exception e) {
				XSLog.i("[Fail to connect ICCard.]");
				// Releases the token here so the alert's button handler, which checks for null,
				// does not disconnect it a second time.
				if (mToken != null) {
					try {
						mToken.Disconnect();
					}
					catch (Exception ignored) {
					}
					mToken = null;
				}
				ShowAlertDialog(ErrorCode + " : IC카드로 인증서 복사에 실패했습니다.");
			}
		}
		else {
			Toast.makeText(this, "먼저 인증서 패스워드를 입력해주세요.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Passes the password and random buffers to XUtil.resetByteArray before the activity
		// closes through the back button.
		XUtil.resetByteArray(mPassword, mRandomValue);
		super.onBackPressed();
	}

	// foreground dispatch를 비활성화합니다.
	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume; it is skipped when NFC is absent or off, because dispatch was never
		// enabled then.
		if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	// ProgressDialog를 동작 시켜준다.
	private void ShowProgressDialog(String pProgressDialogMessage) {
		// ProgressDialog를 생성해준다.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(CopyCertToICCardWithTranskey.this, "Waiting", pProgressDialogMessage, true, false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}

	private void ShowAlertDialog(final String pAlertMessage) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Cleared even when no dialog was showing, so the next ShowProgressDialog creates a new
		// one.
		mProgressDialog = null;
		// Posted through the Handler created in onCreate, so the dialog is built on the main
		// thread.
		mViewControlHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(CopyCertToICCardWithTranskey.this).setCancelable(false)
					        .setMessage(pAlertMessage)
					        .setPositiveButton("확인", new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog, int which) {
							        Intent aIntent = new Intent();
							        // Success is decided only by the "0000" prefix; every other
							        // message, including the "1111" error, maps to
							        // RESULT_PASSWD_FAIL.
							        if (pAlertMessage.startsWith("0000")) {
								        setResult(Activity.RESULT_OK, aIntent);
							        }
							        else {
								        setResult(RESULT_PASSWD_FAIL, aIntent);
							        }
							        // The token is already released and null when the copy
							        // failed with an exception in onNewIntent.
							        if (mToken != null) {
								        mToken.Disconnect();
								        mToken = null;
							        }
							        finish();
						        }
					        }).show();
				}
				catch (Exception e) {

				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the keypad's returned data to the helper, which delivers the entered value
		// through one of the setTransKeyResult overloads.
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
	}

	@Override
	public void setTransKeyResult(int pIndex, byte[] pInputData) {
		switch (pIndex) {
		case 0:
			if (pInputData != null) {
				// Stores a copy, so later changes to the caller's array do not alter the kept
				// password.
				mPassword = pInputData.clone();
			}
			break;
		}
	}

	@Override
	public void setTransKeyResult(int pIndex, String pEncryptedData) {
		switch (pIndex) {
		case 0:
			// A null result is ignored, so any previously entered encrypted value is kept.
			if (pEncryptedData != null) {
				mEncryptedData = pEncryptedData;
			}
			break;
		}
	}

	@Override
	public void doNext() {
		boolean aExistResult;
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			aExistResult = mTransKeyUtil.isResultsNotEmpty(mEncryptedData);
		}
		else {
			aExistResult = mTransKeyUtil.isResultsNotEmpty(new byte[][] { mPassword });
		}
		if (aExistResult) {
			onOKButtonClick(null);
		}
	}
}
