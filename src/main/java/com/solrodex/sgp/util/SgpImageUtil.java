/*
 * Both methods read the context's resource DisplayMetrics on every call, so nothing is cached
 * between calls.
 */
package com.solrodex.sgp.util;

import android.content.Context;

/**
 * 画面サイズ(ピクセル)を返すユーティリティ.
 */
public class SgpImageUtil {

	/** 画面の幅(px) */
	public static int getDispWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 画面の高さ(px) */
	public static int getDispHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
