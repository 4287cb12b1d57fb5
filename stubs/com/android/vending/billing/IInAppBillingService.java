// Stand-in for IInAppBillingService, the AIDL interface of Google Play In-App Billing v3, which can't
// be had here. Only the calls the app makes. Stub.asInterface turns any binder that is not a local
// implementation (Play's remote binder; under Robolectric the null binder bindService hands out for a
// service of another package) into the stand-in Play service, InAppBillingService, which answers
// "unpaid" (see there).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj instanceof IInAppBillingService) {
				return (IInAppBillingService) obj;
			}
			return new InAppBillingService.StandInBinder();
		}
	}
}
