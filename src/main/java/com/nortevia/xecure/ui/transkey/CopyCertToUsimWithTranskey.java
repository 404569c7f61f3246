/*
 * Copies a selected certificate and its private key from a source medium onto a USIM through the
 * SmartUsim library, with both passwords typed on TransKey secure keypads. Keypad results arrive
 * in setTransKeyResult and fill the shared password byte arrays. doNext or the OK button then runs
 * onOKButtonClick, which checks the certificate password with CertMgr and installs or binds the
 * SmartUsim service. The listener handles the install result by binding, and the bind result by
 * asking for confirmation and calling copyCertToUsim. A join step returns through onActivityResult
 * to retry the copy, and both password arrays are reset in finish and onBackPressed.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.smartusim.SmartUsim;
import com.privinex.smartusim.SmartUsimListener;
import com.privinex.smartusim.SmartUsimResultCode;
import com.nortevia.sample.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CopyCertToUsimWithTranskey extends Activity implements TransKeyResultInterface {

	/* 유심저장소로 복사시 Intent Data*/
	public static final String mMediaIDKey = "sign_cert_password_media_id_key";
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	public static final String mPasswordKey = "sign_cert_password_password_key";
	
	public static final int mXecureSmartCopyCertoUsimID = 130000;
	/**
	 * Result code set after three wrong certificate passwords and when the exported certificate or
	 * key is empty.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;
	
	protected static final int PINCODE_LOCK_ERROR = 0;
	
	private SmartUsim mSmartUsim = null;
	/**
	 * Each holds a clone of the keypad bytes that this activity owns; onOKButtonClick needs both
	 * to be non-empty, and a wrong certificate password sets both back to null.
	 */
	private byte[] mCertPassword = null;
	private byte[] mSmartPassword = null;
	public Handler mHandler = new Handler();
	
	private final String mServerAddress = "203.0.113.45";
	private final int mServerPort = 25189;
	/**
	 * Request codes matched in onActivityResult; flag_JOIN is also passed to joinService so the
	 * join result can be recognised there.
	 */
	private final int END_BIND	= 101;
	private final int flag_JOIN = 102;
	
	
	/**
	 * Counts wrong certificate passwords in this activity instance; reaching 3 ends the activity.
	 */
	private int mCertPasswordTryCount;
	private int mSrcMediaID;
	private XDetailData mSelectedData;
	private byte[] mCertificateDER = null;
	private byte[] mKeyDER = null;
	private XCoreUtil mCoreUtil = new XCoreUtil();
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	private final int MEDIA_SOLTATO_USIM=0;
	private final int MEDIA_DALLERIA_USIM=1;
	
	private final int DREAMSECURE = 0;
	private final int DALLERIA = 1;
	
	
	/**
	 * Set by the spinner; until a selection arrives it holds the int default 0, which equals
	 * DREAMSECURE.
	 */
	private int SELECT_BENDER;
	
	
	
	/**
	 * The three arrays are parallel: index 0 is the smart password field and index 1 the
	 * certificate password field, matching the index cases in setTransKeyResult.
	 */
	private final int[] mTransKeyTextIds = {R.id.smart_password_edittext, R.id.password_edittext};
	private final int[] mTransKeyTextStrings = {R.string.smart_password , R.string.cert_password};
	private final int[] mTransKeyMaxLength = {150, 150};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.usim_cert_copy);
		mCertPasswordTryCount = 0;
		// Falls back to media ID 1 when the caller gave no extra.
		mSrcMediaID = getIntent().getIntExtra("mSrcMediaID", 1);
		// Value 0 is the state code, 4 and 6 are shown with their key text, and 7 is the subject
		// RDN used for password checks and export.
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
		
		ImageView aIcon = (ImageView)findViewById(R.id.icon);
		TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);
		
		// State codes "0", "1" and "2" choose an icon; any other value keeps the layout's default
		// image.
		if("0".equals(mSelectedData.getValue(0))) aIcon.setImageResource(R.drawable.cert_state_normal);
		else if("1".equals(mSelectedData.getValue(0))) aIcon.setImageResource(R.drawable.cert_state_update);
		else if("2".equals(mSelectedData.getValue(0))) aIcon.setImageResource(R.drawable.cert_state_revoke);
		
		aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
		aSubMsg1.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
		aSubMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
		

		// With USIM use off, the media selector is given zero size as well as hidden, so it takes
		// no layout space.
		if(EnvironmentConfig.mUsimUse)
		{
			setSpinner();
		}
		else
		{
			final View aView = findViewById(R.id.select_media);
			aView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			aView.setVisibility(View.INVISIBLE);
		}
		mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
		

		Button aOKButton = (Button)findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
	}
	
	private void setSpinner()
	{
		final Spinner aSelectStorage = (Spinner)findViewById(R.id.select_media);
		ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> aItem = new HashMap<String, Object>();
		aItem.put("image", R.drawable.usim_dream);
		aItem.put("text", "유심(드림)");
		aItemList.add(aItem);
		SpinnerAdapter aSpinnerAdapter = new ImageTextSpinnerAdapter(this, aItemList);
		aSelectStorage.setAdapter(aSpinnerAdapter);
		aSelectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 maps to DREAMSECURE and 1 to DALLERIA; any other position keeps the
				// previous value.
				switch(position)
				{
				case MEDIA_SOLTATO_USIM :
					SELECT_BENDER = DREAMSECURE;
					break;
				case MEDIA_DALLERIA_USIM :
					SELECT_BENDER = DALLERIA;
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
	}
	
	/**
	 * 사용자가 비밀번호 입력한 후 OK 누르면 실행
	 * 
	 * @param v
	 */
	private void onOKButtonClick(View v) {

		// Cleared first so lastErrMsg below reports only this attempt.
		mCoreUtil.resetError();

		final XTopView aTopView = (XTopView)findViewById(R.id.top_view);
		final EditText aPasswordEditText = (EditText)findViewById(R.id.password_edittext);
		final EditText aSmartPasswordEditText = (EditText)findViewById(R.id.smart_password_edittext);
		if(mCertPassword == null || mCertPassword.length == 0 || mSmartPassword == null || mSmartPassword.length == 0) {
			aTopView.setDescription(getString(R.string.plugin_input_nothing));
		}
		else {
			CertMgr aCertMgr = CertMgr.getInstance();
			// A nonzero return means the password did not match the certificate whose subject RDN
			// is value 7.
			if(aCertMgr.verifyPassword(mSrcMediaID, 14, mSelectedData.getValue(7), mCertPassword) != 0) {
				// 암호가 틀렸다면
				// 암호를 다시 입력하라 알림
				aTopView.setDescription(mCoreUtil.lastErrMsg());
				// Both fields are cleared, so the user must enter both passwords again even though
				// only the certificate password was wrong.
				mCertPassword = null;
				mSmartPassword = null;
				aPasswordEditText.setText("");
				aSmartPasswordEditText.setText("");
				mCertPasswordTryCount++;
				// For example, the third wrong entry raises the count from 2 to 3, and the
				// activity finishes with RESULT_PASSWD_FAIL.
				if(mCertPasswordTryCount >= 3) {
					// 비밀번호 3번 틀리면 다음 단계로 진행시키지 않고 실패 결과로 종료한다.
					setResult(RESULT_PASSWD_FAIL);
					finish();
				}
			}
			else
			{
				// Releases any earlier binding before a new instance replaces it, so repeated OK
				// presses do not stack bindings.
				if(mSmartUsim != null){
					endUnBind();
					mSmartUsim = null;
				}
				// The last argument is 2 for DREAMSECURE and 1 for DALLERIA.
				if(SELECT_BENDER == DREAMSECURE)
				{
					mSmartUsim = SmartUsim.getInstance(this, mSmartUsimListener, "www.company.example" , "cpCode",2);					
				}
				else if(SELECT_BENDER == DALLERIA)
				{
					mSmartUsim = SmartUsim.getInstance(this, mSmartUsimListener, "www.company.example" , "cpCode",1);	
				}
					
				// A non-member whose error code is 2001 may continue, and membership is settled
				// later through joinService; any other code stops here with a toast.
				if(!mSmartUsim.isMember())
				{
					SmartUsimResultCode aResultCode = mSmartUsim.getLastError();
					if(aResultCode.getResultCode() != 2001)
					{
						showToast("서비스 불가능 사용자" + aResultCode.getResultCode() + "/" + aResultCode.getResultCodeVendor());
						return;
					}
				}
				
				// The install result reaches the listener as request type 1 or 3, and type 3 then
				// binds; a direct bind reports back as type 1.
				if(!mSmartUsim.isInstalled())		// 스마트인증앱이 설치되었는지 체크
				{
					mSmartUsim.install();			// 미설치되었다면 설치
				}
				else
				{
					mSmartUsim.bindService(mServerAddress, mServerPort);
				}
			}
		}
		
	}
	
	// 반드시 메소드''(  showToast  ) 는 UIThread로 접근해야함
	private void showToast(final String message){
		// mHandler is created on the UI thread when the activity is constructed, so posting to it
		// lets SmartUsim callbacks show toasts.
		mHandler.post
		(
			new Runnable() {
		    	public void run() {
		    		Toast.makeText(CopyCertToUsimWithTranskey.this, message ,Toast.LENGTH_LONG).show();
		    	}
		    }			    		
		);
	}
	
	private void copyCertToUsim() {
		final XTopView aTopView = (XTopView)findViewById(R.id.top_view);	
		Intent aIntent = new Intent();
		SmartUsimResultCode aResultCode = null;
		
		if(mSmartUsim.isPossibleService())
		{
			String aSubjectRDN = mSelectedData.getValue(7);
			mCertificateDER = CoreWrapper.getExportRawSignCert(mSrcMediaID, aSubjectRDN);
			mKeyDER = CoreWrapper.getExportRawSignKey(mSrcMediaID, aSubjectRDN);
            
			// Empty export data sets the fail result but leaves the activity open and the service
			// bound.
			if (mCertificateDER.length < 1 || mKeyDER.length < 1) {
				aTopView.setDescription("인증서 파일 읽기에 실패하였습니다.");
				setResult(RESULT_PASSWD_FAIL, aIntent);
				return;
			}
			
			/*
			 * writeCertUsim() 메소드를 통하여 공인인증서와 개인키 송신
			*/
			aResultCode = mSmartUsim.writeCertUsim(mSmartPassword, mCertificateDER, mKeyDER, mCertPassword);
			// Maps SmartUsim codes to the result extra: success gives 6, 5002 gives 4, 5003 gives
			// 5, and any other failure gives 7.
			if(aResultCode.getResultCode() != 0)
			{
				// A wrong USIM PIN returns without finishing or unbinding, so the user can correct
				// it and retry.
				if(aResultCode.getResultCode() == 5001)		// 유심 단말 비밀번호 틀림
				{
					aTopView.setDescription(getString(R.string.message_password_pin_incorrect));
					return;
				}
				else if(aResultCode.getResultCode() == 5002)	// 인증서를 복사할 공간이 없음
					aIntent.putExtra("xecure_smart_cert_mgr_result_key", 4);
				else if(aResultCode.getResultCode() == 5003)	// 이미 인증서가 존재함
					aIntent.putExtra("xecure_smart_cert_mgr_result_key", 5);
				else										// 인증서 복사에 실패함
					aIntent.putExtra("xecure_smart_cert_mgr_result_key", 7);					
			}
			else
			{
				aIntent.putExtra("xecure_smart_cert_mgr_result_key", 6);	// 인증서 복사에 성공함
			}
			
			// RESULT_OK is returned for every outcome that reaches this point; the caller must
			// read xecure_smart_cert_mgr_result_key to tell success from failure.
			setResult(RESULT_OK, aIntent);
			endUnBind();
			finish();
		}
		else
		{
			aResultCode = mSmartUsim.getLastError();				
           
			// The vendor code is checked before the common codes, so vendor 3001 always leads to
			// joinService; its result returns to onActivityResult as flag_JOIN.
			if(aResultCode.getResultCodeVendor() == 3001)
			{
				// 유심에서 인증서를 사용할수 있도록 권한을 획득, 스마트인증앱으로 이동하고 결과값 리턴 받음
				// (startActivityForResult로 joinService() is called)
				mSmartUsim.joinService(flag_JOIN);
			}
			else if(aResultCode.getResultCode() == 3002)
			{
				endUnBind();
				showToast("스마트공인인증 앱 업데이트가 필요합니다.(" + aResultCode.getResultCodeVendor() + ")");
				mSmartUsim.install();
			}
			else if(aResultCode.getResultCode() == 3001) 
			{
				showToast("허가되지 않은 앱이 접근하였습니다."+aResultCode.getResultCode() + "(" + aResultCode.getResultCodeVendor() + ")" );
				endUnBind();
			}
			else
			{
				showToast(aResultCode.getResultCode() + "(" + aResultCode.getResultCodeVendor() + ")" );
				endUnBind();
			}
		}
	}

	/**
	 * Exceptions from unbindService are logged and swallowed, so callers in lifecycle methods and
	 * error paths continue regardless.
	 */
	private void endUnBind(){
		try
		{
			mSmartUsim.unbindService();
		}
		catch(Exception e)
		{
			XSLog.e("XecureSmart", e.getMessage());
		}
	}
	
	@Override
	public void finish() {
		// Overwrites both password arrays through XUtil before the activity closes, on success and
		// failure paths alike.
		XUtil.resetByteArray(new byte[][]{mSmartPassword});
		XUtil.resetByteArray(new byte[][]{mCertPassword});
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		if(mSmartUsim != null) endUnBind();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if(mSmartUsim != null) endUnBind();
		XUtil.resetByteArray(new byte[][]{mSmartPassword});
		XUtil.resetByteArray(new byte[][]{mCertPassword});
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the keypad helper first, so keypad input is stored before the
		// request code is examined.
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
		
		switch(requestCode){
		case END_BIND:
			endUnBind();
			break;
		case flag_JOIN:
			//OK 입력시, 회원가입(가입약관 및 개인식별번호입력) 처리가 끝났으므로 서비스 계속 진행
			if(resultCode == RESULT_OK)	copyCertToUsim();
			break;
		}
	}
	
	@Override
	public void setTransKeyResult(int index, byte[] result) {
		switch(index){
		case 0:	// 스마트 단말 암호
			// A null result leaves the earlier value in place instead of clearing it.
			if(result != null) mSmartPassword = result.clone();
			break;
		case 1:	// 인증서 암호
			if(result != null) mCertPassword = result.clone();
			break;
		}
	}

	@Override
	public void setTransKeyResult(int pIndex, String pEncryptedData) {
		switch(pIndex){
		case 0:	// 스마트 단말 암호
			// Ignores pEncryptedData and takes the decrypted bytes held by TransKeyUtil, cloned so
			// that later changes to the helper's buffer do not affect this activity.
			if(mTransKeyUtil.getDecryptCipherData() != null) mSmartPassword = mTransKeyUtil.getDecryptCipherData().clone();
			break;
		case 1:	// 인증서 암호
			if(mTransKeyUtil.getDecryptCipherData() != null) mCertPassword = mTransKeyUtil.getDecryptCipherData().clone();
			break;
		}
	}

	@Override
	public void doNext() {
		//인증서 복사 작업 시작
		if(mTransKeyUtil.isResultsNotEmpty(mSmartPassword, mCertPassword)){
			onOKButtonClick(null);
		}
	}
	
	
	
	public SmartUsimListener mSmartUsimListener = new SmartUsimListener()
	{
		@Override
		public void onSmartUsimResult(int aRequestType, SmartUsimResultCode aResultCode)
		{
			// Request type 1 is the bind result and 3 the install result; other types are ignored.
			switch (aRequestType)
			{
			case 1 :	// 서비스 바인드 결과
				if(aResultCode.getResultCode() == 0)
				{
				
					// Choosing NO only closes the dialog, leaving the service bound until back,
					// destroy or another OK press.
					new AlertDialog.Builder(CopyCertToUsimWithTranskey.this)
					.setTitle("알림")
					.setMessage("선택하신 인증서를 USIM에 저장합니다. 계속하시겠습니까?")
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							copyCertToUsim();
							
						}
					})
					.setNegativeButton("NO", null)
					.show();
					
				}
				else
				{
					showToast("바인드 실패공통 /Vendor 코드 : " + aResultCode.getResultCode() + "(" +aResultCode.getResultCodeVendor()+")");
				}
				break;
			case 3:	// 스마트인증앱 설치 결과
				if(aResultCode.getResultCode() == 0)
				{
					mSmartUsim.bindService(mServerAddress, mServerPort);
				}
				else
				{
					showToast("스마트인증앱이 설치되지 않았습니다.\n확인 후 이용해 주시기 바랍니다.\n[" + aResultCode.getResultCode() + "]");
				}
				break;
			}
		}
	};
	
}
