package com.nortevia.xecure.core;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.POPOSigningKey;
import org.bouncycastle.asn1.crmf.ProofOfPossession;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.crmf.PKMACBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcePKMACValuesCalculator;
import org.bouncycastle.util.encoders.Hex;

/**
 * Part of the stand-in for the native crypto core (see ShadowCoreWrapper): what the IC-card flows ask of it. A
 * certificate as a list record; a key file opened to its RSA parts and a certificate's public key, as hex; an RSA
 * public key (SubjectPublicKeyInfo) from modulus and exponent; the CMP request for a key made on the card (the
 * CertRequest the card signs for the proof of possession, then the ir under the reference number and
 * authorisation code); the detached PKCS#7 the card signs (signed attributes over the data's SHA-256) and its
 * assembly with the card's signature and certificate.
 */
final class SoftICCard {

    private SoftICCard() {
    }

    static final AlgorithmIdentifier SHA256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, org.bouncycastle.asn1.DERNull.INSTANCE);

    static String record(byte[] der, int level) {
        try {
            SoftCertStore.Entry e = new SoftCertStore.Entry(0, null, SoftCertStore.cert(der));
            return (level == 5 ? SoftCertStore.simpleRecord(e) : SoftCertStore.fullRecord(e)) + "\t\n";
        } catch (Exception ex) {
            return "";
        }
    }

    static String hex(BigInteger v) {
        String h = v.toString(16).toUpperCase();
        return h.length() % 2 == 0 ? h : "0" + h;
    }

    /** modulus|private exponent|prime1|prime2|exponent1|exponent2|coefficient, or null when the password does not open it. */
    static String privateKeyParts(byte[] keyFile, byte[] password) {
        try {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) SoftCertStore.privateKey(SoftCertStore.decryptKey(keyFile, password));
            return hex(k.getModulus()) + "|" + hex(k.getPrivateExponent()) + "|" + hex(k.getPrimeP()) + "|" + hex(k.getPrimeQ())
                    + "|" + hex(k.getPrimeExponentP()) + "|" + hex(k.getPrimeExponentQ()) + "|" + hex(k.getCrtCoefficient());
        } catch (Exception e) {
            ShadowCoreWrapper.sErrCode = ShadowCoreWrapper.ERR_PASSWORD;
            return null;
        }
    }

    /** modulus|exponent of a certificate's RSA key. */
    static String publicKeyParts(byte[] certDER) {
        try {
            RSAPublicKey k = RSAPublicKey.getInstance(Certificate.getInstance(certDER).getSubjectPublicKeyInfo().parsePublicKey());
            return hex(k.getModulus()) + "|" + hex(k.getPublicExponent());
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] publicKey(byte[] modulus, byte[] exponent) throws Exception {
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, org.bouncycastle.asn1.DERNull.INSTANCE),
                new RSAPublicKey(new BigInteger(1, modulus), new BigInteger(1, exponent))).getEncoded();
    }

    static CertRequest certRequest(byte[] publicKey) {
        return new CertRequest(1, new CertTemplateBuilder().setPublicKey(SubjectPublicKeyInfo.getInstance(publicKey)).build(), null);
    }

    static byte[] digestInfo(byte[] data) throws Exception {
        return new DigestInfo(SHA256, MessageDigest.getInstance("SHA-256").digest(data)).getEncoded(ASN1Encoding.DER);
    }

    /** The DigestInfo the card signs: SHA-256 of the CertRequest for the key. */
    static byte[] popoToBeSigned(byte[] publicKey) throws Exception {
        return digestInfo(certRequest(publicKey).getEncoded(ASN1Encoding.DER));
    }

    /** ir for the card's key with the card's signature as its POP; the issued certificate, or null. */
    static byte[] request(String addr, int port, String refNum, String authCode, byte[] publicKey, byte[] signature) {
        try {
            CertReqMsg msg = new CertReqMsg(certRequest(publicKey), new ProofOfPossession(new POPOSigningKey(null,
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption), new DERBitString(signature))), null);
            PKMACBuilder mac = new PKMACBuilder(new JcePKMACValuesCalculator());
            ProtectedPKIMessage ir = SoftCmp.message(new X500Name(""), new X500Name(""))
                    .setSenderKID(refNum.getBytes(StandardCharsets.UTF_8)).setBody(new PKIBody(PKIBody.TYPE_INIT_REQ, new CertReqMessages(msg)))
                    .build(mac.build(authCode.toCharArray()));
            ProtectedPKIMessage reply = SoftCmp.send(addr, port, ir);
            if (!reply.hasPasswordBasedMacProtection() || !reply.verify(mac, authCode.toCharArray()) || reply.getBody().getType() != PKIBody.TYPE_INIT_REP)
                return null;
            CertResponse r = CertRepMessage.getInstance(reply.getBody().getContent()).getResponse()[0];
            if (r.getStatus().getStatus().intValue() > PKIStatus.GRANTED_WITH_MODS || r.getCertifiedKeyPair() == null)
                return null;
            return r.getCertifiedKeyPair().getCertOrEncCert().getCertificate().getX509v3PKCert().getEncoded();
        } catch (SoftCmp.Refused r) {
            ShadowCoreWrapper.sErrCode = SoftCmp.ERR_CA_AUTH;
            return null;
        } catch (Exception e) {
            ShadowCoreWrapper.sErrCode = SoftCmp.ERR_CA_CONNECT;
            return null;
        }
    }

    /** content|signed attributes|DigestInfo to sign, as hex; the content is the data's SHA-256. */
    static String pkcs7Init(byte[] sha256) throws Exception {
        ASN1EncodableVector attrs = new ASN1EncodableVector();
        attrs.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
        attrs.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
        attrs.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(sha256))));
        byte[] signed = new DERSet(attrs).getEncoded(ASN1Encoding.DER);
        return Hex.toHexString(sha256) + "|" + Hex.toHexString(signed) + "|" + Hex.toHexString(digestInfo(signed));
    }

    /** The detached SignedData of the card's signature over the signed attributes, Base64. */
    static String pkcs7Final(byte[] signedAttrs, byte[] signature, byte[] certDER) throws Exception {
        Certificate cert = Certificate.getInstance(certDER);
        SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue())),
                SHA256, ASN1Set.getInstance(signedAttrs), new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),
                new DEROctetString(signature), null);
        SignedData sd = new SignedData(new DERSet(SHA256), new ContentInfo(CMSObjectIdentifiers.data, null),
                new DERSet(cert), null, new DERSet(signer));
        return java.util.Base64.getEncoder().encodeToString(new ContentInfo(CMSObjectIdentifiers.signedData, sd).getEncoded(ASN1Encoding.DER));
    }

    static byte[] vidRandom() {
        byte[] r = new byte[20];
        new SecureRandom().nextBytes(r);
        return r;
    }
}
