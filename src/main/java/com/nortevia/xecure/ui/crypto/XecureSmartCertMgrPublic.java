/*
 * Lists the public certificates from CertMgr and opens a slide-in menu of operations for the
 * tapped one. The displayed list comes from getCertTree with fourth argument 5, parsed in mode 3.
 * A tap re-reads the tree with 0, parsed in mode 0, and takes the entry at the tapped position.
 * XecureSmartCertMgrMenu fills the panel, and refreshCertList lets outside code reload the list.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;

import java.util.ArrayList;

public class XecureSmartCertMgrPublic extends ListActivity {
	public static final int mXecureSmartCertMgrPublicID = 72300;

	private ArrayList<XDetailData> mPublicCertList;

	private XSlideMenuPanel mXSlideMenuPanel;

	/**
	 * Position of the last tapped row, -1 before any tap, so the first tap always counts as a new
	 * row.
	 */
	private int mSelectedPostion = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_cert_mgr_public);

		mXSlideMenuPanel = (XSlideMenuPanel) findViewById(R.id.xslide_panel_menu);
		getPublicCertList();
	}

	private void getPublicCertList() {
		String aCertData = CertMgr.getInstance().getCertTree(1, 1, 30, 5, "", null);
		mPublicCertList = XDetailDataParser.parse(aCertData, 3);
		setListAdapter(new XDetailDataRowAdapter(this, mPublicCertList));
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long rowId) {
		super.onListItemClick(listView, view, position, rowId);

		// Both reads must list certificates in the same order, because the tapped position indexes
		// this second list; this also replaces mPublicCertList with the mode 0 list until the next
		// refresh.
		String aCertList = CertMgr.getInstance().getCertTree(1, 1, 30, 0, "", null);
		mPublicCertList = XDetailDataParser.parse(aCertList, 0);
		XDetailData aSelectedCert = mPublicCertList.get(position);

		XecureSmartCertMgrMenu.getInstance(this).setCertOperationMenu(1, aSelectedCert, 1, mXSlideMenuPanel);

		// Tapping a new row hides the panel first, so toggle starts from hidden; tapping the same
		// row again toggles it from its current state.
		if (mSelectedPostion != position) {
			mXSlideMenuPanel.hide();
		}

		mXSlideMenuPanel.toggle();
		mSelectedPostion = position;
	}

	public void refreshCertList() {
		getPublicCertList();
	}

	@Override
	protected void onPause() {
		mXSlideMenuPanel.hide();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open panel and consumes the key; only when the panel is hidden does
		// the activity handle back.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			XSlideMenuPanel aPanel = (XSlideMenuPanel) findViewById(R.id.xslide_panel_menu);

			if (!aPanel.isHide()) {
				aPanel.untoggle();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
