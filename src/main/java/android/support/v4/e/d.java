/*
 * Installs the listener on the inflater as a Factory2 through the c.a_2 wrapper.
 */
package android.support.v4.e;

import android.view.LayoutInflater;

class d {
    d() {
    }

    static void a(LayoutInflater inflater, e listener) {
        if (listener != null) {
            inflater.setFactory2(new c.a_2(listener));
        } else {
            inflater.setFactory2(null);
        }
    }
}
