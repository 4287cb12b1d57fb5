/*
 * Wraps one purchase, keeping the raw JSON and signature and reading the product id and token from
 * that JSON once in the constructor.
 */
package com.solrodex.smap.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase as returned by Play billing: its JSON text and signature. */
public class StoryItem {
	final String itemType, purchaseData, signature, productId, purchaseToken;

	public StoryItem(String itemType, String purchaseJson, String signature) throws JSONException {
		this.itemType = itemType;
		this.purchaseData = purchaseJson;
		this.signature = signature;
		JSONObject o = new JSONObject(purchaseJson);
		productId = o.optString("productId");
		// Prefers token, then purchaseToken, else an empty string. Invalid purchaseJson makes the
		// constructor throw JSONException.
		purchaseToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getProductId() { return productId; }
	public String getPurchaseData() { return purchaseData; }
	public String getSignature() { return signature; }
	public String getPurchaseToken() { return purchaseToken; }
}
