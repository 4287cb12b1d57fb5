/*
 * Process-wide singleton that wraps two SharedPreferences files, the app's default preferences and
 * "autosave_preferences", along with in-memory state and counters. getInstance creates an unbound
 * instance on demand. Until init or attachContext supplies a Context, reads return "" or the
 * default and writes are silently dropped. Some helpers layer JSON maps on single preference
 * strings ("exp_params", "pref_key_auto_save"), and others keep persistent connection counters.
 * Writes go through apply, which makes them asynchronous.
 */
package com.solrodex.smap.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.MailInfo;

public final class GlobalPreferences {
    static final String TAG = GlobalPreferences.class.getSimpleName();
    /**
     * Cleared by release, so the next getInstance builds a fresh, unbound instance.
     */
    private static GlobalPreferences instance = null;
    /**
     * Null until init or attachContext; every default-preference helper checks it before reading
     * or writing.
     */
    private SharedPreferences defaultPrefs = null;
    /**
     * The separate "autosave_preferences" file; only putMailAutoSave and putAutoSavePref write to
     * it here.
     */
    private SharedPreferences autoSavePrefs = null;
    private Context appContext = null;
    /**
     * state, mode and the counts below are memory-only. They are lost on release or a process
     * restart, unlike the preference-backed values.
     */
    private int state = 0;
    private int mode = 0;
    private int pendingCount = 0;
    private int retryCount = 0;
    private int pendingStillCount;
    private int scenarioCount;
    private int prologueCount;
    /**
     * -1 means no sync recorded yet, which isSyncExpired treats as expired.
     */
    private long lastSyncTime = -1L;

    private GlobalPreferences() {
    }

    /**
     * Re-running init replaces both preference handles with ones from the given context, and keeps
     * its application context for getContext().
     */
    public static GlobalPreferences init(Context context) {
        if(instance == null) {
            SgpLog.info(TAG, "new GlobalPreferences");
            instance = new GlobalPreferences();
        }

        if(instance.defaultPrefs != null) {
            instance.defaultPrefs = null;
        }

        instance.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(instance.autoSavePrefs != null) {
            instance.autoSavePrefs = null;
        }

        // Mode 0 is Context.MODE_PRIVATE.
        instance.autoSavePrefs = context.getSharedPreferences("autosave_preferences", 0);
        // The application context is stored rather than the passed one, so an activity given to
        // init is not retained by the singleton.
        instance.appContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Does not bind any preferences, so an instance obtained only through this method reads ""
     * until init or attachContext runs.
     */
    public static GlobalPreferences getInstance() {
        if(instance == null) {
            SgpLog.info(TAG, "new GlobalPreferences");
            instance = new GlobalPreferences();
        }

        return instance;
    }

    /**
     * Same binding as init, applied to this instance without touching the static reference.
     */
    public void attachContext(Context context) {
        if(this.defaultPrefs != null) {
            this.defaultPrefs = null;
        }

        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(this.autoSavePrefs != null) {
            this.autoSavePrefs = null;
        }

        this.autoSavePrefs = context.getSharedPreferences("autosave_preferences", 0);
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only drops the static reference; code still holding the old instance keeps using its bound
     * preferences.
     */
    public void release() {
        instance = null;
    }

    /**
     * Clears only the default preferences file, leaving the autosave file and the in-memory fields
     * as they are.
     */
    public void clearPrefs() {
        if(this.defaultPrefs != null) {
            SharedPreferences.Editor edit = this.defaultPrefs.edit();
            edit.clear();
            edit.apply();
        }

    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPendingCount(int count) {
        this.pendingCount = count;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * Needs init or attachContext to have run first, or getContext() is null and this throws.
     */
    public void vibrate(long avMsc) {
        Vibrator vibrator = (Vibrator)this.getContext().getSystemService("vibrator");
        vibrator.vibrate(avMsc);
    }

    /**
     * Dropped without any signal when no context has been attached.
     */
    public void putPref(String key, String value) {
        if(this.defaultPrefs != null) {
            SharedPreferences.Editor edit = this.defaultPrefs.edit();
            edit.putString(key, value);
            edit.apply();
        }
    }

    public void putBoolPref(String key, boolean value) {
        if(this.defaultPrefs != null) {
            SharedPreferences.Editor edit = this.defaultPrefs.edit();
            edit.putBoolean(key, value);
            edit.apply();
        }

    }

    /**
     * Returns "" for both a missing key and an unbound instance, so callers can split or parse the
     * result without a null check.
     */
    public String getPref(String key) {
        String res;
        if(this.defaultPrefs != null) {
            res = this.defaultPrefs.getString(key, "");
        } else {
            res = "";
        }

        return res;
    }

    /**
     * When unbound, this returns "" rather than def; def applies only to a missing key in bound
     * preferences.
     */
    public String getPrefOrDefault(String key, String def) {
        String res;
        if(this.defaultPrefs != null) {
            res = this.defaultPrefs.getString(key, def);
        } else {
            res = "";
        }

        return res;
    }

    /**
     * Unlike getPrefOrDefault, an unbound instance returns def here.
     */
    public boolean getBoolPref(String key, boolean def) {
        boolean res;
        if(this.defaultPrefs != null) {
            res = this.defaultPrefs.getBoolean(key, def);
        } else {
            res = def;
        }

        return res;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLastSyncTime(long time) {
        this.lastSyncTime = time;
    }

    public int getState() {
        return this.state;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getMode() {
        return this.mode;
    }

    public long getLastSyncTime() {
        return this.lastSyncTime;
    }

    public void setStillCount(int pendingCount) {
        this.pendingStillCount = pendingCount;
    }

    public int getStillCount() {
        return this.pendingStillCount;
    }

    public void setScenarioCount(int pendingCount) {
        this.scenarioCount = pendingCount;
    }

    public int getScenarioCount() {
        return this.scenarioCount;
    }

    public void setPrologueCount(int pendingCount) {
        this.prologueCount = pendingCount;
    }

    public int getPrologueCount() {
        return this.prologueCount;
    }

    public void updateLastSyncTime() {
        this.setLastSyncTime(System.currentTimeMillis());
    }

    /**
     * Expired unless now is strictly before the last sync time plus five minutes. For a sync at
     * 10:00, a check at 10:03 gives false, and a check at 10:05 or later gives true.
     */
    public boolean isSyncExpired() {
        boolean ret = true;
        if(this.lastSyncTime != -1L) {
            Calendar calLast = Calendar.getInstance();
            calLast.setTime(new Date(this.getLastSyncTime()));
            // Calendar field 12 is Calendar.MINUTE, so this adds five minutes.
            calLast.add(12, 5);
            Calendar calNow = Calendar.getInstance();
            calNow.setTime(new Date(System.currentTimeMillis()));
            if(calLast.compareTo(calNow) > 0) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Persisted as a boolean under the same key that isIllegalTransition reads, so the flag
     * survives restarts.
     */
    public void setIllegalTransition(boolean flg) {
        SgpLog.info(TAG, "setIlligalTransition flg = " + flg);
        this.putBoolPref("illigal_transition", flg);
    }

    public boolean isIllegalTransition() {
        return this.getBoolPref("illigal_transition", false);
    }

    /**
     * All nine mail fields go into the default preferences in one apply; the receive time is
     * stored as its decimal string.
     */
    public void putMailPref(MailInfo mailInfo, String acquisitionScreen) {
        if(this.defaultPrefs != null) {
            SharedPreferences.Editor editor = this.defaultPrefs.edit();
            editor.putString("pref_key_mail_acquisition_screen", acquisitionScreen);
            editor.putString("pref_key_mail_auth_code", mailInfo.getAuthCode());
            editor.putString("pref_key_mail_id", mailInfo.getMailId());
            editor.putString("pref_key_mail_character_id", mailInfo.getCharacterId());
            editor.putString("pref_key_mail_scenairo_id", mailInfo.getScenarioId());
            editor.putString("pref_key_mail_adv_name", mailInfo.getAdvName());
            editor.putString("pref_key_mail_title", mailInfo.getTitle());
            editor.putString("pref_key_mail_recive_time", String.valueOf(mailInfo.getReceiveTime()));
            editor.putString("pref_key_mail_send_name", mailInfo.getSendName());
            editor.apply();
        }

    }

    /**
     * Same keys as putMailPref, written to the autosave file instead, so each file holds its own
     * copy.
     */
    public void putMailAutoSave(MailInfo mailInfo, String acquisitionScreen) {
        if(this.autoSavePrefs != null) {
            SharedPreferences.Editor editor = this.autoSavePrefs.edit();
            editor.putString("pref_key_mail_acquisition_screen", acquisitionScreen);
            editor.putString("pref_key_mail_auth_code", mailInfo.getAuthCode());
            editor.putString("pref_key_mail_id", mailInfo.getMailId());
            editor.putString("pref_key_mail_character_id", mailInfo.getCharacterId());
            editor.putString("pref_key_mail_scenairo_id", mailInfo.getScenarioId());
            editor.putString("pref_key_mail_adv_name", mailInfo.getAdvName());
            editor.putString("pref_key_mail_title", mailInfo.getTitle());
            editor.putString("pref_key_mail_recive_time", String.valueOf(mailInfo.getReceiveTime()));
            editor.putString("pref_key_mail_send_name", mailInfo.getSendName());
            editor.apply();
        }

    }

    /**
     * Resets AUTO_SAVE_MAIL_FLAG to "0" and stores the slot name in one apply, so the two are
     * written together.
     */
    public void setSaveSlot(String slotName) {
        if(this.defaultPrefs != null) {
            SharedPreferences.Editor editor = this.defaultPrefs.edit();
            editor.putString(PrefKeys.AUTO_SAVE_MAIL_FLAG, "0");
            editor.putString(PrefKeys.AUTO_SAVE_SLOT, slotName);
            editor.apply();
        }

    }

    /**
     * Read-modify-write of a JSON map stored as one string. An empty or unparseable stored value
     * makes the constructor throw, and the map restarts with only this key, e.g. "" becomes
     * {"key":"val"}.
     */
    public void putExpParam(String key, String val) {
        JSONObject data = null;

        try {
            data = new JSONObject(this.getPref("exp_params"));
            data.put(key, val);
        } catch (JSONException e) {
            data = new JSONObject();

            try {
                data.put(key, val);
            } catch (JSONException e1) {
            }
        }

        this.putPref("exp_params", data.toString());
    }

    /**
     * Returns "" for a missing key (optString) and for an unreadable stored map.
     */
    public String getExpParam(String key) {
        String val = "";

        try {
            JSONObject json = new JSONObject(this.getPref("exp_params"));
            val = json.optString(key);
        } catch (JSONException e) {
        }

        return val;
    }

    /**
     * Same JSON-map scheme as putExpParam. The map lives under "pref_key_auto_save" in the default
     * preferences, not in the autosave file that putAutoSavePref writes.
     */
    public void putAutoSaveValue(String key, String value) {
        JSONObject data = null;

        try {
            data = new JSONObject(this.getPref("pref_key_auto_save"));
            data.put(key, value);
        } catch (JSONException e) {
            data = new JSONObject();

            try {
                data.put(key, value);
            } catch (JSONException e1) {
            }
        }

        this.putPref("pref_key_auto_save", data.toString());
    }

    public void putAutoSavePref(String key, String value) {
        if(this.autoSavePrefs != null) {
            SharedPreferences.Editor editor = this.autoSavePrefs.edit();
            editor.putString(key, value);
            editor.apply();
        }

    }

    public String getAutoSaveValue(String key) {
        String val = "";

        try {
            JSONObject json = new JSONObject(this.getPref("pref_key_auto_save"));
            val = json.optString(key);
        } catch (JSONException e) {
        }

        return val;
    }

    /**
     * Unlike getExpParam, an empty or unparseable stored value gives null here, so callers must
     * check.
     */
    public JSONObject getExpParams() {
        JSONObject data = null;

        try {
            data = new JSONObject(this.getPref("exp_params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    public void setDebugBreakPointText(String breakPointText) {
        this.putPref("debug_break_point_text", breakPointText);
    }

    public String getDebugBreakPointText() {
        return this.getPrefOrDefault("debug_break_point_text", "");
    }

    public Context getContext() {
        return this.appContext;
    }

    /**
     * Needs a bound instance; otherwise appContext is null and this throws.
     */
    public Resources getResources() {
        return this.appContext.getResources();
    }
    public boolean isMigrationUnread() {
        return this.getBoolPref("pref_key_migre_unread_flag", false);
    }
    public void markMigrationUnread() {
        this.putBoolPref("pref_key_migre_unread_flag", true);
    }
    /**
     * A value stored under the key with another type makes getInt throw ClassCastException. That
     * is caught, the count restarts from 0, and 1 is written.
     */
    public void incrementConnectTotal() {
        int cnt = 0;
        if(this.defaultPrefs != null) {
            try {
                cnt = this.defaultPrefs.getInt("pref_key_connect_total_cnt", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor edit = this.defaultPrefs.edit();
            edit.putInt("pref_key_connect_total_cnt", cnt + 1).apply();
        }

    }

    /**
     * Floored at zero: when the stored count is 0 or unreadable, nothing is written.
     */
    public void decrementConnectTotal() {
        if(this.defaultPrefs != null) {
            int cnt = 0;

            try {
                cnt = this.defaultPrefs.getInt("pref_key_connect_total_cnt", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(cnt > 0) {
                SharedPreferences.Editor edit = this.defaultPrefs.edit();
                edit.putInt("pref_key_connect_total_cnt", cnt - 1).apply();
            }
        }

    }

    public void incrementOfflineCount() {
        int cnt = 0;
        if(this.defaultPrefs != null) {
            try {
                cnt = this.defaultPrefs.getInt("pref_key_offline_cont", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor edit = this.defaultPrefs.edit();
            edit.putInt("pref_key_offline_cont", cnt + 1).apply();
        }

    }

    /**
     * Formats the result as "offline/total", e.g. 2 offline starts out of 10 connections gives
     * "2/10". It is "0/0" when unbound, and a read failure leaves the unread values at 0.
     */
    public String getConnectSummary() {
        int total = 0;
        int boot = 0;
        if(this.defaultPrefs != null) {
            try {
                total = this.defaultPrefs.getInt("pref_key_connect_total_cnt", 0);
                boot = this.defaultPrefs.getInt("pref_key_offline_cont", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return boot + "/" + total;
    }
}
