/*
 * Shows the chosen certificate's state icon, name and two detail lines, then checks the password
 * typed in the keypad field with CertMgr.verifyPassword. With keypad encryption on, a 20-byte
 * random value made in onCreate is used both to encrypt the field's input and in the verify call.
 * Otherwise the field's plain bytes are used. A passed check branches on the call mode extra, and
 * failed checks clear the field and are counted. finish and onBackPressed wipe the held byte
 * arrays.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecure.yessign.ExportCertificateToYessign;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKCoreWrapper;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;

/**
 * Certificate password window with an XK keypad field. Same extras, call modes and results as its
 * plain and TransKey twins: sign returns the password (or random value + encrypted data), export
 * goes on to ConnectToYessignApp, export_ex hands the certificate to ExportCertificateToYessign,
 * certshare forwards to ExportCertWithCertShare.
 */
public class SignCertPasswordWindowWithXK extends Activity {
	public static final String mPasswordKey = "sign_cert_password_password_key";
	public static final String mMediaIDKey = "sign_cert_password_media_id_key";
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	public static final String mCallModeKey = "call_mode_key";
	public static final String mCallModeExportCertificate = "call_mode_export_certificate";
	public static final String mCallModeExportCertificateByCertShare = "call_mode_export_certificate_certshare";
	public static final String mCallModeExportCertificateEX = "call_mode_export_certificate_ex";

	public static final String mEncryptedDataKey = "sign_cert_password_e_ncrypted_data_key";
	public static final String mRandomValueKey = "sign_cert_password_random_value_key";

	/**
	 * Custom result codes next to RESULT_OK and RESULT_CANCELED. 2 is set after the third failed
	 * check, and 3 after the export_ex mode has stored the certificate.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;
	public static final int RESULT_VERIFY_PASSWORD_OK = 3;

	private byte[] mPassword = null;
	/** 검증 실패 횟수: 세 번째 실패에서 RESULT_PASSWD_FAIL 로 닫는다 */
	private int mPasswordTryCount;
	private int mMediaID;
	private String mCallMode = null;
	private XDetailData mSelectedData;
	private XCoreUtil mCoreUtil = new XCoreUtil();

	private XKEditText mPasswordEditText = null;

	/** 키패드 암호화 사용 시 평문 대신 난수로 암호화한 입력값을 다룬다 */
	private String mEncryptedData = null;
	/**
	 * Filled only when keypad encryption is on. It is made once in onCreate and not per try,
	 * because the same bytes encrypt the input, go to verifyPassword and are returned to the
	 * caller.
	 */
	private byte[] mRandomValue = new byte[20];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crypto_sign_cert_password_window_xk);

		mPasswordTryCount = 0;
		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
		mCallMode = getIntent().getStringExtra(mCallModeKey);
		// Type 3 fixes the indexes read below: 0 is the state code, 2 the subject RDN also used
		// for verification, and 3 and 4 the two detail lines.
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 3);

		ImageView aIcon = (ImageView) findViewById(R.id.icon);
		TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);

		// A state other than "0", "1" or "2" leaves the layout's default icon in place.
		if ("0".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		} else if ("1".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		} else if ("2".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}

		aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
		aSubMsg1.setText(mSelectedData.getKeyText(3) + " : " + mSelectedData.getValue(3));
		aSubMsg2.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));

		if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			SecureRandom sr = new SecureRandom();
			sr.nextBytes(mRandomValue);
		}

		setKeyPad();

		Button aOKButton = (Button) findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onOKButtonClick(arg0);
			}
		});
	}

	/**
	 * Full view wins when both view flags are set. With neither flag the field keeps view type 0
	 * and gets no layout identifier.
	 */
	private void setKeyPad() {
		/** 0 : Slide (normal view), 1 : Full view */
		int aKeypadViewType = 0;
		mPasswordEditText = (XKEditText) findViewById(R.id.password_edittext);

		if (EnvironmentConfig.mXecureKeypadFullViewUsage) {
			aKeypadViewType = 1;
			mPasswordEditText.setUseInputButton(true);
			mPasswordEditText.setSubTitle(getString(R.string.password));
		} else if (EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			mPasswordEditText.setLayoutIdentifier(R.id.xk_keypad_root_layout);
		}

		mPasswordEditText.setXKViewType(aKeypadViewType);
		mPasswordEditText.setXKKeypadType(XKConstants.XKKeypadType.XKKeypadTypeQwerty);
	}

	private void onOKButtonClick(View view) {
		CertMgr aCertMgr = CertMgr.getInstance();
		XTopView aTopView = (XTopView) findViewById(R.id.top_view);

		// Cleared first so that lastErrCode and lastErrMsg below describe only this click's verify
		// call.
		mCoreUtil.resetError();

		boolean isEmpty;
		if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			mEncryptedData = mPasswordEditText.getEncryptedData(mRandomValue);
			isEmpty = mEncryptedData == null || mEncryptedData.length() == 0;
		} else {
			mPassword = mPasswordEditText.getData().getBytes();
			isEmpty = mPassword.length == 0;
		}

		// Empty input shows a hint and returns without counting as a failed try.
		if (isEmpty) {
			aTopView.setDescription(getString(R.string.plugin_input_nothing));
			return;
		}

		int aVerifyResult;
		String aSubjectRDN = mSelectedData.getValue(2);
		if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			aVerifyResult = aCertMgr.verifyPassword(mMediaID, aSubjectRDN, mRandomValue, mEncryptedData);
		} else {
			aVerifyResult = aCertMgr.verifyPassword(mMediaID, 14, aSubjectRDN, mPassword);
		}

		/* 만료된 인증서(22000015)는 실패로 세지 않는다 */
		if ((aVerifyResult != 0) && (mCoreUtil.lastErrCode() != 22000015)) {
			aTopView.setDescription(mCoreUtil.lastErrMsg());
			XUtil.resetByteArray(mPassword);
			mPassword = null;
			mPasswordEditText.setText("");
			// Besides clearing the text, the field gets a new XKCoreWrapper for its own keypad ID
			// before the next entry.
			mPasswordEditText.setXKCoreWrapper(new XKCoreWrapper(mPasswordEditText.getKeypadID()));

			mPasswordTryCount++;

			if (mPasswordTryCount >= 3) {
				setResult(RESULT_PASSWD_FAIL);
				finish();
			}
		} else if (mCallModeExportCertificate.equals(mCallMode)) {
			Intent aIntent = new Intent(this, com.nortevia.xecure.yessign.ConnectToYessignApp.class);
			aIntent.putExtra("ChoiceAction", 0);
			aIntent.putExtra("export_cert_media_id_key", mMediaID);
			aIntent.putExtra("export_cert_selected_cert_data_key", mSelectedData.getValueArray());
			// The window stays open until onActivityResult receives this request code and maps the
			// export result.
			startActivityForResult(aIntent, com.nortevia.xecure.yessign.ConnectToYessignApp.mExportCertificateID);
		} else if (mCallModeExportCertificateEX.equals(mCallMode)) {
			ExportCertificateToYessign.setCertificate(mSelectedData, mMediaID);
			setResult(RESULT_VERIFY_PASSWORD_OK);
			finish();
		} else if (mCallModeExportCertificateByCertShare.equals(mCallMode)) {
			Intent aIntent = new Intent(this, com.nortevia.xecure.certshare.ExportCertWithCertShare.class);
			aIntent.putExtra("export_cert_media_id_key", mMediaID);
			aIntent.putExtra("export_cert_selected_cert_data_key", mSelectedData.getValueArray());
			aIntent.putExtra("export_cert_selected_cert_password_key", mPassword == null ? null : mPassword.clone());
			// FLAG_ACTIVITY_FORWARD_RESULT sends the started activity's result to this window's
			// caller, which is why this window finishes right after starting it.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(aIntent);
			finish();
		} else {
			// A missing or unknown call mode is the sign case. The caller gets clones because
			// finish wipes mPassword and mRandomValue straight after setResult.
			Intent aIntent = new Intent();
			if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				aIntent.putExtra(mRandomValueKey, mRandomValue.clone());
				aIntent.putExtra(mEncryptedDataKey, mEncryptedData);
			} else {
				aIntent.putExtra(mPasswordKey, mPassword.clone());
			}
			setResult(RESULT_OK, aIntent);
			finish();
		}
	}

	@Override
	public void finish() {
		// Wipes the password and random value on every closing path, after any clones were put
		// into a result.
		XUtil.resetByteArray(mPassword, mRandomValue);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		XUtil.resetByteArray(mPassword, mRandomValue);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Keypad requests return here without closing the window. Only the index-creation error
		// gets a message.
		if (requestCode == XKConstants.XKKeypadRequestCode) {
			if (resultCode == XKConstants.XKKeypadError.MakeIndexError) {
				Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (requestCode == com.nortevia.xecure.yessign.ConnectToYessignApp.mExportCertificateID) {
			// 내보내기 결과 4 는 RESULT_OK, 6 은 그대로, 0 은 RESULT_CANCELED 로 넘기고 닫는다
			if (resultCode == 4) {
				setResult(RESULT_OK);
			} else if (resultCode == 6) {
				setResult(6);
			} else if (resultCode == 0) {
				setResult(RESULT_CANCELED);
			}
			// Every export result closes the window. A code other than 4, 6 or 0 closes it without
			// setting a result here.
			finish();
		}
	}
}
