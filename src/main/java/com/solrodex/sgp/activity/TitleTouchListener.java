/*
 * Touch listener that showTitle sets on the title base layout. Any touch event moves to the first
 * screen through playNew and returns false, so the event is not consumed here.
 */
package com.solrodex.sgp.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

/**
 * タイトル画面のタップ
 *
 */
class TitleTouchListener implements View.OnTouchListener{

   /**
    * アクティビティ
    */
	final SgpWebviewActivity activity;

   /**
    * コンストラクタ
    *
    */
	TitleTouchListener(SgpWebviewActivity act){
		this.activity = act;
	}

   /**
    * タップされるとplayNewを呼び出す<br>
    *
    */
   @SuppressLint("ClickableViewAccessibility")
	@Override
   public boolean onTouch(View v, MotionEvent event) {
   	
       SgpLog.debug(SgpWebviewActivity.TAG, "タイトル画面");
   	
   	//画面遷移(新規プレイ説明画面へ)
   	this.activity.playNew();
       
       return false;
   }
	
}
