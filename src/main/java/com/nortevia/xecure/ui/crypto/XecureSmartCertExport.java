/*
 * Exports a chosen certificate to a password-protected .pfx file under /sdcard. onCreate reads the
 * media ID and the certificate's field array from the Intent, then shows a state icon, the common
 * name and two more fields. The OK button checks the current password, makes sure the new password
 * matches its confirmation, and then calls CertMgr.exportCert. Input errors are shown in the top
 * view's description and keep the screen open. After an export attempt the activity ends, with
 * RESULT_OK on success and result code 2 on failure.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

public class XecureSmartCertExport extends Activity {
	public static final int mXecureSmartCertExportID = 76000;
	public static final String mMediaIDKey = "xecure_smart_export_media_id_key";
	public static final String mSelectedCertDataKey = "xecure_smart_export_cert_data_key";
	private XCoreUtil mCoreUtil = new XCoreUtil();
	private XDetailData mSelectedData;
	private int mMediaID;
	
	private String mPKCS8Password;
	private String mPKCS12Password;
	private String mPKCS12ConfirmPassword;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_cert_export);
		// Falls back to -1 when the caller passes no media ID.
		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
		ImageView aIcon = (ImageView) findViewById(R.id.icon);
		TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);

		// Entry 0 picks the icon from "0", "1" or "2"; any other value leaves the icon the layout
		// set.
		if("0".equals(mSelectedData.getValue(0))){
			aIcon.setImageResource(R.drawable.cert_state_normal);
		}else if("1".equals(mSelectedData.getValue(0))){
			aIcon.setImageResource(R.drawable.cert_state_update);
		}else if("2".equals(mSelectedData.getValue(0))){
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}

		aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
		aSubMsg1.setText(mSelectedData.getKeyText(4) + " : " + XUtil.getCNFromRDN(mSelectedData.getValue(4)));
		aSubMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));

		Button aOKButton = (Button) findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new Button.OnClickListener() {			
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
	}


	private void onOKButtonClick(View v) {
		CertMgr aCertMgr = CertMgr.getInstance();
		String aSubjectDN = mSelectedData.getValue(7);
		// The file name is the common name taken from the subject DN, so a CN of user01 gives
		// /sdcard/user01.pfx.
		String aStorePath = "/sdcard/" 
			+ XUtil.getCNFromRDN(mSelectedData.getValue(7))
			+ ".pfx";

		XTopView aTopView = (XTopView) findViewById(R.id.top_view);
		TextView aPKCS8PasswdTextView = (TextView) findViewById(R.id.password_edittext);
		mPKCS8Password = aPKCS8PasswdTextView.getText().toString();


		// Clears the last error so that lastErrMsg after a failed verifyPassword reports this
		// attempt.
		mCoreUtil.resetError();

		/* PKCS8 Password가 입력되었는지 확인한다. */
		if (mPKCS8Password != null && mPKCS8Password.length() > 0) {

			/* 선택한 인증서의 현재 password를 확인하고, 틀리면 오류 메시지를 표시하고 입력란을 비운다. */
			if (aCertMgr.verifyPassword(mMediaID, XecureSmartCertMgr.mCERT_SEARCH_TYPE_SUBJECTRDN_FULL, mSelectedData.getValue(7), mPKCS8Password) != 0) {
				// Wrong current password: the message is shown, the field is emptied for retyping,
				// and no export is tried.
				aTopView.setDescription(mCoreUtil.lastErrMsg());
				aPKCS8PasswdTextView.setText("");
				mPKCS8Password = "";
				return;
			}
			
			TextView aPKCS12PasswdTextView = (TextView) findViewById(R.id.new_password_edittext);
			TextView aPKCS12ConfirmPasswdTextView = (TextView) findViewById(R.id.new_password_confirm_edittext);
			mPKCS12Password = aPKCS12PasswdTextView.getText().toString();
			mPKCS12ConfirmPassword = aPKCS12ConfirmPasswdTextView.getText().toString();


			// An empty new password is rejected before the comparison, since two empty fields
			// would otherwise match.
			if(mPKCS12Password.length() == 0){
				aTopView.setDescription(getString(R.string.plugin_input_nothing));
			}else if(mPKCS12Password.equals(mPKCS12ConfirmPassword)){
				int error = aCertMgr.exportCert(mMediaID
						, aSubjectDN
						, mPKCS8Password
						, mPKCS12Password
						, aStorePath);
				if(error == 0){
					setResult(Activity.RESULT_OK);
					finish();
				}else{
					// Any nonzero exportCert result reports result code 2 to the caller; the
					// activity finishes on both paths.
					setResult(2);
				}
				finish();
			}else{
				aTopView.setDescription(getString(R.string.incorrect_confirm_password));
			}
		} else {
			/* password를 입력하지 않았다면 input nothing message를 표시한다. */
			aTopView.setDescription(getString(R.string.plugin_input_nothing));
		}
	}
}
