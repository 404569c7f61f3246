package com.nortevia.xecure.crypto;

import com.nortevia.xecure.util.XSLog;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;

/**
 * The IC card signs only the SHA-256 of the data (XUtil.makeHashReturnByte), so its PKCS#7 comes
 * back detached. This puts the plain data back in, giving the attached SignedData that the other
 * media return.
 */
public class ICCardMgr2 {

    /**
     * @param aPlainData the data that was hashed for the card (UTF-8)
     * @param aPKCS7 the card's detached SignedData, Base64
     * @return the attached SignedData, Base64 of DER; "" when aPKCS7 is no SignedData
     */
    public static String reMakePKCS7(String aPlainData, String aPKCS7) {
        try {
            ContentInfo aContentInfo = ContentInfo.getInstance(java.util.Base64.getMimeDecoder().decode(aPKCS7));
            SignedData aDetached = SignedData.getInstance(aContentInfo.getContent());

            ContentInfo aEncapContent = new ContentInfo(aDetached.getEncapContentInfo().getContentType(),
                    new DEROctetString(aPlainData.getBytes(StandardCharsets.UTF_8)));
            SignedData aAttached = new SignedData(aDetached.getDigestAlgorithms(), aEncapContent,
                    aDetached.getCertificates(), aDetached.getCRLs(), aDetached.getSignerInfos());

            byte[] aEncoded = new ContentInfo(CMSObjectIdentifiers.signedData, aAttached).getEncoded(ASN1Encoding.DER);
            return java.util.Base64.getEncoder().encodeToString(aEncoded);
        } catch (Exception e) {
            XSLog.e("ICCardMgr2: reMakePKCS7 failed: " + e);
            return "";
        }
    }
}
