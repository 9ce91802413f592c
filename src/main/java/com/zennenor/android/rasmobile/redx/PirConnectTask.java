/*
 * Runs one PIR status request over an NSOKAdmin connection on an AsyncTask. onPreExecute creates
 * the admin and installs its listener. doInBackground connects, then polls the task's pendingTasks
 * queue every 15 ms and runs the queued Runnables on the background thread until finished is set.
 * The listener callbacks only queue work: onConnected queues the get or set call, and a reply or a
 * false return queues a disconnect. onDisconnected then sets finished, which ends the loop.
 * onPostExecute releases the admin and hands the request, with its enabled or result field filled
 * in, to the callback.
 */
package com.zennenor.android.rasmobile.redx;

import android.os.AsyncTask;
import android.util.Log;

import com.zennenor.android.rasmobile.redx.PirController.PirRequestType;
import com.zennenor.android.rasmobile.redx.PirController.PirTask;
import com.zennenor.android.redx.nsok.NSOKAdmin;
import com.zennenor.android.redx.nsok.NSOKAdminListener;

class PirConnectTask extends AsyncTask<Void, Void, Integer> {
	PirTask task = null;

	@Override
	protected Integer doInBackground(Void... params) {
		Log.v(PirTask.TAG, "doInBackground begins");

		// The VRNS flag is passed to connect as 1 or 0.
		int nResult = task.admin.connect(task.siteInfo.isUsedVrns() ? 1 : 0,
				task.siteInfo.getAddress(), task.siteInfo.getAdminPort(),
				task.siteInfo.getName(), task.siteInfo.getPassword(),
				task.siteInfo.isUnity());

		// On a negative result no loop runs, so the task ends at once and onPostExecute still
		// releases the admin and reports the request unchanged.
		if (nResult < 0) {
			Log.v(PirTask.TAG, "connect returns " + nResult);
		} else {
			Runnable run = null;
			// Runnables are taken one at a time in the order queued, under task.lock, and run
			// after the lock is released, so callbacks can keep queueing while an admin call runs.
			while (!task.finished.get()) {
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				run = null;
				synchronized (task.lock) {
					if (!task.pendingTasks.isEmpty()) {
						run = task.pendingTasks.get(0);
						task.pendingTasks.remove(0);
					}
				}

				if (run != null)
					run.run();
			}

			Log.v(PirTask.TAG, "doInBackground ends");
		}
		// The return value is never read; onPostExecute only passes it to super.
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Log.v(PirTask.TAG, "onPostExecute");

		task.admin.release();
		task.admin = null;
		task.callback.onComplete(task.request);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.v(PirTask.TAG, "onPreExecute");

		task.admin = new NSOKAdmin();
		task.admin.setListener(new NSOKAdminListener() {

			@Override
			public void onConnected() {
				Log.v(PirTask.TAG, "onConnected");

				synchronized (task.lock) {
					Runnable run;
					// Only Get is tested, so any other type takes the setPIRStatus branch.
					if (task.request.type == PirRequestType.Get) {
						run = new Runnable() {
							@Override
							public void run() {
								boolean ret = task.admin.getPIRStatus();
								// When the request can't be sent no reply will come, so a
								// disconnect is queued to end the loop through onDisconnected.
								if (ret == false) {
									Log.v(PirTask.TAG,
											"requestGetPIRStatus return false");
									synchronized (task.lock) {
										task.pendingTasks.add(new Runnable() {
											@Override
											public void run() {
												task.admin.disconnect();
											}
										});
									}
								}
							}
						};
					} else {
						run = new Runnable() {
							@Override
							public void run() {
								boolean ret = task.admin
										.setPIRStatus(task.request.enabled);
								if (ret == false) {
									Log.v(PirTask.TAG,
											"requestSetPIRStatus return false");
									task.pendingTasks.add(new Runnable() {
										@Override
										public void run() {
											task.admin.disconnect();
										}
									});
								}
							}
						};
					}
					task.pendingTasks.add(run);
				}
			}

			@Override
			public void onDisconnected(int reason) {
				Log.v(PirTask.TAG, "onDisconnected " + reason);
				// The only place finished is set; the polling loop exits on its next pass.
				task.finished.set(true);
			}

			@Override
			public void onReceiveGetPIRStatus(boolean enabled) {
				Log.v(PirTask.TAG, "onReceiveGetPIRStatus " + enabled);

				// Written into the request so the callback sees the device's state.
				task.request.enabled = enabled;
				synchronized (task.lock) {
					task.pendingTasks.add(new Runnable() {
						@Override
						public void run() {
							task.admin.disconnect();
						}
					});
				}
			}

			@Override
			public void onReceiveSetPIRStatusResult(int result) {
				Log.v(PirTask.TAG, "onReceiveSetPIRStatusResult " + result);

				// The set result goes into the request for the callback to read.
				task.request.result = result;
				synchronized (task.lock) {
					task.pendingTasks.add(new Runnable() {
						@Override
						public void run() {
							task.admin.disconnect();
						}
					});
				}
			}

		});
	}
}
