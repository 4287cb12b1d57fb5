/*
 * Treats a view as attached when it has a window token.
 */
package android.support.v4.e;

import android.view.View;

class g {
    g() {
    }

    static boolean a(View v) {
        return v.getWindowToken() != null;
    }
}
