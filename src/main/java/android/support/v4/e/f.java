/*
 * Routes five View helpers through one implementation that is chosen by Android API level when the
 * class loads. Each class in the inheritance chain serves one API level, inherits from the level
 * below it and overrides only the calls that level supports. The public static methods forward to
 * whichever implementation was chosen.
 */
package android.support.v4.e;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.util.WeakHashMap;

public class f {
    /**
     * Set once in the static block before any public method can run, and each public method
     * delegates to it.
     */
    static l a;

    /**
     * API 11 and up sends the first three calls to the package-level h helper instead of the b_2
     * defaults.
     */
    static class c extends b_2 {
        c() {
        }

        @Override
        public int a(View view) {
            return android.support.v4.e.h.a(view);
        }

        @Override
        public void a(View view, int layerType, Paint paint) {
            android.support.v4.e.h.a(view, layerType, paint);
        }

        @Override
        public void a(View view, boolean hasTransientState) {
            android.support.v4.e.h.a(view, hasTransientState);
        }
    }

    /**
     * Like d, g, h, j, k and a_2, this class adds no overrides and behaves as its parent.
     */
    static class e extends c {
        static boolean b = false;

        e() {
        }
    }

    static class d extends e {
        d() {
        }
    }

    /**
     * API 16 and up makes b report hasOverlappingRendering instead of the fixed true.
     */
    static class f_2 extends d {
        f_2() {
        }

        @Override
        public boolean b(View v) {
            return android.support.v4.e.i.a(v);
        }
    }

    static class g extends f_2 {
        g() {
        }
    }

    static class h extends g {
        h() {
        }
    }

    /**
     * API 19 and up makes c ask isAttachedToWindow directly instead of checking the window token.
     */
    static class i extends h {
        i() {
        }

        @Override
        public boolean c(View view) {
            return android.support.v4.e.j.a(view);
        }
    }

    static class j extends i {
        j() {
        }
    }

    static class k extends j {
        k() {
        }
    }

    static class a_2 extends k {
        a_2() {
        }
    }

    /**
     * Fallback below API 11: the layer type reads as 0, both setters do nothing, and b always
     * returns true.
     */
    static class b_2 implements l {
        WeakHashMap<View, Object> a = null;

        b_2() {
        }

        @Override
        public int a(View view) {
            return 0;
        }

        @Override
        public void a(View view, int layerType, Paint paint) {
        }

        @Override
        public void a(View view, boolean hasTransientState) {
        }

        @Override
        public boolean b(View v) {
            return true;
        }

        @Override
        public boolean c(View view) {
            return android.support.v4.e.g.a(view);
        }
    }

    interface l {
        int a(View view);

        boolean b(View view);

        boolean c(View view);

        void a(View view, boolean z);

        void a(View view, int i, Paint paint);
    }

    // Picks the implementation matching the running API level
    static {
        // Checks run from the highest level down, so the first match wins. For example, SDK 20
        // fails the 23 and 21 tests, passes 19 and gets i. The android.support.v4.c.a_2 check
        // comes first, and when it returns true a_2 is used whatever the version.
        int version = Build.VERSION.SDK_INT;
        if (android.support.v4.c.a_2.a()) {
            a = new a_2();
        } else if (version >= 23) {
            a = new k();
        } else if (version >= 21) {
            a = new j();
        } else if (version >= 19) {
            a = new i();
        } else if (version >= 18) {
            a = new h();
        } else if (version >= 17) {
            a = new g();
        } else if (version >= 16) {
            a = new f_2();
        } else if (version >= 15) {
            a = new d();
        } else if (version >= 14) {
            a = new e();
        } else if (version >= 11) {
            a = new c();
        } else {
            a = new b_2();
        }
    }

    public static int a(View view) {
        return a.a(view);
    }

    public static void a(View view, int layerType, Paint paint) {
        a.a(view, layerType, paint);
    }

    public static void a(View view, boolean hasTransientState) {
        a.a(view, hasTransientState);
    }

    public static boolean b(View view) {
        return a.b(view);
    }

    public static boolean c(View view) {
        return a.c(view);
    }
}
