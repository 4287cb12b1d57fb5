/*
 * Opens the news detail screen for the news id held by the LoadDataManager singleton, then marks
 * that id as read in the same manager. Both return paths give false, so the view still handles the
 * touch in its usual way.
 */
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
        // Acts once per touch (on its first event, ACTION_DOWN) and only when there is news; it
        // has no mIsClickEvent guard.
        String newsId = LoadDataManager.getInstance().getRewardId();
        // A touch while getRewardId gives null does nothing, so the screen opens only when there
        // is news.
        if (event.getAction() != MotionEvent.ACTION_DOWN || newsId == null) {
            return false;
        }
        SgpLog.debug(MyPageActivity.TAG, "NewsDetailActivity");
        Intent intent = new Intent(activity.getApplicationContext(), NewsDetailActivity.class);

        // Uses the same newsId extra key as the news list listener.
        intent.putExtra("newsId", newsId);
        activity.startActivity(intent);
        // Runs right after startActivity returns, because that call only queues the new screen.
        LoadDataManager.getInstance().markRewardRead(newsId);

        return false;
    }
}
