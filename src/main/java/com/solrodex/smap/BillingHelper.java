/*
 * Base activity that wraps the Google Play In-App Billing service (IInAppBillingService, API
 * version 3, item type "inapp") for the app's screens. onCreate binds to the service, and the
 * listener passed to startSetup, a SetupResultForwarder, sets setupSuccessful when it is handed
 * response 0; every later service call checks that flag. buyItem first queries owned purchases
 * into the shared purchases list, then PurchaseFlowListener either re-delivers an owned purchase
 * or launches the Play buy intent with request code 1001, whose result comes back through
 * onActivityResult. Failures become negative local codes or service response codes, which
 * handleError or handleIabError log, show as dialogs and use to close the progress dialog.
 */
package com.solrodex.smap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.common.ResourceHelper;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.billing.BaseActivity;
import com.solrodex.smap.billing.StoryItem;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.AlbumItem;
import com.solrodex.smap.ScenarioItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement onPurchaseResult, which receives purchase JSON and its signature from three
 * places: a completed Play purchase in onActivityResult, an already-owned item in
 * PurchaseFlowListener, and the local path in buyItem when isSvnoZero() is false.
 */
public abstract class BillingHelper extends SmapBaseActivity {

	static final String TAG = BillingHelper.class.getSimpleName();
	IInAppBillingService service;
	private ServiceConnection connection;
	boolean setupDone = false;
	/**
	 * Shared setup callback bound to this activity; onCreate hands it to startSetup.
	 */
	private SetupFinishedListener setup = new SetupResultForwarder(this);
	/**
	 * Owned purchases from the most recent successful queryInventoryAsync; null until then, and
	 * replaced as a whole by each such query.
	 */
	ArrayList<StoryItem> purchases;
	private ProgressDialog progressDlg;
	boolean billingAvailable = false;
	/**
	 * Set only by SetupResultForwarder on response 0; every service call here checks it first
	 * through isSetupSuccessful().
	 */
	boolean setupSuccessful = false;
	
	/**
	 * Maps Play billing response codes to log text, e.g. 4 gives "Requested product is not
	 * available for purchase"; 0, 2 and any unlisted code yield an empty string.
	 */
	String responseMessage(int responseCode) {
		String s0 = "";
		switch (responseCode){
		case 1: 
			s0 = "User pressed back or canceled a dialog";
			break;
		case 3:
			s0 = "Billing API version is not supported for the type requested";
			break;
		case 4: 
			s0 = "Requested product is not available for purchase";
			break;
		case 5: 
			s0 = "developer error";
			break;
		case 6:
			s0 = "error";
			break;
		case 7:
			s0 = "item already owned error";
			break;
		case 8:
			s0 = "item not owned";
			break;
			
		}
		return s0;
	}

	/**
	 * 抽象メソッド定義
	 */
	public abstract void onPurchaseResult(String data, String signature);
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		int responseCode=0;
		// 1001: purchase flow started by PurchaseFlowListener
		if(requestCode == 1001)
		{
			if(intent != null){						
			
				responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
				SgpLog.info(TAG, (new StringBuilder()).append("onActivityResult response = ").append(responseCode).toString());
			}else{
				// A missing intent becomes -1, so the success branch below is skipped; this also
				// guarantees intent is non-null inside that branch.
				responseCode = -1;
			}	
			// -1 is Activity.RESULT_OK; cancellations and non-zero response codes go on to super
			// without showing anything here.
			if(resultCode == -1 && responseCode == 0)
			{
				String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");				
				if(purchaseData != null)
				{
					String dataSig = intent.getStringExtra("INAPP_DATA_SIGNATURE");						
					// The subclass gets the purchase before the analytics logging, so a parse
					// failure below does not block delivery.
					onPurchaseResult(purchaseData, dataSig);
					if(mApplication.getListenerHolder() != null){	
						
						StoryItem purchase = null;
						try {
							purchase = new StoryItem("inapp", purchaseData, dataSig);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(purchase != null){
							String productId = purchase.getProductId();
							// Price comes from the scenario item with that serial, else from the
							// album group with that id, else stays 0, and is cast to int for
							// logging.
							int price = 0;		
							ScenarioItem si = LoadDataManager.getInstance().findItemBySerial(productId);
							if(si != null){
								price = (int)si.getPrice();
							}else{
								AlbumItem ai = LoadDataManager.getInstance().findGroup(productId);
								if(ai != null){
									price = (int)ai.getPrice();
								}								
							}	
							SgpLog.info(TAG, "price : " + price);
							mApplication.getListenerHolder().logFinishedPurchase(mActivity, mApplication.getOwnerId(), productId, price);
						}
					}	
				}
				else
				{
					// A success code with no purchase data reaches handleError's default case,
					// which shows the generic error dialog.
					handleError(0, (new StringBuilder()).append("response : ").append(responseCode).toString());
				}
			}
		}
		// Runs for every request code, so other activity results still reach the parent class.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Binding starts on every creation; startSetup throws if setupDone is already true.
		startSetup(setup);
	}


	public void onDestroy()
	{
		super.onDestroy();
		setupDone = false;
		if(connection != null)
		{
			SgpLog.debug(TAG, "Unbinding from service.");
			// unbindService is called only when a service was obtained; the connection and service
			// references are dropped either way.
			if(service != null)
				unbindService(connection);
			connection = null;
			service = null;
		}
		// Closes any progress dialog still showing so it does not outlive the activity.
		dismissProgress();
	}

	public void onPause()
	{
		super.onPause();
	}
	
    private boolean isSetupSuccessful()
    {
    	return setupSuccessful;
    }

	/**
	 * Linear search of the cached purchases by product id; returns null when no query has filled
	 * the cache yet or the id is absent.
	 */
	public StoryItem getPurchase(String s)
	{
		if(purchases != null)
		{
			for(int i = 0; i < purchases.size(); i++)
			{
				StoryItem storyitem = purchases.get(i);
				if(storyitem.getProductId().equals(s))
					return storyitem;
			}

		}
		return null;
	}

	/**
	 * Asks the service for details of the given product ids on the calling thread. Returns the
	 * DETAILS_LIST strings on response 0, and null when setup has not succeeded, when the response
	 * is non-zero, or when a call throws (after an error dialog: -1001 for RemoteException, -1008
	 * for anything else).
	 */
	public ArrayList<String> getSkuDetails(ArrayList<String> arraylist)
	{
		if (isSetupSuccessful()){
			try{
				Bundle bundle = new Bundle();				
				bundle.putStringArrayList("ITEM_ID_LIST", arraylist);
				String packageName = getPackageName();
				String itemType = "inapp";
				Bundle bundle1 = service.getSkuDetails(3, packageName, itemType, bundle);
				int i = bundle1.getInt("RESPONSE_CODE");
				if(i == 0){					
					ArrayList detailsList = bundle1.getStringArrayList("DETAILS_LIST");
					return detailsList;
				}
			}catch(RemoteException remoteexception){
				handleError(-1001, remoteexception.getMessage());
			}catch(Exception exception){
				handleError(-1008, exception.getMessage());
			}
		}
		return null;
	}


	/**
	 * Response 0 logs at debug level; any other code logs at error level.
	 */
	public void logSetupResult(int responseCode, String s)
	{
		String s1 = (new StringBuilder()).append("onIabSetupFinished(): respons: ").append(responseCode).append(" msg: ").append(s).toString();
		switch(responseCode){
		case 0:			
			SgpLog.debug(TAG, s1);
			break;
		case 3:
			SgpLog.error(TAG, s1);
		default:			
			SgpLog.error(TAG, s1);
		}		
	}

	/**
	 * Precondition: setupDone must be false. If no service answers the bind action in the Play
	 * Store package, the listener is told code 3 at once instead of binding; a null listener is
	 * skipped in that case.
	 */
	public void startSetup(SetupFinishedListener listener)
	{
		if(setupDone)
			throw new IllegalStateException("IAB helper is already set up.");
		SgpLog.debug(TAG, "Starting in-app billing setup.");
		connection = new BillingServiceConnection(this , listener);		
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package limits resolution to the Play Store package, so no other app's
		// service can take the bind.
		intent.setPackage("com.android.vending");
		// Flag 1 is Context.BIND_AUTO_CREATE.
		if(!getPackageManager().queryIntentServices(intent, 0).isEmpty())
			bindService(intent, connection, 1);
		else
		if(listener != null)
			listener.onSetupFinished(new BaseActivity(3, "Billing service unavailable on device."));
	}


	
	/**
	 * When isSvnoZero() is false, no service call is made: a locally built purchase holding only
	 * productId, with an empty signature, goes straight to onPurchaseResult. Otherwise, once setup
	 * has succeeded, a progress dialog opens and PurchaseFlowListener takes over after an
	 * inventory query. Failing both, error -1000 shows the billing-unavailable dialog.
	 */
	public void buyItem(String s)
	{
		StoryItem sim = null;
		SgpLog.debug(TAG, (new StringBuilder()).append("buyItem　productId = ").append(s).toString());
		ResourceHelper rh = new ResourceHelper(this); 
		if(!rh.isSvnoZero()){
			SgpLog.debug(TAG, "It is a purchase test at staging or development environment.");
			showProgress(mConfig.getString("dialog_msg_billing_start"));
			try {
				JSONObject jo = new JSONObject();
				jo.put("productId", s);
				sim = new StoryItem("inapp", jo.toString(), "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			onPurchaseResult(sim.getPurchaseData(), sim.getSignature());
		}else if(isSetupSuccessful()){
			SgpLog.debug(TAG, (new StringBuilder()).append("\u8CFC\u5165\u51E6\u7406\u958B\u59CB").toString());
			showProgress(mConfig.getString("dialog_msg_billing_start"));
			queryInventoryAsync(new PurchaseFlowListener(this,s));
		}else{
			handleError(-1000, "no service available");
		}
	}
	/**
	 * Picks the message by connectivity: the purchase-failed text when a network is connected, the
	 * network error text otherwise.
	 */
	public void showPurchaseError(){
		
		if(SgpUtility.isNetworkConnected(mActivity)){
			AlertDialogs.showDialog(mActivity, mConfig.getString("dialog_msg_purchase_failed"));
		}else{
			AlertDialogs.showDialog(mActivity, mConfig.getString("SGP_MSG_ERR_NETWORK"));
		}
	}
	
	/**
	 * Used for service response codes: logs, closes progress, then picks the dialog. Code 1 (user
	 * cancel) shows nothing, -1006 shows the purchase-failed text, -1001 network, -1000 billing
	 * unavailable, and any other code the generic text.
	 */
	public void handleIabError(int responseCode, String s){
		String s1 = (new StringBuilder()).append("onIabError(): code: ").append(responseCode).append(" msg: ").append(s).toString();		
		SgpLog.error(TAG, s1);
		dismissProgress();
		switch(responseCode){
		default:
			AlertDialogs.showDialog(mActivity, mConfig.getString("SGP_MSG_ERR_OTHER"));
			break;
		case 1:
			break;
		case -1006:
			AlertDialogs.showDialog(mActivity, mConfig.getString("dialog_msg_purchase_failed"));
			break;
		case -1001:
			AlertDialogs.showDialog(mActivity, mConfig.getString("SGP_MSG_ERR_NETWORK"));
			break;
		case -1000:
			AlertDialogs.showDialog(mActivity, mConfig.getString("SGP_MSG_ERR_BILLING_UNAVAILABLE"));
			break;
		}
	}
	
	
	/**
	 * Works like handleIabError for local failures, but with no silent code and no purchase-failed
	 * case, so 1 or -1006 here show the generic dialog.
	 */
	public void handleError(int i, String s){
		String s1 = (new StringBuilder()).append("onError() : errorCode: ").append(i).append(" msg: ").append(s).toString();
		SgpLog.error(TAG, s1);
		dismissProgress();
		switch(i){
		default:
			AlertDialogs.showDialog(mActivity, mConfig.getString("SGP_MSG_ERR_OTHER"));
			break;
		case -1001:
			AlertDialogs.showDialog(mActivity, mConfig.getString("SGP_MSG_ERR_NETWORK"));
			break;
		case -1000:
			AlertDialogs.showDialog(mActivity, mConfig.getString("SGP_MSG_ERR_BILLING_UNAVAILABLE"));
			break;
		}
	}
	
	/**
	 * Does nothing when no dialog is held; nulling the field makes a repeated call a no-op.
	 */
	public void dismissProgress(){
		if(progressDlg != null)
		{
			progressDlg.dismiss();
			progressDlg = null;
		}
	}
	/**
	 * Non-cancelable, so it stays until dismissProgress runs on a completion or error path.
	 */
	public void showProgress(String message){
		progressDlg = new ProgressDialog(mActivity);
		progressDlg.setCancelable(false);
		progressDlg.setMessage(message);
		progressDlg.show();
	}
	/**
	 * Requires a dialog opened by showProgress and not yet dismissed, because progressDlg is
	 * dereferenced directly.
	 */
	public void updateProgressMessage(String message){
		progressDlg.setMessage(message);
	}
	
	/**
	 * Receives the query status (response code and message) and the owned purchases; the list is
	 * null when the status is -1006.
	 */
	public interface QueryInventoryListener
	{
		void onQueryFinished(BaseActivity iabresult, ArrayList<StoryItem> inventory);
	}


	/**
	 * Uses ConsumeItemsListener; when setup failed, a fixed-text dialog is shown directly, without
	 * handleError and its logging.
	 */
	public void queryInventory()
	{
		if(isSetupSuccessful())
			queryInventoryAsync(new ConsumeItemsListener(this));
		else
			AlertDialogs.showDialog(mActivity, "In-App Billing Service が利用できません");
	}
	
	/**
	 * The getPurchases call runs on the calling thread, and the listener runs before this method
	 * returns. The listener is called only with status 0 and the fresh list, or with -1006 when
	 * the service returns no bundle. A non-zero response goes to handleIabError, and setup failure
	 * goes to handleError(-1000), with no listener call in either case.
	 */
	public void queryInventoryAsync(QueryInventoryListener listener){
		if(isSetupSuccessful())
		{
			try
			{
				Bundle bundle = service.getPurchases(3, getPackageName(), "inapp", (String)null);
				if(bundle == null){
					listener.onQueryFinished(new BaseActivity(-1006, "Purchases is null"), null);
				}else{
					int response = bundle.getInt("RESPONSE_CODE");
					if(response == 0)
					{						
						ArrayList ownedSkus         = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList purchaseDataList  = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList signatureList		= bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The continuation token is only logged; no further request is made with
						// it.
						String continuationToken    = bundle.getString("INAPP_CONTINUATION_TOKEN");
						
						if(ownedSkus != null){
							SgpLog.debug(TAG, "ownedSkus: " + ownedSkus.toString());
						}else{
							SgpLog.debug(TAG, "ownedSkus is null");
						}
						if(purchaseDataList != null){
							SgpLog.debug(TAG, "purchaseDataList: " + purchaseDataList.toString());
						}else{
							SgpLog.debug(TAG, "purchaseDataList is null");
						}
						if(signatureList != null){
							SgpLog.debug(TAG, "signatureList: " + signatureList.toString());
						}else{
							SgpLog.debug(TAG, "signaturelist is null");
						}							
						SgpLog.debug(TAG, "continuationToken: " + continuationToken);

		
						// Assigned before the listener runs, so getPurchase inside it sees this
						// query's list.
						purchases = new ArrayList<StoryItem>();
						// Data and signature lists are paired by index. A missing data list throws
						// and is reported as -1008, and an entry that fails to parse is skipped
						// after a -1011 dialog.
						for(int i = 0; i < purchaseDataList.size(); i++){
							try {
								purchases.add(new StoryItem("inapp", (String)purchaseDataList.get(i), (String)signatureList.get(i)));
							} catch (JSONException e) {
								handleError(-1011, e.getMessage());
							}
						}							
						listener.onQueryFinished(new BaseActivity(0, null), purchases);
					}else{
						handleIabError(response, responseMessage(response));
					}							
				}
			}catch(RemoteException remoteexception){
				handleError(-1001, remoteexception.getMessage());				
			}catch(Exception exception){
				handleError(-1008, exception.getMessage());
			}
		}else{
			handleError(-1000, "no service available");
		}
	}

	/**
	 * Told the setup outcome as a status object; code 0 means success.
	 */
	public interface SetupFinishedListener
	{
		void onSetupFinished(BaseActivity iabresult);
	}


}
