/*
 * Lists the current sessions held by the SessionMgr singleton and lets the user open one of them
 * in XecureSmartSessionDetail. setSessionInfo parses the session list string into records and
 * copies each record's first three values into three parallel arrays, which the inner adapter
 * reads by row position. Tapping a row sends that row's gateway address to the detail screen. When
 * the detail screen returns RESULT_OK with its delete flag set, the arrays and adapter are
 * rebuilt. Pressing back always reports RESULT_CANCELED.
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
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.SessionMgr;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

import java.util.ArrayList;

public class XecureSmartSessionList extends ListActivity
{	
	public static final int mXecureSmartSessionListID = 71200;
	/**
	 * Boolean extra that the detail screen's result intent carries; onActivityResult reads it with
	 * a default of false, so a missing extra counts as no deletion.
	 */
	public static final String mIsDeleteSessionSucceedKey = "is_delete_session_succeed_key";
	
	private ListView mListView;
	/**
	 * Parallel arrays of equal length: index i in each one describes the same session. The adapter
	 * is backed by mSessions.
	 */
	private String[] mSessions;
	private String[] mUsers;
	private String[] mXgateAddr;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crypto_xecure_smart_session_list);
        
        mListView = getListView();
        
        setSessionInfo();
    }
    
    /**
     * Rebuilds all three arrays and installs a new adapter on each call. For example, a list that
     * parses into 2 records gives arrays of length 2 and a two-row list.
     */
    public void setSessionInfo()
    {
		String aCurItem, aCurDN, aCurUser, aXgateAddr;
    	
    	SessionMgr aSessionMgr = SessionMgr.getInstance();
		aCurItem = aSessionMgr.getSessionList();
		
		// An empty session list string sets empty arrays and an empty adapter.
		if(!"".equals(aCurItem))
		{
			// Parsing the Session List
			ArrayList<XDetailData> aXSessionData = XDetailDataParser.parse(aCurItem, 1);
			
			mSessions = new String[aXSessionData.size()];
	        mUsers = new String[aXSessionData.size()];
	        mXgateAddr = new String[aXSessionData.size()];

	        for(int i = 0; i < aXSessionData.size(); ++i)
	        {
	        	// Value 0 is the gateway address sent to the detail screen, value 1 is the DN
	        	// shown as the row title, and value 2 is the user.
	        	aXgateAddr = aXSessionData.get(i).getValue(0);
	        	aCurDN = aXSessionData.get(i).getValue(1);
	    		aCurUser = aXSessionData.get(i).getValue(2);
	        	
	        	mXgateAddr[i] = aXgateAddr;
	        	mSessions[i] = aCurDN;
	        	mUsers[i] = aCurUser;
	        }
	        // The adapter is created only after the arrays are filled, because its constructor
	        // hands the current mSessions array to ArrayAdapter. Reassigning the field later does
	        // not change an existing adapter, so each rebuild needs a new one.
	        setListAdapter(new SessionListAdapter(this));
		}
		else
		{
			mSessions = new String[0];
			mUsers = new String[0];
			mXgateAddr = new String[0];
			setListAdapter(new SessionListAdapter(this));
		}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	// The item at this position is the DN string from mSessions; rows with an empty DN do
    	// nothing. The same position indexes mXgateAddr.
    	String aSelectedMenuItem = (String)l.getItemAtPosition(position);
    	
    	if(aSelectedMenuItem.length() != 0)
    	{
    		Intent aIntent = new Intent(this, XecureSmartSessionDetail.class);
    		aIntent.putExtra("xgate_key", mXgateAddr[position]);
	        startActivityForResult(aIntent, XecureSmartSessionDetail.mXecureSmartSessionDetailID);
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch(requestCode)
    	{
    	case XecureSmartSessionDetail.mXecureSmartSessionDetailID:
    		// The list is refreshed only for an OK result with the delete flag set; any other
    		// result leaves the list as it is.
    		if (RESULT_OK == resultCode)
			{
    			// Delete session on XSmart Session
    			if(data.getBooleanExtra(mIsDeleteSessionSucceedKey, false))
    			{
    				// Refresh the session list.
    				mListView.removeAllViewsInLayout();
    				setSessionInfo();
    			}
			}
    		break;
    	}
    }
    
    private class SessionListAdapter extends ArrayAdapter<String>
    {
    	Activity mContext;

    	public SessionListAdapter(Activity context)
    	{
    		// ArrayAdapter takes its count from the mSessions array passed here, so there is one
    		// row per parsed session.
    		super(context, R.layout.session_data_row, mSessions);
    		mContext = context;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		// A freshly inflated row stores its holder in the view tag, so a recycled row skips
    		// the findViewById lookups.
    		View aRowView = convertView;
    		SessionsRowItemHolder aSessionsRowItemHolder;

    		if(null == aRowView)
    		{
    			LayoutInflater aInflater = mContext.getLayoutInflater();
    			aRowView = aInflater.inflate(R.layout.session_data_row, null);
    			
    			aSessionsRowItemHolder = new SessionsRowItemHolder();
    			aSessionsRowItemHolder.aDN = (TextView)aRowView.findViewById(R.id.dn_value);
    			aSessionsRowItemHolder.aCN = (TextView)aRowView.findViewById(R.id.user_value);

    			aRowView.setTag(aSessionsRowItemHolder);
    		}
    		else
    		{
    			aSessionsRowItemHolder = (SessionsRowItemHolder)aRowView.getTag();
    		}
    		
    		aSessionsRowItemHolder.aDN.setText(mSessions[position]);
    		
    		// A row with an empty user but a non-empty DN shows the anonymous-user string; when
    		// both are empty, the empty user text is shown.
    		if(mUsers[position].length() == 0 && mSessions[position].length() != 0)
    		{
    			aSessionsRowItemHolder.aCN.setText(R.string.anonymous_user);
    		}
    		else
    		{
    			aSessionsRowItemHolder.aCN.setText(mUsers[position]);
    		}

    		return aRowView;
    	}	

    	private class SessionsRowItemHolder
    	{
    		TextView aDN;
    		TextView aCN;
    	}
    }
    
    @Override
	public void onBackPressed()
	{
    	setResult(RESULT_CANCELED);
		finish();
	}
}
