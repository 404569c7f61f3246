/*
 * Shows a two-line menu of API tests, built from two string array resources paired by index:
 * titles and function names. SimpleAdapter maps "title" to key_text and "function" to value_text
 * in each row. A tap reads the function name from the row, and only "signDataWithByteArray" opens
 * a screen, XSSSignatureWithByteArray.
 */
package com.nortevia.xecure.ui.menu;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.apitest.XSSSignatureWithByteArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XSSAPITestMenu extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xss_api_test_menu);
		
		List<Map<String, Object>> aTestMenuList = new ArrayList<Map<String, Object>>();
		int[] aColumnViewIDs = new int[] {R.id.key_text, R.id.value_text};
		String[] aColumnNames = new String[] {"title", "function"};
		String[] aTitleList = getResources().getStringArray(R.array.api_test_menu_titles);
		String[] aSubTitleList = getResources().getStringArray(R.array.api_test_menu_functions);

		// The loop runs over the titles, so the functions array must be at least as long or the
		// index goes out of bounds.
		for (int aIndex = 0; aIndex < aTitleList.length; aIndex++)
		{
			Map<String, Object> aTestMenu = new HashMap<String, Object>();
			aTestMenu.put(aColumnNames[0], aTitleList[aIndex]);
			aTestMenu.put(aColumnNames[1], aSubTitleList[aIndex]);
			aTestMenuList.add(aTestMenu);
		}
		
		SimpleAdapter aDataAdapter = 
			new SimpleAdapter(this, aTestMenuList, R.layout.crypto_xecure_smart_cert_detail_info_row, aColumnNames, aColumnViewIDs);
		
		setListAdapter(aDataAdapter);
	}
	

	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pID)
	{
		super.onListItemClick(pListView, pView, pPosition, pID);

		// Assumes the row root is a LinearLayout whose second child is the function TextView,
		// matching the order of aColumnViewIDs.
		LinearLayout aCertListLayout = (LinearLayout) pView;
		TextView aSubTitleTextView = (TextView) aCertListLayout.getChildAt(1);

		// Dispatches on the displayed function text rather than the row position; every other
		// entry does nothing.
		if (aSubTitleTextView.getText().toString().equals("signDataWithByteArray"))
		{
			signDataWithByteArray();
		}
	}
	
	
	private void signDataWithByteArray()
	{
		Intent aIntent = new Intent(this, XSSSignatureWithByteArray.class);
		startActivity(aIntent);
	}
	
}
