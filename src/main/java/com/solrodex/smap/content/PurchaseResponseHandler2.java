/*
 * Interprets the JSON reply of the photo purchase post and reports it to the registrar's current
 * listener along with the purchase id. A status of 200, 201 or 437 leads on to reading "result" as
 * a boolean string. Any other status, a missing status or null response (left at 0), or any
 * exception reports false.
 */
package com.solrodex.smap.content;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.log.SgpLog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseResponseHandler2 implements ApiClient.Callback {

	final String purchaseId;
	final PhotoPurchaseRegistrar owner;

	PurchaseResponseHandler2(PhotoPurchaseRegistrar owner, String purchaseId) {
		this.owner = owner;
		this.purchaseId = purchaseId;
	}

	@Override
	public void onResponse(JSONObject response){

		// Starting at 0 makes a null response or a missing "status" fail the check below.
		int iStatus = 0;
		String text = null;

		try {

			if(response != null
					&& response.has("status")){
				// The cast throws if "status" is not an integer, for example a string. The generic
				// catch then reports false.
				iStatus = (Integer) response.get("status");


			}

		    if(iStatus != HttpURLConnection.HTTP_OK && 
		       iStatus != HttpURLConnection.HTTP_CREATED &&
		       iStatus != 437){
				SgpLog.error(PhotoPurchaseRegistrar.logTag, "サーバーエラー [starus：" + iStatus + "]");
				if(owner.listener != null){
					owner.listener.onRegistered(false, purchaseId);
				}
				return;
		    }
		    
			// getString throws JSONException when "result" is absent. parseBoolean gives true only
			// for "true" in any case, so "TRUE" yields true while "1" yields false.
			text = (String)response.getString("result");
			boolean result = Boolean.parseBoolean(text);
			
			SgpLog.error(PhotoPurchaseRegistrar.logTag, "-------registPurchasePhoto Response ("+result+")");
			
			if(owner.listener != null) {
				owner.listener.onRegistered(result, purchaseId);
			}

		} catch(JSONException e) {
			SgpLog.error(PhotoPurchaseRegistrar.logTag, e.getMessage());
			if(owner.listener != null) {
				owner.listener.onRegistered(false, purchaseId);
			}
		} catch(Exception e) {
			SgpLog.error(PhotoPurchaseRegistrar.logTag, e.getMessage());
			if(owner.listener != null) {
				owner.listener.onRegistered(false, purchaseId);
			}
		} 

	}


	
}
