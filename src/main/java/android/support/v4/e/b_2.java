/*
 * Wraps a listener as an old-style LayoutInflater.Factory and installs it on an inflater,
 * forwarding each view-creation request to the listener's a method.
 */
package android.support.v4.e;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class b_2 {

    static class a_2 implements LayoutInflater.Factory {
        final e a;

        a_2(e delegate) {
            this.a = delegate;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // Factory's callback has no parent view, so null is passed as the extra first
            // argument.
            return this.a.a(null, name, context, attrs);
        }

        @Override
        public String toString() {
            return getClass().getName() + "{" + this.a + "}";
        }
    }

    b_2() {
    }

    /**
     * Android accepts only one factory per LayoutInflater, and a second call throws
     * IllegalStateException.
     */
    static void a(LayoutInflater inflater, e listener) {
        if (listener != null) {
            inflater.setFactory(new a_2(listener));
        } else {
            inflater.setFactory(null);
        }
    }
}
