/*
 * Checks the SmartUsim entry point under Robolectric. It covers getInstance's argument checks and
 * its single instance, and the errors bindService and joinService report before any member lookup.
 * It also checks that isMember answers false when the lookup servers cannot be reached. Results
 * arrive through a SmartUsimListener, which the first test copies into an int array of request
 * type, result code and vendor code.
 */
package com.privinex.smartusim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.nortevia.xecure.usim.UsimCertJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartUsimTest {

	@Test
	public void getInstanceRefusesEmptyIdsAndUnknownVendor() {
		Context ctx = RuntimeEnvironment.getApplication();
		final int[] event = new int[3];
		SmartUsimListener listener = new SmartUsimListener() {
			public void onSmartUsimResult(int requestType, SmartUsimResultCode code) {
				event[0] = requestType;
				event[1] = code.getResultCode();
				event[2] = code.getResultCodeVendor();
			}
		};
		// Each call breaks one argument: null listener, empty site, null cp, then a last argument
		// of 0 and of 3, while 1 is accepted below.
		assertNull(SmartUsim.getInstance(ctx, null, "site", "cp", 1));
		assertNull(SmartUsim.getInstance(ctx, listener, "", "cp", 1));
		assertNull(SmartUsim.getInstance(ctx, listener, "site", null, 1));
		assertNull(SmartUsim.getInstance(ctx, listener, "site", "cp", 0));
		assertNull(SmartUsim.getInstance(ctx, listener, "site", "cp", 3));

		SmartUsim usim = SmartUsim.getInstance(ctx, listener, "site", "cp", 1);
		assertNotNull(usim);
		// A second call with different arguments returns the same object rather than a new one.
		assertSame(usim, SmartUsim.getInstance(ctx, listener, "site2", "cp2", 2));

		// before a member lookup no service is chosen: binding and joining are refused
		usim.bindService("203.0.113.45", 25189);
		assertEquals(1, event[0]);
		assertEquals(1001, event[1]);
		assertEquals(1002, event[2]);
		usim.joinService(102);
		// joinService reports request type 4 and leaves its codes in getLastError, so they can be
		// read without the listener.
		assertEquals(4, event[0]);
		assertEquals(1001, usim.getLastError().getResultCode());
		assertEquals(1003, usim.getLastError().getResultCodeVendor());
	}

	@Test
	public void memberLookupWithoutServerAnswersNo() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives the lookup an operator name and a phone number to work with.
		shadowOf(tm).setNetworkOperatorName("SKTelecom");
		shadowOf(tm).setLine1Number("+821012345678");
		// the lookup servers' hosts (HTTPS, and vendor 2's HTTP) are reached through a proxy on this machine that takes no connection
		UsimCertJobsTest.offline(true);
		try {
			SmartUsim usim = SmartUsim.getInstance(ctx, new SmartUsimListener() {
				public void onSmartUsimResult(int requestType, SmartUsimResultCode code) {}
			}, "site", "cp", 1);
			assertFalse(usim.isMember());
		} finally {
			UsimCertJobsTest.offline(false);
		}
	}
}
