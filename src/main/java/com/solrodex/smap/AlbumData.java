/*
 * Holds the invitation bonus stills and invite count that fromJson parses from a settings JSON
 * object. The getters with different names return the same two lists, so callers share those lists
 * and can change them.
 */
package com.solrodex.smap;

import java.util.ArrayList;
import java.util.List;

/**
 * The "settings" of the meta data: invitation bonus stills. Basic ("0") are the inviter's stills,
 * extra ("1") the invitee's (guess).
 */
public class AlbumData {
	/**
	 * Both lists start empty, and the setters replace null with a new empty list, so callers can
	 * iterate without null checks.
	 */
	List<InviteStill> basicStills = new ArrayList<InviteStill>();
	List<InviteStill> extraStills = new ArrayList<InviteStill>();
	int inviteCount;

	public List<InviteStill> getBasicStills() { return basicStills; }
	public List<InviteStill> getStills() { return basicStills; }
	public List<InviteStill> getInviterStills() { return basicStills; }
	public List<InviteStill> getInviteStills() { return basicStills; }
	public void setBasicStills(List<InviteStill> list) { basicStills = list == null ? new ArrayList<InviteStill>() : list; }
	public List<InviteStill> getExtraStills() { return extraStills; }
	public List<InviteStill> getSpecialStills() { return extraStills; }
	public List<InviteStill> getInviteeStills() { return extraStills; }
	public List<InviteStill> getBeInvitedStills() { return extraStills; }
	public List<InviteStill> getNonInviteStills() { return extraStills; }
	public void setExtraStills(List<InviteStill> list) { extraStills = list == null ? new ArrayList<InviteStill>() : list; }
	public int getInviteCount() { return inviteCount; }
	public int getCount() { return inviteCount; }
	public void setInviteFlag(int count) { inviteCount = count; }

	/** The "settings" object of the meta data. */
	public static AlbumData fromJson(org.json.JSONObject j) {
		AlbumData d = new AlbumData();
		// A missing count key gives 0, and a missing or non-array stills key leaves that list
		// empty. For example, {"count":2,"basic_stills":[{...}]} yields inviteCount 2, one basic
		// still and no extra stills.
		d.inviteCount = j.optInt("count");
		org.json.JSONArray a = j.optJSONArray("basic_stills");
		for (int i = 0; a != null && i < a.length(); i++) d.basicStills.add(InviteStill.fromJson(a.optJSONObject(i)));
		a = j.optJSONArray("extra_stills");
		for (int i = 0; a != null && i < a.length(); i++) d.extraStills.add(InviteStill.fromJson(a.optJSONObject(i)));
		return d;
	}
}
