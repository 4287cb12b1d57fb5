/*
 * Click handler for the settings screen that dispatches on view id. Three buttons pick the text
 * speed (Normal, Fast, Batch), and two turn auto play on or off. Picking the option already in
 * effect returns with no change, no refresh and no BGM call. A real change stores the new value in
 * ScenarioPrefs, refreshes the matching button group, and for auto play also notifies BgmManager.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.scenario.ScenarioPrefs.SpeedMode;
import com.solrodex.smap.scenario.ScenarioPrefs.ToggleState;
import com.solrodex.smap.support.BgmManager;

class SettingsClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsClickListener(SettingsActivity settingsactivity) {
        super();
        activity = settingsactivity;
    }

    public void onClick(View view) {
        ScenarioPrefs scenarioprefs = ScenarioPrefs.getInstance();
        // Ids are compared against those held by the activity, so a view matching none of them
        // does nothing.
        int btnId = view.getId();
        if (btnId == activity.normalBtnId) {
            if (scenarioprefs.getTextSpeed() == SpeedMode.Normal) {
                return;
            } else {
                ScenarioPrefs.getInstance().setTextSpeed(SpeedMode.Normal);
                activity.updateSpeedButtons();
            }
        } else if (btnId == activity.fastBtnId) {
            if (scenarioprefs.getTextSpeed() == SpeedMode.Fast) {
                return;
            } else {
                ScenarioPrefs.getInstance().setTextSpeed(SpeedMode.Fast);
                activity.updateSpeedButtons();
            }
        } else if (btnId == activity.fullBtnId) {
            if (scenarioprefs.getTextSpeed() == SpeedMode.Batch) {
                return;
            } else {
                ScenarioPrefs.getInstance().setTextSpeed(SpeedMode.Batch);
                activity.updateSpeedButtons();
            }
        } else if (btnId == activity.onBtnId) {
            if (scenarioprefs.getAutoPlay() == ToggleState.On) {
                return;
            } else {
                ScenarioPrefs.getInstance().setAutoPlay(ToggleState.On);
                activity.updateSoundButtons();
                // Turning auto play on calls the BGM manager's resume handling for this activity.
                BgmManager.getInstance().onActivityResume(activity.mActivity);
            }
        } else if (btnId == activity.offBtnId) {
            if (scenarioprefs.getAutoPlay() == ToggleState.Off) {
                return;
            } else {
                ScenarioPrefs.getInstance().setAutoPlay(ToggleState.Off);
                activity.updateSoundButtons();
                // Turning auto play off schedules a BGM check instead.
                BgmManager.getInstance().scheduleBgmCheck(activity.mActivity);
            }
        }
    }
}
