/*
 * Looks up the app's own string and drawable resources by name instead of by generated id,
 * returning null when a name is absent, and reads the SVNO string as an integer where absent or
 * non-numeric text counts as 0.
 */
package com.solrodex.sgp.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceHelper {
	@SuppressWarnings("unused")
	final static String TAG = ResourceHelper.class.getSimpleName();
	
	private Context context = null;
	private Resources resources;
	
	public ResourceHelper(Context context) {
		this.context = context;
		this.resources = context.getResources();
	}
	
	/* 
	 * SVNOを取得する。
	 */
	public int getSvno() {
		int ret = 0;
		String sSvno = getString("SVNO");
		if (sSvno != null) {
			try {
				// A value such as "12" gives 12; text that does not parse leaves ret at 0, the
				// same as a missing resource, so isSvnoZero cannot tell the two apart.
				ret = Integer.parseInt(sSvno);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return ret;
	}
	
	public int getResourceId(String name, String defType) {
		return resources.getIdentifier(name, defType, context.getPackageName());
	}
	
	public String getString(String name) {
		String ret = null;
		if (resources == null) {
			resources = context.getResources();
		}
		int id = resources.getIdentifier(name, "string", context.getPackageName());
		if (id > 0) {
			ret = resources.getString(id);
		}
		return ret;
	}
	
	public Drawable getDrawable(String name) {
		Drawable ret = null;
		int id = getResourceId(name, "drawable");
		if (id > 0) {
			ret = resources.getDrawable(id);
		}
		return ret;  
	}
	public boolean isSvnoZero() {
		boolean flg = false;
		if( getSvno() == 0 ){
			flg = true;
		}
		return flg;
	}
}
