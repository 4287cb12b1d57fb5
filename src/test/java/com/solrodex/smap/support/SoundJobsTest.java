/*
 * Tests background music and scenario sound playback through BgmManager and SoundPlayer. Each test
 * boots through Host.newProcess, which registers the raw theme and silence sounds with the media
 * shadow. The BGM tests then start My page and inspect the MediaPlayer in the first BGM slot: it
 * loops on game screens, is released when the opening movie starts, starts on unlock after a
 * locked resume, and stays paused once sound is turned off. The last test builds a scenario
 * database holding one sound and checks the order of sources a play call tries.
 */
package com.solrodex.smap.support;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.OpeningMovieActivity;
import com.solrodex.smap.scenario.ScenarioPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** BGM on the game screens and the scenario sounds. */
@RunWith(RobolectricTestRunner.class)
public class SoundJobsTest {

    @Test
    public void theThemeLoopsOnGameScreensAndIsReleasedOnTheMovie() throws Exception {
        Host.newProcess();
        ActivityController<MyPageActivity> page = Robolectric.buildActivity(MyPageActivity.class, firstPlay()).setup();
        // The test keeps this reference so the player can still be checked after the slot is
        // cleared.
        SoundPlayer theme = BgmManager.getInstance().getPlayers()[0];
        assertEquals("x00_theme", theme.getCurrentSound());
        assertTrue(theme.player.isPlaying());
        assertTrue(theme.player.isLooping());
        // My page is paused before the movie starts, as when one screen follows another.
        page.pause();
        Robolectric.buildActivity(OpeningMovieActivity.class).setup();
        assertNull(BgmManager.getInstance().getPlayers()[0]);
        // Both the slot and this SoundPlayer's player field are null, so the MediaPlayer was
        // released, not just dropped from the manager.
        assertNull(theme.player); // released
    }

    @Test
    public void aScreenResumedUnderTheLockScreenStartsTheThemeOnceUnlocked() throws Exception {
        Host.newProcess();
        Intent intent = firstPlay();
        ShadowKeyguardManager keyguard = shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE));
        // With the keyguard in restricted input mode, My page resumes as it would under the lock
        // screen.
        keyguard.setinRestrictedInputMode(true);
        ActivityController<MyPageActivity> page = Robolectric.buildActivity(MyPageActivity.class, intent).setup();
        keyguard.setinRestrictedInputMode(false);
        // The resume happened while locked, so gaining window focus after unlock is what must
        // start the theme.
        page.windowFocusChanged(true);
        SoundPlayer theme = BgmManager.getInstance().getPlayers()[0];
        assertEquals("x00_theme", theme.getCurrentSound());
        assertTrue(theme.player.isPlaying());
    }

    @Test
    public void soundOffInTheSettingsPausesTheThemeAndNoScreenResumesIt() throws Exception {
        Host.newProcess();
        ActivityController<MyPageActivity> page = Robolectric.buildActivity(MyPageActivity.class, firstPlay()).setup();
        SoundPlayer theme = BgmManager.getInstance().getPlayers()[0];
        // what the settings' sound Off button does (SettingsClickListener)
        ScenarioPrefs.getInstance().setAutoPlay(ScenarioPrefs.ToggleState.Off);
        // The check is scheduled, not run at once, so run(300) gives it time to apply the Off
        // setting before the assertion.
        BgmManager.getInstance().scheduleBgmCheck(page.get());
        run(300);
        assertFalse(theme.player.isPlaying());
        page.pause();
        // Resuming the next game screen must not restart the theme while the setting is Off.
        start(next()); // the next game screen
        assertFalse(theme.player.isPlaying());
    }

    @Test
    public void aScenarioSoundPlaysFromTheCacheElseFromRaw() throws Exception {
        Host.newProcess();
        // Every data source gets media info, so the cached file can be prepared although it holds
        // three arbitrary bytes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // any file plays
        java.io.File file = new java.io.File(app().getFilesDir(), "sounds.sqlite");
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE file(name TEXT, data BLOB)");
        // The sound is stored in the file table under its name, with its bytes as a blob.
        db.execSQL("INSERT INTO file VALUES(?, ?)", new Object[] { "se01.m4a", new byte[] { 1, 2, 3 } });
        db.close();
        GlobalPreferences.init(app());
        // This SQLite file becomes the scenario database, the first place play looks for a sound.
        com.solrodex.smap.scenario.resources.ScenarioDatabase.createInstance(app(), file.getPath());

        SoundPlayer player = new SoundPlayer(app()); // as the SOUND tag does
        player.play("se01.m4a");
        // Playing from the database writes the bytes to a file under sound/ in the cache dir.
        assertTrue(new java.io.File(app().getCacheDir(), "sound/se01.m4a").isFile());
        assertEquals("se01.m4a", player.getCurrentSound());
        // A source resource id of 0 shows that the player was given a file path.
        assertEquals(0, org.robolectric.Shadows.shadowOf(player.player).getSourceResId()); // a file, not a resource
        player.play("x00_theme.m4a"); // not in the scenario: the raw sound of that name
        assertEquals(app().getResources().getIdentifier("x00_theme", "raw", app().getPackageName()),
                org.robolectric.Shadows.shadowOf(player.player).getSourceResId());
        player.play("se99.m4a"); // nowhere: silence
        // A sound found in neither place falls back to the raw x_nosound, recorded as the current
        // sound.
        assertEquals("x_nosound", player.getCurrentSound());
    }
}
