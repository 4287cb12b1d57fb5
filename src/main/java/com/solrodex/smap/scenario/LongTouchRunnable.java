package com.solrodex.smap.scenario;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;

class LongTouchRunnable implements Runnable {

	final MainView view;

	LongTouchRunnable(MainView view) {
		this.view = view;
	}

	@Override
	public void run() {
		long heldTime = ScenarioPrefs.now() - view.holdStartTime;
		// Marks a long press once: only if not already set, a hold is active (holdStartTime > 0)
		// and it has lasted at least longPressDelay.
		if ((!view.longPressed) && (view.holdStartTime > 0L)
				&& (heldTime >= view.longPressDelay)) {
			view.longPressed = true;
			SgpLog.debug(MainView.TAG, "longTouchRunnable m_touchlng="
					+ view.longPressed);
		}
	}
}
