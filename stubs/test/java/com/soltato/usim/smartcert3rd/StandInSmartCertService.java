/*
 * Answers the smart-cert service calls from a StandInUsim held in memory. install binds it through
 * Robolectric and registers the card's PIN screen. rooms() turns the current filter (policy OID,
 * "subject=" or "serial=") into the ordered list that every index argument points into. Most calls
 * store a code in result, which getResultCode reports afterwards. A login with the right PIN sets
 * loggedIn, which the delete, signing, VID and write calls require; a wrong PIN or logout clears
 * it.
 */
package com.soltato.usim.smartcert3rd;

// Stands in for the vendor-2 smart-cert app: its SmartCertAidlService service (and, through StandInUsim, its PIN screen).

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.nortevia.xecure.core.StandInUsim;
import com.soltato.usim.smartcert3rd.client.SmartCertActivity;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

/**
 * Stands in for the vendor-2 smart-cert app's service (SmartCertAidlService) over a StandInUsim. Its package and
 * component names are built at run time by the client, so it is Robolectric's binder for any bind no other stand-in
 * answers. Login codes: 0, 5001 PIN not of 8 characters, 5002 wrong PIN, 5003 locked; protected calls without a login
 * give 1010; a wrong certificate password when writing 6001, a full card 1013, an unknown index or a call it does not
 * serve 9001. getResultCode gives the last call's code. Its PIN screen answers SmartCertActivity's CHANGE_PIN action.
 */
public class StandInSmartCertService extends SmartCertAidlService.Stub {

    final StandInUsim usim;
    final boolean member;
    int result;
    boolean loggedIn;
    /** The list filter: a policy OID, "subject=..." or "serial=...", or null. */
    String filterOid, filterSpecific;
    Attribute unsigned;

    StandInSmartCertService(StandInUsim usim, boolean member) {
        this.usim = usim;
        this.member = member;
    }

    /** Installs the smart-cert app's service (Robolectric's default binder) and PIN screen over the card; member: the subscriber joined. */
    public static StandInSmartCertService install(Application app, StandInUsim usim, boolean member) {
        StandInSmartCertService service = new StandInSmartCertService(usim, member);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StandInSmartCertService.class), service);
        StandInUsim.PinScreen.register(app, usim, SmartCertActivity.ACTION_CHANGE_PIN);
        return service;
    }

    <T> T answer(int code, T value) {
        result = code;
        return value;
    }

    SmartCertResult result(int code) {
        result = code;
        return new SmartCertResult(code == 0 ? "" : "error " + code, code);
    }

    /** The rooms the filter lets through, in order: index i is the i-th. */
    List<Integer> rooms() {
        List<Integer> rooms = new ArrayList<Integer>();
        for (int room : usim.rooms()) {
            try {
                X509Certificate c = usim.cert(room);
                CertificatePolicies p = CertificatePolicies.fromExtensions(new X509CertificateHolder(c.getEncoded()).getExtensions());
                if (filterOid != null && (p == null || p.getPolicyInformation(new ASN1ObjectIdentifier(filterOid)) == null))
                    continue;
                if (filterSpecific != null && filterSpecific.startsWith("subject=")
                        && !new X500Name(filterSpecific.substring(8)).equals(X500Name.getInstance(c.getSubjectX500Principal().getEncoded())))
                    continue;
                if (filterSpecific != null && filterSpecific.startsWith("serial=")
                        && !c.getSerialNumber().toString().equals(filterSpecific.substring(7)))
                    continue;
                rooms.add(room);
            } catch (Exception e) {
                // an unreadable certificate is not listed
            }
        }
        return rooms;
    }

    /** The certificate at a list index, or null (result 9001). */
    X509Certificate cert(int index) {
        List<Integer> rooms = rooms();
        if (index < 0 || index >= rooms.size())
            return answer(9001, null);
        result = 0;
        return usim.cert(rooms.get(index));
    }

    int room(int index) {
        List<Integer> rooms = rooms();
        return index < 0 || index >= rooms.size() ? -1 : rooms.get(index);
    }

    static String date(Date d) {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(d);
    }

    @Override
    public void addUnSignedAttribute(String oid, byte[] value) {
        unsigned = new Attribute(new ASN1ObjectIdentifier(oid), new DERSet(new DEROctetString(value)));
        result = 0;
    }

    @Override
    public byte[] addUnSignedAttributeWithSignedData(byte[] signedData) {
        if (unsigned == null)
            return answer(9001, null);
        try {
            CMSSignedData s = new CMSSignedData(signedData);
            List<SignerInformation> signers = new ArrayList<SignerInformation>();
            for (SignerInformation si : s.getSignerInfos().getSigners())
                signers.add(SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(unsigned)));
            return answer(0, CMSSignedData.replaceSigners(s, new SignerInformationStore(signers)).getEncoded());
        } catch (Exception e) {
            return answer(9001, null);
        }
    }

    @Override
    public String addUnSignedAttributeWithSignedDataBase64(String signedData) {
        byte[] b = addUnSignedAttributeWithSignedData(Base64.getDecoder().decode(signedData));
        return b == null ? null : Base64.getEncoder().encodeToString(b);
    }

    @Override
    public SmartCertResult deleteCertAndPriKey(int index, String pkg) {
        if (!loggedIn)
            return result(1010);
        return result(usim.delete(room(index)) ? 0 : 9001);
    }

    /** Certificates on the SD card are not kept by this stand-in. */
    @Override
    public SmartCertResult deleteSDMemoryCert(String fileName) {
        return result(9001);
    }

    @Override
    public int findCertIndex(String subjectDn, String serial, String issuerDn, String pkg) {
        List<Integer> rooms = rooms();
        for (int i = 0; i < rooms.size(); i++) {
            X509Certificate c = usim.cert(rooms.get(i));
            if ((subjectDn == null || subjectDn.equals(c.getSubjectX500Principal().getName()))
                    && (serial == null || serial.equals(c.getSerialNumber().toString()))
                    && (issuerDn == null || issuerDn.equals(c.getIssuerX500Principal().getName())))
                return answer(0, i);
        }
        return answer(9001, -1);
    }

    /** Keys are not made on this card (possibleKeyGen is false). */
    @Override
    public byte[] genKeyPair(SmartCertKeyPairAlg alg) {
        return answer(9001, null);
    }

    @Override
    public int getCertCount(String pkg) {
        return answer(0, rooms().size());
    }

    @Override
    public byte[] getCertificate(int index, String pkg) {
        try {
            X509Certificate c = cert(index);
            return c == null ? null : c.getEncoded();
        } catch (Exception e) {
            return answer(9001, null);
        }
    }

    /** The first policy's OID (either form: the card keeps no policy names). */
    @Override
    public String getCertificatePolicy(int index, boolean oid, String pkg) {
        X509Certificate c = cert(index);
        try {
            CertificatePolicies p = c == null ? null : CertificatePolicies.fromExtensions(new X509CertificateHolder(c.getEncoded()).getExtensions());
            return p == null ? null : answer(0, p.getPolicyInformation()[0].getPolicyIdentifier().getId());
        } catch (Exception e) {
            return answer(9001, null);
        }
    }

    @Override
    public String getDNAttributeValue(String dn, String attrType) {
        String[] all = getDNAttributeValues(dn, attrType);
        return all == null || all.length == 0 ? null : all[0];
    }

    @Override
    public String[] getDNAttributeValues(String dn, String attrType) {
        try {
            RDN[] rdns = new X500Name(dn).getRDNs(BCStyle.INSTANCE.attrNameToOID(attrType));
            String[] values = new String[rdns.length];
            for (int i = 0; i < rdns.length; i++)
                values[i] = IETFUtils.valueToString(rdns[i].getFirst().getValue());
            return answer(0, values);
        } catch (RuntimeException e) {
            return answer(9001, null);
        }
    }

    @Override
    public String getExpiredDate(int index, String pkg) {
        X509Certificate c = cert(index);
        return c == null ? null : date(c.getNotAfter());
    }

    @Override
    public SmartCertResult getIsServiceValidState() {
        return new SmartCertResult("", member ? 0 : 3001);
    }

    @Override
    public String getIssuerDN(int index, String pkg) {
        X509Certificate c = cert(index);
        return c == null ? null : c.getIssuerX500Principal().getName();
    }

    @Override
    public String getLastExceptions() {
        return "";
    }

    @Override
    public int getMaxCertCount() {
        return StandInUsim.ROOMS;
    }

    @Override
    public int getMaxPinLen() {
        return 8;
    }

    @Override
    public int getMinPinLen() {
        return 8;
    }

    @Override
    public byte[] getPublicKey(byte[] cert) {
        try {
            return answer(0, java.security.cert.CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(cert)).getPublicKey().getEncoded());
        } catch (Exception e) {
            return answer(9001, null);
        }
    }

    @Override
    public int getRegisterSessionTimout() {
        return 300;
    }

    /** No registration page is served here. */
    @Override
    public String getRegisterURL() {
        return "";
    }

    @Override
    public SmartCertResult getResultCode() {
        return new SmartCertResult("", result);
    }

    @Override
    public int getRetryPinCount() {
        return StandInUsim.LOCK - usim.wrongTries();
    }

    @Override
    public String getSerialNumber(int index, String pkg) {
        X509Certificate c = cert(index);
        return c == null ? null : c.getSerialNumber().toString();
    }

    /** A signature needs a certificate index; this index-less form is not served. */
    @Override
    public byte[] getSignature(byte[] data, SmartCertSignAlg alg, byte[] password) {
        return answer(9001, null);
    }

    /** CMS / PKCS#7 / KOSCOM: SignedData with signing time (the given "yyyyMMddHHmmss", else now); SIGNATURE: PKCS#1. */
    @Override
    public byte[] getSignedData(int index, SmartCertSignType type, SmartCertSignOption option, byte[] data, String time, String pkg) {
        if (!loggedIn)
            return answer(1010, null);
        int room = room(index);
        if (room < 0 || type == null)
            return answer(9001, null);
        try {
            if (type == SmartCertSignType.SIGNATURE) {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(usim.privateKey(room));
                s.update(data);
                return answer(0, s.sign());
            }
            Date at = time == null ? new Date() : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time);
            return answer(0, usim.sign(room, data, at));
        } catch (Exception e) {
            return answer(9001, null);
        }
    }

    @Override
    public String getSignedDataBase64(int index, SmartCertSignType type, SmartCertSignOption option, byte[] data, String time, String pkg) {
        byte[] b = getSignedData(index, type, option, data, time, pkg);
        return b == null ? null : Base64.getEncoder().encodeToString(b);
    }

    /** The real name in the certificate's IdentifyData (subjectAltName), or null. */
    @Override
    public String getSubjectAltName(int index, String pkg) {
        X509Certificate c = cert(index);
        try {
            GeneralNames names = c == null ? null : GeneralNames.fromExtensions(new X509CertificateHolder(c.getEncoded()).getExtensions(),
                    Extension.subjectAlternativeName);
            if (names != null)
                for (GeneralName n : names.getNames())
                    if (n.getTagNo() == GeneralName.otherName) {
                        ASN1Sequence other = ASN1Sequence.getInstance(n.getName());
                        ASN1Sequence identify = ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(other.getObjectAt(1)).getExplicitBaseObject());
                        return ((ASN1String) identify.getObjectAt(0)).getString();
                    }
        } catch (Exception e) {
            // no readable IdentifyData
        }
        return null;
    }

    @Override
    public String getSubjectDN(int index, String pkg) {
        X509Certificate c = cert(index);
        return c == null ? null : c.getSubjectX500Principal().getName();
    }

    /** The USIM's ICCID is not read by this stand-in. */
    @Override
    public String getTokenInfo(SmartCertInfoType type) {
        return answer(9001, null);
    }

    @Override
    public int getUpdateState() {
        return 0;
    }

    @Override
    public String getUpdateURL() {
        return "";
    }

    @Override
    public byte[] getVIDRandom(int index, String pkg) {
        if (!loggedIn)
            return answer(1010, null);
        byte[] random = usim.vidRandom(room(index));
        return answer(random == null ? 9001 : 0, random);
    }

    @Override
    public String getVIDRandomBase64(int index, String pkg) {
        byte[] b = getVIDRandom(index, pkg);
        return b == null ? null : Base64.getEncoder().encodeToString(b);
    }

    @Override
    public String getValidStartDate(int index, String pkg) {
        X509Certificate c = cert(index);
        return c == null ? null : date(c.getNotBefore());
    }

    @Override
    public boolean isInitPin() {
        return false;
    }

    @Override
    public boolean isPinLocked() {
        return usim.wrongTries() >= StandInUsim.LOCK;
    }

    /** The subscriber's state with the service: 0 joined, 3001 identity check needed (the caller is not judged here). */
    @Override
    public SmartCertResult isServiceValid(boolean vaccine, String pkg, String param, int option) {
        return result(member ? 0 : 3001);
    }

    @Override
    public SmartCertResult login(byte[] pin) {
        if (pin == null || pin.length != 8)
            return result(5001);
        int wrong = usim.checkPin(new String(pin, StandardCharsets.US_ASCII));
        loggedIn = wrong == 0;
        return result(wrong == 0 ? 0 : wrong >= StandInUsim.LOCK ? 5003 : 5002);
    }

    @Override
    public void logout() {
        loggedIn = false;
        result = 0;
    }

    @Override
    public boolean possibleKeyGen() {
        return false;
    }

    @Override
    public SmartCertBag readCertFromSD(String fileName) {
        return answer(9001, null);
    }

    /** FILTER_OFF, OID (a policy OID) or SPECIFIC ("subject=DN" or "serial=decimal"). */
    @Override
    public void setFilter(SmartCertFilterType type, String value, String pkg) {
        if (type == SmartCertFilterType.FILTER_OFF) {
            filterOid = filterSpecific = null;
        } else if (type == SmartCertFilterType.OID) {
            filterOid = value;
        } else if (value != null && (value.startsWith("subject=") || value.startsWith("serial="))) {
            filterSpecific = value;
        } else {
            result = 9001;
            return;
        }
        result = 0;
    }

    @Override
    public void setOIDPolicy(String oid, String pkg) {
        setFilter(SmartCertFilterType.OID, oid, pkg);
    }

    @Override
    public boolean verifyID(int index, byte[] idn, String pkg) {
        if (!loggedIn)
            return answer(1010, false);
        try {
            return answer(0, usim.verifyVid(room(index), new String(idn, StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            return answer(9001, false);
        }
    }

    @Override
    public SmartCertResult writeCertAndPriKey(byte[] cert, byte[] key, byte[] password, String pkg) {
        if (!loggedIn)
            return result(1010);
        int room = usim.put(cert, key, password);
        return result(room >= 0 ? 0 : room == StandInUsim.BAD_PASSWORD ? 6001 : room == StandInUsim.NO_ROOM ? 1013 : 9001);
    }

    /** A certificate without its key is not written. */
    @Override
    public SmartCertResult writeCertificate(byte[] cert, byte[] password, String pkg) {
        return result(9001);
    }
}
