/*
 * Checks that a SmartUsim certificate belongs to the user by passing its password and VID, both
 * typed on TransKey keypads, to verifyVID. onCreate reads the SmartUsim, position and detail
 * strings from the Intent, fills the header and wires both fields to TransKeyUtil. Each keypad
 * result returns through onActivityResult to setTransKeyResult and doNext. Once both values are
 * held, doNext submits, and onOKButtonClick turns the outcome into a result key for the caller.
 * finish passes both arrays to XUtil.resetByteArray on its way out.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.smartusim.SmartUsim;
import com.privinex.smartusim.SmartUsimResultCode;
import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

public class UsimCertVerifyOwnerWithTranskey extends Activity implements TransKeyResultInterface {
	
	public static final int mXecureSmartVerifyOwnerCertoUsimID = 150000;
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
	
	private SmartUsim mSmartUsim = null;
	private int mCertPosition = -1;
	XTopView mTopView = null;
	private byte[] mSmartPassword = null;
	private byte[] mVid = null;
	private XDetailData mSelectedData;
	
	private int mDetailDataCertSubjectKey = 2;
	private int mDetailDataCertIssuerKey = 6;
	private int mDetailDataCertToKey = 5;
	
	//Cert password transKey
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	
	/**
	 * Column i describes keypad field i: the password has max length 150 and type 5, and the VID
	 * has max length 13 and type 4. For example, the VID is launched with request code 9000001.
	 * TransKeyUtil subtracts 9000000 and calls back with index 1, which lands in mVid.
	 */
	private final int[] mTransKeyTextIds = { 
			R.id.smart_password_edittext,
			R.id.vid_edittext
	};
	
	private final int[] mTransKeyTextStrings = {
			R.string.smart_password,
			R.string.input_identification_number,
	};
	
	private final int[] mTransKeyMaxLength = {
			150,
			13,
	};
	private final int[] mTransKeyTextKeypadTypes = {
			5,
			4,			
	};
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.usim_cert_verify_vid);
		
		//사용자가 클릭한 인증서의 상세 정보 (position, )
		Intent aIntent = getIntent();
				
		SmartUsimParcelable aSmartUsimParcelable = (SmartUsimParcelable)aIntent.getParcelableExtra("SmartUsim");
		mSmartUsim = (aSmartUsimParcelable != null) ? aSmartUsimParcelable.getSmartUsim() : null;
		// Without a SmartUsim there is nothing to verify against, so the screen cancels before any
		// view is set up.
		if (mSmartUsim == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		mCertPosition = aIntent.getIntExtra("Position", 0);
		
		String[] aStringArrayExtra = this.getIntent().getStringArrayExtra(mParsedXDetailDataKey);
		mSelectedData = new XDetailData(aStringArrayExtra, 4);
		
		//초기화면 세팅
		ImageView aIcon = (ImageView)findViewById(R.id.icon);
		TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);
		
		if ("0".equals(mSelectedData.getValue(0))){
			//전자서명용 정상 이미지
			aIcon.setImageResource(R.drawable.cert_state_normal);
		}else if ("1".equals(mSelectedData.getValue(0))){
			//전자서명용 갱신필요 이미지
			aIcon.setImageResource(R.drawable.cert_state_update);
		}else if ("2".equals(mSelectedData.getValue(0))){	
			//전자서명용 폐기 이미지
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}
				
		aMainMsg.setText( mSelectedData.getValue(mDetailDataCertSubjectKey) );
		aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " +  mSelectedData.getValue(mDetailDataCertIssuerKey));
		aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " +  mSelectedData.getValue(mDetailDataCertToKey));
		
		Button aOKButton = (Button)findViewById(R.id.top_right_button);
		
		aOKButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOKButtonClick(v);		
			}
		});
		
		mTransKeyUtil.setMTransKey( this, 
				mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength,	mTransKeyTextKeypadTypes );
		
	}
	
	private void onOKButtonClick(View v) {
		mTopView = (XTopView)findViewById(R.id.top_view);
		EditText aSmartPasswordEditText = (EditText) findViewById(R.id.smart_password_edittext);	
		EditText aVidEditText = (EditText) findViewById(R.id.vid_edittext);
		
		Intent aIntent = new Intent();
		
    	// Both values come only from keypad results, so submitting before both were entered just
    	// shows the nothing-entered description.
    	if(mSmartPassword == null || mVid == null || mSmartPassword.length == 0 || mVid.length == 0){
			mTopView.setDescription(getString(R.string.plugin_input_nothing));
			return;
		}
		
	    	// True gives result key 10. Otherwise getLastError decides: 7011 and any unlisted code
	    	// give 11, 5002 gives 4, and 5003 gives 5.
	    	if(mSmartUsim.verifyVID(mCertPosition, mSmartPassword, mVid)){
				
				aIntent.putExtra("xecure_smart_cert_mgr_result_key", 10);
				
				setResult(Activity.RESULT_OK, aIntent);
				finish(); 

			}else{
				//Error가 발생한 경우 해당 Error를 표시할 수 있도록.
				SmartUsimResultCode failResult = mSmartUsim.getLastError();
				if(failResult.getResultCode() == 7011){
					aIntent.putExtra("xecure_smart_cert_mgr_result_key", 11);
					setResult(Activity.RESULT_OK, aIntent);
					finish(); 
				}else if(failResult.getResultCode() == 5002) {
					aIntent.putExtra("xecure_smart_cert_mgr_result_key", 4);
					setResult(Activity.RESULT_OK, aIntent);
					finish();
				}else if  (failResult.getResultCode() == 5001){
					// 5001 keeps the screen open with the PIN-incorrect message and drops both
					// values, so both keypads must be used again before doNext will submit.
					mTopView.setDescription(getString(R.string.message_password_pin_incorrect));
					mSmartPassword = null;
					mVid = null; 
					aSmartPasswordEditText.setText("");
					aVidEditText.setText("");
				}else if  (failResult.getResultCode() == 5003){
					aIntent.putExtra("xecure_smart_cert_mgr_result_key", 5);
					setResult(Activity.RESULT_OK, aIntent);
					finish(); 
				}else{
					// 기타 오류는 VID 불일치 결과로 전달
					aIntent.putExtra("xecure_smart_cert_mgr_result_key", 11);
					setResult(Activity.RESULT_OK, aIntent);
					finish(); 
				}
			}
    	
	}
	
	@Override
	public void finish() {
		// Every finishing path above, and the early cancel in onCreate, comes through here, so
		// both arrays reach resetByteArray on each exit through finish.
		XUtil.resetByteArray( mSmartPassword); 
		XUtil.resetByteArray( mVid); 
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		XUtil.resetByteArray( mSmartPassword, mVid); 
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data ) {
 		// TransKeyUtil ignores request codes below 9000000. For its own codes it calls
 		// setTransKeyResult, then doNext, then zeroes its own buffer, hence the clones below.
 		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode,data , mTransKeyTextIds);
	}
	
	
	@Override
	public void setTransKeyResult(int index, byte[] result) {
		switch( index ) {
		// This is used when TransKeyUtil's encryption setting is off. A null result from a
		// cancelled or failed keypad leaves the value held before.
		case 0: if( result != null) {mSmartPassword = result.clone(); } break;
		case 1: if( result != null) {mVid = result.clone(); } break;
		} 
	}
	
	@Override
	public void setTransKeyResult(int pIndex, String pEncryptedData) {
		switch( pIndex ) 
		{
			// This is used when the encryption setting is on. Each case decrypts the value from
			// the cipher data, key and length TransKeyUtil stored from this same keypad result.
			case 0: if( mTransKeyUtil.getDecryptCipherData() != null) {mSmartPassword = mTransKeyUtil.getDecryptCipherData().clone(); } break;
			case 1: if( mTransKeyUtil.getDecryptCipherData() != null) {mVid = mTransKeyUtil.getDecryptCipherData().clone(); } break;
		} 
		
	}
	
	@Override
	public void doNext() {
		// After the first keypad only one value is set, so nothing happens; the submit runs when
		// the second result arrives. Unlike the delete screen, the arrays stay set here until
		// finish.
		if (mTransKeyUtil.isResultsNotEmpty(mSmartPassword, mVid)) {
			onOKButtonClick(null);
		}
	}

}
