/*
 * Builds a media spinner from the config flags, recording each entry's media id in mMediaIDs at
 * the spinner's position. Selecting an entry reloads mCertList with the certificates of every
 * media in that group and rebinds the list. A tapped row launches the password window picked by
 * the keypad flags, carrying the row's media id and certificate values. The password window's
 * answer decides whether this screen closes: a password failure becomes code 23, a result carrying
 * the result key is passed through with its own code, and anything else keeps the list up.
 */
package com.nortevia.xecure.certshare;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.keypad.SignCertPasswordWindowWithXK;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.ui.transkey.SignCertPasswordWindowWithTransKey;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Lists the user certificates of the SD card or app data for export through the certificate-share
 * relay. A tapped row opens the password window in "call_mode_export_certificate_certshare"; that
 * window forwards this screen's request to ExportCertWithCertShare, whose answer is passed on to
 * the browser. A password window that gave up after its tries gives result key 23.
 */
public class SelectExportCertListWithCertShare extends ListActivity {

    /**
     * Request code for the password window. onActivityResult does not check it, and this screen
     * starts no other activity for a result.
     */
    private static final int mPasswordWindowID = 70510;
    private static final int mResultExportFail = 23;

    /**
     * Parallel to the spinner's item list: index i holds the media id of spinner position i.
     */
    private final ArrayList<Integer> mMediaIDs = new ArrayList<Integer>();
    /**
     * Row i of the list adapter is mCertList.get(i), which onListItemClick relies on.
     */
    private final ArrayList<XDetailData> mCertList = new ArrayList<XDetailData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_export_cert_by_xcs);

        ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
        // With neither flag set, both stores are listed with the SD card first, so it is position
        // 0 and is loaded at start.
        if (!EnvironmentConfig.mAppDataOnlyUse)
            addMedia(aItemList, 101, R.drawable.sdcard, "SDCard");
        if (!EnvironmentConfig.mSDCardOnlyUse)
            addMedia(aItemList, 1401, R.drawable.icon, "앱데이터");

        Spinner aSelectMedia = (Spinner) findViewById(R.id.select_media);
        aSelectMedia.setAdapter(new ImageTextSpinnerAdapter(this, aItemList));
        aSelectMedia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setUserCertItems(mMediaIDs.get(position));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setUserCertItems(mMediaIDs.get(0));
    }

    private void addMedia(ArrayList<HashMap<String, Object>> aItemList, int aMediaID, int aImage, String aText) {
        HashMap<String, Object> aItem = new HashMap<String, Object>();
        aItem.put("image", aImage);
        aItem.put("text", aText);
        aItemList.add(aItem);
        mMediaIDs.add(aMediaID);
    }

    private void setUserCertItems(int aMediaGroupID) {
        CertMgr aCertMgr = CertMgr.getInstance();
        int aSearchCondition = EnvironmentConfig.mExcludeExpiredCert ? 25 : 0;
        // The group id is the media id minus one: 101 gives group 100 and 1401 gives 1400, the
        // groups CertMgr.hasCertificate searches. Tab and newline are both delimiters, so either
        // one separates ids.
        StringTokenizer aMediaList = new StringTokenizer(aCertMgr.getMediaList(aMediaGroupID - 1, 1, 1), "\t\n");

        // Cleared first, so switching media replaces the list rather than adding to it.
        mCertList.clear();
        while (aMediaList.hasMoreTokens()) {
            int aMediaID = Integer.parseInt(aMediaList.nextToken());
            // Each media's simple-level tree is parsed into rows tagged with that media id. A row
            // therefore keeps the exact media its certificate sits on, even when a group has
            // several.
            mCertList.addAll(XDetailDataParser.parse(aCertMgr.getCertTree(aMediaID, 2, aSearchCondition, 5, "", null),
                    XDetailData.TYPE_CERT_SIMPLE, aMediaID));
        }
        setListAdapter(new XDetailDataRowAdapter(this, mCertList));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        XDetailData aSelectedCert = mCertList.get(position);
        Intent aIntent;

        // Keypad precedence: TransKey wins over the Xecure keypad, which wins over the plain
        // window.
        if (EnvironmentConfig.mMTransKeyUsage)
            aIntent = new Intent(this, SignCertPasswordWindowWithTransKey.class);
        else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage)
            aIntent = new Intent(this, SignCertPasswordWindowWithXK.class);
        else
            aIntent = new Intent(this, SignCertPasswordWindow.class);

        aIntent.putExtra(SignCertPasswordWindow.mMediaIDKey, aSelectedCert.getMediaID());
        aIntent.putExtra(SignCertPasswordWindow.mSelectedCertDataKey, aSelectedCert.getValueArray());
        aIntent.putExtra(SignCertPasswordWindow.mCallModeKey, SignCertPasswordWindow.mCallModeExportCertificateByCertShare);
        startActivityForResult(aIntent, mPasswordWindowID);
    }

    /** A cancelled password window leaves the list open. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a password failure is rewritten, and it is reported under RESULT_OK like the import
        // screen's codes.
        if (resultCode == SignCertPasswordWindow.RESULT_PASSWD_FAIL) {
            Intent aIntent = new Intent();
            aIntent.putExtra("xecure_smart_result_key", mResultExportFail);
            setResult(RESULT_OK, aIntent);
            finish();
        } else if (data != null && data.hasExtra("xecure_smart_result_key")) {
            setResult(resultCode, data);
            finish();
        }
    }
}
