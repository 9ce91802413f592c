package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zennenor.android.rasmobile.activity.BaseActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.stubs.ShadowRCore;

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
        assertTrue(MainApp.isInitialized());
        assertEquals(OemType.OEM_ID_PACOM, AppInfo.getOemType());
        assertEquals(SiteListActivity.class, BaseActivity.getHomeActivityClass());
        assertEquals(OemType.OEM_ID_PACOM.toREDOEMID(), ShadowRCore.oem);
        assertNotNull(AppSettings.getInstance().getClientDeviceId());
        assertEquals(AppSettings.getInstance().getClientDeviceId(), ShadowRCore.clientDeviceId);
        assertTrue(ShadowRCore.dewarping);
        assertTrue(ShadowRCore.charSet >= 0);
        assertTrue(PushManager.getInstance().isRegistered());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SiteListActivity.class.getName(), launch.getComponent().getClassName());
        SiteListActivity home = Robolectric.buildActivity(SiteListActivity.class, launch).setup().get();
        assertTrue(BaseActivity.isHomeActivityAlive());
        assertNotNull(home.getSites());
    }

    @Test
    public void versionInfoComesFromThePackageAndTheStrings() {
        assertEquals("Version 1.0 (1)", AppInfo.getVersionInfo(false));
        assertEquals("Version 1.0 (1)\nbuild 2026-12-16", AppInfo.getVersionInfo(true));
        assertEquals("pacom", ClientConfig.OemPolicy.getPackageSuffix());
    }
}
