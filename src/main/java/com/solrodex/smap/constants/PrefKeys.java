/*
 * Gathers the game's preference key strings and the layout display size in one holder that is
 * never instantiated. Each stored value has one canonical key constant, and every other name for
 * it is assigned from that constant, so any two names in one group compare equal and read or write
 * the same entry. Per-layer keys are built on demand as lists. Per-sound-slot keys are built once,
 * at class load, as fixed ten-element arrays. The display size fields are plain mutable statics,
 * so layout code must run after they are assigned.
 */
package com.solrodex.smap.constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Preference keys of the game, and the display size the scenario engine lays out with.
 * Several parts of the game save and read the same value under different names; each such
 * name is written here as an alias (= the canonical name), so what one part saves the other
 * finds. The key strings themselves are not known; only which names share one matters.
 */
public final class PrefKeys {

	/**
	 * Private, so the class serves only as a namespace for its static members.
	 */
	private PrefKeys() {
	}

	// Display size in px. StartActivity assigns every name at once: the other names are read-only
	// aliases of dispWidth / dispHeight.
	public static int dispWidth, baseWidth, SCREEN_WIDTH, screenWidth, WIDTH, sScreenW, referenceWidth, BASE_WIDTH;
	/**
	 * Java zero-initialises these, so any layout math done before StartActivity assigns them works
	 * with a 0 by 0 display.
	 */
	public static int dispHeight, SCREEN_HEIGHT, screenHeight, HEIGHT, sScreenH, BASE_HEIGHT;

	// Current scenario id (= scenario DB name).
	public static final String PREFS_KEY_NOW_ADV_SCENARIO = "NOW_ADV_DBNAME";
	/**
	 * Every alias below is the same String as its canonical key, so a value saved as KEY_DB_NAME
	 * is found under nowAdvDbName, SUSPENDED_SCENARIO and the rest. Changing the canonical string
	 * changes all of them at once.
	 */
	public static final String KEY_DB_NAME = PREFS_KEY_NOW_ADV_SCENARIO;
	public static final String PROLOGUE_DB_NAME = PREFS_KEY_NOW_ADV_SCENARIO;
	public static final String nowAdvDbName = PREFS_KEY_NOW_ADV_SCENARIO;
	public static final String SUSPENDED_SCENARIO = PREFS_KEY_NOW_ADV_SCENARIO;

	// Scenario DB file path.
	public static final String KEY_DB_FILE_PATH = "NOW_ADV_DB_FILE_PATH";
	public static final String SCENARIO_DB_PATH = KEY_DB_FILE_PATH;
	public static final String PREF_KEY_LAST_AUTO_PLAY_SCENE = KEY_DB_FILE_PATH;

	// Current script inside the DB.
	public static final String PREFS_KEY_NOW_ADV_SCRIPT_FILE = "NOW_ADV_SCRIPT_FILE";
	public static final String SCRIPT_FILE_KEY = PREFS_KEY_NOW_ADV_SCRIPT_FILE;
	public static final String SELECTED_SCENARIO = PREFS_KEY_NOW_ADV_SCRIPT_FILE;
	public static final String AUTO_SAVE_SLOT = PREFS_KEY_NOW_ADV_SCRIPT_FILE;
	public static final String PREF_KEY_BGM_NAME = PREFS_KEY_NOW_ADV_SCRIPT_FILE;

	// Current read line.
	public static final String PREFS_KEY_NOW_ADV_READLINE = "NOW_ADV_READLINE";
	public static final String READ_LINE_KEY = PREFS_KEY_NOW_ADV_READLINE;
	public static final String AUTO_SAVE_MAIL_FLAG = PREFS_KEY_NOW_ADV_READLINE;
	public static final String PREF_KEY_READ_INDEX = PREFS_KEY_NOW_ADV_READLINE;

	// Message text colour.
	public static final String PREFS_KEY_BG_COLOR = "NOW_ADV_TEXT_COLOR";
	public static final String TEXT_COLOR_KEY = PREFS_KEY_BG_COLOR;
	public static final String PREF_KEY_BACKGORUND_COLOR = PREFS_KEY_BG_COLOR;

	// A choice is on screen ("true"/"false").
	public static final String PREFS_KEY_SELECT = "NOW_ADV_SELECT";
	public static final String SELECTING_KEY = PREFS_KEY_SELECT;
	public static final String PREF_KEY_GYRO_SWITCH = PREFS_KEY_SELECT;

	// Line after the choice block.
	public static final String PREFS_KEY_SELECT_END_LINE = "NOW_ADV_SELECT_END_LINE";
	public static final String END_LINE_KEY = PREFS_KEY_SELECT_END_LINE;
	public static final String PREF_KEY_SKIP_SWITCH = PREFS_KEY_SELECT_END_LINE;

	// Last shown text.
	public static final String PREFS_KEY_TEXT_LAST = "NOW_ADV_TEXT_LAST";
	public static final String LAST_TEXT_KEY = PREFS_KEY_TEXT_LAST;
	public static final String PREF_KEY_MESSAGE_TEXT = PREFS_KEY_TEXT_LAST;

	// Backlog (history) text.
	public static final String PREFS_KEY_HISTORY = "NOW_ADV_HISTORY";
	public static final String HISTORY_KEY = PREFS_KEY_HISTORY;
	public static final String SCROLL_TEXT = PREFS_KEY_HISTORY;
	public static final String PREF_KEY_SE_NAME = PREFS_KEY_HISTORY;

	// Message window attributes.
	public static final String PREFS_KEY_WINDOW_VISIBLE = "NOW_ADV_WINDOW_VISIBLE";
	public static final String VISIBLE_KEY = PREFS_KEY_WINDOW_VISIBLE;
	public static final String PREF_KEY_VOICE_NAME = PREFS_KEY_WINDOW_VISIBLE;
	public static final String PREFS_KEY_WINDOW_NAME = "NOW_ADV_WINDOW_NAME";
	public static final String NAME_KEY = PREFS_KEY_WINDOW_NAME;
	public static final String PREF_KEY_SPEAKER_NAME = PREFS_KEY_WINDOW_NAME;
	public static final String PREFS_KEY_WINDOW_TYPE = "NOW_ADV_WINDOW_TYPE";
	public static final String TYPE_KEY = PREFS_KEY_WINDOW_TYPE;
	public static final String PREF_KEY_STILL_NAME = PREFS_KEY_WINDOW_TYPE;

	// A chapter is in progress and can be resumed ("true"/"false").
	public static final String PREFS_KEY_TEXT_SHOWN = "NOW_ADV_TEXT_SHOWN";
	public static final String CHAPTER_FLAG_KEY = PREFS_KEY_TEXT_SHOWN;
	public static final String PREF_KEY_AUTO_FLAG = PREFS_KEY_TEXT_SHOWN;
	public static final String SCENARIO_SELECTED_FLAG = PREFS_KEY_TEXT_SHOWN;

	// Chapter number ("0" = prologue) and title.
	public static final String PREFS_KEY_CHAPTER_NO = "CHAPTER_NO";
	/**
	 * BOOKMARK_CHAPTER writes to this same entry, so saving a chapter under it changes the value
	 * read as the current chapter number.
	 */
	public static final String PREF_KEY_CHAPTER_NO = PREFS_KEY_CHAPTER_NO;
	public static final String KEY_CHAPTER = PREFS_KEY_CHAPTER_NO;
	public static final String nowAdvChapter = PREFS_KEY_CHAPTER_NO;
	public static final String BOOKMARK_CHAPTER = PREFS_KEY_CHAPTER_NO;
	public static final String PREFS_KEY_CHAPTER_TITLE = "NOW_ADV_CHAPTER_TITLE";
	public static final String PREF_KEY_NOW_ADV_SCENARIO_NAME = PREFS_KEY_CHAPTER_TITLE;
	public static final String KEY_SCENARIO_TITLE = PREFS_KEY_CHAPTER_TITLE;
	public static final String nowAdvTitle = PREFS_KEY_CHAPTER_TITLE;
	/**
	 * BOOKMARK_DATE and the title aliases share one entry, so whatever is written under any of
	 * them is what the others read back.
	 */
	public static final String BOOKMARK_DATE = PREFS_KEY_CHAPTER_TITLE;

	/**
	 * Has no alias and is not among the twelve KEY_PREF_n resume keys below, so it lies outside
	 * what a bookmark saves and restores.
	 */
	public static final String PREFS_KEY_CLEAR_COUNT = "NOW_ADV_CLEAR_COUNT";

	// The 12 resume keys a bookmark saves (KEY_PREF_n) and restores (nowAdv*), in one order.
	public static final String KEY_PREF_1 = PREFS_KEY_NOW_ADV_SCENARIO;
	/**
	 * KEY_PREF_1 has no nowAdv partner on its own line; nowAdvDbName, declared earlier, already
	 * holds the same scenario key.
	 */
	public static final String KEY_PREF_2 = PREFS_KEY_NOW_ADV_SCRIPT_FILE, nowAdvScenario = KEY_PREF_2;
	/**
	 * Each nowAdv name is declared after its KEY_PREF_n on the same line and assigned from it,
	 * which Java allows because KEY_PREF_n is already initialised. For example, nowAdvSubtitle and
	 * KEY_PREF_3 both equal "NOW_ADV_READLINE", so restoring by nowAdvSubtitle reads what
	 * KEY_PREF_3 saved.
	 */
	public static final String KEY_PREF_3 = PREFS_KEY_NOW_ADV_READLINE, nowAdvSubtitle = KEY_PREF_3;
	public static final String KEY_PREF_4 = PREFS_KEY_BG_COLOR, nowAdvEpisodeId = KEY_PREF_4;
	public static final String KEY_PREF_5 = PREFS_KEY_SELECT, nowAdvVersion = KEY_PREF_5;
	public static final String KEY_PREF_6 = PREFS_KEY_SELECT_END_LINE, nowAdvProgress = KEY_PREF_6;
	public static final String KEY_PREF_7 = PREFS_KEY_TEXT_LAST, nowAdvFlag = KEY_PREF_7;
	public static final String KEY_PREF_8 = PREFS_KEY_HISTORY, nowAdvState = KEY_PREF_8;
	public static final String KEY_PREF_9 = PREFS_KEY_WINDOW_VISIBLE, nowAdvBgm = KEY_PREF_9;
	public static final String KEY_PREF_10 = PREFS_KEY_WINDOW_NAME, nowAdvSe = KEY_PREF_10;
	public static final String KEY_PREF_11 = PREFS_KEY_WINDOW_TYPE, nowAdvLocation = KEY_PREF_11;
	public static final String KEY_PREF_12 = PREFS_KEY_TEXT_SHOWN, nowAdvTimestamp = KEY_PREF_12;

	public static final String EXP_PARAMS = "exp_params";

	// Settings.
	public static final String AUTO_PLAY_KEY = "pref_key_auto_play";
	/**
	 * The same two words as TOGGLE_OPTION_ON and TOGGLE_OPTION_OFF, so values of both settings
	 * compare equal to either pair.
	 */
	public static final String AUTO_PLAY_ON = "on";
	public static final String AUTO_PLAY_OFF = "off";
	public static final String SPEED_KEY = "pref_key_text_speed";
	public static final String SPEED_BATCH = "batch";
	public static final String SPEED_FAST = "fast";
	public static final String SPEED_NORMAL = "normal";
	// Characters added per frame; Batch shows any text at once.
	public static final float SPEED_MULTIPLIER_BATCH = 10000f;
	/**
	 * At 1, one character is added every frame; at 0.5, one is added every second frame. A
	 * 20-character line therefore takes 20 frames on fast and 40 on normal, while batch, at 10000
	 * per frame, finishes any line up to 10000 characters in its first frame.
	 */
	public static final float SPEED_MULTIPLIER_FAST = 1f;
	public static final float SPEED_MULTIPLIER_NORMAL = 0.5f;
	public static final String TOGGLE_OPTION_KEY = "pref_key_vibration";
	public static final String TOGGLE_OPTION_ON = "on";
	public static final String TOGGLE_OPTION_OFF = "off";
	public static final String FIRST_NAME_KEY = "pref_key_first_name";
	public static final String LAST_NAME_KEY = "pref_key_last_name";

	// Per-layer keys: index 0 is the background, 1..layerCount the sprites.
	private static List<String> keys(String prefix, int layerCount) {
		// A new list is built on each call, so a caller that changes the returned list does not
		// affect other callers.
		List<String> list = new ArrayList<String>();
		// The bound is inclusive, so layerCount sprites give layerCount + 1 keys. For example,
		// layerCount 3 yields NOW_ADV_LAYER_SRC_0 to NOW_ADV_LAYER_SRC_3, the background plus
		// three sprites. A negative count yields an empty list.
		for (int i = 0; i <= layerCount; i++) {
			list.add(prefix + i);
		}
		return list;
	}

	/**
	 * The four key families differ only in prefix, so for one layerCount their lists have equal
	 * length and index i in each refers to the same layer.
	 */
	public static List<String> imageSrcKeys(int layerCount) { return keys("NOW_ADV_LAYER_SRC_", layerCount); }
	public static List<String> flipKeys(int layerCount) { return keys("NOW_ADV_LAYER_FLIP_", layerCount); }
	public static List<String> posXKeys(int layerCount) { return keys("NOW_ADV_LAYER_X_", layerCount); }
	public static List<String> posYKeys(int layerCount) { return keys("NOW_ADV_LAYER_Y_", layerCount); }
	/**
	 * Each alias method returns a list equal to one of the four families. For example,
	 * getBgFlipXKeys(2) and layerCharKeys(2) both give NOW_ADV_LAYER_X_0 to NOW_ADV_LAYER_X_2, so
	 * data saved through one alias is read by the others.
	 */
	public static List<String> getSrcKeys(int layerCount) { return imageSrcKeys(layerCount); }
	public static List<String> getBgResIdKeys(int layerCount) { return imageSrcKeys(layerCount); }
	public static List<String> layerNameKeys(int layerCount) { return imageSrcKeys(layerCount); }
	public static List<String> getFlipKeys(int layerCount) { return flipKeys(layerCount); }
	public static List<String> getBgParamKeys(int layerCount) { return flipKeys(layerCount); }
	public static List<String> layerTextKeys(int layerCount) { return flipKeys(layerCount); }
	public static List<String> layerSoundKeys(int layerCount) { return flipKeys(layerCount); }
	public static List<String> getXKeys(int layerCount) { return posXKeys(layerCount); }
	public static List<String> getBgFlipXKeys(int layerCount) { return posXKeys(layerCount); }
	public static List<String> layerCharKeys(int layerCount) { return posXKeys(layerCount); }
	public static List<String> layerToggleKeys(int layerCount) { return posXKeys(layerCount); }
	public static List<String> getYKeys(int layerCount) { return posYKeys(layerCount); }
	public static List<String> getBgFlipYKeys(int layerCount) { return posYKeys(layerCount); }
	public static List<String> layerSlotKeys(int layerCount) { return posYKeys(layerCount); }
	public static List<String> layerFileKeys(int layerCount) { return posYKeys(layerCount); }

	// Per-sound-slot keys, slots 0-9.
	private static String[] slots(String prefix) {
		// Always ten slots whatever the caller needs, so PREFS_KEY_SOUND_SRC[9] is
		// "NOW_ADV_SOUND_SRC_9" and index 10 throws ArrayIndexOutOfBoundsException.
		String[] a = new String[10];
		for (int i = 0; i < a.length; i++) {
			a[i] = prefix + i;
		}
		return a;
	}

	/**
	 * Built once during class initialisation, in declaration order.
	 */
	public static final String[] PREFS_KEY_SOUND_CHANNEL = slots("NOW_ADV_SOUND_CHANNEL_");
	public static final String[] PREFS_KEY_SOUND_SRC = slots("NOW_ADV_SOUND_SRC_");
	public static final String[] PREFS_KEY_SOUND_VOLUME = slots("NOW_ADV_SOUND_VOLUME_");
	public static final String[] PREFS_KEY_SOUND_LOOP = slots("NOW_ADV_SOUND_LOOP_");
	public static final String[] PREFS_KEY_SOUND_WAIT = slots("NOW_ADV_SOUND_WAIT_");
	/**
	 * Each alias refers to the same array object, not a copy, so soundPanKeys[2] ==
	 * CHANNEL_KEYS[2]. Writing an element through one name changes it for every name.
	 */
	public static final String[] CHANNEL_KEYS = PREFS_KEY_SOUND_CHANNEL, SOUND_KEYS_1 = PREFS_KEY_SOUND_CHANNEL,
			soundPanKeys = PREFS_KEY_SOUND_CHANNEL, PREF_KEYS_CHARA_FACE = PREFS_KEY_SOUND_CHANNEL;
	public static final String[] SOUND_SRC_KEYS = PREFS_KEY_SOUND_SRC, SOUND_KEYS_2 = PREFS_KEY_SOUND_SRC,
			soundFileKeys = PREFS_KEY_SOUND_SRC, PREF_KEYS_CHARA_RES_ID = PREFS_KEY_SOUND_SRC;
	public static final String[] VOLUME_KEYS = PREFS_KEY_SOUND_VOLUME, SOUND_KEYS_3 = PREFS_KEY_SOUND_VOLUME,
			soundVolumeKeys = PREFS_KEY_SOUND_VOLUME, PREF_KEYS_CHARA_PARAM = PREFS_KEY_SOUND_VOLUME;
	public static final String[] LOOP_KEYS = PREFS_KEY_SOUND_LOOP, SOUND_KEYS_4 = PREFS_KEY_SOUND_LOOP,
			soundLoopKeys = PREFS_KEY_SOUND_LOOP, PREF_KEYS_CHARA_POSITION = PREFS_KEY_SOUND_LOOP;
	public static final String[] WAIT_KEYS = PREFS_KEY_SOUND_WAIT, SOUND_KEYS_5 = PREFS_KEY_SOUND_WAIT,
			soundStateKeys = PREFS_KEY_SOUND_WAIT, PREF_KEYS_CHARA_EFFECT = PREFS_KEY_SOUND_WAIT;
}
