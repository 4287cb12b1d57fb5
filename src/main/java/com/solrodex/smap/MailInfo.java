package com.solrodex.smap;

/**
 * PLACEHOLDER, only so that GlobalPreferences and scenario.resources.ScenarioPrefs compile on this
 * branch: the game's data classes (MailInfo among them) are written on another branch. At merge,
 * take that branch's MailInfo and drop this file. Holds only the members those two files call.
 */
public class MailInfo {
	private String authCode, mailId, characterId, scenarioId, advName, title, sendName;
	private long receiveTime;

	public String getAuthCode() { return authCode; }
	public void setAuthCode(String v) { authCode = v; }
	public String getMailId() { return mailId; }
	public void setMailId(String v) { mailId = v; }
	public String getCharacterId() { return characterId; }
	public void setCharacterId(String v) { characterId = v; }
	public String getScenarioId() { return scenarioId; }
	public void setScenarioId(String v) { scenarioId = v; }
	public String getAdvName() { return advName; }
	public void setAdvName(String v) { advName = v; }
	public String getTitle() { return title; }
	public void setTitle(String v) { title = v; }
	public long getReceiveTime() { return receiveTime; }
	public void setReceiveTime(long v) { receiveTime = v; }
	public String getSendName() { return sendName; }
	public void setSendName(String v) { sendName = v; }
}
