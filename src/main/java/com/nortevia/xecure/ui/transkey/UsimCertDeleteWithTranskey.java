/*
 * Deletes one certificate stored on a SmartUsim after the user types its password on the TransKey
 * keypad. onCreate reads the SmartUsim, the certificate position and its detail strings from the
 * Intent, fills the header and hands the password field to TransKeyUtil. The keypad result comes
 * back through onActivityResult to setTransKeyResult and then doNext, which submits on its own
 * once a password is held.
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

public class UsimCertDeleteWithTranskey extends Activity implements TransKeyResultInterface {
	
	public static final int mXecureSmartDeleteCertoUsimID = 140000;
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
	
	private SmartUsim mSmartUsim = null;
	private int mCertPosition = -1;
	XTopView mTopView = null;
	
	private XDetailData mSelectedData;
	
	private byte[] mSmartPassword = null;
	
	private int mDetailDataCertSubjectKey = 2;
	private int mDetailDataCertIssuerKey = 6;
	private int mDetailDataCertToKey = 5;
	
	//Cert password transKey
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	
	/**
	 * Index i in these arrays is keypad field i. TransKeyUtil launches it with request code
	 * 9000000 + i and reports it back as index i, so field 0 is the password handled in case 0
	 * below. No keypad-type array is passed, so TransKeyUtil uses its default type 5.
	 */
	private final int[] mTransKeyTextIds = { 
			R.id.smart_password_edittext,
	};
	
	private final int[] mTransKeyTextStrings = {
			R.string.smart_password,
	};
	
	private final int[] mTransKeyMaxLength = {
			150,
	};
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.usim_cert_delete);
		
		Intent aIntent = getIntent();
				
		SmartUsimParcelable aSmartUsimParcelable = (SmartUsimParcelable)aIntent.getParcelableExtra("SmartUsim");
		mSmartUsim = (aSmartUsimParcelable != null) ? aSmartUsimParcelable.getSmartUsim() : null;
		// Without a SmartUsim there is nothing to delete from, so the screen returns
		// RESULT_CANCELED before touching any views.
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
		
		//값 체크하여 상태에 따라 다른 아이콘 표시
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
		
		// This only makes the field open the keypad on focus or click; the password itself arrives
		// later through onActivityResult.
		mTransKeyUtil.setMTransKey( this, 
				mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength,	null);
		
	}
	
	private void onOKButtonClick(View v) {
		mTopView = (XTopView)findViewById(R.id.top_view);
		EditText aSmartPasswordEditText = (EditText) findViewById(R.id.smart_password_edittext);
		
    	// The password exists only after a keypad result, so pressing the button before any entry
    	// just shows the nothing-entered description.
    	if(mSmartPassword == null || mSmartPassword.length == 0){
			mTopView.setDescription(getString(R.string.plugin_input_nothing));
			return;
		}
    	Intent aIntent = new Intent();
    	
		// Success gives result key 8, 5002 gives 4, 5003 gives 5, and any other code gives 9, each
		// finishing with RESULT_OK. Only 5001 keeps the screen open and drops the stored password,
		// so the next submit needs a new keypad entry.
		SmartUsimResultCode delResult = mSmartUsim.deleteCertUsim(mCertPosition, mSmartPassword);
		if (delResult.getResultCode() != 0){
			if (delResult.getResultCode() == 5001){
				mTopView.setDescription(getString(R.string.message_password_pin_incorrect));
				mSmartPassword = null;
				aSmartPasswordEditText.setText("");
			}else if(delResult.getResultCode() == 5002) {
				aIntent.putExtra("xecure_smart_cert_mgr_result_key", 4);
				setResult(Activity.RESULT_OK, aIntent);
				finish();
			}else if(delResult.getResultCode() == 5003) {
				aIntent.putExtra("xecure_smart_cert_mgr_result_key", 5);
				setResult(Activity.RESULT_OK, aIntent);
				finish();
			}else{
				aIntent.putExtra("xecure_smart_cert_mgr_result_key", 9);
				setResult(Activity.RESULT_OK, aIntent);
				finish();
			}
		}else{
			aIntent.putExtra("xecure_smart_cert_mgr_result_key", 8);
			setResult(Activity.RESULT_OK, aIntent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data ) {
		// TransKeyUtil calls setTransKeyResult, then doNext, then zeroes its own password buffer,
		// which is why the callbacks below clone the array.
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
	}

	@Override
	public void onBackPressed() {
		XUtil.resetByteArray(mSmartPassword);
		super.onBackPressed();		
	}
	
	@Override
	public void setTransKeyResult(int index, byte[] result) {
		switch (index) {
		case 0: if (result != null) {mSmartPassword = result.clone(); }break;
		}
	}
	
	@Override
	public void setTransKeyResult(int pIndex, String pEncryptedData) {
		switch (pIndex) 
		{
		// This is used when TransKeyUtil's encryption setting is on. The password is decrypted
		// from the cipher data, key and length TransKeyUtil stored from this same keypad result.
		case 0: if (mTransKeyUtil.getDecryptCipherData() != null) {mSmartPassword = mTransKeyUtil.getDecryptCipherData().clone(); }break; 
		}
	}

	@Override
	public void doNext() {
		// TransKeyUtil returns before calling doNext when the entry length is 0, so a non-null
		// password here triggers the deletion without a button press.
		if (mTransKeyUtil.isResultsNotEmpty(mSmartPassword)) {
			onOKButtonClick(null);
		}
		XUtil.resetByteArray(mSmartPassword);
	}

}
