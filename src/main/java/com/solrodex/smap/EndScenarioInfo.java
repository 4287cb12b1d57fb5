package com.solrodex.smap;

/** One row of the legacy table send_scenarios (a scenario whose read end was not yet sent). */
public class EndScenarioInfo {
	/**
	 * id is the table row id. It has a setter but no getter.
	 */
	long id;
	String authCode, scenarioId;

	public void setId(long id) { this.id = id; }
	public String getAuthCode() { return authCode; }
	public void setAuthCode(String s) { authCode = s; }
	public String getScenarioId() { return scenarioId; }
	public void setScenarioId(String s) { scenarioId = s; }
}
