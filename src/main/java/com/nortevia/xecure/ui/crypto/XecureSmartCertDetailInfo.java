/*
 * Shows one certificate's fields as a key/value list, then checks the certificate in the
 * background and swaps a spinning icon for a result icon and message. onCreate fills the list from
 * the string array passed under mParsedXDetailDataKey, then posts SelectCert_VerifyTask to run 200
 * ms later. The task reads mCertDataInfo and mCertLocation, so setData must run before it starts.
 * Tapping a row switches its value between one cut-off line and the full text.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XecureSmartCertDetailInfo extends ListActivity {
	private XDetailData mCertDataInfo;

	public static final int mXecureSmartCertDetailInfoID = 73000;
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
	public static final String mCertLocationKey = "cert_location_key";
	/**
	 * Storage location handed to verifyCert; it is the SD card location when the caller sends no
	 * mCertLocationKey extra.
	 */
	private int mCertLocation;

	private CertMgr mCertMgr = CertMgr.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_cert_detail_info);
		setData();

		// The Handler is made on the UI thread, so the Runnable, and with it AsyncTask.execute,
		// runs on that thread 200 ms after onCreate posts it.
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new SelectCert_VerifyTask().execute();
            }
        }, 200);
	}

	private void setData() {
		String[] aStringArrayExtra = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
		mCertDataInfo = new XDetailData(aStringArrayExtra, 0);
		mCertLocation = getIntent().getIntExtra(mCertLocationKey, XecureSmartCertMgr.mCERT_LOCATION_SDCARD);

		TextView aMainText = (TextView) findViewById(R.id.main_msg);
		// Index 7 is the value shown as the main message, and the same value is passed to
		// verifyCert in the background task.
		aMainText.setText(mCertDataInfo.getValue(7));

		List<Map<String, Object>> aResources = new ArrayList<Map<String, Object>>();
		// The loop starts at 1, so entry 0 never gets a row, and null or empty values are skipped;
		// a 10-entry array with two empty values among indexes 1 to 9 gives 7 rows.
		for (int i = 1; i < aStringArrayExtra.length; i++) {
			if (mCertDataInfo.getValue(i) != null && !"".equals(mCertDataInfo.getValue(i))) {
				Map<String, Object> aRow = new HashMap<String, Object>();
				aRow.put("keyText", mCertDataInfo.getKeyText(i));
				aRow.put("valueText", mCertDataInfo.getValue(i));
				aResources.add(aRow);
			}
		}
		setListAdapter(new SimpleAdapter(this, aResources,
				R.layout.crypto_xecure_smart_cert_detail_info_row
				, new String[] { "keyText", "valueText" }
				, new int[] { R.id.key_text, R.id.value_text }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Relies on the row layout being a LinearLayout whose second child is the value TextView;
		// any other view here makes the cast throw ClassCastException.
		LinearLayout aRowView = (LinearLayout) v;
		TextView aValueText = (TextView) aRowView.getChildAt(1);

		// A value cut off at the end is expanded to full multi-line text; any other state is
		// folded back to one line ending in an ellipsis.
		if (TextUtils.TruncateAt.END.equals(aValueText.getEllipsize())) {
			aValueText.setSingleLine(false);
			aValueText.setEllipsize(null);
		} else {
			aValueText.setSingleLine(true);
			aValueText.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	private class SelectCert_VerifyTask extends AsyncTask<Void, Void, Integer> {
		private ImageView mIcon;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mIcon = (ImageView) findViewById(R.id.icon);
			mIcon.setImageResource(R.drawable.indeterminate_spinner);
			Animation aRotateAnimation = AnimationUtils.loadAnimation(XecureSmartCertDetailInfo.this, R.anim.animation_rotate);
			mIcon.startAnimation(aRotateAnimation);
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// verifyCert runs off the UI thread, and its return value always replaces the -1 start
			// value.
			int aVerifyCertResult = -1;
			aVerifyCertResult = mCertMgr.verifyCert(mCertLocation
					, XecureSmartCertMgr.mCERT_TYPE_ALL
					, mCertDataInfo.getValue(7)
					, XecureSmartCertMgr.mCERT_CONTENT_LEVEL_FULL);
			return aVerifyCertResult;
		}
		@Override
		protected void onPostExecute(Integer result) {
			int aVerifyCertResult = result;

			mIcon = (ImageView) findViewById(R.id.icon);
			TextView aSubText1 = (TextView) findViewById(R.id.sub_msg1);
			TextView aSubText2 = (TextView) findViewById(R.id.sub_msg2);
			// 0, 1: 정상 표시 / 2: 폐지 / 그 외: 오류
			if (aVerifyCertResult == 0 
					|| aVerifyCertResult == 1) {
				mIcon.setImageResource(R.drawable.cert_verify_ok);
				aSubText1.setText(getString(R.string.cert_detail_info_verify_normal_decorated));
				aSubText2.setText(getString(R.string.cert_detail_info_verify_sub_normal_decorated));
			} else if (aVerifyCertResult == 2) {
				// Result 2 changes only the icon and leaves both sub messages as the layout set
				// them.
				mIcon.setImageResource(R.drawable.cert_verify_revoke);
			} else {
				// Any code other than 0, 1 or 2, such as -1, shows the error string with the
				// message from XCoreUtil.lastErrMsg().
				mIcon.setImageResource(R.drawable.cert_verify_error);
				aSubText1.setText(getString(R.string.cert_detail_info_error_decorated));
				aSubText2.setText((new XCoreUtil()).lastErrMsg());
			}
			// Stops the rotation started in onPreExecute so the result icon stays still.
			mIcon.clearAnimation();
			super.onPostExecute(result);
		}
	}
}
