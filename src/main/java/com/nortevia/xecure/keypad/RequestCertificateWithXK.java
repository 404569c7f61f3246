/*
 * Collects a new password and its confirmation through two secure keypad fields, checks them, and
 * hands the result back to a blocking caller. onCreate reads the media ID and blocker parameter
 * from the launching intent, fills a 20-byte random value when keypad encryption is on, then sets
 * up both fields and the OK button. On OK, the fields are read either as plain bytes or as data
 * encrypted with that random value and checked by the matching check method. A failed check shows
 * a message in the top view; a passing one sets the result and calls finish, which releases the
 * blocker.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class RequestCertificateWithXK extends Activity
{
	public static final int mRequestCertificateWindowID = 77000;
	private int mMediaID = 1401;
	
	/**
	 * Extra keys shared with the caller: the media ID is read from the launch intent under
	 * mMediaIDKey and written back under it, and the other keys name the result extras.
	 */
	public final static String mMediaIDKey    = "request_cert_window_mediaid_key";
	public final static String mRandomValueKey   = "request_cert_window_password_key";
	public final static String passwordKey   = "request_cert_window_password_key";
	public final static String encryptedDataKey = "request_cert_window_e_ncrypted_data_key";
	
	/**
	 * Set in onCreate and used both to deliver the result and to release the blocking in finish,
	 * so it must exist before either runs.
	 */
	private BlockerActivityResult mBlockerParam;
	
	/**
	 * Plain input as bytes; filled only when keypad encryption is off.
	 */
	private byte[] password = null;
	private byte[] passwordConfirm = null;
	
	private XKEditText passwordTextView = null;
	private XKEditText passwordConfirmTextView = null;
	/**
	 * Encrypted keypad output; filled only when keypad encryption is on.
	 */
	private String mEncryptedData = null;
	private String mConfirmEncryptedData = null;
	
	/**
	 * Passed to getEncryptedData for both fields and returned to the caller with the encrypted
	 * data; it is filled only when encryption is on and otherwise keeps its initial zero bytes.
	 */
	private byte[] mRandomValue = new byte[20];
	
	/**
	 * Local result codes, kept apart from the 1 to 5 codes the check utilities return so the
	 * switch in onOKButtonClick can tell them apart.
	 */
	private final int mResultForNotExistPassword = 10;
	private final int mResultForNotCorrectPassword = 11;
	
	private static final int MEDIA_SDCARD = 0;
	private static final int MEDIA_PKCS11 = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_certificate_window_xk);
		
		Intent receivedIntent = getIntent();
		// A missing extra gives -1, replacing the 1401 field default.
		mMediaID = receivedIntent.getIntExtra(mMediaIDKey, -1);
		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
		
		Spinner selectStorage = (Spinner)findViewById(R.id.select_media);
		
		// 매체 선택 스피너는 숨김.
		selectStorage.setVisibility(Spinner.INVISIBLE);
		// Zero-size layout params make the hidden spinner take no space, which INVISIBLE alone
		// does not do.
		selectStorage.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        
        // 키패드 입력 암호화에 사용할 난수 생성.
		if( EnvironmentConfig.mXecureKeypadEncryptionUsage == true ) {
			
			SecureRandom random = new SecureRandom();
			random.nextBytes(mRandomValue);
			
		}
		
		// Both fields must be configured before the OK listener can read them.
		setKeyPad();
        // 확인버튼 등록.
        Button okButton = (Button) this.findViewById(R.id.top_right_button);
	    	okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
	    });
	}
	
	// 보안토큰 선택 MEDIA
	private void setSpinner()
	{
		// Builds a two-entry media list: index 0 sets media 101 and shows the password input,
		// index 1 sets 1401 and hides it.
		Spinner selectStorage = (Spinner)findViewById(R.id.select_media);
		
		ArrayList<HashMap<String, Object>> spinner = new ArrayList<HashMap<String, Object>>();
		
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("image" , R.drawable.sdcard);
        item.put("text", "SDCard");
        spinner.add(item);
        
        item = new HashMap<String, Object>();
        item.put("image" , R.drawable.pkcs11);
        item.put("text", "보안토큰");
        spinner.add(item);
        
        SpinnerAdapter adapter = new ImageTextSpinnerAdapter(this, spinner);
		selectStorage.setAdapter(adapter);
		selectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long id) 
			{
				switch(index) {
					case MEDIA_SDCARD:
						mMediaID = 101;
						findViewById(R.id.password_input_view).setVisibility(View.VISIBLE);
						break;
					case MEDIA_PKCS11:
						mMediaID = 1401;
						findViewById(R.id.password_input_view).setVisibility(View.GONE);
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		// Selecting index 0 runs the listener, so the SD card media ID and a visible password
		// input are the starting state.
		selectStorage.setSelection(MEDIA_SDCARD);
	}
	
	private void setKeyPad()
	{
		passwordTextView = (XKEditText)findViewById(R.id.password_edittext);
		passwordConfirmTextView = (XKEditText)findViewById(R.id.password_confirm_edittext);
		
		// 0: 일반 키패드, 1: 전체화면 키패드
		int viewType = 0;
		// Full-screen mode sets viewType 1, while normal mode keeps 0 and attaches both fields to
		// the keypad root layout; if neither flag is set, the fields keep viewType 0 with no
		// layout identifier.
		if( EnvironmentConfig.mXecureKeypadFullViewUsage == true ) {
			viewType = 1;
			passwordTextView.setSubTitle("비밀번호");
			passwordConfirmTextView.setSubTitle("비밀번호 확인");
		} else if( EnvironmentConfig.mXecureKeypadNormalViewUsage == true ) {
			passwordTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
			passwordConfirmTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
		}
		
		if( viewType == 1 ) {
			passwordTextView.setUseInputButton(true);
			passwordConfirmTextView.setUseInputButton(true);
			
			// These resource strings replace the literal subtitles set just above.
			passwordTextView.setSubTitle(getString(R.string.password));
			passwordConfirmTextView.setSubTitle(getString(R.string.password_confirm));
		}
		
		// Both fields use the same keypad type, so the confirmation is typed on the same keypad as
		// the password.
		int nKeypadType = 1;

		passwordTextView.setXKViewType(viewType);
		passwordTextView.setXKKeypadType(nKeypadType);
		
		passwordConfirmTextView.setXKViewType(viewType);
		passwordConfirmTextView.setXKKeypadType(nKeypadType);
	}
	
	private int  checkInputPasswordWithEncryption() {
		
		int nRet = 0;
	
		// A missing or empty first field returns 10 before any format check, so the confirmation
		// is never examined.
		if( mEncryptedData == null || mEncryptedData.length() == 0 ) {
			return mResultForNotExistPassword;
		}
		
		// Any nonzero code from the format check is returned unchanged and shown by
		// onOKButtonClick.
		nRet = XUtil.checkPassword(mEncryptedData, mRandomValue, 2);
		if( nRet != 0 ) {
			return nRet;
		}
		
		boolean bMismatchComparradPassword = false;
		
		if(mConfirmEncryptedData != null && mConfirmEncryptedData.length() != 0) {
			
			// Both fields are encrypted with the same random value, and the strings are compared
			// directly; a different or empty confirmation gives 11.
			if( !mEncryptedData.equals(mConfirmEncryptedData) ) {
				bMismatchComparradPassword = true;
			}
			
		} else {
			bMismatchComparradPassword = true;
		}
	
		if( bMismatchComparradPassword == true ) {
			nRet = mResultForNotCorrectPassword;
		}
	
		return nRet;
	}
	
	private int checkInputPassword() {

		int nRet = 0;

		if (password == null || password.length == 0) {
			return mResultForNotExistPassword;
		}

		// A nonzero format code is returned before the confirmation is compared.
		nRet = XUtil.newCheckPasswordFormat(password);

		if (nRet != 0) {
			return nRet;
		}

		boolean bMismatchComparradPassword = false;

		if (passwordConfirm != null && passwordConfirm.length != 0) {

			// Byte-by-byte compare: "abc1" against "abc2" differs at index 3 and gives 11, and
			// different lengths give 11 without looping.
			if (password.length == passwordConfirm.length) {

				for (int idx = 0; idx < password.length; idx++) {

					if (password[idx] != passwordConfirm[idx]) {
						bMismatchComparradPassword = true;
						break;
					}
				}

			} else {
				bMismatchComparradPassword = true;
			}

		} else {
			bMismatchComparradPassword = true;
		}

		if (bMismatchComparradPassword == true) {
			nRet = mResultForNotCorrectPassword;
		}

		return nRet;
	}
	
	private void onOKButtonClick(View v)
	{
		Intent intent = new Intent();
		XTopView topView = (XTopView) findViewById(R.id.top_view);
		
		if( !EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
			// getBytes uses the platform default charset.
			password = passwordTextView.getData().getBytes();
			passwordConfirm = passwordConfirmTextView.getData().getBytes();
		} else {
			// The same random value is passed for both fields, which the string comparison in
			// checkInputPasswordWithEncryption depends on.
			mEncryptedData = passwordTextView.getEncryptedData(mRandomValue);
			mConfirmEncryptedData = passwordConfirmTextView.getEncryptedData(mRandomValue);
		}
		
		int nRetOfCheckInput = 0;
		
		if( EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
			nRetOfCheckInput = checkInputPasswordWithEncryption();
		} else {
			nRetOfCheckInput = checkInputPassword();
		}
		
		// Codes 1 to 5 come from the check utilities, and 10 and 11 are local. Any other value,
		// including 0, falls to default and completes the activity.
		switch (nRetOfCheckInput) {
			
			case 1:
				// 공인인증서 비밀번호 길이 오류
				topView.setDescription(
						getString(R.string.password_length_error));
				break;
			case 2:
				// 공인인증서 비밀번호가 키패드 형식에 맞지 않음.
				topView.setDescription(
						getString(R.string.password_syntax_error));
				break;
			case 3:
				// 새비밀번호 길이 오류
				topView.setDescription(
						getString(R.string.newpassword_length_error));
				break;
			case 4:
				// 새비밀번호가 키패드 형식에 맞지 않음.
				topView.setDescription(
						getString(R.string.newpassword_syntax_error));
				break;
			case 5:
				// 유추하기 쉬운 새비밀번호 사용시
				topView.setDescription(
						getString(R.string.newpassword_invalid_error));
				break;
				
			case mResultForNotExistPassword:
				// 값을 입력하지 않았을 때
				topView.setDescription(
						getString(R.string.plugin_input_nothing));
				break;
				
			case mResultForNotCorrectPassword:
				// 인증서 비밀번호 확인이 일치하지 않은 경우.
				topView.setDescription(
						getString(R.string.incorrect_confirm_password));
				break;
				
			default:
				
				// The result holds the media ID plus either the random value and encrypted data or
				// the plain password bytes, matching the mode used for reading.
				intent.putExtra(mMediaIDKey, mMediaID);
				
				if( EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
					
					intent.putExtra(mRandomValueKey, mRandomValue);
					intent.putExtra(encryptedDataKey, mEncryptedData);
					
				} else {
					
					intent.putExtra(passwordKey, password);
					
				}
				
				// The result is stored in the blocker parameter before finish releases the
				// blocker.
				mBlockerParam.setBlockerResult(RESULT_OK, intent);
				finish();

				break;
		}
	}
	
	@Override
	public void finish() {
		
		// 결과로 전달된 비밀번호는 지우지 않고 확인 값만 초기화.
		XUtil.resetByteArray(new byte[][]{passwordConfirm});
		
		// Also reached through the default back handling after onBackPressed, so the blocker is
		// released on both the success and cancel paths.
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		
		super.finish();
	}
	

	@Override
	public void onBackPressed() {

		// On cancel nothing is returned, so the password, its confirmation and the random value
		// are all reset before the default back handling.
		XUtil.resetByteArray(password, passwordConfirm, mRandomValue);
		
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only results for the keypad request code are handled; a keypad cancel is ignored, an
		// index error shows a toast, and other request codes do nothing.
		if( requestCode == XKConstants.XKKeypadRequestCode && resultCode == RESULT_CANCELED ) {
    		// 키패드 취소 시에는 처리하지 않음.
    	} else if( requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError ) {
    		Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
    	}
	}
}
