/*
 * Starts a single PIR get or set on a site. request builds a PirTask holding the site, a new
 * request, an empty pending queue and its lock. It wraps the caller's callback so running is
 * cleared first, sets running and starts a PirConnectTask on the task. PirRequest carries type and
 * enabled in, and carries enabled (Get) or result (Set) back out.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.nsok.NSOKAdmin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PirController {
	/**
	 * True from request until the wrapped callback runs; one flag shared by all requests.
	 */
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

	static class PirTask {
		final static String TAG = PirTask.class.getSimpleName();

		AtomicBoolean finished;
		NSOKAdmin admin;
		PirCallback callback;
		SiteInfo siteInfo;
		PirRequest request;
		List<Runnable> pendingTasks;
		/**
		 * Guards pendingTasks between listener callbacks and the polling loop.
		 */
		Object lock;
	}

	/**
	 * Runs one PIR get or set on the site; the callback gets the request with its result on the
	 * UI thread.
	 */
	static void request(SiteInfo siteInfo, PirRequestType type, boolean enabled, final PirCallback callback) {
		PirTask task = new PirTask();
		task.finished = new AtomicBoolean(false);
		task.siteInfo = siteInfo;
		task.request = new PirRequest();
		task.request.type = type;
		task.request.enabled = enabled;
		task.pendingTasks = new ArrayList<Runnable>();
		task.lock = new Object();
		task.callback = new PirCallback() {
			@Override
			public void onComplete(PirRequest request) {
				running = false;
				callback.onComplete(request);
			}
		};
		running = true;
		PirConnectTask connectTask = new PirConnectTask();
		connectTask.task = task;
		connectTask.execute();
	}
}
