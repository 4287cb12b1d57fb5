/*
 * Holds one category from the meta data reply, built by fromJson: its scalar fields, its scenario
 * and album lists, and the url, file name, size and time of nine named images. fromJson writes the
 * chapter id into each parsed scenario and album, so the children link back to this chapter
 * without a separate pass. Many getters with different names return the same field, so renaming or
 * changing one field affects every alias.
 */
package com.solrodex.smap;

import java.util.ArrayList;
import java.util.List;

/**
 * One character ("category") of the meta data: its scenarios, albums and the nine list/home
 * images. Names callers use for the same value return the same field.
 */
public class Chapter {
	/**
	 * type falls back to category when the JSON has no type key.
	 */
	String id, name, subtitle, category, type;
	/**
	 * Both lists start empty, and the setters replace null with a new empty list, so the lists are
	 * never null.
	 */
	List<ScenarioItem> scenarios = new ArrayList<ScenarioItem>();
	List<AlbumItem> albumItems = new ArrayList<AlbumItem>();
	/**
	 * Each image kind has four values taken from its JSON object: url and file as strings, size
	 * and time as longs.
	 */
	String prologueImageUrl, prologueImageName, photoStoryImageUrl, photoStoryImageName, characterImageUrl, characterImageName;
	String characterInfoImageUrl, characterInfoImageName, storyInfoImageUrl, storyInfoImageName, mailboxImageUrl, mailboxImageName;
	String mayPageImageUrl, mayPageImageName, notyetImageUrl, notyetImageName, characterIntroImageUrl, characterIntroImageName;
	long prologueImageSize, prologueImageTimestamp, photoStoryImageSize, photoStoryImageTimestamp, characterImageSize, characterImageTimestamp;
	long characterInfoImageSize, characterInfoImageTimestamp, storyInfoImageSize, storyInfoImageTimestamp, mailboxImageSize, mailboxImageTimestamp;
	long mayPageImageSize, mayPageImageTimestamp, notyetImageSize, notyetImageTimestamp, characterIntroImageSize, characterIntroImageTimestamp;

	/**
	 * getId and getCharacterId both return id, which child scenarios and albums also carry as
	 * their characterId.
	 */
	public String getId() { return id; }
	public String getCharacterId() { return id; }
	public String getName() { return name; }
	public String getTitle() { return name; }
	public String getSubtitle() { return subtitle; }
	public String getCategory() { return category; }
	/**
	 * getFirstName returns category, not name; getTitle returns name.
	 */
	public String getFirstName() { return category; }
	public String getType() { return type; }

	/**
	 * All four scenario getters return the same list object, so an item added through one is seen
	 * through the others.
	 */
	public List<ScenarioItem> getScenarios() { return scenarios; }
	public List<ScenarioItem> getScenarioItems() { return scenarios; }
	public List<ScenarioItem> getScenarioList() { return scenarios; }
	public List<ScenarioItem> getItems() { return scenarios; }
	public void setScenarios(List<ScenarioItem> list) { scenarios = list == null ? new ArrayList<ScenarioItem>() : list; }
	/**
	 * getAlbumItems and getPhotos return the same list; setPhotos replaces it.
	 */
	public List<AlbumItem> getAlbumItems() { return albumItems; }
	public List<AlbumItem> getPhotos() { return albumItems; }
	public void setPhotos(List<AlbumItem> list) { albumItems = list == null ? new ArrayList<AlbumItem>() : list; }

	// list/tile images in files/content/ (which download each name stands for is a guess)
	public String getImageFileName() { return photoStoryImageName; }
	/**
	 * These return file names, not URLs, and getImagePath returns characterImageName. Callers pass
	 * the names together with a directory, as MailCategoryInfoActivity passes getMailInfo with
	 * files/content/.
	 */
	public String getPhotoId() { return photoStoryImageName; }
	public String getImagePath() { return characterImageName; }
	public String getHomeInfo() { return storyInfoImageName; }
	public String getMailInfo() { return mailboxImageName; }

	/**
	 * Each image's getters return null for the url or name, and 0 for the size or time, when that
	 * image was absent from the reply.
	 */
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

	/** One category of the r2/meta_data/get/ reply. */
	public static Chapter fromJson(org.json.JSONObject j) {
		// Missing string keys yield null; for example {"id":"c1"} leaves name, subtitle, category
		// and type all null.
		Chapter c = new Chapter();
		c.id = j.optString("id", null);
		c.name = j.optString("name", null);
		c.subtitle = j.optString("subtitle", null);
		c.category = j.optString("category", null);
		c.type = j.optString("type", c.category); // the category's kind ("PAC" for the PAC category)
		org.json.JSONObject im = j.optJSONObject("images");
		// A missing images object is replaced by an empty one, so each image() call below still
		// returns an object.
		if (im == null) im = new org.json.JSONObject();
		// For images {"mailbox":{"file":"m.png","size":10}}, mailbox gets name m.png, size 10, url
		// null and time 0, while the other eight kinds get null and 0.
		org.json.JSONObject o = image(im, "prologue");
		c.prologueImageUrl = o.optString("url", null); c.prologueImageName = o.optString("file", null); c.prologueImageSize = o.optLong("size"); c.prologueImageTimestamp = o.optLong("time");
		o = image(im, "photo_story");
		c.photoStoryImageUrl = o.optString("url", null); c.photoStoryImageName = o.optString("file", null); c.photoStoryImageSize = o.optLong("size"); c.photoStoryImageTimestamp = o.optLong("time");
		o = image(im, "character");
		c.characterImageUrl = o.optString("url", null); c.characterImageName = o.optString("file", null); c.characterImageSize = o.optLong("size"); c.characterImageTimestamp = o.optLong("time");
		o = image(im, "character_info");
		c.characterInfoImageUrl = o.optString("url", null); c.characterInfoImageName = o.optString("file", null); c.characterInfoImageSize = o.optLong("size"); c.characterInfoImageTimestamp = o.optLong("time");
		o = image(im, "story_info");
		c.storyInfoImageUrl = o.optString("url", null); c.storyInfoImageName = o.optString("file", null); c.storyInfoImageSize = o.optLong("size"); c.storyInfoImageTimestamp = o.optLong("time");
		o = image(im, "mailbox");
		c.mailboxImageUrl = o.optString("url", null); c.mailboxImageName = o.optString("file", null); c.mailboxImageSize = o.optLong("size"); c.mailboxImageTimestamp = o.optLong("time");
		o = image(im, "maypage");
		c.mayPageImageUrl = o.optString("url", null); c.mayPageImageName = o.optString("file", null); c.mayPageImageSize = o.optLong("size"); c.mayPageImageTimestamp = o.optLong("time");
		o = image(im, "notyet");
		c.notyetImageUrl = o.optString("url", null); c.notyetImageName = o.optString("file", null); c.notyetImageSize = o.optLong("size"); c.notyetImageTimestamp = o.optLong("time");
		o = image(im, "character_intro");
		c.characterIntroImageUrl = o.optString("url", null); c.characterIntroImageName = o.optString("file", null); c.characterIntroImageSize = o.optLong("size"); c.characterIntroImageTimestamp = o.optLong("time");
		// A missing or non-array scenarios key leaves the list empty. Each parsed scenario is
		// given this chapter's id before it is added.
		org.json.JSONArray a = j.optJSONArray("scenarios");
		for (int i = 0; a != null && i < a.length(); i++) {
			ScenarioItem s = ScenarioItem.fromJson(a.optJSONObject(i));
			s.characterId = c.id;
			c.scenarios.add(s);
		}
		// Albums are parsed the same way and also given the chapter id. AlbumItem.fromJson has
		// already given each still its album's id.
		a = j.optJSONArray("albums");
		for (int i = 0; a != null && i < a.length(); i++) {
			AlbumItem item = AlbumItem.fromJson(a.optJSONObject(i));
			item.characterId = c.id;
			c.albumItems.add(item);
		}
		return c;
	}

	/**
	 * Returns the named image object, or a new empty object when it is missing or not an object.
	 * The caller's opt reads then give defaults instead of failing on null.
	 */
	private static org.json.JSONObject image(org.json.JSONObject images, String kind) {
		org.json.JSONObject o = images.optJSONObject(kind);
		return o == null ? new org.json.JSONObject() : o;
	}
}
