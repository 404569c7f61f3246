/*
 * Asks for the password of a certificate given by the caller, verifies it with CertMgr, then acts
 * on the call mode extra. It either starts the export activity for a result, stores the
 * certificate for export, forwards to a cert-share export, or returns the password bytes. onCreate
 * wraps the incoming string array in XDetailData and fills the icon, name and two detail lines
 * from its values. After three failed verifications the window returns RESULT_PASSWD_FAIL.
 * onActivityResult maps the export activity's result onto this window's own result and closes.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.certshare.ExportCertWithCertShare;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecure.yessign.ConnectToYessignApp;
import com.nortevia.xecure.yessign.ExportCertificateToYessign;

public class SignCertPasswordWindow extends Activity
{
	public static final int mSignCertPasswordWindowID = 70510;
	
	/**
	 * Result codes passed to setResult; RESULT_EXPORT_CERTIFICATE_OK is the value expected back
	 * from the export activity in onActivityResult.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;
	public static final int RESULT_VERIFY_PASSWORD_OK = 3;
	public static final int RESULT_EXPORT_CERTIFICATE_OK = 4;
	
	public static final String mPasswordKey = "sign_cert_password_password_key";
	public static final String mMediaIDKey = "sign_cert_password_media_id_key";
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	public static final String mEncryptedDataKey = "sign_cert_password_e_ncrypted_data_key";
	public static final String mRandomValueKey = "sign_cert_password_random_value_key";
	public static final String mNewEncryptedDataKey = "sign_cert_password_new_e_ncrypted_data_key";
	public static final String mCallModeKey = "call_mode_key";
	
	public static final String mCallModeExportCertificate = "call_mode_export_certificate";
	public static final String mCallModeExportCertificateEX = "call_mode_export_certificate_ex";
	public static final String mCallModeExportCertificateByCertShare = "call_mode_export_certificate_certshare";		
	public static final String mCallModeSign = "call_mode_sign";
	public static final String mOldPasswordKey = "old_cert_password_password_key";
	
	private int mMediaID;
	private String mPassword = null;
	private XDetailData mSelectedData = null;
	private String mCallMode = null;
	private XCoreUtil mCoreUtil = new XCoreUtil();
	/**
	 * Counts failed verifications for this instance only.
	 */
	private int mPasswordTryCount;		// Password try count.
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.crypto_sign_cert_password_window );
		
		// Reset password try count.
		mPasswordTryCount = 0;
		
		// Get the selected certificate data.
		mMediaID = getIntent().getIntExtra( mMediaIDKey, -1 );
		// Must be present, because onOKButtonClick calls equals on it after a successful
		// verification.
		mCallMode = getIntent().getStringExtra( mCallModeKey );
		// Value 0 picks the icon, value 2 is the subject name passed to verification and
		// getCNFromRDN, and values 3 and 4 are shown with their key text.
		mSelectedData = new XDetailData( getIntent().getStringArrayExtra( mSelectedCertDataKey ), 3 );
		
		// Set dialog detail data.
		ImageView imageIcon = ( ImageView )findViewById( R.id.icon );
		TextView textMain = ( TextView )findViewById( R.id.main_msg );
		TextView textSub1 = ( TextView )findViewById( R.id.sub_msg1 );
		TextView textSub2 = ( TextView )findViewById( R.id.sub_msg2 );
		
		// The strings "0", "1" and "2" select the normal, update and revoke icons; any other value
		// leaves the layout's default image.
		if( "0".equals( mSelectedData.getValue( 0 ) ) ) {
			imageIcon.setImageResource( R.drawable.cert_state_normal );
		}
		else if( "1".equals( mSelectedData.getValue( 0 ) ) ) {
			imageIcon.setImageResource( R.drawable.cert_state_update );
		}
		else if( "2".equals( mSelectedData.getValue( 0 ) ) ) {
			imageIcon.setImageResource( R.drawable.cert_state_revoke );
		}
		
		textMain.setText( XUtil.getCNFromRDN( mSelectedData.getValue( 2 ) ) );
		textSub1.setText( mSelectedData.getKeyText( 3 ) + " : " + mSelectedData.getValue( 3 ) );
		textSub2.setText( mSelectedData.getKeyText( 4 ) + " : " + mSelectedData.getValue( 4 ) );
		
		// Set Listener to OK button.
		Button okButton = ( Button )findViewById( R.id.top_right_button );
		okButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick( v );
			}
		});
	}
	
	/**
	 * Called when OK button is pressed.
	 */
	private void onOKButtonClick( View v )
	{
		EditText passwordEdittext = ( EditText )findViewById( R.id.password_edittext );
		XTopView topView = ( XTopView )findViewById( R.id.top_view );
		
		// Reset the previous error.
		mCoreUtil.resetError();
		
		mPassword = passwordEdittext.getText().toString();
		if( mPassword.length() == 0 )
		{
			topView.setDescription( getString( R.string.plugin_input_nothing ) );
		}
		else
		{
			// Verify input password.
			CertMgr certMgr = CertMgr.getInstance();
			
			// If password verification is failed...
			if( certMgr.verifyPassword( mMediaID , 14, mSelectedData.getValue( 2 ), mPassword ) != 0 && mCoreUtil.lastErrCode() != 22000015 ) {
				// The message comes from XCoreUtil's last error, which is reset at the start of
				// each click.
				topView.setDescription( mCoreUtil.lastErrMsg() );
				mPassword = "";	// clear input password
				passwordEdittext.setText( "" );
				
				mPasswordTryCount++;
				
				// With three allowed tries, the first and second failures keep the window open and
				// the third closes it with RESULT_PASSWD_FAIL.
				if( mPasswordTryCount >= 3 )
				{
					setResult( RESULT_PASSWD_FAIL );
					finish();
				}
			} else if ( mCallMode.equals(mCallModeExportCertificate) ) {
				Intent connIntent = new Intent(this, ConnectToYessignApp.class);
				if( mCallMode.equals(mCallModeExportCertificate) ) connIntent.putExtra("ChoiceAction", 0);
				if( mCallMode.equals(mCallModeExportCertificateEX) ) connIntent.putExtra("ChoiceAction", 2);
				connIntent.putExtra( "export_cert_media_id_key", mMediaID );
				connIntent.putExtra( "export_cert_selected_cert_data_key", mSelectedData.getValueArray() );
				startActivityForResult( connIntent, ConnectToYessignApp.mExportCertificateID );
			} else if ( mCallMode.equals(mCallModeExportCertificateEX) ) {
				// The certificate and media ID are handed over through a static setter, so no
				// extras are sent.
				ExportCertificateToYessign.setCertificate(mSelectedData, mMediaID);
				setResult( RESULT_VERIFY_PASSWORD_OK );
				finish();
			} else if ( mCallMode.equals(mCallModeExportCertificateByCertShare) ) {
				Intent intent = new Intent(this, ExportCertWithCertShare.class);
				intent.putExtra( "export_cert_media_id_key", mMediaID );
				intent.putExtra( "export_cert_selected_cert_data_key", mSelectedData.getValueArray() );
				intent.putExtra( "export_cert_selected_cert_password_key", mPassword.getBytes() );
				
				// FLAG_ACTIVITY_FORWARD_RESULT passes the export activity's result to this
				// window's caller, so this window can finish right away.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				
				startActivity( intent );
				finish();
				
				// finish does not stop execution, so the field is cleared after the hand-off.
				mPassword = null;
			} else {
				
				// Set the result
				Intent intent = new Intent();
				// The sign mode and any unmatched mode return the password bytes with RESULT_OK.
				intent.putExtra( mPasswordKey, mPassword.getBytes() );
				setResult( RESULT_OK, intent );
				finish();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = getIntent();
		// Result 4 becomes RESULT_OK with the original intent, 6 is passed on without data, and 0
		// is passed on with the intent. Any other code sets no result, and the window finishes in
		// every case.
		if (resultCode == RESULT_EXPORT_CERTIFICATE_OK) {
			setResult( RESULT_OK, intent );
		} else if (resultCode == 0x06) {
			setResult( 0x06 );
		} else if (resultCode == 0x00) {
			setResult( 0x00, intent );
		}
		finish();
	}
}
