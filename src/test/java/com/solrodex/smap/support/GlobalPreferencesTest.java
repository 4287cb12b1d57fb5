/*
 * Checks GlobalPreferences as a singleton. setUp releases any earlier instance and inits it again
 * from a bare activity. The tests then look at the context it keeps, the resume keys setSaveSlot
 * writes, and the script variables that putExpParam stores.
 */
package com.solrodex.smap.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.solrodex.smap.constants.PrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalPreferencesTest {

    private GlobalPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Released first so init builds a fresh instance instead of handing back state left by
        // another test.
        GlobalPreferences.getInstance().release();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        prefs = GlobalPreferences.init(activity);
    }

    @Test
    public void initKeepsTheApplicationContext() {
        // init is given an activity, yet the application context must come back.
        assertSame(RuntimeEnvironment.getApplication(), prefs.getContext());
    }

    // DLSCRIPT switches script: the resume keys StoryScene reads then name the new script, line 0.
    @Test
    public void aNewScriptResumesFromItsFirstLine() {
        // 42 is a stale read line; after setSaveSlot the read line must be 0, not 42.
        prefs.putPref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, "42");
        prefs.setSaveSlot("chapter2.adv");
        assertEquals("chapter2.adv", prefs.getPref(PrefKeys.SCRIPT_FILE_KEY));
        assertEquals("0", prefs.getPref(PrefKeys.READ_LINE_KEY));
    }

    // The script variables (EXP) all live in one stored JSON object.
    @Test
    public void scriptVariablesKeepEachOther() {
        prefs.putExpParam("ROUTE", "1");
        prefs.putExpParam("LOVE", "3");
        assertEquals("1", prefs.getExpParam("ROUTE"));
        // Reading through getExpParams shows both keys sit in the same JSON object.
        assertEquals("3", prefs.getExpParams().optString("LOVE"));
    }
}
