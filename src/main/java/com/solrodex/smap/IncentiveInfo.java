package com.solrodex.smap;

/**
 * One row of send_incentive (an incentive event still to send). The re-send reads it back as
 * (characterId, scenarioId, eventId, sendTime) = (authCode, termId, eventType, checkDate).
 */
public class IncentiveInfo {
	/**
	 * id is the send_incentive row id and has only a setter. getSendTime returns checkDate
	 * unchanged.
	 */
	long id, checkDate;
	String authCode, termId, eventType;

	public void setId(long id) { this.id = id; }
	public void setAuthCode(String s) { authCode = s; }
	public String getCharacterId() { return authCode; }
	public void setTermId(String s) { termId = s; }
	public String getScenarioId() { return termId; }
	public void setEventType(String s) { eventType = s; }
	public String getEventId() { return eventType; }
	public void setCheckDate(long t) { checkDate = t; }
	public long getSendTime() { return checkDate; }
}
