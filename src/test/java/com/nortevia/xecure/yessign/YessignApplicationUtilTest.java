/*
 * Tests two parts of YessignApplicationUtil: the caller check and the list query. The first test
 * installs a package with one signature and builds list lines of the form prefix;package;Base64 of
 * the SHA-256 of that signature. It then checks that checkReceivedIntent accepts only a line whose
 * package and hash both match. The second test stores a list with a signature made by a freshly
 * generated RSA key and cuts off the network. It then expects queryTrustedApplicationList to
 * report, through its listener, no data and the connection-failure message.
 */
package com.nortevia.xecure.yessign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.FileOutputStream;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import com.nortevia.sample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class YessignApplicationUtilTest {

	@Test
	public void callerMustBeListedWithItsSigningCertificate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo caller = new PackageInfo();
		caller.packageName = "kr.or.yessign.app";
		// The hash below is taken from these same bytes, so the list line and the installed
		// package agree.
		caller.signatures = new Signature[] {new Signature(new byte[] {0x30, 0x03, 0x02, 0x01, 0x07})};
		shadowOf(app.getPackageManager()).installPackage(caller);
		// Base64 text of the SHA-256 digest of the signature bytes forms the third field of each
		// list line.
		String hash = java.util.Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("SHA-256").digest(caller.signatures[0].toByteArray()));

		// A line starting with # comes before the matching entry, and the check is still expected
		// to accept.
		byte[] list = ("# trusted\nGW-APP;kr.or.yessign.app;" + hash + "\n").getBytes();
		assertTrue(YessignApplicationUtil.checkReceivedIntent(app, list, "kr.or.yessign.app", new Intent()));
		// Dropping the hash's first character keeps prefix and package equal, so only the hash
		// differs.
		byte[] otherHash = ("GW-APP;kr.or.yessign.app;" + hash.substring(1) + "\n").getBytes();
		assertFalse(YessignApplicationUtil.checkReceivedIntent(app, otherHash, "kr.or.yessign.app", new Intent()));
		// The correct hash under another package name must also be refused.
		byte[] otherApp = ("GW-APP;kr.or.other.app;" + hash + "\n").getBytes();
		assertFalse(YessignApplicationUtil.checkReceivedIntent(app, otherApp, "kr.or.yessign.app", new Intent()));
	}

	@Test
	public void storedListWithoutTheYessignSignatureIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// a stored copy signed with a key other than the embedded list key
		byte[] list = "GW-APP;kr.or.yessign.app;AAAA\n".getBytes();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		java.security.Signature signer = java.security.Signature.getInstance("SHA256withRSA");
		signer.initSign(kpg.generateKeyPair().getPrivate());
		// The signer covers exactly the bytes stored next, so the file pair is well formed and
		// only the signing key differs.
		signer.update(list);
		store(app, "test-yessign-cert-client.txt", list);
		// The signature file holds Base64 text of the raw signature bytes.
		store(app, "test-yessign-cert-client-sig.txt", java.util.Base64.getEncoder().encode(signer.sign()));
		// Slot 0 receives the listener's data and slot 1 its exception; the array lets the
		// anonymous class write them.
		final Object[] answer = new Object[2];
		YessignApplicationUtil.OnCompleteListener<byte[]> listener = new YessignApplicationUtil.OnCompleteListener<byte[]>() {
			public void onComplete(byte[] data, Exception e) {
				answer[0] = data;
				answer[1] = e;
			}
		};
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		YessignApplicationUtil.queryTrustedApplicationList(app, true, listener);
		// Delivers the listener call posted after the inline background step.
		shadowOf(Looper.getMainLooper()).idle();
		// Once the stored copy is refused with no network, no list remains: data stays null and
		// the error carries the connection message.
		assertNull(answer[0]);
		assertEquals(app.getString(R.string.message_fail_internet_connection), ((Exception) answer[1]).getMessage());
	}

	/**
	 * Writes the bytes under the given name in the app's private files directory, where the stored
	 * copy of the list is expected.
	 */
	private static void store(Context context, String name, byte[] data) throws Exception {
		FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		out.write(data);
		out.close();
	}
}
