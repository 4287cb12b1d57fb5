/*
 * Reacts to a category choice. It stores the choice as the current category, sets a freshly built
 * bonus adapter on the list and swaps the spinner background to match the category.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.AdapterView;

/**
 * カテゴリ選択イベントのリスナ
 */
class PhotoBonusSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final PhotoBonusActivity activity;
    
    PhotoBonusSpinnerListener(PhotoBonusActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The value comes from the spinner, not from position, and is stored before
        // createBonusAdapter runs.
        activity.currentCategory = (String)activity.categorySpinner.getSelectedItem();
        // A new adapter is set each time, so the list rebuilds and its scroll position resets.
        activity.bonusListView.setAdapter(activity.createBonusAdapter());
        
        // Three labels map to three backgrounds; a category that matches none of them keeps the
        // previous background.
        if (activity.allPhotoLabel.equals(activity.currentCategory)) {
            activity.categorySpinner.setBackgroundResource(activity.getResourceIdTypeDrawable("x02_07_allphoto"));
        }else if (activity.inviteeLabel.equals(activity.currentCategory)){
            activity.categorySpinner.setBackgroundResource(activity.getResourceIdTypeDrawable("x02_15_fb_pur"));
        }else if (activity.inviterLabel.equals(activity.currentCategory)){
            activity.categorySpinner.setBackgroundResource(activity.getResourceIdTypeDrawable("x02_15_fb_inviter"));
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // 処理無し
    }
}
