/*
 * Collects one masked value, up to 13 characters, through the TransKey keypad and returns it to
 * the caller through a blocker result instead of a plain setResult. When
 * EnvironmentConfig.mMTransKeyEncryptionUsage is on, the keypad hands back an encrypted string
 * that is returned together with a per-screen random value; otherwise it hands back raw bytes.
 * Keypad output arrives via onActivityResult and the setTransKeyResult callbacks, and doNext or
 * the OK button then builds the result. Byte buffers are wiped on back, finish and after doNext.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.crypto.XecureSmartInputVID;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

public class XecureSmartInputVIDWithTransKey extends Activity implements TransKeyResultInterface {
	public static final int mXecureSmartInputVidID = 80000;
	public static final String mXecureSmartInputVidKey = "xecure_smart_input_vid_key";

	private byte[] mVid = null;
	private String mEncryptedData = null;
	/**
	 * Filled only in encryption mode in onCreate, given to TransKeyUtil, and put into the result
	 * next to the encrypted string.
	 */
	private byte[] mRandomValue = new byte[20];
	private BlockerActivityResult mBlockerParam;
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();

	/**
	 * These arrays are parallel by index; entry 0 describes the single field, so setTransKeyResult
	 * only acts on index 0.
	 */
	private final int[] mTransKeyTextIds = {R.id.vid_edittext};
	private final int[] mTransKeyTextStrings = {R.string.resident_registration_number};
	private final int[] mTransKeyMaxLength = {13};
	private final int[] mTransKeyTextKeypadTypes = {4};
	
	/** onCreate callback */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent receivedIntent = getIntent();
		// Read before anything else because onOKButtonClick, onBackPressed and finish all report
		// through this object.
		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
		
		setContentView(R.layout.crypto_xecure_smart_input_vid);

		Button aOKButton = (Button) findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});

		// The random value is filled and set before setMTransKey runs.
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			SecureRandom aSecureRandom = new SecureRandom();
			aSecureRandom.nextBytes(mRandomValue);			
			mTransKeyUtil.setRandomValue(mRandomValue);
		}
		mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, mTransKeyTextKeypadTypes);
	}

	private void onOKButtonClick(View v) {
		XTopView aTopView = (XTopView) findViewById(R.id.top_view);
		boolean aIsEmpty = false;
		
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			aIsEmpty = (mEncryptedData == null || mEncryptedData.length() == 0);
		} else {
			aIsEmpty = (mVid == null || mVid.length == 0);			
		}
		
		// On empty input the screen stays open and only the top-view message changes.
		if (aIsEmpty) {
			aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
		} else {
			/* XecureSmartInputVID 클래스로 결과를 전달하기 위한 Intent 생성 */
			Intent aIntent = new Intent(this, XecureSmartInputVID.class);

			/* 입력한 VID를 결과 Intent에 담는 자바 코드 */
			if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
				aIntent.putExtra("random_value_key", mRandomValue);
				aIntent.putExtra("e_ncrypted_data_key", mEncryptedData);
			} else {
				aIntent.putExtra("vid_key", mVid);				
			}
			mBlockerParam.setBlockerResult(Activity.RESULT_OK, aIntent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back wipes the raw value and the random value, then reports RESULT_CANCELED.
		XUtil.resetByteArray(mVid, mRandomValue);
		Intent aIntent = new Intent(this, XecureSmartInputVID.class);
		mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, aIntent);
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		// Only mVid is wiped here; mRandomValue is left as it is.
		XUtil.resetByteArray(new byte[][]{mVid});
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
	}

	@Override
	public void setTransKeyResult(int index, byte[] result) {
		switch (index) {
			case 0:
				// A null result keeps any earlier value.
				if (result != null) {
					mVid = result.clone();
				}
				break;
		}
	}
	
	@Override
	public void setTransKeyResult(int pIndex, String pEncryptedData) {
		switch (pIndex) {
			case 0:
				if (pEncryptedData != null) {
					mEncryptedData = pEncryptedData;
				}
				break;
		}		
	}
	
	@Override
	public void doNext() {
		boolean aExistResult;
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			aExistResult = mTransKeyUtil.isResultsNotEmpty(mEncryptedData);
		} else {
			aExistResult = mTransKeyUtil.isResultsNotEmpty(new byte[][]{mVid});
		}
		if (aExistResult) {
			onOKButtonClick(null);
		}
		// Runs after onOKButtonClick, so the result intent is filled before these buffers are
		// wiped.
		XUtil.resetByteArray(mVid, mRandomValue);
	}

}
