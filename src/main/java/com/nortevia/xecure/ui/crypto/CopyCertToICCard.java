/*
 * Copies a selected certificate to an NFC IC card in two stages. First the user enters the
 * certificate password and the card PIN, and CertMgr checks the password against the certificate
 * on the source media, allowing three failures before the screen finishes with RESULT_PASSWD_FAIL.
 * After a successful check a progress dialog asks for the token, and tags delivered through
 * foreground dispatch, enabled in onResume and disabled in onPause, reach onNewIntent. There a
 * TokenControl is connected and ICCardMgr.copyCertToICCard is called. The returned message is
 * shown in an alert whose button sets the result from whether the message starts with "0000",
 * disconnects the token and finishes.
 */
package com.nortevia.xecure.ui.crypto;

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
import android.provider.Settings;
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
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;

import kr.or.alvivik.mobiletoken_lib.device_control.TokenControl;
import kr.or.alvivik.smartcard.SecurityToken;

/**
 * This is for COPY Certificate to NFC ICCard Class.
 */
public class CopyCertToICCard extends Activity {

	/**
	 * Log tag taken from SecurityToken's simple name rather than from this class.
	 */
	static final String TAG = SecurityToken.class.getSimpleName();

	/**
	 * Extra keys for the string array describing the selected certificate, which is parsed into
	 * XDetailData, and for the source media ID.
	 */
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	public static final String mSrcMediaIDKey= "copy_cert_src_media_id_key";
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";

	public static final int mXecureSmartCopyCertoICCardID = 170000;

	/**
	 * Set only after this screen has verified the password. onNewIntent ignores tags until it is
	 * true.
	 */
	private boolean mVerify = false;

	/**
	 * Set after the third wrong password and for any copy outcome whose message does not start
	 * with "0000".
	 */
	public static final int RESULT_PASSWD_FAIL = 2;
	private int mSrcMediaID;
	private int mPasswordTryCount;

	private String mPassword = null;
	private String mPin = null;

	private NfcAdapter mNfcAdapter;
	private TokenControl mToken;
	private IsoDep isoDep;

	private int mDetailDataType = 0;

	/**
	 * Indexes into the selected certificate's XDetailData for the main line and the two sub-lines;
	 * the subject value is also what verifyPassword receives.
	 */
	private int mDetailDataCertSubjectKey = 7;
	private int mDetailDataCertIssuerKey = 4;
	private int mDetailDataCertToKey = 6;

	private XDetailData mSelectedData;

	private String aResult = null;

	private XCoreUtil mCoreUtil = new XCoreUtil();
	private ProgressDialog mProgressDialog = null;
	private String mProgressDialogMessage = "";
	private Handler mViewControlHandler = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iccard_input_password);

		mViewControlHandler = new Handler();
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		mPasswordTryCount = 0;
		// Media ID 1 is used when the extra is absent.
		mSrcMediaID = getIntent().getIntExtra(mSrcMediaIDKey, 1);
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);


		// Get Views for Set.
		ImageView aIcon = (ImageView) findViewById(R.id.icon);
		TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);

		// Set Icon Image.
		if (("0").equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		} else if (("1").equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		} else if (("2").equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}

		aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
		aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));

		Button aOKButton = (Button) findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}});
	}

	private void onOKButtonClick(View v) {
		EditText aPasswordEditText = (EditText)findViewById(R.id.password_edittext);
		EditText aPinEditText = (EditText)findViewById(R.id.iccard_pin_edittext);
		XTopView aTopView = (XTopView) findViewById(R.id.top_view);
		mCoreUtil.resetError();

		mPassword = aPasswordEditText.getText().toString();
		mPin = aPinEditText.getText().toString();

		// An empty field only shows a prompt in the top view, asking for the certificate password
		// or the IC card PIN, and does not count as an attempt.
		if(mPassword.length() == 0)
			aTopView.setDescription("인증서 패스워드를 입력해주세요.");
		else if(mPin.length() == 0)
			aTopView.setDescription("ICCard PIN을 입력해주세요");
		else
		{
			CertMgr aCertMgr = CertMgr.getInstance();

			// A nonzero return means the check failed; the message shown comes from
			// mCoreUtil.lastErrMsg after the resetError call above.
			if(aCertMgr.verifyPassword(mSrcMediaID, 14, mSelectedData.getValue(mDetailDataCertSubjectKey), mPassword) != 0)
			{
				aTopView.setDescription(mCoreUtil.lastErrMsg());
				mPassword = "";
				aPasswordEditText.setText("");

				mPasswordTryCount++;

				// Example: the first and second failures only clear the field, while the third
				// brings the count to 3 and finishes with RESULT_PASSWD_FAIL.
				if(mPasswordTryCount >= 3)
				{
					//Fail.
					this.setResult(RESULT_PASSWD_FAIL);
					this.finish();
				}
			}
			else
			{
				// This flag is what lets onNewIntent act on tags; the progress dialog is not
				// cancelable, so it stays until ShowAlertDialog dismisses it.
				mVerify = true;

				mProgressDialogMessage = "IC카드로 인증서 복사를 시작합니다. 스마트폰에 보안토큰을 터치하세요.";
				ShowProgressDialog(mProgressDialogMessage);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Three cases: a present and enabled adapter registers foreground dispatch; with no
		// adapter nothing happens; a present but disabled adapter sends the user to settings, the
		// NFC page when the SDK level is above 16 and the wireless page otherwise.
		if(mNfcAdapter == null || mNfcAdapter.isEnabled())
		{
			if (mNfcAdapter != null) {
				if (mNfcAdapter.isEnabled()) {
					String[][] techList = new String[][] {
							new String[] { IsoDep.class.getName() }
					};

					// SINGLE_TOP returns tag intents to this running instance through onNewIntent
					// instead of starting a new one, and the tech list limits dispatch to IsoDep
					// tags.
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
					mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, techList);
				}
			}
		}
		else
		{
			if(android.os.Build.VERSION.SDK_INT > 16) {
				startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
			} else {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		if(mVerify)
		{
			super.onNewIntent(intent);

			try
			{
				Tag mTag;
				mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

				ICCardMgr aICCardMgr = new ICCardMgr();


				// An intent without a tag extra is ignored silently.
				if(mTag != null)
				{
					isoDep = IsoDep.get(mTag);
					mToken = new TokenControl(isoDep);

					if(mToken != null){
						// If connecting fails only a toast is shown; the progress dialog stays up,
						// so touching the token again retries.
						if (mToken.Connect()) {
							Toast.makeText(this, "NFC 보안토큰 연결 성공", Toast.LENGTH_SHORT).show();

							// Key lengths and storage type of the certificate written to the card
							byte aPriKeyLength = 18, aPubKeyLength = 64;
							byte aSaveCertType = 1;

							// todo : change your certDp ip and port
							aResult = aICCardMgr.copyCertToICCard(isoDep, mPin.getBytes(), mSelectedData, mPassword.getBytes(), mSrcMediaID, aPriKeyLength, aPubKeyLength, aSaveCertType, "203.0.113.10", 39002);
							// After this mPassword is null, so a later tag on this instance fails
							// at getBytes and is reported through the catch block.
							mPassword = null;
							ShowAlertDialog(aResult);

						} else {
							Toast.makeText(this, "NFC 보안토큰 연결 실패", Toast.LENGTH_LONG).show();
						}
					}
				}

			}
			catch(Exception e)
			{
				XSLog.i("[Fail to connect ICCard.]");
				// Any exception here, including one from the copy, shows a message that does not
				// start with "0000", so the alert ends with RESULT_PASSWD_FAIL.
				ShowAlertDialog("IC카드 연결에 실패했습니다.");
			}
		}
		else
		{
			Toast.makeText(this, "먼저 인증서 패스워드를 입력해주세요.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Disconnects only if a token was created; finishing without setResult leaves the default
		// canceled result unless one was set earlier.
		if(mToken != null) {
			mToken.Disconnect();
		}

		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Foreground dispatch has to be turned off before the activity leaves the foreground,
		// under the same condition used to enable it in onResume.
		if (mNfcAdapter != null && mNfcAdapter.isEnabled())
			mNfcAdapter.disableForegroundDispatch(this);
	}


	//ShowProgressDialog
	private void ShowProgressDialog(String pProgressDialogMessage) {
		// Only one progress dialog is kept, so a second call while one is showing does nothing.
		if(mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "Waiting", pProgressDialogMessage, true, false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}

	private void ShowAlertDialog(final String pAlertMessage) {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Cleared so that a later ShowProgressDialog creates a fresh dialog.
		mProgressDialog = null;

		// Posted to the handler created on the main thread in onCreate, so the dialog is built on
		// the UI thread after the current callback returns.
		mViewControlHandler.post(new Runnable() {
			@Override
			public void run() {

				try {
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(CopyCertToICCard.this);
					aBuilder.setCancelable(false);
					aBuilder.setMessage(pAlertMessage).setPositiveButton("확인", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent aIntent = new Intent();
							// Example: a message beginning "0000" gives RESULT_OK, while the
							// connection-failure text from onNewIntent gives RESULT_PASSWD_FAIL.
							if (pAlertMessage.startsWith("0000")) {
								setResult(RESULT_OK, aIntent);
							} else {
								setResult(RESULT_PASSWD_FAIL, aIntent);
							}

							if (mToken != null) {
								mToken.Disconnect();
							}
							mToken = null;
							finish();
						}
					}).show();
				} catch (Exception e) {
					;
				}
			}
		});
	}


}
