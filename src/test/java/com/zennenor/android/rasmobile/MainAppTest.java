/*
 * Checks under Robolectric what application startup leaves behind and what the configured OEM
 * build reports. The first test reads the static fields of ShadowRCore and ShadowRPush and
 * compares them with the app's own values, then starts the launcher activity from the package's
 * launch intent. The second pins the version strings, OEM labels, icon and OemType lookups. The
 * third checks that MainWidgetProvider.send emits one explicit broadcast.
 */
package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennenor.android.rasmobile.activity.BaseActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.stubs.ShadowRCore;
import com.zennenor.android.stubs.ShadowRPush;
import com.zennenor.android.widgetx.MainWidgetProvider;
import com.pacom.android.apdrmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {
    @Test
    public void startInitializesTheAppAndOpensTheHomeScreen() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        // Robolectric creates the application before the test body runs, so initialization has
        // already happened by the time it is checked here.
        assertTrue(MainApp.isInitialized());
        assertEquals(OemType.OEM_ID_PACOM, AppInfo.getOemType());
        assertEquals(SiteListActivity.class, BaseActivity.getHomeActivityClass());
        assertEquals(OemType.OEM_ID_PACOM.toREDOEMID(), ShadowRCore.oem);
        assertNotNull(AppSettings.getInstance().getClientDeviceId());
        // The same client device id must reach both the core and push registration; a change to
        // how the id is made or stored breaks these checks together.
        assertEquals(AppSettings.getInstance().getClientDeviceId(), ShadowRCore.clientDeviceId);
        assertTrue(ShadowRCore.dewarping);
        assertTrue(ShadowRCore.charSet >= 0);
        assertEquals(ShadowRCore.clientDeviceId, ShadowRPush.registeredId);
        assertEquals(OemType.OEM_ID_PACOM.toREDOEMID(), ShadowRPush.registeredOem);

        // Goes through the launch intent instead of naming the activity, so this fails if the
        // manifest's launcher entry points elsewhere.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SiteListActivity.class.getName(), launch.getComponent().getClassName());
        SiteListActivity home = Robolectric.buildActivity(SiteListActivity.class, launch).setup().get();
        assertTrue(BaseActivity.isHomeActivityAlive());
        // The list is read as the first child of the content frame, so the home screen's root view
        // must stay a ListView whose adapter is set during setup.
        assertNotNull(((ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).getAdapter());
    }

    @Test
    public void versionInfoAndTheOemFacts() {
        assertEquals("Version 1.0 (1)", AppInfo.getVersionInfo(false));
        assertEquals("Version 1.0 (1)\nbuild 2026-12-16", AppInfo.getVersionInfo(true));
        assertEquals("APDR Mobile", AppInfo.getAppName());
        assertEquals("pacom", ClientConfig.OemPolicy.getPackageSuffix());
        assertEquals("PACOM", ClientConfig.OemPolicy.getAppNameUpper());
        assertEquals("application/pacom", ClientConfig.OemPolicy.getMimeType());
        assertEquals("FEN name", ClientConfig.OemLabels.getFenIpLabel(null, true));
        assertEquals("Search", ClientConfig.OemLabels.getSearchOrPlayText());
        assertEquals(R.mipmap.icon, ClientConfig.OemFeatures.getLauncherIcon());
        assertTrue(ClientConfig.OemFeatures.useStandardControlBar());
        assertTrue(ClientConfig.OemPolicy.isExtendedPtzEnabled());
        ClientConfig.SplashConfig splash = ClientConfig.SplashConfig.getSplashConfig();
        assertEquals(false, splash.enabled);
        // -16777216 is 0xFF000000, opaque black as an ARGB int.
        assertEquals(-16777216, splash.backgroundColor);
        // An unknown name falls back to OEM_ID_TYPE1, while an unknown value falls back to
        // UNKNOWN; the two lookups do not share a default.
        assertEquals(OemType.OEM_ID_TYPE1, OemType.fromName("OEM_ID_NOBODY"));
        assertEquals(OemType.UNKNOWN, OemType.fromValue(-1));
        assertEquals(1000, OemType.OEM_ID_NSOK.toREDOEMID());
    }

    @Test
    public void theWidgetGetsItsCommandsAsBroadcasts() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        MainWidgetProvider.send(new MainWidgetProvider.Command(MainWidgetProvider.Command.Type.ChangeOrientation, 0), app);
        // Broadcasts are listed in send order, so index 0 is the command only while nothing else
        // broadcasts earlier in this test.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(MainWidgetProvider.ACTION_COMMAND, sent.getAction());
        assertEquals(MainWidgetProvider.class.getName(), sent.getComponent().getClassName());
    }
}
