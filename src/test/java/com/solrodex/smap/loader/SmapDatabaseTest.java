/*
 * Checks the local stores of the SmapDatabase singleton: mails with their read, deleted and
 * acquired flags, queued incentive, read-end and still sends, and cached server replies per owner
 * and key. Each test opens the singleton on the current Robolectric application, then writes and
 * reads through its methods. The old send tables are created by hand through UserDataDbHelper.
 */
package com.solrodex.smap.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solrodex.smap.IncentiveInfo;
import com.solrodex.smap.MailInfo;
import com.solrodex.smap.MetaDataRequest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmapDatabaseTest {
    private SmapDatabase db;
    private Context context;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        SmapDatabase.init(context);
        db = SmapDatabase.getInstance();
        db.openDatabase(context); // the singleton outlives a test's application
    }

    /**
     * Builds a mail for owner "owner" and character c1 whose file name is adv_ plus its id, so the
     * lookups below can be checked against the id.
     */
    private static MailInfo mail(String id) {
        MailInfo m = new MailInfo();
        m.setOwnerId("owner");
        m.setMailId(id);
        m.setCharacterId("c1");
        m.setScenarioId("s1");
        m.setFileName("adv_" + id);
        m.setTitle("title " + id);
        m.setSpeakerName("sender");
        return m;
    }

    @Test
    public void mailsKeepTheirReadDeleteAndAcquisitionFlags() {
        assertTrue(db.acquireMail(mail("m1")));
        assertTrue(db.acquireMail(mail("m2")));
        assertTrue(db.acquireMail(mail("m3")));
        db.saveMail(mail("m4")); // stored, not acquired
        db.markMailRead("owner", "m1");
        // markMailDeleted takes a whole MailInfo, while markMailRead takes the owner and the mail
        // id.
        db.markMailDeleted(mail("m2"));

        List<MailInfo> mails = db.getAcquisitionMails("owner", "c1");
        assertEquals(2, mails.size()); // m1 and m3: m2 deleted, m4 not acquired
        for (MailInfo m : mails) {
            // Only m1 was marked read, so its flag is 1 and the flag of m3 is 0.
            assertEquals(m.getMailId(), m.getMailId().equals("m1") ? 1 : 0, m.getReadFlag());
            // The file name is read back as the adv name and the speaker as the send name.
            assertEquals("adv_" + m.getMailId(), m.getAdvName());
            assertEquals("sender", m.getSendName());
        }
        // m3 is still unread, so the character has unread mail until m3 is marked read too.
        assertTrue(db.hasUnreadMailForCharacter("owner", "c1"));
        db.markMailRead("owner", "m3");
        assertFalse(db.hasUnreadMailForCharacter("owner", "c1"));
    }

    @Test
    public void pendingSendsAreListedUntilDeleted() {
        // The four arguments come back, in order, as character id, scenario id, event id and send
        // time.
        db.saveSendIncentive("owner", "term", "2", 1700000000000L);
        List<IncentiveInfo> incentives = db.getIncentiveList();
        assertEquals(1, incentives.size());
        IncentiveInfo info = incentives.get(0);
        assertEquals("owner", info.getCharacterId());
        assertEquals("term", info.getScenarioId());
        assertEquals("2", info.getEventId());
        assertEquals(1700000000000L, info.getSendTime());
        // Deletion is keyed by the same first three values, after which the list is empty.
        db.deleteSendIncentive("owner", "term", "2");
        assertTrue(db.getIncentiveList().isEmpty());

        // read ends and stills come from the old app version's tables
        SQLiteDatabase old = new UserDataDbHelper(context).getWritableDatabase();
        old.execSQL("create table send_scenarios(id integer primary key autoincrement, auth_code text, scenario_id text)");
        old.execSQL("create table send_stills(id integer primary key autoincrement, auth_code text, still_id text)");
        old.execSQL("insert into send_scenarios(auth_code, scenario_id) values (?, ?)", new Object[] { "owner", "s1" });
        old.execSQL("insert into send_stills(auth_code, still_id) values (?, ?)", new Object[] { "owner", "ev01" });
        // Each list reads back the row just inserted in the old tables.
        assertEquals("s1", db.getEndScenarioList().get(0).getScenarioId());
        assertEquals("ev01", db.getStillInfoList().get(0).getPhotoId());
        // Deleting by auth code and id empties both lists.
        db.deleteEndScenario("owner", "s1");
        db.deleteStill("owner", "ev01");
        assertTrue(db.getEndScenarioList().isEmpty());
        assertTrue(db.getStillInfoList().isEmpty());
    }

    @Test
    public void cachedRepliesAreKeptPerOwnerAndKey() {
        MetaDataRequest meta = new MetaDataRequest();
        meta.setId("owner");
        meta.setApiPath("r2/meta_data/get/");
        meta.setResponse("{\"v\":1}");
        db.saveMetadata(meta);
        meta.setResponse("{\"v\":2}");
        db.saveMetadata(meta); // the last write for a key wins
        MetaDataRequest user = new MetaDataRequest();
        user.setAuthCode("owner");
        user.setPath("r2/user_data/sync/");
        user.setValue("{\"user\":{}}");
        // User data sync replies are kept apart from metadata, under their auth code and path.
        db.saveUserdataSync(user);

        assertEquals("{\"v\":2}", db.getMetadataValue("owner", "r2/meta_data/get/"));
        // A different owner with the same path finds nothing, so lookups are keyed by owner as
        // well as by path.
        assertEquals(null, db.getMetadataValue("other", "r2/meta_data/get/"));
        assertEquals("{\"user\":{}}", db.getUserdataValue("owner", "r2/user_data/sync/"));
    }
}
