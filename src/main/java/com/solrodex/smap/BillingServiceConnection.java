/*
 * Receives the binder when the billing service binds and stores its interface in the shared
 * BillingHelper. It then asks whether version 3 of in-app billing is supported and passes a
 * BaseActivity holding the result code and message to the optional listener. On disconnect it
 * drops the stored interface.
 */
package com.solrodex.smap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.solrodex.smap.billing.BaseActivity;

/**
 * Connection to Play's billing service opened by BillingHelper.startSetup: checks billing v3 support
 * and reports the setup result to the listener.
 */
class BillingServiceConnection implements ServiceConnection {

	final BillingHelper billing;
	final BillingHelper.SetupFinishedListener listener;

	BillingServiceConnection(BillingHelper billing, BillingHelper.SetupFinishedListener listener) {
		this.billing = billing;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		billing.service = IInAppBillingService.Stub.asInterface(service);
		try {
			// Only a response of 0 sets setupDone. Any other code leaves setupDone as it was and
			// sets billingAvailable to false.
			int response = billing.service.isBillingSupported(3, billing.getPackageName(), "inapp");
			if (response != 0) {
				billing.billingAvailable = false;
				if (listener != null)
					listener.onSetupFinished(new BaseActivity(response, "Error checking for billing v3 support."));
				return;
			}
			billing.billingAvailable = true;
			billing.setupDone = true;
			if (listener != null)
				listener.onSetupFinished(new BaseActivity(0, "Setup successful."));
		} catch (RemoteException e) {
			// A RemoteException sets neither flag; only the listener learns of it.
			if (listener != null)
				listener.onSetupFinished(new BaseActivity(-1001, "RemoteException while setting up in-app billing."));
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		billing.service = null;
	}
}
