/*
 * Handles the button of the unsupported-device dialog that showTitle(99) opens; buttonId is
 * ignored and the activity's closeApp is called.
 */
package com.solrodex.sgp.activity;

import com.solrodex.sgp.dialog.AlertDialogs;

/**
 * 動作環境非対応端末<br>
 *
 */
class UnsupportedErrorCallback implements AlertDialogs.ButtonListener {

/**
 * アクティビティ
 */
  final SgpWebviewActivity activity;

 UnsupportedErrorCallback(SgpWebviewActivity activity) {
	  this.activity = activity;
  }

  @Override
  public void onResult(int buttonId) {
      activity.closeApp();
  }
}
