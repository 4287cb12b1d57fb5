/*
 * Holds one FAQ entry parsed by fromJson: its id, HTML name, detail version and list image fields.
 */
package com.solrodex.smap;

/** One FAQ card and its list image. */
public class FaqItem {
	String faqId, htmlName, imageName, imageUrl;
	long detailVersion, imageSize, imageTimestamp;

	public String getId() { return faqId; }
	public String getFaqId() { return faqId; }
	public String getHtmlName() { return htmlName; }
	public long getDetailVersion() { return detailVersion; }
	/**
	 * getImageName and getImageFileName both return the image's "file" value; getImageUrl returns
	 * its "url".
	 */
	public String getImageName() { return imageName; }
	public String getImageFileName() { return imageName; }
	public String getImageUrl() { return imageUrl; }
	public long getImageSize() { return imageSize; }
	public long getImageTimestamp() { return imageTimestamp; }

	/** One item of the meta data "faqs" list. */
	public static FaqItem fromJson(org.json.JSONObject j) {
		FaqItem f = new FaqItem();
		f.faqId = j.optString("id", null);
		f.htmlName = j.optString("html_name", null);
		// A missing detail_version gives 0.
		f.detailVersion = j.optLong("detail_version");
		org.json.JSONObject o = j.optJSONObject("image");
		// Without an image object, the four image fields stay null or 0.
		if (o != null) {
			f.imageUrl = o.optString("url", null); f.imageName = o.optString("file", null); f.imageSize = o.optLong("size"); f.imageTimestamp = o.optLong("time");
		}
		return f;
	}
}
