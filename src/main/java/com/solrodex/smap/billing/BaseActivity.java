package com.solrodex.smap.billing;

/** Not an activity: the result of an in-app billing call (response code 0 = OK, and a message). */
public class BaseActivity {
	/**
	 * Both are set once in the constructor; a response of 0 means OK.
	 */
	final int response;
	final String message;

	public BaseActivity(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() { return response; }
	public String getMessage() { return message; }
}
