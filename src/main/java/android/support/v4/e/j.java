/*
 * Exposes View.isAttachedToWindow as a static helper for the API 19 path.
 */
package android.support.v4.e;

import android.view.View;

class j {
    j() {
    }

    public static boolean a(View v) {
        return v.isAttachedToWindow();
    }
}
