/*
 * Asks for the password of a selected certificate through the secure keypad, verifies it with
 * CertMgr, and then acts on the call mode passed in the intent. onCreate fills the header from the
 * certificate data, seeds a random value for encrypted keypad output when that mode is on, and
 * registers the single keypad field. Keypad results arrive through setTransKeyResult, and doNext
 * triggers the same OK handling as the button. After three failed verifications the screen ends
 * with RESULT_PASSWD_FAIL. On success it either returns the password or encrypted data, or starts
 * an export activity, and onActivityResult translates the export result before finishing.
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

import com.nortevia.sample.R;
import com.nortevia.xecure.certshare.ExportCertWithCertShare;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecure.yessign.ConnectToYessignApp;
import com.nortevia.xecure.yessign.ExportCertificateToYessign;

import java.security.SecureRandom;

public class SignCertPasswordWindowWithTransKey extends Activity implements TransKeyResultInterface {
	/**
	 * Extra keys for input and result; in encrypted mode the result carries mRandomValueKey and
	 * mEncryptedDataKey in place of mPasswordKey.
	 */
	public static final String mPasswordKey = "sign_cert_password_password_key";
	public static final String mMediaIDKey = "sign_cert_password_media_id_key";
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	/**
	 * Values of the mCallModeKey extra that choose the branch after a successful verification; any
	 * value not matched returns the password to the caller.
	 */
	public static final String mCallModeKey = "call_mode_key";
	public static final String mCallModeSign = "call_mode_sign";
	public static final String mCallModeExportCertificate = "call_mode_export_certificate";
	public static final String mCallModeExportCertificateByCertShare = "call_mode_export_certificate_certshare";
	public static final String mCallModeExportCertificateEX = "call_mode_export_certificate_ex";

	public static final String mOldPasswordKey = "old_cert_password_password_key";

	public static final String mEncryptedDataKey = "sign_cert_password_e_ncrypted_data_key";
	public static final String mNewEncryptedDataKey = "sign_cert_password_new_e_ncrypted_data_key";
	public static final String mRandomValueKey = "sign_cert_password_random_value_key";

	public static final int mSignCertPasswordWindowID = 70510;
	/**
	 * Result codes set here: 2 after the third failed verification and 3 after the EX export mode
	 * stores the certificate.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;
	public static final int RESULT_VERIFY_PASSWORD_OK = 3;
	public static final int RESULT_EXPORT_CERTIFICATE_OK = 4;

	private byte[] mPassword = null;
	/**
	 * Failed verifications since onCreate; the screen finishes when it reaches 3.
	 */
	private int mPasswordTryCount;
	private int mMediaID;
	private String mCallMode = null;
	/**
	 * Certificate row from the intent. Value 0 is the state code for the icon, value 2 is the
	 * subject RDN used for display and verification, and values 3 and 4 are shown with their key
	 * text.
	 */
	private XDetailData mSelectedData;
	/**
	 * Its error state is reset before each verification and read afterwards to decide whether a
	 * nonzero result counts as a failure.
	 */
	private XCoreUtil mCoreUtil = new XCoreUtil();
	
//mTransKey 설정 시작-------------------------------------------------------------
  private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    
  private final int[] mTransKeyTextIds = {R.id.password_edittext};
  private final int[] mTransKeyTextStrings = {R.string.password};
  private final int[] mTransKeyMaxLength = {150};

	//mTransKey Encryption관련된 정보들 초기화
	//만약 mTransKey Encryption을 사용할 경우, field data에 대해서 평문이 아니라 RandomValue로 변환된 평문을 다룸.  
	private String      mEncryptedData = null; 
	
	/**
	 * Filled by SecureRandom in onCreate when encryption is enabled, then passed to the keypad, to
	 * CertMgr.verifyPassword and back to the caller with the encrypted data.
	 */
	private byte[]      mRandomValue = new byte[20];	
//----------------------------------------------------- 끝

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crypto_sign_cert_password_window);

		mPasswordTryCount = 0;
		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
		mCallMode = getIntent().getStringExtra(mCallModeKey);
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 3);

		ImageView aIcon = (ImageView) findViewById(R.id.icon);
		TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);

		// States "0", "1" and "2" pick the normal, update and revoke icons; any other value leaves
		// the icon unchanged.
		if ("0".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		} else if ("1".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		} else if ("2".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}

		aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
		aSubMsg1.setText(mSelectedData.getKeyText(3) + " : " + mSelectedData.getValue(3));
		aSubMsg2.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));

		Button aOKButton = (Button) findViewById(R.id.top_right_button);

		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onOKButtonClick(arg0);
			}

		});
		
//mTransKey encryption 관련된 설정 시작 -----------------------------------------------------------------
		if (EnvironmentConfig.mMTransKeyEncryptionUsage)
		{
		    //key를 임의 생성
	        SecureRandom sr = new SecureRandom();
		    sr.nextBytes(mRandomValue);
	        // Set on the keypad helper before setMTransKey registers the field.
	        mTransKeyUtil.setRandomValue(mRandomValue);
		}
		
		//mTransKey 키패드 사용할 EditText와 관련된 정보를 설정해 줌.
    mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
//---------------------------------------------------------------------- 끝
	}

	/**
	 * Empty input only shows a message and does not count as an attempt. Otherwise the password is
	 * verified in the active mode, and resetError runs first so that lastErrCode reflects this
	 * call.
	 */
	private void onOKButtonClick(View view) {
		CertMgr aCertMgr = CertMgr.getInstance();
		XTopView aTopView = (XTopView) findViewById(R.id.top_view);
		EditText aPasswordEditText = (EditText) findViewById(R.id.password_edittext);

		mCoreUtil.resetError();

    boolean isEmpty = false;
    
    //mTransKey Encryption을 사용하는 경우, key값에 대한 체크로 판단
    if (EnvironmentConfig.mMTransKeyEncryptionUsage)
    {
      if (mEncryptedData == null || mEncryptedData.length() == 0)
      {
        isEmpty = true;
      }          
    }
    else
    {
      if (mPassword == null || mPassword.length == 0)
      {
          isEmpty = true;
      }
    }
    
    if (isEmpty)
    {
      aTopView.setDescription(getString(R.string.plugin_input_nothing));
      
      //password가 입력되었는지 check한다.
		}
		else
		{
			int aVerifyResult;			
			
			String aSubjectRDN = mSelectedData.getValue(2);
      //mTransKey Encryption을 사용하기로 설정한 경우에는 평문 대신 Encryption data와 randomvalue를 전달함.
      if (EnvironmentConfig.mMTransKeyEncryptionUsage)
      {
        aVerifyResult = aCertMgr.verifyPassword(mMediaID, aSubjectRDN, mRandomValue, mEncryptedData);
      }
      else
      {				
			  aVerifyResult = aCertMgr.verifyPassword(mMediaID, 14, aSubjectRDN, mPassword);
      }
			
			// A nonzero result counts as a failure unless the last error code is 22000015, in
			// which case the success branches run. Each failure clears the input and the field;
			// for example, a third wrong password makes mPasswordTryCount 3, sets
			// RESULT_PASSWD_FAIL and finishes.
			if ((aVerifyResult != 0) && (mCoreUtil.lastErrCode() != 22000015)) {
				aTopView.setDescription(mCoreUtil.lastErrMsg());
				mPassword = null;
				mEncryptedData = null;
				aPasswordEditText.setText("");

				mPasswordTryCount++;

				if (mPasswordTryCount >= 3) {
					setResult(RESULT_PASSWD_FAIL);
					finish();
				}
			} else {
				// Starts the export screen for a result with ChoiceAction 0; onActivityResult
				// handles mExportCertificateID and finishes this screen.
				if (mCallMode.equals(mCallModeExportCertificate)) {
					Intent aIntent = new Intent(SignCertPasswordWindowWithTransKey.this,
							com.nortevia.xecure.yessign.ConnectToYessignApp.class);

					if (mCallMode.equals(mCallModeExportCertificate))
						aIntent.putExtra("ChoiceAction", 0);
					if (mCallMode.equals(mCallModeExportCertificateEX))
						aIntent.putExtra("ChoiceAction", 2);

					aIntent.putExtra("export_cert_media_id_key", mMediaID);
					aIntent.putExtra("export_cert_selected_cert_data_key",
							mSelectedData.getValueArray());
					startActivityForResult(aIntent, ConnectToYessignApp.mExportCertificateID);
				} else if (mCallMode.equals(mCallModeExportCertificateEX)) {
					// Hands the certificate row and media to ExportCertificateToYessign and
					// reports RESULT_VERIFY_PASSWORD_OK without returning data.
					ExportCertificateToYessign.setCertificate(mSelectedData, mMediaID);
					setResult(RESULT_VERIFY_PASSWORD_OK);
					finish();
				} else if (mCallMode.equals(mCallModeExportCertificateByCertShare)) {
					Intent aIntent = new Intent(SignCertPasswordWindowWithTransKey.this,
							com.nortevia.xecure.certshare.ExportCertWithCertShare.class);
					aIntent.putExtra("export_cert_media_id_key", mMediaID);
					aIntent.putExtra("export_cert_selected_cert_data_key", mSelectedData.getValueArray());					
          aIntent.putExtra("export_cert_selected_cert_password_key", mPassword);
					// FLAG_ACTIVITY_FORWARD_RESULT makes the started activity reply to this
					// screen's caller, which lets this screen finish right away.
					aIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(aIntent);
					XUtil.resetByteArray(mPassword);
					finish();
				} else {
					// Any other call mode, such as signing, returns the verified password, or the
					// random value and encrypted data, with RESULT_OK.
					Intent aIntent = new Intent();
          //mTransKey Encryption을 사용하기로 설정한 경우 기존의 비밀번호 대신 randomvalue와 encrypted data를 넘겨줌.
          if (EnvironmentConfig.mMTransKeyEncryptionUsage)
          {
            aIntent.putExtra(mRandomValueKey, mRandomValue);
            aIntent.putExtra(mEncryptedDataKey, mEncryptedData);
          }
          else
          {
					  aIntent.putExtra(mPasswordKey, mPassword);
          }
					setResult(RESULT_OK, aIntent);
					finish();
				}
			}
		}
	}
    
    @Override
    public void onBackPressed()
    {
        // Cancelling resets the password and random value before the default back handling ends
        // the activity.
        XUtil.resetByteArray(mPassword, mRandomValue);
        
        super.onBackPressed();
    }    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    // Keypad results are passed on first, for every request code, before the export result is
    // handled.
    mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
		
		switch (requestCode) {
			case ConnectToYessignApp.mExportCertificateID: {
				// Result 4 becomes RESULT_OK, 6 is passed through and 0 becomes RESULT_CANCELED.
				// Any other code keeps the result already set, and the screen finishes for every
				// result of this request.
				if (resultCode == 4) {
					setResult(RESULT_OK);
				} else if (resultCode == 6) {
					setResult(6);
				} else if (resultCode == 0) {
					setResult(RESULT_CANCELED);
				}

				finish();
				break;
			}
		}
	}

	/**
	 * Only index 0 exists on this screen. The result is cloned so this activity owns the buffer it
	 * later resets, and a null result keeps the previous value.
	 */
	@Override
  public void setTransKeyResult(int index, byte[] result)
  {
    switch(index)
    {
        case 0:
            if (result != null)
                mPassword = result.clone();
            break;
        default:
            break;
    }
  }

	/**
	 * Runs the OK handling once the single field has input, then resets mPassword whether or not
	 * verification was attempted.
	 */
	@Override
	public void doNext()
	{
    boolean aExistResult = false;

    //사용자가 mTransKey 사용으로 설정한 경우에 대해서는 별도로 데이터 비교 루틴을 동작시킴
    if (EnvironmentConfig.mMTransKeyEncryptionUsage)
    {
        aExistResult = mTransKeyUtil.isResultsNotEmpty(mEncryptedData);
    }
    else
    {
        aExistResult = mTransKeyUtil.isResultsNotEmpty(mPassword);
    }
    
    //만약 필요한 데이터가 모두 채워져 있다면 OKBotttonClick 이벤트를 fire시킴
    if (aExistResult)
    {
        onOKButtonClick(null);
    }
    
    XUtil.resetByteArray(mPassword);
	}

  /**
   * Encrypted counterpart for index 0; a null string keeps the previous value.
   */
  @Override
  public void setTransKeyResult(int pIndex, String pEncryptedData)
  {
    switch(pIndex)
    {
        case 0:
            if (pEncryptedData != null)
                mEncryptedData = pEncryptedData;
            break;
        default:
            break;            
    }
  }
}
