/*
 * Exposes application identity, read from string resources and the package manager, through static
 * methods that share one Context, a cached PackageInfo and a cached OemType. init stores the
 * context and fills both caches. Every getter that reads a resource dereferences that context, so
 * init must run first. Package info and OEM type are loaded lazily and kept once found.
 */
package com.zennenor.android.rasmobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pacom.android.apdrmobile.R;

public class AppInfo {
	private final static String logTag = AppInfo.class.getSimpleName();

	private static PackageInfo packageInfo = null;
	private static Context context = null;
	private static OemType oemType = OemType.UNKNOWN;

	public static OemType getOemType() {
		resolveOemType();
		return oemType;
	}
	
	/**
	 * Returns "Unknown" when no package info could be loaded. Otherwise, with version label V,
	 * version name 1.2 and prefix P, it gives "V 1.2 (P)". The detailed form appends a newline,
	 * then the build postfix and build date with no separator between them.
	 */
	public static String getVersionInfo( boolean isDetail ) {
		String versionInfo = "Unknown";
		loadPackageInfo();
		
		if( packageInfo == null ){
			return versionInfo;
		}
		
		versionInfo = context.getString( R.string.RS_VERSION ) + " " + getVersionName() + " (" + getBuildNumPrefix() + ")";
		if( isDetail ){
			versionInfo = context.getString( R.string.RS_VERSION ) + " " + getVersionName() + " (" + getBuildNumPrefix() + ")" + "\n" +
						  getBuildNumPostfix() + getBuildDate();
		}
		
		return versionInfo;

	}
	
	public static void init(Context ctx) {
		context = ctx;
		resolveOemType();
		loadPackageInfo();
	}

	public static String getAppName() {
		return context.getString(R.string.APP_NAME);
	}

	public static String getPackageName() {
		return context.getString(R.string.APP_PACKAGE_NAME);
	}

	public static String getVersionName() {
		loadPackageInfo();

		String versionName = null;
		if (packageInfo != null) {
			versionName = packageInfo.versionName;
		}

		return versionName;
	}

	public static String getBuildNumPrefix() {
		return context.getString(R.string.APP_BUILD_NUM_PREFIX);
	}

	public static String getBuildNumPostfix() {
		return context.getString(R.string.APP_BUILD_NUM_POSTFIX);
	}

	public static String getBuildDate() {
		return context.getString(R.string.APP_BUILD_DATE);
	}

	public static String getCopyrightInfo() {
		return context.getString(R.string.APP_COPYRIGHT_INFO);
	}
	
	private static void resolveOemType() {

		if (oemType == OemType.UNKNOWN) {
			String oemTypeString = context.getString(R.string.OEM_ID);
			oemType = OemType.fromName(oemTypeString);
		}
	}
	
	private static void loadPackageInfo() {

		if (context != null && packageInfo == null) {

			String packageName = context.getString(R.string.APP_PACKAGE_NAME);

			// A missing package is swallowed and leaves packageInfo null, so the lookup is retried
			// on the next call.
			try {
				packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
			}

		}
	}
	
}
