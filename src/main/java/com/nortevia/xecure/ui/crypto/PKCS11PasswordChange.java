/*
 * Changes the software-token PIN after checking the current one against the token. When the PIN is
 * already locked, onCreate offers a token reset or a cancelled exit. The OK handler first logs in
 * with the old PIN, counting failures toward a lock at three. Only then does it validate the new
 * PIN and its confirmation before calling CoreWrapper.changeSoftwareTokenPIN. The outcome is set
 * as the result at once, but the activity finishes only when the user confirms the restart dialog.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class PKCS11PasswordChange extends Activity {
	/**
	 * Request code callers can use to start this activity for a result; it finishes with
	 * RESULT_OK, RESULT_CANCELED or 2.
	 */
	public final static int mPKCS11PasswordChangeID = 100000;
	
	/**
	 * Counts wrong old PINs entered in this instance; reaching 3 locks the PIN.
	 */
	private int mPasswordTryCount = 0;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pkcs11_change_password);
        
        Button aOKButton = (Button)findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
        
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
        						// As in PKCS11Password, a reset leaves the activity open, and the
        						// follow-up dialog's button only dismisses it.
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
			        							// Declining the reset ends with RESULT_CANCELED;
			        							// unlike PKCS11Password, no separate locked code is
			        							// returned.
			        							setResult(RESULT_CANCELED);
												finish();
			        						}
			                			})
    				.setMessage(getString(R.string.pkcs11_token_is_locked))
    				.show();
        }
    }
    
    private void onOKButtonClick(View v) {    	
    	XTopView aTopView = (XTopView)findViewById(R.id.top_view);    	
    	TextView aOldPasswordTextView = (TextView)findViewById(R.id.password_edittext);      	
    	String aOldPassword = aOldPasswordTextView.getText().toString();
    	
        // An empty old PIN shows the nothing-entered message and counts no attempt. The new-PIN
        // fields are not read until the old PIN has logged in.
        if (aOldPassword.length() > 0) {
        	// Login goes through CoreWrapper directly and, unlike PKCS11Password, does not run
        	// checkPasswordFormat on the old PIN first.
        	if (CoreWrapper.loginPKCS11("Nortevia PKCS#11", aOldPassword) != 0) {
        		// The third failure locks the PIN and leaves with RESULT_CANCELED once the dialog
        		// is confirmed. Earlier failures show a message in the top view and clear the
        		// old-PIN field.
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
    																	setResult(RESULT_CANCELED);
    																	finish();																	
    																}
    															})
    		        			.setMessage(R.string.pkcs11_will_be_locked)
    		        			.show();
		        }
		        else {					
					aTopView.setDescription(getString(R.string.pkcs11_incorrect_password));
					aOldPasswordTextView.setText("");
		        }
        	}    
        	else {
        		TextView aNewPasswordTextView = (TextView)findViewById(R.id.new_password_edittext);
            	TextView aNewPasswordConfirmTextView = (TextView)findViewById(R.id.new_password_confirm_edittext);            	
            	
            	String aNewPassword = aNewPasswordTextView.getText().toString();
            	String aNewPasswordConfirm = aNewPasswordConfirmTextView.getText().toString();  
    		
        		if (aNewPassword.length() == 0)
            		aTopView.setDescription(getString(R.string.plugin_input_nothing));
            	else {  
            		// A result of 1 shows the length message and 2 the syntax message. Any other
            		// value moves on to the confirmation check, so a mismatch is reported only for
            		// a well-formed new PIN.
            		int isPasswordMalformed = XUtil.checkPasswordFormat(aNewPassword);
            		if (isPasswordMalformed == 1)
                		aTopView.setDescription(getString(R.string.password_length_error));        		            		        
                	else if (isPasswordMalformed == 2)
                		aTopView.setDescription(getString(R.string.password_syntax_error));
                	else if (!aNewPassword.equals(aNewPasswordConfirm))
                		aTopView.setDescription(getString(R.string.incorrect_confirm_password));
                	else {
	                	// Any nonzero result from changeSoftwareTokenPIN is reported as result
	                	// code 2.
	                	int aResult = CoreWrapper.changeSoftwareTokenPIN(aOldPassword, aNewPassword);
	                	if (aResult == 0)
	                		setResult(RESULT_OK);
	                	else
	                		setResult(2);
	                	            	        
		                // The restart dialog appears whether the change succeeded or failed, and
		                // the activity closes only from its button.
		                new AlertDialog
		                	.Builder(this)
					        .setMessage(R.string.restart_program)
					        .setPositiveButton(
					        		getString(R.string.xecure_smart_cert_mgr_confirm_ok),
					        		new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {								
											finish();
										}
									})
			        		.show();
                	}	                	
        		}
        	}
        }
        else {
        	aTopView.setDescription(getString(R.string.plugin_input_nothing));
        }
    }
}
