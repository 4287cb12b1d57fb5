/*
 * Static string utilities for number text, file extensions and Base64 decoding.
 */
package com.solrodex.smap.support;

import android.util.Base64;

public final class StringHelper {

	static final String TAG = StringHelper.class.getSimpleName();

	private StringHelper() {
	};

	public static String toStringOrZero(int value) {
		String ret = "0";
		try {
			ret = String.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getExtension(String val) {
		// Returns the text after the last dot, so "a.b.m4a" gives "m4a"; with no dot lastIndexOf
		// is -1 and the whole string comes back.
		return val == null? null : val.substring( val.lastIndexOf(".") + 1 );
	}

	public static String decodeBase64(String base64) {

		byte [] decodeBase64 = Base64.decode( base64 , Base64.DEFAULT);
		// The decoded bytes are read with the platform default charset.
		return new String( decodeBase64 ) ;
	}

	public static String removeExtension(String val) {
		// Keeps the text before the last dot, so "bgm.m4a" gives "bgm"; a name without a dot
		// throws StringIndexOutOfBoundsException.
		return val.substring( 0, val.lastIndexOf( "." ) );
	}
}
