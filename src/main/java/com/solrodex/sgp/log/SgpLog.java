/*
 * Wraps android.util.Log behind one static switch that starts off, so nothing is written until
 * setEnabled(true); error, info and warning prefix the message with their level, while debug does
 * not.
 */
package com.solrodex.sgp.log;

import android.util.Log;

public class SgpLog {

	// for Debug
	@SuppressWarnings("unused")
	static String TAG = SgpLog.class.getSimpleName();
	
	private static boolean enabled = false;
	

	public static void setEnabled(Boolean isEnable) {
		// Passing null throws NullPointerException when the Boolean is unboxed.
		enabled = isEnable;
	}
	
	/**
	 * デバッグログを出力します。
	 */
	public static void debug(String title, String msg){
		if(enabled){
			Log.d(title, msg);
		}
	}

	public static void error(String title, String msg){
		if(enabled){
			Log.e(title, "error: "+msg);
		}
	}
	
	/**
	 * infoログを出力します。
	 */
	public static void info(String title, String msg){
		if(enabled){
			Log.i(title, "info: "+msg);
		}
	}
	
	/**
	 * warningログを出力します。
	 */
	public static void warning(String title, String msg){
		if(enabled){
			Log.w(title, "warning: "+msg);
		}
	}
	
}
