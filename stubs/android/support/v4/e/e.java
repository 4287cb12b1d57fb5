// Stand-in for the obfuscated support-library layout-inflater factory interface
// (android.support.v4.e.e), which can't be had here; b_2 and d call it.
package android.support.v4.e;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface e {

    View a(View parent, String name, Context context, AttributeSet attrs);
}
