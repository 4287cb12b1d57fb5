/*
 * Exposes View.hasOverlappingRendering as a static helper for the API 16 path.
 */
package android.support.v4.e;

import android.view.View;

class i {
    i() {
    }

    public static boolean a(View v) {
        return v.hasOverlappingRendering();
    }
}
