/*
 * Turns one parsed meta data JSON object into model lists in the constructor and exposes them
 * through getters that return the held lists themselves. Every list field starts empty, so a key
 * that is absent or not an array leaves its list empty rather than null. Settings is the only
 * model that can be null. Elements are converted by each model's fromJson.
 */
package com.solrodex.smap.content;

import com.solrodex.smap.AlbumData;
import com.solrodex.smap.ArchiveEntry;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.EventEntry;
import com.solrodex.smap.FaqItem;
import com.solrodex.smap.Mail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The r2/meta_data/get/ reply (also files/meta_data_get.json of the asset pack) as model objects.
 * A missing list gives an empty list, missing settings null.
 */
public class MetaResponse {

	private String sessionId;
	private String minBuild;
	private List<Chapter> categories = new ArrayList<Chapter>();
	private AlbumData settings;
	private List<Mail> rewards = new ArrayList<Mail>();
	private List<EventEntry> pageList = new ArrayList<EventEntry>();
	private List<FaqItem> cardList = new ArrayList<FaqItem>();
	private List<String> tagNames = new ArrayList<String>();
	private List<String> labels = new ArrayList<String>();
	private List<ArchiveEntry> assetPool = new ArrayList<ArchiveEntry>();

	/** rawBody and authCode travel next to the response (DataCheckTask); only json is parsed. */
	public MetaResponse(int status, JSONObject json, String rawBody, String authCode) {
		// optString with a null fallback gives null for a missing key, so callers must handle a
		// null session id or min build.
		sessionId = json.optString("session_id", null);
		minBuild = json.optString("min_build", null);
		JSONArray a = json.optJSONArray("categories");
		// The a != null test sits in the loop condition, so a missing array runs zero iterations.
		// optJSONObject(i) gives null for an element that is not an object, and that null is
		// passed to fromJson.
		for (int i = 0; a != null && i < a.length(); i++) categories.add(Chapter.fromJson(a.optJSONObject(i)));
		JSONObject s = json.optJSONObject("settings");
		settings = s == null ? null : AlbumData.fromJson(s);
		a = json.optJSONArray("news");
		for (int i = 0; a != null && i < a.length(); i++) rewards.add(Mail.fromJson(a.optJSONObject(i)));
		a = json.optJSONArray("startup_guides");
		for (int i = 0; a != null && i < a.length(); i++) pageList.add(EventEntry.fromJson(a.optJSONObject(i)));
		a = json.optJSONArray("faqs");
		for (int i = 0; a != null && i < a.length(); i++) cardList.add(FaqItem.fromJson(a.optJSONObject(i)));
		a = json.optJSONArray("ng_last_names");
		// optString(i) turns non-string elements into their text form; for example, the number 12
		// becomes "12".
		for (int i = 0; a != null && i < a.length(); i++) tagNames.add(a.optString(i));
		a = json.optJSONArray("ng_first_names");
		for (int i = 0; a != null && i < a.length(); i++) labels.add(a.optString(i));
		a = json.optJSONArray("assets");
		for (int i = 0; a != null && i < a.length(); i++) assetPool.add(ArchiveEntry.fromJson(a.optJSONObject(i)));
	}

	public String getSessionId() { return sessionId; }
	public String getMinBuild() { return minBuild; }
	public List<Chapter> getCategories() { return categories; }
	public AlbumData getSettings() { return settings; }
	public List<Mail> getRewards() { return rewards; }
	public List<EventEntry> getPageList() { return pageList; }
	public List<FaqItem> getCardList() { return cardList; }
	/** Last-name NG words. */
	public List<String> getTagNames() { return tagNames; }
	/** First-name NG words. */
	public List<String> getLabels() { return labels; }
	public List<ArchiveEntry> getAssetPool() { return assetPool; }
}
