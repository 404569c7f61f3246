/*
 * Keeps one process-wide instance that fetches this package's rights from a server, opens a USIM
 * secure element through the platform SE service, and answers the permission checks that
 * components make. Each request is queued on one worker thread, so a rights fetch and a smartcard
 * bind never run at the same time, and the result reaches the caller only through its observer's
 * update. The rights, the SE service and the smartcard are shared by every registered observer and
 * guarded by the instance lock. finalize clears them only when the last observer is removed. Until
 * a request has loaded rights, every check method throws.
 */
package com.cysanix.smarttouch.sem;

import android.content.Context;
import android.se.omapi.Reader;
import android.se.omapi.SEService;

import com.google.gson.Gson;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.HeaderOfSems;
import com.cysanix.smarttouch.sem.tools.network.Network;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.cysanix.smarttouch.sem.tools.smartcard.OmapiSmartcard;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kr.co.cymetor.utils.LOG;

/**
 * State shared by all components of the app: the rights the NRMS server grants this package for
 * the nopKey (components, applet AIDs, partners) and the smartcard. A component's initialize()
 * asks for both; the answer reaches it as NOPObserver.update(state) from a background thread:
 * 50 when usable, -10 when the rights cannot be fetched, -20 when they exclude the component,
 * -40 when no USIM reader can be opened.
 */
public class GlobalRepository implements SEMConstants {

	/**
	 * Only readers whose name begins with this text count as the USIM; a reader named "SIM1"
	 * qualifies, "eSE1" does not.
	 */
	private static final String USIM_READER_PREFIX = "SIM";
	/**
	 * Longest time bindSmartcard waits for the connected callback before it shuts the service down
	 * and reports a bind failure.
	 */
	private static final long SE_SERVICE_TIMEOUT_SEC = 10;

	/**
	 * Created lazily by the synchronized getInstance; later calls ignore their context argument.
	 */
	private static GlobalRepository instance = null;

	private final Context context;
	/**
	 * Single worker: queued requests run one at a time in submission order, so a second request
	 * waits until the first fetch or bind has finished.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	// SEService callbacks run here, since executor waits for them
	private final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Observers added by either request method, with duplicates dropped; finalize clears the
	 * shared state only when this becomes empty.
	 */
	private final List<NOPObserver> observers = new ArrayList<NOPObserver>();

	/**
	 * Last successful server answer; null until loadRights succeeds and again after the last
	 * finalize, and the check methods throw while it is null.
	 */
	private Rights rights = null;
	private SEService seService = null;
	/**
	 * Opened at most once; while set, bindSmartcard returns connected at once, so later requests
	 * reuse the same reader.
	 */
	private AbstractSmartcard smartcard = null;

	private GlobalRepository(Context context) {
		// Keeps the application context when there is one, since the instance outlives any single
		// caller; otherwise it keeps the given context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GlobalRepository getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalRepository(context);
		}
		return instance;
	}

	/**
	 * Fetches the rights of nopKey for this package, then opens the smartcard, and reports the
	 * state to observer.
	 */
	public void requestRightCheck(final NOPObserver observer, final String nopKey, SEManagerConnection connection) {
		LOG.info(">> requestRightCheck()");

		addObserver(observer);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int state = loadRights(nopKey);
				// The component must appear in the rights list before the card is touched;
				// observers that are not AbstractSEM skip this test.
				if (state == EVENT_STATE_CONNECTED && observer instanceof AbstractSEM
						&& !hasComponentRight(((AbstractSEM) observer).getCompID())) {
					state = EVENT_STATE_COMPONENT_PERMISSION_ERROR;
				}
				// The card is opened only after the rights step succeeded; on any earlier error
				// that error state is reported and the card is left alone.
				if (state == EVENT_STATE_CONNECTED) {
					state = bindSmartcard();
				}
				// Runs on the worker thread, not on the caller's thread.
				observer.update(state);
			}
		});
	}

	/**
	 * Opens the smartcard only (components that need no rights), and reports the state.
	 */
	public void requestBindWithoutRight(final NOPObserver observer, String nopKey, SEManagerConnection connection) {
		LOG.info(">> requestBindWithoutRight()");

		addObserver(observer);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// No rights are fetched here, so later check calls fail unless another request has
				// loaded them.
				observer.update(bindSmartcard());
			}
		});
	}

	public synchronized AbstractSmartcard getISmartcard() {
		return smartcard;
	}

	/**
	 * compId is not used; every component gets the same package name.
	 */
	public SEMAppInfo getAppInfo(String compId) {
		return new SEMAppInfo(context.getPackageName());
	}

	public synchronized void checkPermissionComponents(String compId) throws STIllegarCompPermissionException {
		if (rights == null || !rights.hasComponent(compId)) {
			throw new STIllegarCompPermissionException("***** no permission for component " + compId);
		}
	}

	public synchronized void checkPermissionApplets(String aid) throws STIllegarAidPermissionException {
		// AIDs match without regard to case, so "a000000003" matches "A000000003"; component and
		// partner matches are exact.
		if (rights == null || rights.aids == null || aid == null || !containsIgnoreCase(rights.aids, aid)) {
			throw new STIllegarAidPermissionException("***** no permission for aid " + aid);
		}
	}

	public synchronized void checkPermissionPartners(String type, String code) throws STIllegarPartnerPermissionException {
		if (rights != null && rights.partners != null) {
			for (Partner partner : rights.partners) {
				// One partner entry must match both type and code exactly, case included.
				if (partner.type != null && partner.type.equals(type) && partner.code != null && partner.code.equals(code)) {
					return;
				}
			}
		}
		throw new STIllegarPartnerPermissionException("***** no permission for partner " + type + "/" + code);
	}

	/**
	 * Releases observer; when the last one is gone, the rights and the smartcard are dropped.
	 */
	public synchronized void finalize(NOPObserver observer) {
		LOG.info(">> finalize(observer)");

		// An observer that was never added is ignored; state is dropped only once no observer
		// remains, so one component's finalize leaves the card open for the others.
		observers.remove(observer);
		if (observers.isEmpty()) {
			rights = null;
			if (smartcard != null) {
				// The card is disconnected before its service is shut down.
				smartcard.disconnect();
				smartcard = null;
			}
			if (seService != null) {
				seService.shutdown();
				seService = null;
			}
		}
	}

	private synchronized boolean hasComponentRight(String compId) {
		return rights != null && rights.hasComponent(compId);
	}

	private synchronized void addObserver(NOPObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	/**
	 * GET {NRMS}/nrms/packages/{pkg}/rights?nopKey= ; keeps the body when result_code is "000".
	 */
	private int loadRights(String nopKey) {
		LOG.info(">> loadRights() : [%s]", APITypeCode.NRMS_GET_PACKAGE_ALL_RIGHT);

		String url = String.format("%s/nrms/packages/%s/rights?nopKey=%s",
				NetworkFeatures.NRMS_DOMAIN_NAME_R, context.getPackageName(), nopKey);
		String json = Network.getServerMessage(url, null);
		LOG.info("++ jsonOfResponse : [%s]", json);

		RightsResponse response = null;
		try {
			response = new Gson().fromJson(json, RightsResponse.class);
		} catch (Exception e) {
			LOG.error(e);
		}
		// A reply that is missing, unparsable, incomplete or has a code other than "000" gives the
		// permission error and leaves any earlier rights in place.
		if (response == null || response.header == null || !"000".equals(response.header.getResultCode())
				|| response.body == null) {
			return EVENT_STATE_GET_PERMISSION_ERROR;
		}
		// Only the store is locked, so the check methods are not blocked during the network call.
		synchronized (this) {
			rights = response.body;
		}
		return EVENT_STATE_CONNECTED;
	}

	/**
	 * Connects the platform SE service once and takes its first USIM reader with a card present.
	 */
	private int bindSmartcard() {
		LOG.info(">> bindSmartcard()");

		// The lock is released before connecting; two binds cannot overlap because only the single
		// worker thread calls this.
		synchronized (this) {
			if (smartcard != null) {
				return EVENT_STATE_CONNECTED;
			}
		}
		SEService service = null;
		try {
			final CountDownLatch connected = new CountDownLatch(1);
			// The listener counts the latch down on callbackExecutor, while this thread blocks in
			// await below.
			service = new SEService(context, callbackExecutor,
					new SEService.OnConnectedListener() {
						@Override
						public void onConnected() {
							connected.countDown();
						}
					});
			// A timeout or a service that reports it is not connected both end in shutdown and a
			// bind failure.
			if (!connected.await(SE_SERVICE_TIMEOUT_SEC, TimeUnit.SECONDS) || !service.isConnected()) {
				service.shutdown();
				return EVENT_STATE_SEIO_BIND_FAIL_ERROR;
			}
			// The first qualifying reader in the service's order is taken; a reader with no card
			// present is passed over.
			for (Reader reader : service.getReaders()) {
				if (reader.getName().startsWith(USIM_READER_PREFIX) && reader.isSecureElementPresent()) {
					synchronized (this) {
						smartcard = new OmapiSmartcard(reader);
						// The service is kept with the card so that finalize can shut it down.
						seService = service;
					}
					return EVENT_STATE_CONNECTED;
				}
			}
			// No USIM reader with a card was found, so the service is released and the bind fails.
			service.shutdown();
		} catch (Exception e) {
			LOG.error(e);
			if (service != null) {
				service.shutdown();
			}
		}
		// Reached when no reader qualified or an exception was caught; smartcard stays null.
		return EVENT_STATE_SEIO_BIND_FAIL_ERROR;
	}

	/**
	 * value must not be null, because equalsIgnoreCase is called on it; checkPermissionApplets
	 * tests that first.
	 */
	private static boolean containsIgnoreCase(List<String> list, String value) {
		for (String item : list) {
			if (value.equalsIgnoreCase(item)) {
				return true;
			}
		}
		return false;
	}

	/** NRMS reply: {"header":{"result_code":"000"},"body":{"components":[..],"aids":[..],"partners":[{"type","code"}]}} */
	private static class RightsResponse extends AbstractDao {
		HeaderOfSems header = null;
		Rights body = null;
	}

	/**
	 * Gson fills these from the reply body; any list may be absent and stay null, which every
	 * check treats as no permission.
	 */
	private static class Rights extends AbstractDao {
		List<String> components = null;
		List<String> aids = null;
		List<Partner> partners = null;

		/**
		 * An exact, case-sensitive match.
		 */
		boolean hasComponent(String compId) {
			return components != null && components.contains(compId);
		}
	}

	private static class Partner extends AbstractDao {
		String type = null;									// MBS | TKT ...
		String code = null;									// ptcode
	}
}
