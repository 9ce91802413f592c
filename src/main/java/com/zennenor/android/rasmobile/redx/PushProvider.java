/*
 * Hands out one process-wide RPush instance, created lazily on the first getPush call.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.redx.push.RPush;

public class PushProvider {
	private static final class PushHolder {
		private static final RPush instance = new RPush();
	}
	
	public static final RPush getPush() {
		return PushHolder.instance;
	}
}
