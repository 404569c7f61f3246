package com.cysanix.smarttouch.sem.tools.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.cymetor.utils.LOG;

/**
 * Runs the library's workers one after another on a single background thread, so only one job
 * talks to the servers and the card at a time. isWorking() is true from execute() until the last
 * queued worker has ended; SEIO refuses direct card access meanwhile.
 */
public class WorkerPoolExecutor {

	private static WorkerPoolExecutor instance = null;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final AtomicInteger pending = new AtomicInteger(0);

	private WorkerPoolExecutor() {
	}

	public static synchronized WorkerPoolExecutor getInstance() {
		if (instance == null) {
			instance = new WorkerPoolExecutor();
		}
		return instance;
	}

	public void execute(final AbstractWorker worker) {
		LOG.info(">> execute() : [%s]", worker);

		pending.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					worker.run();
				} catch (Exception e) {
					LOG.error(e);
				} finally {
					pending.decrementAndGet();
				}
			}
		});
	}

	public boolean isWorking() {
		return pending.get() > 0;
	}
}
