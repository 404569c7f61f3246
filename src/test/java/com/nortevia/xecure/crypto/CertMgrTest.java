/*
 * Exercises CertMgr end to end on one certificate written by TestCerts: import, listing and
 * filtering, password checks, the owner check, a password change, PKCS#12 export and delete. All
 * steps share one store and its password state, so their order matters: later checks depend on the
 * password set by changePassword, and the final checks depend on the delete.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertMgrTest {

    private static final String USER = "CN=Hong Gildong()0001,OU=personal,O=testca,C=KR";

    // A certificate and its password-encrypted key imported into the SD-card medium are listed with
    // their fields; the password opens it, a wrong one is refused, the owner's ID number matches
    // its VID, a password change re-protects it, export
    // writes a PKCS#12 under the new password, and delete removes it.
    @Test
    public void storeListsChecksChangesExportsAndDeletes() throws Exception {
        CoreWrapper.load();
        File tmp = RuntimeEnvironment.getApplication().getCacheDir();
        // 0x1A2B goes in as the certificate's serial, which reads back later as the hex string
        // 1A2B.
        String[] files = TestCerts.write(new File(tmp, "in"), USER, 0x1A2BL, "pass1234!");
        CertMgr mgr = CertMgr.getInstance();
        XCoreUtil core = XCoreUtil.getInstance();

        // A return of 0 means the import succeeded; the listing calls below read that same store.
        assertEquals(0, mgr.importCert(101, null, null, null, files[0], files[1], null, null));
        assertEquals("101", mgr.getMediaList(100, 1, 1));
        List<XDetailData> simple = XDetailDataParser.parse(mgr.getCertTree(101, 2, 0, 5, "", null), 3, 101);
        assertEquals(1, simple.size());
        // Only the first four values of the simple row are compared: a leading 0, the policy, the
        // subject and the issuer name.
        assertArrayEquals(new String[] {"0", TestCerts.POLICY, USER, "Test CA Class 1"}, java.util.Arrays.copyOf(simple.get(0).getValueArray(), 4));
        assertEquals(TestCerts.ISSUER, simple.get(0).getValue(XDetailData.CERT_KEY_SIMPLE.ISSUER_RDN_FULL));
        assertEquals("1A2B", simple.get(0).getValue(XDetailData.CERT_KEY_SIMPLE.SERIAL));
        // Passing 0 instead of 5 as the fourth argument, and parsing with 0 instead of 3, gives
        // the full row with subject, issuer and key algorithm.
        XDetailData full = XDetailDataParser.parse(mgr.getCertTree(101, 2, 0, 0, "", null), 0).get(0);
        assertEquals(USER, full.getValue(XDetailData.CERT_KEY.SUBJECT_RDN));
        assertEquals(TestCerts.ISSUER, full.getValue(XDetailData.CERT_KEY.ISSUER_RDN));
        assertEquals("RSA", full.getValue(XDetailData.CERT_KEY.SUBJECT_KEY_ALG_DESC));
        // filters: subject DN, issuer CN list, not expired
        assertEquals("", mgr.getCertTree(101, 2, 14, 5, "CN=other,C=KR", null));
        // This issuer list matches because one of its names is the certificate's issuer; the next
        // line's list lacks that name and gets an empty string.
        assertEquals(1, XDetailDataParser.parse(mgr.getCertTree(101, 2, 20, 5, "yessignCA,Test CA Class 1", null), 3).size());
        assertEquals("", mgr.getCertTree(101, 2, 20, 5, "yessignCA", null));
        assertTrue(mgr.hasCertificate(USER));

        assertEquals(0, mgr.verifyPassword(101, 14, USER, "pass1234!"));
        // Errors are cleared first, so the lastErrCode check below reads only the code set by the
        // wrong-password call.
        core.resetError();
        assertEquals(10000013, mgr.verifyPassword(101, 14, USER, "wrong123!"));
        assertEquals(10000013, core.lastErrCode());

        // owner check: the VID in the certificate is made from the ID number and the key's random value
        assertEquals(0, mgr.verifyCertOwner(101, 14, USER, "pass1234!", TestCerts.IDN));
        // A different ID number with the right password fails with its own code, not the
        // wrong-password one.
        assertEquals(10000016, mgr.verifyCertOwner(101, 14, USER, "pass1234!", "8001011234568"));
        // With a wrong password the call returns the wrong-password code even when the ID number
        // is right.
        assertEquals(10000013, mgr.verifyCertOwner(101, 14, USER, "wrong123!", TestCerts.IDN));

        // A failed change must leave the old password working, which the successful change on the
        // next line depends on.
        assertEquals(10000013, mgr.changePassword(101, USER, "wrong123!", "newpass5#"));
        assertEquals(0, mgr.changePassword(101, USER, "pass1234!", "newpass5#"));
        assertEquals(0, mgr.verifyPassword(101, 14, USER, "newpass5#"));
        assertEquals(10000013, mgr.verifyPassword(101, 14, USER, "pass1234!"));

        File pfx = new File(tmp, "out/user.pfx");
        // The export takes the current store password plus a separate one for the file, and the
        // PKCS#12 is then opened with that second one.
        assertEquals(0, mgr.exportCert(101, USER, "newpass5#", "export9$", pfx.getPath()));
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(pfx)) {
            p12.load(in, "export9$".toCharArray());
        }
        String alias = p12.aliases().nextElement();
        // The first alias must hold a key entry, so the file carries the private key and not only
        // the certificate.
        assertTrue(p12.isKeyEntry(alias));

        assertEquals(0, mgr.deleteCertificateWithSubjectDN(101, 3, USER));
        assertEquals("", mgr.getCertTree(101, 2, 0, 5, "", null));
        assertFalse(mgr.hasCertificate(USER));
        // Once the certificate is deleted, verifyPassword returns 10000101, a different code from
        // the wrong-password 10000013.
        assertEquals(10000101, mgr.verifyPassword(101, 14, USER, "newpass5#"));
    }
}
