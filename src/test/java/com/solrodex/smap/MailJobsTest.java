package com.solrodex.smap;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.Flow;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.content.AppUpdateTask;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.support.GlobalPreferences;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.resources.ScriptReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.GameServer;

/** The mail jobs, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
    /**
     * Every mail in these tests is sent under this character and story; mailbox() and the notice
     * test find the mailbox by this character id.
     */
    static final String CHARA = "00001", STORY = "pirep.scenario.00001.01";
    GameServer server;
    /**
     * Owner id of the booted user, set in myPage(); the server sends mails to it and the database
     * looks them up by it.
     */
    String auth;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so mails, accounts and failures set up in one test do not
        // reach the next.
        server = Flow.boot();
    }

    /**
     * A new user to My Page with its data, the server having sent two mails (m0001, the story's
     * MAIL tag, newest). The host cannot draw the player's surface, so the prologue goes to its end
     * by the reader's own end-of-script step (no line of it is read).
     */
    MyPageActivity myPage() throws Exception {
        // The owner id exists only after first play, and the mails are sent before the first
        // screen starts, so the data load that follows receives them.
        Intent intent = firstPlay();
        auth = ((SgpApplication) app()).getOwnerId();
        server.sendMail(auth, CHARA, "m0000", STORY, "main.adv", "An older letter", "Captain", 1700000000000L);
        // This mail's time is 500000 ms later than m0000's, which puts it first in the
        // newest-first list.
        server.sendMail(auth, CHARA, "m0001", STORY, "main.adv", "A letter from the ship", "Captain", 1700000500000L);
        start(intent);
        go(NameRegistrationActivity.class).findViewById(id("iv_registBtn")).performClick();
        go(StartActivity.class);
        // Ends the prologue through the reader's own end step, so StartActivity moves on to the
        // data load as it would after a played prologue.
        ScriptReader.getInstance().readScript(null, true);
        go(InitialDataLoadActivity.class);
        return go(MyPageActivity.class);
    }

    /**
     * Checks that the next started activity has the given class and starts it; next() is read up
     * to six times before the check.
     */
    static <T extends Activity> T go(Class<T> type) throws Exception {
        Intent intent = next();
        for (int i = 0; intent == null && i < 5; i++) intent = next(); // the first data load of a run is slow
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** My Page → mail button → the category (its tile) → the character → its mailbox. */
    MailBoxActivity mailbox() throws Exception {
        myPage().findViewById(id("iv_mailboxBtn")).performClick();
        // The category tile can be wrapped with its unread mark in a frame; the click then goes to
        // the frame's first child, the tile itself.
        View tile = ((ViewGroup) go(MailCategoryActivity.class).findViewById(id("mailCategoryContent"))).getChildAt(0);
        (tile instanceof ViewGroup ? ((ViewGroup) tile).getChildAt(0) : tile).performClick();
        ((ViewGroup) go(MailCategoryInfoActivity.class).findViewById(id("mail_category_info_content"))).getChildAt(0).performClick();
        return go(MailBoxActivity.class);
    }

    static ListView list(Activity a) {
        ListView list = a.findViewById(id("lv_mailList"));
        // Without a measure and a layout the list makes no row views, and getChildAt returns null
        // for the clicks and text checks.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * The row is a position in the list: 0 is the newest mail.
     */
    static MailDetailActivity open(MailBoxActivity box, int row) throws Exception {
        ListView list = list(box);
        list.performItemClick(list.getChildAt(row), row, 0);
        return go(MailDetailActivity.class);
    }

    @Test
    public void myPageMailButtonLeadsToACharactersMailboxNewestFirst() throws Exception {
        MyPageActivity my = myPage();
        assertEquals(View.VISIBLE, my.findViewById(id("uiv_mailBoxUnread")).getVisibility());
        my.findViewById(id("iv_mailboxBtn")).performClick();
        MailCategoryActivity categories = go(MailCategoryActivity.class);
        ViewGroup tiles = categories.findViewById(id("mailCategoryContent"));
        assertEquals(1, tiles.getChildCount()); // the one category, with its unread mark (a tile + mark frame)
        assertTrue(tiles.getChildAt(0) instanceof android.widget.FrameLayout);
        ((ViewGroup) tiles.getChildAt(0)).getChildAt(0).performClick();
        MailCategoryInfoActivity chars = go(MailCategoryInfoActivity.class);
        ViewGroup charTiles = chars.findViewById(id("mail_category_info_content"));
        assertEquals(2, charTiles.getChildCount()); // the character's tile and its unread mark
        charTiles.getChildAt(0).performClick();
        MailBoxActivity box = go(MailBoxActivity.class);
        assertEquals(CHARA, box.getIntent().getStringExtra("characterId"));
        ListView list = list(box);
        assertEquals(2, list.getCount());
        assertEquals("A letter from the ship", ((TextView) list.getChildAt(0).findViewById(id("tv_mailSubject"))).getText());
        // SimpleDateFormat uses the host's default time zone, so the expected text follows the
        // host the test runs on.
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").format(1700000500000L),
                ((TextView) list.getChildAt(0).findViewById(id("tv_receiveTime"))).getText().toString());
        assertEquals("An older letter", ((TextView) list.getChildAt(1).findViewById(id("tv_mailSubject"))).getText());
    }

    @Test
    public void aSyncReplyWithACharacterWithoutMailsStillSavesTheOtherMailsAndNews() throws Exception {
        MyPageActivity my = myPage();
        server.sendMail(auth, CHARA, "m0002", STORY, "main.adv", "A third letter", "Captain", 1700000900000L);
        // The saved sync data holds an empty mail object for character 00002 next to the news; the
        // update must still store m0002 and apply the news flag.
        MetaDataRequest row = new MetaDataRequest(); // the terminal's saved user data, with a character that has no mails
        row.setAuthCode(auth);
        row.setPath("r2/user_data/sync/");
        row.setValue(new JSONObject().put("mails", new JSONObject().put("00002", new JSONObject()))
                .put("news", new JSONObject().put("n1", new JSONObject().put("readend_flg", "1"))).toString());
        // Saved before checkUpdate so the update runs with this sync data present.
        SmapDatabase.getInstance().saveUserdataSync(row);
        new AppUpdateTask(my).checkUpdate(null, false);
        // Waits up to 100 rounds of 100 ms for m0002 to be stored; its mail id stays null until
        // then.
        for (int i = 0; i < 100 && SmapDatabase.getInstance().getMail(auth, "m0002").getMailId() == null; i++) run(100);
        assertEquals("A third letter", SmapDatabase.getInstance().getMail(auth, "m0002").getSubject());
        // The saved readend_flg "1" appears as read-end flag 1 on the first reward.
        assertEquals(1, LoadDataManager.getInstance().getRewards().get(0).getReadEndFlag());
    }

    @Test
    public void aMailDownloadsItsScenarioOpensAndIsThenRead() throws Exception {
        MailBoxActivity box = mailbox();
        MailDetailActivity mail = open(box, 0);
        assertNotNull(mail.getIntent().getStringExtra("filePath"));
        assertEquals("Captain", ((TextView) mail.findViewById(id("tv_fromLabel"))).getText().toString());
        assertEquals("We left the harbour at dawn.\nThe sea is calm and the crew sends greetings.",
                ((TextView) mail.findViewById(id("tv_mailText"))).getText().toString());
        // Gives the detail screen's posted work time to show the text layout and its ruled lines.
        run(100);
        assertEquals(View.VISIBLE, mail.findViewById(id("layout_text")).getVisibility());
        assertEquals(2, ((ViewGroup) mail.findViewById(id("layout_base"))).getChildCount()); // a ruled line per text line
        assertEquals(1, SmapDatabase.getInstance().getMail(auth, "m0001").getReadFlag());
        // Back in the mailbox the mail shows open; the older one still counts as unread on My Page.
        box.onResume();
        assertEquals(1, box.mails.get(0).getReadFlag());
        assertTrue(SmapDatabase.getInstance().hasUnreadMail(auth));
        // Opening the older mail as well leaves no unread mail.
        open(box, 1);
        assertFalse(SmapDatabase.getInstance().hasUnreadMail(auth));
        // A new My Page reads the unread state again, so the mark is gone.
        MyPageActivity my = start(MyPageActivity.class, new Intent(app(), MyPageActivity.class));
        assertEquals(View.GONE, my.findViewById(id("uiv_mailBoxUnread")).getVisibility());
    }

    @Test
    public void deleteAsksFirstAndTheMailStaysDeleted() throws Exception {
        MailBoxActivity box = mailbox();
        MailDetailActivity mail = open(box, 0);
        mail.findViewById(id("ib_deleteBtn")).performClick();
        // The negative button keeps the mail, and the detail screen stays open.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(mail.isFinishing());
        // Clears the first dialog so dialog() below returns the second confirmation.
        ShadowAlertDialog.reset();
        mail.findViewById(id("ib_deleteBtn")).performClick();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(mail.isFinishing());
        box.onResume();
        assertEquals(1, box.mails.size());
        assertEquals("m0000", box.mails.get(0).getMailId());
        // A new mailbox (as after a restart) reads the same: the deletion is stored.
        Intent again = new Intent(app(), MailBoxActivity.class).putExtra("characterId", CHARA);
        assertEquals(1, list(start(MailBoxActivity.class, again)).getCount());
    }

    @Test
    public void withoutNetworkTheDownloadErrorShowsAndTheMailboxStaysUsable() throws Exception {
        MailBoxActivity box = mailbox();
        // Only the next scenario/get/ request fails; the test treats this as having no network.
        server.failNext("scenario/get/", 0);
        ListView list = list(box);
        list.performItemClick(list.getChildAt(0), 0, 0);
        String failed = app().getString(app().getResources().getIdentifier("download_failed", "string", app().getPackageName()));
        for (int i = 0; i < 100 && !failed.equals(message(dialog())); i++) run(100); // first the progress, then the error
        assertEquals(failed, message(dialog()));
        // No detail screen starts after the failed download.
        assertNull(next());
        // The same row opens afterwards, because the failure covered only one request.
        open(box, 0);
    }

    /**
     * The notice the reader opens at a chapter end with a mail (ScriptReader.openMailNotification:
     * extra characterId); the player itself cannot run on this host, so the notice is opened as the
     * reader opens it, over the player that played the prologue.
     */
    @Test
    public void youveGotMailGoesToThatCharactersMailbox() throws Exception {
        myPage();
        Intent notice = new Intent(app(), YouHaveGotMailActivity.class).putExtra("characterId", CHARA);
        YouHaveGotMailActivity got = start(YouHaveGotMailActivity.class, notice);
        got.findViewById(id("iv_gotoMailBoxBtn")).performClick();
        // The notice closes itself when it leads on to the mailbox.
        assertTrue(got.isFinishing());
        MailBoxActivity box = go(MailBoxActivity.class);
        assertEquals(CHARA, box.getIntent().getStringExtra("characterId"));
        assertEquals("A letter from the ship", box.mails.get(0).getSubject());
    }
}
