/*
 * Collects an identification number through a secure keypad field and hands it back to the caller
 * that started this activity as a blocker. onCreate reads the blocker parameter from the intent,
 * sets up the keypad from EnvironmentConfig flags, fills a random value when keypad encryption is
 * on, and wires the OK button. On OK, either the encrypted data plus that random value or the
 * plain bytes are returned with RESULT_OK, and finish then clears the plain bytes and releases the
 * blocker. Back reports RESULT_CANCELED instead.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.crypto.XecureSmartInputVID;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;

public class XecureSmartInputVIDWithXK extends Activity
{
	public static final int mXecureSmartInputVidID = 80000;
	public static final String mXecureSmartInputVidKey = "xecure_smart_input_vid_key";
	
	/**
	 * Set in onCreate and used by onOKButtonClick, onBackPressed and finish, so those need
	 * onCreate to have run first.
	 */
	private BlockerActivityResult mBlockerParam = null;
	private byte[] mVid = null;
	private XKEditText mVidTextView = null;	
	private String mEncryptedData = null;
	/**
	 * Filled by SecureRandom only when encryption is on; the same bytes go to getEncryptedData and
	 * into the result intent, so the caller gets the value the data was encrypted with.
	 */
	private byte[] mRandomValue = new byte[20];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.crypto_xecure_smart_input_vid_xk);
		
		Intent aReceivedIntent = getIntent();
		mBlockerParam = BlockerActivityUtil.getParam(this, aReceivedIntent);
		
		setKeyPad();
		if( EnvironmentConfig.mXecureKeypadEncryptionUsage == true ) {
			SecureRandom sr = new SecureRandom();
			sr.nextBytes( mRandomValue );
		}
		
		Button aOKButton = (Button)findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				onOKButtonClick(v);
			}
		});
	}
	
	private void setKeyPad() {
		
		// aKeypadType is never changed here; full view wins if both view flags are set.
		int aKeypadViewType = 0, aKeypadType = 0;
		
		mVidTextView = (XKEditText)findViewById(R.id.vid_edittext);
		
		if( EnvironmentConfig.mXecureKeypadFullViewUsage == true ) {
			
			// 1: full view
			aKeypadViewType = 1;
			
			mVidTextView.setSubTitle("신원확인번호");
			
		} else if( EnvironmentConfig.mXecureKeypadNormalViewUsage == true ) {
			
			// 0: normal view
			aKeypadViewType = 0;

			// 일반 뷰의 경우 반드시 이걸 셋팅해줘야 합니다.				
			mVidTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
		}
		
		// Full view also turns on the input button and sets the subtitle from a string resource,
		// which replaces the subtitle set just above.
		if( aKeypadViewType == 1 ) {
			
			// 선택적, 문자열 모드 사용
			mVidTextView.setUseInputButton(true);
			
			// 서브 타이틀 셋팅
			mVidTextView.setSubTitle(getString(R.string.identification_number));
		}
		
		mVidTextView.setXKViewType(aKeypadViewType);
		mVidTextView.setXKKeypadType(aKeypadType);
		
		// 최대 입력 자리수(필수)
		mVidTextView.setXKKeypadMaxLength(13);
	}
	
	private void onOKButtonClick(View v) {
		Intent aIntent = new Intent();
		
		XTopView aTopView = (XTopView)findViewById(R.id.top_view);
		
		// VID 정보 얻기
		if( EnvironmentConfig.mXecureKeypadEncryptionUsage == true ) {
			
			mEncryptedData = mVidTextView.getEncryptedData( mRandomValue );
			
		} else {
			
			mVid = mVidTextView.getData().getBytes();
		}
		
		if( EnvironmentConfig.mXecureKeypadEncryptionUsage == true ) {
			
			// An empty or null result shows a message in the top view and returns without a
			// result, so the user stays on this screen to retry.
			if(mEncryptedData == null || mEncryptedData.length() == 0) {
				aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
				return;
			}
		} else {
			if(mVid == null || mVid.length == 0) {
				aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
				return;
			}
		}
		
		
		// 값 전달 및 결과 전달
		if( EnvironmentConfig.mXecureKeypadEncryptionUsage == true ) {
			
			aIntent.putExtra( "random_value_key", mRandomValue );
			aIntent.putExtra("e_ncrypted_data_key", mEncryptedData);
		} else {
			
			aIntent.putExtra("vid_key", mVid);
		}
		
		// The result must be set before finish, because finish passes the same parameter to
		// finishBlockerActivity.
		mBlockerParam.setBlockerResult(Activity.RESULT_OK, aIntent);
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// Clears the plain bytes and the random value before reporting cancel; super.onBackPressed
		// then finishes, so finish runs as well.
		XUtil.resetByteArray(mVid, mRandomValue);
		
		Intent aIntent = new Intent(this, XecureSmartInputVID.class);
		aIntent.putExtra("vid_key", "");
		mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, aIntent);
		super.onBackPressed();
	}
	
	@Override
	public void finish()
	{
		XUtil.resetByteArray(mVid);
		
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 200000: keypad index creation failed
		if(requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError) {
			Toast.makeText(XecureSmartInputVIDWithXK.this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
