// Stand-in for the obfuscated support-library class android.support.v4.e.c (the Factory2 adapter
// that d installs), which can't be had here.
package android.support.v4.e;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class c {

    static class a_2 extends b_2.a_2 implements LayoutInflater.Factory2 {

        a_2(e delegate) {
            super(delegate);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return this.a.a(parent, name, context, attrs);
        }
    }
}
