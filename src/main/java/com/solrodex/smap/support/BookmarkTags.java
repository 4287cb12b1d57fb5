/*
 * Keeps a global tag list and per-group tag lists as comma-joined strings in the default
 * preferences held by GlobalPreferences, and builds a display label from a bookmark JSON object.
 * Reads split the stored string on commas and drop blank entries; writes rejoin the list with a
 * comma after every tag. addTagToGroup goes through addTag first, so any tag in a group also
 * appears in the global list. getBookmarkLabel needs GlobalPreferences to hold a context, and
 * falls back to a "No Bookmark" suffix otherwise.
 */
package com.solrodex.smap.support;

import android.content.Context;

import com.solrodex.sgp.AppConfig;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.constants.PrefKeys;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkTags {

    public BookmarkTags() {
    }

    /**
     * Read-modify-write of the global list: an exact, case-sensitive match returns without
     * writing, so adding the same tag twice stores it once.
     */
    public static void addTag(String tag) {
        ArrayList<String> params = getTagList();

        for(int group = 0; group < params.size(); ++group) {
            if(tag.equals(params.get(group))) {
                return;
            }
        }

        params.add(tag);
        saveTagList(params);
    }

    /**
     * Every result starts with "BookMark " plus the title. A null json, a missing context or any
     * missing key gives " : No Bookmark". For example, chapter "0" with the prologue display type
     * off gives "BookMark 1 : <date>".
     */
    public static String getBookmarkLabel(JSONObject json, String title) {
        String label = "BookMark " + title;
        String text = "";
        Context context = GlobalPreferences.getInstance().getContext();
        if(context == null) {
            label = label + " : No Bookmark";
        } else {
            try {
                if(json == null) {
                    label = label + " : No Bookmark";
                } else {
                    String chara = json.getString("NOW_ADV_CHARACTER");
                    String dateText = json.getString(PrefKeys.BOOKMARK_DATE);
                    String ch = json.getString(PrefKeys.BOOKMARK_CHAPTER);
                    // A chapter of "0" leaves text empty, which selects the shorter label forms
                    // below.
                    if(!ch.equals("0")) {
                        text = String.format(AppConfig.getInstance(context).getString("text_format_bookmark_chapter"), new Object[]{json.getString(PrefKeys.BOOKMARK_CHAPTER)});
                    }

                    if(text.equals("")) {
                        // Without chapter text, the character name is shown only when the activity
                        // reports the prologue display type.
                        if(SmapBaseActivity.isPrologueCharaDisplayType(context)) {
                            label = label + " : " + chara + " " + dateText;
                        } else {
                            label = label + " : " + dateText;
                        }
                    } else {
                        label = label + " : " + chara + " " + dateText + " " + text;
                    }
                }
            } catch (JSONException e) {
                label = label + " : No Bookmark";
            }
        }

        return label;
    }

    private static ArrayList<String> getTagList() {
        String tagString = GlobalPreferences.getInstance().getPref("tagList");
        // String.split drops trailing empty strings, so "a,b," yields ["a","b"]. An empty stored
        // value yields [""], which the blank check then removes.
        String[] params = tagString.split(",");
        ArrayList<String> retList = new ArrayList<String>();

        for(int i = 0; i < params.length; ++i) {
            if(!"".equals(params[i].trim())) {
                // Entries are kept untrimmed; only all-blank entries are skipped.
                retList.add(params[i]);
            }
        }

        return retList;
    }

    private static void saveTagList(ArrayList<String> tags) {
        GlobalPreferences prefs = GlobalPreferences.getInstance();
        String param = "";

        for(int i = 0; i < tags.size(); ++i) {
            // Each tag is followed by a comma, so ["a","b"] is stored as "a,b," and an empty list
            // as "".
            param = param + (String)tags.get(i) + ",";
        }

        prefs.putPref("tagList", param);
    }

    private static ArrayList<String> getGroupTags(String group) {
        // Each group has its own key, "tagList_" followed by the group name, in the same default
        // preferences.
        String tagString = GlobalPreferences.getInstance().getPref(String.format("tagList_%s", new Object[]{group}));
        String[] params = tagString.split(",");
        ArrayList<String> retList = new ArrayList<String>();

        for(int i = 0; i < params.length; ++i) {
            if(!"".equals(params[i].trim())) {
                retList.add(params[i]);
            }
        }

        return retList;
    }

    private static void saveGroupTags(String group, ArrayList<String> tags) {
        GlobalPreferences prefs = GlobalPreferences.getInstance();
        String param = "";

        for(int i = 0; i < tags.size(); ++i) {
            param = param + (String)tags.get(i) + ",";
        }

        prefs.putPref(String.format("tagList_%s", new Object[]{group}), param);
    }

    /**
     * The tag goes into the global list before the group list, and each list skips it
     * independently if it is already present.
     */
    public static void addTagToGroup(String group, String tag) {
        addTag(tag);
        ArrayList<String> params = getGroupTags(group);

        for(int i = 0; i < params.size(); ++i) {
            if(tag.equals(params.get(i))) {
                return;
            }
        }

        params.add(tag);
        saveGroupTags(group, params);
    }
}
