/*
 * Gives the app lazy, cached access to its own resources and device facts. It looks up resources
 * by name through Resources.getIdentifier, reads a debug flag from the string resource DEBUG_MODE,
 * and supplies the app icon id and a warning-device code that is sent to the server. Name lookups
 * return null or 0 when nothing matches. The three cached fields are filled on first use and never
 * reset, so this instance does not see later changes.
 */
package com.solrodex.sgp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.solrodex.sgp.log.SgpLog;

public class AppConfig {

    /** タグ */
    final static String TAG = AppConfig.class.getSimpleName();

    private Context appContext = null;

    private Resources resources = null;

    private Boolean debugMode = null;

    private Integer appIcon = null;

    private String extraText = null;

    private String warningDeviceCode = null;

    public AppConfig(Context context) {
        appContext = context.getApplicationContext();
        resources = appContext.getResources();
    }

    /**
     * Returns the instance held by the application object instead of creating one. Any failure,
     * such as an application that is not SgpApplication, yields null.
     */
    public static synchronized AppConfig getInstance(Context context) {
        AppConfig result = null;
        try {
            result = ((SgpApplication) context.getApplicationContext()).getAppSettings();
        } catch (Exception _ex) {
            result = null;
        }
        return result;
    }

    public int getResourceId(String baseName, String defType) {
        // getIdentifier returns 0 when this package has no resource of that name and type, which
        // is why the callers test id > 0.
        return resources.getIdentifier(baseName, defType, appContext.getPackageName());
    }

    public String getString(String name) {
        try {
            int id = getResourceId(name, "string");
            if (id > 0) {
                return resources.getString(id);
            }
        } catch (Exception e) {
            SgpLog.error(TAG, e.getMessage());
        }
        return null;
    }

    public String[] getStringArray(String name) {
        int id = getResourceId(name, "array");
        if (id > 0) {
            return resources.getStringArray(id);
        }
        return null;
    }

    public boolean isDebugMode() {
        if (debugMode == null) {
            String mode = getString("DEBUG_MODE");
            if (mode == null) {
                debugMode = false;
            } else {
                // parseBoolean accepts only "true" in any case, so "TRUE" gives true while "yes"
                // or "1" gives false. A missing resource also gives false.
                debugMode = Boolean.parseBoolean(mode);
            }
        }
        return debugMode;
    }

    public int getAppIcon() {
        try {
            if (appIcon == null) {
                try {
                    ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                    appIcon = appInfo.icon;
                } catch (Throwable e) {
                    throw e;
                }
            }
        } catch (PackageManager.NameNotFoundException nex) {
            // Only a missing package is mapped to 0 and cached. Any other throwable is rethrown
            // above, leaves appIcon null and reaches the caller.
            appIcon = 0;
        }
        return appIcon;
    }

    public int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    public Drawable getDrawable(String name) {
        int drawableId = getResourceId(name, "drawable");
        if (drawableId > 0) {
            return resources.getDrawable(drawableId);
        }
        return null;
    }

    public boolean isEmulator() {
        // This is always false unless DEBUG_MODE is true. For example, PRODUCT "vbox86p" matches
        // by its prefix, and "sdk" matches exactly.
        return isDebugMode()
                && ((Build.PRODUCT.indexOf("vbox") == 0) || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk"));
    }

    /**
     * サーバーに通知する警告端末コードの取得
     * 
     * @param context
     *            コンテキスト
     * @return 取得したコードの文字列 (通常 0 / エミュレータ 1 / その他の警告端末 9)
     */
    public String getWarningDeviceCode(Context context) {
        // The code is computed once per instance, and the emulator check takes priority over
        // SgpUtility.isNT, so a matching emulator yields "1". The context argument is used only on
        // this first call.
        if (warningDeviceCode == null) {
            int code = 0;
            if (this.isEmulator()) {
                code = 1;
            } else if (SgpUtility.isNT(context.getApplicationContext())) {
                code = 9;
            }
            warningDeviceCode = String.valueOf(code);
        }
        return warningDeviceCode;
    }
}
