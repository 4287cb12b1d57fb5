/*
 * Opens news detail for the tapped list row. It marks the row's Mail item as read and passes the
 * item's news id.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.Mail;

/**
 * お知らせ一覧のクリックリスナ
 */
class NewsListItemClickListener implements AdapterView.OnItemClickListener {
    private final NewsListActivity activity;

    NewsListItemClickListener(NewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Mail item = (Mail) arg0.getItemAtPosition(position);
        // A null item at that position does nothing, so no screen opens.
        if (item != null) {
            // The read status is set on the in-memory item before the screen starts; this listener
            // does not refresh the list.
            item.setReadStatus(1);
            Intent intent = new Intent(activity.getApplication(), NewsDetailActivity.class);
            intent.putExtra("newsId", item.getNewsId());
            activity.startActivity(intent);
        }
    }
}
