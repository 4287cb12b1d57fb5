/*
 * Robolectric tests that drive the photo screens the way a user would. Each test boots the local
 * game server through Flow.boot, reaches a loaded My page with myPage, then moves between screens
 * by clicking views and starting whatever intent next() returns. The helpers build on one another:
 * myPage, then photos, then enlargeStoryStill, with row forcing a layout so list children exist.
 * Server-side state is seeded with post() before the data load, and purchases added to
 * InAppBillingService are cleared after each test. Downloads finish asynchronously, so tests poll
 * run(100) until the cached thumbnail file appears.
 */
package com.solrodex.smap;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.solrodex.Flow;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.loader.LoadDataManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

/** Photos: categories, a character's stills and albums, enlarge and save, invitation bonus stills; each from the start. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    /**
     * Scenario product bought over HTTP in myPage(true); its still ev_00001_02 is the one story
     * still the tests expect.
     */
    static final String PAID_SCENARIO = "pirep.scenario.00001.02";
    /**
     * Album product that tests add as a billing purchase and later look up with findGroup to read
     * its purchased flag.
     */
    static final String ALBUM = "pirep.album.00001.01";
    GameServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the state Flow.boot sets up rather than
        // from an earlier test's server.
        server = Flow.boot();
    }

    @After
    public void tearDown() {
        // Purchases are registered through a static call, so without clearing them here an album
        // bought in one test would count as owned in the next.
        InAppBillingService.clearPurchases();
    }

    /**
     * A new user past the name entry and the common prologue, on a loaded My page. With
     * {@code friends}, before the data is loaded the user has bought the paid scenario, obtained its
     * still (ev_00001_02), invited a friend and been invited by one.
     */
    static MyPageActivity myPage(boolean friends) throws Exception {
        // Everything in the friends branch is posted before the data load below, so the loaded My
        // page already reflects the purchase, still and invitations.
        start(firstPlay());
        if (friends) {
            SgpApplication app = (SgpApplication) app();
            // Every call on behalf of this user is authorised with the same form prefix built from
            // the owner id.
            String auth = "identifier=2&authCode=" + app.getOwnerId();
            post("purchase/scenario/", auth + "&sid=" + PAID_SCENARIO + "&signatureItems=%7B%7D&signature=s");
            post("still/set/", auth + "&pid=ev_00001_02");
            // Another account registers with this user's game id as its invitation code, which
            // makes this user an inviter.
            post("term/create/", "invitationCode=" + app.getGameId());
            // A second account is created and its own invitation code read from the response's
            // entry object.
            String friend = new JSONObject(post("term/create/", "termId=friend")).getJSONObject("entry").getString("invitationCode");
            // Recording that code as this user's inviter makes the user an invitee too, so both
            // bonus categories have content.
            post("invitation/index/", auth + "&invite_id=" + friend);
        }
        NameRegistrationActivity reg = start(NameRegistrationActivity.class, next());
        reg.endCommonPrologue(); // what the prologue's end does
        start(next());
        Intent intent = next(); // the first data load can take a while
        // The first next() can come back null while loading is still running, so it is asked once
        // more before starting My page.
        intent = intent != null ? intent : next();
        return (MyPageActivity) start(intent);
    }

    static String post(String path, String form) throws Exception {
        // Every call goes to the local GameServer on its fixed port; the form is sent as the body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + GameServer.PORT + "/" + path).openConnection();
        // Enabling output makes the connection send a POST with the form written below.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Status codes of 400 and above are read from the error stream, so a failed call returns
        // the server's body as text instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** My page → photo button → categories → the category → its character: the character's photos. */
    static PhotoDetailActivity photos(MyPageActivity my) throws Exception {
        // The route always takes the first category tile and then its first character.
        my.findViewById(id("iv_photoBtn")).performClick();
        PhotoCategoryActivity categories = (PhotoCategoryActivity) start(next());
        ViewGroup tiles = categories.findViewById(id("photoCategoryContent"));
        tiles.getChildAt(0).performClick();
        PhotoCategoryInfoActivity characters = (PhotoCategoryInfoActivity) start(next());
        ((ViewGroup) characters.findViewById(id("photo_category_info_content"))).getChildAt(0).performClick();
        PhotoDetailActivity detail = (PhotoDetailActivity) start(next());
        // Lets the detail screen's list fill before callers inspect it.
        run(100);
        return detail;
    }

    static View row(ListView list, int pos) throws InterruptedException {
        // A ListView creates no child views until measured and laid out, so a fixed 480 by 800
        // layout is forced on every call.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // getChildAt counts visible children only, so pos must fall within the rows that fit on
        // the 480 by 800 layout.
        return list.getChildAt(pos);
    }

    static String text(View v, String name) {
        return ((TextView) v.findViewById(id(name))).getText().toString();
    }

    @Test
    public void photoButtonLeadsThroughCategoriesToACharactersStoryAndCollectionTabs() throws Exception {
        MyPageActivity my = myPage(true);
        // With a still obtained and the album not yet viewed, My page shows the unread mark.
        assertEquals(View.VISIBLE, my.findViewById(id("uiv_albumUnread")).getVisibility());

        PhotoDetailActivity detail = photos(my);
        assertEquals("Photos of Bart", text(detail.getWindow().getDecorView(), "tv_pagetitle"));
        ListView list = detail.findViewById(id("lv_photo"));
        Spinner spinner = detail.findViewById(id("spn_scenarioSelect"));
        assertEquals("All Photos", spinner.getSelectedItem());
        // Only the one still obtained through the purchased scenario is listed under All Photos.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("On the shore", text(row(list, 0), "tv_photoTitle"));
        assertEquals("Bart Landfall", text(row(list, 0), "tv_categoryTitle")); // the scenario's title
        // The still has not been opened, so its row carries the unread mark.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(id("uiv_photoUnread")).getVisibility());

        detail.findViewById(id("iv_collectionBtn")).performClick();
        // Switching to the collection tab refills the spinner; entry 1 is the character's album.
        assertEquals("Bart's album", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        // Selecting an entry reloads the list asynchronously before the row is read.
        run(100);
        assertEquals("Bart's album", text(row(list, 0), "tv_categoryTitle"));
        assertEquals("On deck", text(row(list, 0), "tv_photoTitle"));
    }

    /** The story still's row, tapped until the enlarged still opens (its scenario is fetched first). */
    static PhotoEnlargeActivity enlargeStoryStill(PhotoDetailActivity detail) throws Exception {
        ListView list = detail.findViewById(id("lv_photo"));
        // The first tap only starts fetching the scenario and extracting its still.
        row(list, 0).performClick();
        File thumbnail = new File(detail.getCacheDir(), "stillCache/Thumbnail/ev_00001_02.png");
        // Polls for up to 100 rounds of run(100) until the thumbnail file is written, then runs
        // once more so the row rebinds with the image.
        for (int i = 0; i < 100 && !thumbnail.exists(); i++) {
            run(100);
        }
        run(100);
        Bitmap shown = ((BitmapDrawable) ((ImageView) row(list, 0)
                .findViewById(id("iv_photo"))).getDrawable()).getBitmap();
        // The row's bitmap must equal the cached thumbnail decoded from disk, showing the list
        // uses the file just written.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(thumbnail.getPath()))); // the list shows it
        // The second tap, with the still now on disk, opens the enlarged view.
        row(list, 0).performClick();
        Intent intent = next();
        assertEquals("story", intent.getStringExtra("still_type"));
        return (PhotoEnlargeActivity) start(intent);
    }

    @Test
    public void aStoryStillNotYetExtractedIsFetchedWithItsScenarioThenOpensEnlarged() throws Exception {
        PhotoDetailActivity detail = photos(myPage(true));
        // Confirms the thumbnail is absent beforehand, so the later existence checks prove the
        // fetch created it.
        assertFalse(new File(detail.getCacheDir(), "stillCache/Thumbnail/ev_00001_02.png").exists());
        PhotoEnlargeActivity enlarge = enlargeStoryStill(detail);
        // Besides the thumbnail, the full-size still is cached too.
        assertTrue(new File(detail.getCacheDir(), "stillCache/ev_00001_02.png").exists());
        assertEquals("ev_00001_02", enlarge.getIntent().getStringExtra("photo_still_id"));
    }

    @Test
    public void theEnlargedStillFillsTheScreenATapShowsTitleAndMessageAndSaveReachesTheGallery() throws Exception {
        PhotoEnlargeActivity enlarge = enlargeStoryStill(photos(myPage(true)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) enlarge
                .findViewById(id("iv_main"))).getDrawable()).getBitmap();
        DisplayMetrics screen = enlarge.getResources().getDisplayMetrics();
        // The enlarged bitmap is scaled to exactly the screen's pixel width and height.
        assertEquals(screen.widthPixels, shown.getWidth());
        assertEquals(screen.heightPixels, shown.getHeight());
        // The title bar starts hidden; one tap on the image shows it.
        assertEquals(View.GONE, enlarge.findViewById(id("titleBar")).getVisibility());

        enlarge.findViewById(id("iv_main")).performClick();
        assertEquals(View.VISIBLE, enlarge.findViewById(id("titleBar")).getVisibility());
        assertEquals("On the shore", text(enlarge.getWindow().getDecorView(), "tv_pagetitle"));
        assertEquals("Land ahead.", text(enlarge.getWindow().getDecorView(), "tv_msg"));

        enlarge.findViewById(id("ib_saveBtn")).performClick();
        // Saving confirms with a dialog whose message is checked before the gallery is queried.
        assertEquals("The photo was saved to the gallery.", message(dialog()));
        try (Cursor c = enlarge.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            // The gallery's first image row is taken as the saved picture; its file name starts
            // with the still id.
            assertTrue(c.moveToFirst());
            File picture = new File(c.getString(0));
            assertTrue(picture.getName().startsWith("pirep_ev_00001_02_"));
            assertNotNull(BitmapFactory.decodeFile(picture.getPath())); // the gallery entry is the saved picture
        }
        Bundle state = new Bundle();
        enlarge.onSaveInstanceState(state);
        assertEquals("ev_00001_02", state.getString("photo_still_id")); // kept under its own key for a re-creation
    }

    /** Lets the device have Play, so that billing binds the stand-in (which answers unpaid). */
    static void play() {
        // Registers a service under the Play package name with a filter for ACTION_BIND, so the
        // app's billing bind resolves to InAppBillingService.
        ComponentName play = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(app().getPackageManager()).addIntentFilterForService(play, new IntentFilter(InAppBillingService.ACTION_BIND));
    }

    @Test
    public void anAlbumNotBoughtIsNotBoughtWhenBillingAnswersUnpaid() throws Exception {
        play();
        MyPageActivity my = myPage(false);
        // With no friends setup nothing has been bought or obtained, so the unread mark stays
        // hidden.
        assertEquals(View.GONE, my.findViewById(id("uiv_albumUnread")).getVisibility()); // nothing unseen: no album bought, no still obtained
        PhotoDetailActivity detail = photos(my);
        detail.findViewById(id("iv_collectionBtn")).performClick();
        ListView list = detail.findViewById(id("lv_photo"));
        // With no price details from billing the price label is left empty.
        assertEquals("", text(row(list, 0), "tv_priceLabel")); // billing gives no price details
        row(list, 0).performClick();
        // An unpaid answer ends in the generic error message from the loaded config.
        assertEquals(detail.mConfig.getString("SGP_MSG_ERR_OTHER"), message(dialog()));
        // The purchased flag stays 0 and no album still is downloaded.
        assertEquals(0, LoadDataManager.getInstance().findGroup(ALBUM).getPurchasedFlg());
        assertFalse(new File(detail.getCacheDir(), "stillCache/al_00001_01.png").exists());
    }

    @Test
    public void anAlbumBoughtIsRegisteredDownloadedAndListed() throws Exception {
        play();
        // Added before My page loads, so billing reports the album as already owned.
        InAppBillingService.addPurchase(ALBUM);
        PhotoDetailActivity detail = photos(myPage(false));
        detail.findViewById(id("iv_collectionBtn")).performClick();
        ListView list = detail.findViewById(id("lv_photo"));
        row(list, 0).performClick();
        File thumbnail = new File(detail.getCacheDir(), "stillCache/Thumbnail/al_00001_01.png");
        // Polls until the album thumbnail is cached, as in enlargeStoryStill.
        for (int i = 0; i < 100 && !thumbnail.exists(); i++) {
            run(100);
        }
        run(100);
        // Several dialogs may have been shown, so any AlertDialog with the completion message is
        // accepted.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof AlertDialog && "Purchase complete.".equals(message((AlertDialog) d))));
        assertEquals(1, LoadDataManager.getInstance().findGroup(ALBUM).getPurchasedFlg());
        assertTrue(LoadDataManager.getInstance().hasUnread()); // its still is not seen yet: My page's mark blinks
        row(list, 0).performClick();
        Intent intent = next();
        // Once bought, tapping the row opens the enlarged view as an album still carrying the
        // album's product id.
        assertEquals("album", intent.getStringExtra("still_type"));
        assertEquals(ALBUM, intent.getStringExtra("photo_product_id"));
    }

    /** The photo list (started by nothing in the code): one row per character and the bonus row last. */
    static PhotoInfoActivity photoInfo() {
        // Started directly with an explicit intent, since no screen in the tests leads to it.
        return start(PhotoInfoActivity.class, new Intent(app(), PhotoInfoActivity.class));
    }

    @Test
    public void thePhotoListShowsItsCharactersAndTheBonusRow() throws Exception {
        myPage(false);
        PhotoInfoActivity info = photoInfo();
        ListView list = info.findViewById(id("lv_photoList"));
        // Two rows: the single character and the bonus row last.
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(row(list, 1).findViewById(id("iv_photo")));
        // Clicking the bonus row as a list item starts nothing; only its image opens the bonus
        // screen, as done later with row(rows, 1).
        list.performItemClick(row(list, 1), 1, 0); // the bonus row outside its image: nothing
        assertNull(shadowOf(app()).getNextStartedActivity());
        list.performItemClick(row(list, 0), 0, 0);
        Intent intent = next();
        assertEquals(PhotoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The character row opens the detail screen for character 00001.
        assertEquals("00001", intent.getStringExtra("characterId"));
    }

    @Test
    public void bonusStillsAreFilteredByInviterAndInviteeAndOpenEnlargedMarkedSeen() throws Exception {
        myPage(true);
        // the stills' download answers a login challenge from their own host alone
        assertNull(Authenticator.requestPasswordAuthentication("elsewhere.example", null, 80, "http", "", "basic"));
        assertNotNull(Authenticator.requestPasswordAuthentication("127.0.0.1", null, GameServer.PORT, "http", "", "basic"));
        ListView rows = photoInfo().findViewById(id("lv_photoList"));
        row(rows, 1).findViewById(id("iv_photo")).performClick();
        PhotoBonusActivity bonus = (PhotoBonusActivity) start(next());
        run(100);
        Spinner spinner = bonus.findViewById(id("spn_categorySelect"));
        ListView list = bonus.findViewById(id("lv_bonusInviter"));
        // Three filter entries; the unfiltered list shows two stills, one for the inviter and one
        // for the invitee side.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals(2, list.getAdapter().getCount());
        spinner.setSelection(2); // invitee
        run(100);
        // Filtering to invitee leaves one still, still marked unread.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(id("uiv_photoUnread")).getVisibility());

        row(list, 0).performClick();
        Intent intent = next();
        assertEquals("invitee", intent.getStringExtra("still_type"));
        assertEquals("inv_extra01", intent.getStringExtra("photo_still_id"));
        start(intent);
        // Starting the enlarged view marks the bonus still as read.
        assertFalse(LoadDataManager.getInstance().findBannerB("inv_extra01").isUnread());
    }

    @Test
    public void aMigratedReadEndMarksTheScenarioReadNotItsSaleStatus() throws Exception {
        // Built in memory without the server: one scenario s1 inside one chapter, set as the only
        // category.
        ScenarioItem item = ScenarioItem.fromJson(new JSONObject("{\"id\":\"s1\"}"));
        Chapter chapter = new Chapter();
        chapter.setScenarios(new ArrayList<ScenarioItem>(List.of(item)));
        LoadDataManager.getInstance().setCategories(List.of(chapter));
        // markItemRead returns true when it finds the id, then sets the read-end flag to 1 while
        // the sale status stays 0.
        assertTrue(LoadDataManager.getInstance().markItemRead("s1"));
        assertEquals(1, item.getReadEndFlag());
        assertEquals(0, item.getStatus()); // still on sale
    }
}
