/*
 * Callback for the common-prologue API call made from the splash screen. It decides whether the
 * prologue has been read and stores that flag in default shared preferences under
 * isCommonPrologue. It then starts either SgpWebviewActivity or the activity named by packageName
 * and className, and finishes the splash activity.
 */
package com.solrodex.sgp.activity;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.log.SgpLog;

import org.json.JSONObject;

/**
 * 共通プロローグAPIのコールバック<br>
 *
 */
class PrologueResponseListener implements ApiClient.Callback {
	
    /**
     * ランナブル
     */
    final SgpSplashActivity.LaunchRunnable owner;
	
    final String packageName;
    final String className;
    
    /**
     * コンストラクタ
     * @param owner ランナブル
     */
    PrologueResponseListener(SgpSplashActivity.LaunchRunnable owner, String packageName, String className) {
		
    	this.owner = owner;
    	this.packageName = packageName;
    	this.className = className;
	}

    /*
     * (非 Javadoc)
     * @see com.solrodex.sgp.ApiClient.Callback#onResponse(org.json.JSONObject)
     */
	@Override
	public void onResponse(JSONObject response) {

    	// The stored flag, which defaults to "false", is kept when the response is null, has no
    	// status, has a status other than 200, or has no result.
    	String value = PreferenceManager.getDefaultSharedPreferences(owner.activity.getApplicationContext()).getString("isCommonPrologue", "false");
	   	try {
	   		int status = 0;
			if( response != null ) {
                if( response.has("status") ) {
    				status = (Integer) response.get("status");
                }
                if( status == 200 ) {
	                if( response.has("result") ) {
	                	value = response.getString("result");
	                }
                }
			}
			
	        PreferenceManager.getDefaultSharedPreferences(owner.activity.getApplicationContext()).edit()
            .putString("isCommonPrologue", value)
            .apply();
	       	Intent intent;
	       	// Only the exact string "true" leads to SgpWebviewActivity; for example, a stored
	       	// "false" or a result of "TRUE" opens the configured class instead.
	       	if ("true".equals(value)) {
	           	SgpLog.info(SgpSplashActivity.TAG,"継続");
            	intent = new Intent(owner.activity.getApplication(), SgpWebviewActivity.class);
	       	}
	       	else {
    			SgpLog.info(SgpSplashActivity.TAG,"継続だが共通プロローグ読了状態が未読の為、オープニングムービーを表示");

		       	intent = new Intent();
		       	intent.setClassName(packageName, className);
	       	}
    		owner.activity.startActivity(intent);
	        owner.activity.finish();
			
	   	}
	   	catch (Exception e) {
	   		// Any exception is only printed, so no activity is started and the splash stays open.
	   		e.printStackTrace();
	   	}
	}
}
