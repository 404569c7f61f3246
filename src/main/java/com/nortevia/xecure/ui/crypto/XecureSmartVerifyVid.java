/*
 * Confirms that the user owns a selected certificate by checking its password and a VID entered by
 * the user. The media id and a string array of certificate fields arrive in the intent; the fields
 * are wrapped in an XDetailData that drives the state icon and the message texts. On OK, media
 * other than 401 must pass CertMgr.verifyPassword, while media 401 skips the password and goes
 * through PKCS11Password instead. Both paths end in returnResult, which calls verifyCertOwner and
 * reports the outcome to the caller. mSubjectDN, mPassword and mVid carry the input from the click
 * across that round trip.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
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

public class XecureSmartVerifyVid extends Activity
{
	public static final int mXecureSmartVerifyVidID = 79000;
	public static final String mMediaIDKey = "xecure_smart_verify_vid_media_id_key";
	public static final String mSelectedCertDataKey = "xecure_smart_verify_vid_data_key";
	
	private int mMediaID;
	private XDetailData mSelectedData;
	private String mSubjectDN = "";
	private String mPassword = "";
	private String mVid = "";
	
	private XCoreUtil mCoreUtil = new XCoreUtil();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_verify_vid);

		Intent aIntent = this.getIntent();
		// Defaults to -1 when the extra is missing. Only the value 401 changes the flow.
		mMediaID = aIntent.getIntExtra(mMediaIDKey, -1);
		
		String[] aTempData = aIntent.getStringArrayExtra(mSelectedCertDataKey);
		mSelectedData = new XDetailData(aTempData, 0);
		
		// PKCS#11 media: no certificate password input
		if(mMediaID == 401) {
			findViewById(R.id.password_input_view).setVisibility(View.GONE);
		}
		
		ImageView aIcon = (ImageView)findViewById(R.id.icon);
		TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);

		// Value 0 holds the state code: "0", "1" and "2" each pick an icon, and any other value
		// keeps the icon set in the layout.
		if("0".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		} else if("1".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		} else if("2".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}

		// Value 7 is shown here, and onOKButtonClick passes the same value to CertMgr as the
		// subject DN.
		aMainMsg.setText(mSelectedData.getValue(7));
		aSubMsg1.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
		aSubMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));

		Button aOKButton = (Button)findViewById(R.id.top_right_button);
    	aOKButton.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			onOKButtonClick(v);
    		}
    	});
    	
    	TextView aTextView = (TextView) findViewById(R.id.top_subject_text);
    	aTextView.setFocusableInTouchMode(true);
	}
	
	private void onOKButtonClick(View v)
	{
		CertMgr aCertMgr = CertMgr.getInstance();
		XTopView aTopView = (XTopView)findViewById(R.id.top_view);
		TextView aPasswordTextView = (TextView) findViewById(R.id.password_edittext);
		TextView aVidTextView = (TextView) findViewById(R.id.vid_edittext);

		mSubjectDN = mSelectedData.getValue(7);
		mPassword = aPasswordTextView.getText().toString();
		
		// Clears any earlier error so that lastErrCode reflects only the verifyPassword call
		// below.
		mCoreUtil.resetError();
		
		if (mMediaID != 401) {
			if(mPassword.length() <= 0) {
				aTopView.setDescription(getString(R.string.plugin_input_nothing));
	  			return;
	  	  	} else if((aCertMgr.verifyPassword(mMediaID, 14, mSelectedData.getValue(7), mPassword) != 0) &&
	  	  			(mCoreUtil.lastErrCode() != 22000015)) {
	  	  		// A nonzero result from verifyPassword stops the flow unless the last error code
	  	  		// is 22000015, in which case the VID check still runs. On failure, the password
	  	  		// field is cleared for a new try.
	  	  		aTopView.setDescription(mCoreUtil.lastErrMsg());
	  	  		aPasswordTextView.setText("");
	  			return;
	  	  	}
		}

		// below sections must be executed after successful password verification.
		mVid = aVidTextView.getText().toString();
		
		// An empty VID shows an error and keeps the screen open. For media 401, mPassword is still
		// read from the hidden password field.
		if(mVid.length() == 0)
		{
			aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
		} else if (mMediaID == 401) {
			// The outcome of PKCS11Password is handled in onActivityResult, which calls
			// returnResult on RESULT_OK.
			Intent intent = new Intent(this, PKCS11Password.class);
			startActivityForResult(intent, PKCS11Password.mPKCS11PasswordID);			
		} else {
			returnResult();
		}
	}
	
	void returnResult() {
		CertMgr aCertMgr = CertMgr.getInstance();

		// A result of 0 sends RESULT_OK with result key 0. Any other value sends result code 2
		// with the same intent but without that key. The intent only carries result data and is
		// not used to start an activity.
		int error = aCertMgr.verifyCertOwner(mMediaID, 14, mSubjectDN, mPassword, mVid);
		
		Intent aIntent = new Intent(this, XecureSmartCertMgrUser.class);
	
		if(error == 0)	// Owner verified
		{
			aIntent.putExtra("xecure_smart_cert_mgr_result_key", 0);
			setResult(RESULT_OK, aIntent);
			finish();
		}
		else	// Wrong VID.
		{
			setResult(2, aIntent);
		}

		finish();
		return;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PKCS11Password.mPKCS11PasswordID:
				// RESULT_OK continues to owner verification, result code 100 is passed on to the
				// caller, and any other result closes this screen without setting a result, which
				// Android reports as RESULT_CANCELED.
				if(resultCode == RESULT_OK ) {
					returnResult();
				} else if (resultCode == 100) {
					setResult(resultCode);
					finish();
				} else {
					finish();
				}
				
				break;
		}
	}
}
