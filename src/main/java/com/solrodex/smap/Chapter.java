package com.solrodex.smap;

import java.util.ArrayList;
import java.util.List;

/**
 * One character ("category") of the meta data: its scenarios, albums and the nine list/home
 * images. Names callers use for the same value return the same field.
 */
public class Chapter {
	String id, name, subtitle, category, type;
	List<ScenarioItem> scenarios = new ArrayList<ScenarioItem>();
	List<AlbumItem> albumItems = new ArrayList<AlbumItem>();
	String prologueImageUrl, prologueImageName, photoStoryImageUrl, photoStoryImageName, characterImageUrl, characterImageName;
	String characterInfoImageUrl, characterInfoImageName, storyInfoImageUrl, storyInfoImageName, mailboxImageUrl, mailboxImageName;
	String mayPageImageUrl, mayPageImageName, notyetImageUrl, notyetImageName, characterIntroImageUrl, characterIntroImageName;
	long prologueImageSize, prologueImageTimestamp, photoStoryImageSize, photoStoryImageTimestamp, characterImageSize, characterImageTimestamp;
	long characterInfoImageSize, characterInfoImageTimestamp, storyInfoImageSize, storyInfoImageTimestamp, mailboxImageSize, mailboxImageTimestamp;
	long mayPageImageSize, mayPageImageTimestamp, notyetImageSize, notyetImageTimestamp, characterIntroImageSize, characterIntroImageTimestamp;

	public String getId() { return id; }
	public String getCharacterId() { return id; }
	public String getName() { return name; }
	public String getTitle() { return name; }
	public String getSubtitle() { return subtitle; }
	public String getCategory() { return category; }
	public String getFirstName() { return category; }
	public String getType() { return type; }

	public List<ScenarioItem> getScenarios() { return scenarios; }
	public List<ScenarioItem> getScenarioItems() { return scenarios; }
	public List<ScenarioItem> getScenarioList() { return scenarios; }
	public List<ScenarioItem> getItems() { return scenarios; }
	public void setScenarios(List<ScenarioItem> list) { scenarios = list == null ? new ArrayList<ScenarioItem>() : list; }
	public List<AlbumItem> getAlbumItems() { return albumItems; }
	public List<AlbumItem> getPhotos() { return albumItems; }
	public void setPhotos(List<AlbumItem> list) { albumItems = list == null ? new ArrayList<AlbumItem>() : list; }

	// list/tile images in files/content/ (which download each name stands for is a guess)
	public String getImageFileName() { return photoStoryImageName; }
	public String getPhotoId() { return photoStoryImageName; }
	public String getImagePath() { return characterImageName; }
	public String getHomeInfo() { return storyInfoImageName; }
	public String getMailInfo() { return mailboxImageName; }

	public String getPrologueImageUrl() { return prologueImageUrl; }
	public long getPrologueImageSize() { return prologueImageSize; }
	public long getPrologueImageTimestamp() { return prologueImageTimestamp; }
	public String getPrologueImageName() { return prologueImageName; }
	public String getPhotoStoryImageUrl() { return photoStoryImageUrl; }
	public long getPhotoStoryImageSize() { return photoStoryImageSize; }
	public long getPhotoStoryImageTimestamp() { return photoStoryImageTimestamp; }
	public String getPhotoStoryImageName() { return photoStoryImageName; }
	public String getCharacterImageUrl() { return characterImageUrl; }
	public long getCharacterImageSize() { return characterImageSize; }
	public long getCharacterImageTimestamp() { return characterImageTimestamp; }
	public String getCharacterImageName() { return characterImageName; }
	public String getCharacterInfoImageUrl() { return characterInfoImageUrl; }
	public long getCharacterInfoImageSize() { return characterInfoImageSize; }
	public long getCharacterInfoImageTimestamp() { return characterInfoImageTimestamp; }
	public String getCharacterInfoImageName() { return characterInfoImageName; }
	public String getStoryInfoImageUrl() { return storyInfoImageUrl; }
	public long getStoryInfoImageSize() { return storyInfoImageSize; }
	public long getStoryInfoImageTimestamp() { return storyInfoImageTimestamp; }
	public String getStoryInfoImageName() { return storyInfoImageName; }
	public String getMailboxImageUrl() { return mailboxImageUrl; }
	public long getMailboxImageSize() { return mailboxImageSize; }
	public long getMailboxImageTimestamp() { return mailboxImageTimestamp; }
	public String getMailboxImageName() { return mailboxImageName; }
	public String getMayPageImageUrl() { return mayPageImageUrl; }
	public long getMayPageImageSize() { return mayPageImageSize; }
	public long getMayPageImageTimestamp() { return mayPageImageTimestamp; }
	public String getMayPageImageName() { return mayPageImageName; }
	public String getNotyetImageUrl() { return notyetImageUrl; }
	public long getNotyetImageSize() { return notyetImageSize; }
	public long getNotyetImageTimestamp() { return notyetImageTimestamp; }
	public String getNotyetImageName() { return notyetImageName; }
	public String getCharacterIntroImageUrl() { return characterIntroImageUrl; }
	public long getCharacterIntroImageSize() { return characterIntroImageSize; }
	public long getCharacterIntroImageTimestamp() { return characterIntroImageTimestamp; }
	public String getCharacterIntroImageName() { return characterIntroImageName; }
}
