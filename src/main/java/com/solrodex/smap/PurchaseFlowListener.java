/*
 * Inventory callback that decides how a purchase proceeds once owned items are known. If the
 * product is already owned, the stored purchase is re-delivered to onPurchaseResult while the
 * progress dialog shows a re-registration message. Otherwise the progress is closed and the Play
 * buy intent is launched with request code 1001, whose outcome BillingHelper.onActivityResult
 * handles. Any failure status or exception is routed to the helper's error dialogs.
 */
package com.solrodex.smap;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.billing.BaseActivity;
import com.solrodex.smap.billing.StoryItem;

import java.util.ArrayList;

class PurchaseFlowListener
    implements BillingHelper.QueryInventoryListener
{

    PurchaseFlowListener(BillingHelper billing, String productId)
    {
        super();
        this.billing = billing;
        this.productId = productId;
    }

    public void onQueryFinished(BaseActivity result, ArrayList<StoryItem> inventory)
    {
    	SgpLog.debug(BillingHelper.TAG, (new StringBuilder()).append("result.getResponse() = ").append(result.getResponse()).toString());
    	Bundle bundle;
    	int response;
        // From queryInventoryAsync the status is either 0 with the fresh list or -1006 when the
        // service returned no bundle.
        if(result.getResponse() == 0)
        {
            // Reads billing.purchases, which queryInventoryAsync filled just before calling this;
            // the inventory argument itself is not consulted.
            StoryItem purchase = billing.getPurchase(productId);
            if(purchase != null)
            {
            	SgpLog.debug(BillingHelper.TAG, "purchase != null");
            	// The progress dialog stays open here; only its text changes.
            	billing.updateProgressMessage(billing.mConfig.getString("dialog_msg_billing_reregistration"));
                billing.onPurchaseResult(purchase.getPurchaseData(), purchase.getSignature());                
            } else{
                // Closed before the Play purchase UI takes over.
                billing.dismissProgress();
                try{
                	// API version 3, item type "inapp", and a null developer payload.
                	bundle = billing.service.getBuyIntent(3, billing.getPackageName(), productId, "inapp", null);
                    response = bundle.getInt("RESPONSE_CODE");
                    if(response == 0){
    					PendingIntent pendingintent = (PendingIntent)bundle.getParcelable("BUY_INTENT");						
    					// 1001 must match the request code checked in onActivityResult; the
    					// fill-in intent is empty and all flag values are 0.
    					billing.startIntentSenderForResult(pendingintent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
    	         	}else{
    	         		// E.g. response 7 logs "item already owned error" and, having no case of
    	         		// its own, shows the generic error dialog.
    	         		billing.handleIabError(response, billing.responseMessage(response));    	         		
    	         	}    	                
                }catch(RemoteException remoteexception){
                	// -1001 shows the network error dialog; -1004 and -1008 fall to the generic
                	// dialog.
                	billing.handleError(-1001, remoteexception.getMessage());
                }catch(IntentSender.SendIntentException sendintentexception){
                	billing.handleError(-1004, sendintentexception.getMessage());
                }catch(Exception exception){
                	billing.handleError(-1008, exception.getMessage());
                }
            }
        }else{	
        	billing.dismissProgress();
        	// E.g. -1006 from a null purchases bundle shows the purchase-failed dialog.
        	billing.handleIabError(result.getResponse(), result.getMessage());
        }
    }

    final BillingHelper billing;
    final String productId;
}
