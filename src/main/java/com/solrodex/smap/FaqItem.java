package com.solrodex.smap;

/** One FAQ card and its list image. */
public class FaqItem {
	String faqId, htmlName, imageName, imageUrl;
	long detailVersion, imageSize, imageTimestamp;

	public String getId() { return faqId; }
	public String getFaqId() { return faqId; }
	public String getHtmlName() { return htmlName; }
	public long getDetailVersion() { return detailVersion; }
	public String getImageName() { return imageName; }
	public String getImageFileName() { return imageName; }
	public String getImageUrl() { return imageUrl; }
	public long getImageSize() { return imageSize; }
	public long getImageTimestamp() { return imageTimestamp; }
}
