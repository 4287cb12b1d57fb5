package com.solrodex.smap;

/** One row of the legacy table send_stills (a still whose unlock was not yet sent). */
public class StillInfo {
	long id;
	String authCode, stillId;

	public void setId(long id) { this.id = id; }
	public String getAuthCode() { return authCode; }
	public void setAuthCode(String s) { authCode = s; }
	/**
	 * The still id is read back through getPhotoId.
	 */
	public String getPhotoId() { return stillId; }
	public void setStillId(String s) { stillId = s; }
}
