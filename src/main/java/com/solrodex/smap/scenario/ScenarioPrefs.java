/*
 * Reads and writes the scenario player's settings through the shared GlobalPreferences store: text
 * speed, auto play, a toggle option, player names, a resume-story flag and an invite code. Each
 * setter maps its enum or value to a PrefKeys constant or fixed key, and each getter maps the
 * stored string back, falling back to a default when nothing recognised is stored. The name
 * getters also fall back to AppConfig values when the stored name is empty. A single lazily
 * created instance is handed out by getInstance and holds no state of its own.
 */
package com.solrodex.smap.scenario;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.support.GlobalPreferences;

import org.apache.commons.lang.StringUtils;

public class ScenarioPrefs {
	public enum ToggleState {
		On,
		Off
	}
	
	public enum ToggleOption {
		On,
		Off
	}
	
	public enum SpeedMode {
		Batch,
		Fast,
		Normal,
	}
	
	static final String TAG = ScenarioPrefs.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance; the class has no other fields, so every value lives in
	 * GlobalPreferences.
	 */
	private static ScenarioPrefs instance = null;
	
	private ScenarioPrefs () {}
	
	public static ScenarioPrefs getInstance () {
		if (null == instance) {
			instance = new ScenarioPrefs();
		}
		return instance;
	}
	
	public void setAutoPlay (ToggleState mode) {
		GlobalPreferences manager = GlobalPreferences.getInstance();
		switch (mode) {
		case On:
			manager.putPref(PrefKeys.AUTO_PLAY_KEY, PrefKeys.AUTO_PLAY_ON);
			break;
		case Off:
			manager.putPref(PrefKeys.AUTO_PLAY_KEY, PrefKeys.AUTO_PLAY_OFF);
			break;
		}
	}
	
	public void setTextSpeed (SpeedMode mode) {
		GlobalPreferences manager = GlobalPreferences.getInstance();
		
		switch (mode) {
		case Batch:
			manager.putPref(PrefKeys.SPEED_KEY, PrefKeys.SPEED_BATCH);
			break;
		case Fast:
			manager.putPref(PrefKeys.SPEED_KEY, PrefKeys.SPEED_FAST);
			break;
		case Normal:
			manager.putPref(PrefKeys.SPEED_KEY, PrefKeys.SPEED_NORMAL);
			break;
		}
	}
	
    /**
     * Stored under the literal key "invite_code"; getInviteCode reads it back with an empty-string
     * default.
     */
    public void setInviteCode (String code) {
        GlobalPreferences.getInstance().putPref("invite_code", code);
    }
	
	/**
	 * @param first_name [in] first name
	 * @param last_name [in] last name
	 */
	public void setPlayerName (String first_name, String last_name) {
		
		// Newlines become spaces so each name is stored on one line, e.g. "Ann\nMarie" becomes
		// "Ann Marie"; null or empty names skip the replace and are stored as given.
		if( StringUtils.isNotEmpty( first_name ) ) {
			first_name = first_name.replaceAll("\n", " ");	//改行→スペース
		}
		if( StringUtils.isNotEmpty( last_name ) ) {
			last_name = last_name.replaceAll("\n", " ");
		}
		
		GlobalPreferences manager = GlobalPreferences.getInstance();
		manager.putPref(PrefKeys.FIRST_NAME_KEY, first_name);
		manager.putPref(PrefKeys.LAST_NAME_KEY, last_name);
	}
	
	public void setResumeStoryFlag( boolean flg ) {
		GlobalPreferences manager = GlobalPreferences.getInstance();
		SgpLog.info(TAG, "setResumeStoryFlag flg = " + flg);
		manager.putBoolPref("resume_story_flag", flg);
	}
	
	/**
	 * Missing or unrecognised stored values fall back to Batch, so this always returns one of the
	 * three modes.
	 */
	public SpeedMode getTextSpeed () {
		SpeedMode ans = SpeedMode.Batch;
		String val = GlobalPreferences.getInstance().getPref(PrefKeys.SPEED_KEY);
		if (PrefKeys.SPEED_BATCH.equals(val)) {
			ans = SpeedMode.Batch;
		} else if (PrefKeys.SPEED_FAST.equals(val)) {
			ans = SpeedMode.Fast;
		} else if (PrefKeys.SPEED_NORMAL.equals(val)) {
			ans = SpeedMode.Normal;
		}
		return ans;
	}
	
	/**
	 * The Fast initial value is always overwritten, since getTextSpeed only returns the three
	 * modes handled below.
	 */
	public float getSpeedMultiplier () {
		float ans = PrefKeys.SPEED_MULTIPLIER_FAST;
		switch (getTextSpeed()) {
		case Batch:
			ans = PrefKeys.SPEED_MULTIPLIER_BATCH;
			break;
		case Fast:
			ans = PrefKeys.SPEED_MULTIPLIER_FAST;
			break;
		case Normal:
			ans = PrefKeys.SPEED_MULTIPLIER_NORMAL;
			break;
		}
		return ans;
	}
	
	public ToggleOption getToggleOption () {
		ToggleOption ans = ToggleOption.On;
		String val = GlobalPreferences.getInstance().getPref(PrefKeys.TOGGLE_OPTION_KEY);
		if (PrefKeys.TOGGLE_OPTION_ON.equals(val)) {
			ans = ToggleOption.On;
		} else if (PrefKeys.TOGGLE_OPTION_OFF.equals(val)) {
			ans = ToggleOption.Off;
		}
		return ans;
	}
	
	public ToggleState getAutoPlay () {
		ToggleState ans = ToggleState.On;
		String val = GlobalPreferences.getInstance().getPref(PrefKeys.AUTO_PLAY_KEY);
		if (PrefKeys.AUTO_PLAY_ON.equals(val)) {
			ans = ToggleState.On;
		} else if (PrefKeys.AUTO_PLAY_OFF.equals(val)) {
			ans = ToggleState.Off;
		}
		return ans;
	}
	
	public String getFirstName () {
		GlobalPreferences gp = GlobalPreferences.getInstance();
		
		String ans = gp.getPref(PrefKeys.FIRST_NAME_KEY);
		// An empty or missing stored name falls back to the app config's first_name value; unlike
		// getLastName, no null check follows.
		if (StringUtils.isEmpty(ans)) {
			ans = AppConfig.getInstance(gp.getContext()).getString("first_name");
		}
		return ans;
	}
	
	public String getLastName () {
		GlobalPreferences gp = GlobalPreferences.getInstance();
		String ans = gp.getPref(PrefKeys.LAST_NAME_KEY);
		
		if (StringUtils.isEmpty(ans)) {
			ans = AppConfig.getInstance(gp.getContext()).getString("last_name");
		}
		// Null from the config fallback becomes an empty string, so getLastName never returns
		// null.
		if( ans == null )
			ans = "";
		SgpLog.debug(TAG, "getLastName lastName = " + ans);
		return ans;
	}
	
	/**
	 * Checks only the stored names, so the config fallbacks used by the getters do not count; both
	 * must be non-empty.
	 */
	public boolean hasPlayerName () {
		GlobalPreferences gp = GlobalPreferences.getInstance();
		String prefFirstName = gp.getPref(PrefKeys.FIRST_NAME_KEY);
		String prefLastName = gp.getPref(PrefKeys.LAST_NAME_KEY);
		return !StringUtils.isEmpty(prefFirstName) && !StringUtils.isEmpty(prefLastName);
	}
	
	public boolean isResumeStoryFlag () {
		GlobalPreferences gp = GlobalPreferences.getInstance();
		// Defaults to false when setResumeStoryFlag has never stored the flag.
		boolean ans = gp.getBoolPref( "resume_story_flag", false );
		SgpLog.debug(TAG, "isResumeStoryFlag ans = " + ans);
		return gp.getBoolPref( "resume_story_flag", false );
	}
	
    public String getInviteCode () {
        GlobalPreferences gp = GlobalPreferences.getInstance();
        return gp.getPrefOrDefault("invite_code", "");
    }
}
