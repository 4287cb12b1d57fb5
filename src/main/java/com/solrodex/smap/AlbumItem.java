package com.solrodex.smap;

import java.util.ArrayList;
import java.util.List;

/**
 * One purchasable photo album (its id is the billing product id). fileTime is the server's
 * time of the album file in seconds, requiredBytes its byte size (AlbumDownloader).
 */
public class AlbumItem {
	String id, characterId, title, imageName, imagePath;
	/**
	 * Never null, because setStills replaces null with an empty list.
	 */
	List<AlbumStill> stills = new ArrayList<AlbumStill>();
	int purchasedFlag, price, value;
	long imageSize, imageTime, fileTime, requiredBytes;

	public String getId() { return id; }
	public String getItemId() { return id; }
	public String getAlbumId() { return id; }
	public String getCharacterId() { return characterId; }
	public String getTitle() { return title; }
	public List<AlbumStill> getStills() { return stills; }
	public List<AlbumStill> getSubDetails() { return stills; }
	public boolean hasSubDetails() { return !stills.isEmpty(); }
	public void setStills(List<AlbumStill> list) { stills = list == null ? new ArrayList<AlbumStill>() : list; }
	public int getPurchasedFlg() { return purchasedFlag; }
	public void setPurchasedFlag(int flag) { purchasedFlag = flag; }
	public void setPurchaseStatus(int flag) { purchasedFlag = flag; }
	/**
	 * Purchased means flag 1. Any other value, including 0 for a missing "purchased_flg", counts
	 * as not purchased.
	 */
	public boolean isUnlocked() { return purchasedFlag == 1; }
	public boolean isUnread() { return purchasedFlag == 1; }
	/** the sample image's URL (ImageVerifyTask downloads from it into getImagePath()) */
	public String getImageName() { return imageName; }
	public long getImageSize() { return imageSize; }
	public long getImageTime() { return imageTime; }
	public String getImagePath() { return imagePath; }
	public String getContentFileName() { return imagePath; }
	public int getPrice() { return price; }
	public int getValue() { return value; }
	public long getFileTime() { return fileTime; }
	public long getRequiredBytes() { return requiredBytes; }

	/** One album of a category in the meta data; imageName is the image URL. */
	public static AlbumItem fromJson(org.json.JSONObject j) {
		AlbumItem item = new AlbumItem();
		// May be null when "id" is missing. It is copied into every still's groupId below.
		item.id = j.optString("id", null);
		item.value = j.optInt("value");
		item.title = j.optString("title", "");
		// Missing "file_time" or "required_bytes" give 0.
		item.fileTime = j.optLong("file_time");
		item.requiredBytes = j.optLong("required_bytes");
		org.json.JSONObject o = j.optJSONObject("image");
		if (o != null) {
			// Without an "image" object the image URL and file stay null and the size and time
			// stay 0.
			item.imageName = o.optString("url", null); item.imagePath = o.optString("file", null); item.imageSize = o.optLong("size"); item.imageTime = o.optLong("time");
		}
		item.purchasedFlag = j.optInt("purchased_flg");
		org.json.JSONArray a = j.optJSONArray("stills");
		for (int i = 0; a != null && i < a.length(); i++) {
			AlbumStill st = AlbumStill.fromJson(a.optJSONObject(i));
			// Each still carries its album's id, so a still's getProductId gives its album's
			// billing product.
			st.groupId = item.id;
			item.stills.add(st);
		}
		return item;
	}
}
