/*
 * Shows the certificates that match the caller's search on one storage medium and returns the
 * user's choice to a thread blocked in BlockerActivityUtil. onCreate reads the request from Intent
 * extras. Picking a medium in the spinner calls setCertItems, which fills mCertList in one of
 * three ways: synchronously from CertMgr for SD card or app data, through the asynchronous
 * SmartUsim listener for USIM, or from an NFC tag delivered to onNewIntent for an IC card. A
 * tapped row opens a password window, and onActivityResult copies that window's answer into
 * mBlockerParam. Each exit goes through finish, which unbinds any USIM service and releases the
 * waiting thread.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.ICCardMgr;
import com.nortevia.xecure.keypad.SignCertPasswordWindowWithXK;
import com.nortevia.xecure.keypad.UsimSignCertPasswordWindowWithXK;
import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.transkey.SignCertPasswordWindowWithTransKey;
import com.nortevia.xecure.ui.transkey.UsimSignCertPasswordWindowWithTranskey;
import com.nortevia.xecure.ui.transkey.XecureSmartChangePasswordWithTransKey;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.usim.UsimSignCertPasswordWindow;
import com.nortevia.xecure.usim.UsimUtil;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;
import com.nortevia.xecure.util.XDetailDataRowAdapterUSIM;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;
import com.privinex.smartusim.SmartUsim;
import com.privinex.smartusim.SmartUsimListener;
import com.privinex.smartusim.SmartUsimResultCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import kr.or.alvivik.mobiletoken_lib.device_control.TokenControl;

/**
 * Certificate selection for the JavaScript bridge (XecureSmart), started as a blocker activity.
 * It lists the certificates of the chosen media that match the caller's search, then opens the
 * password window of that media and keypad (the PIN window for an IC card, the new-password window
 * when renewing; none when enveloping to the certificate) and hands its answer back under the keys
 * XecureSmart reads. Back leaves the result RESULT_CANCELED; a password window that gives up after
 * its tries gives RESULT_PASSWD_FAIL.
 */
public class SignCertSelectWindow extends ListActivity
{
	/**
	 * The value 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the blocked caller can
	 * tell a window that ran out of tries apart from Back and from success.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;

	/**
	 * These are request codes for startActivityForResult. onActivityResult checks only
	 * mPinWindowID; the other codes just keep the windows apart.
	 */
	private static final int mPasswordWindowID = 70510;
	private static final int mChangePasswordWindowID = 78000;
	private static final int mUsimPasswordWindowID = 70520;
	private static final int mPinWindowID = 70600;

	/**
	 * Each call mode is compared with the "call_mode_key" extra. A null or unknown mode gets the
	 * signing description.
	 */
	private static final String mCallModeSign = "call_mode_sign";
	private static final String mCallModeEnvelop = "call_mode_envelop";
	private static final String mCallModeDecryption = "call_mode_decryption";
	private static final String mCallModeRenew = "call_mode_renew";
	private static final String mCallModeRevoke = "call_mode_revoke";

	// Keys of the password windows' answers
	private static final String mWindowPasswordKey = "sign_cert_password_password_key";
	private static final String mWindowOldPasswordKey = "old_cert_password_password_key";
	private static final String mWindowRandomValueKey = "sign_cert_password_random_value_key";
	private static final String mWindowEncryptedDataKey = "sign_cert_password_e_ncrypted_data_key";
	private static final String mWindowNewEncryptedDataKey = "sign_cert_password_new_e_ncrypted_data_key";
	private static final String mWindowUsimSignResultKey = "sign_usim_cert_result";
	/**
	 * When the PIN window leaves this key out, onActivityResult falls back to mSelectedPosition +
	 * 1.
	 */
	private static final String mWindowICCardIndexKey = "sign_cert_index";

	// USIM token service
	private static final String mUsimServerAddress = "203.0.113.10";
	/**
	 * This port is used both for the first bind and for the bind after SmartUsim finishes
	 * installing.
	 */
	private static final int mUsimServerPort = 25189;

	/**
	 * Never null, because getParam returns a fresh result when the Intent has no blocker key. The
	 * blocked starter thread reads it after release.
	 */
	private BlockerActivityResult mBlockerParam;

	private String mCallMode;
	private String mPlainText;
	/**
	 * Starts as the caller's medium (101, the SD card row, when the extra is missing) and is then
	 * replaced by each spinner selection. The IDs are 101 SD card, 1401 app data, 901/902 USIM and
	 * 903 IC card.
	 */
	private int mMediaID;
	private int mCertType;
	private int mSearchType;
	private String mSearchValue;
	private String mSearchSerial;

	/**
	 * Parallel to the spinner rows: row i has medium mMediaIDs.get(i). addMedia appends to both
	 * lists together to keep them in step.
	 */
	private ArrayList<Integer> mMediaIDs = new ArrayList<Integer>();
	/**
	 * Filled by every loading path and shown by whichever adapter is current. onListItemClick
	 * indexes it by row position, so each reload clears it first.
	 */
	private ArrayList<XDetailData> mCertList = new ArrayList<XDetailData>();
	private XDetailData mSelectedData;
	private int mSelectedPosition;

	/**
	 * Non-null only while a USIM medium is selected. unbindUsim resets it to null, and the USIM
	 * callbacks check for that.
	 */
	private SmartUsim mSmartUsim;
	private NfcAdapter mNfcAdapter;
	/**
	 * Kept from the last tag read so the PIN result can hand it to XecureSmart together with the
	 * chosen certificate index.
	 */
	private IsoDep mIsoDep;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_sign_cert_select_window);

		Intent aIntent = getIntent();
		mBlockerParam = BlockerActivityUtil.getParam(this, aIntent);

		mCallMode = aIntent.getStringExtra("call_mode_key");
		mPlainText = aIntent.getStringExtra("sign_plain_text_data");
		// The defaults apply when the caller leaves an extra out. The search value and serial stay
		// null, which disables those filters.
		mMediaID = aIntent.getIntExtra("media_id_key", 101);
		mCertType = aIntent.getIntExtra("cert_type_key", 2);
		mSearchType = aIntent.getIntExtra("media_type_key", 0);
		mSearchValue = aIntent.getStringExtra("search_value_key");
		mSearchSerial = aIntent.getStringExtra("search_serial_key");

		XTopView aTopView = (XTopView) findViewById(R.id.top_view);
		aTopView.setDescription(getString(getDescription(mCallMode)));

		// Without IC card support mNfcAdapter stays null, and enableICCardDispatch and onPause
		// skip NFC entirely.
		if (EnvironmentConfig.mICCardUse)
			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// The list is loaded by the spinner's selection callback in setSpinner, not directly here.
		setSpinner();
	}

	/**
	 * For example, "call_mode_renew" gives the renew text, while "call_mode_sign", null or any
	 * unknown mode gives the signing text.
	 */
	private static int getDescription(String aCallMode)
	{
		if (mCallModeEnvelop.equals(aCallMode))
			return R.string.sign_cert_select_window_encrypt_desc;
		if (mCallModeDecryption.equals(aCallMode))
			return R.string.sign_cert_select_window_decrypt_desc;
		if (mCallModeRenew.equals(aCallMode))
			return R.string.sign_cert_select_window_renew_desc;
		if (mCallModeRevoke.equals(aCallMode))
			return R.string.sign_cert_select_window_revoke_desc;
		return R.string.sign_cert_select_window_sign_desc;
	}

	/**
	 * The media of EnvironmentConfig: SD card and/or app data, then the two USIM vendors and the
	 * IC card when enabled. The caller's media is selected first.
	 */
	private void setSpinner()
	{
		// The order of the addMedia calls fixes both the spinner rows and mMediaIDs.
		ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();

		// With both "only" flags false, which is the default, SD card and app data both appear.
		// Setting either flag drops the other medium.
		if (!EnvironmentConfig.mAppDataOnlyUse)
			addMedia(aItemList, 101, R.drawable.sdcard, "SDCard");
		if (!EnvironmentConfig.mSDCardOnlyUse)
			addMedia(aItemList, 1401, R.drawable.icon, "앱데이터");
		// Both USIM rows share one icon. Only the value passed to SmartUsim.getInstance differs: 2
		// for 901 and 1 for 902.
		if (EnvironmentConfig.mUsimUse) {
			addMedia(aItemList, 901, R.drawable.usim_dream, "유심(드림)");
			addMedia(aItemList, 902, R.drawable.usim_dream, "유심");
		}
		if (EnvironmentConfig.mICCardUse)
			addMedia(aItemList, 903, R.drawable.usim_dream, "ICCARD");

		Spinner aSelectMedia = (Spinner) findViewById(R.id.select_media);
		aSelectMedia.setAdapter(new ImageTextSpinnerAdapter(this, aItemList));
		aSelectMedia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mMediaID = mMediaIDs.get(position);
				setCertItems();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// If the caller's medium is not offered, for example a USIM while mUsimUse is off, indexOf
		// returns -1 and the first row is selected.
		int aPosition = mMediaIDs.indexOf(mMediaID);
		aSelectMedia.setSelection(aPosition >= 0 ? aPosition : 0);
	}

	private void addMedia(ArrayList<HashMap<String, Object>> aItemList, int aMediaID, int aImage, String aText)
	{
		HashMap<String, Object> aItem = new HashMap<String, Object>();
		aItem.put("image", aImage);
		aItem.put("text", aText);
		aItemList.add(aItem);
		mMediaIDs.add(aMediaID);
	}

	private void setCertItems()
	{
		// A bound USIM is unbound before any switch, so a late USIM callback finds mSmartUsim null
		// and does not refill the list for the new medium.
		mCertList.clear();
		if (mSmartUsim != null)
			unbindUsim();
		if (mMediaID == 901 || mMediaID == 902) {
			bindUsim();
		} else if (mMediaID == 903) {
			// The IC card list stays empty until a card is touched; foreground dispatch then
			// routes the tag to onNewIntent.
			setListAdapter(new XDetailDataRowAdapter(this, mCertList));
			enableICCardDispatch();
		} else {
			setStoreCertItems();
		}
	}

	/** Certificates of every SD-card or app-data media that match the caller's search. */
	private void setStoreCertItems()
	{
		CertMgr aCertMgr = CertMgr.getInstance();
		// A local copy, so the caller's search type stays unchanged for the next media switch.
		int aSearchType = mSearchType;

		// Only the default search type 0 becomes 25 when mExcludeExpiredCert is on. A search type
		// the caller chose is kept.
		if (aSearchType == 0 && EnvironmentConfig.mExcludeExpiredCert)
			aSearchType = 25;

		// Each token of the list, split on tabs and newlines, is parsed as the media ID that
		// getCertTree then reads. One spinner row can therefore cover several media.
		StringTokenizer aMediaList = new StringTokenizer(aCertMgr.getMediaList(mMediaID - 1, 1, 1), "\t\n");
		while (aMediaList.hasMoreTokens()) {
			int aMediaID = Integer.parseInt(aMediaList.nextToken());
			String aCertTree = aCertMgr.getCertTree(aMediaID, mCertType, aSearchType, 5, mSearchValue, null);

			for (XDetailData aData : XDetailDataParser.parse(aCertTree, XDetailData.TYPE_CERT_SIMPLE, aMediaID)) {
				// With no serial given, every certificate is kept. Otherwise the match ignores
				// case, so "0A1B" keeps a certificate whose serial is "0a1b".
				if (mSearchSerial == null || mSearchSerial.length() == 0
						|| mSearchSerial.equalsIgnoreCase(aData.getValue(XDetailData.CERT_KEY_SIMPLE.SERIAL)))
					mCertList.add(aData);
			}
		}
		setListAdapter(new XDetailDataRowAdapter(this, mCertList));
	}

	private void bindUsim()
	{
		// The USIM adapter is set over the still-empty list at once. setUsimCertItems fills and
		// resets it when the bind callback arrives.
		setListAdapter(new XDetailDataRowAdapterUSIM(this, mCertList));
		mSmartUsim = SmartUsim.getInstance(this, mSmartUsimListener, "www.certsample.example", "cpCode", mMediaID == 901 ? 2 : 1);
		// If SmartUsim is missing it is installed, and the listener binds on request code 3. If it
		// is present the bind starts now, and request code 1 later loads the list.
		if (!mSmartUsim.isInstalled()) {
			mSmartUsim.install();
		} else {
			mSmartUsim.bindService(mUsimServerAddress, mUsimServerPort);
			// UsimUtil's shared switch is set false after binding and true before unbinding.
			UsimUtil.mSamrtUsimBindSwitch = false;
		}
	}

	private void unbindUsim()
	{
		// A failed unbind is only logged, so a media switch or finish still continues. mSmartUsim
		// is cleared either way.
		try {
			UsimUtil.mSamrtUsimBindSwitch = true;
			mSmartUsim.unbindService();
		} catch (Exception e) {
			XSLog.e("SignCertSelectWindow: " + e);
		}
		mSmartUsim = null;
	}

	/** Request 1: bound, the list is read; request 3: installed, bind now. */
	private SmartUsimListener mSmartUsimListener = new SmartUsimListener() {
		// The listener may be called off the main thread, so list building is posted with
		// runOnUiThread and showToast posts itself. A nonzero result shows the code and vendor
		// code and stops there.
		public void onSmartUsimResult(int requestCode, final SmartUsimResultCode resultCode) {
			if (resultCode.getResultCode() != 0) {
				showToast("USIM : " + resultCode.getResultCode() + "(" + resultCode.getResultCodeVendor() + ")");
			} else if (requestCode == 1) {
				runOnUiThread(new Runnable() {
					public void run() {
						setUsimCertItems();
					}
				});
			} else if (requestCode == 3 && mSmartUsim != null) {
				// Reached only if mSmartUsim is still set, meaning the user has not switched media
				// or finished since the install began.
				mSmartUsim.bindService(mUsimServerAddress, mUsimServerPort);
				UsimUtil.mSamrtUsimBindSwitch = false;
			}
		}
	};

	private void setUsimCertItems()
	{
		// If the service is unavailable, the list keeps the empty USIM adapter set by bindUsim.
		if (mSmartUsim == null || !mSmartUsim.isPossibleService())
			return;
		int aCertCount = mSmartUsim.getCertCount();
		if (aCertCount > 0) {
			// The SmartUsim handle goes to UsimUtil before the conversion call. With zero
			// certificates both steps are skipped and an empty list is shown.
			UsimUtil.setUsim(mSmartUsim);
			mCertList.addAll(XDetailDataParser.parse(UsimUtil.ConvertDreamCertToXS(aCertCount), XDetailData.TYPE_USIM_CERT, mMediaID));
		}
		setListAdapter(new XDetailDataRowAdapterUSIM(this, mCertList));
	}

	private void enableICCardDispatch()
	{
		if (mNfcAdapter == null || !mNfcAdapter.isEnabled())
			return;
		// SINGLE_TOP brings the tag back to this running instance through onNewIntent instead of
		// starting a new screen. The filter accepts only IsoDep tags.
		PendingIntent aPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		mNfcAdapter.enableForegroundDispatch(this, aPendingIntent, null, new String[][] { new String[] { IsoDep.class.getName() } });
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onPause turns dispatch off, so returning to the IC card medium has to turn it back on.
		if (mMediaID == 903)
			enableICCardDispatch();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mNfcAdapter != null && mNfcAdapter.isEnabled())
			mNfcAdapter.disableForegroundDispatch(this);
	}

	/** A touched IC card: its certificates are listed (index i + 1 on the card for row i). */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Tags are ignored unless the IC card medium is selected.
		Tag aTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (aTag == null || mMediaID != 903)
			return;

		// Cleared on every touch, so touching a second card replaces the list instead of adding to
		// it.
		mCertList.clear();
		mIsoDep = IsoDep.get(aTag);
		TokenControl aToken = new TokenControl(mIsoDep);
		if (!aToken.Connect()) {
			showToast("NFC 보안토큰 연결 실패");
			return;
		}
		Bundle aRequest = new Bundle();
		Bundle aResponse = new Bundle();
		aRequest.putString("REQUEST_ACTION", "GET_CERTIFICATE_LIST");
		aToken.Transmit(aRequest, aResponse);
		// The count stays 0 unless RESULT_CODE is "0000". For example, "0000" with CERT_COUNT 3
		// reads indexes 1, 2 and 3.
		int aCount = "0000".equals(aResponse.getString("RESULT_CODE")) ? aResponse.getInt("CERT_COUNT") : 0;

		String aCertList = "";
		ICCardMgr aICCardMgr = new ICCardMgr();
		// Stops at the first index that fails but keeps the entries read so far.
		for (int aIndex = 1; aIndex <= aCount; aIndex++) {
			aRequest.putString("REQUEST_ACTION", "GET_CERTIFICATE");
			aRequest.putInt("CERTIFICATE_INDEX", aIndex);
			aToken.Transmit(aRequest, aResponse);
			if (!"0000".equals(aResponse.getString("RESULT_CODE")))
				break;
			aCertList += aICCardMgr.makeCertificateListFromByteArray(aResponse.getByteArray("CERTIFICATE"), 5);
		}
		aToken.Disconnect();

		// Media ID 903 is stamped on every row so onListItemClick routes it to the PIN window.
		mCertList.addAll(XDetailDataParser.parse(aCertList, XDetailData.TYPE_CERT_SIMPLE, 903));
		setListAdapter(new XDetailDataRowAdapter(this, mCertList));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Routing uses the row's own media ID, not mMediaID, because store rows carry the IDs from
		// getMediaList.
		mSelectedData = mCertList.get(position);
		mSelectedPosition = position;
		int aMediaID = mSelectedData.getMediaID();
		Intent aIntent;
		int aRequestCode;

		// Envelope mode is checked before the media, so a row from any medium returns at once with
		// only its identity fields.
		if (mCallModeEnvelop.equals(mCallMode)) {
			// Enveloping to a certificate needs no password.
			returnSelection(new Intent());
			return;
		}

		// The keypad order is the same in every branch: TransKey first, then the XK keypad in
		// either view, else the basic window.
		if (aMediaID == 901 || aMediaID == 902) {
			if (EnvironmentConfig.mMTransKeyUsage)
				aIntent = new Intent(this, UsimSignCertPasswordWindowWithTranskey.class);
			else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage)
				aIntent = new Intent(this, UsimSignCertPasswordWindowWithXK.class);
			else
				aIntent = new Intent(this, UsimSignCertPasswordWindow.class);
			// The USIM windows receive the bound service, the row position and the plain text to
			// sign.
			aIntent.putExtra("SmartUsim", new SmartUsimParcelable(mSmartUsim));
			aIntent.putExtra("Position", position);
			aIntent.putExtra("sign_plain_text_data", mPlainText);
			aIntent.putExtra("parsed_xdetail_data_key", mSelectedData.getValueArray());
			aRequestCode = mUsimPasswordWindowID;
		} else if (aMediaID == 903) {
			aIntent = new Intent(this, InputPinWindow.class);
			aIntent.putExtra(InputPinWindow.mSelectedCertDataKey, mSelectedData.getValueArray());
			// The card index is the row plus one, matching the 1-based indexes read in
			// onNewIntent.
			aIntent.putExtra(InputPinWindow.mSelectICCertificateIndex, position + 1);
			aRequestCode = mPinWindowID;
		} else if (mCallModeRenew.equals(mCallMode)) {
			if (EnvironmentConfig.mMTransKeyUsage)
				aIntent = new Intent(this, XecureSmartChangePasswordWithTransKey.class);
			else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage)
				aIntent = new Intent(this, XecureSmartChangePasswordWithXK.class);
			else
				aIntent = new Intent(this, XecureSmartChangePassword.class);
			aIntent.putExtra(XecureSmartChangePassword.mMediaIDKey, aMediaID);
			aIntent.putExtra(XecureSmartChangePassword.mSelectedCertDataKey, mSelectedData.getValueArray());
			aIntent.putExtra("call_mode_key", mCallModeRenew);
			aRequestCode = mChangePasswordWindowID;
		} else {
			if (EnvironmentConfig.mMTransKeyUsage)
				aIntent = new Intent(this, SignCertPasswordWindowWithTransKey.class);
			else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage)
				aIntent = new Intent(this, SignCertPasswordWindowWithXK.class);
			else
				aIntent = new Intent(this, SignCertPasswordWindow.class);
			aIntent.putExtra(SignCertPasswordWindow.mMediaIDKey, aMediaID);
			aIntent.putExtra(SignCertPasswordWindow.mSelectedCertDataKey, mSelectedData.getValueArray());
			aIntent.putExtra(SignCertPasswordWindow.mCallModeKey, mCallModeSign);
			aRequestCode = mPasswordWindowID;
		}
		startActivityForResult(aIntent, aRequestCode);
	}

	/**
	 * A password window that was cancelled leaves the list open for another choice. Its answer is
	 * handed on under the keys XecureSmart reads; the USIM signature goes from
	 * "sign_usim_cert_result" to "usim_sign_cert_result".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A failed password window ends the whole selection instead of returning to the list.
		if (resultCode == RESULT_PASSWD_FAIL) {
			mBlockerParam.setBlockerResult(RESULT_PASSWD_FAIL);
			finish();
			return;
		}
		if (resultCode != RESULT_OK || data == null)
			return;

		// Extras the window did not set are passed on as null.
		Intent aResult = new Intent();
		byte[] aPassword = data.getByteArrayExtra(mWindowPasswordKey);
		byte[] aOldPassword = data.getByteArrayExtra(mWindowOldPasswordKey);
		byte[] aRandomValue = data.getByteArrayExtra(mWindowRandomValueKey);

		aResult.putExtra("password_key", aPassword);
		aResult.putExtra("old_password_key", aOldPassword);
		aResult.putExtra("random_value_key", aRandomValue);
		aResult.putExtra("e_ncrypted_data_key", data.getStringExtra(mWindowEncryptedDataKey));
		aResult.putExtra("new_e_ncrypted_data_key", data.getStringExtra(mWindowNewEncryptedDataKey));
		aResult.putExtra("usim_sign_cert_result", data.getStringExtra(mWindowUsimSignResultKey));

		// Only the PIN window hands the tag and the card index to XecureSmart. The default index
		// is the selected row plus one.
		if (requestCode == mPinWindowID)
			XecureSmart.setmToken(mIsoDep, data.getIntExtra(mWindowICCardIndexKey, mSelectedPosition + 1));

		returnSelection(aResult);
		// Wiping happens after returnSelection because setBlockerResult has already copied the
		// Intent, so the caller still gets the bytes.
		XUtil.resetByteArray(aPassword, aOldPassword, aRandomValue);
	}

	private void returnSelection(Intent aResult)
	{
		int aMediaID = mSelectedData.getMediaID();
		boolean aUsim = aMediaID == 901 || aMediaID == 902;
		// USIM rows keep the issuer and serial under different keys. The subject always uses the
		// SIMPLE key.
		String aIssuerRDN = mSelectedData.getValue(aUsim ? XDetailData.CERT_KEY_USIM.ISSUER_RDN : XDetailData.CERT_KEY_SIMPLE.ISSUER_RDN_FULL);
		String aSerial = mSelectedData.getValue(aUsim ? XDetailData.CERT_KEY_USIM.SERIAL : XDetailData.CERT_KEY_SIMPLE.SERIAL);

		aResult.putExtra("media_id_key", aMediaID);
		aResult.putExtra("subject_rdn_key", mSelectedData.getValue(XDetailData.CERT_KEY_SIMPLE.SUBJECT_RDN));
		aResult.putExtra("issuer_rdn_key", aIssuerRDN);
		aResult.putExtra("cert_serial_key", aSerial);
		// The signer's identity for the file search hash (XUtil.getSearchHashValue).
		aResult.putExtra("sign_file_cert_info", aIssuerRDN + "$" + aSerial);

		// The result is stored before finish releases the waiting thread, so the caller never
		// reads it unset.
		mBlockerParam.setBlockerResult(RESULT_OK, aResult);
		finish();
	}

	private void showToast(final String aMessage)
	{
		// Posted to the UI thread because the USIM listener can call this from another thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(SignCertSelectWindow.this, aMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void finish()
	{
		// Every exit passes through here, including Back, since the default back handling calls
		// finish. The waiting thread is always released, with RESULT_CANCELED if nothing was set.
		if (mSmartUsim != null)
			unbindUsim();
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}
}
