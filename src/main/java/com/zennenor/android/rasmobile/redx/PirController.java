package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.nsok.NSOKAdmin;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PirController {
	public static boolean running = false;

	enum PirRequestType {
		Get, Set
	}

	interface PirCallback {
		public void onComplete(PirRequest request);
	}

	static class PirRequest {
		PirRequestType type;
		boolean enabled;
		int result;
	}

	/**
	 * Shared state for one PIR request. The listener queues runnables into pendingTasks, and the
	 * connect task runs them until finished is set.
	 */
	static class PirTask {
		final static String TAG = PirTask.class.getSimpleName();

		AtomicBoolean finished;
		NSOKAdmin admin;
		PirCallback callback;
		SiteInfo siteInfo;
		PirRequest request;
		List<Runnable> pendingTasks;
		Object lock;
	}
}
