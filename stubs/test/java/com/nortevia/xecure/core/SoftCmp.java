package com.nortevia.xecure.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.cmp.RevocationDetailsBuilder;
import org.bouncycastle.cert.crmf.CertificateReqMessagesBuilder;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.crmf.CertificateRequestMessageBuilder;
import org.bouncycastle.cert.crmf.PKMACBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcePKMACValuesCalculator;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Part of the stand-in for the native crypto core (see ShadowCoreWrapper): its CMP client (RFC
 * 4210/4211 over HTTP to http://address:port/). A request or reissue sends an ir protected with
 * the authorisation code (PBMAC, the reference number as senderKID) for a fresh RSA key; a renewal
 * a kur signed with the old key; a revocation an rr signed with the certificate's key. Issued
 * certificates go to the medium (key under the password, plain on the token), the CA's root to
 * medium 1; a revoked one's folder gets the store's revoked mark. revoked() asks the OCSP responder
 * a certificate names.
 */
final class SoftCmp {

    static final int ERR_CA_CONNECT = 10000501;
    static final int ERR_CA_AUTH = 10000502;
    static final int ERR_CA_REFUSED = 10000503;

    /** The CA answered with an error message. */
    static class Refused extends Exception {
        final int failInfo;

        Refused(int failInfo) {
            this.failInfo = failInfo;
        }
    }

    private SoftCmp() {
    }

    private static int fail(int code) {
        ShadowCoreWrapper.sErrCode = code;
        return code;
    }

    private static boolean storable(int media) {
        return (media == 101 || media == 1401 || media == 401) && SoftCertStore.mediaRoot(media) != null;
    }

    private static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").build(key);
    }

    static ProtectedPKIMessageBuilder message(X500Name sender, X500Name recipient) {
        byte[] transaction = new byte[16], nonce = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(transaction);
        random.nextBytes(nonce);
        return new ProtectedPKIMessageBuilder(new GeneralName(sender), new GeneralName(recipient)).setTransactionID(transaction)
                .setSenderNonce(nonce).setMessageTime(new Date())
                .addGeneralInfo(new InfoTypeAndValue(CMPObjectIdentifiers.it_implicitConfirm, DERNull.INSTANCE));
    }

    /** Posts a CMP message and reads the answer; an error message becomes Refused. */
    static ProtectedPKIMessage send(String addr, int port, ProtectedPKIMessage msg) throws IOException, Refused {
        byte[] answer = post("http://" + addr + ":" + port + "/", "application/pkixcmp", msg.toASN1Structure().getEncoded());
        GeneralPKIMessage reply = new GeneralPKIMessage(answer);
        if (reply.getBody().getType() == PKIBody.TYPE_ERROR) {
            PKIStatusInfo status = ErrorMsgContent.getInstance(reply.getBody().getContent()).getPKIStatusInfo();
            throw new Refused(status.getFailInfo() == null ? 0 : status.getFailInfo().intValue());
        }
        if (!reply.hasProtection())
            throw new Refused(PKIFailureInfo.badMessageCheck);
        return new ProtectedPKIMessage(reply);
    }

    private static byte[] post(String url, String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(30000);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        if (c.getResponseCode() != 200)
            throw new IOException("HTTP " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static KeyPair newKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    /**
     * Stores the certificate of a granted ip/kup with its key in the medium and the CA's root in
     * medium 1; the certificate must carry the key that was sent.
     */
    private static int save(int media, ProtectedPKIMessage reply, int type, KeyPair key, byte[] password) throws Exception {
        if (reply.getBody().getType() != type)
            return fail(ERR_CA_REFUSED);
        CertRepMessage rep = CertRepMessage.getInstance(reply.getBody().getContent());
        CertResponse r = rep.getResponse()[0];
        if (r.getStatus().getStatus().intValue() > PKIStatus.GRANTED_WITH_MODS || r.getCertifiedKeyPair() == null)
            return fail(ERR_CA_REFUSED);
        X509CertificateHolder cert = new X509CertificateHolder(r.getCertifiedKeyPair().getCertOrEncCert().getCertificate().getX509v3PKCert());
        if (!cert.getSubjectPublicKeyInfo().equals(SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded())))
            return fail(ERR_CA_REFUSED);
        for (CMPCertificate ca : rep.getCaPubs() == null ? new CMPCertificate[0] : rep.getCaPubs()) {
            X509CertificateHolder root = new X509CertificateHolder(ca.getX509v3PKCert());
            if (!root.getSubject().equals(cert.getIssuer()))
                continue;
            File dir = new File(new File(SoftCertStore.mediaRoot(1), "root"), SoftCertStore.dn(root.getSubject().getEncoded()).replace('/', '_'));
            dir.mkdirs();
            SoftCertStore.write(new File(dir, SoftCertStore.SIGN_CERT), root.getEncoded());
        }
        SoftCertStore.store(media, cert.getEncoded(), SoftCertStore.keyFile(media, PrivateKeyInfo.getInstance(key.getPrivate().getEncoded()), password), null, null);
        return 0;
    }

    private static int refused(Refused r, boolean withAuthCode) {
        return fail(withAuthCode && (r.failInfo & PKIFailureInfo.badMessageCheck) != 0 ? ERR_CA_AUTH : ERR_CA_REFUSED);
    }

    /** ir for a new key, under the reference number and authorisation code (request and reissue alike). */
    static int request(String addr, int port, int media, String refNum, String authCode, byte[] password) {
        if (!storable(media))
            return fail(ShadowCoreWrapper.ERR_MEDIA);
        try {
            KeyPair key = newKey();
            PKMACBuilder mac = new PKMACBuilder(new JcePKMACValuesCalculator());
            CertificateRequestMessage req = new CertificateRequestMessageBuilder(BigInteger.ONE)
                    .setPublicKey(SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()))
                    .setAuthInfoPKMAC(mac, authCode.toCharArray())
                    .setProofOfPossessionSigningKeySigner(signer(key.getPrivate())).build();
            CertificateReqMessagesBuilder reqs = new CertificateReqMessagesBuilder();
            reqs.addRequest(req);
            ProtectedPKIMessage msg = message(new X500Name(""), new X500Name(""))
                    .setSenderKID(refNum.getBytes(StandardCharsets.UTF_8)).setBody(PKIBody.TYPE_INIT_REQ, reqs.build())
                    .build(mac.build(authCode.toCharArray()));
            ProtectedPKIMessage reply = send(addr, port, msg);
            if (!reply.hasPasswordBasedMacProtection() || !reply.verify(mac, authCode.toCharArray()))
                return fail(ERR_CA_REFUSED);
            return save(media, reply, PKIBody.TYPE_INIT_REP, key, password);
        } catch (Refused r) {
            return refused(r, true);
        } catch (IOException e) {
            return fail(ERR_CA_CONNECT);
        } catch (Exception e) {
            return fail(ERR_CA_REFUSED);
        }
    }

    /** The certificate among the answer's that issued the given one, if the answer is signed with it. */
    private static boolean signedByIssuer(ProtectedPKIMessage reply, X509CertificateHolder issued) throws Exception {
        if (reply.hasPasswordBasedMacProtection())
            return false;
        for (X509CertificateHolder ca : reply.getCertificates())
            if (ca.getSubject().equals(issued.getIssuer()) && issued.isSignatureValid(new JcaContentVerifierProviderBuilder().build(ca)))
                return reply.verify(new JcaContentVerifierProviderBuilder().build(ca));
        return false;
    }

    /** kur signed with the old key; the new certificate and key (under the new password) replace the old ones. */
    static int renew(String addr, int port, String dn, int media, byte[] oldPassword, byte[] newPassword) {
        SoftCertStore.Entry e = SoftCertStore.find(media, dn);
        if (e == null)
            return fail(SoftCertStore.mediaRoot(media) == null ? ShadowCoreWrapper.ERR_MEDIA : ShadowCoreWrapper.ERR_NO_CERT);
        try {
            PrivateKey old = SoftCertStore.privateKey(SoftCertStore.openKey(e, oldPassword));
            X509CertificateHolder oldCert = new X509CertificateHolder(e.cert.getEncoded());
            KeyPair key = newKey();
            CertificateRequestMessage req = new CertificateRequestMessageBuilder(BigInteger.ONE)
                    .setSubject(oldCert.getSubject()).setIssuer(oldCert.getIssuer())
                    .setPublicKey(SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()))
                    .setProofOfPossessionSigningKeySigner(signer(key.getPrivate())).build();
            CertificateReqMessagesBuilder reqs = new CertificateReqMessagesBuilder();
            reqs.addRequest(req);
            ProtectedPKIMessage msg = message(oldCert.getSubject(), oldCert.getIssuer()).addCMPCertificate(oldCert)
                    .setBody(PKIBody.TYPE_KEY_UPDATE_REQ, reqs.build()).build(signer(old));
            ProtectedPKIMessage reply = send(addr, port, msg);
            if (!signedByIssuer(reply, oldCert))
                return fail(ERR_CA_REFUSED);
            return save(media, reply, PKIBody.TYPE_KEY_UPDATE_REP, key, newPassword);
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ShadowCoreWrapper.ERR_PASSWORD);
        } catch (Refused r) {
            return refused(r, false);
        } catch (IOException ex) {
            return fail(ERR_CA_CONNECT);
        } catch (Exception ex) {
            return fail(ERR_CA_REFUSED);
        }
    }

    /** rr for the certificate, signed with its key; once the CA grants it, the certificate's folder is marked revoked. */
    static int revoke(String addr, int port, String dn, int media, int reason, byte[] password) {
        SoftCertStore.Entry e = SoftCertStore.find(media, dn);
        if (e == null)
            return fail(SoftCertStore.mediaRoot(media) == null ? ShadowCoreWrapper.ERR_MEDIA : ShadowCoreWrapper.ERR_NO_CERT);
        try {
            PrivateKey key = SoftCertStore.privateKey(SoftCertStore.openKey(e, password));
            X509CertificateHolder cert = new X509CertificateHolder(e.cert.getEncoded());
            RevDetails details = new RevDetails(new RevocationDetailsBuilder().setIssuer(cert.getIssuer())
                    .setSerialNumber(cert.getSerialNumber()).build().toASN1Structure().getCertDetails(),
                    new Extensions(new Extension(Extension.reasonCode, false, CRLReason.lookup(reason).getEncoded())));
            ProtectedPKIMessage msg = message(cert.getSubject(), cert.getIssuer()).addCMPCertificate(cert)
                    .setBody(new PKIBody(PKIBody.TYPE_REVOCATION_REQ, new RevReqContent(details))).build(signer(key));
            ProtectedPKIMessage reply = send(addr, port, msg);
            if (reply.getBody().getType() != PKIBody.TYPE_REVOCATION_REP || !signedByIssuer(reply, cert)
                    || RevRepContent.getInstance(reply.getBody().getContent()).getStatus()[0].getStatus().intValue() > PKIStatus.GRANTED_WITH_MODS)
                return fail(ERR_CA_REFUSED);
            SoftCertStore.write(new File(e.dir, SoftCertStore.REVOKED), new byte[0]);
            return 0;
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ShadowCoreWrapper.ERR_PASSWORD);
        } catch (Refused r) {
            return refused(r, false);
        } catch (IOException ex) {
            return fail(ERR_CA_CONNECT);
        } catch (Exception ex) {
            return fail(ERR_CA_REFUSED);
        }
    }

    /**
     * Whether the certificate is revoked: the answer of the OCSP responder its AIA names (signed by
     * its issuer, the given CA certificate), else the store's revoked mark.
     */
    static boolean revoked(SoftCertStore.Entry e, X509Certificate ca) {
        try {
            X509CertificateHolder cert = new X509CertificateHolder(e.cert.getEncoded());
            AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(cert.getExtensions());
            if (aia != null && ca != null) {
                for (AccessDescription d : aia.getAccessDescriptions()) {
                    if (!AccessDescription.id_ad_ocsp.equals(d.getAccessMethod()))
                        continue;
                    X509CertificateHolder issuer = new X509CertificateHolder(ca.getEncoded());
                    CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                            issuer, cert.getSerialNumber());
                    OCSPResp resp = new OCSPResp(post(d.getAccessLocation().getName().toString(), "application/ocsp-request",
                            new OCSPReqBuilder().addRequest(id).build().getEncoded()));
                    BasicOCSPResp basic = (BasicOCSPResp) resp.getResponseObject();
                    if (resp.getStatus() != OCSPResp.SUCCESSFUL || !basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(issuer)))
                        continue;
                    for (SingleResp s : basic.getResponses())
                        if (s.getCertID().equals(id))
                            return s.getCertStatus() instanceof RevokedStatus;
                }
            }
        } catch (Exception ex) {
            // no answer: the mark decides
        }
        return new File(e.dir, SoftCertStore.REVOKED).exists();
    }
}
