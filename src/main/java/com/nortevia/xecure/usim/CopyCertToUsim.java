/*
 * Copies a selected signing certificate and its private key from a source medium onto a USIM
 * through the SmartUsim library. The OK button checks both passwords and verifies the certificate
 * password through CertMgr. It then gets a SmartUsim instance, checks membership and installation,
 * and binds, and the install and bind results come back asynchronously to smartUsimListener. A
 * successful bind (request 1) asks for confirmation, and YES runs copyCertToUsim, which exports
 * the raw certificate and key, writes them with writeCertUsim and returns a numeric code to the
 * caller in the result Intent. mSmartUsim is the state shared by these steps, and it is unbound on
 * retry, on back and on destroy.
 */
package com.nortevia.xecure.usim;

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

import java.util.ArrayList;
import java.util.HashMap;

public class CopyCertToUsim extends Activity {
    public static final int mXecureSmartCopyCertoUsimID = 130000;
    
    /**
     * Intent extra keys; of these only mSelectedCertDataKey is read here, as the string array that
     * builds mSelectedData.
     */
    public static final String mMediaIDKey = "sign_cert_password_media_id_key";
    public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
    public static final String mPasswordKey = "sign_cert_password_password_key";    
    
    /**
     * Result set after three failed certificate password checks, or when the exported certificate
     * or key comes back empty.
     */
    public static final int RESULT_PASSWD_FAIL = 2;
    
    protected static final int PINCODE_LOCK_ERROR = 0;    
    
    /**
     * Static, so the exported DER certificate and key bytes are shared by every instance of this
     * activity.
     */
    private static byte[] mCertificateDER	= null;
    private static byte[] mKeyDER	= null;

    private SmartUsim mSmartUsim	= null;
    
    /**
     * Counts failed verifyPassword calls for this activity instance and is never reset, so the
     * third failure ends the activity.
     */
    private int mPasswordTryCount	= 0;
    
    private int mSrcMediaID;
   
    private XDetailData mSelectedData;
    
    /**
     * Spinner positions, assigned only inside setSpinner.
     */
    private int MEDIA_SOLTATO_USIM;
    private int MEDIA_DALLERIA_USIM;
    
    /**
     * Defaults to 0, which equals DREAMSECURE, so onOKButtonClick takes the DREAMSECURE branch
     * unless onItemSelected has stored DALLERIA.
     */
    private int mSelectedMedia;
    
    private String mPassword	= null;
    
    /**
     * Bytes of the certificate password and of the smart-certificate password in the platform
     * default charset, both handed to writeCertUsim.
     */
    private byte[] mPasswordBytes	= null;
    private byte[] mSmartPassword	= null;
    
    /**
     * Built together with the activity, so its posts run on the main thread; showToast relies on
     * this.
     */
    public Handler mHandler = new Handler();
    
    XTopView mTopView	= null;
    
    private final String serverAddress	= "203.0.113.10"; 
	private final int serverPort		= 25189;
	
	/**
	 * Request codes handled in onActivityResult; flag_JOIN is also the value passed to
	 * joinService.
	 */
	private final int END_BIND			= 101;
	private final int flag_JOIN			= 102;
	
	/**
	 * XDetailData type argument and the indices read from it: index 7 is used for the title, the
	 * password check and the export, and indices 4 and 6 fill the two sub-messages.
	 */
	private int mDetailDataType = 0;
    private int mDetailDataCertSubjectKey = 7;
    private int mDetailDataCertIssuerKey = 4; 
    private int mDetailDataCertToKey = 6;
    
    private XCoreUtil mCoreUtil = new XCoreUtil();
    
    private final int DREAMSECURE = 0;
    private final int DALLERIA = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usim_cert_copy);
        
        // Falls back to media 1 when the extra is missing; the same ID is used for verifyPassword
        // and for both exports.
        mSrcMediaID = getIntent().getIntExtra("mSrcMediaID", 1);
        
        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);
        
        ImageView aIcon = (ImageView) findViewById(R.id.icon);
        TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);
        
        // The value at index 0 picks the status icon for "0", "1" or "2"; any other value leaves
        // the layout's default image.
        if ("0".equals(mSelectedData.getValue(0)))
        	aIcon.setImageResource(R.drawable.cert_state_normal);
        else if ("1".equals(mSelectedData.getValue(0)))
        	aIcon.setImageResource(R.drawable.cert_state_update);
        else if ("2".equals(mSelectedData.getValue(0)))
        	aIcon.setImageResource(R.drawable.cert_state_revoke);
                
        // 달라지는 부분에 대해 설정
        aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));         
        // Each sub-message reads "label : value", taking the label from getKeyText and the value
        // from getValue at the same index.
        aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " +
        		mSelectedData.getValue(mDetailDataCertIssuerKey));
        aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " +  mSelectedData.getValue(mDetailDataCertToKey));
        
        // Both branches collapse the media spinner to zero size and hide it, so mSelectedMedia
        // keeps its default.
        if (EnvironmentConfig.mUsimUse) {
            View aView = findViewById(R.id.select_media);
            aView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            aView.setVisibility(View.INVISIBLE);
        } else {
            View aView = findViewById(R.id.select_media);
            aView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            aView.setVisibility(View.INVISIBLE);
        }
                
        Button aOKButton = (Button)findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
    }
    
    /** USIM*/
    private void setSpinner() {
    	// These are spinner positions; onItemSelected maps them to DREAMSECURE or DALLERIA.
    	MEDIA_SOLTATO_USIM = 0;
    	MEDIA_DALLERIA_USIM = 1;
    	
    	// spinner 설정
        Spinner aSelectStorage = (Spinner)findViewById(R.id.select_media);
        // Only one item is added, at position 0, so through this adapter only MEDIA_SOLTATO_USIM
        // can be selected.
        ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> aItem = new HashMap<String, Object>();
        
        aItem.put("image", R.drawable.usim_dream);
        aItem.put("text", "유심(드림)");
        aItemList.add(aItem);
                
        SpinnerAdapter aAdapter = new ImageTextSpinnerAdapter(this, aItemList);
        aSelectStorage.setAdapter(aAdapter);
        
        aSelectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {            
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
            
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	if (position == MEDIA_SOLTATO_USIM) {
                	mSelectedMedia = DREAMSECURE;
                } else if(position == MEDIA_DALLERIA_USIM) {
                	mSelectedMedia = DALLERIA;
                }
            }
        });
    }
	
 // USIM
 	public SmartUsimListener smartUsimListener = new SmartUsimListener() {

 		@Override
 		public void onSmartUsimResult(int requestCode, SmartUsimResultCode resultCode) {

 			// requestCode 1 carries the bind result and 3 the install result; any other code is
 			// ignored.
 			switch (requestCode) {
 			// bind 결과
 			case 1:
 				// After a successful bind, the copy waits for YES; NO closes the dialog and leaves
 				// the service bound until back or destroy.
 				if (resultCode.getResultCode() == 0) {
 	 				AlertDialog.Builder builder = new AlertDialog.Builder(CopyCertToUsim.this);
 	 				builder.setTitle("알림")
 	 						.setMessage("선택하신 인증서를 USIM에 저장합니다. 계속하시겠습니까?")
 	 						.setPositiveButton("YES", new DialogInterface.OnClickListener() {

 	 							@Override
 	 							public void onClick(DialogInterface dialog, int which) {
 	 								copyCertToUsim();
 	 							}
 	 						})
 	 						.setNegativeButton("NO", new DialogInterface.OnClickListener() {

 	 							@Override
 	 							public void onClick(DialogInterface dialog, int which) {
 	 							}
 	 						}).show();
 				}
 				else{
 					// Shows the common result code followed by the vendor code in parentheses.
 					showToast("바인드 실패공통 /Vendor 코드 : " + resultCode.getResultCode() + "(" + resultCode.getResultCodeVendor() + ")");
 				}
 				break;
 			// 앱설치 결과 콜백
 			case 3:
 				// A successful install goes straight on to bindService, whose result arrives again
 				// as request 1.
 				if (resultCode.getResultCode() == 0){
 					mSmartUsim.bindService(serverAddress, serverPort);
 				}
 				else{
 					showToast("스마트인증앱이 설치되지 않았습니다.\n확인 후 이용해 주시기 바랍니다.\n"
 				           + "[" + resultCode.getResultCode() + "]");
 				}
 				break;
 			}
 		}
 		
 	};	
 	
	/**
	 * Validates the inputs and the certificate password, then starts the asynchronous install or
	 * bind chain that ends in copyCertToUsim.
	 */
	private void onOKButtonClick(View v) {        
        mTopView = (XTopView)findViewById(R.id.top_view);        
        
        EditText aSmartPasswordEditText = (EditText) findViewById(R.id.smart_password_edittext);
        EditText aPasswordEditText = (EditText) findViewById(R.id.password_edittext);
        
        // Clears the previous error so that the message shown after a failed verifyPassword
        // belongs to this attempt.
        mCoreUtil.resetError();
        
        this.mSmartPassword = aSmartPasswordEditText.getText().toString().getBytes();
        this.mPassword = aPasswordEditText.getText().toString();
        this.mPasswordBytes = aPasswordEditText.getText().toString().getBytes();
        
        // Both passwords are required; if either is empty, the method shows a message and stops
        // before any verification.
        if (mPassword.length() == 0 || this.mSmartPassword.length == 0) {
            mTopView.setDescription(getString(R.string.plugin_input_nothing));
            return;
        }

        CertMgr aCertMgr = CertMgr.getInstance();
        // Any non-zero return counts as a wrong password: the field is cleared and the try count
        // rises.
        if (aCertMgr.verifyPassword(mSrcMediaID, 14, mSelectedData.getValue(mDetailDataCertSubjectKey), mPassword) != 0) {
        	mTopView.setDescription(mCoreUtil.lastErrMsg());
            mPassword = "";
            aPasswordEditText.setText("");
            mPasswordTryCount++;
            
            // The first and second failures leave the activity open; the third sets
            // RESULT_PASSWD_FAIL and finishes.
            if (mPasswordTryCount >= 3) {
            	setResult(RESULT_PASSWD_FAIL);
            	finish();
            }
        } else {
            // Unbinds and drops any instance left from an earlier tap before a new one is
            // obtained.
            if(mSmartUsim != null){
        		endUnBind();
        		mSmartUsim = null;
        	}
            
        	if (mSelectedMedia == DREAMSECURE) {
        		// The last argument selects the media: 2 for DREAMSECURE, 1 for DALLERIA.
        		mSmartUsim = SmartUsim.getInstance(this, smartUsimListener, "www.cpsite.example", "cpCode", 2);
        	} else if (mSelectedMedia == DALLERIA){
        		mSmartUsim = SmartUsim.getInstance(this, smartUsimListener, "www.cpsite.example", "cpCode", 1);            	
        	}
        	
        	// A non-member with result code 2001 still goes on to install or bind; any other
        	// non-member code stops here with a toast.
        	boolean isMember = mSmartUsim.isMember();
        	if(!isMember){
        		SmartUsimResultCode userResult = mSmartUsim.getLastError();
        		
        		if (userResult.getResultCode() == 2001){
        			
        		} else {
        			showToast("서비스 불가능 사용자" + userResult.getResultCode() + "/" + userResult.getResultCodeVendor());
        			return;
        		}
        	}
        	
        	// When the app is not installed, install() reports as request 3, which then binds;
        	// otherwise the method binds directly and the result arrives as request 1.
        	boolean isInstall  = mSmartUsim.isInstalled();
        	
        	if(!isInstall){
        		mSmartUsim.install();
        	} else {
        		mSmartUsim.bindService(serverAddress, serverPort);
        	}
        }
    }
	
	/**
	 * Posts through mHandler so the toast is shown on the main thread even when called from
	 * SmartUsim listener callbacks.
	 */
	public void showToast(final String message)
	{
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(CopyCertToUsim.this, message, Toast.LENGTH_LONG).show();
			}
			
		});		
	}

	/**
	 * Runs after the user confirms. If the service is usable, it exports the certificate and key
	 * and writes them to the USIM; otherwise it acts on getLastError.
	 */
	private void copyCertToUsim() {
		boolean isPossible = mSmartUsim.isPossibleService();	
		Intent aIntent = new Intent();
		
		if (isPossible) {
			// 서명용 인증서와 개인키를 추출하여 스마트인증 비밀번호와 함께 USIM에 저장한다.
			String aSubjectRDN = mSelectedData.getValue(mDetailDataCertSubjectKey);
			
			mCertificateDER = CoreWrapper.getExportRawSignCert(mSrcMediaID, aSubjectRDN);
			mKeyDER = CoreWrapper.getExportRawSignKey(mSrcMediaID, aSubjectRDN);
				
			// If either export is empty, the method sets RESULT_PASSWD_FAIL and returns, while the
			// activity stays open and the service stays bound.
			if ( (mCertificateDER.length < 1) || (mKeyDER.length < 1) ) {
				mTopView.setDescription("인증서 파일 읽기에 실패하였습니다.");
	        	setResult(RESULT_PASSWD_FAIL, aIntent);	        	
	        	return;
			}
	        
	        // Arguments in order: smart-certificate password, certificate DER, key DER,
	        // certificate password bytes.
	        SmartUsimResultCode smartUSimResultCode = mSmartUsim.writeCertUsim(mSmartPassword, mCertificateDER, mKeyDER, mPasswordBytes);
	        
	        // Code 5001 keeps the activity open with the PIN message; 5002 returns key 4, 5003
	        // returns 5, any other failure returns 7 and success returns 6, and each of these
	        // paths unbinds before finishing.
	        if(smartUSimResultCode.getResultCode() != 0){
	        	if (smartUSimResultCode.getResultCode() == 5001) {
	        		mTopView.setDescription(getString(R.string.message_password_pin_incorrect));
	        	} else if (smartUSimResultCode.getResultCode() == 5002) {
	        		aIntent.putExtra("xecure_smart_cert_mgr_result_key", 4);
	        		setResult(Activity.RESULT_OK, aIntent);
	        		endUnBind();
	        		finish();
            	} else if (smartUSimResultCode.getResultCode() == 5003) {
            		aIntent.putExtra("xecure_smart_cert_mgr_result_key", 5);
	        		setResult(Activity.RESULT_OK, aIntent);
	        		endUnBind();
	        		finish();
            	} else {
            		aIntent.putExtra("xecure_smart_cert_mgr_result_key", 7);
            		setResult(Activity.RESULT_OK, aIntent);
            		endUnBind();
            		finish();
	        	}
	        }
	        else  {
	        	aIntent.putExtra("xecure_smart_cert_mgr_result_key", 6);
	        	setResult(Activity.RESULT_OK, aIntent);
	        	endUnBind();
	        	finish();
	        }
	        
		}
		else {
            // The vendor code 3001 is tested before the common code 3001, so a vendor 3001 leads
            // to joinService whatever the common code is.
            SmartUsimResultCode suResult = mSmartUsim.getLastError();
            
            if(suResult.getResultCodeVendor() == 3001){
            	// When the join result comes back with RESULT_OK, onActivityResult calls
            	// copyCertToUsim again.
            	mSmartUsim.joinService(flag_JOIN);	
            	
            }else if (suResult.getResultCode() == 3002){
            	// Unbinds before reinstalling; a successful install reports as request 3, which
            	// binds again.
            	endUnBind();
            	showToast("스마트공인인증 앱 업데이트가 필요합니다.("+ suResult.getResultCodeVendor() + ")");
            	mSmartUsim.install();
            	
            }else if (suResult.getResultCode() == 3001){
            	showToast("허가되지 않은 앱이 접근하였습니다." + suResult.getResultCode() + "(" + suResult.getResultCodeVendor() + ")");
            	endUnBind();
            }else{
            	showToast( suResult.getResultCode() + "(" + suResult.getResultCodeVendor() + ")");
            	endUnBind();
            }
            
        }
	}

	/**
	 * Exceptions from unbindService are logged and not rethrown, so back, destroy and the
	 * finishing paths still complete.
	 */
	private void endUnBind(){
		try{
			mSmartUsim.unbindService();
		}catch(Exception e){
			XSLog.e(e.getMessage());
		}
	}
	
	@Override
	public void onBackPressed(){
		
		// Unbinds only when an instance exists, since endUnBind does not check for null itself.
		if(mSmartUsim != null){
			endUnBind();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if(mSmartUsim != null) endUnBind();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
            
		switch (requestCode) {
		// END_BIND only unbinds; flag_JOIN retries the copy after a successful join, and other
		// results are ignored.
		case END_BIND:
			endUnBind();
		break;
		case flag_JOIN:
			if (resultCode == RESULT_OK) {
				// 가입 완료 후 인증서 저장을 다시 시도한다
				copyCertToUsim();
			}
			break;
		}
	}    
}
