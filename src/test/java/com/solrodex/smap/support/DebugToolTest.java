/*
 * Exercises the debug overlay, which a left-edge swipe opens over a game screen, through its
 * panels. Helpers walk the view tree: pane gives the overlay's sub panel, texts collects TextView
 * texts depth first, find returns the first view of a type, button finds a touchable Button by
 * label, and tapRow clicks a list row by prefix. Most tests start a fresh process, reach a loaded
 * My page through Host, then click overlay buttons and check the prefs, catalogue, dialogs and
 * process state that change. One test turns debug mode off and expects the swipe to attach no
 * overlay.
 */
package com.solrodex.smap.support;

import static com.solrodex.Flow.*;
import static com.solrodex.smap.ResourceIds.ViewIds.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.CharaHomeActivity;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.scenario.StartActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The debug overlay (DEBUG_MODE "true"), opened by a swipe from the left edge. */
@RunWith(RobolectricTestRunner.class)
public class DebugToolTest {
    /**
     * Used as a scenario serial in the catalogue and as the file name under the scenario download
     * path.
     */
    static final String FREE = "pirep.scenario.00001.01";

    static View pane(View overlay) {
        return overlay.findViewById(fl_sub_pain);
    }

    /**
     * Walks parent before children; since Button and EditText extend TextView, their labels and
     * contents are collected too.
     */
    static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        texts(v, out);
        return out;
    }

    /**
     * The view itself is checked before its children, so the first match in preorder wins; the
     * result is null when nothing matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static Button button(View v, String text) {
        for (View b : v.getTouchables()) if (b instanceof Button && text.equals(((Button) b).getText().toString())) return (Button) b;
        return null;
    }

    /** Taps the row of the panel's list whose text starts with prefix. */
    static void tapRow(View overlay, String prefix) {
        ListView list = find(pane(overlay), ListView.class);
        // Items come from the adapter and the row view is built with getView, so the click does
        // not depend on the list having laid that row out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(prefix)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Reached only when no adapter item's text starts with the prefix.
        fail("no row " + prefix);
    }

    static View open(Activity a) {
        // Host.overlay returns null when no overlay view is attached, which the debug-mode-off
        // test relies on.
        Host.swipe(a);
        return Host.overlay(a);
    }

    @Test
    public void appInfoBreakPointAndAChosenScenarioThenExpParamsInThePlayer() throws Exception {
        Host.newProcess();
        Host.storage();
        MyPageActivity page = Host.loadedMyPage();
        View tool = open(page);

        tool.findViewById(btn_user_info).performClick();
        SgpApplication app = (SgpApplication) app();
        // The panel's texts must include the owner, term and game ids, two literal values and the
        // page's server URL, in any order.
        assertTrue(texts(pane(tool)).containsAll(List.of(app.getOwnerId(), app.getTermId(), app.getGameId(), "1", "1.0", page.getGsUrl())));

        // The text typed and confirmed with OK becomes the stored debug break point.
        tool.findViewById(btn_bleak_point).performClick();
        find(pane(tool), EditText.class).setText("Which way will you go?");
        button(pane(tool), "OK").performClick();
        assertEquals("Which way will you go?", GlobalPreferences.getInstance().getDebugBreakPointText());

        tool.findViewById(btn_select_scenario).performClick(); // characters, by id
        tapRow(tool, "00001:");
        tapRow(tool, FREE); // downloads it, then lists its scripts
        // While the chosen scenario downloads the pane holds no ListView; the loop waits up to 300
        // rounds of run(100) for one to appear.
        for (int i = 0; i < 300 && find(pane(tool), ListView.class) == null; i++) run(100);
        tapRow(tool, "main.adv");
        Activity player = start(next());
        assertEquals(StartActivity.class, player.getClass());
        assertEquals("main.adv", GlobalPreferences.getInstance().getPref(com.solrodex.smap.constants.PrefKeys.SELECTED_SCENARIO));

        // The overlay is opened again on the player, since the earlier one was attached to My
        // page's window.
        tool = open(player);
        tool.findViewById(btn_exp_param).performClick();
        Spinner keys = find(pane(tool), Spinner.class);
        keys.getOnItemSelectedListener().onItemSelected(keys, null, 1, 1); // "新規追加" (add new)
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // The children at index 1 and 3 of the dialog's view receive the key and value; other
        // indices would fill the wrong field or fail the cast.
        ViewGroup fields = (ViewGroup) shadowOf(edit).getView();
        ((EditText) fields.getChildAt(1)).setText("gold");
        ((EditText) fields.getChildAt(3)).setText("10");
        click(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("10", GlobalPreferences.getInstance().getExpParam("gold"));
        tool.findViewById(btn_exp_param).performClick();
        tool.findViewById(btn_exp_param).performClick(); // the same button again closes its panel
        assertEquals(0, ((ViewGroup) pane(tool)).getChildCount());
        tool.findViewById(btn_exp_info_param).performClick();
        // The info panel lists each parameter as key, a spaced colon, value and a newline.
        assertTrue(texts(pane(tool)).contains("gold : 10\n"));
    }

    @Test
    public void theTextCheckLogsBlocksOfFiveLinesOrMore() throws Exception {
        Host.newProcess();
        MyPageActivity page = Host.loadedMyPage();
        // The scenario is written as an SQLite database with a file table of name and data, the
        // form from which the check reads main.adv.
        File file = new File(page.getDownloadPathForScenario(), FREE); // a scenario downloaded earlier
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE file(name TEXT, data BLOB)");
        // The first WINDOW block holds five text lines and must be reported; the second holds one
        // line and must not appear in the log.
        db.execSQL("INSERT INTO file VALUES('main.adv', ?)", new Object[] { "<WINDOW VISIBLE=\"TRUE\">\none\ntwo\nthree\nfour\nfive\n"
                + "<WINDOW VISIBLE=\"TRUE\">\nshort\n<END>\n" });
        db.close();

        View tool = open(page);
        tool.findViewById(btn_check_text).performClick();
        button(pane(tool), "開始").performClick(); // start
        // Polls up to 300 rounds of run(100) until the panel shows the end marker; the assertions
        // below run either way.
        for (int i = 0; i < 300; i++) {
            List<String> shown = texts(pane(tool));
            if (shown.stream().anyMatch(t -> t.contains("End checkText"))) break;
            run(100);
        }
        String text = String.join("\n", texts(pane(tool)));
        assertTrue(text, text.contains(FREE + "\n") && text.contains("check main.adv ERROR."));
        // The reported block lists its five lines in order after a header line.
        assertTrue(text.contains("4行超え:\none\ntwo\nthree\nfour\nfive\n"));
        assertFalse(text.contains("short"));
        assertTrue(text.contains("End checkText"));
    }

    @Test
    public void reviewFlagsPurchasesAndTheDeviceAreReset() throws Exception {
        Host.newProcess();
        Host.loadedMyPage();
        // The item is marked read before the overlay's status button is pressed, and its status
        // must then come back as 0.
        LoadDataManager.getInstance().markItemRead(FREE);
        ComponentName play = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        // A billing service component answering the bind action is registered, so a bind request
        // from the home screen resolves.
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(app().getPackageManager()).addIntentFilterForService(play, new IntentFilter(InAppBillingService.ACTION_BIND));
        Activity home = start(new Intent(app(), CharaHomeActivity.class).putExtra("characterId", "00001")); // as the shop opens it
        // Half a second of run time lets the home screen finish its start-up work before the
        // overlay is used.
        run(500);

        open(home).findViewById(btn_status).performClick(); // release-review flag clear
        assertEquals(0, LoadDataManager.getInstance().findItemBySerial(FREE).getStatus());

        open(home).findViewById(btn_consume_purchase).performClick();
        assertEquals("すべてのアイテムを消費しました", message(ShadowAlertDialog.getLatestAlertDialog())); // nothing was owned

        open(home).findViewById(btn_reset).performClick();
        // After the reset the prologue flag reads as an empty string; the process kill is only
        // recorded by the Robolectric shadow, so the test keeps running.
        assertEquals("", GlobalPreferences.getInstance().getPref("isCommonPrologue"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(org.apache.commons.lang.StringUtils.isEmpty(SgpUtility.readData(app(), null, true))); // the stored ids are gone
    }

    @Test
    public void withoutDebugModeTheSwipeOpensNothing() throws Exception {
        Host.newProcess();
        // Reflection writes the private debugMode field of the settings the app already loaded,
        // after boot and before the screen starts.
        java.lang.reflect.Field mode = AppConfig.class.getDeclaredField("debugMode");
        mode.setAccessible(true);
        mode.set(((SgpApplication) app()).getAppSettings(), Boolean.FALSE); // as DEBUG_MODE "false" reads
        Activity page = start(firstPlay());
        // With debug mode off the swipe attaches no overlay, so Host.overlay finds none and
        // returns null.
        assertNull(open(page));
    }
}
