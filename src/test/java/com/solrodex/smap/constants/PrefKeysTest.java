/*
 * Checks that the preference keys one part of the game writes equal the keys another part reads
 * back. The first test compares each pair as strings, so a renamed constant on either side fails
 * it. The second compares the twelve bookmark keys as sets, ignoring their order.
 */
package com.solrodex.smap.constants;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What one part of the game saves, the part that reads it back finds. */
@RunWith(RobolectricTestRunner.class)
public class PrefKeysTest {

    // ScriptReader writes the running scenario's state; StoryScene resumes from it.
    @Test
    public void theResumeReadsWhatTheScriptReaderWrote() {
        // Each row holds the writer's key, then the reader's key. The history key appears twice
        // because two reader constants must both equal it, and the sound and image rows each check
        // one index of their keyed list.
        String[][] writtenRead = {
            {PrefKeys.PREFS_KEY_NOW_ADV_SCRIPT_FILE, PrefKeys.SCRIPT_FILE_KEY},
            {PrefKeys.PREFS_KEY_NOW_ADV_READLINE, PrefKeys.READ_LINE_KEY},
            {PrefKeys.PREFS_KEY_BG_COLOR, PrefKeys.TEXT_COLOR_KEY},
            {PrefKeys.PREFS_KEY_SELECT, PrefKeys.SELECTING_KEY},
            {PrefKeys.PREFS_KEY_SELECT_END_LINE, PrefKeys.END_LINE_KEY},
            {PrefKeys.PREFS_KEY_TEXT_LAST, PrefKeys.LAST_TEXT_KEY},
            {PrefKeys.PREFS_KEY_HISTORY, PrefKeys.HISTORY_KEY},
            {PrefKeys.PREFS_KEY_HISTORY, PrefKeys.SCROLL_TEXT},
            {PrefKeys.PREFS_KEY_WINDOW_VISIBLE, PrefKeys.VISIBLE_KEY},
            {PrefKeys.PREFS_KEY_WINDOW_NAME, PrefKeys.NAME_KEY},
            {PrefKeys.PREFS_KEY_WINDOW_TYPE, PrefKeys.TYPE_KEY},
            {PrefKeys.PREFS_KEY_TEXT_SHOWN, PrefKeys.CHAPTER_FLAG_KEY},
            {PrefKeys.KEY_DB_NAME, PrefKeys.PROLOGUE_DB_NAME},
            {PrefKeys.KEY_DB_FILE_PATH, PrefKeys.SCENARIO_DB_PATH},
            {PrefKeys.PREFS_KEY_SOUND_SRC[9], PrefKeys.SOUND_SRC_KEYS[9]},
            {PrefKeys.imageSrcKeys(3).get(3), PrefKeys.getSrcKeys(3).get(3)},
        };
        for (String[] pair : writtenRead) {
            // On failure, assertEquals shows both strings of the mismatched pair.
            assertEquals(pair[0], pair[1]);
        }
    }

    // A bookmark saves 12 resume keys and loading it restores 12: the same 12, all different.
    @Test
    public void aBookmarkRestoresTheKeysItSaved() {
        Set<String> saved = new HashSet<String>(Arrays.asList(PrefKeys.KEY_PREF_1, PrefKeys.KEY_PREF_2,
                PrefKeys.KEY_PREF_3, PrefKeys.KEY_PREF_4, PrefKeys.KEY_PREF_5, PrefKeys.KEY_PREF_6,
                PrefKeys.KEY_PREF_7, PrefKeys.KEY_PREF_8, PrefKeys.KEY_PREF_9, PrefKeys.KEY_PREF_10,
                PrefKeys.KEY_PREF_11, PrefKeys.KEY_PREF_12));
        Set<String> restored = new HashSet<String>(Arrays.asList(PrefKeys.nowAdvDbName, PrefKeys.nowAdvScenario,
                PrefKeys.nowAdvSubtitle, PrefKeys.nowAdvEpisodeId, PrefKeys.nowAdvVersion, PrefKeys.nowAdvProgress,
                PrefKeys.nowAdvFlag, PrefKeys.nowAdvState, PrefKeys.nowAdvBgm, PrefKeys.nowAdvSe,
                PrefKeys.nowAdvLocation, PrefKeys.nowAdvTimestamp));
        // A HashSet keeps one copy of equal strings, so if two of the twelve save keys were equal
        // the size would be 11; a size of 12 proves they are all distinct.
        assertEquals(12, saved.size());
        // Set equality ignores order, so the restore keys need only be the same twelve values, not
        // listed in the same order.
        assertEquals(saved, restored);
    }
}
