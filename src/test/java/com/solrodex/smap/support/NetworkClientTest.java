package com.solrodex.smap.support;

import static com.solrodex.Flow.app;
import static com.solrodex.Flow.post;
import static org.junit.Assert.*;

import com.solrodex.Flow;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download is kept only when it has the size and time the meta data gives. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Test
    public void downloadKeepsOnlyAFileOfTheGivenSizeAndTakesAFreshCopyAsItIs() throws Exception {
        Flow.boot();
        // The meta data call needs an auth code, so a terminal is created first.
        String auth = post("term/create/", "identifier=2").getJSONObject("entry").getString("authCode");
        JSONObject asset = post("r2/meta_data/get/", "identifier=2&authCode=" + auth).getJSONArray("assets").getJSONObject(0);
        String url = asset.getString("url"), name = asset.getString("file");
        // date is in seconds and setLastModified takes milliseconds, hence time * 1000; one second
        // older is time * 1000 - 1000.
        long size = asset.getLong("size"), time = asset.getLong("date");
        File temp = new File(app().getCacheDir(), "temp/" + name), content = new File(app().getFilesDir(), "content/" + name);
        NetworkClient client = new NetworkClient(app());

        assertFalse(client.downloadFile(url, name, size + 1, time)); // short of the size given: refused
        // A refused download leaves no temp file behind.
        assertFalse(temp.exists());
        assertTrue(client.downloadFile(url, name, size, time));
        assertEquals(size, temp.length());

        content.getParentFile().mkdirs();
        assertTrue(temp.renameTo(content));
        content.setLastModified(time * 1000 - 1000); // older than the meta data's time: fetched again
        assertTrue(client.downloadFile(url, name, size, time));
        assertTrue(temp.delete());
        content.setLastModified(time * 1000); // as new: taken as it is
        assertTrue(client.downloadFile(url, name, size, time));
        // The content file is reused, so nothing lands in temp.
        assertFalse(temp.exists());
    }
}
