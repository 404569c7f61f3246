/*
 * Waits for a security token tapped over NFC, then requests a certificate onto it on a background
 * thread and reports success or failure through the blocker result. onCreate reads the CA and
 * request parameters from the intent and builds a main-thread Handler. onResume either sends the
 * user to NFC settings or enables foreground dispatch for IsoDep tags. onNewIntent connects to the
 * tag through TokenControl and starts the worker, guarded by switchFlag. The worker calls
 * ICCardMgr.requestICCardCertificate and posts an OK or fail message; the handler sets the result
 * and finishes.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.ICCardMgr;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;

import kr.or.alvivik.mobiletoken_lib.device_control.TokenControl;
import kr.or.alvivik.smartcard.SecurityToken;

public class TestICCardRequestCertificate extends Activity {

	final static String TAG = SecurityToken.class.getSimpleName();
	private NfcAdapter mNfcAdapter;
	public static final int mCMP_REQUEST = 0x00;
	public static final String mCAaddrKey = "ca_addr_key";
	public static final String mCAportKey = "ca_port_key";
	public static final String mRefNumKey = "ref_num_key";
	public static final String mAuthCodeKey = "auth_code_key";
	public static final String mOptionKey = "option_key";
	public static final String mCANameKey = "ca_name_key";
	public static final String mRANameKey = "ra_name_key";
	public static final String mCATypeKey = "ca_type_key";

	private String mCAaddr;
	private int mCAport;
	private String mRefNum;
	private String mAuthCode;
	private String mCAName;
	private String mRAName;
	private int mCAType;
	private int mOption;
	private Handler mHandler;
	private BlockerActivityResult mBlockerParam;
	private String mResult;
	/**
	 * True while no request runs: cleared when the worker starts and set again by the handler, so
	 * further tag taps in between start no second request.
	 */
	private boolean switchFlag = true;
	private TokenControl mToken = null;
	private IsoDep isoDep = null;
	/**
	 * Used both as Handler message codes and, for failure, as the value given to setBlockerResult.
	 */
	private int mResultForCMPOK = 1;
	private int mResultForCMPFail = 2;
	private Thread CMPThread = null;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmp_progress_dialog);
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		Intent receivedIntent = getIntent();
		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
		// finish only schedules closing, so the rest of onCreate still runs after this branch.
		if (!EnvironmentConfig.mICCardUse){
			Toast.makeText(this, "ICCard사용 모드가 false상태입니다.", Toast.LENGTH_LONG).show();
			mBlockerParam.setBlockerResult(mResultForCMPFail);
			finish();
		}
		// Created on the main thread, so handleMessage runs there and can show a Toast and call
		// finish for the worker.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == mResultForCMPOK) {
					mBlockerParam.setBlockerResult( Activity.RESULT_OK );
					switchFlag = true;
					finish();
				} else if (msg.what == mResultForCMPFail) {
					Toast.makeText(TestICCardRequestCertificate.this, mResult, Toast.LENGTH_LONG).show();
					mBlockerParam.setBlockerResult( mResultForCMPFail );
					switchFlag = true;
					finish();

				}
			}
		};

		Intent intent = getIntent();

		// Missing int extras become -1 and missing strings null; they are passed unchanged to the
		// certificate request.
		mCAport = intent.getIntExtra(mCAportKey, -1);
		mCAaddr = intent.getStringExtra(mCAaddrKey);
		mRefNum = intent.getStringExtra(mRefNumKey);
		mAuthCode = intent.getStringExtra(mAuthCodeKey);
		mOption = intent.getIntExtra(mOptionKey, -1);
		mCAName = intent.getStringExtra(mCANameKey);
		mRAName = intent.getStringExtra(mRANameKey);
		mCAType = intent.getIntExtra(mCATypeKey, -1);

	}
	private void showProgressDialog(){
		
		// A new thread is built on each call; switchFlag keeps calls to one while a request is
		// pending.
		CMPThread = new Thread(new CMPRunnable());

		TextView textView = ( TextView )findViewById( R.id.cmp_msg );
		String str = this.getString( R.string.request_cert_progress_bar_message );
		textView.setText( str );
		CMPThread.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch is turned off on pause so tags are captured only while this activity is in
		// front.
		if (mNfcAdapter != null) {
			if (mNfcAdapter.isEnabled()) {
				mNfcAdapter.disableForegroundDispatch(this);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
			// Above JELLY_BEAN the dedicated NFC settings screen is opened; older versions get the
			// wireless settings screen.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
			} else {
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
		} else {
			if (mNfcAdapter != null) {
				if (mNfcAdapter.isEnabled()) {
					String[][] techList = new String[][] { new String[] {
						IsoDep.class.getName() } };
					// SINGLE_TOP makes a tag reuse this instance and arrive in onNewIntent instead
					// of starting a new activity.
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
					// Null intent filters with this tech list restrict dispatch to tags that
					// support IsoDep.
					mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, techList);
					Toast.makeText(this, "스마트폰에 보안토큰을 터치하세요.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
		Tag mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (mTag != null) {
			isoDep = IsoDep.get(mTag);
			// isoDep is kept in a field because the worker thread reads it for the request.
			mToken = new TokenControl(isoDep);
			if (mToken != null) {
				if (mToken.Connect()) {
					if(switchFlag) {
						showProgressDialog();
						switchFlag = false;
						
					}
				} 
			}
		}
		} catch (Exception e) {
			XSLog.i("[Fail to connect ICCard.]");
		}
			
	}
	
	private class CMPRunnable implements Runnable{
		@Override
		public void run() {
			String pin = "11111111";
			ICCardMgr icCardMgr = new ICCardMgr();
			// mResult is written on the worker thread and read by the handler's fail branch for
			// the Toast text.
			mResult = icCardMgr.requestICCardCertificate(isoDep, pin.getBytes(), 
					(byte)0x12, (byte)0x01, (byte)0x40, (byte)0x01, mCAport, mCAaddr, mRefNum, mAuthCode, mOption, mCAName, mRAName, mCAType,(byte)0x01, "203.0.113.10", 39002);

			// A result starting with "0000" counts as success; null, empty or any other prefix is
			// a failure.
			if( mResult != null && mResult != ""){
				if( mResult.startsWith("0000")){
					mHandler.sendMessage(mHandler.obtainMessage(mResultForCMPOK));
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(mResultForCMPFail));
				}
			}else {
				mHandler.sendMessage(mHandler.obtainMessage(mResultForCMPFail));
			}
		}
		
	}
	
	@Override
	public void finish() {
		// Interrupts a worker still running; whether the request stops depends on how ICCardMgr
		// reacts to the interrupt.
		if( CMPThread != null && CMPThread.isAlive()){
			CMPThread.interrupt();
		}
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}
	@Override
	public void onBackPressed() {
		// Back is ignored while waiting for the token.
	}
}
