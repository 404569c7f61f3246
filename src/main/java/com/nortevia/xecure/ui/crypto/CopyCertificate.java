/*
 * Copies the selected certificate from one storage medium to another. onCreate reads the
 * certificate row and the source and destination media IDs from the intent, fills the header,
 * shows one of two password groups and opens an informational dialog. The OK button checks the
 * typed password and then starts PKCS11Password for a result. Only when that activity reports
 * success does onActivityResult call CoreWrapper.saveCert and refresh the destination's media
 * list.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

public class CopyCertificate extends Activity {
	/**
	 * Request code callers can use to start this activity for a result. It finishes with
	 * RESULT_OK, RESULT_CANCELED, PKCS11Password.RESULT_TOKEN_LOCKED or 2.
	 */
	public final static int mCopyCertificateID = 110000;
	
	public final static String mSelectedCertDataKey = "copy_cert_selected_cert_data_key";
	
	public final static String mSrcMediaIDKey = "copy_cert_src_media_id_key";
	
	public final static String mDstMediaIDKey = "copy_cert_dst_media_id_key";
	
	private XDetailData mSelectedData;
	
	private String mPassword;
	
	private String mNewPassword;
	
	private String mNewPasswordConfirm;
	
	private int mSrcMediaID;
	
	private int mDstMediaID;
		
	private XCoreUtil mCoreUtil = new XCoreUtil();
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.crypto_xecure_smart_cert_copy);
        
        // The string array extra is wrapped in an XDetailData with offset 0. Index 0 picks the
        // status icon, 7 feeds the main line and the save call, and 4 and 6 fill the sub lines.
        // Both media IDs default to -1 when the extra is missing.
        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
        mSrcMediaID = getIntent().getIntExtra(mSrcMediaIDKey, -1);
        mDstMediaID = getIntent().getIntExtra(mDstMediaIDKey, -1);
        if (savedInstanceState != null) {
        	mPassword = savedInstanceState.getString("copy_cert_password");
        	mNewPassword = savedInstanceState.getString("copy_cert_new_password");
        }
        
        ImageView aIcon = (ImageView)findViewById(R.id.icon);
        TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);
        
		// Status "0", "1" or "2" picks the normal, update or revoke icon. Any other value keeps
		// the layout's default image.
		if ("0".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		} else if ("1".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		} else if ("2".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}
		aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
		aSubMsg1.setText(mSelectedData.getKeyText(4) + " : " + XUtil.getCNFromRDN(mSelectedData.getValue(4)));
		aSubMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
		
        // A destination of 101 hides the current-password group, so the user enters a new password
        // twice. Every other destination hides the new-password group.
        if (mDstMediaID == 101) {
        	findViewById(R.id.password_input_view).setVisibility(View.GONE);
        } else {
        	findViewById(R.id.new_password_input_view).setVisibility(View.GONE);
        }
        
        Button aOKButton = (Button)findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    onOKButtonClick(v);
			}
		});
        
        showMessage();                
    }
    
    /**
     * Keeps both passwords so that onActivityResult still has them if the activity is recreated
     * while PKCS11Password is in front. The confirmation text is not kept, since it is read fresh
     * on each OK press.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("copy_cert_password", mPassword);
    	outState.putString("copy_cert_new_password", mNewPassword);
    }
    
    private void startPKCS11PasswordActivity() {
    	startActivityForResult(new Intent(this, PKCS11Password.class), PKCS11Password.mPKCS11PasswordID);
	}
    
    /**
     * Collects and checks the password for the destination, then hands control to PKCS11Password;
     * nothing is saved here. On the new-password path, an empty entry or a mismatched confirmation
     * shows a message in the top view and returns without opening the login screen.
     */
    private void onOKButtonClick(View v) {
    	mCoreUtil.resetError();
    	
    	if (mDstMediaID == 401) {
        	TextView aPasswordTextView = (TextView)findViewById(R.id.password_edittext);
        	mPassword = aPasswordTextView.getText().toString();
        }  
    	else {
    		XTopView aTopView = (XTopView)findViewById(R.id.top_view);
    		TextView aNewPasswordTextView = (TextView)findViewById(R.id.new_password_edittext);
    		TextView aNewPasswordConfirmTextView = (TextView)findViewById(R.id.new_password_confirm_edittext);
        	mNewPassword = aNewPasswordTextView.getText().toString();
        	mNewPasswordConfirm = aNewPasswordConfirmTextView.getText().toString();
        	
        	if (mNewPassword.length() == 0) {
        		aTopView.setDescription(getString(R.string.plugin_input_nothing));
        		
        		return;
        	}
        	else if (!mNewPassword.equals(mNewPasswordConfirm)) {
        		aTopView.setDescription(getString(R.string.incorrect_confirm_password));
        		
        		return;
        	}
        }
    	
    	startPKCS11PasswordActivity();
    }
    
    private void showMessage() {
    	String message;
    	
    	// Source 401 gets the SD-card copy message, and any other source gets the PKCS#11 copy
    	// message. The dialog's button has no listener, so it only dismisses the dialog.
    	if (mSrcMediaID == 401)
    		message = getString(R.string.cert_copy_to_sdcard);
    	else
    		message = getString(R.string.cert_copy_to_pkcs11);
    	
    	new AlertDialog
    		.Builder(this)
    		.setMessage(message)
    		.setPositiveButton("확인", null)
    		.show();

    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int aResult = 0;
		
		// Only the PKCS11Password request is handled; results for any other request code leave
		// this activity open.
		if (requestCode == PKCS11Password.mPKCS11PasswordID) {
			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			}
			else if (resultCode == PKCS11Password.RESULT_TOKEN_LOCKED) {
				setResult(resultCode);
				finish();
			}
			else {				
	            // Destination 401 passes the existing password and any other destination passes
	            // the new one. All remaining arguments are identical.
	            if (mDstMediaID == 401) {
	            	aResult = CoreWrapper.saveCert(
	            			mSelectedData.getValue(7),
	            			mPassword.getBytes(), 
	            			mSrcMediaID,
	            			3,
	            			14,
	            			mDstMediaID);
	            }
	            else {
	            	aResult = CoreWrapper.saveCert(
	            			mSelectedData.getValue(7),
	            			mNewPassword.getBytes(), 
	            			mSrcMediaID,
	            			3,
	            			14,
	            			mDstMediaID);
	            }
	            
	            if (aResult == 0) {
	            	setResult(RESULT_OK);
	            	
	            	// Integer division rounds the destination ID down to its hundred, so 401 / 100
	            	// * 100 = 400 and 101 becomes 100. That value is passed to getMediaList before
	            	// finishing.
	            	CertMgr.getInstance().getMediaList(((mDstMediaID / 100) * 100), 0, 1);
	            	finish();
	            }
	            else {
	            	// Any nonzero saveCert result is reported to the caller as result code 2.
	            	setResult(2);
	            	
	            	finish();
	            }
			}			
		}
	}	
}
