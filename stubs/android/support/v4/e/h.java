// Stand-in for the obfuscated support-library view helper android.support.v4.e.h, which can't be
// had here; f forwards to it from API 11 up.
package android.support.v4.e;

import android.graphics.Paint;
import android.view.View;

class h {

    static int a(View view) {
        return view.getLayerType();
    }

    static void a(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    /** f names this flag hasTransientState. */
    static void a(View view, boolean hasTransientState) {
        view.setHasTransientState(hasTransientState);
    }
}
