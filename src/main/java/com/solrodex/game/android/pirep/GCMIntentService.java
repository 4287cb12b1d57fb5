package com.solrodex.game.android.pirep;

/**
 * Passes this app's GCM sender ID to the shared push intent service base class.
 */
public class GCMIntentService extends com.solrodex.sgp.gcm.GCMIntentService {

    /** コンストラクタ */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }
}
