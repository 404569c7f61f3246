/*
 * Asks for the software-token PIN and logs in to the PKCS#11 token. A result goes to setResult, or
 * to the blocker parameter when the intent carries "activity_data_param_key"; finish releases that
 * blocker. An optional callback is taken from ActivityData.parameters and run after a successful
 * login. If the PIN is already locked on entry, a dialog offers to reinitialise the token or to
 * leave with RESULT_TOKEN_LOCKED, and three wrong PINs in one instance lock it.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.CallBack;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class PKCS11Password extends Activity {
	public final static int mPKCS11PasswordID = 90000;

	/**
	 * Result code meaning the token PIN is locked; CopyCertificate passes it straight on to its
	 * own caller.
	 */
	public final static int RESULT_TOKEN_LOCKED = 100;
	
	/**
	 * Counts failed login attempts in this instance; the third one locks the PIN.
	 */
	private int mPasswordTryCount = 0;
	
	private CallBack mCallBack = null;
	
	private BlockerActivityResult mBlockerParam = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pkcs11_password);
        
        Button aOKButton = (Button)findViewById(R.id.input_password_ok_btn);
        Button aCancelButton = (Button)findViewById(R.id.input_password_cancel_btn);
        
        aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
        aCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each result in this class goes to exactly one channel: setResult when no blocker
				// parameter was obtained, otherwise mBlockerParam.
				if (mBlockerParam == null)
					setResult(RESULT_CANCELED);
				else {
					mBlockerParam.setBlockerResult(RESULT_CANCELED);
				}
				
				finish();
			}
		});
        
        Intent receivedIntent = getIntent();
        String aCallBackKey = receivedIntent.getStringExtra("callback");
        if (aCallBackKey != null) {
        	// The entry is removed as soon as it is read, so the shared map no longer holds it
        	// once this activity has picked it up.
        	mCallBack = (CallBack)ActivityData.parameters.get(aCallBackKey);
        	ActivityData.parameters.remove(aCallBackKey);
        }
        
        String aParamKey = receivedIntent.getStringExtra("activity_data_param_key");
        if (aParamKey != null) {
		    mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
        }
        
        if (XCoreUtil.getInstance().isSoftwareTokenPINLocked()) {
        	final Activity activity = this;
        	
        	new AlertDialog
        		.Builder(this)
        		.setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
        		.setPositiveButton(
        				R.string.xecure_smart_cert_mgr_confirm_ok, 
        				new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        						// After a reset the activity stays open. The follow-up dialog only
        						// reports success (0) or failure, and its button does nothing
        						// more.
        						int aResult = XCoreUtil.getInstance().initSoftwareToken();
        						String aMessage;
        						
        						if (aResult == 0)
        							aMessage = getString(R.string.pkcs11_initialized);
        						else
        							aMessage = getString(R.string.pkcs11_init_failed);
        						
        						new AlertDialog
        	        				.Builder(activity)
        	        				.setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
        	        				.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		
																	}
																})
        	        				.setMessage(aMessage)
        	        				.show();
        					}
        				})
	            	.setNegativeButton(
					        			R.string.xecure_smart_cert_mgr_confirm_cancel, 
					        			new DialogInterface.OnClickListener() {
			        						@Override
			        						public void onClick(DialogInterface dialog, int which) {
			        							// Declining the reset leaves with
			        							// RESULT_TOKEN_LOCKED, so the caller can tell a
			        							// locked token from a plain cancel.
			        							if (mBlockerParam == null)
			        								setResult(RESULT_TOKEN_LOCKED);
			        							else {
			        								mBlockerParam.setBlockerResult(RESULT_TOKEN_LOCKED);
			        							}
												finish();
			        						}
			                			})
    				.setMessage(getString(R.string.pkcs11_token_is_locked))
    				.show();
        }
    }
    
    /**
     * Overridden so the blocker is released on every path that calls finish, but only when one was
     * obtained in onCreate.
     */
    @Override
    public void finish() {
    	if (mBlockerParam != null)
    		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
    	
    	super.finish();
    }    
    
    private void onOKButtonClick(View v) {
    	TextView aPasswordTextView = (TextView)findViewById(R.id.input_password_edittext);
    	String aPassword = aPasswordTextView.getText().toString();
    	// An empty entry does nothing at all: it shows no message, sets no result and counts no
    	// attempt.
    	if (aPassword.length() > 0) {
    		// The && short-circuits, so a PIN that fails checkPasswordFormat is never sent to
    		// loginPKCS11, yet it still counts as a failed attempt below.
    		if ((XUtil.checkPasswordFormat(aPassword) == 0)
        			&& (XCoreUtil.getInstance().loginPKCS11("Nortevia PKCS#11", aPassword) == 0)) {
    			if (this.mCallBack != null)
    				this.mCallBack.onCallBack();
    			if (mBlockerParam == null)
    				setResult(RESULT_OK);
    			else {
    				mBlockerParam.setBlockerResult(RESULT_OK);
    			}
    				
				finish();
    		}
    		else {
    			// The cancelled result is recorded before any dialog appears, so it stands unless
    			// a later success or lock overwrites it.
    			if (mBlockerParam == null)
    				setResult(RESULT_CANCELED);
    			else {
    				mBlockerParam.setBlockerResult(RESULT_CANCELED);
    			}
    			
    			// Because of the pre-increment, failures one and two only show a retry dialog that
    			// clears the field. The third failure makes the count 3, locks the PIN, and the
    			// dialog's OK leaves with RESULT_TOKEN_LOCKED.
    			if (++mPasswordTryCount == 3) {
    				XCoreUtil.getInstance().lockSoftwareTokenPIN();
    				
    				new AlertDialog
    	        			.Builder(this)
    	        			.setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
    	        			.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	if (mBlockerParam == null)
																		setResult(RESULT_TOKEN_LOCKED);
																	else {
																		mBlockerParam.setBlockerResult(RESULT_TOKEN_LOCKED);
																	}
																	finish();																	
																}
															})
    	        			.setMessage(R.string.pkcs11_will_be_locked)
    	        			.show();
    			}
    			else {
    				new AlertDialog
	        			.Builder(this)
	        			.setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
	        			.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																((TextView)findViewById(R.id.input_password_edittext)).setText("");
															}
														})
	        			.setMessage(getString(R.string.pkcs11_incorrect_password))
	        			.show();
    			}
    		}
    	}
    }
}
