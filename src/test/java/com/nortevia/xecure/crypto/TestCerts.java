/*
 * Issues a user certificate from a throw-away RSA CA, adding a certificate-policy extension and a
 * subjectAltName otherName that holds the owner's VID. It writes the certificate as signCert.der
 * and the password-encrypted private key as signPri.key. The VID is a double SHA-256 over a DER
 * sequence of IDN and a fresh 20-byte random value. The same random is stored as an attribute of
 * the private key, so someone with the password and IDN can compute the VID again and compare it
 * with the certificate. The two shorter overloads only supply the default issuer and the
 * non-common layout.
 */
package com.nortevia.xecure.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A user certificate issued by a throw-away CA, with its key encrypted under a password (PBES2), as
 * files. The key carries a random value and the certificate the owner's VID made from it and IDN.
 */
public final class TestCerts {

    /**
     * Default issuer DN for the shorter overload; POLICY is the single policy OID written into
     * certificatePolicies, and IDN is the value hashed into every VID made here.
     */
    public static final String ISSUER = "CN=Test CA Class 1,O=testca,C=KR";
    public static final String POLICY = "1.2.410.200005.1.1.1";
    public static final String IDN = "8001011234567";

    private TestCerts() {
    }

    /** Writes signCert.der and signPri.key into dir; returns {certPath, keyPath}. */
    public static String[] write(File dir, String subjectDN, long serial, String password) throws Exception {
        return write(dir, ISSUER, subjectDN, serial, password);
    }

    /** The same, issued by a CA of the given name. */
    public static String[] write(File dir, String issuerDN, String subjectDN, long serial, String password) throws Exception {
        return write(dir, issuerDN, subjectDN, serial, password, false);
    }

    /** The same; common lays the VID out as issued certificates do: IdentifyData { realName, { UserInfo { VID OID, VID { hashAlg, [0] virtualID } } } }. */
    public static String[] write(File dir, String issuerDN, String subjectDN, long serial, String password, boolean common) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // Both keys are 1024-bit RSA; the CA key only signs this certificate and is then dropped,
        // so no CA certificate is written next to the user files.
        g.initialize(1024);
        KeyPair ca = g.generateKeyPair(), user = g.generateKeyPair();
        long now = System.currentTimeMillis();
        // Validity runs from one day before now to 365 days after; the L suffix keeps 365 *
        // 86400000 (31,536,000,000) in long arithmetic, which would overflow int.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuerDN), BigInteger.valueOf(serial),
                new Date(now - 86400000L), new Date(now + 365 * 86400000L), new X500Name(subjectDN), user.getPublic());
        b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))));
        byte[] random = new byte[20];
        new SecureRandom().nextBytes(random);
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // vid = SHA-256(SHA-256(DER SEQUENCE { PrintableString IDN, BIT STRING random })), 32
        // bytes; the random is fresh on each call, so two calls never share a VID except by
        // chance.
        byte[] vid = sha256.digest(sha256.digest(new DERSequence(new ASN1Encodable[] {new DERPrintableString(IDN), new DERBitString(random)}).getEncoded()));
        AlgorithmIdentifier alg = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
        // With common false, UserInfo is only SEQUENCE { hashAlg, OCTET STRING vid }, with no OID
        // and no [0] tag around the hash.
        DERSequence userInfo = common ? new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"),
                new DERSequence(new ASN1Encodable[] {alg, new DERTaggedObject(true, 0, new DEROctetString(vid))})})
                : new DERSequence(new ASN1Encodable[] {alg, new DEROctetString(vid)});
        // The single UserInfo is wrapped in its own SEQUENCE, the list part of IdentifyData, after
        // a fixed realName.
        DERSequence identifyData = new DERSequence(new ASN1Encodable[] {new DERUTF8String("Owner"), new DERSequence(userInfo)});
        // The otherName pairs its type OID with IdentifyData under an explicit [0] tag, and the
        // extension is marked non-critical.
        b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
                new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), new DERTaggedObject(true, 0, identifyData)}))));
        byte[] cert = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
        PrivateKeyInfo plain = PrivateKeyInfo.getInstance(user.getPrivate().getEncoded());
        // Rebuilds the PKCS#8 PrivateKeyInfo with the same algorithm and key plus one attribute
        // whose value set holds the random as a BIT STRING.
        plain = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(), new DERSet(new Attribute(
                new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(random)))));
        // The key is encrypted into a PKCS#8 EncryptedPrivateKeyInfo with AES-256-CBC under the
        // password; getContent yields the DER bytes, not PEM text.
        byte[] key = new PKCS8Generator(plain,
                new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setPassword(password.toCharArray()).build())
                .generate().getContent();
        // Any existing files of these names in dir are overwritten by the streams below.
        dir.mkdirs();
        File certFile = new File(dir, "signCert.der"), keyFile = new File(dir, "signPri.key");
        try (FileOutputStream c = new FileOutputStream(certFile); FileOutputStream k = new FileOutputStream(keyFile)) {
            c.write(cert);
            k.write(key);
        }
        // The order is fixed: certificate path first, key path second, as callers index it.
        return new String[] {certFile.getPath(), keyFile.getPath()};
    }
}
