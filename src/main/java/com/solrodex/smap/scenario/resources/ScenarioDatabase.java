/*
 * Holds one shared read-only connection to a scenario database and answers queries against its
 * file table (name, data) and meta table (key, name). One of the three create methods must run
 * before getInstance returns non-null; each replaces the previous instance, and close clears it.
 * Readers fetch the data column for a name and interpret it as a string, as UTF-8 lines of MAIL
 * tags, or as an encoded image that is decoded and scaled, with fit targets taken from
 * GlobalPreferences. extractFile writes a blob to storage through FileStorageUtil, using the
 * context stored at initialization.
 */
package com.solrodex.smap.scenario.resources;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.MailInfo;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class ScenarioDatabase {

    static final String tag = ScenarioDatabase.class.getSimpleName();

    /**
     * Replaced by each create call and set to null by close; getInstance hands out whatever value
     * is here.
     */
    private static ScenarioDatabase instance = null;
    private Context context = null;
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Key that readStartIndex looks up in the meta table.
     */
    private final String startIndexKey = "startindex";

    /**
     * Opens the database at the given full path.
     */
    public static void createInstance(Context context, String path) {
        SgpLog.error(tag, "createInstance " + "dbPath = " + path);
        instance = new ScenarioDatabase();
        instance.openDatabase(context, path);
    }

    /**
     * Opens the database named by the PROLOGUE_DB_NAME preference from the prologue folder.
     */
    public static void createPrologueInstance(Context context) {
        instance = new ScenarioDatabase();
        instance.initializePrologue(context);
    }

	public static void createInstance(Context context) {
		instance = new ScenarioDatabase();
		instance.initialize(context);
	}

	public static ScenarioDatabase getInstance() {
		return instance;
	}

	private ScenarioDatabase() {}

	/**
	 * Clears the shared instance before closing, so later getInstance calls return null even while
	 * this object is still referenced.
	 */
	public void close() {

		instance = null;

		if (null != database) {
			database.close();
			database = null;
		}
	}

	public void initialize(Context ctx) {
        try {
            context = ctx;
            String dbFilePath = GlobalPreferences.getInstance().getPref(PrefKeys.SCENARIO_DB_PATH);
            SgpLog.error(tag, "initialzie dbFilePath = " + dbFilePath);
            helper = new DatabaseHelper(ctx, dbFilePath);
            database = helper.open(dbFilePath);

            // DatabaseHelper reports failure as null, so it is turned into an SQLException here;
            // the catch passes it unchanged to the caller of the create method.
            if (null == database) {
                throw new SQLException();
            }
        } catch (SQLException e) {
            throw e;
        }
	}

    public void initializePrologue(Context ctx) {
        try {
            context = ctx;
            String filename = GlobalPreferences.getInstance().getPref(PrefKeys.PROLOGUE_DB_NAME);
            helper = new DatabaseHelper(ctx, filename);
            database = helper.openPrologue(filename);
            if (null == database) {
                throw new SQLException();
            }
        } catch (SQLException e) {
            throw e;
        }
    }

    public void openDatabase(Context ctx, String filename) {
        try {
            context = ctx;
            helper = new DatabaseHelper(ctx, filename);
            database = helper.open(filename);

            if (null == database) {
                throw new SQLException();
            }
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Returns names ending in .adv in ascending order, or an empty list when none match.
     */
    public List<String> listAdvScenarios() {
        List<String> ret = new ArrayList<String>();
        String sql = String.format("select %s from %s where %s %s",
                "name",
                "file",
                "name",
                "like ? order by name asc");

        String[] args = {"%.adv"};
        Cursor m_cur = database.rawQuery(sql, args);

        while (m_cur.moveToNext()) {
            ret.add(m_cur.getString(0));
        }

        m_cur.close();
        return ret;
    }

	/**
	 * Returns false when the name has no row or the query throws; otherwise returns whatever
	 * saveSoundFile reports for writing the blob under the same name.
	 */
	public boolean extractFile(String filename) {
		byte[] buf = null;

		String sql = String.format("select %s from %s where %s = ?",
                "data" ,
                "file" ,
                "name");

		String[] args = { filename };

		Cursor m_cur = null;

		try {
			m_cur = database.rawQuery(sql, args);
			if (m_cur.moveToFirst()) {
				buf = m_cur.getBlob(0);
			}
		} catch (Exception e) {
			// a failed read is reported as false below
		} finally {
			if (null != m_cur) {
				m_cur.close();
			}
		}

		if (null != buf) {
			return FileStorageUtil.saveSoundFile(buf, filename, context);
		}

		return false;
	}

	/**
	 * Returns the name column of the meta row whose key is startindex, or null when there is no
	 * such row.
	 */
	public String readStartIndex() {
		String sql = String.format("select %s from %s where %s = ?",
                "name" ,
                "meta" ,
                "key");

		String[] args = { startIndexKey };

		String ret = null;

		Cursor m_cur = database.rawQuery(sql, args);

		if (m_cur.moveToFirst()) {
			ret = m_cur.getString(0);
		}

		m_cur.close();

		return ret;
	}

	/**
	 * Returns the data column of the named file row as a string, or null when no row matches;
	 * readTextValue runs the identical query.
	 */
	public String readText(String filename) {
		String sql = String.format("select %s from %s where %s = ?", "data",
				"file", "name");

		String[] args = { filename };

		String ret = null;

		Cursor m_cur = database.rawQuery(sql, args);

		if (m_cur.moveToFirst()) {
			ret = m_cur.getString(0);
		}

		m_cur.close();

		return ret;
	}

    public String readTextValue(String filename) {
        String sql = String.format("select %s from %s where %s = ?", "data",
                "file", "name");

        String[] args = { filename };

        String ret = null;

        Cursor m_cur = database.rawQuery(sql, args);

        if (m_cur.moveToFirst()) {
            ret = m_cur.getString(0);
        }

        m_cur.close();

        return ret;
    }

    /**
     * Decodes the named blob and scales both sides by mag, truncating; a 640x480 image with mag
     * 1.5 becomes 960x720, and a mag of 1.0 skips the copy. Returns null when no row matches or
     * decoding fails.
     */
    public Bitmap readBitmap(String filename, float mag) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inPurgeable = true;

		String sql = String.format("SELECT %s FROM %s WHERE %s = ?", "data", "file", "name");
        SgpLog.debug(tag, "readBitmap "+ "sql = " + sql);
		String[] args = { filename };

		Bitmap ret = null;

		Cursor m_cur = database.rawQuery(sql, args);

		if (m_cur.moveToFirst()) {
			byte[] buf = m_cur.getBlob(0);
			ret = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

			if (mag != 1.0f) {
				if (null != ret) {
					ret = Bitmap.createScaledBitmap(ret,
							(int) (ret.getWidth() * mag),
							(int) (ret.getHeight() * mag), true);
				}
			}

            System.gc();
		}

		m_cur.close();

		return ret;
	}

    /**
     * Loads the file named by mailInfo, decodes it as UTF-8 and scans its lines in order. The
     * first parsed line whose MAILID equals the mail id fills name, text and src, with each <BR>
     * in TEXT turned into a newline. The same object is returned, unchanged when nothing matches.
     */
    public MailInfo fillMail(MailInfo mailInfo){

        String sql = String.format("select %s from %s where %s = ?","data","file","name");
        SgpLog.error(tag, "getMail " + " sql = " +sql);

        String[] args = {mailInfo.getFileName()};
        Cursor m_cur = database.rawQuery(sql, args);
        if(m_cur.moveToFirst()) {
            byte[] buf = m_cur.getBlob(0);
            String content = new String(EncodingUtils.getString(buf, "UTF-8"));
            String[] lines = content.split("\n");

            for (int i = 0; i < lines.length; i++) {
                // Any line containing the letters MAIL passes this check, even inside an attribute
                // name; parseMailTags returns an empty map unless the first tag name is MAIL.
                if (lines[i].indexOf("MAIL") != -1) {
                    HashMap<String,String> mails = parseMailTags(lines[i]);
                    // A MAIL line without MAILID is skipped.
                    if (mails.get("MAILID") != null && mails.get("MAILID").equals(mailInfo.getMailId())) {
                        mailInfo.setName(mails.get("NAME"));
                        mailInfo.setText(mails.get("TEXT").replaceAll("<BR>", "\n"));
                        mailInfo.setSrc(mails.get("SRC"));
                        break;
                    }
                }
            }
        }
        m_cur.close();
        return mailInfo;
    }

    /**
     * Reads the tag name after the first '<', skipping leading spaces. Only when that name is
     * MAIL, in any letter case, it extracts MAILID, SRC, NAME, TITLE and TEXT; each needs a
     * leading space and double quotes, a value ends at the next quote, and only the first
     * occurrence counts. Example: <MAIL MAILID="m1" SRC="a.png" TEXT="Hi"> yields MAILID m1, SRC
     * a.png and TEXT Hi, with no NAME or TITLE key.
     */
    public static HashMap<String,String> parseMailTags(String tagline) {
        HashMap<String,String> ret = new HashMap<String,String>();

        // A tag name ends at a space, a quote or an angle bracket.
        Pattern pat1 = Pattern.compile("<[ ]*([^\"'<> ]*)");
        Pattern pat2 = Pattern.compile(" MAILID=\"(.*?)\"");
        Pattern pat3 = Pattern.compile(" SRC=\"(.*?)\"");
        Pattern pat4 = Pattern.compile(" NAME=\"(.*?)\"");
        Pattern pat5 = Pattern.compile(" TITLE=\"(.*?)\"");
        Pattern pat6 = Pattern.compile(" TEXT=\"(.*?)\"");


        String m;
        Matcher mat;
        m = new String("");
        mat = pat1.matcher(tagline);
        if (mat.find ()) m = mat.group(1);
        if("MAIL".equalsIgnoreCase(m)) {
            // mailid
            mat = pat2.matcher(tagline);
            if (mat.find ()) {
                ret.put("MAILID", mat.group(1).toString());
            }

            // src
            mat = pat3.matcher(tagline);
            if (mat.find ()) {
                ret.put("SRC", mat.group(1).toString());
            }

            // name
            mat = pat4.matcher(tagline);
            if (mat.find ()) {
                ret.put("NAME", mat.group(1).toString());
            }

            // title
            mat = pat5.matcher(tagline);
            if (mat.find ()) {
                ret.put("TITLE", mat.group(1).toString());
            }
            //text
            mat = pat6.matcher(tagline);
            if (mat.find ()) {
                ret.put("TEXT", mat.group(1).toString());
            }
        }
        return ret;
    }

    /**
     * Scales the named image to cover the GlobalPreferences target, with getState() as the width
     * and getMode() as the height: the width ratio is tried first and is replaced by the height
     * ratio if the scaled height falls short. Returns an empty list when no row matches.
     */
    public ArrayList<Object> readFitBitmap(String filename, boolean isFlip, boolean isMargin) {
        ArrayList<Object> ret = new ArrayList<Object>();
        GlobalPreferences pref = GlobalPreferences.getInstance();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        String sql = String.format("SELECT %s FROM %s WHERE %s = ?", "data", "file", "name");
        String[] args = { filename };
        Cursor m_cur = database.rawQuery(sql, args);

        if (m_cur.moveToFirst()) {
            byte[] buf = m_cur.getBlob(0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
            // Example: for a 1080x1920 target and a 720x1080 image, 1.5 leaves the height at 1620,
            // which is short, so mag becomes about 1.778; the scaled width is then 1280 and the
            // overflow is 200 by 0.
            float mag = (float)pref.getState() / bitmap.getWidth();
            if(bitmap.getHeight() * mag < pref.getMode()){
                mag = (float)pref.getMode() / bitmap.getHeight();
            }
            Matrix matrix = new Matrix();
            matrix.postScale(mag, mag);
            if(isFlip == true){
                // Applied before the scale, this mirrors the image horizontally.
                matrix.preScale(-1, 1);
            }
            float overflowWidth = (bitmap.getWidth() * mag - pref.getState());
            float overflowHeight = (bitmap.getHeight() * mag - pref.getMode());
            // With a margin, the list holds only the bitmap, and half the overflow is converted
            // back to source pixels as the crop offset: (int)(200/1.778) is 112, halved to 56.
            // Without a margin, the offsets are 0 and the list holds the bitmap followed by half
            // the overflow in scaled pixels, 100 and 0 in the example.
            if(isMargin){
                int movePointX = (int)(overflowWidth / mag) / 2;
                int movePointY = (int)(overflowHeight / mag) / 2;
                ret.add(FileStorageUtil.cropBitmap(bitmap, matrix, movePointX, movePointY));
            }
            else{
                ret.add(FileStorageUtil.cropBitmap(bitmap, matrix, 0, 0));
                ret.add((Integer)((int)overflowWidth / 2));
                ret.add((Integer)((int)overflowHeight / 2));
            }

            if (null != bitmap) {
            	// The decoded source is recycled only after cropBitmap has produced the result.
            	bitmap.recycle();
            }
            System.gc();
        }
        m_cur.close();
        return ret;
    }
}
