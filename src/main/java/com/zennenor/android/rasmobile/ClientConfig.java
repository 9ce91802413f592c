/*
 * Answers build-specific questions from the value AppInfo.getOemType() returns: which features are
 * on, which names, MIME type and labels to show, and how the splash screen should look.
 * OemFeatures and OemPolicy compare that value against OemType constants, and some of them also
 * check the SDK level, DebugFlags or a date. OemLabels resolves string resources and formats the
 * FEN name from getFenName into several of them. SplashConfig picks one of four builders by OEM
 * and returns a new mutable config object. Nothing is cached here, so each call reads the OEM
 * value again.
 */
package com.zennenor.android.rasmobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.util.DateUtil;
import com.zennenor.android.rasmobile.util.DeviceInfo;
import com.zennenor.android.rasmobile.util.ScreenSize;
import com.zennenor.android.rasmobile.util.Strings;
import com.pacom.android.apdrmobile.R;

public class ClientConfig {

	final private static String TAG = ClientConfig.class.getSimpleName();

	/**
	 * Returns (length, length*to/from) using int arithmetic. Multiplying first avoids losing
	 * precision before the division, and the result is truncated. For example, (1280, 16, 9)
	 * gives (1280, 720). from must not be zero.
	 */
	private static Point scalePoint(int length, int from, int to) {
		return new Point(length, length * to / from);
	}

	/**
	 * isKt, isKtPlatform and isKtRestricted test the same condition, and isNotKt and isNotKtAlt
	 * are its negation; each is separate, so changing one leaves callers of the others unaffected.
	 */
	public static class OemFeatures {

		public static boolean isOtherOem() {
			// True for any OEM other than OEM_ID_IDIS, OEM_ID_IDIS_KOREA, OEM_ID_KT and
			// OEM_ID_HDPRO; useStandardControlBar returns exactly this.
			return !(isIdisGroup() || isKt() || isHdpro());
		}

		/**
		 * Same test as isIdisOrKoreaGroup and isIdisOrKoreaAlt.
		 */
		public static boolean isIdisGroup() {
			return ((OemType.OEM_ID_IDIS == AppInfo.getOemType())
					|| (OemType.OEM_ID_IDIS_KOREA == AppInfo.getOemType()));
		}

		public static boolean isKt() {
			return (OemType.OEM_ID_KT == AppInfo.getOemType());
		}

		public static boolean isHdpro() {
			return (OemType.OEM_ID_HDPRO == AppInfo.getOemType());
		}

		public static boolean isIdisOrKoreaGroup() {
			return (OemType.OEM_ID_IDIS == AppInfo.getOemType()) || (OemType.OEM_ID_IDIS_KOREA == AppInfo.getOemType());
		}

		public static boolean isKtOrSpeco() {
			return (OemType.OEM_ID_KT == AppInfo.getOemType()) || (OemType.OEM_ID_SPECO == AppInfo.getOemType());
		}

		public static boolean isKtPlatform() {
			return (OemType.OEM_ID_KT == AppInfo.getOemType());
		}

		public static boolean isKtRestricted() {
			return (OemType.OEM_ID_KT == AppInfo.getOemType());
		}

		public static boolean isSecurix() {
			return OemType.OEM_ID_SECURIX == AppInfo.getOemType();
		}

		public static boolean isSpeco() {
			return OemType.OEM_ID_SPECO == AppInfo.getOemType();
		}

		/**
		 * True for every OEM outside the four listed, including OEMs with no other check in this
		 * class.
		 */
		public static boolean isNotSiemensSktKtNsok() {
			return (AppInfo.getOemType() != OemType.OEM_ID_SIEMENS) && (AppInfo.getOemType() != OemType.OEM_ID_SKT)
					&& (AppInfo.getOemType() != OemType.OEM_ID_KT) && (AppInfo.getOemType() != OemType.OEM_ID_NSOK);
		}

		public static boolean isNotKt() {
			return AppInfo.getOemType() != OemType.OEM_ID_KT;
		}

		public static boolean isNotKtAlt() {
			return AppInfo.getOemType() != OemType.OEM_ID_KT;
		}

		/**
		 * Returns false whatever the OEM is.
		 */
		public static boolean isDisabled() {
			return false;
		}

		/**
		 * isNotNsokA through isNotNsokD, and OemPolicy's isNotNsok and isNotNsokAlt, all evaluate
		 * the same comparison.
		 */
		public static boolean isNotNsokA() {
			return AppInfo.getOemType() != OemType.OEM_ID_NSOK;
		}

		public static boolean isNotNsokB() {
			return AppInfo.getOemType() != OemType.OEM_ID_NSOK;
		}

		public static boolean isNotNsokC() {
			return AppInfo.getOemType() != OemType.OEM_ID_NSOK;
		}

		public static boolean isNotNsokD() {
			return AppInfo.getOemType() != OemType.OEM_ID_NSOK;
		}


		public static boolean isIdisOrKoreaAlt() {
			return (AppInfo.getOemType() == OemType.OEM_ID_IDIS) || (AppInfo.getOemType() == OemType.OEM_ID_IDIS_KOREA);
		}

		public static int getLauncherIcon() {
			// The conditional operator binds more loosely than ||, so the whole disjunction is the
			// condition: OEM_ID_SECURIX and OEM_ID_SIEMENS get drawable company_logo, and every
			// other OEM gets mipmap icon.
			return (AppInfo.getOemType() ==
					OemType.OEM_ID_SECURIX) || (AppInfo.getOemType() == OemType.OEM_ID_SIEMENS) ? R.drawable.company_logo : R.mipmap.icon;
		}

		public static boolean isCostar() {
			return AppInfo.getOemType() == OemType.OEM_ID_COSTAR;
		}

		public static boolean isApollo() {
			return (AppInfo.getOemType() == OemType.OEM_ID_APOLLO);
		}

		/**
		 * The long-press action menu of the watch screen; KT restricts it.
		 */
		public static boolean isActionMenuEnabled() {
			return isNotKt();
		}

		public static boolean useBackgroundImage() {
			// True only for OEM_ID_KT.
			return isKt();
		}

		/**
		 * The IDIS group, KT and HDPRO use the simple control bar.
		 */
		public static boolean useStandardControlBar() {
			return isOtherOem();
		}
	}

	public static class OemPolicy {

		public static boolean isNotKtOem() {
			return OemType.OEM_ID_KT != AppInfo.getOemType();
		}

		public static boolean isLegacyMismatch(int paramInt, String paramString1, String paramString2) {
			// True only when the OEM is OEM_ID_ATV, paramInt is below 107 and the strings differ
			// by compareTo. For example, (106, "a", "b") gives true and (107, "a", "b") gives
			// false. Because && short-circuits, paramString2 is dereferenced only after the first
			// two tests pass, so a null paramString2 throws only in that case.
			return (AppInfo.getOemType() == OemType.OEM_ID_ATV) && (paramInt < 107)
					&& (paramString2.compareTo(paramString1) != 0);
		}

		public static boolean supportsSdkOem() {
			// For the nine OEMs listed, the result is whether the platform SDK_INT is at least 8;
			// all other OEMs get false. This reads android.os.Build directly, whereas
			// isIdisAndApi16 reads DeviceInfo.OsVersion.sdkInt.
			return (AppInfo.getOemType() ==
					OemType.OEM_ID_REVO)
					|| (AppInfo.getOemType() == OemType.OEM_ID_SYSCOM)
					|| (AppInfo.getOemType() == OemType.OEM_ID_SECURIX)
					|| (AppInfo.getOemType() == OemType.OEM_ID_S1)
					|| (AppInfo.getOemType() == OemType.OEM_ID_IDIS)
					|| (AppInfo.getOemType() == OemType.OEM_ID_IDIS_KOREA)
					|| (AppInfo.getOemType() == OemType.OEM_ID_KT)
					|| (AppInfo.getOemType() == OemType.OEM_ID_PACOM)
					|| (AppInfo.getOemType() == OemType.OEM_ID_COSTAR)
					? 8 <= android.os.Build.VERSION.SDK_INT : false;
		}

		public static boolean isIdisKorea() {
			// OEM_ID_IDIS_KOREA is one of supportsSdkOem's nine, so this reduces to that OEM with
			// SDK_INT at least 8.
			return supportsSdkOem() && (AppInfo.getOemType() == OemType.OEM_ID_IDIS_KOREA);
		}

		public static boolean isNotSiemensOrSkt() {
			return (AppInfo.getOemType() != OemType.OEM_ID_SIEMENS) && (AppInfo.getOemType() != OemType.OEM_ID_SKT);
		}

		public static boolean isIdisAndApi16() {
			return DeviceInfo.OsVersion.sdkInt >= 16
					&& (AppInfo.getOemType() == OemType.OEM_ID_IDIS
							|| (AppInfo.getOemType() == OemType.OEM_ID_IDIS_KOREA));
		}

		public static boolean isInitOem() {
			return AppInfo.getOemType() == OemType.OEM_ID_INIT;
		}

		public static boolean isKtOrChannelSearchEnabled() {
			// Debug flag channelSearchEnabled turns this on for any OEM; otherwise only OEM_ID_KT.
			return (AppInfo.getOemType() == OemType.OEM_ID_KT) || DebugFlags.channelSearchEnabled;
		}

		public static boolean isKtOrMultiCameraEnabled() {
			// Same pattern as above, with multiCameraEnabled.
			return (AppInfo.getOemType() == OemType.OEM_ID_KT) || DebugFlags.multiCameraEnabled;
		}

		public static boolean isDewarpEnabled() {
			// Seven OEMs enable dewarping; every other OEM gets false.
			return (AppInfo.getOemType() == OemType.OEM_ID_IDIS) || (AppInfo.getOemType() == OemType.OEM_ID_IDIS_KOREA)
					|| (AppInfo.getOemType() == OemType.OEM_ID_TYPE1) || (AppInfo.getOemType() == OemType.OEM_ID_PACOM)
					|| (AppInfo.getOemType() == OemType.OEM_ID_COSTAR) || (AppInfo.getOemType() == OemType.OEM_ID_TBEYE)
					|| (AppInfo.getOemType() == OemType.OEM_ID_APOLLO);
		}

		public static boolean isIdisOrPacom() {
			return (AppInfo.getOemType() == OemType.OEM_ID_IDIS) || (AppInfo.getOemType() == OemType.OEM_ID_IDIS_KOREA)
					|| (AppInfo.getOemType() == OemType.OEM_ID_PACOM);
		}

		/**
		 * Focus, iris and auto focus alone make the PTZ controls available.
		 */
		public static boolean isExtendedPtzEnabled() {
			return isIdisOrPacom();
		}

		public static boolean isPacom() {
			return AppInfo.getOemType() == OemType.OEM_ID_PACOM;
		}

		public static boolean isType1() {
			return AppInfo.getOemType() == OemType.OEM_ID_TYPE1;
		}

		public static boolean isKtAfter2017() {
			// Only OEM_ID_KT consults DateUtil.isAfter with the fixed arguments shown; other OEMs
			// get false without calling it.
			return (AppInfo.getOemType() == OemType.OEM_ID_KT) ? DateUtil.isAfter(1, 1, 2017) : false;
		}

		public static String getKtServiceUrl() {
			// Constant string, returned the same for every OEM.
			return "https://www.oem-service.example/front/customer/serviceApp.jsp";
		}

		public static boolean isNsok() {
			return AppInfo.getOemType() == OemType.OEM_ID_NSOK;
		}

		public static String getAppNameLower() {
			// Starts at "ras", so an OEM with no case, such as OEM_ID_INIT, keeps that value.
			// OEM_ID_NSOK returns directly instead of breaking, with the same effect. Switching on
			// an enum throws NullPointerException if getOemType returns null.
			String name = "ras";
			switch (AppInfo.getOemType()) {
			// The cases match getPackageSuffix except OEM_ID_TYPE1 and OEM_ID_SIEMENS, which map
			// to different strings there; both IDIS OEMs share one name.
			case OEM_ID_S1:
				name = "s1";
				break;
			case OEM_ID_KT:
				name = "kttelecop";
				break;
			case OEM_ID_HDPRO:
				name = "hdpro";
				break;
			case OEM_ID_REVO:
				name = "revo";
				break;
			case OEM_ID_SPECO:
				name = "speco";
				break;
			case OEM_ID_ADT:
				name = "adt";
				break;
			case OEM_ID_TIS:
				name = "tis";
				break;
			case OEM_ID_ATV:
				name = "atv";
				break;
			case OEM_ID_TYPE1:
				name = "ras";
				break;
			case OEM_ID_SECURIX:
				name = "securix";
				break;
			case OEM_ID_PACOM:
				name = "pacom";
				break;
			case OEM_ID_SIEMENS:
				name = "Vectis";
				break;
			case OEM_ID_SYSCOM:
				name = "syscom";
				break;
			case OEM_ID_SKT:
				name = "skt";
				break;
			case OEM_ID_IDIS:
				name = "idis";
				break;
			case OEM_ID_IDIS_KOREA:
				name = "idis";
				break;
			case OEM_ID_APOLLO:
				name = "apollo";
				break;
			case OEM_ID_COSTAR:
				name = "costar";
				break;
			case OEM_ID_TBEYE:
				name = "tbeye";
				break;
			case OEM_ID_NSOK:
				return "nsok";
			}
			return name;
		}

		public static String getMimeType() {
			// Builds on getPackageSuffix, so OEM_ID_PACOM gives "application/pacom" and an
			// unlisted OEM gives "application/ras".
			return "application/" + getPackageSuffix();
		}

		public static String getPackageSuffix() {
			String name = "ras";
			switch (AppInfo.getOemType()) {
			case OEM_ID_S1:
				name = "s1";
				break;
			case OEM_ID_KT:
				name = "kttelecop";
				break;
			case OEM_ID_HDPRO:
				name = "hdpro";
				break;
			case OEM_ID_REVO:
				name = "revo";
				break;
			case OEM_ID_SPECO:
				name = "speco";
				break;
			case OEM_ID_ADT:
				name = "adt";
				break;
			case OEM_ID_TIS:
				name = "tis";
				break;
			case OEM_ID_ATV:
				name = "atv";
				break;
			case OEM_ID_TYPE1:
				name = "rasmobile";
				break;
			case OEM_ID_SECURIX:
				name = "securix";
				break;
			case OEM_ID_PACOM:
				name = "pacom";
				break;
			case OEM_ID_SIEMENS:
				name = "siemens";
				break;
			case OEM_ID_SYSCOM:
				name = "syscom";
				break;
			case OEM_ID_SKT:
				name = "skt";
				break;
			case OEM_ID_IDIS:
				name = "idis";
				break;
			case OEM_ID_IDIS_KOREA:
				name = "idis";
				break;
			case OEM_ID_APOLLO:
				name = "apollo";
				break;
			case OEM_ID_COSTAR:
				name = "costar";
				break;
			case OEM_ID_TBEYE:
				name = "tbeye";
				break;
			case OEM_ID_NSOK:
				return "nsok";
			}
			return name;
		}

		public static String getAppNameUpper() {
			// Unlike the two lower-case lookups, OEM_ID_IDIS and OEM_ID_IDIS_KOREA get distinct
			// names here.
			String name = "RAS";
			switch (AppInfo.getOemType()) {
			case OEM_ID_S1:
				name = "S1";
				break;
			case OEM_ID_KT:
				name = "KTTELECOP";
				break;
			case OEM_ID_HDPRO:
				name = "HDPRO";
				break;
			case OEM_ID_REVO:
				name = "REVO";
				break;
			case OEM_ID_SPECO:
				name = "SPECO";
				break;
			case OEM_ID_ADT:
				name = "ADT";
				break;
			case OEM_ID_TIS:
				name = "TIS";
				break;
			case OEM_ID_ATV:
				name = "ATV";
				break;
			case OEM_ID_TYPE1:
				name = "RAS";
				break;
			case OEM_ID_SECURIX:
				name = "SECURIX";
				break;
			case OEM_ID_PACOM:
				name = "PACOM";
				break;
			case OEM_ID_SIEMENS:
				name = "SIEMENS";
				break;
			case OEM_ID_SYSCOM:
				name = "SYSCOM";
				break;
			case OEM_ID_SKT:
				name = "SKT";
				break;
			case OEM_ID_IDIS:
				name = "IDISGLOBAL";
				break;
			case OEM_ID_IDIS_KOREA:
				name = "IDISKOR";
				break;
			case OEM_ID_APOLLO:
				name = "APOLLO";
				break;
			case OEM_ID_COSTAR:
				name = "COSTAR";
				break;
			case OEM_ID_TBEYE:
				name = "TBEYE";
				break;
			case OEM_ID_NSOK:
				return "NSOK";
			}
			return name;
		}

		public static boolean isNotNsok() {
			return AppInfo.getOemType() != OemType.OEM_ID_NSOK;
		}

		public static boolean isNotNsokAlt() {
			return AppInfo.getOemType() != OemType.OEM_ID_NSOK;
		}
	}

	public static class OemLabels {

		/**
		 * Each call resolves the resource again. Five OEMs share FEN_OLD, and any OEM without a
		 * case, including both IDIS types, falls to FEN_IDIS through default.
		 */
		public static String getFenName() {
			String fenName = null;
			OemType oemType = AppInfo.getOemType();
			switch (oemType) {
			case OEM_ID_S1:
				fenName = Strings.getString(R.string.FEN_S1);
				break;
			case OEM_ID_KT:
				fenName = Strings.getString(R.string.FEN_KT);
				break;

			case OEM_ID_HDPRO:
				fenName = Strings.getString(R.string.FEN_HDPRO);
				break;

			case OEM_ID_REVO:
			case OEM_ID_SPECO:
			case OEM_ID_ADT:
			case OEM_ID_TIS:
			case OEM_ID_ATV:
				fenName = Strings.getString(R.string.FEN_OLD);
				break;
			default:
				fenName = Strings.getString(R.string.FEN_IDIS);
			}
			return fenName;
		}

		/**
		 * When useFen is true, the FEN name is formatted into the label. Otherwise the plain IP
		 * address label is returned.
		 */
		public static String getFenIpLabel(Context context, boolean useFen) {
			// The FEN and non-FEN cases use one format string, RS_FEN_NAME; only the fallback
			// resource differs from getFenAddressLabel.
			return useFen ? String.format(Strings.getString(R.string.RS_FEN_NAME), getFenName())
					: Strings.getString(R.string.RS_IP_ADDRESS);
		}

		public static String getFenAddressLabel(boolean useFen) {
			return useFen ? String.format(Strings.getString(R.string.RS_FEN_NAME), getFenName())
					: Strings.getString(R.string.RS_ADDRESS);
		}

		public static String getUseFenMessage() {
			return String.format(Strings.getString(R.string.RS_USE_FEN), getFenName());
		}

		public static String getEditFenAddressMessage() {
			return String.format(Strings.getString(R.string.RS_EDIT_FEN_ADDRESS), getFenName());
		}

		public static String getEditFenPortMessage() {
			return String.format(Strings.getString(R.string.RS_EDIT_FEN_PORT), getFenName());
		}

		public static String getDataUsageWarning() {
			return Strings.getString(R.string.RS_DATA_USAGE_WARNING_MSG);
		}

		public static int getWatchOrLiveRes() {
			// The constant switch(2) matches case 2, so res and revoRes both become RS_LIVE. The
			// REVO test then chooses between equal values, giving RS_LIVE for every OEM.
			int revoRes = R.string.RS_WATCH;
			int res = 0;
			switch (2) {
			default:
				res = R.string.RS_WATCH;
				break;
			case 1:
			case 2:
				revoRes = R.string.RS_LIVE;
				res = R.string.RS_LIVE;
			}
			return OemType.OEM_ID_REVO != AppInfo.getOemType() ? res : revoRes;
		}

		public static String getWatchOrLiveText() {
			// OEM_ID_KT gets the literal "Live" without a resource lookup; every other OEM
			// resolves getWatchOrLiveRes.
			return AppInfo.getOemType() != OemType.OEM_ID_KT ? Strings.getString(getWatchOrLiveRes()) : "Live";
		}

		public static int getSearchOrPlayRes() {
			// switch(2) matches no case here, so default sets res to RS_SEARCH, which revoRes
			// already holds; the result is RS_SEARCH for every OEM.
			int revoRes = R.string.RS_SEARCH;
			int res = 0;
			switch (2) {
			default:
				res = R.string.RS_SEARCH;
				break;
			case 1:
				res = R.string.RS_PLAY;
			}
			return OemType.OEM_ID_REVO != AppInfo.getOemType() ? res : revoRes;
		}

		public static String getSearchOrPlayText() {
			return Strings.getString(getSearchOrPlayRes());
		}

		public OemLabels() {
		}
	}

	/**
	 * The private constructor means instances come only from the builders below. Each call returns
	 * a new object, so a caller may change its public fields without affecting others.
	 */
	public static final class SplashConfig {

		private SplashConfig() {

		}

		/**
		 * buildPlainSplash leaves this false, so only the other three builders enable the splash.
		 */
		public boolean enabled = false;

		/**
		 * Evaluated per instance at construction. buildScreenRatioSplash alone overwrites it, with
		 * 7 or 1; the other builders keep -1 on tablets and 1 elsewhere.
		 */
		public int mode = (DeviceInfo.isTablet()) ? -1 : 1;

		public int imageRes = 0;

		/**
		 * Holds either a ViewGroup.LayoutParams constant such as WRAP_CONTENT or a pixel length
		 * from buildScreenRatioSplash.
		 */
		public int height = 0;

		public int width = 0;

		public int backgroundColor = 0;

		public boolean stretch = false;

		public int urlRes = 0;

		public int textColor = 0;

		public static SplashConfig getSplashConfig() {
			SplashConfig config = null;
			// The branches are tried in order and each assigns config, so the result is never
			// null.
			if ((OemType.OEM_ID_IDIS == AppInfo.getOemType()) || (OemType.OEM_ID_IDIS_KOREA == AppInfo.getOemType())) {
				config = buildAppSplash();
			} else if ((OemType.OEM_ID_KT == AppInfo.getOemType()) || (OemType.OEM_ID_TYPE1 == AppInfo.getOemType())) {
				config = buildScreenRatioSplash();
			} else if (OemType.OEM_ID_NSOK == AppInfo.getOemType()) {
				config = buildColorSplash();
			} else {
				config = buildPlainSplash();
			}
			return config;
		}

		private static SplashConfig buildAppSplash() {
			SplashConfig config = new SplashConfig();

			config.enabled = true;
			config.imageRes = R.drawable.splash;
			// WRAP_CONTENT lets the image keep its own size; the colour values below are packed
			// colour ints used as given.
			config.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			config.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			config.backgroundColor = -16728111;
			config.stretch = true;
			config.textColor = -3345674;
			config.urlRes = R.string.APP_SPLASH_URL;

			return config;
		}

		private static SplashConfig buildScreenRatioSplash() {
			SplashConfig config = new SplashConfig();

			int w;
			int h;
			// If either side is zero, h / w becomes Infinity or NaN. No diff is then below
			// Float.MAX_VALUE, so closestIndex stays 0 and the scaled default branch is taken.
			int screenW = ScreenSize.getWidth();
			int screenH = ScreenSize.getHeight();
			int screenMode = 0;

			// Puts the shorter side in w and the longer in h, so the ratio is always at least
			// 1. For example, 1080x1920 and 1920x1080 both give 1920/1080.
			if (screenW >= screenH) {
				w = screenH;
				h = screenW;
			} else {
				w = screenW;
				h = screenH;
			}

			float ratio = (float) h / w;

			// The aspects entry at each index pairs with the image at the same index; 1.6 equals
			// 16/10 and 1.6667 about 5/3.
			float aspects[] = { 1.77777779F, 1.60000002F, 1.66666663F };
			int images[] = { R.drawable.splash, R.drawable.splash_16_10, R.drawable.splash_5_3 };
			float aspectDiff = Float.MAX_VALUE;

			int closestIndex = 0;
			float diff = 0.0F;

			// find the splash image whose aspect ratio is closest to the screen's
			int index = 0;
			// The strict < keeps the earliest entry on a tie. For example, a 1280x800 screen gives
			// a ratio of 1.6, which matches the second entry with diff 0, selecting splash_16_10.
			while (index < aspects.length) {

				diff = Math.abs(ratio - aspects[index]);
				if (diff < aspectDiff) {
					aspectDiff = diff;
					closestIndex = index;
				}
				index++;
			}

			// exact match keeps the screen size, otherwise the default image is scaled to 16:9
			if (aspectDiff == 0.0F) {
				// index is reused from here on to hold the drawable resource id, not a position in
				// the array.
				index = images[closestIndex];
			} else {
				// Example: a 2340x1080 screen has ratio about 2.17, nearest the 16:9 entry but not
				// equal. scalePoint(2340, 16, 9) gives (2340, 21060/16 = 1316) after truncation,
				// so w becomes 1316 and h 2340.
				Point size = scalePoint(h, 16, 9);
				w = size.y;
				h = size.x;
				index = R.drawable.splash;
			}

			screenMode = (DeviceInfo.isTablet()) ? 7 : 1;

			config.enabled = true;
			config.mode = screenMode;
			config.imageRes = index;
			// The short side goes to height and the long side to width, so the config always
			// describes landscape dimensions whatever the orientation at call time.
			config.height = w;
			config.width = h;
			config.backgroundColor = -13024957;
			config.stretch = false;
			config.textColor = 0;
			config.urlRes = 0;

			return config;
		}

		private static SplashConfig buildColorSplash() {
			SplashConfig config = new SplashConfig();

			config.enabled = true;
			config.imageRes = R.drawable.splash;
			config.stretch = false;
			config.textColor = 0;
			config.urlRes = 0;
			config.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			config.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Color.rgb yields a fully opaque colour from these components.
			config.backgroundColor = Color.rgb(212, 111, 35);

			return config;
		}

		private static SplashConfig buildPlainSplash() {
			// enabled and mode are left at their defaults, so this splash stays disabled.
			SplashConfig config = new SplashConfig();

			config.imageRes = R.drawable.splash;
			config.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			config.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			config.backgroundColor = -16777216;
			config.stretch = false;
			config.textColor = -1;
			config.urlRes = 0;

			return config;
		}
	}
}
