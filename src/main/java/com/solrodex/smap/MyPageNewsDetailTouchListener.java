package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;

/**
 * マイページ画面のお知らせクリックリスナ
 */
class MyPageNewsDetailTouchListener implements View.OnTouchListener {
    private final MyPageActivity activity;

    MyPageNewsDetailTouchListener(MyPageActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This runs on every touch event, not only on a completed tap, and has no mIsClickEvent
        // guard.
        SgpLog.debug(MyPageActivity.TAG, "NewsDetailActivity");
        Intent intent = new Intent(activity.getApplicationContext(), NewsDetailActivity.class);

        intent.putExtra("newsId", LoadDataManager.getInstance().getRewardId());
        activity.startActivity(intent);
        // Marks as read the same reward id that was passed as "newsId", after the detail screen is
        // started.
        LoadDataManager.getInstance().markRewardRead(LoadDataManager.getInstance().getRewardId());

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
