/*
 * On tap, shows the enlarged photo's title bar and hides the tap prompt, removing its animation.
 * When the photo has a non-blank message, it also shows the message layer with its background
 * image and text.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * メッセージイベントのリスナ
 */
class PhotoEnlargeMessageClickListener implements View.OnClickListener {
    private final PhotoEnlargeActivity activity;
    
    PhotoEnlargeMessageClickListener(PhotoEnlargeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        LinearLayout titleBar = (LinearLayout) activity.findViewById(activity.mConfig.getResourceId("titleBar", "id"));
        titleBar.setVisibility(View.VISIBLE);
        activity.tapLabel.setVisibility(View.GONE);
        // setAnimation(null) drops the prompt's animation, so the hidden prompt stops animating.
        activity.tapLabel.setAnimation(null);
        String msg = activity.photoInfo.getMessage();
        // A null, empty or whitespace-only message leaves the message layer as it was; for
        // example, "  " trims to length 0.
        if (null != msg && 0 != msg.trim().length()) {
            RelativeLayout talkLayer = (RelativeLayout) activity.findViewById(activity.mConfig.getResourceId("layout_msg", "id"));
            talkLayer.setVisibility(View.VISIBLE);
            ((ImageView) activity.findViewById(activity.getResourceIdTypeId("iv_msg")))
                    .setImageDrawable(activity.mConfig.getDrawable("x02_14_mess_base"));
            TextView txtMsg = (TextView) activity.findViewById(activity.mConfig.getResourceId("tv_msg", "id"));
            // The text is set as given, with its leading and trailing spaces kept.
            txtMsg.setText(msg);
        }
    }
}
