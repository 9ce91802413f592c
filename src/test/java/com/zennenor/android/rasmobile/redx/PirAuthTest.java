/*
 * Runs PirController and AuthManager against recorder stubs: PIR get and set requests over a
 * device connection, a refused connection, and each login result. setUp replaces the standard
 * recorders with a version of the four-camera recorder that adds a PIR setting and an operator
 * account, while the stored sites stay the same.
 */
package com.zennenor.android.rasmobile.redx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.rasmobile.activity.WatchTestSupport;
import com.zennenor.android.rasmobile.data.DeviceStore;
import com.zennenor.android.stubs.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PirAuthTest {
    @Before
    public void setUp() throws Exception {
        WatchTestSupport.standardSites();
        // Appends PIR on and an operator login to the four-camera recorder's settings, replacing
        // the recorders that standardSites loaded.
        WatchTestSupport.recorders(WatchTestSupport.LOBBY + ";pir=1;auth=operator:secret", WatchTestSupport.WAREHOUSE);
    }

    /**
     * The callback stores the finished request. The wait allows five seconds, and the running flag
     * must already be cleared by the time the callback has fired.
     */
    private PirController.PirRequest pir(String site, PirController.PirRequestType type, boolean enabled) {
        AtomicReference<PirController.PirRequest> done = new AtomicReference<PirController.PirRequest>();
        PirController.request(DeviceStore.getInstance().findDevice(site), type, enabled, done::set);
        assertTrue(AppDriver.waitFor(() -> done.get() != null, 5000));
        assertFalse(PirController.running);
        return done.get();
    }

    @Test
    public void pirGetAndSetReachTheRecorder() {
        // The stub starts with PIR on, so a Get reports enabled.
        assertTrue(pir("Main Office", PirController.PirRequestType.Get, false).enabled);
        PirController.PirRequest set = pir("Main Office", PirController.PirRequestType.Set, false);
        assertEquals(0, set.result);
        assertFalse(WatchTestSupport.recorder("127.0.0.1").pir);
        // A Get reports the recorder's state regardless of the enabled value passed in.
        assertFalse(pir("Main Office", PirController.PirRequestType.Get, true).enabled);
    }

    @Test
    public void aRefusedPirConnectCompletesWithTheRequestUnchanged() throws Exception {
        // With a wrong stored password the connection is refused. The callback still fires, the
        // request keeps its enabled value and the recorder keeps PIR on.
        WatchTestSupport.sites(WatchTestSupport.site("Main Office", "127.0.0.1", "wrong"));
        PirController.PirRequest request = pir("Main Office", PirController.PirRequestType.Set, true);
        assertTrue(request.enabled);
        assertTrue(WatchTestSupport.recorder("127.0.0.1").pir);
    }

    @Test
    public void loginResultsReachIsLoggedInAndTheListener() {
        AuthManager auth = AuthManager.getInstance();
        AtomicReference<AuthManager.AuthResult> result = new AtomicReference<AuthManager.AuthResult>();
        // Results arrive through the listener. A wrong password gives LOGIN_FAILED and an unknown
        // user gives UNKOWN, and neither logs in. Error code 4 maps to TIME_OUT.
        auth.login("operator", "secret", result::set);
        assertEquals(AuthManager.AuthResult.SUCCESS, result.get());
        assertTrue(auth.isLoggedIn());
        auth.reset();
        assertFalse(auth.isLoggedIn());
        auth.login("operator", "guess", result::set);
        assertEquals(AuthManager.AuthResult.LOGIN_FAILED, result.get());
        assertFalse(auth.isLoggedIn());
        auth.login("nobody", "guess", result::set);
        assertEquals(AuthManager.AuthResult.UNKOWN, result.get());
        assertEquals(AuthManager.AuthResult.TIME_OUT, AuthManager.AuthResult.fromErrorCode(4));
        // The skip credentials log in even without a listener; the final reset keeps the shared
        // manager logged out for later tests.
        auth.login("##loginSkip##", "##loginSkip##", null);
        assertTrue(auth.isLoggedIn());
        auth.reset();
    }
}
