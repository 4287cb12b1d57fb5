/*
 * Answers API-level checks against Build.VERSION.SDK_INT through static methods and, through a
 * lazily created singleton, exposes this app's versionCode and versionName read once from
 * PackageManager. The singleton keeps the application context rather than the caller's, and the
 * first context passed fixes the instance for the life of the process. The check methods compare
 * against the constants below, so each is true for that level and every later one.
 */
package com.solrodex.sgp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class SgpVersionUtils {
	
	// for Debug
	@SuppressWarnings("unused")
	static final String TAG = SgpVersionUtils.class.getSimpleName();

	// アプリ共通のID
	public final static String APPID = "APPID";
	// ログ送信用のアプリ名
	public final static String LOG_SEND_NAME = "LOG_SEND_NAME";
	// APPNAME
	public final static String APP_NAME = "APP_NAME";
	
	// AndroidバージョンのAPIレベル
	public final static int ICE_CREAM = 14;
	public final static int JELLY_BEAN = 16;
	public final static int JELLY_BEAN_MR2 = 18;
	public final static int KITKAT = 19;
	public final static int LOLLIPOP = 23;
	
	private static SgpVersionUtils instance = null;
	private Context mContext = null;
    private Integer mBuild = null;
    private String mVersion = null;

    private SgpVersionUtils (Context context) {
        // mContext must be set before the two setters run, since each skips the lookup and leaves
        // its field null when mContext is null.
        mContext = context.getApplicationContext();
        mBuild = setBuild(context);
        mVersion = setVersion(context);
    }

    public static SgpVersionUtils getInstance(Context context) {
    	if(instance == null){
    		instance = new SgpVersionUtils(context);
    	}
    	return instance;
    }
    
	/**
	 * Android4.0(ICS)以上であるか
	 */
	public static boolean isOverIceCream(){
		boolean flg = false;
		if(Build.VERSION.SDK_INT >= ICE_CREAM){
			flg = true;
		}
		return flg;
	}

	/**
	 * Android4.1以上であるか
	 */
	public static boolean isOverJellyBean(){
		boolean flg = false;
		if(Build.VERSION.SDK_INT >= JELLY_BEAN){
			flg = true;
		}
		return flg;
	}
	
	/**
	 * Android4.3以上であるか
	 */
	public static boolean isOverJellyBeanMR2(){
		boolean flg = false;
		if(Build.VERSION.SDK_INT >= JELLY_BEAN_MR2){
			flg = true;
		}
		return flg;
	}

	/**
	 * Android4.4以上であるか
	 */
	public static boolean isOverKitKat(){
		boolean flg = false;
		if(Build.VERSION.SDK_INT >= KITKAT){
			flg = true;
		}
		return flg;
	}

	/**
	 * バージョン6.0以上であるか
	 */
	public static boolean isOverLollipop(){
		boolean flg = false;
		if(Build.VERSION.SDK_INT >= LOLLIPOP){
			flg = true;
		}
		return flg;
	}
	
    private Integer setBuild(Context context) {
        if (mBuild == null && mContext != null) {
            PackageManager pm = mContext.getPackageManager();
    		try {
    			// Each setter writes the field itself and also returns it, and the constructor
    			// assigns that same value again, so the result is unchanged.
    			mBuild = pm.getPackageInfo(mContext.getPackageName(),
                        PackageManager.GET_ACTIVITIES).versionCode;
    		} catch (PackageManager.NameNotFoundException e) {
    			// NameNotFoundException falls back to 0; any other throwable is rethrown
    			// unchanged.
    			mBuild = 0;
    		} catch (Throwable t) {
    			throw t;
        	}
        	
        }

        return mBuild;
    }

    private String setVersion(Context context) {
        if (mVersion == null && mContext != null) {
            PackageManager pm = mContext.getPackageManager();
    		try {
    			mVersion = pm.getPackageInfo(mContext.getPackageName(),
                        PackageManager.GET_ACTIVITIES).versionName;
    		} catch (PackageManager.NameNotFoundException e) {
    			// An unknown package gives an empty version name rather than null.
    			mVersion = "";
    		} catch (Throwable t) {
    			throw t;
        	}
        	
        }

        return mVersion;
    }

    public int getBuild() {
        // Unboxes mBuild, so this throws NullPointerException if the constructor left it null.
        return mBuild;
    }
    public String getVersion() {
        return mVersion;
    }

}
