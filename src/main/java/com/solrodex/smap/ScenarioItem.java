/*
 * Holds one scenario built from a meta-data JSON object by fromJson. The many getters are aliases
 * over a few fields; for example, getId, getItemId, getScenarioId and getName all return id. Its
 * stills list is filled during parsing, and each still is stamped with the scenario's id.
 */
package com.solrodex.smap;

import java.util.ArrayList;
import java.util.List;

/** One scenario (a product; its id is also the billing product id) with its story stills. */
public class ScenarioItem {
	/**
	 * fromJson sets none of characterId, chapterTitle, description, downloaded, status,
	 * displayFlag or price, so they keep their defaults unless set elsewhere.
	 */
	String id, characterId, characterName, title, chapterTitle, description;
	boolean prologue, downloaded;
	/**
	 * Starts non-null and setVolumes keeps it so. getDetails, getVolumes and getStills return this
	 * same list object, so changes made through one are seen through the others.
	 */
	List<ItemDetailData> details = new ArrayList<ItemDetailData>();
	int purchasedFlag, readEndFlag, status, displayFlag, price, scenarioType;
	long sqliteUpdate, sqliteSize;
	String outlineUrl, outlinePath, storyUrl, storyPath;
	long outlineFileSize, outlineChecksum, storyFileSize, storyChecksum;

	public String getId() { return id; }
	public String getItemId() { return id; }
	public String getScenarioId() { return id; }
	public String getName() { return id; }
	public String getCharacterId() { return characterId; }
	public String getCharacterName() { return characterName; }
	public String getCharaName() { return characterName; }
	public String getTitle() { return title; }
	public String getChapterTitle() { return chapterTitle; }
	public String getDescription() { return description; }
	public boolean isPrologue() { return prologue; }
	public boolean isDownloaded() { return downloaded; }

	public List<ItemDetailData> getDetails() { return details; }
	public List<ItemDetailData> getVolumes() { return details; }
	public List<ItemDetailData> getStills() { return details; }
	public void setVolumes(List<ItemDetailData> list) { details = list == null ? new ArrayList<ItemDetailData>() : list; }

	public int getPurchasedFlag() { return purchasedFlag; }
	public int getPurchasedFlg() { return purchasedFlag; }
	/**
	 * Only a flag of exactly 1 counts as purchased; 0 or 2 give false.
	 */
	public boolean isPurchaseFlg() { return purchasedFlag == 1; }
	public boolean isPurchased() { return purchasedFlag == 1; }
	public void setPurchasedFlag(int flag) { purchasedFlag = flag; }
	public void setPurchaseStatus(int flag) { purchasedFlag = flag; }
	public int getReadEndFlag() { return readEndFlag; }
	public int getReadendFlg() { return readEndFlag; }
	public int getReadFlg() { return readEndFlag; }
	public void setReadEndFlag(int flag) { readEndFlag = flag; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getDisplayFlag() { return displayFlag; }
	public int getPrice() { return price; }

	public int getScenarioType() { return scenarioType; }
	public long getSqliteUpdate() { return sqliteUpdate; }
	public long getSqliteSize() { return sqliteSize; }
	public String getOutlineUrl() { return outlineUrl; }
	public long getOutlineFileSize() { return outlineFileSize; }
	public long getOutlineChecksum() { return outlineChecksum; }
	public String getOutlinePath() { return outlinePath; }
	public String getStoryUrl() { return storyUrl; }
	public long getStoryFileSize() { return storyFileSize; }
	public long getStoryChecksum() { return storyChecksum; }
	public String getStoryPath() { return storyPath; }

	/** One scenario of a category in the meta data; type 1 = prologue. */
	public static ScenarioItem fromJson(org.json.JSONObject j) {
		ScenarioItem s = new ScenarioItem();
		// A missing key gives null rather than an empty string.
		s.id = j.optString("id", null);
		s.scenarioType = j.optInt("type");
		// optInt gives 0 for a missing type, so such a scenario is not a prologue.
		s.prologue = s.scenarioType == 1;
		s.characterName = j.optString("chara_name", null);
		s.title = j.optString("title", null);
		s.sqliteUpdate = j.optLong("sqlite_update");
		s.sqliteSize = j.optLong("sqlite_size");
		org.json.JSONObject o = j.optJSONObject("outline");
		if (o != null) {
			// The checksum fields take the object's time member. With no outline object, the URL
			// and path stay null and the sizes stay 0.
			s.outlineUrl = o.optString("url", null); s.outlinePath = o.optString("file", null); s.outlineFileSize = o.optLong("size"); s.outlineChecksum = o.optLong("time");
		}
		o = j.optJSONObject("story");
		if (o != null) {
			s.storyUrl = o.optString("url", null); s.storyPath = o.optString("file", null); s.storyFileSize = o.optLong("size"); s.storyChecksum = o.optLong("time");
		}
		s.purchasedFlag = j.optInt("purchased_flg");
		s.readEndFlag = j.optInt("readend_flg");
		org.json.JSONArray a = j.optJSONArray("stills");
		// The a != null test in the condition turns a missing stills array into an empty list. The
		// stills keep the array's order.
		for (int i = 0; a != null && i < a.length(); i++) {
			ItemDetailData d = ItemDetailData.fromJson(a.optJSONObject(i));
			// Set after parsing so each still refers back to this scenario; this needs id to have
			// been read first.
			d.scenarioId = s.id;
			s.details.add(d);
		}
		return s;
	}
}
