/*
 * Handles the end of a scenario download for the character home. It clears the activity's
 * purchaseInProgress flag. When a file path came back, it builds a still on status 200 and loads
 * the game with the activity's current isPurchased value.
 */
package com.solrodex.smap;

import com.solrodex.smap.content.ScenarioDownloader;

import org.apache.commons.lang.StringUtils;

class CharaHomeDownloadListener implements ScenarioDownloader.ScenarioListener {

    final CharaHomeActivity activity;
    
    CharaHomeDownloadListener(
        CharaHomeActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onScenarioResult(
        int status,
        String filePath,
        String scenarioId) {

    	this.activity.purchaseInProgress = false;

        // A null or empty path only clears the flag. A non-200 status with a path still loads the
        // game, just without the still.
        if(StringUtils.isNotEmpty(filePath)){

            if(status == 200){

                this.activity.createScenarioStill(filePath);
            }

            this.activity.loadGame(filePath, this.activity.isPurchased);
        }
    }

}
