/*
 * An Activity that signs the text typed on screen with a certificate and private key that are
 * embedded as Base64 strings. On each button press, saveCertificate writes both to a scratch
 * directory in app storage, imports them through CertMgr, removes the files, and records the
 * returned subject DN in mSubjectRDN. That DN is used to look the certificate up and build a
 * password window. onActivityResult then reads the window's reply, signs with
 * SignEnvelopMgr.signDataCMS, shows the outcome in mSignatureResult, and deletes the imported
 * certificate by the same DN.
 */
package com.nortevia.xecure.ui.apitest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecure.keypad.SignCertPasswordWindowWithXK;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.ui.transkey.SignCertPasswordWindowWithTransKey;
import com.nortevia.xecure.util.Base64;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XSSSignatureWithByteArray extends Activity {
	/**
	 * Base64 text of the signing certificate; saveCertificate decodes it and writes the DER bytes
	 * to signCert.der.
	 */
	private final String mCertificateString = "MIIFqDCCBJCgAwIBAgIDQDiTMA0GCSqGSIb3DQEBCwUAMFcxCzAJBgNVBAYTAmtyMRAwDgYDVQQKDAd5ZXNzaWduMRUwEwYDVQQLDAxBY2NyZWRpdGVkQ0ExHzAdBgNVBAMMFnllc3NpZ25DQS1UZXN0IENsYXNzIDMwHhcNMTYwMjAzMTUwMDAwWhcNMTYwMzA0MTQ1OTU5WjBtMQswCQYDVQQGEwJrcjEQMA4GA1UECgwHeWVzc2lnbjEUMBIGA1UECwwLcGVyc29uYWw0SUIxDzANBgNVBAsMBuuzuOygkDElMCMGA1UEAwwc7JWE67mgKCkwMDkwMDQ0MTYwMTA0MjY3MDI2OTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALe4IvN8W4AX6cPW4JOJLsPCNs5aHl4ZqbOyzbwvPwQpIIj4bDJGn5b0wU+3uLLNdjK0767jjyJNEYEXaQw+YLwlIpkBZoCJyz/bDHOllnfqI1hJU2YRH8TCBb1wiveGZr3lD1Aw7u5ge+AG/P/vkN6SLXBn2A/Ycp/hpyBCHpcCpEFH9LbZG80vaqs0vkLodzJ6wKCoqgSaItc0miCrlbZvSOmncDAA+vFTUpM+fdBa6bVCraV0C+ZLVf2E+DETxAzJPpoi62amp7dEmMGMve/lY46nd21c0jOIfAOF2iHcqSMlJitaR8WWMQD10kz9wn11aYwtG5BJY5AKjsKLT/kCAwEAAaOCAmUwggJhMIGTBgNVHSMEgYswgYiAFHD6fYPDRR8Umu/wKD4TjF27BQuUoW2kazBpMQswCQYDVQQGEwJLUjENMAsGA1UECgwES0lTQTEuMCwGA1UECwwlS29yZWEgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkgQ2VudHJhbDEbMBkGA1UEAwwSS2lzYSBUZXN0IFJvb3RDQSA2ggEIMB0GA1UdDgQWBBT1kPmeKEdIPsqUZGBd9dhKE2vxKjAOBgNVHQ8BAf8EBAMCBsAwfgYDVR0gAQH/BHQwcjBwBgkqgxqMmkUBAQQwYzAwBggrBgEFBQcCAjAkHiLHdAAgx3jJncEcspQAIMLc1djGqQAgx3jJncEcx4WyyLLkMC8GCCsGAQUFBwIBFiNodHRwOi8vc25vb3B5Lnllc3NpZ24ub3Iua3IvY3BzLmh0bTBlBgNVHREEXjBcoFoGCSqDGoyaRAoBAaBNMEsMBuyVhOu5oDBBMD8GCiqDGoyaRAoBAQEwMTALBglghkgBZQMEAgGgIgQgzQDk9GJZhb4ci9lzVJvKPCsrmdiMfe1vzpF+uZYWup8wdQYDVR0fBG4wbDBqoGigZoZkbGRhcDovL3Nub29weS55ZXNzaWduLm9yLmtyOjYwMjAvb3U9ZHAxN3AxMSxvdT1BY2NyZWRpdGVkQ0Esbz15ZXNzaWduLGM9a3I/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdDA8BggrBgEFBQcBAQQwMC4wLAYIKwYBBQUHMAGGIGh0dHA6Ly9zbm9vcHkueWVzc2lnbi5vci5rcjo0NjEyMA0GCSqGSIb3DQEBCwUAA4IBAQBgMUcAcDILL1rtdYwSQP/GvOzMqZgFCJzOqTGxFh6C1R0EFuTh+aW16UyGiHxzpDGwadMpInnAgUAEfXR5DF2qeDoj/K+zENUrp84gJJoASymBz3nKw/xvAWPK+0+hPiYHWDvhefpNmTiZoCr97mXOFFMjPl7bj5BcLessBh48kK+/g/aaEJKMBpn8Nf3OQZojEe8yMR9CxfKMuZsC/U4EtvzW1EUzBZooE6GUQdL2ErieXYtzTHFLj695KVpAVQ0f2pQSTpHD1JOZoOEAk8GpC0RAj3X9XHnU2LpFXf+7F+c0SJgnfDRrqsQMtzCbAodBzabX7PvXnLcV5ME4qda2";
	/**
	 * Base64 text of the private key; saveCertificate decodes it and writes the bytes to
	 * signPri.key.
	 */
	private final String mKeyString = "MIIFEDAaBggqgxqMmkQBDzAOBAjGP3M7zB+qAwICCAAEggTw5p++60pvP3U4QKuYKefiDFsT8cD7BWBFMJng6qvFnSxznV95WqyhX2aD/8BlYEWIuatPFC5Mb97SzUOs18+8bRXUeEjiaBQjZyGVwY675twceKM6kEjSbiBxiX6eY1hczGsfB/CYbSmZEBJnffEEC7xzYLunahYX6hy0t0A9mTycmAbwPtUl5qw/LLJ6OsH/ODxoU36uiFTTOrS2BNMScqzWorXiiPr4BvQzGOLOtpzUAScQKAEEdS2Aofffd/p/XkIQP6t0mdHRUAfXd3LE+2fbOZ1CMMFqwbWfnOpqVCB9ZkKYcmRO3qDMTRKPO5hVnbjHRDb3NUb8Ni9nQblgK22kxOS9aI8VCqqW4kTnsADnYrxeJCYLy28M989aXASNe2xH2nMti9E/93nQfg1WAvCuuHMUCcv5mW+ubAYFU2bannCvT+gsBo4+3DNyDAnf8MPBq2WAOMrlYDpkIGTtvJ+AlLYaUsutCWNUbMa4ISKf7J43FdA8drHPvnngO8h8JGKhk0yL/GO7BdpwejuumBhOL9zB+6ibIt3E4l/z0MuJnJrYiNIeASMofCKrGc4TYNEtGluI+xiXpW8ZORH1l/fmATDvxHDEf01FTXZPCERRsAbX/rai63nBVzfoOfILw4eu/+gTSANrNNEPMD2qZRPif4AU/lGrbrabJw6tGyiD/93ivlBZCMp8huIDdyVAm1vuuijXMffOCyft5mpSkVM1CSchZPYw2j0hShWDmwssmXvrRBoAuyRkxZfxuOAWcFRRbTqiL9jrgXRVY6R8n527IUIb7FQa1AefjqjuafCPkEOJiY0jq/M0Xtrhtt5N4JgLMEUgFGBYP4uHzPwNb0us0y+/BYQWuMD+zryYD1Z96EHPxKo381kvga8yZlBI5Aw8XjrUxBWNCmGYqBdcBld05UlFvCi0Yt7G4MUuHFfQiBlUu5uoJ0Ww5vrao0Fl9uybSNS3j4wQT4juHt5KYBQCaXN6rDOYgvvfVwYN7t6Wh9DiecwHxKYqKx6eYSAp4HqPeKQ6VJkNiLRAeP4nz+q2H9TecizBR/VqWek4bS1QOw+w5AUamo1XPjBgFScBGcl9LG6q1rekwb3jzhol2lGtzMFrd8GXOoHikCzy8JGAHKYXVG8jbUQFbJVOFsWm0rXcwCQmUvpSgZsTXmF0aGaiJQkh8bopLlQjxe+Wdq8DT6A0z67+BDZuUhUtFKdLdbyqdrYuRSBkJRwDQpXomlOzBHy+pXG9v0C3fY4D9spfofHgb3LkCHXwXbaffRSa3t+h9s70qNYP8BEpOExSRiznONUrVaU7qStx17JHQXy2s2JeiT+pgV+fIKTIgYdtUSx5/+IBJzc0YRjpw9+SbFlK0tHX4Vwro4bQDPWCkYIAuTmx15eNq3z49Xaoa41/vyyg68MM+gbOC/5+EQbYanHNOZizetADHW/k3q541kor35HI48utcgp6hAXv0beUJgVuWvpnDZWXM/fm5ArXPhc7HJcPWL+1mnrOd3OgACGFFmG90y11xIDjPKdxxax5gHDG18SdgquFjI8Wa0oiiGo21eT99G726XJG8qTn4O4rzIQDNVX2OPDbm3PGmkIairCaHXV/njnaJAO+NQmS4++MtBvEtRhtPreahUld94ukKc/NkA38/LXCUBGekxlvBe3Bebr9c2dTiheQlA5TDg==";
	
	/**
	 * Sent to both signDataCMS overloads. It stays 0 until onCreate sets it.
	 */
	private long mSessionID = 0;
	private int mMediaID = 101;
	private int mSearchCondition = 14;
	private int mOption = 512;
	/**
	 * Null until saveCertificate stores the DN returned by the import. The lookup, both signing
	 * calls and the final delete all depend on this value, so the import must run first.
	 */
	private String mSubjectRDN = null;
	private String mXaddr = "xaddr.example:20443:20999";
	
	/**
	 * Output area for the signature or for a bracketed status message. Several steps write to it,
	 * and the last write wins.
	 */
	private EditText mSignatureResult = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xss_signature_with_byte_array);
		
		// The int from hashCode is widened to long and used as the session ID for signing.
		mSessionID = this.hashCode();
		
		mSignatureResult = (EditText)findViewById(R.id.signature_result_edittext);
		
		Button aSignatureButton = (Button)findViewById(R.id.top_right_button);
		aSignatureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSignatureButton();
			}
		});
	}
	
	/**
	 * Runs the certificate lookup only when saveCertificate returned 0. On a failed import nothing
	 * more happens here, since saveCertificate has already written its own error message.
	 */
	private void onSignatureButton() {
		Intent aIntent = null;
		
		if (saveCertificate() == 0) {
			// Finds the imported certificate by the DN the import just stored. A null or empty
			// reply leads to the "Fail to find certificate" message, which includes that DN.
			String aCertificateInfo = CertMgr.getInstance().getCertTree(
				mMediaID,
				2, 
				14, 
				5, 
				mSubjectRDN, 
				null
			);
			
			if ( (aCertificateInfo != null) && (!"".equals(aCertificateInfo)) ) {
				// The certificate info string is wrapped so that getValueArray can hand its values
				// to the password window as an extra.
				XDetailData aDetailData = new XDetailData(aCertificateInfo, 0);
				
				// The first set flag in this order picks the password window: basic, then
				// TransKey, then either keypad view.
				if(EnvironmentConfig.mBasicKeyUsage) {
					aIntent = new Intent(this, SignCertPasswordWindow.class);
				}
				else if(EnvironmentConfig.mMTransKeyUsage) {
					aIntent = new Intent(this, SignCertPasswordWindowWithTransKey.class);
				}
				else if(EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
					aIntent = new Intent(this, SignCertPasswordWindowWithXK.class);
				}

				// These extra keys are how the chosen window receives the sign mode, the media ID
				// and the selected certificate data.
				aIntent.putExtra("call_mode_key", "call_mode_sign");
				aIntent.putExtra("sign_cert_password_media_id_key", mMediaID);
				aIntent.putExtra("sign_cert_password_selected_cert_data_key", aDetailData.getValueArray());
				
				// 70510 is the request code that onActivityResult checks to tell this window's
				// reply apart.
				startActivityForResult(aIntent, 70510);
			}
			else {
				mSignatureResult.setText("[Fail to find certificate (" + mSubjectRDN + ").]");
			}
		}
	}
	
	/**
	 * Returns 0 only when the import yields a non-empty subject DN. Every other path returns -1,
	 * and each one that can be detected writes a status to mSignatureResult. If either Base64
	 * decode returns null, the method returns -1 without any message.
	 */
	private int saveCertificate() {
		int aResult = -1;
		
		byte[] aCertificateDER = null;
		byte[] aKeyDER = null;
		
		byte[] aKmCertificateDER = null;
		byte[] aKmKeyDER = null;
		
		File aTemporaryCert = null;
		File aTemporaryKey = null;
		File aTemporaryKmCert = null;
		File aTemporaryKmKey = null;
		
		FileOutputStream aCertificateStream = null;
		FileOutputStream aKeyStream = null;
		FileOutputStream aKmCertificateStream = null;
		FileOutputStream aKmKeyStream = null;
		
		String aTemporaryKmCertPath = null;
		String aTemporaryKmKeyPath = null;
		
		aCertificateDER = Base64.decode(mCertificateString);
		aKeyDER = Base64.decode(mKeyString);
		
		// Builds the path by concatenating the File from getFilesDir, using its string form, with
		// "/temp". The cert and key paths given to the import below must name the same files that
		// the File objects later create.
		String aTemporaryPath = this.getFilesDir() + "/temp";
		String aTemporaryCertPath = aTemporaryPath + "/signCert.der";
		String aTemporaryKeyPath = aTemporaryPath + "/signPri.key";
		
		if ( (aCertificateDER != null) && (aKeyDER != null) ) {
			File aTemporaryDir = new File(aTemporaryPath);
			// exists is checked first, so mkdir is only tried when the directory is missing. mkdir
			// creates only the last path component.
			if ( (aTemporaryDir.exists()) || (aTemporaryDir.mkdir()) ) {
				try {
					aTemporaryCert = new File(aTemporaryPath, "signCert.der");
					aTemporaryKey = new File(aTemporaryPath, "signPri.key");
					
					// Opening a FileOutputStream creates the file or truncates an existing one, so
					// any earlier content is replaced.
					aCertificateStream = new FileOutputStream(aTemporaryCert);
					aKeyStream = new FileOutputStream(aTemporaryKey);
					
					aCertificateStream.write(aCertificateDER);
					aKeyStream.write(aKeyDER);
					
					if ( (aKmCertificateDER != null) && (aKmKeyDER != null) ) {
						aTemporaryKmCertPath = aTemporaryPath + "/kmCert.der";
						aTemporaryKmKeyPath = aTemporaryPath + "/kmPri.key";
						
						aTemporaryKmCert = new File(aTemporaryPath, "kmCert.der");
						aTemporaryKmKey = new File(aTemporaryPath, "kmPri.key");
						
						aKmCertificateStream = new FileOutputStream(aTemporaryKmCert);
						aKmKeyStream = new FileOutputStream(aTemporaryKmKey);
						
						aKmCertificateStream.write(aKmCertificateDER);
						aKmKeyStream.write(aKmKeyDER);
					}
				}
				catch (FileNotFoundException e) {
					mSignatureResult.setText("[Fail to find File.]");
					return aResult;
				}
				catch (IOException e) {
					mSignatureResult.setText("[Fail to write File.]");
					return aResult;
				}
				finally {
					try {
						if (aCertificateStream != null) aCertificateStream.close();
						if (aKeyStream != null) aKeyStream.close();
						if (aKmCertificateStream != null) aKmCertificateStream.close();
						if (aKmKeyStream != null) aKmKeyStream.close();
					}
					catch (IOException e) {
						mSignatureResult.setText("[Fail to close File.]");
						// A close failure ends the import and also swallows any pending exception
						return aResult;
					}
				}
				
				// Runs only after the finally block has closed the streams, so the importer reads
				// fully written files.
				mSubjectRDN = CertMgr.getInstance().importCertSubjectDN(
					mMediaID,
					aTemporaryCertPath,
					aTemporaryKeyPath,
					aTemporaryKmCertPath,
					aTemporaryKmKeyPath
				);
				
				// Any non-empty DN counts as success. For example, a null or "" result leaves
				// aResult at -1 and shows the import failure.
				if ( (mSubjectRDN != null) && (!"".equals(mSubjectRDN)) ) {
					aResult = 0;
				}
				else {
					mSignatureResult.setText("[Fail to importCertSubjectDN.]");
				}
				
				// The files are removed after the import, whether it succeeded or not.
				aTemporaryCert.delete();
				aTemporaryKey.delete();
				
				if ( (aKmCertificateDER != null) && (aKmKeyDER != null) ) {
					aTemporaryKmCert.delete();
					aTemporaryKmKey.delete();
				}
				
				// File.delete removes a directory only when it is empty. It therefore succeeds
				// only once the files above are gone.
				aTemporaryDir.delete();
			}
			else {
				mSignatureResult.setText("[Fail to make directory.]");
			}
		}
		
		return aResult;
	}
	
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		String aSignData = null;
		
		super.onActivityResult(pRequestCode, pResultCode, pData);
		
		// Signing happens only for request code 70510 with RESULT_OK. The signature, or a failure
		// text, replaces whatever was shown before.
		if ( (pRequestCode == 70510) && (pResultCode == RESULT_OK) ) {
			SignEnvelopMgr aSignEnvelopMgr = new SignEnvelopMgr();
			TextView aPlainTextView = (TextView)findViewById(R.id.plaintext_edittext);
			String aPlainText = aPlainTextView.getText().toString();
			
			// When encryption mode is on, the window returns a random value and encrypted data,
			// and this overload signs from those instead of from a raw password.
			if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
				byte[] aRandomValue = pData.getByteArrayExtra("sign_cert_password_random_value_key");
				String aEncryptedData = pData.getStringExtra("sign_cert_password_e_ncrypted_data_key");
				
				aSignData = aSignEnvelopMgr.signDataCMS(mSessionID, mXaddr, mMediaID, mSubjectRDN, aRandomValue, aEncryptedData, aPlainText, mOption);
			}
			else {
				byte[] aPassword = pData.getByteArrayExtra("sign_cert_password_password_key");
				
				// Only a password of at least two bytes is used. A null or one-byte password
				// leaves aSignData null, so the user sees "[Fail to signature.]".
				if ( (aPassword != null) && (aPassword.length > 1) ) {
					aSignData = aSignEnvelopMgr.signDataCMS(mSessionID, mXaddr, mMediaID, mSubjectRDN, aPassword, aPlainText, mSearchCondition, mOption);
				}
			}
			
			if ( (aSignData != null) && (!"".equals(aSignData)) ) {
				mSignatureResult.setText(aSignData);
			}
			else {
				mSignatureResult.setText("[Fail to signature.]");
			}
		}
		else if ( (pRequestCode == 70510) && (pResultCode == RESULT_CANCELED) ) {
			mSignatureResult.setText("[Signature cancel.]");
		}
		else {
			// Any other result, including another request code or a result code other than OK or
			// CANCELED, shows this message.
			mSignatureResult.setText("[Fail to verify password.]");
		}
		
		// The imported certificate is deleted after every reply, whether signing succeeded, was
		// cancelled or failed, as long as a DN was recorded.
		if ( (mSubjectRDN != null) && (!"".equals(mSubjectRDN)) ) {
			int aDeleteResult = CertMgr.getInstance().deleteCertificateWithSubjectDN(
				mMediaID,
				3, 
				mSubjectRDN
			);
			
			// A non-zero delete result overwrites the message shown above, so a successful
			// signature can be replaced by the delete failure text.
			if (aDeleteResult != 0) {
				mSignatureResult.setText("[Fail to delete certificate.]");
			}
		}
	}
}
