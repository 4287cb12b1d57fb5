/*
 * Wraps the Facebook SDK's AppEventsLogger to report app activation, new-user registration and
 * purchases. initialize must run first. It stores the BaseActivity used for later config lookups,
 * creates a ResourceHelper if none is set, and creates the logger only when the FACEBOOK_APPID
 * setting is non-empty. activateApp and deactivateApp reread the app ID from that activity's
 * config and pass it to the SDK's static calls. logNewUserInstall routes through
 * logFinishedPurchase with the "NewUser" SKU, which becomes a completed-registration event, while
 * any other SKU becomes a purchase in Japanese yen. Exceptions from the SDK calls are caught and
 * dropped, so a failed report never reaches the caller.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.solrodex.sgp.common.ResourceHelper;
import com.solrodex.sgp.log.SgpLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class FacebookEventTracker  {

    static final String TAG = FacebookEventTracker.class.getSimpleName();
    /**
     * Public so a helper can be set before initialize; initialize and logFinishedPurchase create
     * one only while it is still null.
     */
    public ResourceHelper settings;

    /**
     * Stays null unless initialize found an app ID; while it is null, logFinishedPurchase sends
     * nothing.
     */
    private AppEventsLogger logger = null;

    /**
     * Null until initialize runs; activateApp, deactivateApp and logNewUserInstall dereference it,
     * so they need initialize to have been called first.
     */
    private BaseActivity sgpContext = null;

    /**
     * Facebook AppEventsLogger 初期化
     * @param instance BaseActivity
     */
    public void initialize(BaseActivity instance) {

        SgpLog.debug(TAG, "create");

        sgpContext = instance;

        // Keeps any helper already set through the public field instead of replacing it.
        if(settings == null) {
            settings = new ResourceHelper(instance.getApplicationContext());
        }


        // Facebook Appid を取得
        String facebookAppId = settings.getString("FACEBOOK_APPID");


        // TextUtils.isEmpty is true for both null and "", so a missing or empty app ID leaves the
        // logger null.
        if ( !TextUtils.isEmpty(facebookAppId)) {

            SgpLog.debug(TAG, "create FACEBOOK_APPID facebookAppId " + facebookAppId);
            logger = AppEventsLogger.newLogger(sgpContext);

        }
    }

    /**
     * Facebook activateApp登録
     * @param context
     */
    public void activateApp(Context context) {

        // The ID is read again on every call from the stored activity's config, not from settings;
        // an empty ID skips the SDK call entirely.
        String facebookAppId = sgpContext.getConfig().getString("FACEBOOK_APPID");
        if ( !TextUtils.isEmpty(facebookAppId)) {
            // If the SDK call throws, the exception is dropped and the debug line below is not
            // written.
            try {

                AppEventsLogger.activateApp(context, facebookAppId);

                SgpLog.debug(TAG, "activateApp facebookAppId = " + facebookAppId);

            } catch(Exception e) {
            }
        }

    }

    /**
     * Facebook deactivateApp登録
     * @param context
     */
    public void deactivateApp(Context context) {

        String facebookAppId = sgpContext.getConfig().getString("FACEBOOK_APPID");
        if ( !TextUtils.isEmpty(facebookAppId)) {
            try {

                // As in activateApp, a throwing SDK call is dropped silently and skips the debug
                // log.
                AppEventsLogger.deactivateApp(context, facebookAppId);

                SgpLog.debug(TAG, "deactivateApp facebookAppId = " + facebookAppId);

            } catch(Exception e) {
            }
        }

    }


    /**
     * installをイベントに登録
     * @param context
     * @param data
     */
    public void logInstalled(Activity context, Intent data) {

        // Only writes a debug line; neither argument is used.
        SgpLog.debug(TAG, "installed");

    }

    /**
     * 新規ユーザーをイベントに登録
     *
     * @param context
     * @param authcode
     */
    public void logNewUserInstall(SgpWebviewActivity context, String authcode) {


        // The "NewUser" SKU passed below is what logFinishedPurchase checks to send a registration
        // event instead of a purchase.
        SgpLog.debug(TAG, "install authCode = " + authcode);
        //new user用SKUをパラメータとして指定
        logFinishedPurchase(context, authcode, "NewUser", 0);

        // The toast appears only in debug mode, after the event has been handed to
        // logFinishedPurchase.
        if ( sgpContext.getConfig().isDebugMode() ) {
            Toast.makeText(context, "LTV Call NewUser", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * purchaseをイベントに登録
     * @param context
     * @param authcode
     * @param sku
     * @param price
     */
    public void logFinishedPurchase(Context context, String authcode,  String sku, int price) {

        // Logged before the null checks, so calls that return early still show up in debug output.
        SgpLog.debug(TAG, "finishedPurchase authCode = " + authcode + " sku = " + sku + " price " + price);

        // A null context, authcode or sku returns without sending anything; authcode is otherwise
        // only logged and never sent to Facebook.
        if ( context == null ) {
            return;
        }

        if ( authcode == null ) {
            return;
        }

        if ( sku == null ) {
            return;
        }

        // Reached only when initialize did not set a helper; this method does not read settings
        // afterward.
        if ( settings == null ) {
            settings = new ResourceHelper(context);
        }

        // Any exception from the SKU check or the SDK is caught and ignored.
        try {
            //new userの判定
            boolean isNewUser = (sku.compareTo("NewUser")==0);

            SgpLog.debug(TAG, "finishedPurchase isNewUser = " + isNewUser);

            // With no logger, the checks pass but no event is sent.
            if ( logger != null ) {

                if ( isNewUser ) {
                    // The registration event carries no amount, so price is ignored here;
                    // logNewUserInstall passes 0.
                    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                    SgpLog.debug(TAG, "facebook EVENT_NAME_COMPLETED_REGISTRATION");
                }
                else {
                    // price is taken as whole yen, so 480 becomes BigDecimal 480 with currency
                    // JPY; zero or negative values are passed through unchanged.
                    logger.logPurchase( BigDecimal.valueOf(price), Currency.getInstance(Locale.JAPAN) );
                    SgpLog.debug(TAG, "facebook logPurchase price = " + price);
                }
            }


        } catch(Exception e) {
        }

    }
}
