package com.nortevia.xecure.core;

// Part of the stand-in for the native crypto core (see ShadowCoreWrapper): the file jobs (envelope, de-envelope,
// sign, and upload to / download from a security gateway) with the progress and cancel their screens poll.

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.ess.ContentHints;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.PasswordRecipient;
import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Envelopes are CMS EnvelopedData (AES-128-CBC; to certificates by RSA key transport, or to a password by
 * PBKDF2) written as a stream, with the original file name in an unprotected content-hints attribute, which
 * getEnvelopedFileInfo reads back with the recipient kind (1 certificate, with its serial; 2 password). A signed
 * file is an attached CMS SignedData named after the input plus ".p7s" in the output folder. Uploads and
 * downloads go to the web host and port the page passes, in the gate address's block session: the request is the
 * block the caller made (q=), the body iv | AES-CBC(name LF bytes) up or iv | AES-CBC(bytes) down. Each job
 * works in 16 KB steps: name, total and done size per kind and session id; a cancel set by the screen stops the
 * job at its next step, removes what it wrote and makes it fail (fileSign answers "CANCEL").
 */
class SoftFiles {

    static final int ERR_CANCELED = 10000205;
    static final int ERR_FILE = 10000206;
    static {
        ShadowCoreWrapper.ERRORS.put(ERR_CANCELED, "작업이 취소되었습니다.");
        ShadowCoreWrapper.ERRORS.put(ERR_FILE, "파일을 처리하지 못했습니다.");
    }
    static final String ENVELOPE = "envelope", DEENVELOPE = "deenvelope", SIGN = "sign", UPLOAD = "upload", DOWNLOAD = "download";

    /** One running (or last) job of a kind and session. */
    static class Job {
        volatile String name = "";
        volatile long total, done;
        volatile boolean cancel;
    }

    static final Map<String, Job> sJobs = new ConcurrentHashMap<String, Job>();

    static class Canceled extends Exception {
    }

    static Job job(String kind, long session) {
        return sJobs.computeIfAbsent(kind + session, k -> new Job());
    }

    static Job start(String kind, long session, String name, long total) {
        Job j = new Job();
        j.name = name;
        j.total = total;
        sJobs.put(kind + session, j);
        return j;
    }

    static int percent(String kind, long session) {
        Job j = job(kind, session);
        return j.total <= 0 ? 0 : (int) Math.min(100, j.done * 100 / j.total);
    }

    static int cancel(String kind, long session) {
        job(kind, session).cancel = true;
        return 0;
    }

    static void pump(InputStream in, OutputStream out, Job j) throws IOException, Canceled {
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
            j.done += n;
            if (j.cancel)
                throw new Canceled();
        }
    }

    static int fail(int code) {
        ShadowCoreWrapper.sErrCode = code;
        return code;
    }

    // ---------------------------------------------------------------- envelope / de-envelope

    /** To the certificates of each medium / subject DN pair (lists joined by "\t\n"), or to a PEM (text or file), or to a password. */
    static int envelope(long session, String in, String out, String mediaList, String dnList, String pem, String pemFile, byte[] password) {
        File src = new File(in), dst = new File(out);
        Job j = start(ENVELOPE, session, src.getName(), src.length());
        CMSEnvelopedDataStreamGenerator g = new CMSEnvelopedDataStreamGenerator();
        try {
            if (password != null) {
                if (password.length == 0)
                    return fail(SoftCms.ERR_ARGUMENT);
                g.addRecipientInfoGenerator(new JcePasswordRecipientInfoGenerator(CMSAlgorithm.AES128_CBC, new String(password, StandardCharsets.UTF_8).toCharArray())
                        .setProvider(SoftCms.BC).setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8));
            } else if (dnList != null) {
                String[] media = mediaList.split("\t\n"), dns = dnList.split("\t\n");
                for (int i = 0; i < dns.length; i++) {
                    SoftCertStore.Entry e = SoftCertStore.find(Integer.parseInt(media[Math.min(i, media.length - 1)].trim()), dns[i]);
                    if (e == null)
                        return fail(ShadowCoreWrapper.ERR_NO_CERT);
                    g.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(e.cert).setProvider(SoftCms.BC));
                }
            } else {
                String text = pem != null && pem.length() > 0 ? pem : new String(SoftCertStore.read(new File(pemFile)), StandardCharsets.UTF_8);
                g.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(SoftCms.pemCert(text)).setProvider(SoftCms.BC));
            }
            g.setUnprotectedAttributeGenerator(new SimpleAttributeTableGenerator(new AttributeTable(new Attribute(CMSAttributes.contentHint,
                    new DERSet(new ContentHints(CMSObjectIdentifiers.data, new DERUTF8String(src.getName())))))));
        } catch (Exception e) {
            return fail(SoftCms.ERR_ARGUMENT);
        }
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            try (OutputStream enc = g.open(os, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(SoftCms.BC).build())) {
                pump(is, enc, j);
            }
            return 0;
        } catch (Canceled c) {
            dst.delete();
            return fail(ERR_CANCELED);
        } catch (Exception e) {
            dst.delete();
            return fail(ERR_FILE);
        }
    }

    /** type[0] 1 to a certificate (serial[0] its serial, hex) or 2 to a password; name[0] the original file name. */
    static int envelopedFileInfo(String in, int[] type, String[] serial, String[] name) {
        try (InputStream is = new BufferedInputStream(new FileInputStream(in))) {
            CMSEnvelopedData d = new CMSEnvelopedData(is);
            RecipientInformation r = d.getRecipientInfos().getRecipients().iterator().next();
            type[0] = r.getRID() instanceof KeyTransRecipientId ? 1 : 2;
            if (type[0] == 1)
                serial[0] = ((KeyTransRecipientId) r.getRID()).getSerialNumber().toString(16).toUpperCase();
            Attribute hint = d.getUnprotectedAttributes() == null ? null : d.getUnprotectedAttributes().get(CMSAttributes.contentHint);
            name[0] = hint == null ? "" : ContentHints.getInstance(hint.getAttrValues().getObjectAt(0)).getContentDescription().getString();
            return 0;
        } catch (Exception e) {
            return fail(SoftCms.ERR_ARGUMENT);
        }
    }

    /** With the key of the stored certificate (medium, subject DN, password), or with the password when dn is null. */
    static int deenvelope(long session, String in, String out, int media, String dn, byte[] password) {
        File src = new File(in), dst = new File(out);
        Job j = start(DEENVELOPE, session, src.getName(), src.length());
        Recipient recipient;
        X509CertificateHolder holder = null;
        try {
            if (dn != null) {
                SoftCertStore.Entry e = SoftCertStore.find(media, dn);
                if (e == null)
                    return fail(ShadowCoreWrapper.ERR_NO_CERT);
                PrivateKey key = SoftCertStore.privateKey(SoftCertStore.openKey(e, password));
                recipient = new JceKeyTransEnvelopedRecipient(key).setProvider(SoftCms.BC);
                holder = new X509CertificateHolder(e.cert.getEncoded());
            } else {
                recipient = new JcePasswordEnvelopedRecipient(new String(password, StandardCharsets.UTF_8).toCharArray())
                        .setProvider(SoftCms.BC).setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8);
            }
        } catch (SoftCertStore.BadPassword bp) {
            return fail(ShadowCoreWrapper.ERR_PASSWORD);
        } catch (Exception e) {
            return fail(ShadowCoreWrapper.ERR_BAD_CERT_FILE);
        }
        try (InputStream is = new BufferedInputStream(new FileInputStream(src))) {
            CMSEnvelopedDataParser p = new CMSEnvelopedDataParser(is);
            for (RecipientInformation r : p.getRecipientInfos().getRecipients()) {
                if (holder != null ? !r.getRID().match(holder) : r.getRID() instanceof KeyTransRecipientId)
                    continue;
                try (InputStream plain = r.getContentStream(recipient).getContentStream(); OutputStream os = new FileOutputStream(dst)) {
                    pump(plain, os, j);
                }
                return 0;
            }
        } catch (Canceled c) {
            dst.delete();
            return fail(ERR_CANCELED);
        } catch (Exception e) {
            // another key or password, or not an envelope
        }
        dst.delete();
        return fail(SoftCms.ERR_DECRYPT);
    }

    // ---------------------------------------------------------------- sign

    /** Signs the file with the certificate named (or the one kept for the gate address); the signed file's path, "" or "CANCEL". */
    static String sign(long session, int media, String dn, String xaddr, String in, String outDir, byte[] password) {
        File src = new File(in), dst = new File(outDir, src.getName() + ".p7s");
        Job j = start(SIGN, session, src.getName(), src.length());
        SoftCms.Cached c = SoftCms.chosen(xaddr, media, dn, password);
        SoftCertStore.Entry e = SoftCertStore.find(c.media, c.dn);
        if (e == null) {
            fail(ShadowCoreWrapper.ERR_NO_CERT);
            return "";
        }
        CMSSignedDataStreamGenerator g = new CMSSignedDataStreamGenerator();
        try {
            PrivateKey key = SoftCertStore.privateKey(SoftCertStore.openKey(e, c.password));
            g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(SoftCms.BC).build())
                    .build(new JcaContentSignerBuilder("RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA").setProvider(SoftCms.BC).build(key), e.cert));
            g.addCertificates(new JcaCertStore(Collections.<X509Certificate>singletonList(e.cert)));
        } catch (SoftCertStore.BadPassword bp) {
            fail(ShadowCoreWrapper.ERR_PASSWORD);
            return "";
        } catch (Exception ex) {
            fail(ShadowCoreWrapper.ERR_BAD_CERT_FILE);
            return "";
        }
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            try (OutputStream signed = g.open(os, true)) {
                pump(is, signed, j);
            }
            return dst.getPath();
        } catch (Canceled cancel) {
            dst.delete();
            fail(ERR_CANCELED);
            return "CANCEL";
        } catch (Exception ex) {
            dst.delete();
            fail(ERR_FILE);
            return "";
        }
    }

    // ---------------------------------------------------------------- upload / download

    static HttpURLConnection connect(String host, int port, String path, String block, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + path + "?q=" + URLEncoder.encode(block, "UTF-8")).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(60000);
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        return c;
    }

    /** The gateway's answer ("OK name size"), "" on failure or cancel. */
    static String upload(long session, String xaddr, String path, String host, int port, String in, String block, String cookie) {
        SoftBlockCrypto.Gate gate = SoftBlockCrypto.current(xaddr);
        if (gate == null) {
            fail(ShadowCoreWrapper.ERR_NO_SESSION);
            return "";
        }
        File src = new File(in);
        Job j = start(UPLOAD, session, src.getName(), src.length());
        HttpURLConnection c = null;
        try (InputStream is = new FileInputStream(src)) {
            c = connect(host, port, path, block, cookie);
            c.setDoOutput(true);
            c.setChunkedStreamingMode(16384);
            byte[] iv = new byte[16];
            SoftBlockCrypto.RANDOM.nextBytes(iv);
            OutputStream os = c.getOutputStream();
            os.write(iv);
            try (OutputStream enc = new CipherOutputStream(os, SoftBlockCrypto.cipher(Cipher.ENCRYPT_MODE, gate.key, iv))) {
                enc.write((src.getName() + "\n").getBytes(StandardCharsets.UTF_8));
                pump(is, enc, j);
            }
            if (c.getResponseCode() != 200) {
                fail(SoftBlockCrypto.ERR_GATE_REFUSED);
                return "";
            }
            try (InputStream answer = c.getInputStream()) {
                return new String(answer.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Canceled cancel) {
            fail(ERR_CANCELED);
            return "";
        } catch (Exception e) {
            fail(ERR_FILE);
            return "";
        } finally {
            if (c != null)
                c.disconnect();
        }
    }

    /** Saves the gateway's file (into the folder, or as the file, of the download path); its path, "" on failure or cancel. */
    static String download(long session, String xaddr, String path, String host, int port, String target, String downloadPath, String block, String cookie) {
        SoftBlockCrypto.Gate gate = SoftBlockCrypto.current(xaddr);
        if (gate == null) {
            fail(ShadowCoreWrapper.ERR_NO_SESSION);
            return "";
        }
        String name = new File(target).getName();
        File dst = new File(downloadPath).isDirectory() ? new File(downloadPath, name) : new File(downloadPath);
        Job j = start(DOWNLOAD, session, name, 0);
        HttpURLConnection c = null;
        try {
            c = connect(host, port, path, block, cookie);
            if (c.getResponseCode() != 200) {
                fail(SoftBlockCrypto.ERR_GATE_REFUSED);
                return "";
            }
            j.total = c.getContentLengthLong() - 16;
            try (InputStream is = c.getInputStream(); OutputStream os = new FileOutputStream(dst)) {
                byte[] iv = is.readNBytes(16);
                pump(new CipherInputStream(is, SoftBlockCrypto.cipher(Cipher.DECRYPT_MODE, gate.key, iv)), os, j);
            }
            return dst.getPath();
        } catch (Canceled cancel) {
            dst.delete();
            fail(ERR_CANCELED);
            return "";
        } catch (Exception e) {
            dst.delete();
            fail(ERR_FILE);
            return "";
        } finally {
            if (c != null)
                c.disconnect();
        }
    }
}
