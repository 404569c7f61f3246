/*
 * Answers the token app's remote calls from the in-memory USIM given to install, which also
 * registers the package, binds this object to the service intent and registers the PIN screen.
 * Each answer is a map whose "code" is 1 on success or a negative error, with matching "ret_msg"
 * and "err_msg". Signing, certificate import, deletion and VID checks first pass pinRefusal, which
 * wants an eight-character PIN and reports a wrong one as pwd_cnt, 1000 plus the count capped at
 * LOCK. Certificate lists walk the card's rooms and keep those matching every non-null filter;
 * signing makes PKCS#7 through the card or PKCS#1 with SHA256withRSA.
 */
package com.dalleria.service;

// Stands in for the vendor-1 USIM token app: its IRemoteInterface service (and, through StandInUsim, its PIN screen).

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.nortevia.xecure.core.StandInUsim;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.encoders.Hex;

/**
 * Stands in for the vendor-1 USIM token app: its service ("com.dalleria.Usim_Mobile.SERVICE", IRemoteInterface) over a
 * StandInUsim, and its PIN screen (StandInUsim.PinScreen, reached by the "com.android.intentsender.sendintent" intent).
 */
public class StandInTokenService extends IRemoteInterface.Stub {

    public static final String PACKAGE = "com.dalleria.mobiletoken", ACTION = "com.dalleria.Usim_Mobile.SERVICE",
            SEND_INTENT = "com.android.intentsender.sendintent";

    final StandInUsim usim;

    StandInTokenService(StandInUsim usim) {
        this.usim = usim;
    }

    /** Installs the token app (package, bindable service, PIN screen) over the card. */
    public static StandInTokenService install(Application app, StandInUsim usim) {
        StandInTokenService service = new StandInTokenService(usim);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, StandInTokenService.class.getName()), service);
        StandInUsim.PinScreen.register(app, usim, SEND_INTENT);
        return service;
    }

    static Map<String, Object> answer(int code) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("code", code);
        m.put("ret_msg", code == 1 ? "OK" : "Error " + code);
        m.put("err_msg", code == 1 ? "" : "Error " + code);
        return m;
    }

    /** The PIN check every protected call starts with: null when the card opens, else the refusal. */
    Map<String, Object> pinRefusal(String pin) {
        if (pin == null || pin.length() != 8)
            return answer(-2060);
        int wrong = usim.checkPin(pin);
        if (wrong == 0)
            return null;
        Map<String, Object> m = answer(-206);
        m.put("pwd_cnt", 1000 + Math.min(wrong, StandInUsim.LOCK));
        return m;
    }

    /** The card's certificates that match every filter given (decimal serial, DNs as KSCertificate gives them, policy OID). */
    GetCertList list(String serial, String issuerDn, String subjectDn, String oid) throws Exception {
        GetCertList l = new GetCertList();
        for (int room : usim.rooms()) {
            X509CertificateHolder h = new X509CertificateHolder(usim.cert(room).getEncoded());
            KSCertificate ks = new KSCertificate(usim.cert(room).getEncoded(), String.valueOf(room));
            CertificatePolicies p = CertificatePolicies.fromExtensions(h.getExtensions());
            if ((serial != null && !new BigInteger(serial).equals(h.getSerialNumber()))
                    || (issuerDn != null && !issuerDn.equalsIgnoreCase(ks.getIssuerDn()))
                    || (subjectDn != null && !subjectDn.equalsIgnoreCase(ks.getSubjectDn()))
                    || (oid != null && (p == null || p.getPolicyInformation(new ASN1ObjectIdentifier(oid)) == null)))
                continue;
            GetCertList_Parcel e = new GetCertList_Parcel();
            e.cert = usim.cert(room).getEncoded();
            e.certpath = String.valueOf(room);
            l.certlist.add(e);
        }
        return l;
    }

    Map<String, Object> listAnswer(String serial, String issuerDn, String subjectDn, String oid) {
        try {
            Map<String, Object> m = answer(1);
            m.put("ret", list(serial, issuerDn, subjectDn, oid));
            return m;
        } catch (Exception e) {
            return answer(-213);
        }
    }

    /** A PKCS#7 signature (at the given time, or now) or a PKCS#1 one, Base64, with the room's key. */
    Map<String, Object> sign(byte[] content, int room, String pin, Date time, boolean pkcs7) {
        Map<String, Object> refusal = pinRefusal(pin);
        if (refusal != null)
            return refusal;
        try {
            byte[] signed;
            if (usim.cert(room) == null)
                return answer(-216);
            if (pkcs7) {
                signed = usim.sign(room, content, time == null ? new Date() : time);
            } else {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(usim.privateKey(room));
                s.update(content);
                signed = s.sign();
            }
            Map<String, Object> m = answer(1);
            m.put("signed", Base64.getEncoder().encodeToString(signed));
            return m;
        } catch (Exception e) {
            return answer(pkcs7 ? -216 : -208);
        }
    }

    @Override
    public Map Check_User() {
        Map<String, Object> m = answer(1);
        m.put("user_yn", Boolean.TRUE);
        return m;
    }

    @Override
    public Map Check_App_Version() {
        Map<String, Object> m = answer(1);
        m.put("check_version", 0);
        return m;
    }

    @Override
    public Map check_pin_map(String pin) {
        Map<String, Object> refusal = pinRefusal(pin);
        return refusal != null ? refusal : answer(1);
    }

    @Override
    public Map getCertCount_map() {
        Map<String, Object> m = answer(1);
        m.put("cert_count", usim.rooms().size());
        return m;
    }

    @Override
    public Map getCertList_map() {
        return listAnswer(null, null, null, null);
    }

    /** The token app's list of SD-card certificates: none are kept here. */
    @Override
    public Map getCertList_SD_map() {
        Map<String, Object> m = answer(1);
        m.put("ret", new GetCertList());
        return m;
    }

    @Override
    public Map getCertList_Filter_map(String serial, String issuerDn, String subjectDn) {
        return listAnswer(serial, issuerDn, subjectDn, null);
    }

    @Override
    public Map getCertList_Filter_SubjectDn(String subjectDn) {
        return listAnswer(null, null, subjectDn, null);
    }

    @Override
    public Map getCertList_Filter_Serial(String serial) {
        return listAnswer(serial, null, null, null);
    }

    @Override
    public Map getCertList_Filter_Oid(String oid) {
        return listAnswer(null, null, null, oid);
    }

    @Override
    public Map getEmptyRoom_map() {
        Map<String, Object> m = answer(1);
        m.put("empty_room_count", StandInUsim.ROOMS - usim.rooms().size());
        return m;
    }

    /** Issuing on the card needs the CA's USIM protocol, which this stand-in does not speak. */
    @Override
    public Map Usim_Issue_Cert_map(int ca, String ip, int port, String ref, String authcode, String pin) {
        return answer(-207);
    }

    @Override
    public Map putcert_map(String cert, String prvKey, String certPwd, String pin) {
        Map<String, Object> refusal = pinRefusal(pin);
        if (refusal != null)
            return refusal;
        if (certPwd == null || certPwd.length() == 0)
            return answer(-2123);
        int room = usim.put(Hex.decode(cert), Hex.decode(prvKey), certPwd.getBytes(StandardCharsets.UTF_8));
        if (room < 0)
            return answer(room == StandInUsim.BAD_PASSWORD ? -2124 : room == StandInUsim.BAD_CERT ? -2121 : -212);
        Map<String, Object> m = answer(1);
        m.put("roomnum", room);
        return m;
    }

    @Override
    public Map putcert_filepath_map(String certPath, String certPwd, String pin) {
        try {
            java.io.File dir = new java.io.File(certPath);
            return putcert_map(Hex.toHexString(java.nio.file.Files.readAllBytes(new java.io.File(dir, "signCert.der").toPath())),
                    Hex.toHexString(java.nio.file.Files.readAllBytes(new java.io.File(dir, "signPri.key").toPath())), certPwd, pin);
        } catch (java.io.IOException e) {
            return answer(-2121);
        }
    }

    @Override
    public Map getCert_map(int roomnum) {
        if (usim.cert(roomnum) == null)
            return answer(-204);
        try {
            GetCertList l = new GetCertList();
            GetCertList_Parcel e = new GetCertList_Parcel();
            e.cert = usim.cert(roomnum).getEncoded();
            e.certpath = String.valueOf(roomnum);
            l.certlist.add(e);
            Map<String, Object> m = answer(1);
            m.put("cert", l);
            return m;
        } catch (Exception e) {
            return answer(-204);
        }
    }

    @Override
    public Map getVidRandom_map(int roomnum) {
        byte[] random = usim.vidRandom(roomnum);
        if (random == null)
            return answer(-211);
        Map<String, Object> m = answer(1);
        m.put("vidrandom", Base64.getEncoder().encodeToString(random));
        return m;
    }

    @Override
    public Map Usim_Sign_map(String plain, int roomnum, String pin) {
        return sign(plain.getBytes(StandardCharsets.UTF_8), roomnum, pin, null, true);
    }

    @Override
    public Map Usim_Sign_P1_map(String plainHex, int roomnum, String pin) {
        return sign(Hex.decode(plainHex), roomnum, pin, null, false);
    }

    @Override
    public Map Usim_Sign_P7_map(String plainHex, int roomnum, String pin) {
        return sign(Hex.decode(plainHex), roomnum, pin, null, true);
    }

    @Override
    public Map Usim_Sign_P7_Koscom(String plainHex, int roomnum, String pin) {
        return sign(Hex.decode(plainHex), roomnum, pin, null, true);
    }

    @Override
    public Map Usim_Sign_P1_Koscom_Simple(String plainHex, int roomnum, String pin) {
        return sign(Hex.decode(plainHex), roomnum, pin, null, false);
    }

    /** The time is Base64 of the decimal epoch milliseconds. */
    @Override
    public Map Usim_Sign_P7_addTime_map(String plainHex, int roomnum, String pin, String time) {
        Date at;
        try {
            at = new Date(Long.parseLong(new String(Base64.getDecoder().decode(time), StandardCharsets.US_ASCII)));
        } catch (RuntimeException e) {
            return answer(-217);
        }
        return sign(Hex.decode(plainHex), roomnum, pin, at, true);
    }

    @Override
    public Map addUnAuthAttributesWithSignedDataBase64(String signedData, String oid, String value) {
        try {
            CMSSignedData s = new CMSSignedData(Base64.getDecoder().decode(signedData));
            java.util.List<SignerInformation> signers = new java.util.ArrayList<SignerInformation>();
            Attribute a = new Attribute(new ASN1ObjectIdentifier(oid), new DERSet(new org.bouncycastle.asn1.DEROctetString(Base64.getDecoder().decode(value))));
            for (SignerInformation si : s.getSignerInfos().getSigners())
                signers.add(SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(a)));
            Map<String, Object> m = answer(1);
            m.put("signed", Base64.getEncoder().encodeToString(CMSSignedData.replaceSigners(s, new SignerInformationStore(signers)).getEncoded()));
            return m;
        } catch (Exception e) {
            return answer(-219);
        }
    }

    @Override
    public Map Delete_Cert_map(int roomnum, String pin) {
        Map<String, Object> refusal = pinRefusal(pin);
        if (refusal != null)
            return refusal;
        return answer(usim.delete(roomnum) ? 1 : -215);
    }

    @Override
    public Map Verify_VID(int roomnum, String pin, String idn) {
        Map<String, Object> refusal = pinRefusal(pin);
        if (refusal != null)
            return refusal;
        try {
            Map<String, Object> m = answer(1);
            m.put("ret_verifyvid", usim.verifyVid(roomnum, idn));
            return m;
        } catch (Exception e) {
            return answer(-221);
        }
    }
}
