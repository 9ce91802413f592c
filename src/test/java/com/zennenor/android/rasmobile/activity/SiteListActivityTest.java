/*
 * Checks the home site list: the two sites written by standardSites show in order with their
 * addresses, and a tap starts WatchActivity carrying the site key, the host type and the screen to
 * return to.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.activity.common.BackwardDestination;
import com.zennenor.android.stubs.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteListActivityTest {
    @Test
    public void listsTheStoredSitesAndATapOpensTheWatchScreen() throws Exception {
        WatchTestSupport.standardSites();
        SiteListActivity home = Robolectric.buildActivity(SiteListActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        String screen = AppDriver.dump(home.getWindow().getDecorView());
        // The dump is read as newline-separated text, so this pins both the order of the sites and
        // the address under each name.
        assertTrue(screen.contains("Main Office\n- 127.0.0.1\n- Warehouse\n- 127.0.0.2"));

        // Position 1 is the second row, Warehouse, which is why that key is expected in the
        // extras.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WatchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Warehouse", intent.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("DEVICE", intent.getStringExtra("HOST_INFO_TYPE"));
        assertEquals(BackwardDestination.SITE_LIST_ACTIVITY.value(), intent.getIntExtra("BACKWARD_ACTIVITY_DESTINATION", -1));
    }
}
