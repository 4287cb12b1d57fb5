/*
 * A plain holder for one mail's fields, with no logic. Several getter and setter names read or
 * write the same field: getOwnerId and getAuthCode agree, and so do getTitle, getSubject and
 * getMailTitle. A value written through any alias is therefore seen by all of them. Fields start
 * null or zero until set.
 */
package com.solrodex.smap;

/** One row of scenario_mailbox, or a mail just acquired in a scenario (MAIL tag). */
public class MailInfo {
	/**
	 * id has only a setter here. The detail screen shows receiverTime through DateFormat.format,
	 * which reads it as milliseconds since the epoch.
	 */
	long id, receiverTime;
	/**
	 * A non-empty src makes the detail screen show the mail as a picture and skip the text labels.
	 */
	String authCode, mailId, characterId, scenarioId, advName, mailTitle, sendName, text, src;
	int readFlg, acquisitionFlg, deleteFlg;

	public void setId(long id) { this.id = id; }
	public String getAuthCode() { return authCode; }
	public String getOwnerId() { return authCode; }
	public void setAuthCode(String s) { authCode = s; }
	public void setOwnerId(String s) { authCode = s; }
	public String getMailId() { return mailId; }
	public void setMailId(String s) { mailId = s; }
	public String getCharacterId() { return characterId; }
	public void setCharacterId(String s) { characterId = s; }
	public String getScenarioId() { return scenarioId; }
	public String getScenarioSerial() { return scenarioId; }
	public void setScenarioId(String s) { scenarioId = s; }
	public String getAdvName() { return advName; }
	public String getFileName() { return advName; }
	public void setAdvName(String s) { advName = s; }
	public void setFileName(String s) { advName = s; }
	public String getMailTitle() { return mailTitle; }
	public String getTitle() { return mailTitle; }
	public String getSubject() { return mailTitle; }
	public void setMailTitle(String s) { mailTitle = s; }
	public void setTitle(String s) { mailTitle = s; }
	public long getReceiverTime() { return receiverTime; }
	public long getReceiveTime() { return receiverTime; }
	public void setReceiverTime(long t) { receiverTime = t; }
	public void setReceiveTime(long t) { receiverTime = t; }
	public void setTimestamp(long t) { receiverTime = t; }
	public String getSendName() { return sendName; }
	public String getSenderName() { return sendName; }
	public void setSendName(String s) { sendName = s; }
	public void setSpeakerName(String s) { sendName = s; }
	public void setName(String s) { sendName = s; }
	/** read_flg: 0 = unread */
	public int getReadFlag() { return readFlg; }
	/**
	 * Returns the same readFlg as getReadFlag, so 0 here also means unread.
	 */
	public int getUnReadFlg() { return readFlg; }
	public void setReadFlg(int flag) { readFlg = flag; }
	public void setAcquisitionFlg(int flag) { acquisitionFlg = flag; }
	public void setDeleteFlg(int flag) { deleteFlg = flag; }
	public void setText(String s) { text = s; }
	public void setSrc(String s) { src = s; }
	public String getText() { return text; }
	public String getSrc() { return src; }
}
