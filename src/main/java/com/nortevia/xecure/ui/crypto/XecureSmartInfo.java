/*
 * Shows the crypto core's version, taken from XUtil, in the info screen's description text.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.util.XUtil;

/**
 * About box of the slide menu: shows the crypto core's version.
 */
public class XecureSmartInfo extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crypto_xecure_smart_info);

        TextView aDesc = (TextView) findViewById(R.id.desc);
        // The version fills the format argument of the xecure_smart_version string resource.
        aDesc.setText(getString(R.string.xecure_smart_version, XUtil.getVersion()));
    }
}
