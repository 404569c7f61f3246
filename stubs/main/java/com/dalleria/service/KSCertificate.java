package com.dalleria.service;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.X509CertificateHolder;

/**
 * Stand-in for the certificate parser of the vendor-1 (Raon) security toolkit, which no Maven
 * registry serves: the X.509 attributes of a DER certificate read from a USIM room, as
 * SmartUsim.getCertAttributes shows them. DNs are written most specific RDN first with lowercase
 * attribute names ("cn=홍길동,ou=personal,o=yessign,c=kr"); dates of type 1 as "yyyy년 MM월 dd일",
 * the form UsimUtil turns into yyyy-MM-dd.
 */
public class KSCertificate {

	/** Display names of the accredited CAs, by the issuer's organisation (o=). */
	private static final String[][] CA_NAMES = {
			{"yessign", "금융결제원"},
			{"SignKorea", "코스콤"},
			{"KICA", "한국정보인증"},
			{"signGATE", "한국정보인증"},
			{"CrossCert", "한국전자인증"},
			{"TradeSign", "KT-NET"},
			{"KISA", "KISA"}
	};

	private final X509CertificateHolder mCert;

	/** path is the USIM room the certificate was read from; the attributes do not depend on it. */
	public KSCertificate(byte[] der, String path) throws Exception {
		mCert = new X509CertificateHolder(der);
	}

	/** Serial number in decimal. */
	public String getSerialNumberInt() {
		return mCert.getSerialNumber().toString();
	}

	public String getSubjectDn() throws UnsupportedEncodingException {
		return toDn(mCert.getSubject());
	}

	public String getIssuerDn() {
		return toDn(mCert.getIssuer());
	}

	/** The subject's common name. */
	public String getSubjectName() {
		return firstValue(mCert.getSubject(), BCStyle.CN);
	}

	/** Display name of the issuing CA; the issuer's organisation (or CN) when the CA is not listed. */
	public String getIssuerName() {
		String org = firstValue(mCert.getIssuer(), BCStyle.O);
		if (org.length() == 0)
			org = firstValue(mCert.getIssuer(), BCStyle.CN);
		for (String[] ca : CA_NAMES) {
			if (org.toLowerCase(Locale.ROOT).contains(ca[0].toLowerCase(Locale.ROOT)))
				return ca[1];
		}
		return org;
	}

	/** OID of the first certificate policy, "" when the certificate has none. */
	public String getPolicy() {
		Extension ext = mCert.getExtension(Extension.certificatePolicies);
		if (ext == null)
			return "";
		CertificatePolicies policies = CertificatePolicies.getInstance(ext.getParsedValue());
		if (policies.getPolicyInformation().length == 0)
			return "";
		return policies.getPolicyInformation()[0].getPolicyIdentifier().getId();
	}

	public String getNotBefore(int type) throws ParseException {
		return formatTime(mCert.toASN1Structure().getStartDate(), type);
	}

	public String getNotAfter(int type) throws ParseException {
		return formatTime(mCert.toASN1Structure().getEndDate(), type);
	}

	/** Type 1: "yyyy년 MM월 dd일"; any other type: "yyyy-MM-dd HH:mm:ss". Local time. */
	private static String formatTime(Time time, int type) throws ParseException {
		ASN1Primitive t = time.toASN1Primitive();
		Date date;
		if (t instanceof ASN1UTCTime)
			date = ((ASN1UTCTime) t).getAdjustedDate();
		else
			date = ((ASN1GeneralizedTime) t).getDate();
		String pattern = (type == 1) ? "yyyy년 MM월 dd일" : "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern, Locale.KOREA).format(date);
	}

	private static String toDn(X500Name name) {
		StringBuilder sb = new StringBuilder();
		RDN[] rdns = name.getRDNs();
		for (int i = rdns.length - 1; i >= 0; i--) {
			for (AttributeTypeAndValue atv : rdns[i].getTypesAndValues()) {
				if (sb.length() > 0)
					sb.append(',');
				String key = BCStyle.INSTANCE.oidToDisplayName(atv.getType());
				sb.append(key != null ? key.toLowerCase(Locale.ROOT) : atv.getType().getId());
				sb.append('=').append(valueOf(atv.getValue()));
			}
		}
		return sb.toString();
	}

	private static String firstValue(X500Name name, ASN1ObjectIdentifier type) {
		RDN[] rdns = name.getRDNs(type);
		return rdns.length == 0 ? "" : valueOf(rdns[0].getFirst().getValue());
	}

	private static String valueOf(ASN1Encodable value) {
		return (value instanceof ASN1String) ? ((ASN1String) value).getString() : IETFUtils.valueToString(value);
	}
}
