/*
 * Wraps one SQLite database, opened through UserDataDbHelper, as a process-wide singleton; init
 * must run once before getInstance returns anything but null. Mail rows in scenario_mailbox are
 * keyed by auth_code plus mail_id and carry three 0/1 flags (acquisition_flg, read_flg,
 * delete_flg), which the acquire, mark and unread methods set and filter on, so a mail is hidden
 * by flag rather than removed. Write methods catch any exception, log it and return false, while
 * read methods let SQL errors reach the caller. Table and column names are fixed strings formatted
 * into the SQL, and caller values are bound as ? arguments.
 */
package com.solrodex.smap.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.EndScenarioInfo;
import com.solrodex.smap.IncentiveInfo;
import com.solrodex.smap.MailInfo;
import com.solrodex.smap.MetaDataRequest;
import com.solrodex.smap.StillInfo;

import java.util.ArrayList;
import java.util.List;

public class SmapDatabase {
    /**
     * Set only by init and never reset, so a later init call with another context keeps the first
     * database.
     */
    private static SmapDatabase instance = null;
    private Context context = null;
    /**
     * Created by openDatabase; database holds the handle it returns, and every query and write in
     * this class goes through that handle.
     */
    private UserDataDbHelper helper;
    private SQLiteDatabase database;
    static final String LOG_TAG = SmapDatabase.class.getSimpleName();

    /**
     * Private so that init is the only place an instance is created.
     */
    private SmapDatabase() {
    }

    /**
     * Returns null until init has run; callers must not use it before then.
     */
    public synchronized static SmapDatabase getInstance() {
        return instance;
    }

    /**
     * Creates the instance and opens the database on the first call only; any repeated call does
     * nothing.
     */
    public synchronized static void init(final Context context) {
        if (instance == null) {
            instance = new SmapDatabase();
            instance.openDatabase(context);
        }
    }

    /**
     * Returns the lastModified stored for productId, or 0 when no row matches. Because
     * saveDownloadModified multiplies by 1000 before storing, saving 120 makes this return 120000.
     */
    public long getLastModified(String productId) {
        long ret = 0;
        String sql = String.format("SELECT %s FROM %s WHERE %s=? ", "lastModified", "download_modified", "productId");
        Cursor c = database.rawQuery(sql, new String[] { productId });
        // moveToFirst is false on an empty result, which leaves ret at 0.
        if (c.moveToFirst()) {
            ret = c.getLong(0);
        }
        c.close();
        return ret;
    }

    /**
     * Reads the value that saveMetadata stored for this auth code and key pair, or null when there
     * is none.
     */
    public String getMetadataValue(String authCode, String key) {
        String ret = null;
        String sql = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? ", "value",
                "metadata_cache", "auth_code", "key");
        Cursor c = database.rawQuery(sql, new String[]{authCode, key});
        if (c.moveToFirst()) {
            ret = c.getString(0);
        }
        c.close();
        return ret;
    }

    /**
     * Upserts one mail by auth_code and mail_id. If isMailStored finds the row, only the
     * descriptive columns and updated_time change, and receiver_time and the three flags keep
     * their stored values. Otherwise a new row is inserted with receiver_time taken from mailInfo,
     * and the flags are left to the table's column defaults.
     */
    public boolean saveMail(MailInfo mailInfo) {
        boolean result = false;
        try {
            if (isMailStored(mailInfo)) {
                ContentValues values = new ContentValues();
                values.put("character_id", mailInfo.getCharacterId());
                values.put("scenario_id", mailInfo.getScenarioId());
                values.put("adv_name", mailInfo.getAdvName());
                values.put("mail_title", mailInfo.getMailTitle());
                values.put("send_name", mailInfo.getSendName());
                values.put("updated_time", System.currentTimeMillis());
                // The auth code and mail id identify the row here, so they are not rewritten.
                database.update("scenario_mailbox", values,
                                "auth_code=? AND mail_id=? ",
                              new String[]{mailInfo.getAuthCode(), mailInfo.getMailId()});
            } else {
                ContentValues values = new ContentValues();
                values.put("auth_code", mailInfo.getAuthCode());
                values.put("mail_id", mailInfo.getMailId());
                values.put("character_id", mailInfo.getCharacterId());
                values.put("scenario_id", mailInfo.getScenarioId());
                values.put("adv_name", mailInfo.getAdvName());
                values.put("mail_title", mailInfo.getMailTitle());
                values.put("receiver_time", mailInfo.getReceiverTime());
                values.put("send_name", mailInfo.getSendName());
                values.put("updated_time", System.currentTimeMillis());
                database.insert("scenario_mailbox", null, values);
            }
            // true means no exception escaped. The row count from update and the row id from
            // insert are not checked.
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * replace inserts the row and lets SQLite drop any existing row that clashes with it on a
     * unique constraint of metadata_cache. Failures are logged at debug level rather than error.
     */
    public boolean saveMetadata(MetaDataRequest request) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("auth_code", request.getAuthCode());
            values.put("key", request.getKey());
            values.put("value", request.getValue());
            values.put("updated_time", System.currentTimeMillis());
            database.replace("metadata_cache", null, values);
            result = true;
        } catch (Exception e) {
            SgpLog.debug(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same shape as saveMetadata, but targets userdata_sync, which getUserdataValue reads back.
     */
    public boolean saveUserdataSync(MetaDataRequest syncRequest) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("auth_code", syncRequest.getAuthCode());
            values.put("key", syncRequest.getKey());
            values.put("value", syncRequest.getValue());
            values.put("updated_time", System.currentTimeMillis());
            database.replace("userdata_sync", null, values);
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores modified times 1000 under productId, so a value of 120 is kept as 120000. The
     * multiplication is done in long and wraps for inputs above Long.MAX_VALUE / 1000.
     */
    public boolean saveDownloadModified(String contentName, long modified) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("productId", contentName);
            values.put("lastModified", modified * 1000);
            values.put("updated_time", System.currentTimeMillis());
            database.replace("download_modified", null, values);
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The category argument is matched against the event_type column. Deleting zero rows still
     * returns true.
     */
    public boolean deleteSendIncentive(final String authCode, final String termId, final String category) {
        boolean result = false;
        try {
            database.delete("send_incentive",
                            "auth_code=? AND term_id=? AND event_type=?",
                            new String[] { authCode, termId, category });
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * INSERT OR REPLACE makes a repeated save replace any row that conflicts on a unique
     * constraint. date is bound as its decimal string, and getIncentiveList reads check_date back
     * with getLong.
     */
    public boolean saveSendIncentive(String authCode, String termId, String category, long date) {
        boolean result = false;
        try {
            String sql = String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)",
                    "send_incentive", "auth_code",
                    "term_id", "event_type",
                    "check_date");
            database.execSQL(sql, new String[] {authCode, termId, category, String.valueOf(date)});
            result = true;
        } catch (Exception e) {
            SgpLog.debug(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
    

    /**
     * Each ContentValues is replaced one at a time without a transaction. If an exception occurs
     * partway, the rows already written stay and false is returned. An empty list returns true,
     * and a null list throws inside the try, so it returns false.
     */
    public boolean saveMailList(List<ContentValues> value) {
        boolean result = false;
        try {
            for (ContentValues val : value) {
                database.replace("scenario_mailbox", null, val);
            }
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counterpart of getMetadataValue for userdata_sync; returns null when the auth code and key
     * pair has no row.
     */
    public String getUserdataValue(String authCode, String key) {
        String ret = null;
        String sql = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? ", "value",
                "userdata_sync", "auth_code", "key");
        Cursor c = database.rawQuery(sql, new String[]{authCode, key});
        if (c.moveToFirst()) {
            ret = c.getString(0);
        }
        c.close();
        return ret;
    }

    /**
     * Lists every table recorded in sqlite_master, taking column index 1, which is the name column
     * of that system table.
     */
    public List<String> getTableNames() {
        List<String> names = new ArrayList<String>();
        String sql = "SELECT * FROM sqlite_master WHERE type='table' ";
        Cursor c = database.rawQuery(sql, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            names.add(c.getString(1));
            c.moveToNext();
        }
        c.close();
        return names;
    }

    /**
     * Public and not guarded. A second call replaces the helper and handle that every other method
     * uses.
     */
    public void openDatabase(Context context) {
        this.context = context;
        helper = new UserDataDbHelper(this.context);
        database = helper.getReadableDatabase();
    }
    
    /**
     * Writes an acquired mail with acquisition_flg 1 and receiver_time set to now. read_flg and
     * delete_flg are not set, so a fresh row gets the table's defaults, and a replaced row loses
     * its earlier values.
     */
    public boolean insertAcquiredMail(MailInfo mailInfo) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("auth_code", mailInfo.getAuthCode());
            values.put("mail_id", mailInfo.getMailId());
            values.put("character_id", mailInfo.getCharacterId());
            values.put("scenario_id", mailInfo.getScenarioId());
            values.put("adv_name", mailInfo.getAdvName());
            values.put("mail_title", mailInfo.getMailTitle());
            values.put("receiver_time", System.currentTimeMillis());
            values.put("send_name", mailInfo.getSendName());
            values.put("acquisition_flg", 1);
            values.put("updated_time", System.currentTimeMillis());
            database.replace("scenario_mailbox", null, values);
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * True when authCode has at least one mail that is acquired (1), unread (0) and not deleted
     * (0). The flag numbers are formatted into the SQL as literals, and only authCode is bound.
     */
    public boolean hasUnreadMail(String authCode) {
        boolean result;

        // 受信判定
        String sql = String.format("SELECT * FROM %s WHERE %s=? AND %s=%s AND %s=%s AND %s=%s ",
                "scenario_mailbox", 
                "auth_code",
                "acquisition_flg", 1,
                "read_flg", 0,
                "delete_flg", 0);
        SgpLog.warning(LOG_TAG, "isMailUnreadByAuthCode sql = " + sql);
        Cursor c = database.rawQuery(sql, new String[] { authCode });

        // Only the row count is used; no column is read.
        result = (c.getCount() > 0) ? true : false;
        c.close();
        return result;
    }
    
    /**
     * Returns an empty list when send_scenarios does not exist. Columns are read by position: 0 is
     * the id, 1 the auth code and 2 the scenario id, so this depends on the table's column order.
     */
    public List<EndScenarioInfo> getEndScenarioList() {
        List<EndScenarioInfo> list = new ArrayList<EndScenarioInfo>();

        if (hasTable("send_scenarios")) {
            String sql = String.format("SELECT * FROM %s",
                    "send_scenarios");
            SgpLog.warning(LOG_TAG, "getEndScenarioList sql = " + sql);
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                EndScenarioInfo endScenarioInfo = new EndScenarioInfo();

                endScenarioInfo.setId(c.getLong(0));
                endScenarioInfo.setAuthCode(c.getString(1));
                endScenarioInfo.setScenarioId(c.getString(2));

                list.add(endScenarioInfo);
                c.moveToNext();
            }

            c.close();
        }
        return list;
    }

    /**
     * Exact, case-sensitive match against getTableNames. It goes through getInstance, which is
     * this same object once init has run.
     */
    public boolean hasTable(String tableName) {
        List<String> names = getInstance().getTableNames();
        boolean result = false;
        for (String name : names) {
            if (name.equals(tableName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sets read_flg to 1 without changing updated_time. A missing row still returns true.
     */
    public boolean markMailRead(String authCode, String mailId) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("read_flg", 1);
            database.update("scenario_mailbox", values,
                    "auth_code=? AND mail_id=? ",
                    new String[] { authCode, mailId });
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Soft delete: sets delete_flg to 1 on a stored mail and leaves the row in place. For a mail
     * that is not stored nothing changes, yet the method returns true.
     */
    public boolean markMailDeleted(MailInfo mailInfo) {
        boolean result = false;
        try {
            if (isMailStored(mailInfo)) {
                // 受信済み
                ContentValues values = new ContentValues();
                values.put("delete_flg", 1);
                database.update("scenario_mailbox", values,
                        "auth_code=? AND mail_id=? ",
                        new String[] { mailInfo.getAuthCode(), mailInfo.getMailId() });
            }
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern as getEndScenarioList, applied to send_stills, with column 2 read as the still
     * id.
     */
    public List<StillInfo> getStillInfoList() {
        List<StillInfo> list = new ArrayList<StillInfo>();

        if (hasTable("send_stills")) {
            String sql = String.format("SELECT * FROM %s",
                    "send_stills");
            SgpLog.warning(LOG_TAG, "getStillInfoList sql = " + sql);
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                StillInfo stillInfo = new StillInfo();

                stillInfo.setId(c.getLong(0));
                stillInfo.setAuthCode(c.getString(1));
                stillInfo.setStillId(c.getString(2));

                list.add(stillInfo);
                c.moveToNext();
            }

            c.close();
        }
        return list;
    }

    /**
     * For a stored mail, this resets it to newly received: acquisition 1, read 0, deleted 0,
     * receiver_time now. A previously deleted mail therefore reappears as unread. Otherwise the
     * result comes from insertAcquiredMail.
     */
    public boolean acquireMail(MailInfo mailInfo) {
        boolean result = false;
        try {
            if (isMailStored(mailInfo)) { // 受信済み
                // トランザクション既存チェック
                // 受信済みの場合は受信時刻・受信状態のみ更新
                ContentValues values = new ContentValues();
                values.put("receiver_time", System.currentTimeMillis());
                values.put("acquisition_flg", 1);
                values.put("read_flg", 0);
                values.put("delete_flg", 0);
                database.update("scenario_mailbox", values,
                        "auth_code=? AND mail_id=? ",
                        new String[] { mailInfo.getAuthCode(), mailInfo.getMailId() });
                result = true;
            } else { 
                // 未受信の場合は新規登録
                result = insertAcquiredMail(mailInfo);
            }
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * tableName is formatted straight into the statement, but only after hasTable confirms it
     * exactly matches an existing table. The method returns false when the table is missing or the
     * drop throws.
     */
    public boolean dropTable(String tableName) {
        boolean result = false;

        if (hasTable(tableName)) {
            try {
                String sql = String.format("drop table %s", tableName);
                database.execSQL(sql);
                result = true;
            } catch (Exception e) {
                SgpLog.error(LOG_TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Acquired, non-deleted mails of one character, newest receiver_time first; read and unread
     * mails are both included. Columns 0 to 11 are mapped by position onto MailInfo.
     */
    public ArrayList<MailInfo> getAcquisitionMails(String authCode, String characterId) {
        ArrayList<MailInfo> list = new ArrayList<MailInfo>();

        String sql = String.format("SELECT * FROM %s WHERE %s=? AND %s=? AND %s=%s AND %s=%s ORDER BY %s DESC "
                , "scenario_mailbox"
                , "auth_code"
                , "character_id"
                , "acquisition_flg", 1
                , "delete_flg", 0
                , "receiver_time");

        SgpLog.warning(LOG_TAG, "getAcquisitionMailList_SQL：" + sql);
        Cursor c = database.rawQuery(sql, new String[]{authCode, characterId});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            MailInfo mailInfo = new MailInfo();

            mailInfo.setId(c.getLong(0));
            mailInfo.setAuthCode(c.getString(1));
            mailInfo.setMailId(c.getString(2));
            mailInfo.setCharacterId(c.getString(3));
            mailInfo.setScenarioId(c.getString(4));
            mailInfo.setAdvName(c.getString(5));
            mailInfo.setMailTitle(c.getString(6));
            mailInfo.setReceiverTime(c.getLong(7));
            mailInfo.setSendName(c.getString(8));
            mailInfo.setReadFlg(c.getInt(9));
            mailInfo.setDeleteFlg(c.getInt(10));
            mailInfo.setAcquisitionFlg(c.getInt(11));

            list.add(mailInfo);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    // the second argument is not used by the query
    public ArrayList<MailInfo> getAcquisitionMailsForUserSync(String authCode, String characterId) {
        ArrayList<MailInfo> list = new ArrayList<MailInfo>();

        String sql = String.format("SELECT * FROM %s WHERE %s=? AND %s=%s ORDER BY %s, %s "
                , "scenario_mailbox"
                , "auth_code"
                , "acquisition_flg", 1
                , "character_id"
                , "mail_id");

        SgpLog.warning(LOG_TAG, "getAcquisitionMailListByUserSync_SQL：" + sql);
        Cursor c = database.rawQuery(sql, new String[]{authCode});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            MailInfo mailInfo = new MailInfo();

            mailInfo.setId(c.getLong(0));
            mailInfo.setAuthCode(c.getString(1));
            mailInfo.setMailId(c.getString(2));
            mailInfo.setCharacterId(c.getString(3));
            mailInfo.setScenarioId(c.getString(4));
            mailInfo.setAdvName(c.getString(5));
            mailInfo.setMailTitle(c.getString(6));
            mailInfo.setReceiverTime(c.getLong(7));
            mailInfo.setSendName(c.getString(8));
            mailInfo.setReadFlg(c.getInt(9));
            mailInfo.setDeleteFlg(c.getInt(10));
            mailInfo.setAcquisitionFlg(c.getInt(11));

            list.add(mailInfo);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * Queries send_incentive directly, without the hasTable check that the scenario and still
     * lists use. Column 3 fills eventType, matching the event_type column written by
     * saveSendIncentive.
     */
    public List<IncentiveInfo> getIncentiveList() {
        List<IncentiveInfo> list = new ArrayList<IncentiveInfo>();

        String sql = String.format("SELECT * FROM %s",
                                   "send_incentive");
        
        Cursor c = database.rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            IncentiveInfo info = new IncentiveInfo();
            info.setId(c.getLong(0));
            info.setAuthCode(c.getString(1));
            info.setTermId(c.getString(2));
            info.setEventType(c.getString(3));
            info.setCheckDate(c.getLong(4));
            list.add(info);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * Matches on auth_code and mail_id alone, so a mail counts as stored whatever its flags are,
     * including a soft-deleted one.
     */
    public boolean isMailStored(MailInfo mailInfo) {
        String sql = String.format("SELECT * FROM %s WHERE %s=? AND %s=? ",
                "scenario_mailbox", "auth_code",
                "mail_id");

        SgpLog.warning(LOG_TAG, "isMailData sql = " + sql);
        Cursor c = database.rawQuery(sql, new String[]{mailInfo.getAuthCode(), mailInfo.getMailId()});

        boolean result = (c.getCount() > 0) ? true : false;
        c.close();
        return result;
    }
    
    /**
     * Never returns null. When no row matches, the result is a MailInfo with whatever values its
     * constructor sets.
     */
    public MailInfo getMail(String authCode, String mailId) {
        MailInfo mailInfo = new MailInfo();
        String sql = String.format("SELECT * FROM %s WHERE %s=? AND %s=? ",
                "scenario_mailbox", "auth_code", "mail_id");

        SgpLog.warning(LOG_TAG, "getMailData sql = " + sql);
        Cursor c = database.rawQuery(sql, new String[]{authCode, mailId});
        if (c.moveToFirst()) {
            mailInfo.setId(c.getLong(0));
            mailInfo.setAuthCode(c.getString(1));
            mailInfo.setMailId(c.getString(2));
            mailInfo.setCharacterId(c.getString(3));
            mailInfo.setScenarioId(c.getString(4));
            mailInfo.setAdvName(c.getString(5));
            mailInfo.setMailTitle(c.getString(6));
            mailInfo.setReceiverTime(c.getLong(7));
            mailInfo.setSendName(c.getString(8));
            mailInfo.setReadFlg(c.getInt(9));
            mailInfo.setDeleteFlg(c.getInt(10));
            mailInfo.setAcquisitionFlg(c.getInt(11));
        }
        c.close();
        return mailInfo;
    }

    /**
     * Collects only column 1 of each send_prologue row, in the order SQLite returns them.
     */
    public List<String> getPrologueList() {
        List<String> list = new ArrayList<String>();

        String sql = String.format("SELECT * FROM %s",
                                  "send_prologue");
        
        Cursor c = database.rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            list.add(c.getString(1));
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * Like hasUnreadMail, but also binds characterId, so only that character's acquired, unread,
     * non-deleted mail counts.
     */
    public boolean hasUnreadMailForCharacter(String authCode, String characterId) {
        boolean result;

        // 受信判定
        String sql = String.format("SELECT * FROM %s WHERE %s=? AND %s=? AND %s=%s AND %s=%s AND %s=%s ",
                   "scenario_mailbox"
                 , "auth_code", "character_id"
                 , "acquisition_flg", 1
                 , "read_flg", 0
                 , "delete_flg", 0);
        SgpLog.warning(LOG_TAG, "isMailUnreadByCharacterId sql = " + sql);
        Cursor c = database.rawQuery(sql, new String[] { authCode, characterId });

        result = (c.getCount() > 0) ? true : false;
        c.close();
        return result;
    }

    /**
     * Removes rows from send_scenarios, which getEndScenarioList reads. Matching no row still
     * returns true.
     */
    public boolean deleteEndScenario(final String authCode, final String scenarioId) {
        boolean result = false;
        SgpLog.warning(LOG_TAG, "deleteEndScenarioByScenarioId authCode + " + authCode + " scenarioId = " + scenarioId);
        try {
            database.delete("send_scenarios",
                           "auth_code=? AND scenario_id=?",
                           new String[]{authCode, scenarioId});
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes matching rows from send_stills, which getStillInfoList reads. Matching no row still
     * returns true.
     */
    public boolean deleteStill(final String authCode, final String stillId) {
        boolean result = false;
        try {
            database.delete("send_stills",
                           "auth_code=? AND still_id=?",
                           new String[]{authCode, stillId});
            result = true;
        } catch (Exception e) {
            SgpLog.error(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
}
