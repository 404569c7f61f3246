package com.nortevia.xecure.core;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.PasswordRecipient;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * Part of the stand-in for the native crypto core (see ShadowCoreWrapper): signing, verification
 * and envelopes in CMS (bcpkix), Base64 of DER in and out. Keys come from SoftCertStore, opened with
 * the caller's password. Options: 512 adds the signing time, 65536 leaves the content out (a
 * detached signature). An ID number set with setIdNum puts the key's random value into the next
 * signatures (signed attribute randomNum), refused when it does not give the certificate's VID;
 * envelopIdNum envelopes { ID number, random value } to the server certificate for getVidInfo.
 * With sec_option bit 0x200 the chosen certificate and password are kept per gate address until
 * clearCachedData, so further signatures need no selection.
 */
class SoftCms {

    static final int ERR_ARGUMENT = 10000111;
    static final int ERR_VERIFY = 10000301;
    static final int ERR_DECRYPT = 10000302;
    static final int OPT_SIGNING_TIME = 512, OPT_DETACHED = 65536;
    static {
        ShadowCoreWrapper.ERRORS.put(ERR_VERIFY, "전자서명 검증에 실패했습니다.");
        ShadowCoreWrapper.ERRORS.put(ERR_DECRYPT, "암호문을 복호화하지 못했습니다.");
    }

    static final Provider BC = new BouncyCastleProvider();

    /** A certificate and password kept for a gate address (sec_option 0x200). */
    static class Cached {
        final int media;
        final String dn;
        final byte[] password;

        Cached(int media, String dn, byte[] password) {
            this.media = media;
            this.dn = dn;
            this.password = password;
        }
    }

    static final Map<String, Cached> sCache = new HashMap<String, Cached>();
    static final Map<String, String> sIssuerNames = new HashMap<String, String>();
    static String sIdNum;
    static String sVidInfo = "";

    static void reset() {
        sCache.clear();
        sIssuerNames.clear();
        sIdNum = null;
        sVidInfo = "";
    }

    static int fail(int code) {
        ShadowCoreWrapper.sErrCode = code;
        return code;
    }

    static byte[] decode(String b64) {
        return Base64.getMimeDecoder().decode(b64);
    }

    static String encode(byte[] der) {
        return Base64.getEncoder().encodeToString(der);
    }

    // ---------------------------------------------------------------- signing

    /**
     * Signs data[0] (signer added to the SignedData in data[0] when add is set) with the key of the
     * certificate found by subject DN, or by issuer DN + serial; the result goes back into data[0].
     */
    static int sign(long session, String xaddr, int media, String dn, String issuer, String serial, byte[] password,
            String[] data, int option, boolean add) {
        if (data == null || data[0] == null)
            return fail(ERR_ARGUMENT);
        Cached c = issuer == null ? chosen(xaddr, media, dn, password) : null;
        boolean cached = c != null && c == sCache.get(xaddr);
        if (c != null) {
            media = c.media;
            dn = c.dn;
            password = c.password;
        }
        SoftCertStore.Entry e = issuer == null ? SoftCertStore.find(media, dn) : findBySerial(media, issuer, serial);
        if (e == null)
            return fail(SoftCertStore.mediaRoot(media) == null ? ShadowCoreWrapper.ERR_MEDIA : ShadowCoreWrapper.ERR_NO_CERT);
        try {
            org.bouncycastle.asn1.pkcs.PrivateKeyInfo info = SoftCertStore.openKey(e, password);
            ASN1EncodableVector attrs = new ASN1EncodableVector();
            if (sIdNum != null && sIdNum.length() > 0) {
                byte[] random = SoftCertStore.randomNum(info);
                if (!SoftCertStore.ownerMatches(e.cert, sIdNum, random))
                    return fail(ShadowCoreWrapper.ERR_OWNER);
                attrs.add(new Attribute(SoftCertStore.RANDOM_NUM, new DERSet(new DERBitString(random))));
            }
            CMSSignedData existing = add ? new CMSSignedData(decode(data[0])) : null;
            byte[] content = add ? (byte[]) existing.getSignedContent().getContent() : data[0].getBytes(StandardCharsets.UTF_8);
            data[0] = encode(signedData(e.cert, SoftCertStore.privateKey(info), content, new AttributeTable(attrs),
                    (option & OPT_SIGNING_TIME) != 0, (option & OPT_DETACHED) == 0, existing));
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ShadowCoreWrapper.ERR_PASSWORD);
        } catch (Exception ex) {
            return fail(ERR_ARGUMENT);
        }
        String secOption = ShadowCoreWrapper.getAttribute(session, "sec_option");
        if (!cached && secOption != null && secOption.indexOf(':') > 0) {
            try {
                if ((Integer.parseInt(secOption.substring(0, secOption.indexOf(':'))) & 0x200) != 0) {
                    sCache.put(xaddr, new Cached(e.media, e.subject(), password == null ? null : password.clone()));
                    ShadowCoreWrapper.sCachedData.add(xaddr);
                }
            } catch (NumberFormatException nfe) {
                // no cache option
            }
        }
        return 0;
    }

    /** The certificate and password a call names, or those kept for the gate address when it names none. */
    static Cached chosen(String xaddr, int media, String dn, byte[] password) {
        if ((dn == null || dn.length() == 0) && ShadowCoreWrapper.sCachedData.contains(xaddr) && sCache.containsKey(xaddr))
            return sCache.get(xaddr);
        return new Cached(media, dn, password);
    }

    static SoftCertStore.Entry findBySerial(int media, String issuer, String serial) {
        for (SoftCertStore.Entry e : SoftCertStore.list(media, 2))
            if (SoftCertStore.sameDN(e.issuer(), issuer) && e.serial().equalsIgnoreCase(serial == null ? "" : serial.trim()))
                return e;
        return null;
    }

    static byte[] signedData(X509Certificate cert, PrivateKey key, byte[] content, final AttributeTable extra,
            final boolean signingTime, boolean attached, CMSSignedData existing) throws Exception {
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        String alg = "RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA";
        g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .setSignedAttributeGenerator(params -> {
                    AttributeTable t = new DefaultSignedAttributeTableGenerator(extra).getAttributes(params);
                    return signingTime ? t : t.remove(CMSAttributes.signingTime);
                })
                .build(new JcaContentSignerBuilder(alg).setProvider(BC).build(key), cert));
        List<X509Certificate> certs = new ArrayList<X509Certificate>();
        certs.add(cert);
        g.addCertificates(new JcaCertStore(certs));
        if (existing != null) {
            g.addSigners(existing.getSignerInfos());
            g.addCertificates(existing.getCertificates());
        }
        return g.generate(new CMSProcessableByteArray(content), attached).getEncoded(ASN1Encoding.DER);
    }

    /** The signed content of an attached SignedData whose every signature holds against its certificate, else null. */
    static CMSSignedData verified(String signed) {
        try {
            CMSSignedData s = new CMSSignedData(decode(signed));
            if (s.getSignedContent() == null || s.getSignerInfos().size() == 0)
                return null;
            for (SignerInformation si : s.getSignerInfos()) {
                @SuppressWarnings("unchecked")
                X509CertificateHolder c = (X509CertificateHolder) s.getCertificates().getMatches(si.getSID()).iterator().next();
                if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(c)))
                    return null;
            }
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    static String content(CMSSignedData s) {
        return new String((byte[]) s.getSignedContent().getContent(), StandardCharsets.UTF_8);
    }

    static String verifySignedData(String signed) {
        CMSSignedData s = signed == null ? null : verified(signed);
        if (s == null) {
            fail(ERR_VERIFY);
            return "";
        }
        return content(s);
    }

    /** plain[0] the content, cert[0] the (first) signer's certificate, Base64 of DER. */
    static int getPlainData(String signed, String[] plain, String[] cert) {
        CMSSignedData s = signed == null ? null : verified(signed);
        if (s == null)
            return fail(ERR_VERIFY);
        plain[0] = content(s);
        try {
            cert[0] = encode(signerCert(s).getEncoded());
        } catch (Exception e) {
            return fail(ERR_VERIFY);
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    static X509Certificate signerCert(CMSSignedData s) throws Exception {
        SignerInformation si = s.getSignerInfos().iterator().next();
        return SoftCertStore.cert(((X509CertificateHolder) s.getCertificates().getMatches(si.getSID()).iterator().next()).getEncoded());
    }

    /** The signer certificate's record: level 5 the simple record, any other the full one. */
    static String certInfo(String signed, int infoOption) {
        CMSSignedData s = signed == null ? null : verified(signed);
        try {
            SoftCertStore.Entry e = new SoftCertStore.Entry(0, null, signerCert(s));
            return infoOption == 5 ? SoftCertStore.simpleRecord(e) : SoftCertStore.fullRecord(e);
        } catch (Exception e) {
            fail(ERR_VERIFY);
            return "";
        }
    }

    // ---------------------------------------------------------------- ID number (VID)

    static int setIdNum(String idn) {
        if (idn == null)
            return fail(ERR_ARGUMENT);
        sIdNum = idn;
        return 0;
    }

    /** Envelopes SEQUENCE { ID number, the key's random value } to the server certificate (PEM); getVidInfo hands it out. */
    static int envelopIdNum(String xaddr, int media, String dn, byte[] password, String serverPem) {
        Cached c = chosen(xaddr, media, dn, password);
        password = c.password;
        SoftCertStore.Entry e = SoftCertStore.find(c.media, c.dn);
        if (e == null)
            return fail(ShadowCoreWrapper.ERR_NO_CERT);
        try {
            byte[] random = SoftCertStore.randomNum(SoftCertStore.openKey(e, password));
            byte[] vid = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
                    new DERPrintableString(sIdNum == null ? "" : sIdNum), new DERBitString(random)}).getEncoded();
            sVidInfo = encode(envelope(vid, pemCert(serverPem), null));
            return 0;
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ShadowCoreWrapper.ERR_PASSWORD);
        } catch (Exception ex) {
            return fail(ERR_ARGUMENT);
        }
    }

    // ---------------------------------------------------------------- envelopes

    static X509Certificate pemCert(String pem) throws Exception {
        return SoftCertStore.cert(decode(pem.replaceAll("-----[A-Z ]+-----", "").trim()));
    }

    static byte[] envelope(byte[] data, X509Certificate to, char[] password) throws Exception {
        CMSEnvelopedDataGenerator g = new CMSEnvelopedDataGenerator();
        if (to != null)
            g.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(to).setProvider(BC));
        else
            g.addRecipientInfoGenerator(new JcePasswordRecipientInfoGenerator(CMSAlgorithm.AES128_CBC, password)
                    .setProvider(BC).setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8));
        return g.generate(new CMSProcessableByteArray(data),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build()).getEncoded();
    }

    static String envelopeWithPEM(String data, String pem) {
        try {
            return encode(envelope(data.getBytes(StandardCharsets.UTF_8), pemCert(pem), null));
        } catch (Exception e) {
            fail(ERR_ARGUMENT);
            return "";
        }
    }

    static String envelopeWithPassword(String data, byte[] password) {
        if (data == null || password == null || password.length == 0) {
            fail(ERR_ARGUMENT);
            return "";
        }
        try {
            return encode(envelope(data.getBytes(StandardCharsets.UTF_8), null, new String(password, StandardCharsets.UTF_8).toCharArray()));
        } catch (Exception e) {
            fail(ERR_ARGUMENT);
            return "";
        }
    }

    /** To the stored certificate of each medium / subject DN pair (lists joined by "\t\n"). */
    static String envelopeWithCert(String data, String mediaList, String dnList) {
        try {
            String[] media = mediaList.split("\t\n"), dns = dnList.split("\t\n");
            CMSEnvelopedDataGenerator g = new CMSEnvelopedDataGenerator();
            for (int i = 0; i < dns.length; i++) {
                SoftCertStore.Entry e = SoftCertStore.find(Integer.parseInt(media[Math.min(i, media.length - 1)].trim()), dns[i]);
                if (e == null) {
                    fail(ShadowCoreWrapper.ERR_NO_CERT);
                    return "";
                }
                g.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(e.cert).setProvider(BC));
            }
            return encode(g.generate(new CMSProcessableByteArray(data.getBytes(StandardCharsets.UTF_8)),
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build()).getEncoded());
        } catch (Exception e) {
            fail(ERR_ARGUMENT);
            return "";
        }
    }

    /** type[0] 1 for an envelope to a certificate (serial[0] its serial, hex), 2 for one under a password. */
    static int envelopeType(String data, int[] type, String[] serial) {
        try {
            RecipientInformation r = new CMSEnvelopedData(decode(data)).getRecipientInfos().getRecipients().iterator().next();
            if (r.getRID() instanceof KeyTransRecipientId) {
                type[0] = 1;
                serial[0] = ((KeyTransRecipientId) r.getRID()).getSerialNumber().toString(16).toUpperCase();
            } else {
                type[0] = 2;
            }
            return 0;
        } catch (Exception e) {
            return fail(ERR_ARGUMENT);
        }
    }

    static String deEnvelopeWithCert(String data, int media, String dn, byte[] password) {
        SoftCertStore.Entry e = SoftCertStore.find(media, dn);
        if (e == null) {
            fail(ShadowCoreWrapper.ERR_NO_CERT);
            return "";
        }
        PrivateKey key;
        try {
            key = SoftCertStore.privateKey(SoftCertStore.openKey(e, password));
        } catch (SoftCertStore.BadPassword bp) {
            fail(ShadowCoreWrapper.ERR_PASSWORD);
            return "";
        } catch (Exception ex) {
            fail(ShadowCoreWrapper.ERR_BAD_CERT_FILE);
            return "";
        }
        try {
            for (RecipientInformation r : new CMSEnvelopedData(decode(data)).getRecipientInfos().getRecipients())
                if (r.getRID().match(new X509CertificateHolder(e.cert.getEncoded())))
                    return new String(r.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(BC)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // another key, or not an envelope
        }
        fail(ERR_DECRYPT);
        return "";
    }

    static String deEnvelopeWithPassword(String data, byte[] password) {
        try {
            RecipientInformation r = new CMSEnvelopedData(decode(data)).getRecipientInfos().getRecipients().iterator().next();
            return new String(r.getContent(new JcePasswordEnvelopedRecipient(new String(password, StandardCharsets.UTF_8).toCharArray())
                    .setProvider(BC).setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            fail(ERR_DECRYPT);
            return "";
        }
    }

    // ---------------------------------------------------------------- hash, CA certificates, issuer names

    /** The digest of the text (UTF-8), hex: SHA-1, -256, -384 or -512 by its length in bytes or bits. */
    static String hashData(String data, int length) {
        String alg = length == 20 || length == 160 ? "SHA-1" : length == 32 || length == 256 ? "SHA-256"
                : length == 48 || length == 384 ? "SHA-384" : length == 64 || length == 512 ? "SHA-512" : null;
        if (data == null || alg == null) {
            fail(ERR_ARGUMENT);
            return "";
        }
        try {
            return Hex.toHexString(MessageDigest.getInstance(alg).digest(data.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            fail(ERR_ARGUMENT);
            return "";
        }
    }

    /** Fetches a CA certificate (DER or PEM) from the URL into medium 1: root/ when self-signed, else ca/. */
    static int putCACert(int media, String url) {
        if (media != 1 || url == null || url.length() == 0)
            return fail(ERR_ARGUMENT);
        try (InputStream in = new java.net.URL(url).openStream()) {
            X509Certificate c = SoftCertStore.cert(in.readAllBytes());
            if (c.getBasicConstraints() < 0)
                return fail(ShadowCoreWrapper.ERR_BAD_CERT_FILE);
            boolean root = c.getSubjectX500Principal().equals(c.getIssuerX500Principal());
            File dir = new File(new File(SoftCertStore.mediaRoot(1), root ? "root" : "ca"),
                    SoftCertStore.dn(c.getSubjectX500Principal().getEncoded()).replace('/', '_'));
            SoftCertStore.delete(dir);
            dir.mkdirs();
            SoftCertStore.write(new File(dir, SoftCertStore.SIGN_CERT), c.getEncoded());
            return 0;
        } catch (Exception e) {
            return fail(ShadowCoreWrapper.ERR_BAD_CERT_FILE);
        }
    }

    /** Issuer names (comma list) shown as the names at the same place of the converted list. */
    static int setIssuerConvertTable(String names, String converted) {
        String[] from = names == null ? new String[0] : names.split(","), to = converted == null ? new String[0] : converted.split(",");
        if (from.length == 0 || from.length != to.length)
            return fail(ERR_ARGUMENT);
        for (int i = 0; i < from.length; i++)
            sIssuerNames.put(from[i].trim(), to[i].trim());
        return 0;
    }

    static String issuerName(String cn) {
        String name = sIssuerNames.get(cn);
        return name != null ? name : cn;
    }
}
