/*
 * Receives the PlayStarter results for SgpWebviewActivity and picks the next screen. No auth code
 * leads to the first screen, a positive session state leads to the play-limit dialog, and anything
 * else leads to playContinue. Before that playContinue, a new-user install is logged when a start
 * button was pressed. A dialog result resets buttonNo and continues play only for code 555.
 */
package com.solrodex.sgp.activity;

import android.text.TextUtils;

import com.solrodex.sgp.PlayStarter;
import com.solrodex.sgp.log.SgpLog;

/*
 * プレイ開始ローダーのコールバック
 */
class StartFinishedListener implements PlayStarter.PlayListener {

    final SgpWebviewActivity activity;

    StartFinishedListener(SgpWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionUnavailable(final String termId, final String authCode) {

        SgpLog.debug(SgpWebviewActivity.TAG, "OnStartFinishedListener onStart termId = " + termId + " authCode = " + authCode);
 	   try {
        	if (TextUtils.isEmpty(authCode)) {

                SgpLog.debug(SgpWebviewActivity.TAG, "新規プレイ to playNew");
                this.activity.playNew();
        	}
        	else {
        		if (this.activity.mApplication.getSessionState() > 0) {
        			// プレイ回数制限
					this.activity.showTitle(98);
        		}
        		else {
                    SgpLog.debug(SgpWebviewActivity.TAG, "新規データ");

                    // PlayStartClickListener sets buttonNo to 1; a play started from
                    // continueCreate keeps buttonNo at 0, so no install is logged for it.
                    if (this.activity.buttonNo == 1 || this.activity.buttonNo == 2) {
                        SgpLog.debug(SgpWebviewActivity.TAG, "new Play mButtonNo = " + this.activity.buttonNo);
        				if( this.activity.mApplication.getListenerHolder() != null ) {
                            SgpLog.debug(SgpWebviewActivity.TAG, "call AdManager install authCode = " + authCode);
                            this.activity.mApplication.getListenerHolder().logNewUserInstall((SgpWebviewActivity)activity.mActivity, authCode);
        				}
                    }
                    this.activity.playContinue();
                }
            }
   	   	}
       	catch( Exception e ) {
   			 // Errors are shown in a dialog only in debug mode; otherwise they are dropped.
   			 if( activity.mConfig.isDebugMode() ) {
   				 this.activity.showMessageDialog("SgpWebviewActivity->OnStartFinishedListener.onStart: error :" + e.getMessage());
   			 }
       	}    
    }

    @Override
    public void onDialogResult(int buttonId) {
    	
        this.activity.buttonNo = 0;
        // 結果コード555のときは継続プレイへ
        if (buttonId == 555) {
        	this.activity.playContinue();
        }
    }
}
