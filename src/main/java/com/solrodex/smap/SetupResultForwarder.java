/*
 * Setup callback that sets the helper's setupSuccessful flag on response 0 and never clears it;
 * every outcome is logged through logSetupResult.
 */
package com.solrodex.smap;

import com.solrodex.smap.billing.BaseActivity;

class SetupResultForwarder
    implements BillingHelper.SetupFinishedListener
{

    SetupResultForwarder(BillingHelper billing)
    {
        super();
    	this.billing = billing;
    }

    public void onSetupFinished(BaseActivity iabresult)
    {
        if(iabresult.getResponse() == 0){
        	billing.setupSuccessful = true;
        }
        billing.logSetupResult(iabresult.getResponse(), iabresult.getMessage());
    }

    final BillingHelper billing;
}
