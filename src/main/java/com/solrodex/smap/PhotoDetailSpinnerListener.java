/*
 * When a category is selected, rebuilds the photo list with either the story or the photo adapter,
 * chosen by the activity's showChapters flag.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.AdapterView;

/**
 * カテゴリ選択イベントのリスナ
 */
class PhotoDetailSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final PhotoDetailActivity activity;
    
    PhotoDetailSpinnerListener(PhotoDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 選択カテゴリのリストをリストビューにセット
        if (activity.showChapters == true) {
            // The tab listener sets showChapters, so the adapter chosen here follows the active
            // tab.
            activity.photoListView.setAdapter(activity.buildStoryAdapter());
        } else {
            activity.photoListView.setAdapter(activity.buildPhotoAdapter());
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // 特になし
    }
}
