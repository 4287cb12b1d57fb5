/*
 * Shows a splash screen for about one second before routing the user. onCreate applies the
 * optional background color and logo from configuration. When an APPID is configured, it gets a
 * registration id from PushManager and, if that is non-empty, runs GcmRegisterTask with it.
 * LaunchRunnable then resets the illigal_transition flag and marks a first start for users with no
 * owner id. It picks the next screen: the webview when no opening class is set, the opening class
 * for new users, a server check through PrologueResponseListener when online, or the saved
 * isCommonPrologue flag when offline.
 */
package com.solrodex.sgp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.PushManager;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpResourceIds;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.common.ResourceHelper;
import com.solrodex.sgp.log.SgpLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SgpSplashActivity extends Activity {
	static final String TAG = SgpSplashActivity.class.getSimpleName();
    private PushManager registrar = null;
    public ResourceHelper config = null;
	AsyncTask<Void, Void, Void> registrationTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// config is public and may already be set, so it is created only when absent;
		// LaunchRunnable repeats the same check.
		if (config == null) {
			config = new ResourceHelper(getApplicationContext());
		}
		AppConfig appConfig = AppConfig.getInstance(this);
		setContentView(SgpResourceIds.LayoutIds.sgp_splash_activity_layout);

		String srctemp = config.getString("SPLASH_BACKGROUND_COLOR");
		if (!TextUtils.isEmpty(srctemp)) {
			LinearLayout base = (LinearLayout) SgpSplashActivity.this.findViewById(SgpResourceIds.ViewIds.sgpSplashBase);
			base.setBackgroundColor(Color.parseColor(srctemp));
		}
		
		srctemp = config.getString("SPLASH_DRAWABLE_LOGO");
		if (!TextUtils.isEmpty(srctemp)) {
			ImageView image = ((ImageView) SgpSplashActivity.this.findViewById(SgpResourceIds.ViewIds.sgpSplashLogo));
			image.setImageDrawable(appConfig.getDrawable(srctemp));
		}

		// Any exception during push registration is printed and ignored, so the delayed launch
		// below is still posted.
		try {
			if (config.getString("APPID").length() > 0) {
				SgpLog.debug(TAG, "アプリID"+ "あり");
				registrar = new PushManager(this);
				String regId = registrar.register();
				registrar.unregister();
				
			    if (!TextUtils.isEmpty(regId)) {
			        SgpLog.debug(TAG, "registering device already (regId = " + regId  + ")");
					final Context context = getApplicationContext();
			    	registrationTask = new GcmRegisterTask(this, context, regId);
			    	registrationTask.execute(null, null, null);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The 1000 ms delay keeps the splash on screen, and the routing in LaunchRunnable runs
		// later on this thread's looper.
		new Handler().postDelayed(new LaunchRunnable(), 1000);
	}
	
	class LaunchRunnable implements Runnable {
		final SgpSplashActivity activity = SgpSplashActivity.this;

		@Override
		public void run() {
			SgpApplication app = (SgpApplication) SgpSplashActivity.this.getApplication();
			
			String packageName = app.getPackageName();
			SgpLog.debug(TAG, "run packageName = " + packageName);
			
			if (config == null) {
				config = new ResourceHelper(getApplicationContext());
			}
			final String opMovie = config.getString("NATIVE_OPENING_CLASS_NAME");
			SgpLog.debug(TAG, "opMovie = " + opMovie);
			
			SgpLog.debug(TAG, "新規の場合、共通プリファレンスに情報を保持");
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			final SharedPreferences.Editor edit = pref.edit();
			// 不正遷移検知用
			edit.putBoolean("illigal_transition", false);
			
			// Only users with no owner id get isFirstStarting set to "true" and isCommonPrologue
			// reset to "false"; for everyone else, the saved values are kept.
			if(app.isOwnerIdMissing()){
				edit.putString("isFirstStarting", "true");
				edit.putString("isCommonPrologue", "false");
			}
			
			// apply writes to disk asynchronously, but later reads of the same preferences see the
			// new values at once, as the offline branch below relies on.
			edit.apply();
			
			if (TextUtils.isEmpty(opMovie) == true) {
				Intent intent = new Intent(app, SgpWebviewActivity.class);
				SgpSplashActivity.this.startActivity(intent);
				SgpLog.debug(TAG, "SgpSplashActivity finish");
				SgpSplashActivity.this.finish();
			} else {
				if(app.isOwnerIdMissing()) {
					Intent intent = new Intent();
					// The opening class is started by name within this app's package, so
					// NATIVE_OPENING_CLASS_NAME must hold a fully qualified activity class name.
					intent.setClassName(packageName, opMovie);
					SgpSplashActivity.this.startActivity(intent);
					SgpSplashActivity.this.finish();
				}else{
			        Context context = getApplicationContext();
			        if(SgpUtility.isNetworkConnected(context)){
				        SgpLog.info(TAG, "isConnected");
			            List<NameValuePair> params = new ArrayList<NameValuePair>();
			            // The request sends identifier 2 and the owner id as authCode to
			            // scenario/is_common_readend/; PrologueResponseListener gets this
			            // runnable, the package name and the opening class to make the final
			            // choice.
			            params.add(new BasicNameValuePair("identifier", "2"));
			            params.add(new BasicNameValuePair("authCode", app.getOwnerId()));
			            ApiClient client = new ApiClient(context);
			            client.request(new PrologueResponseListener(this, packageName, opMovie),app.getBaseUrl()+"scenario/is_common_readend/",params);
			        }else{
				        SgpLog.info(TAG, "!isConnected");
				        // Offline, the last saved isCommonPrologue decides: "true" goes to the
				        // webview, and anything else, including the "false" default, opens the
				        // opening class.
				        String isCommonPrologue = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				    			.getString("isCommonPrologue", "false");
				    	
				    	pref.edit().putString("isCommonPrologue", String.valueOf(isCommonPrologue)).apply();
						Intent intent;
						
				    	if("true".equals(isCommonPrologue)){
				    		intent = new Intent(getApplication(), SgpWebviewActivity.class);
				    	}else{
				    		intent = new Intent();
							intent.setClassName(getApplication().getPackageName(), opMovie);
				    	}
			            SgpSplashActivity.this.startActivity(intent);
			            SgpSplashActivity.this.finish();
			        }
				}
			}
		}
	}
}
