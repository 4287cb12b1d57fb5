package com.solrodex.smap;

import java.util.ArrayList;
import java.util.List;

/** One scenario (a product; its id is also the billing product id) with its story stills. */
public class ScenarioItem {
	String id, characterId, characterName, title, chapterTitle, description;
	boolean prologue, downloaded;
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
}
