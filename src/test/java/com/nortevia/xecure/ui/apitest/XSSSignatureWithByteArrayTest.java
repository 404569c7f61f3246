/*
 * Drives the signDataWithByteArray API test screen and the signing call it makes. The screen is
 * reached the way a user reaches it: the TBrowser toolbar, then the API test list. The test fails
 * the screen's own password prompt three times and checks that the screen reports the failure and
 * that its certificate is gone from the store. It then imports a certificate whose password it
 * knows and makes the same SignEnvelopMgr call. It checks the CMS result by verifying it with that
 * certificate and comparing its content with the screen's plaintext.
 */
package com.nortevia.xecure.ui.apitest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.ui.menu.XSSAPITestMenu;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class XSSSignatureWithByteArrayTest {

    // Job 6: the toolbar's API test, row signDataWithByteArray: the screen imports its built-in
    // certificate and asks its password (which the code does not hold); after three wrong ones it
    // shows the failure and has removed the certificate again. Its signing call, SignEnvelopMgr.
    // signDataCMS with the screen's options (search 14, option 512), gives a CMS SignedData of the text.
    @Test
    public void signDataWithByteArrayAsksThePasswordAndRemovesItsCertificate() throws Exception {
        // Each screen is built from the intent its caller recorded, so the extras are the ones the
        // real navigation puts in.
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        browser.findViewById(R.id.xbrowser_toolbar_api_test).performClick();
        XSSAPITestMenu menu = Robolectric.buildActivity(XSSAPITestMenu.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // Runs the tasks waiting on the main looper before the list row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is found by its name in the resource array rather than by a fixed index, so
        // reordering the menu does not break the test.
        shadowOf(menu.getListView()).performItemClick(Arrays.asList(menu.getResources().getStringArray(R.array.api_test_menu_functions))
                .indexOf("signDataWithByteArray"));
        XSSSignatureWithByteArray screen = Robolectric.buildActivity(XSSSignatureWithByteArray.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();

        // The sign button does not sign at once: it starts the password window for a result, and
        // the request code 70510 is what links that window's answer back to the screen.
        screen.findViewById(R.id.top_right_button).performClick();
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(70510, asked.requestCode);
        // Index 2 of the record handed to the password window holds the certificate's subject RDN;
        // the test reuses it as the search value for the store queries.
        String subject = asked.intent.getStringArrayExtra("sign_cert_password_selected_cert_data_key")[2];
        // Queries the certificate tree on media 101 for that subject and counts its entries, which
        // are separated by tab-newline.
        assertEquals(1, CertMgr.getInstance().getCertTree(101, 2, 14, 5, subject, null).split("\t\n").length);
        SignCertPasswordWindow window = Robolectric.buildActivity(SignCertPasswordWindow.class, asked.intent).setup().get();
        // Three wrong passwords in a row, each followed by a press of the window's OK button.
        for (String wrong : new String[] {"guess1234!", "guess2345!", "guess3456!"}) {
            ((EditText) window.findViewById(R.id.password_edittext)).setText(wrong);
            window.findViewById(R.id.top_right_button).performClick();
        }
        // Robolectric does not route results between activities, so the window's result code and
        // data are handed to the screen by hand.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        assertEquals("[Fail to verify password.]", ((TextView) screen.findViewById(R.id.signature_result_edittext)).getText().toString());
        // An empty tree for the same query shows that the screen removed the certificate it had
        // imported.
        assertEquals("", CertMgr.getInstance().getCertTree(101, 2, 14, 5, subject, null));

        String user = "CN=Test User()0001,OU=personal,O=testca,C=KR";
        // Writes a certificate and key for the test user with serial 9 and a known password;
        // files[0] is the certificate and files[1] the key.
        String[] files = TestCerts.write(new File(screen.getCacheDir(), "in"), user, 9L, "pass1234!");
        // importCert returns 0 on success.
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, files[0], files[1], null, null));
        String text = ((TextView) screen.findViewById(R.id.plaintext_edittext)).getText().toString();
        // Repeats the screen's signing call with the screen's hash code as the first argument,
        // media 101, the imported subject and its password bytes.
        String signed = new SignEnvelopMgr().signDataCMS(screen.hashCode(), "xaddr.example:20443:20999", 101, user,
                "pass1234!".getBytes(), text, 14, 512);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(Files.readAllBytes(new File(files[0]).toPath())));
        // signDataCMS returns Base64 text, so it is decoded before being parsed as CMS.
        CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(signed));
        SignerInformation signer = cms.getSignerInfos().iterator().next();
        // Verifies the first signer against the public key of the certificate file that was
        // written.
        assertEquals(true, signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        assertNotNull(signer.getSignedAttributes().get(CMSAttributes.signingTime));
        // The signed content is present and decodes to the plaintext, so the signature carries its
        // data rather than being detached.
        assertEquals(text, new String((byte[]) cms.getSignedContent().getContent(), "UTF-8"));
    }
}
