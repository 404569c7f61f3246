/*
 * Runs SmartCertAidl against a fake service in the same process, reached as if it lived in another
 * one. The Service stub answers a few calls and records what it receives. A plain Binder forwards
 * every transaction to it, and Robolectric hands that Binder to bindService for the named
 * component. After binding, each SmartCertAidl call is written into Parcels by the Proxy and read
 * back by the Stub. The test checks both the results returned and the arguments the Service saw.
 */
package com.soltato.usim.smartcert3rd.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.soltato.usim.smartcert3rd.SmartCertAidlService;
import com.soltato.usim.smartcert3rd.SmartCertBag;
import com.soltato.usim.smartcert3rd.SmartCertFilterType;
import com.soltato.usim.smartcert3rd.SmartCertInfoType;
import com.soltato.usim.smartcert3rd.SmartCertKeyPairAlg;
import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartCertSignAlg;
import com.soltato.usim.smartcert3rd.SmartCertSignOption;
import com.soltato.usim.smartcert3rd.SmartCertSignType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartCertAidlTest {

	/** The smart-cert app's side: answers from a PIN and remembers what it was sent. */
	static class Service extends SmartCertAidlService.Stub {
		/**
		 * Each answering method stores its result here, so getResultCode returns the result of the
		 * latest call; it starts as an empty message with code 0.
		 */
		SmartCertResult last = new SmartCertResult("", 0);
		/**
		 * Arguments of the latest isServiceValid call, in order, for comparison with an Object
		 * array.
		 */
		Object[] valid;
		/**
		 * Certificate, key and password from the latest writeCertAndPriKey; the package argument
		 * is not kept.
		 */
		byte[][] written;
		/**
		 * Type from the latest setFilter call; the value and package are dropped.
		 */
		SmartCertFilterType filter;

		/**
		 * Records the arguments, then answers code 5004 for any input.
		 */
		public SmartCertResult isServiceValid(boolean vaccine, String pkg, String param, int option) {
			valid = new Object[] {vaccine, pkg, param, option};
			return last = new SmartCertResult("valid", 5004);
		}
		public SmartCertResult login(byte[] pin) {
			// Only PIN bytes spelling 12345678 give code 0; anything else gives 5002.
			return last = new SmartCertResult("login", "12345678".equals(new String(pin)) ? 0 : 5002);
		}
		public SmartCertResult getResultCode() { return last; }
		public SmartCertResult writeCertAndPriKey(byte[] cert, byte[] key, byte[] pwd, String pkg) {
			written = new byte[][] {cert, key, pwd};
			return last = new SmartCertResult("written", 0);
		}
		public void setFilter(SmartCertFilterType type, String value, String pkg) { filter = type; }
		/**
		 * Returns the enum constant's name, showing the type arrived intact through the Parcel.
		 */
		public String getTokenInfo(SmartCertInfoType type) { return type.name(); }
		public boolean isInitPin() { return false; }
		public int getUpdateState() { return 0; }

		/**
		 * From here on the methods only satisfy the interface: each returns null, false, 0 or -1
		 * or does nothing, and records nothing.
		 */
		public void addUnSignedAttribute(String oid, byte[] value) {}
		public byte[] addUnSignedAttributeWithSignedData(byte[] data) { return null; }
		public String addUnSignedAttributeWithSignedDataBase64(String data) { return null; }
		public SmartCertResult deleteCertAndPriKey(int index, String pkg) { return null; }
		public SmartCertResult deleteSDMemoryCert(String file) { return null; }
		public int findCertIndex(String a, String b, String c, String d) { return -1; }
		public byte[] genKeyPair(SmartCertKeyPairAlg alg) { return null; }
		public int getCertCount(String pkg) { return 0; }
		public byte[] getCertificate(int index, String pkg) { return null; }
		public String getCertificatePolicy(int index, boolean oid, String pkg) { return null; }
		public String getDNAttributeValue(String dn, String attr) { return null; }
		public String[] getDNAttributeValues(String dn, String attr) { return null; }
		public String getExpiredDate(int index, String pkg) { return null; }
		public SmartCertResult getIsServiceValidState() { return null; }
		public String getIssuerDN(int index, String pkg) { return null; }
		public String getLastExceptions() { return null; }
		public int getMaxCertCount() { return 0; }
		public int getMaxPinLen() { return 0; }
		public int getMinPinLen() { return 0; }
		public byte[] getPublicKey(byte[] cert) { return null; }
		public int getRegisterSessionTimout() { return 0; }
		public String getRegisterURL() { return null; }
		public int getRetryPinCount() { return 0; }
		public String getSerialNumber(int index, String pkg) { return null; }
		public byte[] getSignature(byte[] data, SmartCertSignAlg alg, byte[] pwd) { return null; }
		public byte[] getSignedData(int i, SmartCertSignType t, SmartCertSignOption o, byte[] d, String s, String p) { return null; }
		public String getSignedDataBase64(int i, SmartCertSignType t, SmartCertSignOption o, byte[] d, String s, String p) { return null; }
		public String getSubjectAltName(int index, String pkg) { return null; }
		public String getSubjectDN(int index, String pkg) { return null; }
		public String getUpdateURL() { return null; }
		public byte[] getVIDRandom(int index, String pkg) { return null; }
		public String getVIDRandomBase64(int index, String pkg) { return null; }
		public String getValidStartDate(int index, String pkg) { return null; }
		public boolean isPinLocked() { return false; }
		public void logout() {}
		public boolean possibleKeyGen() { return false; }
		public SmartCertBag readCertFromSD(String file) { return null; }
		public void setOIDPolicy(String oid, String pkg) {}
		public boolean verifyID(int index, byte[] vid, String pkg) { return false; }
		public SmartCertResult writeCertificate(byte[] cert, byte[] pwd, String pkg) { return null; }
	}

	@Test
	public void resultsTravelThroughStubAndProxy() throws RemoteException {
		final Service service = new Service();
		// another process's binder: no local interface, so asInterface hands out the Proxy
		Binder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Passing the Parcel to the Stub's transact lets the Stub read what the Proxy
				// wrote and write its reply, the same path a cross-process call takes.
				return service.transact(code, data, reply, flags);
			}
		};
		// Robolectric returns this Binder to bindService only for the component with package
		// smartcert and class SmartCertService, so SmartCertAidl must bind to exactly these names.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("smartcert", "SmartCertService"), remote);
		// An array slot lets the anonymous listener hand out the bind result.
		final SmartCertResult[] bound = new SmartCertResult[1];
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SmartCertAidl aidl = new SmartCertAidl(activity, new SmartCertListener() {
			public void onSmartCertBind(SmartCertResult result) { bound[0] = result; }
			public void onSmartCertIntalled(SmartCertResult result) {}
		}, "203.0.113.45", 25189);
		// With the vaccine off, isServiceValid below sends false as its first argument.
		aidl.disableVaccine();
		aidl.bindSmartCert(true);
		// The connection callback is delivered on the main looper; idling runs it so the bind
		// listener has fired before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		// Binding through the forwarding Binder must report result code 0.
		assertEquals(0, bound[0].getResultCode());
		// The stored service is the Proxy, not the Service object itself, so every following call
		// really crosses a Parcel.
		assertFalse(aidl.mServiceConnection.mUSimCertAidlService instanceof Service);
		assertEquals(5004, aidl.isServiceValid().getResultCode());
		// The Service receives the caller's own package name plus the host and port given to the
		// constructor.
		assertArrayEquals(new Object[] {false, activity.getPackageName(), "203.0.113.45", 25189}, service.valid);
		assertEquals(5002, aidl.login("0000".getBytes()).getResultCode());
		// getResultCode returns the Service's last result, so it still shows 5002 after the failed
		// login.
		assertEquals(5002, aidl.getResultCode().getResultCode());
		assertEquals(0, aidl.login("12345678".getBytes()).getResultCode());
		assertEquals(0, aidl.writeCertAndPriKey(new byte[] {1}, new byte[] {2}, new byte[] {3}).getResultCode());
		// assertArrayEquals compares the nested arrays deeply, so each byte array must reach the
		// Service with its content unchanged.
		assertArrayEquals(new byte[][] {{1}, {2}, {3}}, service.written);
		aidl.setFilter(SmartCertFilterType.OID, "1.2.410.200005.1.1.1");
		// Only the filter type is recorded, so only the enum's round trip is checked here.
		assertEquals(SmartCertFilterType.OID, service.filter);
		// Both the enum sent and the String returned must survive the round trip.
		assertEquals("INFO_USIM_ICCID", aidl.getTokenInfo(SmartCertInfoType.INFO_USIM_ICCID));
	}
}
