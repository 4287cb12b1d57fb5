package com.solrodex.smap;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.solrodex.Flow;
import com.solrodex.sgp.SgpApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import server.GameServer;

/** Photos: categories, a character's stills and albums, enlarge and save, invitation bonus stills; each from the start. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    static final String PAID_SCENARIO = "pirep.scenario.00001.02";
    static final String ALBUM = "pirep.album.00001.01";
    GameServer server;

    @Before
    public void setUp() throws Exception {
        // The game's singletons outlive a test in Robolectric's class loader: each test starts without them.
        for (String name : new String[] { "loader.LoadDataManager", "loader.SmapDatabase", "loader.StillCacheManager",
                "support.GlobalPreferences", "support.BgmManager", "scenario.ScenarioPrefs", "scenario.resources.ScenarioPrefs" }) {
            java.lang.reflect.Field f = Class.forName("com.solrodex.smap." + name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field done = com.solrodex.smap.loader.LoadDataManager.class.getDeclaredField("callbackDone");
        done.setAccessible(true);
        done.set(null, false);
        PhotoDetailActivity.isPurchasePending = false;
        PhotoDetailActivity.isLoadRequested = false;
        server = Flow.boot();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void tearDown() {
        InAppBillingService.clearPurchases();
    }

    /**
     * A new user past the name entry and the common prologue, on a loaded My page. With
     * {@code friends}, before the data is loaded the user has bought the paid scenario, obtained its
     * still (ev_00001_02), invited a friend and been invited by one.
     */
    static MyPageActivity myPage(boolean friends) throws Exception {
        start(firstPlay());
        if (friends) {
            SgpApplication app = (SgpApplication) app();
            String auth = "identifier=2&authCode=" + app.getOwnerId();
            post("purchase/scenario/", auth + "&sid=" + PAID_SCENARIO + "&signatureItems=%7B%7D&signature=s");
            post("still/set/", auth + "&pid=ev_00001_02");
            post("term/create/", "invitationCode=" + app.getGameId());
            String friend = new org.json.JSONObject(post("term/create/", "termId=friend")).getJSONObject("entry").getString("invitationCode");
            post("invitation/index/", auth + "&invite_id=" + friend);
        }
        NameRegistrationActivity reg = start(NameRegistrationActivity.class, next());
        reg.endCommonPrologue(); // what the prologue's end does
        start(next());
        Intent intent = next(); // the first data load can take a while
        intent = intent != null ? intent : next();
        return (MyPageActivity) start(intent);
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + GameServer.PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** My page → photo button → categories → the category → its character: the character's photos. */
    static PhotoDetailActivity photos(MyPageActivity my) throws Exception {
        my.findViewById(id("iv_photoBtn")).performClick();
        PhotoCategoryActivity categories = (PhotoCategoryActivity) start(next());
        ViewGroup tiles = categories.findViewById(id("photoCategoryContent"));
        tiles.getChildAt(0).performClick();
        PhotoCategoryInfoActivity characters = (PhotoCategoryInfoActivity) start(next());
        ((ViewGroup) characters.findViewById(id("photo_category_info_content"))).getChildAt(0).performClick();
        PhotoDetailActivity detail = (PhotoDetailActivity) start(next());
        run(100);
        return detail;
    }

    static View row(ListView list, int pos) throws InterruptedException {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(pos);
    }

    static String text(View v, String name) {
        return ((TextView) v.findViewById(id(name))).getText().toString();
    }

    @Test
    public void photoButtonLeadsThroughCategoriesToACharactersStoryAndCollectionTabs() throws Exception {
        MyPageActivity my = myPage(true);
        assertEquals(View.VISIBLE, my.findViewById(id("uiv_albumUnread")).getVisibility());

        PhotoDetailActivity detail = photos(my);
        assertEquals("Photos of Bart", text(detail.getWindow().getDecorView(), "tv_pagetitle"));
        ListView list = detail.findViewById(id("lv_photo"));
        Spinner spinner = detail.findViewById(id("spn_scenarioSelect"));
        assertEquals("All Photos", spinner.getSelectedItem());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("On the shore", text(row(list, 0), "tv_photoTitle"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(id("uiv_photoUnread")).getVisibility());

        detail.findViewById(id("iv_collectionBtn")).performClick();
        assertEquals("Bart's album", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        run(100);
        assertEquals("Bart's album", text(row(list, 0), "tv_categoryTitle"));
        assertEquals("On deck", text(row(list, 0), "tv_photoTitle"));
    }

    /** The story still's row, tapped until the enlarged still opens (its scenario is fetched first). */
    static PhotoEnlargeActivity enlargeStoryStill(PhotoDetailActivity detail) throws Exception {
        ListView list = detail.findViewById(id("lv_photo"));
        row(list, 0).performClick();
        java.io.File thumbnail = new java.io.File(detail.getCacheDir(), "stillCache/Thumbnail/ev_00001_02");
        for (int i = 0; i < 100 && !thumbnail.exists(); i++) {
            run(100);
        }
        run(100);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) row(list, 0)
                .findViewById(id("iv_photo"))).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(android.graphics.BitmapFactory.decodeFile(thumbnail.getPath()))); // the list shows it
        row(list, 0).performClick();
        Intent intent = next();
        assertEquals("story", intent.getStringExtra("still_type"));
        return (PhotoEnlargeActivity) start(intent);
    }

    @Test
    public void aStoryStillNotYetExtractedIsFetchedWithItsScenarioThenOpensEnlarged() throws Exception {
        PhotoDetailActivity detail = photos(myPage(true));
        assertFalse(new java.io.File(detail.getCacheDir(), "stillCache/Thumbnail/ev_00001_02").exists());
        PhotoEnlargeActivity enlarge = enlargeStoryStill(detail);
        assertTrue(new java.io.File(detail.getCacheDir(), "stillCache/ev_00001_02").exists());
        assertEquals("ev_00001_02", enlarge.getIntent().getStringExtra("photo_still_id"));
    }
}
