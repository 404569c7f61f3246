/*
 * Lists the certificates stored on a chosen medium. Tapping one opens a password window, chosen
 * from configuration flags, and that window's result is passed back to the caller. The medium ID
 * comes from configuration flags or from a two-item spinner. setUserCertItems asks CertMgr for the
 * media under that ID and parses each medium's certificate tree into rows. onListItemClick
 * rebuilds the same list to find the tapped certificate, and onActivityResult turns the window's
 * result code into a xecure_smart_result_key value before finishing.
 */
package com.nortevia.xecure.yessign;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.nortevia.sample.R;
import com.nortevia.xecure.XecureSmart;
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

public class SelectExportCertificateList extends ListActivity {
    private int mMediaID = XecureSmart.mDefaultMediaID;
    public static final int mExportCertificateID = 72800;
    
    public static final int MEDIA_SDCARD = 0;
    public static final int MEDIA_APPDATA = 1;
    /**
     * Static, so the ChoiceAction value is shared by every instance; 0 and 2 select the call modes
     * sent on in onListItemClick, and -1 is kept when the extra is absent.
     */
    public static int mCallMode = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.crypto_xecure_smart_cert_mgr_user);
        
        mCallMode = getIntent().getIntExtra("ChoiceAction", -1);
        
        // 101: SD card, 1401: app data
        if (EnvironmentConfig.mSDCardOnlyUse) {
            // If both only-use flags are set, the SD card branch wins.
            mMediaID = 101;
        } else if (EnvironmentConfig.mAppDataOnlyUse) {
            mMediaID = 1401;
        }
        
        setSpinner();
        
        // When the combined SD card/app data mode is off, the list is filled here at once and the
        // media/copy area is collapsed; otherwise the spinner's selection callback fills it.
        if (!EnvironmentConfig.mSDCardAppDataUse) {
            setUserCertItems(mMediaID);            
            
            View aView = findViewById(R.id.media_and_copy_layout);
            // Zero-size layout params collapse the area, since INVISIBLE alone would still keep
            // its space.
            aView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            aView.setVisibility(View.INVISIBLE);            
        }
    }
    
    /**
     * With an only-use flag set, the spinner is collapsed like the media area; otherwise it gets
     * an SD card item and an app data item whose positions 0 and 1 map to media IDs 101 and 1401.
     */
    private void setSpinner() {
        if (EnvironmentConfig.mSDCardOnlyUse || EnvironmentConfig.mAppDataOnlyUse) {
            View aView = findViewById(R.id.select_media);
            aView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            aView.setVisibility(View.INVISIBLE);            
        } else {
            final SelectExportCertificateList list = this;
            final Spinner aSelectStorage = (Spinner) findViewById(R.id.select_media);
            
            // Item order fixes the positions the switch below relies on, so reordering these items
            // means changing the cases too.
            ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> aItem = new HashMap<String, Object>();
            aItem.put("image", R.drawable.sdcard);
            aItem.put("text", "SDCard");
            aItemList.add(aItem);
            
            aItem = new HashMap<String, Object>();
            aItem.put("image", R.drawable.icon);
            aItem.put("text", "앱데이터");
            aItemList.add(aItem);
            
            SpinnerAdapter aAdapter = new ImageTextSpinnerAdapter(this, aItemList); 
            aSelectStorage.setAdapter(aAdapter);
            
            aSelectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {                     
                    switch (position) {
                    case 0:
                        mMediaID = 101;
                        break;
                    case 1:
                        mMediaID = 1401;
                        break;
                    // Any other position keeps the previous medium, and the list is still reloaded
                    // for it.
                    default:
                        break;
                    }
                    
                    list.setUserCertItems(mMediaID);
                }

                public void onNothingSelected(AdapterView<?> parent) {                    
                }
            });        
        }
    }
    
    /**
     * getMediaList is called with the ID minus one (101 gives 100) and returns tab- or
     * newline-separated medium IDs. Each token is parsed, and that medium's certificate tree,
     * fetched with the search condition, becomes XDetailData rows appended in token order. An
     * empty media list gives an empty adapter, and a non-numeric token makes Integer.parseInt
     * throw NumberFormatException.
     */
    private void setUserCertItems(int pMediaID) {
        ArrayList<XDetailData> aXCertDataList = new ArrayList<XDetailData>();
        int aMediaID = pMediaID;
        int aSearchCondition = 0;
        
        if (EnvironmentConfig.mExcludeExpiredCert) {
            aSearchCondition = 25;
        }
        
        CertMgr aCertMgr = CertMgr.getInstance();        
        String aMediaList = aCertMgr.getMediaList(aMediaID - 1, 1, 1);
        StringTokenizer aMediaListTokenizer = new StringTokenizer(aMediaList, "\t\n");
        
        while (aMediaListTokenizer.hasMoreTokens()) {
            // aMediaID is reused for each listed medium, so the parameter only feeds the
            // getMediaList call.
            aMediaID = Integer.parseInt(aMediaListTokenizer.nextToken());
            
            aXCertDataList.addAll(XDetailDataParser.parse(aCertMgr.getCertTree(aMediaID, 2, aSearchCondition, 5, "", null), 
                                                          3, 
                                                          aMediaID));
        }
        
        setListAdapter(new XDetailDataRowAdapter(this, aXCertDataList));
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<XDetailData> aXCertDataList = new ArrayList<XDetailData>();
        super.onListItemClick(l, v, position, id);
        int aMediaID = mMediaID;
        int aSearchCondition = 0;
        
        if (EnvironmentConfig.mExcludeExpiredCert) {
            aSearchCondition = 25;
        }
        
        CertMgr aCertMgr = CertMgr.getInstance();        
        String aMediaList = aCertMgr.getMediaList(aMediaID - 1, 1, 1);
        StringTokenizer aMediaListTokenizer = new StringTokenizer(aMediaList, "\t\n");
        
        while (aMediaListTokenizer.hasMoreTokens()) {
            aMediaID = Integer.parseInt(aMediaListTokenizer.nextToken());
            
            aXCertDataList.addAll(XDetailDataParser.parse(aCertMgr.getCertTree(aMediaID, 2, aSearchCondition, 5, "", null), 
                                                          3, 
                                                          aMediaID));
        }        
        
        XDetailData aSelectedCert = aXCertDataList.get(position);
        Intent aIntent = null;
        
        // The password window is chosen from the keypad flags in this order: basic, TransKey, then
        // either XecureKeypad view mode.
        if (EnvironmentConfig.mBasicKeyUsage) {
            aIntent = new Intent(this, SignCertPasswordWindow.class);
        } else if (EnvironmentConfig.mMTransKeyUsage) {
            aIntent = new Intent(this, SignCertPasswordWindowWithTransKey.class);
        } else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
            aIntent = new Intent(this, SignCertPasswordWindowWithXK.class);
        }
        
        // This is the spinner or configured medium (such as 101), not the per-token medium ID the
        // selected row came from.
        aIntent.putExtra("sign_cert_password_media_id_key", mMediaID);
        aIntent.putExtra("sign_cert_password_selected_cert_data_key", aSelectedCert.getValueArray());
        
        // Call modes other than 0 and 2 send no call_mode_key.
        if (mCallMode == 0) {
            aIntent.putExtra("call_mode_key", "call_mode_export_certificate");
        } else if (mCallMode == 2) {
            aIntent.putExtra("call_mode_key", "call_mode_export_certificate_ex");
        }
        
        
        startActivityForResult(aIntent, 70510);
    }
    

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {        
        
    	if (RESULT_OK ==  resultCode) {   
    		Intent aIntent = getIntent(); 
    		aIntent.putExtra("xecure_smart_result_key", 12);         
    		
    		SelectExportCertificateList.this.setResult(RESULT_OK, aIntent);         
    		
    		finish();
		}
        else if (3 ==  resultCode) {
    		Intent aIntent = getIntent(); 
    		aIntent.putExtra("xecure_smart_result_key", 1); 
    		
    		SelectExportCertificateList.this.setResult(RESULT_OK, aIntent);         
    		
    		finish();
 		}
    	else if (2 ==  resultCode) {
    		Intent aIntent = getIntent(); 
    		aIntent.putExtra("xecure_smart_result_key", 13); 
    		
    		SelectExportCertificateList.this.setResult(RESULT_OK, aIntent);         
    		
    		finish();
 		}
    	else if (6 ==  resultCode) {
    		Intent aIntent = getIntent(); 
    		aIntent.putExtra("xecure_smart_result_key", 13); 
    		
    		SelectExportCertificateList.this.setResult(RESULT_OK, aIntent);         
    		
    		finish();
 		}
    }
 }
