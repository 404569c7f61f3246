/*
 * Lists each non-empty field of a certificate's detail data as a key and value row, with the value
 * at index 2 as the title. Tapping a row switches its value between one ellipsized line and the
 * full wrapped text.
 */
package com.nortevia.xecure.usim;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.util.XDetailData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsimCertSeeDetailInfo extends ListActivity {        
    public static final String mParsedXDetailDataKey	= "parsed_xdetail_data_key";
    public static final String mCertLocationKey	= "cert_location_key";
        
    public static final int mXecureSmartCertDetailInfoID	= 73000;

    private XDetailData mCertDataInfo = null;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.usim_cert_detail_info);
                        
        setData();
    }
    
    /**
     * Builds the title and one list row per usable field from the string array extra.
     */
    private void setData() {
        String[] aStringArrayExtra = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
       
        // Builds the data with type argument 4, the same one UsimCertDelete uses for these
        // strings.
        this.mCertDataInfo = new XDetailData(aStringArrayExtra, 4);
        TextView aMainText = (TextView)findViewById(R.id.main_msg);
        aMainText.setText(this.mCertDataInfo.getValue(2));
        
        List<Map<String, Object>> aResources = new ArrayList<Map<String, Object>>();
        Map<String, Object> aRow;
        
        
        // Starts at index 1, so index 0 never becomes a row, and stops at the raw array length;
        // null or empty values are skipped, so an array of 10 with index 3 empty gives 8 rows.
        for (int i = 1; i < aStringArrayExtra.length; i++) {
            if (this.mCertDataInfo.getValue(i) != null && !"".equals(this.mCertDataInfo.getValue(i))) {
                aRow = new HashMap<String, Object>();
                aRow.put("keyText", this.mCertDataInfo.getKeyText(i));
                aRow.put("valueText", this.mCertDataInfo.getValue(i));
                aResources.add(aRow);
            }
        }
                
        // The "keyText" and "valueText" map entries bind to the key_text and value_text views of
        // each row.
        setListAdapter(new SimpleAdapter(this, aResources, R.layout.crypto_xecure_smart_cert_detail_info_row,
                new String[] {"keyText", "valueText"}, new int[] {R.id.key_text, R.id.value_text}));
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Requires the row root to be a LinearLayout whose second child is the value TextView.
        LinearLayout aRowView = (LinearLayout)v;
        TextView aValueText = (TextView)aRowView.getChildAt(1);
        // An end-ellipsized value is expanded to multi-line with no ellipsis; any other state is
        // collapsed back to one end-ellipsized line.
        if (TextUtils.TruncateAt.END.equals(aValueText.getEllipsize())) {
            aValueText.setSingleLine(false);
            aValueText.setEllipsize(null);
        } else {
            aValueText.setSingleLine(true);
            aValueText.setEllipsize(TextUtils.TruncateAt.END);
        }
    }    
}
