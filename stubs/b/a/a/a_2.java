// Stand-in for the obfuscated storage-path finder b.a.a.a_2 that SgpApplication.getStoragePath()
// uses, which can't be had here. It offers the one external storage directory Android reports.
package b.a.a;

import android.os.Environment;

public class a_2 {

    /** Candidate storage root paths (first one is used). */
    public static String[] b = new String[0];
    /** Number of candidates in b. */
    public static int c = 0;
    /** Default path, used when there is no candidate. */
    public static String d = "/sdcard";

    /** Refreshes b, c and d. */
    public static void a() {
        String path = null;
        try {
            java.io.File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                path = dir.getPath();
            }
        } catch (RuntimeException e) {
            path = null;
        }
        if (path == null) {
            b = new String[0];
        } else {
            b = new String[] { path };
            d = path;
        }
        c = b.length;
    }
}
