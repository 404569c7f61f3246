/*
 * Builds an X.509 certificate with BouncyCastle, signed with its own generated key, and checks how
 * KSCertificate reports it. It covers the normalised subject and issuer DNs, the CN as subject
 * name, a display name for this issuer, the serial as a decimal string, the policy OID and the
 * formatted validity dates. It also checks that bytes which are not a certificate make the
 * constructor throw.
 */
package com.dalleria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class KSCertificateTest {

	@Test
	public void attributesOfAUsimCertificate() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit RSA key keeps generation quick; the test only parses the certificate and
		// never verifies its signature.
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		// noon UTC, the same calendar day in every time zone the app runs in
		Date from = new Date(1709640000000L);	// 2024-03-05 12:00 UTC
		Date to = new Date(1741176000000L);		// 2025-03-05 12:00 UTC
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(
				new X500Name("C=KR,O=yessign,OU=AccreditedCA,CN=yessignCA Class 1"), new BigInteger("1234567890123"),
				from, to, new X500Name("C=KR,O=yessign,OU=personal,CN=홍길동()0012345"), kp.getPublic());
		b.addExtension(Extension.certificatePolicies, false,
				new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200005.1.1.1"))));
		byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();

		KSCertificate cert = new KSCertificate(der, "3");
		// Names come back with lowercase attribute keys, CN first, which is the reverse of the
		// order given to the builder.
		assertEquals("cn=홍길동()0012345,ou=personal,o=yessign,c=KR", cert.getSubjectDn());
		assertEquals("홍길동()0012345", cert.getSubjectName());
		assertEquals("cn=yessignCA Class 1,ou=AccreditedCA,o=yessign,c=KR", cert.getIssuerDn());
		assertEquals("금융결제원", cert.getIssuerName());
		assertEquals("1234567890123", cert.getSerialNumberInt());
		assertEquals("1.2.410.200005.1.1.1", cert.getPolicy());
		// With format 1 the dates come out zero-padded as year, month and day, each followed by
		// its Korean unit marker.
		assertEquals("2024년 03월 05일", cert.getNotBefore(1));
		assertEquals("2025년 03월 05일", cert.getNotAfter(1));

		try {
			// Four bytes open a DER SEQUENCE whose declared length of 3 runs past the data. Any
			// exception passes, and fail only fires if none is thrown.
			new KSCertificate(new byte[] {0x30, 0x03, 0x02, 0x01}, "1");
			fail("not a certificate");
		} catch (Exception expected) {
		}
	}
}
