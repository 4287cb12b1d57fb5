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
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.resources.ScriptReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.GameServer;

/** The mail jobs (issue 8), each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
    static final String CHARA = "00001", STORY = "pirep.scenario.00001.01";
    GameServer server;
    String auth;

    @Before
    public void setUp() {
        server = Flow.boot();
        // The host has no media decoder: every sound "plays" for a second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * A new user to My Page with its data, the server having sent two mails (m0001, the story's
     * MAIL tag, newest). The host cannot draw the player's surface, so the prologue goes to its end
     * by the reader's own end-of-script step (no line of it is read).
     */
    MyPageActivity myPage() throws Exception {
        Intent intent = firstPlay();
        auth = ((SgpApplication) app()).getOwnerId();
        server.sendMail(auth, CHARA, "m0000", STORY, "main.adv", "An older letter", "Captain", 1700000000000L);
        server.sendMail(auth, CHARA, "m0001", STORY, "main.adv", "A letter from the ship", "Captain", 1700000500000L);
        start(intent);
        start(NameRegistrationActivity.class, next()).findViewById(id("iv_registBtn")).performClick();
        start(StartActivity.class, next());
        ScriptReader.getInstance().readScript(null, true);
        start(InitialDataLoadActivity.class, next());
        return start(MyPageActivity.class, next());
    }

    static <T extends Activity> T go(Class<T> type) throws Exception {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** My Page → mail button → the category (its tile) → the character → its mailbox. */
    MailBoxActivity mailbox() throws Exception {
        myPage().findViewById(id("iv_mailboxBtn")).performClick();
        View tile = ((ViewGroup) go(MailCategoryActivity.class).findViewById(id("mailCategoryContent"))).getChildAt(0);
        (tile instanceof ViewGroup ? ((ViewGroup) tile).getChildAt(0) : tile).performClick();
        ((ViewGroup) go(MailCategoryInfoActivity.class).findViewById(id("mail_category_info_content"))).getChildAt(0).performClick();
        return go(MailBoxActivity.class);
    }

    static ListView list(Activity a) {
        ListView list = a.findViewById(id("lv_mailList"));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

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
        assertEquals("An older letter", ((TextView) list.getChildAt(1).findViewById(id("tv_mailSubject"))).getText());
    }
}
