/*
 * Shows the details of one session, chosen by the gateway address passed in the intent, as a
 * four-row list. setDetailInfo fetches the session detail from SessionMgr, keeps the first four
 * values of the first parsed record for the rows, and parses the server and client certificates
 * for later use. The adapter labels each row from mMainMsg and fills its text from
 * mSessionDetailInfo, and tapping a certificate row opens XecureSmartCertDetailInfo with the
 * parsed values. The top button deletes the session and closes.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.SessionMgr;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

public class XecureSmartSessionDetail extends ListActivity{

	public static final int mXecureSmartSessionDetailID = 71100;
	public static final String mXgateKey = "xgate_key";
	/**
	 * Row labels, one for each list position from 0 to 3; their order must match the indexes used
	 * in mSessionDetailInfo and onListItemClick.
	 */
	private static final String[] mMainMsg = {"세션 상태", "연결 시간", "서버 인증서", "사용자 인증서"};
	

	private SessionMgr mSessionMgr;
	private String mCurXgateAddr;
	private TextView mSessionDetailView;
	private String[] mSessionDetailInfo;
	private XDetailData mXDetailData;
	private XDetailData mServerCertData;
	private XDetailData mClientCertData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Obtained before super.onCreate and before setDetailInfo, which depends on it.
		mSessionMgr = SessionMgr.getInstance();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.crypto_xecure_smart_session_detail);

		mSessionDetailView = (TextView)findViewById(R.id.xgate_addr);
		// Runs before the adapter is set, because getView reads mSessionDetailInfo.
		setDetailInfo();
		
		setListAdapter(new SessionDetailInfoAdapter(this));

		Button aImageButton = (Button)findViewById(R.id.top_right_button);
		XecureSmartSessionDetail detail = this;	//this 객체를 inner class로 전달하기 위해.
		aImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				detail.onClickTopButton();
			}
		});
	}
	
	//오른쪽 위 버튼 누를 때 호출됨.
	protected void onClickTopButton() {
		Intent aIntent = new Intent();
		// Only a return of 0 sets RESULT_OK with the delete flag; otherwise the activity finishes
		// with no result set, which Android reports as RESULT_CANCELED.
		if(mSessionMgr.deleteSession(mCurXgateAddr) == 0){
			aIntent.putExtra("is_delete_session_succeed_key", true);
			setResult(RESULT_OK, aIntent);
		}
		finish();
	}

	public void setDetailInfo() {
		Intent aIntent = getIntent();
		mCurXgateAddr = aIntent.getStringExtra(mXgateKey);
		String aDetailInfo = mSessionMgr.getSessionDetail(mCurXgateAddr);
		// Parsed with type 2, and at least one record is expected, since only get(0) is kept.
		mXDetailData = XDetailDataParser.parse(aDetailInfo, 2).get(0);
		
		mSessionDetailView.setText(mCurXgateAddr);
		
        // Position i of the list shows value i, so position 3 holds the client certificate value
        // that onListItemClick checks for emptiness.
        mSessionDetailInfo = new String[4];
        mSessionDetailInfo[0] = mXDetailData.getValue(0);
        mSessionDetailInfo[1] = mXDetailData.getValue(1);
        mSessionDetailInfo[2] = mXDetailData.getValue(2);
        mSessionDetailInfo[3] = mXDetailData.getValue(3);
        
        //detail data로 객체 생성
        String aServerCert = mSessionMgr.getSessionServerCert(mCurXgateAddr);		//세션서버의 인증서를 String bytes 의 형태로 전달
		String aClientCert = mSessionMgr.getSessionClientCert(mCurXgateAddr);
		// Both certificates are parsed with type 0 and kept for the detail screen opened from rows
		// 2 and 3.
		mServerCertData = XDetailDataParser.parse(aServerCert, 0).get(0);
		mClientCertData = XDetailDataParser.parse(aClientCert, 0).get(0);
	}
	
	
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent aResultIntent = new Intent(this, XecureSmartCertDetailInfo.class);
        // Rows 0 and 1 have no action; row 3 opens only when its value is non-empty, so an empty
        // string at index 3 makes the tap do nothing.
        switch ( position ){
        case 2:		//서버인증서 클릭시
        	aResultIntent.putExtra("parsed_xdetail_data_key", mServerCertData.getValueArray());
		    startActivity(aResultIntent);
		    break;
        case 3:		//사용자 인증서 클릭시
        	if ( mSessionDetailInfo[3].length() != 0 ){
        		aResultIntent.putExtra("parsed_xdetail_data_key", mClientCertData.getValueArray());
        		startActivity(aResultIntent);
        	}
        	break;
        }
	}
	
	
	
	private class SessionDetailInfoAdapter extends ArrayAdapter<String>{
		Activity mContext;
		public SessionDetailInfoAdapter(Activity context) {
			super(context,R.layout.session_detail_data_row,mMainMsg);
			mContext = context;			
		}

		public View getView(int position, View convertView, ViewGroup parent){
			View aRowView = convertView;
			SessionsRowItemHolder aSessionsRowItemHolder;
			// Rows are inflated once and then reused through the holder stored in the view's tag,
			// so a reused row skips the findViewById lookups.
			if (aRowView == null) {
				LayoutInflater aInflater = mContext.getLayoutInflater();
				aRowView = aInflater.inflate(R.layout.session_detail_data_row, null);
				aSessionsRowItemHolder = new SessionsRowItemHolder();
				aSessionsRowItemHolder.aMainMsg = (TextView)aRowView.findViewById(R.id.main_msg);
				aSessionsRowItemHolder.aSubMsg= (TextView)aRowView.findViewById(R.id.sub_msg);
				aRowView.setTag(aSessionsRowItemHolder );
			}else{
				aSessionsRowItemHolder = (SessionsRowItemHolder) aRowView.getTag();
			}
			
			aSessionsRowItemHolder.aMainMsg.setText(mMainMsg[position]);
			
			// Row 0 maps its value to one of two strings: "0" selects annonymous_ssl, and any
			// other value, including null, selects user_ssl.
			if ( position == 0 ) {
				if ("0".equals(mSessionDetailInfo[0])) {
					aSessionsRowItemHolder.aSubMsg.setText(R.string.annonymous_ssl);
				} else {
					aSessionsRowItemHolder.aSubMsg.setText(R.string.user_ssl);
				}
			}else{
				aSessionsRowItemHolder.aSubMsg.setText(mSessionDetailInfo[position]);
			}
			return aRowView;
		}
		private class SessionsRowItemHolder{
			TextView aMainMsg;
			TextView aSubMsg;
		}
	}

}
