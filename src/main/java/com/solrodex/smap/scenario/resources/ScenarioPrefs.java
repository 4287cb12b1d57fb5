/*
 * Reads and writes scenario settings through GlobalPreferences under fixed string keys: a common
 * prologue list, a read-break marker, bookmarks, a mail-acquisition flag and the stored mail
 * details. One lazily created instance is shared by all callers. breakIndex is held only in that
 * instance and is never written to preferences. Most values pass through as strings; the list, the
 * JSON array and the receive time are converted on the way in or out.
 */
package com.solrodex.smap.scenario.resources;

import com.solrodex.smap.MailInfo;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * シナリオ関連の設定値の読み書き
 */
public class ScenarioPrefs {
    final static String TAG = ScenarioPrefs.class.getSimpleName();

    private static ScenarioPrefs instance;

    private static boolean debugEnabled = false;

    private int breakIndex = 0;

    private ScenarioPrefs() {
    }

    /**
     * Creates the instance on the first call; later calls return the same one.
     */
    public static ScenarioPrefs getInstance() {
        if (instance == null) {
            instance = new ScenarioPrefs();
        }
        return instance;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public void setBreakIndex(int value) {
        this.breakIndex = value;
    }

    public void setReadBreakCommonPrologue(String value) {
        // String.valueOf turns a null argument into the text "null" rather than storing null.
        GlobalPreferences.getInstance().putPref("pref_key_read_break_common_prologue", String.valueOf(value));
    }

    public void setCommonPrologueList(List<String> list) {
        // Stores the list's toString with the brackets removed, so [a, b] is saved as "a, b" for
        // getCommonPrologueList to split back.
        GlobalPreferences.getInstance().putPref("pref_key_common_prologue_list", list.toString().replace("[", "").replace("]", ""));
    }

    public void setBookmarkArray(JSONArray bookmarks) {
        GlobalPreferences.getInstance().putPref("pref_key_bookmark_array", bookmarks.toString());
    }

    public List<String> getCommonPrologueList() {
        List<String> list = new ArrayList<String>();
        String listStr = GlobalPreferences.getInstance()
                .getPref("pref_key_common_prologue_list");
        // Splits on commas and trims each piece, turning "a, b" back into a and b. Blank pieces
        // become null, and an element that itself held a comma comes back as two entries. An empty
        // or missing value gives an empty list.
        if (StringUtils.isNotEmpty(listStr)) {
            String[] tmpArry = listStr.split(",");
            for (int i = 0; i < tmpArry.length; i++) {
                list.add(StringUtils.trimToNull(tmpArry[i]));
            }
        }
        return list;
    }

    public void setBookmarkTermId(String value) {
        GlobalPreferences.getInstance().putPref("pref_key_bookmark_term_id", value);
    }

    public String getReadBreakCommonPrologue() {
        return GlobalPreferences.getInstance().getPref("pref_key_read_break_common_prologue");
    }

    public void setBookmarkDate(String value) {
        GlobalPreferences.getInstance().putPref("pref_key_bookmark_date", value);
    }

    public int getBreakIndex() {
        return breakIndex;
    }

    public void setMailAcquisitionScreen(String value) {
        GlobalPreferences.getInstance().putPref("pref_key_mail_acquisition_screen", value);
    }

    public JSONArray getBookmarkArray() {
        String prefsValue = GlobalPreferences.getInstance().getPref("pref_key_bookmark_array");
        JSONArray array;
        // Stored text that fails to parse as a JSON array yields an empty array instead of an
        // error.
        try {
            array = new JSONArray(prefsValue);
        } catch (JSONException e) {
            array = new JSONArray();
        }
        return array;
    }

    public String getBookmarkTermId() {
        return GlobalPreferences.getInstance().getPref("pref_key_bookmark_term_id");
    }

    public String getBookmarkDate() {
        return GlobalPreferences.getInstance().getPref("pref_key_bookmark_date");
    }

    public boolean isMailAcquisitionScreen() {
        // True only when the stored value is exactly "1"; a missing value defaults to "0".
        return "1".equals(GlobalPreferences.getInstance().getPrefOrDefault("pref_key_mail_acquisition_screen", "0"));
    }

    public MailInfo getMail() {
        MailInfo mailInfo = new MailInfo();
        GlobalPreferences pref = GlobalPreferences.getInstance();
        mailInfo.setAuthCode(pref.getPref("pref_key_mail_auth_code"));
        mailInfo.setMailId(pref.getPref("pref_key_mail_id"));
        mailInfo.setCharacterId(pref.getPref("pref_key_mail_character_id"));
        mailInfo.setScenarioId(pref.getPref("pref_key_mail_scenairo_id"));
        mailInfo.setAdvName(pref.getPref("pref_key_mail_adv_name"));
        mailInfo.setTitle(pref.getPref("pref_key_mail_title"));
        // A missing receive time reads as 0; a stored value that is not a whole number makes
        // parseLong throw NumberFormatException.
        mailInfo.setReceiveTime(Long.parseLong(pref.getPrefOrDefault("pref_key_mail_recive_time", "0")));
        mailInfo.setSendName(pref.getPref("pref_key_mail_send_name"));
        return mailInfo;
    }
}
