/*
 * Exercises the app's network requests against the local GameServer: bookmark upload and fetch,
 * incentive registration with a retry after a failed call, sending the read ends and stills kept
 * in the old user-data tables, and photo purchase registration. setUp starts the server, mounts
 * external storage, opens the SmapDatabase singleton and creates a term whose authCode the later
 * requests send. Replies arrive through callbacks, so post and await idle the main looper and
 * sleep until a reference is set or a condition holds.
 */
package com.solrodex.smap.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.loader.UserDataDbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.GameServer;

/** The content requests against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestsTest {
    /**
     * Base address of the local server; every request path is appended to it.
     */
    private static final String BASE = "http://127.0.0.1:18765/";
    private SgpApplication app;
    private SmapDatabase db;
    private String auth;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (SgpApplication) RuntimeEnvironment.getApplication();
        SmapDatabase.init(app);
        db = SmapDatabase.getInstance();
        db.openDatabase(app);
        // The term is created first, while auth is still null, and the authCode in its reply's
        // entry becomes the credential for the rest of the test.
        auth = post("term/create/").getJSONObject("entry").getString("authCode");
    }

    private JSONObject post(String path, String... keyValues) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("identifier", "2"));
        params.add(new BasicNameValuePair("authCode", auth));
        params.add(new BasicNameValuePair("termId", "term1"));
        // Extra parameters come as key, value pairs; an odd count would index past the end of the
        // array and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        final AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        // The callback stores the reply, which await then polls for.
        new ApiClient(app).post(reply::set, BASE + path, params);
        await(() -> reply.get() != null);
        return reply.get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Runs up to 200 rounds of idling the main looper and sleeping 20 ms, about 4 seconds in
        // all, and ends early once the condition holds.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that is still false fails with the
        // message timed out.
        assertTrue("timed out", done.call());
    }

    @Test
    public void uploadedBookmarksAreFetchedBack() throws Exception {
        JSONArray slots = new JSONArray("[{\"slot\":0,\"title\":\"a\"},{},{}]");
        AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
        new BookmarkUploader(app).uploadBookmarks(ok::set, "2", auth, "term1", slots, "1700000000000");
        await(() -> ok.get() != null);
        assertTrue(ok.get());

        Bookmark fetched = new Bookmark(200, post("r2/bookmark_data/get/"));
        assertEquals("term1", fetched.getTermId());
        // The date is uploaded as a string and read back as the long 1700000000000.
        assertEquals(1700000000000L, fetched.getBookmarkDate());
        // The three slots come back unchanged, including the two empty objects.
        assertEquals(slots.toString(), fetched.getBookmarks().toString());
    }

    @Test
    public void anIncentiveIsKeptUntilTheServerTakesIt() throws Exception {
        // failNext makes the next incentive call answer 500, so the registration is stored locally
        // with its event id.
        GameServer.start().failNext("incentive/index/", 500);
        new IncentiveRegistrar(app).sendRegistration("2", auth, "term1", "1", 1700000000000L);
        await(() -> db.getIncentiveList().size() == 1);
        assertEquals("1", db.getIncentiveList().get(0).getEventId());

        // The second registration succeeds and the stored entry is removed, leaving the list
        // empty.
        new IncentiveRegistrar(app).sendRegistration("2", auth, "term1", "1", 1700000000000L);
        await(() -> db.getIncentiveList().isEmpty());
    }

    @Test
    public void migratedReadEndsAndStillsAreSentThenDropped() throws Exception {
        // Creates the old send tables in the user-data database and queues one read end and one
        // still for the current auth code.
        SQLiteDatabase old = new UserDataDbHelper(app).getWritableDatabase();
        old.execSQL("create table send_scenarios(id integer primary key autoincrement, auth_code text, scenario_id text)");
        old.execSQL("create table send_stills(id integer primary key autoincrement, auth_code text, still_id text)");
        old.execSQL("insert into send_scenarios(auth_code, scenario_id) values (?, ?)", new Object[] { auth, "pirep.prologue.0common.android" });
        old.execSQL("insert into send_stills(auth_code, still_id) values (?, ?)", new Object[] { auth, "ev01" });

        AtomicReference<Boolean> readEnd = new AtomicReference<Boolean>();
        AtomicReference<Boolean> still = new AtomicReference<Boolean>();
        new ScenarioReadEndApi(app).registerScenarioReadEnd("2", auth, "pirep.prologue.0common.android", readEnd::set);
        new PhotoStillSetApi(app).registerPhotoStill("2", auth, "ev01", still::set);
        await(() -> readEnd.get() != null && still.get() != null);
        assertTrue(readEnd.get() && still.get());
        // Once both calls have succeeded, the queued rows are gone.
        assertTrue(db.getEndScenarioList().isEmpty());
        assertTrue(db.getStillInfoList().isEmpty());
        assertEquals("true", post("scenario/is_common_readend/").getString("result")); // the server remembers it
    }

    @Test
    public void aPhotoPurchaseIsRegisteredForTheOwner() throws Exception {
        // Makes auth the application's owner before the purchase is registered.
        app.updateOwner(auth, null);
        AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
        // Only the result flag is kept from the callback; its second argument is ignored.
        new PhotoPurchaseRegistrar(app).registerPurchasePhoto((result, aid) -> ok.set(result), "p1", "sig", "{\"productId\":\"p1\"}");
        await(() -> ok.get() != null);
        assertTrue(ok.get());
    }
}
