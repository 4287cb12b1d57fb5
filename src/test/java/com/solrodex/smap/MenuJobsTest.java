/*
 * Drives the game's menu and information screens from a fresh process. Each test reaches a loaded
 * my page through first play, name registration and the initial data load. It then clicks views
 * looked up by resource name and checks which activity, URL, dialog text, clipboard content or
 * saved data follows. click chains into open, which takes the next started intent, asserts its
 * class and builds the activity with setup, so a wrong screen fails at the step that opened it.
 * The GameServer supplies accounts, invitation codes, news and pages, and post adds another player
 * or a purchase directly.
 */
package com.solrodex.smap;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.support.BgmManager;
import com.solrodex.smap.ui.BannerView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.GameServer;

/** The menu and the information screens, each reached from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * Set by boot before each test, with the server reset and the game's singletons cleared.
     */
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = boot();
    }

    /** Lets the background work a test started end within it (tasks outlive a test otherwise). */

    /** A new player's way to a loaded my page: first play, name registration (skipping the prologue as the debug tool does), data load. */
    static MyPageActivity myPage() throws Exception {
        // Starting the hand-off MyPageActivity as a new player leads on to name registration;
        // endCommonPrologue skips the prologue, the data-load screen follows, and the load ends on
        // a second MyPageActivity, which is returned.
        start(firstPlay());
        open(NameRegistrationActivity.class).endCommonPrologue();
        open(InitialDataLoadActivity.class);
        return open(MyPageActivity.class);
    }

    static MenuListActivity menu() throws Exception {
        // The menu button on the loaded my page starts the menu list.
        myPage().findViewById(id("ib_menuBtn")).performClick();
        return open(MenuListActivity.class);
    }

    /** Takes the next started activity, checks its class and starts it. */
    static <T extends Activity> T open(Class<T> type) throws Exception {
        // If await returns null, getComponent throws a NullPointerException and the test fails
        // here rather than on the assertion.
        Intent intent = await();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(start(intent));
    }

    /** Like next(), with time for the background work (downloads) to end: up to about 30 s. */
    static Intent await() throws Exception {
        // Each round gives the looper 100 ms and sleeps 10 ms in run plus 40 ms here, so 600
        // rounds take about 30 s of real time and 60 s of looper time; unlike next(), the count
        // does not pause while tasks are busy.
        for (int i = 0; i < 600; i++) {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) return intent;
            run(100);
            Thread.sleep(40);
        }
        return null;
    }

    static <T extends Activity> T click(Activity a, String view, Class<T> type) throws Exception {
        a.findViewById(id(view)).performClick();
        return open(type);
    }

    static String clickMessage(Activity a, String view) throws Exception {
        // The second dialog() call returns the same latest dialog once all work is idle so it can
        // be dismissed; resetting the shadow's record keeps it from being read as the next
        // message.
        a.findViewById(id(view)).performClick();
        String m = message(dialog());
        dialog().dismiss();
        org.robolectric.shadows.ShadowAlertDialog.reset();
        return m;
    }

    static String str(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    static String url(Activity a) {
        // Returns the URL last loaded into the screen's main WebView, as recorded by its shadow.
        return shadowOf((WebView) a.findViewById(id("wv_mainView"))).getLastLoadedUrl();
    }

    static String ownerId() {
        return ((SgpApplication) app()).getOwnerId();
    }

    /** A form POST to the stand-in server (setting up another player or a purchase). */
    static JSONObject post(String path, String form) throws Exception {
        // Closes the request body before reading the reply, then parses the whole reply as one
        // JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + GameServer.PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void menuEntriesOpenTheirScreensAndTheMovieReturns() throws Exception {
        // The menu stays the source for every click; each open asserts the screen and builds it
        // over the previous one.
        MenuListActivity menu = menu();
        click(menu, "iv_quickStartGuide", StartupGuideListActivity.class);
        click(menu, "iv_settings", SettingsActivity.class);
        click(menu, "iv_friendBonus", InviteActivity.class);
        click(menu, "iv_faq", FaqListActivity.class);
        click(menu, "iv_policies", PoliciesActivity.class);

        menu.findViewById(id("iv_openingMovie")).performClick();
        Intent intent = next();
        // The movie is opened from the menu with request_code 1.
        assertEquals(1, intent.getIntExtra("request_code", 0));
        OpeningMovieActivity movie = start(OpeningMovieActivity.class, intent);
        // The completion listener is invoked directly, since the shadow VideoView plays nothing;
        // completion finishes the movie without starting another screen, which the null from
        // next() shows.
        shadowOf((VideoView) movie.findViewById(id("videoView"))).getOnCompletionListener().onCompletion(null);
        assertTrue(movie.isFinishing());
        assertNull(next());
    }

    @Test
    public void settingsSaveSpeedAndBgmForThePlayerAndChangeTheName() throws Exception {
        SettingsActivity s = click(menu(), "iv_settings", SettingsActivity.class);
        // Each speed button stores its multiplier in ScenarioPrefs at once; the exact compare uses
        // a delta of 0.
        s.findViewById(id("iv_fastBtn")).performClick();
        assertEquals(PrefKeys.SPEED_MULTIPLIER_FAST, ScenarioPrefs.getInstance().getSpeedMultiplier(), 0);
        s.findViewById(id("iv_fullBtn")).performClick();
        assertEquals(PrefKeys.SPEED_MULTIPLIER_BATCH, ScenarioPrefs.getInstance().getSpeedMultiplier(), 0);
        s.findViewById(id("iv_nomalBtn")).performClick();
        assertEquals(PrefKeys.SPEED_MULTIPLIER_NORMAL, ScenarioPrefs.getInstance().getSpeedMultiplier(), 0);
        assertEquals(View.VISIBLE, s.findViewById(id("layout_bgm")).getVisibility()); // sound_type is "1"
        // The off and on buttons switch BGM through the BgmManager singleton.
        s.findViewById(id("iv_offBtn")).performClick();
        assertFalse(BgmManager.getInstance().isBgmEnabled());
        s.findViewById(id("iv_onBtn")).performClick();
        assertTrue(BgmManager.getInstance().isBgmEnabled());

        ((EditText) s.findViewById(id("et_lastName"))).setText("Lee");
        ((EditText) s.findViewById(id("et_firstName"))).setText("");
        // An empty first name gives the resource error text; the rejected name comes back in a
        // message that quotes it; an accepted change stores both names in ScenarioPrefs.
        assertEquals(str("dialog_msg_settings_name_change_error"), clickMessage(s, "iv_changeBtn"));
        ((EditText) s.findViewById(id("et_firstName"))).setText("Admin");
        assertEquals("The name \"Admin\" cannot be used.", clickMessage(s, "iv_changeBtn"));
        ((EditText) s.findViewById(id("et_firstName"))).setText("Kim");
        assertEquals(str("dialog_msg_settings_name_change"), clickMessage(s, "iv_changeBtn"));
        assertEquals("Kim", ScenarioPrefs.getInstance().getFirstName());
        assertEquals("Lee", ScenarioPrefs.getInstance().getLastName());
    }

    @Test
    public void policiesShowTheUnpackedPagesElseTheBundledOnes() throws Exception {
        PoliciesActivity p = click(menu(), "iv_policies", PoliciesActivity.class);
        File policy = new File(app().getFilesDir(), "policy");
        // Pages unpacked under files/policy are loaded as file URLs.
        assertEquals("file://" + policy + "/html_tou.html", url(click(p, "iv_termsOfUseBtn", TermsOfUseActivity.class)));
        assertEquals("file://" + policy + "/html_policy.html", url(click(p, "iv_privavyBtn", PrivacyPolicyActivity.class)));

        // Once the unpacked privacy page is deleted, the same button falls back to the copy
        // bundled in the assets.
        assertTrue(new File(policy, "html_policy.html").delete());
        assertEquals("file:///android_asset/html_policy.html", url(click(p, "iv_privavyBtn", PrivacyPolicyActivity.class)));
    }

    @Test
    public void guideAndFaqPagesComeFromTheServer() throws Exception {
        MenuListActivity menu = menu();
        StartupGuideListActivity guides = click(menu, "iv_quickStartGuide", StartupGuideListActivity.class);
        ((ListView) guides.findViewById(id("lv_startupGuideList"))).performItemClick(null, 0, 0);
        String page = url(open(StartupGuideDetailActivity.class));
        assertTrue(new String(Files.readAllBytes(new File(Uri.parse(page).getPath()).toPath())).contains("Getting started"));

        FaqListActivity faqs = click(menu, "iv_faq", FaqListActivity.class);
        ListView list = faqs.findViewById(id("lv_faqList"));
        // A null convertView builds a fresh row, whose picture is decoded from content/<imageName>
        // in the files directory.
        View row = list.getAdapter().getView(0, null, list);
        ImageView image = row.findViewById(id("iv_faqImage"));
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // a recycled row whose item's image file is gone shows no picture
        FaqItem item = (FaqItem) list.getAdapter().getItem(0);
        assertTrue(new File(app().getFilesDir(), "content/" + item.getImageName()).delete());
        // Passing the row back reuses it; with its image file gone, the row's drawable must hold
        // no bitmap rather than keep the old picture.
        assertSame(row, list.getAdapter().getView(0, row, list));
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        list.performItemClick(null, 0, 0);
        page = url(open(FaqDetailActivity.class));
        assertTrue(new String(Files.readAllBytes(new File(Uri.parse(page).getPath()).toPath())).contains("downloaded once"));
    }

    @Test
    public void faqMailtoLinkOpensTheMailInquiry() throws Exception {
        myPage();
        // A link whose scheme is the package name and whose host is mailto resolves through the
        // manifest to FaqDetailActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app().getPackageName() + "://mailto"));
        assertEquals(FaqDetailActivity.class.getName(),
                app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The FAQ screen turns this link into a SENDTO mail to the inquiry address, with the
        // invite code in the body, and then finishes itself.
        FaqDetailActivity faq = start(FaqDetailActivity.class, link);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(str("inquiry_mail_address"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(faq.getInviteCode()));
        assertTrue(faq.isFinishing());
    }

    @Test
    public void inviteShowsCopiesSharesAndRegistersAFriendsCode() throws Exception {
        InviteActivity invite = click(menu(), "iv_friendBonus", InviteActivity.class);
        // The invite screen shows the invitation code the server keeps on this player's account.
        String code = server.account(ownerId()).get("invitationCode");
        assertEquals(code, ((EditText) invite.findViewById(id("et_inviteCode"))).getText().toString());
        assertEquals(str("dialog_msg_invite_copy_complete"), clickMessage(invite, "iv_copyBtn"));
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The share buttons start views of the resource URL and of a tweet-intent URL, and a mail
        // whose text holds the code.
        invite.findViewById(id("iv_facebookBtn")).performClick();
        assertEquals(str("share_facebook_top"), next().getDataString());
        invite.findViewById(id("iv_twitterBtn")).performClick();
        assertTrue(next().getDataString().startsWith("https://twitter.com/intent/tweet?text=") );
        invite.findViewById(id("iv_mailBtn")).performClick();
        assertTrue(next().getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // Creates a second player and records a purchase for this player, because a code is
        // accepted only from a player who has bought a scenario.
        String friend = post("term/create/", "identifier=2").getJSONObject("entry").getString("invitationCode");
        post("purchase/scenario/", "identifier=2&authCode=" + ownerId() + "&sid=pirep.scenario.00001.02&signatureItems=%7B%7D&signature=");
        ((EditText) invite.findViewById(id("et_invitationCode"))).setText(friend);
        // The first registration unlocks the photo bonus; the same code entered again reports that
        // the accounts are already linked.
        assertEquals(str("dialog_msg_invite_photo_unlock"), clickMessage(invite, "iv_okBtn"));
        assertEquals(str("dialog_msg_invite_linked_error"), clickMessage(invite, "iv_okBtn"));
        invite.findViewById(id("iv_bonusBtn")).performClick();
        assertEquals(PhotoBonusActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void inviteResultsForWrongOwnUnboughtAndFailedRegistrations() throws Exception {
        InviteActivity invite = click(menu(), "iv_friendBonus", InviteActivity.class);
        EditText input = invite.findViewById(id("et_invitationCode"));
        // An empty field, an unknown code and the player's own code all give the input error.
        assertEquals(str("dialog_msg_invite_id_input_error"), clickMessage(invite, "iv_okBtn")); // nothing entered
        input.setText("ZZZZZZZZ");
        assertEquals(str("dialog_msg_invite_id_input_error"), clickMessage(invite, "iv_okBtn"));
        input.setText(server.account(ownerId()).get("invitationCode"));
        assertEquals(str("dialog_msg_invite_id_input_error"), clickMessage(invite, "iv_okBtn"));
        input.setText(post("term/create/", "identifier=2").getJSONObject("entry").getString("invitationCode"));
        // A valid code from a player with no purchase gives the not-bought error.
        assertEquals(str("dialog_msg_invite_notbuy_error"), clickMessage(invite, "iv_okBtn"));
        // A 503 on the invitation call gives the generic platform error text.
        server.failNext("invitation/index/", 503);
        assertEquals(str("SGP_MSG_ERR_OTHER"), clickMessage(invite, "iv_okBtn"));
    }

    @Test
    public void newsListMarksUnreadAndReadingIsSaved() throws Exception {
        MyPageActivity my = myPage();
        assertEquals("Welcome", ((TextView) my.findViewById(id("tv_news"))).getText().toString());
        NewsListActivity list = click(my, "iv_news", NewsListActivity.class);
        ListView lv = list.findViewById(id("lv_newsList"));
        // Read status 0 marks unread news, which the row shows with the unread background.
        assertEquals(0, ((Mail) lv.getItemAtPosition(0)).getReadStatus());
        assertEquals("Welcome", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id("tv_newsItem"))).getText().toString());
        assertNewsBackground(lv, "x02_04_newsbase_unread");

        lv.performItemClick(null, 0, 0);
        // Builds the detail screen straight from the started intent so that it can be paused
        // later.
        ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class, next()).setup();
        assertTrue(new String(Files.readAllBytes(new File(Uri.parse(url(detail.get())).getPath()).toPath())).contains("first chapter"));
        // Opening the detail marks the item read, so a freshly built row now gets the plain
        // background.
        assertNewsBackground(lv, "x02_04_newsbase");
        detail.pause(); // leaving a screen saves the user data
        String saved = SmapDatabase.getInstance().getUserdataValue(ownerId(), "r2/user_data/sync/");
        // The saved user data is JSON in which news n1 carries readend_flg 1.
        assertEquals(1, new JSONObject(saved).getJSONObject("news").getJSONObject("n1").getInt("readend_flg"));
    }

    static void assertNewsBackground(ListView lv, String drawable) {
        // Builds a new row for position 0 each time, so the background reflects the item's current
        // read status.
        View row = lv.getAdapter().getView(0, null, lv);
        int res = app().getResources().getIdentifier(drawable, "drawable", app().getPackageName());
        assertEquals(res, shadowOf(row.findViewById(id("tv_newsItem")).getBackground()).getCreatedFromResId());
    }

    @Test
    public void myPageNewsTouchOpensTheNewsOncePerTouchAndOnlyWhenThereIsNews() throws Exception {
        MyPageActivity my = myPage();
        View news = my.findViewById(id("tv_news"));
        // A touch down then up opens the news detail for n1; the null from next() shows that the
        // second event started nothing more.
        touch(news);
        news.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("n1", open(NewsDetailActivity.class).getIntent().getStringExtra("newsId"));
        assertNull(next());
        // Opening the news also marks the first entry in the rewards list as read.
        assertEquals(1, LoadDataManager.getInstance().getRewards().get(0).getReadStatus());

        // With the rewards list empty, a touch on the news field opens nothing.
        LoadDataManager.getInstance().getRewards().clear();
        touch(news);
        assertNull(next());
    }

    @Test
    public void aFooterButtonHeldPastTheLongPressTimeoutStillOpensTheMenu() throws Exception {
        MyPageActivity my = myPage();
        View button = my.findViewById(id("ib_menuBtn"));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Down and up are sent to the activity at the button's centre in window coordinates, with
        // longer than the long-press timeout between them.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        my.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        run(ViewConfiguration.getLongPressTimeout() + 100);
        my.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Intent menu = next();
        assertNotNull(menu);
        assertEquals(MenuListActivity.class.getName(), menu.getComponent().getClassName());
    }

    @Test
    public void myPageCountriesMenShareAppLinkAndBanner() throws Exception {
        MyPageActivity my = myPage();
        assertNotNull(((android.widget.ImageView) click(my, "iv_countriesBtn", CountriesActivity.class)
                .findViewById(id("iv_countries"))).getDrawable());
        my.onResume(); // back on my page: the double-tap guard is reset
        assertNotNull(((android.widget.ImageView) click(my, "iv_menBtn", MenActivity.class)
                .findViewById(id("iv_men"))).getDrawable());

        String[][] buttons = { { "iv_facebookBtn", "share_facebook_top" }, { "iv_likeBtn", "share_facebook_like" },
                { "bv_Banner", "banner_url_see_all_apps" } };
        for (String[] b : buttons) {
            my.findViewById(id(b[0])).performClick();
            // b[0] serves as the assertion message, naming the button whose URL did not match.
            assertEquals(b[0], str(b[1]), next().getDataString());
        }
        // Resets the double-tap guard again before the next round of clicks.
        my.onResume();
        my.findViewById(id("iv_applinkBtn")).performClick();
        assertEquals(str("applink_url"), next().getDataString());
        my.findViewById(id("iv_twitterBtn")).performClick();
        // The tweet URL carries this player's invite code.
        assertTrue(next().getDataString().contains(my.getInviteCode()));
        my.findViewById(id("iv_mailBtn")).performClick();
        assertEquals(Intent.ACTION_SENDTO, next().getAction());

        BannerView banner = my.findViewById(id("bv_Banner"));
        shadowOf(banner).clearWasInvalidated();
        // Scrolling the page invalidates the banner, which the shadow records after its flag was
        // cleared.
        my.findViewById(id("osv_scrollView")).scrollTo(0, 50);
        assertTrue(shadowOf(banner).wasInvalidated());
    }
}
