/*
 * Collects the app's file helpers: decoding and scaling bitmaps from disk, writing thumbnails,
 * text, sound and gallery pictures, copying and moving files through FileChannel, checking
 * existence, size and modification time, and unpacking a bundled tar.gz asset into the files
 * directory. Every method is static, and the class holds no mutable state. The methods are linked
 * only through fixed directory names under getFilesDir() (content, prologue, policy, still) and
 * getCacheDir() (temp, stillCache, sound). extractAssetPack creates content, prologue and policy.
 * applyTempFiles copies cache/temp into content. renamePrologueFiles, movePolicyHtml and
 * moveTouHtml then move named files out of content, and timestamps passed in as seconds are
 * multiplied by 1000 before they are compared with or set as file times in milliseconds.
 */
package com.solrodex.smap.support;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.MetaDataRequest;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.scenario.StartActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリの中で頻繁に使われるファイル操作を集めたユーティリティクラスです
 */
public final class FileStorageUtil {

    /**
     * Tag passed to every SgpLog call in this class, taken from the class's simple name.
     */
    static final String logTag = FileStorageUtil.class.getSimpleName();

    /**
     * Private constructor, so the class is never instantiated and is used only through its static
     * methods.
     */
    private FileStorageUtil() {
    }

    /**
     * 読み込んだBitmapを画面サイズに合わせてリサイズする
     *
     * @param context 画面サイズ算出に使う Context
     * @param fileName 読み込み対象ファイル名
     * @param dirPath 読み込み対照とするファイルを含むディレクトリパス
     * @return Null以外の場合は作成されたBitmap
     */
    public static Bitmap loadScaledBitmap(Context context, String fileName, String dirPath) {

        // A null or empty name returns null before any disk access; dirPath itself must be
        // non-null because it goes straight into new File.
        if (fileName == null || fileName.length() == 0) {
            return null;
        }

        // ファイルパス
        File dir = new File(dirPath);

        // ディレクトリチェック
        if (!dir.exists()) {
            return null;
        }

        // ファイルの存在チェック
        File file = new File(dir, fileName);

        if (!file.exists()) {
            return null;
        }

        // 初期化
        Bitmap bmp = null;

        try {
            // 画面サイズ
            int dispWdtTmp = SgpImageUtil.getDispWidth(context);
            int dispHgtTmp = SgpImageUtil.getDispHeight(context);
            // Bitmap情報サイズを取得
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass: with inJustDecodeBounds set, decodeFile only fills outWidth and
            // outHeight and returns no bitmap, so the image size is known without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            // The decode path is built by plain concatenation, while the existence check used new
            // File(dir, fileName), so dirPath must end with a separator for both to name the same
            // file.
            BitmapFactory.decodeFile(dirPath + fileName,options);

            // inSampleＳｉｚｅを計算
            int scaleW = options.outWidth / dispWdtTmp;
            int scaleH = options.outHeight / dispHgtTmp;
            int scale = Math.max(scaleW, scaleH);
            // ScaledBitmap作成
            options.inSampleSize = scale;
            options.inPurgeable = true;
            // Second pass decodes the real pixels at the reduced size chosen above.
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(dirPath + fileName, options);

            // 画面サイズに合わせてリサイズ
            if (bmp == null) {
                // デコードに失敗してたらShortCut
                return bmp;
            }
            int bmpWidth    = bmp.getWidth();                       // 表示対象の幅
            int bmpHeight   = bmp.getHeight();                      // 表示対象の高さ
            // The smaller of the two ratios fits the whole image inside the screen while keeping
            // its aspect ratio; continuing the example, 2000x1500 gives min(0.54, 1.28) = 0.54,
            // about 1080x810, and an image smaller than the screen is enlarged the same way.
            float scaleTmp  = Math.min((float) dispWdtTmp / bmpWidth, (float) dispHgtTmp / bmpHeight);

            Matrix mat = new Matrix();
            mat.postScale(scaleTmp, scaleTmp);
            // 拡大縮小
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, mat, true);

        } catch (Exception e) {
            // Any decode or scaling exception is printed, and the method then returns whatever bmp
            // held when it was thrown, which can be null or the unscaled decode.
            e.printStackTrace();
        } finally {
            if (false) {
                try {
                    ((java.io.InputStream) null).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * 指定した領域でBitmapを切り抜く
     * @param filter ピクセルにフィルターを適用させるか
     * @return Bitmap
     */
    public static Bitmap cropBitmapSafe(Bitmap bmpOrig, int startPixelX, int startPixelY, int width, int height, Matrix matrix, boolean filter) {

        // Crops with Bitmap.createBitmap and retries once after System.gc() on OutOfMemoryError;
        // if the retry also fails, a 1x1 placeholder is returned, and the app is sent to
        // MyPageActivity while the current activity finishes.
        Bitmap result = null;

        // out of memory対策でCatchしてみる
        try {
            // The region must lie inside bmpOrig (startPixelX + width no more than its width, and
            // the same for height), or createBitmap throws IllegalArgumentException, which is not
            // caught here.
            result = Bitmap.createBitmap(bmpOrig, startPixelX, startPixelY, width, height, matrix, filter);
        } catch (OutOfMemoryError e) {
            try {
                // GCを実行して再試行する
                System.gc();
                result = Bitmap.createBitmap(bmpOrig, startPixelX, startPixelY, width, height, matrix, filter);
            } catch (OutOfMemoryError e2) {
                // A 1x1 ALPHA_8 bitmap is the smallest possible allocation, so a non-null bitmap
                // is still returned after both attempts fail.
                result = Bitmap.createBitmap(0x01, 0x01, Bitmap.Config.ALPHA_8);
                SgpLog.error(logTag, "OutOfMemoryError : readScreenViewBitmapResize()");
                // StartActivity.getCurrentActivity() must return a live activity here; NEW_TASK
                // with CLEAR_TOP closes any activities stacked above an existing MyPageActivity,
                // and the current activity is then finished.
                Activity activity = StartActivity.getCurrentActivity();
                Intent intent = new Intent(activity.getApplicationContext(), MyPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        }
        return result;
    }

    /**
     * 指定した領域でBitmapを切り抜く
     * @return 切り抜いたBitmap
     */
    public static Bitmap cropBitmap(Bitmap bmpOrig, Matrix matrix, int startPixelX, int startPixelY) {

        // Crops from the start point to the bitmap's bottom-right corner with filtering on: for an
        // 800x600 bitmap and start (100, 50), the region is 700x550. Start values must leave a
        // positive width and height, or createBitmap throws.
        return cropBitmapSafe(bmpOrig, startPixelX, startPixelY
                , bmpOrig.getWidth() - startPixelX, bmpOrig.getHeight() - startPixelY
                , matrix, true);
    }

    /**
     * 指定したディレクトリからBitmapを読みだす
     * @param fileName 読み込み対照ファイル名
     * @param dirPath 読み込み対照ファイルを含むディレクトリ
     * @return 読み込んだBitmap
     */
    public static Bitmap loadBitmapFile(String fileName, String dirPath) {

        // Returns null when the directory or file is missing or decoding fails; unlike
        // loadScaledBitmap, the image is decoded at full size with no sampling or rescaling.
        Bitmap bmpResult = null;

        File dir  = new File(dirPath);
        // ディレクトリが存在するかチェク
        if (!dir.exists()) {
            return bmpResult;
        }
        // ファイル存在チェック
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return bmpResult;
        }

        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            in = new FileInputStream(file);
            bmpResult = BitmapFactory.decodeStream(in, null, options);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether decoding succeeded, returned null or threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmpResult;
    }

    /**
     * ファイルを文字列に読み出す
     * @return 読み出した文字列
     */
    public static String readFileToString(File file) {
        // Starts as an empty string, so a missing or unreadable file yields "" rather than null;
        // setMetaData, renamePrologueFiles and getPrologueIds pass that to JSONObject, which then
        // throws JSONException.
        String fileData = "";

        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read, and the bytes become a
            // String in the platform default charset.
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            fileData = new String(buffer);

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return fileData;
    }

    /**
     * ファイルのディレクトリを初期化する
     */
    public static void resetFilesDir(Context context) {
        // Empties the internal files directory recursively, then deletes the directory itself and
        // calls mkdir, so everything the other methods placed there (content, prologue, policy,
        // still, JSON files) is removed.
        File filesDir= context.getFilesDir();
        if(filesDir.exists()) {
            // deleteContents must run first because File.delete removes a directory only when it
            // is empty.
            deleteContents(filesDir);
            filesDir.delete();
            filesDir.mkdir();
        } else {
            filesDir.mkdir();
        }
    }

    /**
     * Deletes everything beneath dir, depth first, so each subdirectory is emptied before its own
     * delete; listFiles returning null (not a directory, or an I/O error) ends that branch, and
     * dir itself is left in place.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * 終了した事を伝えるリスナーです
     */
    public interface FinishListener {
        /**
         * 終了した際にコールされます
         */
        public void onFinished(boolean result);
    }

    /**
     * 与えられたリスナーに結果を渡す
     */
    public interface ResultListener {
        /**
         * 結果を返却します
         */
        public void onResult(boolean result);
    }

    /**
     * VerifyAltTaskを開始する
     */
    public static void startCacheCleanup(Context context, FinishListener finishListener) {
        // A new VerifyAltTask is built for each call with the context and finishListener and
        // started with execute().
        new VerifyAltTask(context, finishListener).execute();
    }

    /**
     * VerifyTaskを開始する
     */
    public static void startCacheRestore(Context context, ResultListener resultListener) {
        // A new VerifyTask is built for each call with the context and resultListener and started
        // with execute().
        new VerifyTask(context, resultListener).execute();
    }

    /**
     * meta_data_get.json の内容を登録し、メタデータとして反映する
     */
    public static void setMetaData(SmapBaseActivity activity, String id) {
        // Reads meta_data_get.json from the files directory and stores it in SmapDatabase under
        // the given id as the response for the r2/meta_data/get/ path, then parses the same text
        // to initialise LoadDataManager. The save result is only logged, so parsing runs even when
        // saving failed; a missing file stores an empty response.
        String metaDataJson = readFileToString(new File(activity.getFilesDir() + "/meta_data_get.json"));
        MetaDataRequest entry = new MetaDataRequest();
        entry.setId(id);
        entry.setApiPath("r2/meta_data/get/");
        entry.setResponse(metaDataJson);
        boolean response = SmapDatabase.getInstance().saveMetadata(entry);
        SgpLog.debug(logTag, "setMetaData : response = " + response);
        try {
            // A JSONException from an empty or malformed file is logged and not rethrown, so
            // LoadDataManager is not initialised by this call.
            LoadDataManager.initWithData(new JSONObject(metaDataJson), activity);
        } catch (JSONException e) {
            SgpLog.error(logTag, "MetaData open error!");
        }
    }

    /**
     * ファイルが最終更新された時刻を比較
     * <p>前後関係を比較し、基準値と同じか未来の場合にtrue</p>
     * @param strTime 比較対象の時刻(秒)
     * @param fileTime ファイルの最終更新日時
     */
    static public boolean isModifiedAfter(long strTime, long fileTime) {
        // strTime is in seconds and fileTime in milliseconds: with strTime 1000 and fileTime
        // 1000000 both are 1,000,000 ms and the result is true. The Date objects only wrap the
        // longs, so this amounts to fileTime >= strTime * 1000.
        Date dateFileTime = new Date(fileTime);
        Date dateStrTime = new Date(1000 * strTime);    //秒単位をミリ秒単位に

        if (dateFileTime.compareTo(dateStrTime) >= 0) {
            //基準と同じか未来
            return true;
        }
        return false;
    }

    /**
     * アセットを展開するメソッド
     *
     * @return 展開に成功した場合は true
     */
    static boolean extractAssetPack(Context context) {

        // Unpacks the smappack.tgz asset, gzip then tar, into the files directory. Each regular
        // entry is buffered whole in memory and written to getFilesDir() plus the entry name with
        // every "smappack" substring removed, keeping the entry's modification time. The result is
        // true only when every entry is processed; an IOException on an entry deletes that entry's
        // partly written file and returns false, leaving earlier entries in place.
        boolean result = false;
        InputStream assetsStream = null;
        TarInputStream tarInputStream = null;
        TarEntry tarEntry;
        DataInputStream dataInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            assetsStream = context.getAssets().open("smappack.tgz");
            GZIPInputStream gzipInputStream = new GZIPInputStream(assetsStream);
            tarInputStream = new TarInputStream(gzipInputStream);
            tarEntry = tarInputStream.getNextEntry();
            while (tarEntry != null) {
                try {
                    // The entry is copied into a byte array sized from its tar header and re-read
                    // through a DataInputStream in 256-byte chunks below.
                    ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream((int) tarEntry.getSize());
                    tarInputStream.copyEntryContents(byteOutputStream);
                    dataInputStream = new DataInputStream(new ByteArrayInputStream(byteOutputStream.toByteArray()));

                    // 各ディレクトリを事前に作成しておく
                    File tmpFile = new File(context.getFilesDir() + "/content/");
                    if(!tmpFile.exists()) {
                        tmpFile.mkdir();
                    }
                    // プロローグディレクトリ作成
                    tmpFile = new File(context.getFilesDir() + "/prologue/");
                    if(!tmpFile.exists()) {
                        tmpFile.mkdir();
                    }
                    // ポリシーディレクトリ作成
                    tmpFile = new File(context.getFilesDir().getAbsolutePath() + "/policy/");
                    if(!tmpFile.exists()) {
                        tmpFile.mkdir();
                    }

                    // tarEntryがディレクトリでなかった場合のみ処理を続ける
                    if (!tarEntry.isDirectory()) {
                        // For an entry named like smappack/content/a.png the target is filesDir +
                        // /content/a.png. Directory entries are skipped, so a target under any
                        // folder other than the three created above fails with
                        // FileNotFoundException unless that folder already exists, and that ends
                        // the extraction.
                        File file = new File(context.getFilesDir() + tarEntry.getName().replace("smappack", ""));
                        fileOutputStream = new FileOutputStream(file);
                        int readCount;
                        byte[] b = new byte[256];
                        while ((readCount = dataInputStream.read(b)) != -1) {
                            fileOutputStream.write(b, 0, readCount);
                        }
                        // The extracted file gets the archive's timestamp, so modification-time
                        // checks such as isModifiedAfter see the packing time, not the extraction
                        // time.
                        file.setLastModified(tarEntry.getModTime().getTime());
                        fileOutputStream.close();
                    }
                    dataInputStream.close();
                    tarEntry = tarInputStream.getNextEntry();

                } catch (IOException e) {
                    // 書き込み途中のファイルを削除
                    if (tarEntry != null && !tarEntry.isDirectory()) {
                        File file = new File(context.getFilesDir() + tarEntry.getName().replace("smappack", ""));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    return result;
                }
            }
            result = true;
        } catch (IOException e) {
            return result;
        } finally {
            // Each stream is closed in its own try so a failure closing one does not skip the
            // rest; dataInputStream and fileOutputStream may already be closed by the loop, and
            // closing them again does no harm.
            if (assetsStream != null) {
                try {
                    assetsStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (tarInputStream != null) {
                try {
                    tarInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 一時ディレクトリのファイルをcontentディレクトリへコピーする
     * <p>上書きされるファイルは退避しておき、失敗した場合は元に戻す</p>
     *
     * @return 成功した場合は true
     */
    static boolean applyTempFiles(Context context) {
        // Moves the files in cache/temp into files/content in three phases. First, content files
        // with the same names are renamed into content/excape with their timestamps kept. Next,
        // each temp file is copied over and checked by size. On success temp and escape files are
        // deleted; on the first failure every content file named like a temp file is deleted and
        // the escaped originals are renamed back. A missing temp directory counts as success, and
        // a missing content directory as failure.
        boolean result = false;
        File tmpDir = new File(context.getCacheDir().getAbsolutePath() + "/temp/");
        File contentDir = new File(context.getFilesDir().getAbsolutePath() + "/content/");
        File escapeDir = new File(context.getFilesDir().getAbsolutePath() + "/content/excape/");
        AppConfig.getInstance(context);

        if (!tmpDir.exists()) {
            SgpLog.debug(logTag, "tmp directory is not found");
            return true;
        }
        if (!contentDir.exists()) {
            SgpLog.error(logTag, "content directory is not found error!");
            return result;
        }

        // 退避用ディレクトリを作り直す
        if (!escapeDir.exists()) {
            escapeDir.mkdir();
        } else {
            escapeDir.delete();
            escapeDir.mkdir();
        }

        // tmpFiles is listed once and reused by every phase; an empty temp directory copies
        // nothing and reports success.
        File[] tmpFiles = tmpDir.listFiles();
        List<File> escapedFiles = new ArrayList<File>();
        // 上書きされるファイルを退避
        for (int i = 0; i < tmpFiles.length; i++) {
            // Only names already present in content are escaped. The content file's lastModified
            // is read before the rename and reapplied to the escaped file, so a later restore
            // brings back the original timestamp.
            if (new File(contentDir, tmpFiles[i].getName()).exists()) {
                File escapeFile = new File(escapeDir, tmpFiles[i].getName());
                File contentFile = new File(contentDir, escapeFile.getName());
                long lastModified = contentFile.lastModified();
                contentFile.renameTo(escapeFile);
                escapedFiles.add(escapeFile);
                escapeFile.setLastModified(lastModified);
            }
        }

        // 一時ファイルをコピーしてサイズを確認
        boolean failed = false;
        // Copying stops at the first failure. A copy counts only when copyFileChannel succeeds and
        // isSameFileSize finds equal byte counts, and each accepted copy takes the temp file's
        // timestamp.
        for (int i = 0; i < tmpFiles.length; i++) {
            File tmpFile = tmpFiles[i];
            File contentFile = new File(contentDir, tmpFile.getName());
            if (!copyFileChannel(tmpFile, contentFile, context)) {
                failed = true;
                break;
            }
            if (!isSameFileSize(context, tmpFile, contentFile)) {
                failed = true;
                break;
            }
            contentFile.setLastModified(tmpFile.lastModified());
        }

        if (!failed) {
            // 一時ファイルと退避ファイルを削除
            File[] remainFiles = tmpDir.listFiles();
            for (int i = 0; i < remainFiles.length; i++) {
                if (remainFiles[i].exists()) {
                    remainFiles[i].delete();
                }
            }
            SgpLog.debug(logTag, "delete tmpDir = " + tmpDir.delete());
            File[] escapeFiles = escapeDir.listFiles();
            if (escapeFiles != null) {
                for (int i = 0; i < escapeFiles.length; i++) {
                    if (escapeFiles[i].exists()) {
                        escapeFiles[i].delete();
                    }
                }
            }
            SgpLog.debug(logTag, "delete escDir = " + escapeDir.delete());
        } else {
            // コピー済みのファイルを削除して退避ファイルを戻す
            for (int i = 0; i < tmpFiles.length; i++) {
                File contentFile = new File(contentDir, tmpFiles[i].getName());
                if (contentFile.exists()) {
                    contentFile.delete();
                }
            }
            // Restore walks only the files escaped in the first phase, renaming each back and
            // reapplying its saved timestamp when the rename succeeds.
            for (int i = 0; i < escapedFiles.size(); i++) {
                File escapeFile = escapedFiles.get(i);
                File contentFile = new File(contentDir, escapeFile.getName());
                long lastModified = escapeFile.lastModified();
                if (escapeFile.renameTo(contentFile)) {
                    contentFile.setLastModified(lastModified);
                }
            }
            escapeDir.delete();
        }

        if (!failed) {
            result = true;
        }
        return result;
    }

    /**
     * app_ini.jsonのプロローグ情報に従い、contentディレクトリのファイルを
     * prologueディレクトリへ移動する
     */
    public static void renamePrologueFiles(Context context) {

        // Reads the prologue array of app_ini.json and renames content/<key_name> to prologue/<id>
        // for each element, so {"id":"p1","key_name":"k.png"} moves content/k.png to prologue/p1.
        // A missing file, a missing key or bad JSON ends the loop through the empty catch, and
        // renames already done stay done.
        File tmpFile = new File(context.getFilesDir() + "/app_ini.json");
        String initDataJson = readFileToString(tmpFile);
        JSONObject jsonApp;

        try {
            jsonApp = new JSONObject(initDataJson);
            JSONArray jsonPrologue = jsonApp.getJSONArray("prologue");
            for (int i = 0; i < jsonPrologue.length(); i++) {
                JSONObject prologueObject = jsonPrologue.getJSONObject(i);
                String id = prologueObject.getString("id");
                String keyName = prologueObject.getString("key_name");

                File tmpOldFile = new File(context.getFilesDir() + "/content/" + keyName);
                File tmpFile2 = new File(context.getFilesDir() + "/prologue/" + id);
                tmpOldFile.renameTo(tmpFile2);
            }
        } catch (JSONException e) {
        }

    }

    /**
     * ファイルを移動させます
     *
     * @param src 移動元
     * @param dst 移動先
     */
    public static void moveFileChannel(File src, File dst, Context context) {

        // Moves by copying src's whole contents into dst with FileChannel.transferTo and then
        // deleting src; src is deleted only if transferTo did not throw. A failed delete is only
        // logged, leaving both files, and exceptions are logged because the method returns
        // nothing.
        AppConfig.getInstance(context);
        FileInputStream fIn = null;
        FileChannel inChannel = null;
        FileOutputStream fOut = null;
        FileChannel outChannel = null;
        String debugMsg = "";
        try {
            fIn = new FileInputStream(src);
            inChannel = fIn.getChannel();
            fOut = new FileOutputStream(dst);
            outChannel = fOut.getChannel();

            inChannel.transferTo(0, inChannel.size(), outChannel);
            boolean res = src.delete();
            if (!res) {
                debugMsg = "ファイル削除失敗";
                SgpLog.debug(logTag, debugMsg);
            }
        } catch (Exception e) {
            debugMsg = e.getMessage();
            SgpLog.error(logTag, debugMsg);
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    debugMsg = e.getMessage();
                    SgpLog.error(logTag, debugMsg);
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    debugMsg = e.getMessage();
                    SgpLog.error(logTag, debugMsg);
                }
            }
        }
    }

    /**
     * 2つの値の比較
     * <p>一致する場合にtrue</p>
     */
    static public boolean isSameTimestamp(long strTime, long fileTime) {
        // Plain equality of two longs with no unit conversion; isFileValid also uses it to compare
        // file sizes.
        if (Long.valueOf(fileTime).compareTo(Long.valueOf(strTime)) == 0) {
            return true;
        }
        return false;
    }

    /**
     * dLファイルの更新日時を比較します
     *
     * @return 取得済なら真
     */
    public static boolean hasUpToDateDownload(String dirPath, String fileId, long dlLastModified) {
        // True only when dirPath/fileId exists as a regular file and the time SmapDatabase records
        // for fileId, in milliseconds, is at or after dlLastModified, given in seconds; the file's
        // own lastModified is not consulted. For dlLastModified 1,000 the threshold is 1,000,000
        // ms.
        SgpLog.debug(logTag, "hasDownloadFileForSD path = " + dirPath + " id = " + fileId);

        if (dirPath == null || fileId == null) {
            return false;
        }

        File targetFile = new File(dirPath, fileId);
        // DLファイルが取得済みかチェック
        if (targetFile.exists() && targetFile.isFile()) {
            SgpLog.info(logTag, "物理的にファイルが存在");
            // ファイルの更新日をチェック
            long localFileTime = SmapDatabase.getInstance().getLastModified(fileId);
            Date localFileTimeTmp = new Date(localFileTime);
            // dlLastModified is a long, so multiplying by 1000 converts seconds to milliseconds in
            // long arithmetic.
            Date remoteTimeTmp = new Date(dlLastModified * 1000);
            // デバッグログ
            SgpLog.debug(logTag, "hasDownloadFileForSD====================================================");
            SgpLog.debug(logTag, "ファイル名: " + dirPath + fileId);
            SgpLog.debug(logTag, "ローカル日付: " + localFileTimeTmp + " / サーバー日付: " + remoteTimeTmp);
            SgpLog.debug(logTag, "比較結果: " + localFileTimeTmp.compareTo(remoteTimeTmp));
            SgpLog.debug(logTag, "hasDownloadFileForSD====================================================");
            if (localFileTimeTmp.compareTo(remoteTimeTmp) >= 0) {
                // 取得済み
                SgpLog.debug(logTag, "There is no change to the file...");
                return true;
            }
        } else {
            SgpLog.info(logTag, "物理的にファイルが存在しない");
        }
        return false;
    }

    /**
     * ポリシーファイルをcontentディレクトリからpolicyディレクトリへ移動させます
     */
    public static void movePolicyHtml(Context context) {

        // Moves content/html_policy.html into policy, which extractAssetPack creates; renameTo's
        // result is not checked, so a missing policy directory leaves the file in content.
        File file = new File(context.getFilesDir().getAbsolutePath() + "/content/html_policy.html");
        if (file.exists()) {
            file.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/policy/html_policy.html"));
        }

    }

    /**
     * 普通にファイルあるかどうかを調べる
     */
    public static boolean fileExists(String fileName, String dirPath) {
        // Both arguments must be non-empty, and a directory with the given name counts as absent
        // because isFile is required.
        if (fileName == null || fileName.length() == 0 || dirPath == null || dirPath.length() == 0) {
            return false;
        }
        boolean result = false;
        // ファイルパス
        File file = new File(dirPath, fileName);
        // ファイルチェック
        if (file.exists() && file.isFile()) {
            result = true;
        }
        return result;
    }

    /**
     * 普通にファイルあるかどうかを調べてから読み出す
     */
    public static Bitmap decodeBitmapStream(String fileName, String dirPath) {
        // Same checks and full-size decode as loadBitmapFile, except that a null or empty fileName
        // returns null first and exceptions are logged through SgpLog instead of printed.
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        Bitmap bmpResult = null;
        // ファイルパス
        File dir  = new File(dirPath);
        // ディレクトリチェック
        if (!dir.exists()) {
            return null;
        }
        // ファイルをDecode
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            in = new FileInputStream(file);
            bmpResult = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            SgpLog.debug(logTag, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SgpLog.debug(logTag, e.getMessage());
                }
            }
        }
        return bmpResult;
    }

    /**
     * 利用規約ファイルをcontentディレクトリからpolicyディレクトリへ移動させます
     */
    public static void moveTouHtml(Context context) {

        // Moves content/html_tou.html into policy next to html_policy.html; nothing happens when
        // the source is missing.
        File file = new File(context.getFilesDir() + "/content/html_tou.html");
        if (file.exists()) {
            file.renameTo(new File(context.getFilesDir().getAbsolutePath() + "/policy/html_tou.html"));
        }

    }

    /**
     * ファイルを削除します
     */
    public static void deleteFile(String fileName, String dirPath) {
        // Deletes one file under dirPath when both the directory and the file exist; failures are
        // silent, and delete does nothing on a non-empty directory.
        File dir = new File(dirPath);
        if (dir.exists()) {
            File file = new File(dir, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * プロローグのアイデンティティを配列で取得します
     *
     * @return 取得できなかった場合は null
     */
    public static String[] getPrologueIds(Context context) {
        // Returns each prologue element's id in array order, the same ids renamePrologueFiles uses
        // as file names under prologue. A missing or unparsable app_ini.json, a missing prologue
        // key or an element without id makes the whole result null, while an empty array gives a
        // zero-length array.
        File appInitFile = new File(context.getFilesDir() + "/app_ini.json");
        String appInitJson = readFileToString(appInitFile);
        String[] result = null;
        JSONObject tmpObj;
        try {
            tmpObj = new JSONObject(appInitJson);
            JSONArray prologueArray = tmpObj.getJSONArray("prologue");
            result = new String[prologueArray.length()];
            for(int i=0;i<prologueArray.length();i++) {
                JSONObject jObject = prologueArray.getJSONObject(i);
                String id = jObject.getString("id");
                result[i] = id;
            }
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    /**
     * 空き容量があるかチェックする
     *
     * @return trueの場合空きあり
     */
    public static boolean hasEnoughStorage(Context context) {
        //ストレージ容量チェク
        AppConfig.getInstance(context);
        // Compares the total size of the files in cache/temp with the free space of the filesystem
        // holding the files directory, both in KB, and returns true only when the temp total is
        // strictly smaller. When temp cannot be listed, for example because it does not exist, the
        // result is true without measuring.
        boolean flag = false;
        // cache内の一時ディレクトリを確認
        File dir = new File(context.getCacheDir().getAbsolutePath() + "/temp/");
        File[] tmpFiles = dir.listFiles();
        // ファイル一覧が取得出来なかった場合、フリーエリアあり
        if (tmpFiles == null) {
            return true;
        }

        // 一時ファイルの合計サイズ
        long totalFileSize = 0;
        for (int i = 0; i < tmpFiles.length; i++) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(tmpFiles[i]);
                // Each file's size is taken from available() on a fresh stream; a file that fails
                // to open adds nothing to the total.
                totalFileSize += in.available();
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        String dirStr = context.getFilesDir().getAbsolutePath();
        // StatFs を使って容量を調べる
        StatFs statFs = new StatFs(dirStr);

        // ストレージ領域の空き容量(KByte)
        long strageSpace = statFs.getAvailableBlocks() * (statFs.getBlockSize() / 1024L);
        // 一時ファイルの合計容量(KByte)
        totalFileSize /= 1024;
        // デバッグ用
        SgpLog.debug(logTag, "strageSpace   KB=" + strageSpace);
        SgpLog.debug(logTag, "totalFileSize KB=" + totalFileSize);
        // フリーエリアが有るか
        if (totalFileSize < strageSpace) {
            flag = true;
        }
        return flag;
    }

    /**
     * stillCacheの画像からサムネイルを作成して保存する
     *
     * @param context cacheディレクトリ取得に使う Context
     * @param fileName 読み込み対象ファイル名
     * @return サムネイルの保存に成功した場合は true
     */
    public static boolean cacheThumbnail(Context context, String fileName) {

	    // Builds a thumbnail that fits 205x308 from cache/stillCache/<fileName> and writes it to
	    // cache/stillCache/Thumbnail/<fileName> at quality 100, as JPEG for jpg or jpeg extensions
	    // and as PNG otherwise. The return value is the compress result, so false covers a missing
	    // source, a failed decode, an exception or a failed compress.
	    if (fileName == null || fileName.length() == 0) {
		    return false;
        }

	    // ファイルパス
	    String dirPath = context.getCacheDir().getAbsolutePath() + "/stillCache" + "/";
	    File dir = new File(dirPath);

        // ディレクトリチェック
	    if (!dir.exists()) {
		    return false;
        }

	    // ファイルの存在チェック
	    File srcFile = new File(dir, fileName);

	    if (!srcFile.exists()) {
		    return false;
        }

        // 初期化
        Bitmap bmp = null;

        // サムネイルディレクトリの確認
	    String savePath = context.getCacheDir().getAbsolutePath() + "/stillCache/Thumbnail/";
	    File saveDir = new File(savePath);
	    if (!saveDir.exists()) {
		    saveDir.mkdirs();
        }

        File saveFile = null;
        BufferedOutputStream bos = null;
        // debugMsg holds the compress result and is the return value, starting as false.
        boolean debugMsg = false;

        try {
            // サムネイル作成
	        // Bitmap情報サイズを取得
	        final int THUMB_WIDTH = 205;
	        final int THUMB_HEIGHT = 308;
	        int dispWdtTmp = THUMB_WIDTH;
	        int dispHgtTmp = THUMB_HEIGHT;
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(dirPath + fileName,options);

	        // inSampleＳｉｚｅを計算
	        int scaleW = options.outWidth / dispWdtTmp;
	        int scaleH = options.outHeight / dispHgtTmp;
	        int scale = Math.max(scaleW, scaleH);
	        // ScaledBitmap作成
	        options.inSampleSize = scale;
	        options.inPurgeable = true;
	        options.inJustDecodeBounds = false;
	        bmp = BitmapFactory.decodeFile(dirPath + fileName, options);

	        // サムネイルサイズに合わせてリサイズ
	        if (bmp == null) {
		        // デコードに失敗してたらShortCut
		        return debugMsg;
            }
	        int bmpWidth    = bmp.getWidth();                       // 表示対象の幅
	        int bmpHeight   = bmp.getHeight();                      // 表示対象の高さ
	        // The smaller ratio fits the whole image inside 205x308: a 400x300 image decodes at
	        // full size, then scales by min(0.51, 1.03) to about 205x154.
	        float scaleTmp  = Math.min((float)dispWdtTmp/bmpWidth, (float)dispHgtTmp/bmpHeight);

	        Matrix mat = new Matrix();
	        mat.postScale(scaleTmp, scaleTmp);
	        // 拡大縮小
	        bmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, mat, true);

            if (bmp != null) {
                // サムネイル出力
                saveFile = new File(savePath, fileName);
                bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                // The format follows the file name's extension, compared ignoring case, and the
                // thumbnail keeps the source's file name.
                if ("JPEG".equalsIgnoreCase(StringHelper.getExtension(fileName)) || "JPG".equalsIgnoreCase(StringHelper.getExtension(fileName))) {
                    debugMsg = bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                } else {
                    // png
                    debugMsg = bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                }

                // 保存完了
                bos.flush();
                if (!debugMsg) {
                    // サムネイル出力に失敗時はファイル削除
                    saveFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Whatever bmp holds at the end (the scaled bitmap on the normal path) is recycled
            // here, so the saved file is the only output.
            if (bmp != null) {
                // Bitmap領域解放
                bmp.recycle();
            }
        }
        return debugMsg;
    }

    /**
     * 一時ディレクトリの画像からサムネイルを作成して保存する
     *
     * @param context cacheディレクトリ取得に使う Context
     * @param fileName 読み込み対象ファイル名
     * @param lastUpdatedTime サムネイルに設定する更新日時(秒)
     * @return サムネイルの保存に成功した場合は true
     */
    public static boolean cacheTempThumbnail(Context context, String fileName, long lastUpdatedTime) {

        // Same thumbnail pipeline as cacheThumbnail, but the source is cache/temp/<fileName> and
        // the result goes beside it as thumbnail_<fileName>, with its modification time set from
        // lastUpdatedTime in seconds. No directory is created, since the source directory must
        // already exist.
        if (fileName == null || fileName.length() == 0) {
            return false;
        }

        // ファイルパス
        String dirPath = context.getCacheDir().getAbsolutePath() + "/temp/";
        File dir = new File(dirPath);

        // ディレクトリチェック
        if (!dir.exists()) {
            return false;
        }

        // ファイルの存在チェック
        File srcFile = new File(dir, fileName);

        if (!srcFile.exists()) {
            return false;
        }

        // 初期化
        Bitmap bmp = null;

        File saveFile = null;
        BufferedOutputStream bos = null;
        boolean debugMsg = false;

        try {
            // サムネイル作成
            // Bitmap情報サイズを取得
            final int THUMB_WIDTH = 205;
            final int THUMB_HEIGHT = 308;
            int dispWdtTmp = THUMB_WIDTH;
            int dispHgtTmp = THUMB_HEIGHT;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(dirPath + fileName,options);

            // inSampleＳｉｚｅを計算
            int scaleW = options.outWidth / dispWdtTmp;
            int scaleH = options.outHeight / dispHgtTmp;
            int scale = Math.max(scaleW, scaleH);
            // ScaledBitmap作成
            options.inSampleSize = scale;
            options.inPurgeable = true;
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(dirPath + fileName, options);

            // サムネイルサイズに合わせてリサイズ
            if (bmp == null) {
                // デコードに失敗してたらShortCut
                return debugMsg;
            }
            int bmpWidth    = bmp.getWidth();     // 表示対象の幅
            int bmpHeight   = bmp.getHeight();    // 表示対象の高さ
            float scaleTmp  = Math.min((float)dispWdtTmp/bmpWidth, (float)dispHgtTmp/bmpHeight);

            Matrix mat = new Matrix();
            mat.postScale(scaleTmp, scaleTmp);
            // 拡大縮小
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, mat, true);

            if (bmp != null) {
                // サムネイル出力
                saveFile = new File(dirPath, "thumbnail_" + fileName);
                bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                if ("JPEG".equalsIgnoreCase(StringHelper.getExtension(fileName)) || "JPG".equalsIgnoreCase(StringHelper.getExtension(fileName))) {
                    debugMsg = bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                } else {
                    // png
                    debugMsg = bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                }
                // 保存完了
                bos.flush();
                // ファイル更新日を最終更新日に変更
                saveFile.setLastModified(lastUpdatedTime * 1000);

                if (!debugMsg) {
                    // サムネイル出力に失敗時はファイル削除
                    saveFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bmp != null) {
                // Bitmap領域解放
                bmp.recycle();
            }
        }
        return debugMsg;
    }

    /**
     * ファイルをコピーします
     *
     * @param src コピー元
     * @param dst コピー先
     * @return 成功した場合は true
     */
    public static boolean copyFileChannel(File src, File dst, Context context) {

        // Copies src to dst, creating or truncating dst, with one transferTo over src's size; the
        // result is false only when an exception is thrown, and src is kept. applyTempFiles pairs
        // it with isSameFileSize to confirm each copy.
        AppConfig.getInstance(context);
        FileInputStream fIn = null;
        FileChannel inChannel = null;
        FileOutputStream fOut = null;
        FileChannel outChannel = null;
        boolean result = true;
        String debugMsg;

        try {
            fIn = new FileInputStream(src);
            inChannel = fIn.getChannel();
            fOut = new FileOutputStream(dst);
            outChannel = fOut.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
	        result = false;
	        debugMsg = e.getMessage();
            SgpLog.debug(logTag, debugMsg);
        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
	                debugMsg = e.getMessage();
                    SgpLog.debug(logTag, debugMsg);
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
	                debugMsg = e.getMessage();
                    SgpLog.debug(logTag, debugMsg);
                }
            }
        }
        return result;
    }

    /**
     * ファイルの存在取得＋ファイルの更新時刻が指定時刻より新しいか調べる
     */
    public static boolean isFileFresh(String fileName, String dirPath, long lastModified) {

        // True when dirPath/fileName is a regular file whose lastModified in milliseconds is at or
        // after lastModified given in seconds, checked by isModifiedAfter: lastModified 1,000
        // passes for a file stamped 1,000,000 ms or later.
        if (fileName == null || fileName.length() == 0 || dirPath == null || dirPath.length() == 0) {
            return false;
        }
        boolean result = false;
        // ファイルパス
        File dir  = new File(dirPath);
        // ディレクトリチェック
        if (!dir.exists()) {
            return false;
        }
        // ファイルの存在チェック
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return false;
        }
        // ファイルが最新版か更新日で比較
        if (file.isFile() && isModifiedAfter(lastModified, file.lastModified())) {
            result = true;
        }

        return result;
    }

    /**
     * ファイルの存在取得＋指定したファイルサイズ、更新時刻と比較
     */
    public static boolean isFileValid(String fName, String dPath, long lastModified, long fileSize) {
        // Requires an exact byte-length match (isSameTimestamp used as plain long equality),
        // checked first, and then the same seconds-to-milliseconds freshness rule as isFileFresh;
        // exists on the combined path stands in for a separate directory check.
        if (fName == null || fName.length() == 0 || dPath == null || dPath.length() == 0) {
            return false;
        }
        boolean result = false;
        // ファイルの存在チェック
        File file = new File(dPath, fName);
        if (file.exists() && file.isFile()) {
            // 比較用の時刻と容量を取得
            long fileLastModified = file.lastModified();
            long fLength = file.length();

            if (!isSameTimestamp(fileSize, fLength)) {
                return result;
            }
            if (!isModifiedAfter(lastModified, fileLastModified)) {
                return result;
            }
            result = true;
            return result;
        }
        return result;
    }

    /**
     * テキストファイル書き出し
     *
     * @return 成功した場合は true
     */
    public static boolean writeTextFile(String fName, String dPath, long lastModified, String text) {
        // Creates dPath and any missing parents, deletes an existing fName first, writes text
        // through FileWriter in the platform default charset, and stamps the file with
        // lastModified seconds converted to milliseconds. setLastModified's result is not checked,
        // so true means the text was written.
        FileWriter writer = null;
        boolean result = false;
        File dir = new File(dPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            File outputFile = new File(dir, fName);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            writer = new FileWriter(outputFile);
            writer.write(text);
            writer.flush();
            // ファイル更新日を最終更新日に変更
            outputFile.setLastModified(lastModified * 1000);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * サウンドファイルをキャッシュに保存します。
     * @return 成功した場合は true
     */
    public static boolean saveSoundFile(byte[] byteSnd, String fileName, Context context) {

        // Writes byteSnd unchanged to cache/sound/<fileName>, replacing any file with that name; a
        // null byteSnd throws inside the try, and the result is false.
        boolean boolResult = false;

        if (fileName == null || fileName.length() == 0) {
            return boolResult;
        }
        // 保存先ディレクトリ
        String dirPath = context.getCacheDir().getAbsolutePath() + "/sound/";

        // ディレクトリ存在チェック
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }


        File file = null;
        BufferedOutputStream bos = null;
        try {
            // ファイルに保存
            file = new File(dirPath, fileName);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(byteSnd, 0, byteSnd.length);
            bos.flush();
            boolResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return boolResult;
    }

    /**
     * 指定ディレクトリに画像データを保存します。
     * @param dirPath 保存ディレクトリ
     * @return 成功した場合は true
     */
    public static boolean saveStillFile(byte[] byteSnd, String fileName, String dirPath) {
        // Writes byteSnd as-is to dirPath/fileName, creating dirPath if needed. The buffer holds 8
        // bytes, so BufferedOutputStream passes a larger single write straight through to the
        // file.
        SgpLog.debug(logTag, "saveStillFile name = " + fileName + " path = " + dirPath);
        boolean boolResult = false;
        // 保存先ディレクトリ
        // ディレクトリ存在チェック
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(new File(dir, fileName)), 8);
            bos.write(byteSnd);
            bos.flush();
            boolResult = true;
        } catch (Exception e) {
            SgpLog.debug(logTag, e.getMessage());
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    SgpLog.debug(logTag, e.getMessage());
                }
            }
        }
        return boolResult;
    }

    /**
     * 存在したらロード、しなければ null を返します
     */
    public static Bitmap loadBitmapIfExists(String fileName, String dirPath) {
        // fileExists adds the non-empty and regular-file checks before loadBitmapFile decodes at
        // full size, so a null or empty name or directory returns null without touching
        // BitmapFactory.
        if (!fileExists(fileName, dirPath)) {
            return null;
        }
        return loadBitmapFile(fileName, dirPath);
    }

    /**
     * 写真の保存先を取得します
     */
    private static String getPicturesDir(Context context) {
        // Resolves the shared Pictures directory on external storage, which saveBitmapToGallery
        // uses when that storage is mounted and writable.
        return Environment.getExternalStoragePublicDirectory (
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     *  写真データを保存し、MediaStoreに登録します
     * @param kind "story" または "album" の場合はファイル名にパッケージ名を付与する
     * @return 成功した場合は true
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap photodata, String fileName,
                                              String mediaName, String kind) {

        // Saves photodata as a file named from fileName plus the current time in milliseconds,
        // under the public Pictures directory or files/still, then inserts a MediaStore image row
        // for it. photodata is recycled in finally whenever it is non-null, so the caller must not
        // use it afterwards. The result is true only when the file and MediaStore steps finish
        // without an exception.
        boolean result = false;
        AppConfig.getInstance(context);
        BufferedOutputStream bos = null;
        File file = null;
        String debugMsg = "";

        try {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && Environment.getExternalStorageDirectory().canWrite()) {
                file = new File(getPicturesDir(context));
                if (!file.exists()) {
                    // 写真ディレクトリがない場合は作成する
                    file.mkdirs();
                }
            } else {
                // 外部メモリがないまたは書き込み権限がない場合は内部領域に保存
                file = new File(context.getFilesDir() + "/still/");
                if (!file.exists()) {
                    // 写真ディレクトリがない場合は作成する
                    file.mkdirs();
                }
            }
            // ファイル拡張子
            String extension = StringHelper.getExtension(fileName);
            String displayName = "";
            if (!"story".equals(kind) && !"album".equals(kind)) {
                displayName = StringHelper.removeExtension(fileName) + "_" + System.currentTimeMillis() + "." + extension;
            } else {
                String tmpPackageName = context.getPackageName();
                // lastIndexOf(".") + 1 keeps the last segment of the package name, so a.b.c gives
                // c; a name with no dot gives index 0 and is kept whole.
                tmpPackageName = tmpPackageName.substring(tmpPackageName.lastIndexOf(".") + 1);
                displayName = tmpPackageName + "_" + StringHelper.removeExtension(fileName) + "_" + System.currentTimeMillis() + "." + extension;
            }
            String fullPath = file.getAbsolutePath() + "/" + displayName;
            bos = new BufferedOutputStream(new FileOutputStream(fullPath));
            if ("JPEG".equalsIgnoreCase(extension) || "JPG".equalsIgnoreCase(extension)) {
                photodata.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            } else {
                photodata.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
            // The stream is flushed before the MediaStore row is built, so new
            // File(fullPath).length() below records the written size.
            bos.flush();

            // MediaStoreにも登録
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues(6);
            values.put(MediaStore.Images.Media.TITLE, mediaName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            if ("JPEG".equalsIgnoreCase(extension) || "JPG".equalsIgnoreCase(extension)) {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            } else {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            }
            // The absolute path and the written size are registered so that the gallery can locate
            // the file. From Android 10 the media store refuses a path (_data), so the picture is
            // written again into the entry that the media store creates.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.DATA, fullPath);
            }
            values.put(MediaStore.Images.Media.SIZE, new File(fullPath).length());
            // insert can return null; the method then skips the second write and still returns
            // true.
            Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                OutputStream os = cr.openOutputStream(uri);
                // The inner finally closes the media store stream even if compress throws; the
                // outer catch then logs the exception and the method returns false.
                try {
                    if ("JPEG".equalsIgnoreCase(extension) || "JPG".equalsIgnoreCase(extension)) {
                        photodata.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    } else {
                        photodata.compress(Bitmap.CompressFormat.PNG, 100, os);
                    }
                } finally {
                    if (os != null) {
                        os.close();
                    }
                }
            }
            result = true;
        } catch (Exception e) {
            debugMsg = e.getMessage();
            SgpLog.debug(logTag, debugMsg);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
	                debugMsg = e.getMessage();
                    SgpLog.debug(logTag, debugMsg);
                }
            }
            if (photodata != null) {
                photodata.recycle();
            }
        }
        return result;
    }

    /**
     * 完全にファイルが保存されたかチェック
     * @return 2つのファイルのサイズが一致する場合は true
     */
    public static boolean isSameFileSize(Context context, File source, File dest) {

        // Compares the byte counts that available() reports for source and dest, opening each in
        // turn; a missing file or read error is logged and gives false. A true result means the
        // sizes match, not the contents.
        AppConfig.getInstance(context);
        FileInputStream fis = null;
        long aFileSize = 0;
        long bFileSize = 0;

        boolean result = false;

        try {
            fis = new FileInputStream(source);
            aFileSize = fis.available();
            fis.close();
            fis = new FileInputStream(dest);
            bFileSize = fis.available();
            fis.close();

            if (aFileSize == bFileSize) {
                result = true;
            }

        } catch (FileNotFoundException e) {
            SgpLog.error(logTag, "checkFileSize : FileNotFoundException");
        } catch (IOException e) {
            SgpLog.error(logTag, "checkFileSize : IOException");
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                SgpLog.error(logTag, "checkFileSize : IOException");
            }
        }
        return result;
    }
}
