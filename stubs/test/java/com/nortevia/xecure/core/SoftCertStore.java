package com.nortevia.xecure.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.util.encoders.Hex;

/**
 * Part of the stand-in for the native crypto core (see ShadowCoreWrapper): the certificate store
 * on files, in the NPKI layout the native core keeps. A medium's folder holds
 * NPKI/&lt;CA name&gt;/USER/&lt;subject DN&gt;/signCert.der + signPri.key (+ kmCert.der + kmPri.key);
 * CA and root certificates (medium 1) sit in CACerts/ca/&lt;subject DN&gt;/signCert.der and
 * CACerts/root/&lt;subject DN&gt;/signCert.der. Keys on file media are
 * encrypted PKCS#8 (PBKDF1-SHA1 + SEED-CBC, the NPKI convention); the soft token (401) keeps them
 * plain, since its PIN guards the whole token. Records are "$"-joined fields as the callers parse
 * them (XDetailData): level 5 = 7 fields, level 0 = 20 fields.
 */
class SoftCertStore {

    static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
    static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
    static final ASN1ObjectIdentifier IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
    static final ASN1ObjectIdentifier VID = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1");

    static final String SIGN_CERT = "signCert.der", SIGN_KEY = "signPri.key", KM_CERT = "kmCert.der", KM_KEY = "kmPri.key";
    /** A certificate folder holding this file was revoked (the CMP revocation writes it). */
    static final String REVOKED = "revoked";

    /** One stored certificate: its folder, the medium and the parsed certificate. */
    static class Entry {
        final int media;
        final File dir;
        final X509Certificate cert;

        Entry(int media, File dir, X509Certificate cert) {
            this.media = media;
            this.dir = dir;
            this.cert = cert;
        }

        String subject() {
            return dn(cert.getSubjectX500Principal().getEncoded());
        }

        String issuer() {
            return dn(cert.getIssuerX500Principal().getEncoded());
        }

        String serial() {
            return cert.getSerialNumber().toString(16).toUpperCase();
        }
    }

    /** Thrown when a password does not open a key. */
    static class BadPassword extends Exception {
    }

    // ---------------------------------------------------------------- media and folders

    /** The folder of a medium, or null for a medium this core does not keep (USIM, IC card). */
    static File mediaRoot(int media) {
        ShadowCoreWrapper.ensureLoaded();
        if (media == 101)
            return ShadowCoreWrapper.sSDCardPath == null ? null : new File(ShadowCoreWrapper.sSDCardPath, "NPKI");
        if (ShadowCoreWrapper.sHomePath == null)
            return null;
        if (media == 1401)
            return new File(ShadowCoreWrapper.sHomePath, "NPKI");
        if (media == 401)
            return new File(ShadowCoreWrapper.sHomePath, "token/NPKI");
        if (media == 1)
            return new File(ShadowCoreWrapper.sHomePath, "CACerts");
        return null;
    }

    /** The media a group holds (101 in 100, 401 in 400, 1401 in 1400; a medium id stands for itself). */
    static String mediaList(int group) {
        int media = group % 100 == 0 ? group + 1 : group;
        return mediaRoot(media) != null && media != 1 ? String.valueOf(media) : "";
    }

    static String dn(byte[] encoded) {
        return X500Name.getInstance(encoded).toString();
    }

    /** True when the DN text names the same entity (order and case of values ignored as X500Name does). */
    static boolean sameDN(String a, String b) {
        if (a == null || b == null)
            return false;
        if (a.equalsIgnoreCase(b))
            return true;
        try {
            return new X500Name(a).equals(new X500Name(b));
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String value(X500Name name, ASN1ObjectIdentifier attr) {
        RDN[] rdns = name.getRDNs(attr);
        return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    // ---------------------------------------------------------------- listing

    /** User certificates of a medium (certType 2), or its CA (1) / root (0) certificates for medium 1. */
    static List<Entry> list(int media, int certType) {
        List<Entry> result = new ArrayList<Entry>();
        File root = mediaRoot(media);
        if (root == null)
            return result;
        if (media == 1) {
            for (int type = 0; type <= 1; type++) {
                if (certType != 3 && certType != type)
                    continue;
                File[] dirs = new File(root, type == 0 ? "root" : "ca").listFiles();
                if (dirs != null) {
                    Arrays.sort(dirs);
                    for (File dir : dirs)
                        addEntry(result, media, dir, new File(dir, SIGN_CERT));
                }
            }
            return result;
        }
        if (certType != 2 && certType != 3)
            return result;
        File[] cas = root.listFiles();
        if (cas == null)
            return result;
        Arrays.sort(cas);
        for (File ca : cas) {
            File[] users = new File(ca, "USER").listFiles();
            if (users == null)
                continue;
            Arrays.sort(users);
            for (File user : users)
                addEntry(result, media, user, new File(user, SIGN_CERT));
        }
        return result;
    }

    private static void addEntry(List<Entry> list, int media, File dir, File certFile) {
        try {
            list.add(new Entry(media, dir, cert(Files.readAllBytes(certFile.toPath()))));
        } catch (Exception e) {
            // not a certificate folder
        }
    }

    static X509Certificate cert(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** The stored certificate of a medium with this subject DN (any type), or null. */
    static Entry find(int media, String subjectDN) {
        for (Entry e : list(media, 3))
            if (sameDN(e.subject(), subjectDN))
                return e;
        return null;
    }

    /** "0" valid, "1" due for renewal (a month or less left), "2" expired or revoked. */
    static String state(Entry e) {
        Date now = new Date();
        if (e.cert.getNotAfter().before(now) || (e.dir != null && new File(e.dir, REVOKED).exists()))
            return "2";
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        return e.cert.getNotAfter().after(month.getTime()) ? "0" : "1";
    }

    /** Whether a record passes the search type: 14 subject DN, 20 issuer CN in a comma list, 25 not expired, 0/30/50 any. */
    static boolean matches(Entry e, int searchType, String filter) {
        if (searchType == 14)
            return sameDN(e.subject(), filter);
        if (searchType == 20) {
            if (filter == null || filter.length() == 0)
                return true;
            String issuerCN = value(X500Name.getInstance(e.cert.getIssuerX500Principal().getEncoded()), BCStyle.CN);
            for (String name : filter.split(","))
                if (name.trim().equalsIgnoreCase(issuerCN))
                    return true;
            return false;
        }
        if (searchType == 25)
            return !e.cert.getNotAfter().before(new Date());
        return true;
    }

    private static String field(String s) {
        return s == null ? "" : s.replace("$", " ").replace("\t\n", " ");
    }

    /** Level 5: state, policy OID, subject DN, issuer CN, valid-to date, issuer DN, serial. */
    static String simpleRecord(Entry e) throws Exception {
        X509CertificateHolder h = new X509CertificateHolder(e.cert.getEncoded());
        return join(state(e), policyOid(h), e.subject(), SoftCms.issuerName(value(h.getIssuer(), BCStyle.CN)),
                new SimpleDateFormat("yyyy-MM-dd").format(e.cert.getNotAfter()), e.issuer(), e.serial());
    }

    /** Level 0: the 20 fields of XDetailData.CERT_KEY. */
    static String fullRecord(Entry e) throws Exception {
        X509CertificateHolder h = new X509CertificateHolder(e.cert.getEncoded());
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String aki = "";
        AuthorityKeyIdentifier a = AuthorityKeyIdentifier.fromExtensions(h.getExtensions());
        if (a != null && a.getKeyIdentifier() != null)
            aki = Hex.toHexString(a.getKeyIdentifier()).toUpperCase();
        String notice = "", cps = "";
        CertificatePolicies policies = CertificatePolicies.fromExtensions(h.getExtensions());
        if (policies != null) {
            for (PolicyInformation info : policies.getPolicyInformation()) {
                ASN1Sequence qualifiers = info.getPolicyQualifiers();
                for (int i = 0; qualifiers != null && i < qualifiers.size(); i++) {
                    PolicyQualifierInfo q = PolicyQualifierInfo.getInstance(qualifiers.getObjectAt(i));
                    if (q.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_cps))
                        cps = q.getQualifier().toString();
                    else if (q.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_unotice)) {
                        UserNotice n = UserNotice.getInstance(q.getQualifier());
                        notice = n.getExplicitText() != null ? n.getExplicitText().getString() : "";
                    }
                }
            }
        }
        BasicConstraints bc = BasicConstraints.fromExtensions(h.getExtensions());
        CRLDistPoint crl = CRLDistPoint.fromExtensions(h.getExtensions());
        AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(h.getExtensions());
        return join(state(e), "V" + e.cert.getVersion(), e.serial(), e.cert.getSigAlgName(), e.issuer(),
                time.format(e.cert.getNotBefore()), time.format(e.cert.getNotAfter()), e.subject(),
                e.cert.getPublicKey().getAlgorithm(),
                Hex.toHexString(h.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()).toUpperCase(),
                Hex.toHexString(e.cert.getSignature()).toUpperCase(), aki, policyOid(h), altName(h),
                keyUsage(e.cert), bc == null ? "" : (bc.isCA() ? "CA" : "End Entity"),
                crl == null || crl.getDistributionPoints().length == 0 || crl.getDistributionPoints()[0].getDistributionPoint() == null
                        ? "" : crl.getDistributionPoints()[0].getDistributionPoint().getName().toString(),
                notice, cps, aia == null || aia.getAccessDescriptions().length == 0
                        ? "" : aia.getAccessDescriptions()[0].getAccessLocation().getName().toString());
    }

    private static String join(String... fields) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < fields.length; i++)
            b.append(i == 0 ? "" : "$").append(field(fields[i]));
        return b.toString();
    }

    private static String policyOid(X509CertificateHolder h) {
        CertificatePolicies p = CertificatePolicies.fromExtensions(h.getExtensions());
        return p == null || p.getPolicyInformation().length == 0 ? "" : p.getPolicyInformation()[0].getPolicyIdentifier().getId();
    }

    private static String altName(X509CertificateHolder h) {
        GeneralNames names = GeneralNames.fromExtensions(h.getExtensions(), Extension.subjectAlternativeName);
        if (names == null)
            return "";
        StringBuilder b = new StringBuilder();
        for (GeneralName n : names.getNames()) {
            if (b.length() > 0)
                b.append(", ");
            if (n.getTagNo() == GeneralName.otherName) {
                ASN1Sequence other = ASN1Sequence.getInstance(n.getName());
                b.append(IDENTIFY_DATA.equals(other.getObjectAt(0)) ? "IdentifyData: " + realName(other) : other.getObjectAt(0).toString());
            } else {
                b.append(n.getName().toString());
            }
        }
        return b.toString();
    }

    private static String realName(ASN1Sequence otherName) {
        try {
            ASN1Primitive v = ASN1TaggedObject.getInstance(otherName.getObjectAt(1)).getExplicitBaseObject().toASN1Primitive();
            return ASN1Sequence.getInstance(v).getObjectAt(0).toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String keyUsage(X509Certificate c) {
        boolean[] u = c.getKeyUsage();
        if (u == null)
            return "";
        String[] names = {"digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment", "keyAgreement",
                "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < u.length && i < names.length; i++)
            if (u[i])
                b.append(b.length() > 0 ? ", " : "").append(names[i]);
        return b.toString();
    }

    // ---------------------------------------------------------------- keys

    /** The NPKI key derivation: PBKDF1-SHA1, the first 16 bytes the SEED key, SHA1(bytes 16..19) the IV. */
    private static byte[] seed(boolean encrypt, byte[] password, byte[] salt, int iterations, byte[] data) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(password);
        byte[] dk = sha1.digest(salt);
        for (int i = 1; i < iterations; i++)
            dk = sha1.digest(dk);
        byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        c.init(encrypt, new ParametersWithIV(new KeyParameter(dk, 0, 16), iv));
        byte[] out = new byte[c.getOutputSize(data.length)];
        int n = c.processBytes(data, 0, data.length, out, 0);
        n += c.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    /** Encrypts a PKCS#8 PrivateKeyInfo into an NPKI key file (EncryptedPrivateKeyInfo, SEED-CBC). */
    static byte[] encryptKey(byte[] privateKeyInfo, byte[] password) throws Exception {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        int iterations = 2048;
        AlgorithmIdentifier alg = new AlgorithmIdentifier(SEED_CBC_WITH_SHA1,
                new DERSequence(new ASN1Encodable[] {new DEROctetString(salt), new ASN1Integer(iterations)}));
        return new EncryptedPrivateKeyInfo(alg, seed(true, password, salt, iterations, privateKeyInfo)).getEncoded();
    }

    /** Opens an NPKI key file (SEED-CBC, or a PBES2 key as other tools write) to its PrivateKeyInfo. */
    static PrivateKeyInfo decryptKey(byte[] keyFile, byte[] password) throws BadPassword {
        if (password == null)
            throw new BadPassword();
        try {
            EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(keyFile);
            AlgorithmIdentifier alg = info.getEncryptionAlgorithm();
            if (SEED_CBC_WITH_SHA1.equals(alg.getAlgorithm())) {
                ASN1Sequence p = ASN1Sequence.getInstance(alg.getParameters());
                byte[] plain = seed(false, password, ASN1OctetString.getInstance(p.getObjectAt(0)).getOctets(),
                        ASN1Integer.getInstance(p.getObjectAt(1)).intValueExact(), info.getEncryptedData());
                PrivateKeyInfo key = PrivateKeyInfo.getInstance(plain);
                key.parsePrivateKey();
                return key;
            }
            return new PKCS8EncryptedPrivateKeyInfo(keyFile).decryptPrivateKeyInfo(
                    new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider())
                            .build(new String(password, "UTF-8").toCharArray()));
        } catch (Exception e) {
            throw new BadPassword();
        }
    }

    /** The stored sign key of an entry as a PrivateKeyInfo: the token keeps it plain, file media encrypted. */
    static PrivateKeyInfo openKey(Entry e, byte[] password) throws BadPassword, IOException {
        return openKey(e.media, Files.readAllBytes(new File(e.dir, SIGN_KEY).toPath()), password);
    }

    static PrivateKeyInfo openKey(int media, byte[] keyFile, byte[] password) throws BadPassword {
        if (media == 401)
            return PrivateKeyInfo.getInstance(keyFile);
        return decryptKey(keyFile, password);
    }

    /** The key file a medium keeps for a PrivateKeyInfo (plain on the token, else encrypted with the password). */
    static byte[] keyFile(int media, PrivateKeyInfo key, byte[] password) throws Exception {
        return media == 401 ? key.getEncoded() : encryptKey(key.getEncoded(), password);
    }

    static PrivateKey privateKey(PrivateKeyInfo key) throws Exception {
        String alg = key.getPrivateKeyAlgorithm().getAlgorithm().getId().equals("1.2.840.113549.1.1.1") ? "RSA" : "EC";
        return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
    }

    /** The key's random value (the randomNum attribute the VID is made with), or null. */
    static byte[] randomNum(PrivateKeyInfo key) {
        ASN1Set attrs = key.getAttributes();
        if (attrs == null)
            return null;
        for (Enumeration<?> en = attrs.getObjects(); en.hasMoreElements();) {
            Attribute a = Attribute.getInstance(en.nextElement());
            if (RANDOM_NUM.equals(a.getAttrType()))
                return DERBitString.getInstance(a.getAttrValues().getObjectAt(0)).getBytes();
        }
        return null;
    }

    /**
     * The owner check: the certificate's subjectAltName carries IdentifyData with the VID
     * h(h(SEQUENCE { idn PrintableString, randomNum BIT STRING })); true when the ID number and the
     * key's random value give it.
     */
    static boolean ownerMatches(X509Certificate cert, String idn, byte[] random) throws Exception {
        GeneralNames names = GeneralNames.fromExtensions(new X509CertificateHolder(cert.getEncoded()).getExtensions(),
                Extension.subjectAlternativeName);
        if (names == null || random == null)
            return false;
        for (GeneralName n : names.getNames()) {
            if (n.getTagNo() != GeneralName.otherName)
                continue;
            ASN1Sequence other = ASN1Sequence.getInstance(n.getName());
            if (!IDENTIFY_DATA.equals(other.getObjectAt(0)))
                continue;
            List<AlgorithmIdentifier> algs = new ArrayList<AlgorithmIdentifier>();
            List<byte[]> vids = new ArrayList<byte[]>();
            collect(ASN1TaggedObject.getInstance(other.getObjectAt(1)).getExplicitBaseObject().toASN1Primitive(), algs, vids);
            String hash = algs.isEmpty() || algs.get(0).getAlgorithm().getId().equals("1.3.14.3.2.26") ? "SHA-1" : "SHA-256";
            if (!algs.isEmpty() && algs.get(0).getAlgorithm().getId().equals("2.16.840.1.101.3.4.2.1"))
                hash = "SHA-256";
            MessageDigest md = MessageDigest.getInstance(hash);
            byte[] content = new DERSequence(new ASN1Encodable[] {new DERPrintableString(idn), new DERBitString(random)}).getEncoded();
            byte[] vid = md.digest(md.digest(content));
            for (byte[] v : vids)
                if (MessageDigest.isEqual(v, vid))
                    return true;
        }
        return false;
    }

    private static void collect(ASN1Primitive p, List<AlgorithmIdentifier> algs, List<byte[]> vids) {
        if (p instanceof ASN1OctetString) {
            vids.add(((ASN1OctetString) p).getOctets());
        } else if (p instanceof ASN1TaggedObject) {
            collect(((ASN1TaggedObject) p).getBaseObject().toASN1Primitive(), algs, vids);
        } else if (p instanceof ASN1Sequence) {
            ASN1Sequence s = (ASN1Sequence) p;
            if (s.size() > 0 && s.getObjectAt(0) instanceof ASN1ObjectIdentifier && !VID.equals(s.getObjectAt(0))) {
                algs.add(AlgorithmIdentifier.getInstance(s));
                return;
            }
            for (ASN1Encodable e : s)
                collect(e.toASN1Primitive(), algs, vids);
        }
    }

    // ---------------------------------------------------------------- changes

    /** The folder a certificate goes to on a medium: NPKI/&lt;issuer O or CN&gt;/USER/&lt;subject DN&gt;. */
    static File folderFor(int media, X509Certificate cert) {
        X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
        String ca = value(issuer, BCStyle.O);
        if (ca.length() == 0)
            ca = value(issuer, BCStyle.CN);
        String user = dn(cert.getSubjectX500Principal().getEncoded()).replace('/', '_');
        return new File(new File(new File(mediaRoot(media), ca.length() == 0 ? "etc" : ca.replace('/', '_')), "USER"), user);
    }

    /** Writes a certificate folder (sign pair, and the KM pair when given); the folder is replaced. */
    static Entry store(int media, byte[] signCert, byte[] signKey, byte[] kmCert, byte[] kmKey) throws Exception {
        X509Certificate cert = cert(signCert);
        File dir = folderFor(media, cert);
        delete(dir);
        if (!dir.mkdirs())
            throw new IOException("cannot create " + dir);
        write(new File(dir, SIGN_CERT), signCert);
        write(new File(dir, SIGN_KEY), signKey);
        if (kmCert != null && kmKey != null) {
            write(new File(dir, KM_CERT), kmCert);
            write(new File(dir, KM_KEY), kmKey);
        }
        return new Entry(media, dir, cert);
    }

    static void write(File f, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    static byte[] read(File f) throws IOException {
        return f.exists() ? Files.readAllBytes(f.toPath()) : null;
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                delete(c);
        f.delete();
    }

    static BigInteger serial(String hex) {
        return new BigInteger(hex.trim(), 16);
    }
}
