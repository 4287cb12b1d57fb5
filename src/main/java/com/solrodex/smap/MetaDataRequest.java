package com.solrodex.smap;

/**
 * One cached API reply row (metadata_cache / userdata_sync): auth code, key (the API path) and
 * value (the reply text). Also used where the code says SyncRequest or entity.ApiCacheEntry.
 */
public class MetaDataRequest {
	/**
	 * setId writes authCode, setPath and setApiPath both write key, and setResponse writes value.
	 */
	String authCode, key, value;

	public String getAuthCode() { return authCode; }
	public void setAuthCode(String s) { authCode = s; }
	public void setId(String s) { authCode = s; }
	public String getKey() { return key; }
	public void setPath(String s) { key = s; }
	public void setApiPath(String s) { key = s; }
	public String getValue() { return value; }
	public void setValue(String s) { value = s; }
	public void setResponse(String s) { value = s; }
}
