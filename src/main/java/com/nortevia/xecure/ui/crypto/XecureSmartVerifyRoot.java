/*
 * Shows a root CA certificate check for the subject RDN passed in the intent. It asks the CertMgr
 * singleton to verify the certificate and displays the RDN together with the string that CertMgr
 * returns.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;

public class XecureSmartVerifyRoot extends Activity {
	/**
	 * Intent extra holding the subject RDN. If the extra is absent, getStringExtra returns null
	 * and null is passed on to CertMgr.
	 */
	public static final String mSubjectRDNKey = "verify_root_cert_subject_rdn_key";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crypto_xecure_smart_cert_verify_root);
		
		Intent aIntent = this.getIntent();
		
		String aSubjectRDN = aIntent.getStringExtra(mSubjectRDNKey);
		String aRootCertHash = this.verifyRootCert(aSubjectRDN);
		
		TextView aSubjectRDNView = (TextView)findViewById(R.id.cert_subject_rdn);
		aSubjectRDNView.setText(aSubjectRDN);
		
		TextView aHashView = (TextView)findViewById(R.id.hash_value);
		aHashView.setText(aRootCertHash);
	}

	/**
	 * Verify a Root CA Certificate.
	 * 
	 * @param aSubjectRDN
	 * @return Root Certificate verification parameter.
	 */
	private String verifyRootCert(String aSubjectRDN) {

		CertMgr aCertMgr = CertMgr.getInstance();
		// The returned string is not interpreted here; onCreate shows it unchanged in the
		// hash_value view.
		String aResult = aCertMgr.verifyRootCaCert(1,
				14, aSubjectRDN);

		return aResult;
	}
}
