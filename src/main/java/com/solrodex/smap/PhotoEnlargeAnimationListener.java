/*
 * Chains animations on the activity's tap label: when fadeIn ends it starts hold, when hold ends
 * it starts fadeOut, and when fadeOut ends it hides the label. Each animation it starts gets the
 * activity's fadeListener attached.
 */
package com.solrodex.smap;

import android.view.View;
import android.view.animation.Animation;

import com.solrodex.sgp.log.SgpLog;

/**
 * @brief アニメーション用リスナー
 */
class PhotoEnlargeAnimationListener implements Animation.AnimationListener {

	final PhotoEnlargeActivity activity;
	
	PhotoEnlargeAnimationListener(PhotoEnlargeActivity photoEnlargeActivity) {
		this.activity = photoEnlargeActivity;
	}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Once the label is GONE nothing further is started, so hiding the label elsewhere stops
        // the chain at the next animation end.
        if (activity.tapLabel.getVisibility() != View.GONE) {

            if (animation.equals(activity.fadeIn)) {
                // フェードイン終了
                SgpLog.debug(PhotoEnlargeActivity.TAG, "endAnime  : mAppeAnime");

                // ホールドへ
                activity.hold.setAnimationListener(activity.fadeListener);
                activity.tapLabel.startAnimation(activity.hold);
                
            } else if (animation.equals(activity.hold)) {
            	activity.fadeOut.setAnimationListener(activity.fadeListener);
                activity.tapLabel.startAnimation(activity.fadeOut);

            } else if (animation.equals(activity.fadeOut)) {
                // フェードアウト終了で見えなくする
            	activity.tapLabel.setVisibility(View.GONE);
            } else {
            	// An animation that is none of the three also hides the label.
            	activity.tapLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
   public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
