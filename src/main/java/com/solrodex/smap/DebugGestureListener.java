/*
 * Gesture callbacks that, in debug mode only, open the debug tool when a scroll starts near the
 * left edge of the display; the other boolean callbacks just return true.
 */
package com.solrodex.smap;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.smap.support.DebugTool;

class DebugGestureListener
    implements android.view.GestureDetector.OnGestureListener
{

    DebugGestureListener(SmapBaseActivity smapbaseactivity)
    {
        super();
        activity = smapbaseactivity;
    }

    public boolean onDown(MotionEvent motionevent)
    {
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return true;
    }

    public void onLongPress(MotionEvent motionevent)
    {
    }

    /**
     * Returns false only when the tool is opened; e1 may be null, and then no check is made.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean flag = true;
        if(e1 != null)
        {
            // Outside debug mode the scroll is reported handled, with no edge check.
            if(!activity.mConfig.isDebugMode())
                return true;
            // swipe from the left edge opens the debug tool
            if(e1.getX() <= SgpImageUtil.getDispWidth(activity.mActivity) / 10 && e2.getX() >= SgpImageUtil.getDispWidth(activity.mActivity) / 3)
            {
                // Example on a 1080-pixel-wide display: the gesture must start at x ≤ 108 and
                // currently be at x ≥ 360.
                DebugTool.getInstance(activity).show();
                SgpLog.debug(SmapBaseActivity.TAG, "start debugUtils");
                flag = false;
            }
        }
        return flag;
    }

    public void onShowPress(MotionEvent motionevent)
    {
    }

    public boolean onSingleTapUp(MotionEvent motionevent)
    {
        return true;
    }

    final SmapBaseActivity activity;
}
