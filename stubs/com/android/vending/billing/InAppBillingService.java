// Stand-in for Google Play's in-app billing service (package com.android.vending, action
// com.android.vending.billing.InAppBillingService.BIND), which can't be had here. It answers as Play
// does for a user who has paid for nothing: billing v3 supported, no owned purchases, no SKU details,
// and no buy intent (RESPONSE_CODE 4, "item unavailable"), so no purchase can be made through it.
// Only a test's own call gives the user a purchase: addPurchase(productId) (clearPurchases() undoes
// it); getPurchases then lists it and consumePurchase removes it.
// BillingHelper binds Play with an intent limited to the package com.android.vending, so the device
// must have Play. In a Robolectric test:
//   ComponentName play = new ComponentName("com.android.vending", InAppBillingService.class.getName());
//   shadowOf(pm).addServiceIfNotPresent(play);
//   shadowOf(pm).addIntentFilterForService(play, new IntentFilter(InAppBillingService.ACTION_BIND));
// Without that, setup reports 3 (billing unavailable), as on a device without Play.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {

	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	private static final List<String> owned = new ArrayList<String>();

	public static void addPurchase(String productId) {
		synchronized (owned) {
			owned.add(productId);
		}
	}

	public static void clearPurchases() {
		synchronized (owned) {
			owned.clear();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new StandInBinder();
	}

	static class StandInBinder extends IInAppBillingService.Stub {

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return b;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 4);
			return b;
		}

		/**
		 * type and continuationToken are ignored here. Subscriptions list the same items as in-app
		 * ones, and everything comes in one page.
		 */
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (owned) {
				for (String id : owned) {
					JSONObject o = new JSONObject();
					try {
						o.put("packageName", packageName);
						o.put("productId", id);
						o.put("purchaseState", 0);
						o.put("purchaseToken", "token." + id);
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					items.add(id);
					data.add(o.toString());
					// Each signature is empty, whereas Play signs every purchase.
					signatures.add("");
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (owned) {
				for (String id : owned) {
					if (("token." + id).equals(purchaseToken)) {
						owned.remove(id);
						return 0;
					}
				}
			}
			return 8;
		}
	}
}
