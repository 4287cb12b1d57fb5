/*
 * Builds server endpoint URLs from string resources looked up by name: the base URL is read once
 * and cached, and each other URL appends a resource path or a fixed segment to it.
 */
package com.solrodex.sgp.api;

import android.content.Context;
import android.content.res.Resources;

public class ServerUrls {
	@SuppressWarnings("unused")
	final static String TAG = ServerUrls.class.getSimpleName();
	
	private Context context = null;
	private Resources resources = null;
	private String baseUrl;
	
	public ServerUrls(Context context) {
		this.context = context;
		this.resources = context.getResources();
	}
	
	public String getBaseUrl() {
		if (baseUrl == null) {
			baseUrl = getStringResource("GS_URL");			
		}
		return baseUrl;
	}
	
	public String getStringResource(String name) {
		String ret = null;
		if (resources == null) {
			resources = context.getResources();
		}
		int id = resources.getIdentifier(name, "string", context.getPackageName());
		// getIdentifier yields 0 for an unknown name, so a missing resource returns null, which
		// string concatenation turns into the text null.
		if (id > 0) {
			ret = resources.getString(id);
		}
		return ret;
	}

	public String getMyPageUrl() {
		return getBaseUrl() + getStringResource("GS_MYPAGE_PATH");
	}

	public String getPostUrl() {
		return getBaseUrl() + getStringResource("GS_POST_PATH");
	}

	public String getCreateUrl() {
		return getPostUrl() + "create/";
	}

	public String getGetUrl() {
		return getPostUrl() + "get/";
	}
}
