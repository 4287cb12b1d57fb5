/*
 * Switches the photo detail screen between its story and collection tabs. Each button's tag, "on"
 * or "off", records which tab is active. Tapping the "off" button swaps both images and tags, sets
 * showChapters, reloads the spinner and rebuilds the list. Tapping the active tab does nothing.
 */
package com.solrodex.smap;

import android.view.View;

/**
 * 左側タブボタンタップイベントのリスナ
 */
class PhotoDetailTabClickListener implements View.OnClickListener {
    private final PhotoDetailActivity activity;
    
    PhotoDetailTabClickListener(PhotoDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Only the two known button ids act; any other view is ignored.
        int id = v.getId();
        if (id == activity.storyButtonId) {
            // イベントボタン押下時イベント生成
            if ("off".equals(v.getTag().toString())) {
                activity.storyButton.setImageResource(activity.getResourceIdTypeDrawable("x02_07_btn_story_on"));
                activity.collectionButton.setImageResource(activity.getResourceIdTypeDrawable("x02_07_btn_collection_off"));
                activity.storyButton.setTag("on");
                activity.collectionButton.setTag("off");
                // The spinner listener reads showChapters to choose its adapter, so it is set
                // before either adapter is rebuilt.
                activity.showChapters = true;
                // Both tabs take the spinner adapter from isSetupSuccessful.
                activity.scenarioSpinner.setAdapter(activity.isSetupSuccessful());
                activity.photoListView.setAdapter(activity.buildStoryAdapter());
            }
        }else if(id == activity.collectionButtonId) {
            // コレクションボタン押下時イベント生成
            if ("off".equals(v.getTag().toString())) {
                activity.storyButton.setImageResource(activity.getResourceIdTypeDrawable("x02_09_btn_story_off"));
                activity.collectionButton.setImageResource(activity.getResourceIdTypeDrawable("x02_09_btn_collection_on"));
                activity.storyButton.setTag("off");
                activity.collectionButton.setTag("on");
                // Setting it false makes later spinner selections use the photo adapter.
                activity.showChapters = false;
                activity.scenarioSpinner.setAdapter(activity.isSetupSuccessful());
                activity.photoListView.setAdapter(activity.buildPhotoAdapter());
            }
        }
    }
}
