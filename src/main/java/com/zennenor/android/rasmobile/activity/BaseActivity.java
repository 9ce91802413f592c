/*
 * Base for the app's screens, holding state shared by all of them: the home screen class, an
 * optional login handler, and the message registry each instance keeps. onCreate registers
 * messages and sends the user to the login screen when a login is required, and onDestroy
 * unregisters messages. Subclasses can supply a title view and icon, which setContentView places
 * above their content. Messages may be posted from any thread but are delivered on the UI thread,
 * and only for ids the screen has registered.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.support.ActivitySupport;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's activities: the home screen class, the login that an OEM may require, a title bar
 * above the content, and messages delivered on the UI thread.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Supplied by the OEM layer; while one is set and isLoggedIn is false, every other screen
     * redirects to the login class and the menu is restricted.
     */
    public interface LoginHandler {
        Class<? extends BaseActivity> getLoginActivityClass();

        void logout();

        boolean isLoggedIn();
    }

    /**
     * Static, so these settings are shared by every activity in the process until they are
     * replaced.
     */
    private static Class<? extends BaseActivity> homeActivityClass = null;
    private static LoginHandler loginHandler = null;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Message ids this instance accepts, guarded by the instance lock because postMessage may be
     * called from any thread; a duplicate register collapses, so one unregister removes the id.
     */
    private final Set<Integer> registeredMessages = new HashSet<Integer>();
    /**
     * Stays null unless setContentView built a title bar, which makes setTitleBarVisible a no-op.
     */
    private LinearLayout titleBar = null;

    public static Class<? extends BaseActivity> getHomeActivityClass() {
        return homeActivityClass;
    }

    public static void setHomeActivityClass(Class<? extends BaseActivity> cls) {
        homeActivityClass = cls;
    }

    public static boolean isHomeActivityAlive() {
        return ActivitySupport.isAlive(homeActivityClass);
    }

    public static void setLoginHandler(LoginHandler handler) {
        loginHandler = handler;
    }

    /**
     * Without a login that the OEM requires, the login screen opens instead of this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the login check, so it also happens on a screen that is about
        // to finish, and onDestroy still unregisters it.
        registerMessages();
        if (loginHandler != null && !loginHandler.isLoggedIn()) {
            Class<? extends BaseActivity> loginClass = loginHandler.getLoginActivityClass();
            // The isInstance check stops the login screen from redirecting to itself, and a null
            // class means no redirect.
            if (loginClass != null && !loginClass.isInstance(this)) {
                startActivity(new Intent(this, loginClass));
                // Finishing removes this screen from the back stack, so Back on the login screen
                // does not return to it.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterMessages();
        super.onDestroy();
    }

    //region Title bar
    protected ViewGroup createTitleView() {
        // Returning null keeps the plain layout with no title bar.
        return null;
    }

    protected int getTitleIconResource() {
        // Zero means the title bar has no icon.
        return 0;
    }

    /**
     * The content goes below the title bar that createTitleView and getTitleIconResource make.
     */
    @Override
    public void setContentView(View view) {
        // Called on every setContentView, so a subclass returns a new view each time.
        ViewGroup title = createTitleView();
        if (title == null) {
            super.setContentView(view);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        if (getTitleIconResource() != 0) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(getTitleIconResource());
            titleBar.addView(icon);
        }
        // Zero width with weight 1 gives the title all the width left after the icon.
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 makes the content fill all the height below the wrap-content
        // title bar.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    public void setTitleBarVisible(boolean visible) {
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    //endregion

    //region Messages
    public void registerMessages() {
    }

    protected void unregisterMessages() {
    }

    /**
     * Called by subclasses from registerMessages; only registered ids reach onMessage.
     */
    protected synchronized void registerMessage(int messageId) {
        registeredMessages.add(messageId);
    }

    protected synchronized void unregisterMessage(int messageId) {
        registeredMessages.remove(messageId);
    }

    private synchronized boolean isRegistered(int messageId) {
        return registeredMessages.contains(messageId);
    }

    /**
     * From any thread; onMessage gets it on the UI thread if the id is still registered then.
     */
    public void postMessage(final int messageId, final Bundle bundle) {
        // Checking before posting avoids queueing work for ids nobody listens to.
        if (!isRegistered(messageId)) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the id may be unregistered, for example
                // by onDestroy, after posting and before the runnable runs.
                if (isRegistered(messageId)) {
                    onMessage(messageId, bundle);
                }
            }
        });
    }

    public void onMessage(int messageId, Bundle bundle) {
    }

    public Handler getUiHandler() {
        return uiHandler;
    }
    //endregion

    /**
     * True when the permission is granted. Otherwise the explanation is shown, the permission is
     * asked for, and onRequestPermissionsResult gets the answer.
     */
    protected boolean checkPermission(String permission, int requestCode, AlertDialog explanation) {
        // Uses the runtime permission check, so it only applies on Android versions that have
        // runtime permissions.
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (explanation != null) {
            // The explanation and the system request are shown together; this method does not wait
            // for the user to close the explanation.
            explanation.show();
        }
        requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    protected void refreshMenu() {
        invalidateOptionsMenu();
    }

    /**
     * The menu is restricted while a login that the OEM requires is missing.
     */
    protected boolean isMenuRestricted() {
        // Matches the redirect condition in onCreate.
        return loginHandler != null && !loginHandler.isLoggedIn();
    }
}
