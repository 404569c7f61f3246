/*
 * Checks that ICCardMgr2.reMakePKCS7 turns a detached CMS SignedData into an attached one that
 * carries the given plaintext. The test makes a self-signed RSA certificate and signs the UTF-8
 * bytes of the text without embedding them. It passes the Base64 of that structure to reMakePKCS7,
 * parses the Base64 result, compares the embedded content byte for byte, and verifies the signer
 * against the certificate carried inside. It then checks that different plaintext gives a
 * structure whose signature fails with a digest mismatch.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

public class ICCardMgr2Test {

    @Test
    public void detachedCardSignatureBecomesAttachedAndVerifies() throws Exception {
        // The text mixes Korean and ASCII, so its UTF-8 form has multi-byte characters; a
        // conversion with any other charset would change the signed bytes and fail both the
        // content comparison and verification.
        String aPlain = "거래내역=1000원&to=test";
        KeyPairGenerator aGenerator = KeyPairGenerator.getInstance("RSA");
        aGenerator.initialize(2048);
        KeyPair aKeys = aGenerator.generateKeyPair();
        ContentSigner aSigner = new JcaContentSignerBuilder("SHA256withRSA").build(aKeys.getPrivate());
        // Subject and issuer are the same name and the same signer signs the certificate and the
        // CMS; validity starts a minute in the past so the certificate is already valid when
        // verified.
        X509Certificate aCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=IC Card User,O=Test,C=KR"), BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), new X500Name("CN=IC Card User,O=Test,C=KR"), aKeys.getPublic()).build(aSigner));

        CMSSignedDataGenerator aCms = new CMSSignedDataGenerator();
        aCms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(aSigner, aCert));
        aCms.addCertificates(new JcaCertStore(Collections.singletonList(aCert)));
        // The false argument leaves the content out of the encoding; reparsing the encoding in the
        // next assertion confirms it, since getSignedContent returns null.
        CMSSignedData aDetached = aCms.generate(new CMSProcessableByteArray(aPlain.getBytes(StandardCharsets.UTF_8)), false);
        assertNull(new CMSSignedData(aDetached.getEncoded()).getSignedContent());

        String aResult = ICCardMgr2.reMakePKCS7(aPlain, Base64.getEncoder().encodeToString(aDetached.getEncoded()));

        // A DER SEQUENCE with a long-form length begins with bytes 0x30 0x8x, whose Base64 starts
        // with "MI"; this checks that the result is Base64 of such a structure rather than empty
        // or raw bytes.
        assertTrue(aResult.startsWith("MI"));
        CMSSignedData aAttached = new CMSSignedData(Base64.getDecoder().decode(aResult));
        assertArrayEquals(aPlain.getBytes(StandardCharsets.UTF_8), (byte[]) aAttached.getSignedContent().getContent());
        SignerInformation aSignerInfo = aAttached.getSignerInfos().getSigners().iterator().next();
        // The certificate is looked up by the signer's SID among the certificates inside the
        // rebuilt structure, so this also shows that the rebuild kept the certificate.
        X509CertificateHolder aHolder = (X509CertificateHolder) aAttached.getCertificates().getMatches(aSignerInfo.getSID()).iterator().next();
        assertTrue(aSignerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(aHolder)));

        // other data in place of what was signed does not verify; no SignedData gives ""
        CMSSignedData aWrong = new CMSSignedData(Base64.getDecoder().decode(ICCardMgr2.reMakePKCS7(aPlain + "!",
                Base64.getEncoder().encodeToString(aDetached.getEncoded()))));
        // verify hashes the embedded content again; with "!" appended the digest differs from the
        // signed one and Bouncy Castle throws CMSSignerDigestMismatchException, while a plain true
        // or false return reaches the AssertionError.
        SignerInformation aWrongSigner = aWrong.getSignerInfos().getSigners().iterator().next();
        try {
            aWrongSigner.verify(new JcaSimpleSignerInfoVerifierBuilder().build(aHolder));
            throw new AssertionError("verified with other content");
        } catch (org.bouncycastle.cms.CMSSignerDigestMismatchException expected) {
        }
        assertEquals("", ICCardMgr2.reMakePKCS7(aPlain, "bm90IGEgY21z"));
    }
}
