// Stand-in for FacebookSdk of the Facebook Android SDK, which can't be had here. Analytics only:
// nothing is sent anywhere, calls are logged via android.util.Log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
