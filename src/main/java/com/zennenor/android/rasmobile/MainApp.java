/*
 * Boots the application: onCreate calls initialize, which sets up the static utility classes and
 * picks the home activity and login behaviour from the OEM type. It then prepares resources, push
 * support and activity support, and finally configures the shared RCore instance and app settings.
 * initialize may run more than once, but initRedCore is guarded by an AtomicBoolean, so the core
 * is configured only on the first call. Both static methods synchronize on the class, so
 * concurrent callers run one at a time.
 */
package com.zennenor.android.rasmobile;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.zennenor.android.rasmobile.activity.BaseActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.resource.ResourceManager;
import com.zennenor.android.rasmobile.activity.support.ActivitySupport;
import com.zennenor.android.rasmobile.data.PushDataManager;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.DeviceIdProvider;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.redx.AuthManager;
import com.zennenor.android.rasmobile.util.CharSetUtil;
import com.zennenor.android.rasmobile.util.ContextUtil;
import com.zennenor.android.rasmobile.util.DeviceInfo;
import com.zennenor.android.rasmobile.util.ResourceUtil;
import com.zennenor.android.rasmobile.util.ScreenSize;
import com.zennenor.android.rasmobile.util.Strings;
import com.zennenor.android.redx.RCharSet;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.widgetx.MainWidgetProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainApp extends Application{
	
	static private final String logTag = MainApp.class.getSimpleName();

	private static AtomicBoolean initialized = new AtomicBoolean(false);
	/*
	 * initializes utilities, activity routing, push and the RED core
	 */
	public static synchronized void initialize(Context context) {

		// preload the AsyncTask class
		try {
			 // Loads the AsyncTask class up front; a failure is only printed and startup
			 // continues.
			 Class.forName("android.os.AsyncTask");
			} catch(ClassNotFoundException e) {
				e.printStackTrace();
			}
		
		DeviceInfo.init(context);
		ScreenSize.init(context);
		Strings.init(context);
		ContextUtil.init(context);
		ResourceUtil.init(context);
		
		// AppInfo.init must follow the utility inits and precede getOemType, because resolving the
		// OEM type reads a string through the context stored here.
		AppInfo.init(context);
		if ( AppInfo.getOemType() == OemType.OEM_ID_NSOK ){
			Class<? extends BaseActivity> homeClass = null;
			Class<? extends BaseActivity> loginActivityClass = null;
			// The two activity classes are looked up by name. If either lookup fails, the
			// exception is printed and that class stays null, so null may be passed as the home
			// class or returned as the login class.
			try {
			    homeClass = (Class<? extends BaseActivity>) Class.forName("com.zennenor.android.rasmobile.activity.NSOKSiteGroupMainActivity");
			    loginActivityClass = (Class<? extends BaseActivity>) Class.forName("com.zennenor.android.rasmobile.activity.NSOKLoginActivity");
			} catch (ClassNotFoundException e) {
			    e.printStackTrace();
			}
			
			AuthManager.getInstance();
			BaseActivity.setHomeActivityClass(homeClass);

			// Copied into a final local so the anonymous handler below can capture it.
			final Class<? extends BaseActivity> loginClass = loginActivityClass;
			
			BaseActivity.setLoginHandler(new BaseActivity.LoginHandler() {
				@Override
				public Class<? extends BaseActivity> getLoginActivityClass() {
					return loginClass;
				}
				@Override
				public void logout() {
					AuthManager.getInstance().reset();
				}
				@Override
				public boolean isLoggedIn() {
					return AuthManager.getInstance().isLoggedIn();
				}
			});
		} else {
			BaseActivity.setHomeActivityClass( SiteListActivity.class );
		}
		
		Log.i(logTag, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n" +
				"\tresource dip description = " + DeviceInfo.getDipDescription() + "\n" +
				"\tresource isTablet = " + DeviceInfo.isTablet() + "\n" +
				"\tisTablet = " + DeviceInfo.isTablet() + "\n" +
				"++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

		DebugFlags.applyFlags(context);
		
		ResourceManager.getInstance().setAssets(context.getAssets());
		ResourceManager.getInstance().setResources(context.getResources());

		// Push data is initialized before the push manager, and both are skipped when the policy
		// reports no SDK OEM support.
		if (ClientConfig.OemPolicy.supportsSdkOem()) {
			PushDataManager.getInstance().init(context);
			PushManager.getInstance().init(context, AppInfo.getOemType());
		}
		
		ActivitySupport.init(context);
		
		initRedCore( context );
		
		AppSettings.getInstance().init(context);

	}
	
	/**
	 * Reports only whether initRedCore has finished, not whether the rest of initialize ran. The
	 * AtomicBoolean makes the flag visible without taking the class lock.
	 */
	public static boolean isInitialized(){
		return initialized.get();
	}
	
	private static synchronized void initRedCore( Context context ){
		
		if( !initialized.get() ){
			
			// Any exception in this block is printed and swallowed, and the flag is still set
			// afterwards, so a failed setup is not retried.
			try{
	    		
				RCharSet charset = CharSetUtil.toCharSet(
				CharSetUtil.current(),
				CharSetUtil.current() );

				RCore.getInstance().setDefaultCharSet( charset );

				String deviceId = DeviceIdProvider.getDeviceId( context );

				if(deviceId == null || deviceId.isEmpty() ){
					Log.e(logTag, "Invalid deviceId");
				} else {
					Log.i(logTag, "client device id : " + deviceId);
				}
				RCore.getInstance().setClientDeviceId( deviceId );
				RCore.getInstance().setOEM( AppInfo.getOemType().toREDOEMID() );

				RCore.getInstance().setClientDeviceId( AppSettings.getInstance().getClientDeviceId() );

				// The image format number depends on OpenGL ES 2 support. Only in that case are
				// the image size, a pool of 4 decoded buffers and a buffer size of 20 * 1024 *
				// 1024 = 20,971,520 bytes also set.
				if( DeviceInfo.supportsOpenGlEs2() ){
					Log.i(logTag, "supports OpenGL ES version larger than 2.0");
					RCore.getInstance().setImageFormat(2);
					RCore.getInstance().setImageSize( new RSize(0, 0) );
					RCore.getInstance().setDecodedBufferPoolSize( 4 );
					RCore.getInstance().setDecodedBufferSize( 20 * 1024 * 1024 );
				} else {
					RCore.getInstance().setImageFormat(1);
				}

				if( ClientConfig.OemPolicy.isDewarpEnabled() ){
					RCore.getInstance().setDewarpingEnable( true );
				}

				
			} catch( Exception e){
				e.printStackTrace();
			}
			
			initialized.set(true);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The widget is notified before the framework handles the change.
		if (ClientConfig.OemPolicy.isIdisAndApi16()) {
			// notify the widget
			MainWidgetProvider.send(
					new MainWidgetProvider.Command(MainWidgetProvider.Command.Type.ChangeOrientation, 0),
					this);
		}
		super.onConfigurationChanged(newConfig);
	}

  	@Override
	public void onCreate(){
		super.onCreate();		
		initialize( getBaseContext() );
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
