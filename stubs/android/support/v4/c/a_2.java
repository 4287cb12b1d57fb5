// Stand-in for the obfuscated support-library SDK check android.support.v4.c.a_2, which can't be
// had here: true on API 24 and later.
package android.support.v4.c;

import android.os.Build;

public class a_2 {

    public static boolean a() {
        return Build.VERSION.SDK_INT >= 24;
    }
}
