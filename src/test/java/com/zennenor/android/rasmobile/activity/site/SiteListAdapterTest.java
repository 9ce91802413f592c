/*
 * Checks that SiteListAdapter lists only sites that support two-factor authentication, fills each
 * row with title, address and status buttons, and reuses a passed-in row view. Button clicks reach
 * the SiteActionListener together with the row's site name.
 */
package com.zennenor.android.rasmobile.activity.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import com.zennenor.android.rasmobile.activity.common.widget.SiteListItemView;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator.TfaStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SiteListAdapterTest {
    /**
     * The title length becomes the last part of the address, so "Lobby" (5 letters) gets an
     * address ending in 5.
     */
    private static SiteInfo site(String title, boolean tfa, TfaStatus status) {
        SiteInfo site = SiteInfo.create(title, "admin", "1", "10.0.0." + title.length(), "", false, 1, 2, 3, false);
        site.setSupportTfa(tfa);
        site.setTfaStatus(status.value());
        return site;
    }

    @Test
    public void showsTheTwoFactorSitesWithTheirStatusAndButtons() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> clicks = new ArrayList<String>();
        // Gate does not support two-factor authentication, so only Lobby and Yard are counted.
        SiteListAdapter adapter = new SiteListAdapter(context, Arrays.asList(site("Lobby", true, TfaStatus.Verify),
                site("Gate", false, TfaStatus.Verify), site("Yard", true, TfaStatus.Register)),
                new SiteListAdapter.SiteActionListener() {
                    @Override
                    public void onRightButtonClick(String siteName, SiteListItemView v) {
                        clicks.add("right " + siteName);
                    }

                    @Override
                    public void onResetClick(String siteName, SiteListItemView v) {
                        clicks.add("reset " + siteName);
                    }
                });
        assertEquals(2, adapter.getCount());
        SiteListItemView first = (SiteListItemView) adapter.getView(0, null, null);
        assertEquals("Lobby", first.getText1().getText().toString());
        assertEquals("10.0.0.5", first.getText2().getText().toString());
        // A site in Verify status shows a Reset button on the left and Verify on the right.
        assertEquals(View.VISIBLE, first.getButtonLeft().getVisibility());
        assertEquals("Reset", first.getButtonLeft().getText().toString());
        assertEquals("Verify", first.getButtonRight().getText().toString());
        first.getButtonRight().performClick();
        first.getButtonLeft().performClick();

        // The first row is passed back as the convert view and is reused rather than inflated
        // again.
        SiteListItemView second = (SiteListItemView) adapter.getView(1, first, null);
        assertSame(first, second);
        // For Yard, in Register status, the left button is hidden.
        assertEquals(View.GONE, second.getButtonLeft().getVisibility());
        assertEquals("Register", second.getButtonRight().getText().toString());
        second.getButtonRight().performClick();
        // The listener received the clicks in order, each with its row's site name.
        assertEquals(Arrays.asList("right Lobby", "reset Lobby", "right Yard"), clicks);
        // Status value 7 maps back to Register.
        assertEquals(TfaStatus.Register, TfaStatus.fromValue(7));
    }
}
