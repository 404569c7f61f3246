/*
 * Collects and checks a password for a new certificate, then returns the media ID and the password
 * bytes through the blocker result and closes. onCreate hides the storage spinner, reads the media
 * ID and the blocker parameter from the launching intent, and wires the top-right button to
 * onOKButtonClick. The password is checked only for two media IDs; any other ID returns an empty
 * password. Every finish call passes the blocker parameter to
 * BlockerActivityUtil.finishBlockerActivity before the activity ends.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XUtil;

public class RequestCertificate extends Activity {
	public static final String mMediaIDKey = "request_cert_window_mediaid_key";
	
	public static final String mPasswordKey = "request_cert_window_password_key";
	
	public static final int mRequestCertificateWindowID = 77000;
	
	private static final int MEDIA_SDCARD = 0;
	private static final int MEDIA_PKCS11 = 1;
	
	/**
	 * The 1401 initial value is replaced in onCreate by the intent extra, which falls back to -1.
	 */
	private int mMediaID = 1401;
	private String mPassword = null;
	private String mPasswordConfirm = null;
	
	private BlockerActivityResult mBlockerParam;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.request_certificate_window );
		
		setSpinner();
		
		Intent receivedIntent = getIntent();
		
		// A missing extra gives -1, which takes the no-password branch in onOKButtonClick.
		mMediaID = receivedIntent.getIntExtra( mMediaIDKey, -1 );
		
		// Must be set before any click or finish, since both use mBlockerParam.
		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
		
		Button okButton = (Button)findViewById( R.id.top_right_button );
		okButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick( v );
			}
		});
	}

	/**
	 * Called when OKButton is clicked.
	 * @param v
	 */
	private void onOKButtonClick( View v )
	{
		// Only these media types need a password for the new certificate.
		if( mMediaID == 101 || mMediaID == 1401 ) {
			
			XTopView topView = ( XTopView )findViewById( R.id.top_view );
			
			EditText edittextPassword = ( EditText )findViewById( R.id.password_edittext );
			EditText edittextPasswordConfirm= ( EditText )findViewById( R.id.password_confirm_edittext );
			
			// The fields are read at click time, so each press checks the current text.
			mPassword = edittextPassword.getText().toString();
			mPasswordConfirm = edittextPasswordConfirm.getText().toString();
			
			// If Password string is empty...
			if( mPassword.length() == 0 ) {
				topView.setDescription( getString( R.string.plugin_input_nothing ) );
				return;
			}
			
			// Check password error
			switch( XUtil.newCheckPasswordFormat( mPassword ) )
			{
			case 3:
				topView.setDescription( getString( R.string.newpassword_length_error ) );
				return;
			case 4:
				topView.setDescription( getString( R.string.newpassword_syntax_error ) );
				return;
			case 5:
				topView.setDescription( getString( R.string.newpassword_invalid_error ) );
				return;
			}
			
			// Check password confirm
			if( !mPassword.equals( mPasswordConfirm ) ) {
				topView.setDescription( getString( R.string.incorrect_confirm_password ) );
				return;
			}
		}
		else
			mPassword = "";
		
		Intent intent =  new Intent();
		intent.putExtra( mMediaIDKey,  mMediaID );
		// The password goes back as bytes from String.getBytes, so it uses the platform default
		// charset.
		intent.putExtra( mPasswordKey,  mPassword.getBytes() );
		
		// The result is recorded before finish, which hands mBlockerParam to
		// finishBlockerActivity.
		mBlockerParam.setBlockerResult(Activity.RESULT_OK, intent);
		
		finish();
	}
	
	/**
	 * Spinner의 화면의 변화 없이 보이지 않게 하도록 설정함.
	 */
	private Spinner mSelectStorage;
	private void setSpinner()
	{
		mSelectStorage = ( Spinner )findViewById( R.id.select_media );
		mSelectStorage.setVisibility( View.INVISIBLE );
		// Zero-size layout params stop the hidden spinner from keeping its space in the
		// LinearLayout.
		mSelectStorage.setLayoutParams( new LinearLayout.LayoutParams( 0, 0 ) );
	}
	
	@Override
	public void finish() {
		// Runs before super.finish on every close path.
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		
		super.finish();
	}
}
