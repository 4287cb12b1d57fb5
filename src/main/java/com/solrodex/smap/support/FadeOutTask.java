/*
 * Timer step that, while the sub player is playing, lowers the main player's volume field by 0.2
 * and applies that value to the sub player.
 */
package com.solrodex.smap.support;

import java.util.TimerTask;

class FadeOutTask extends TimerTask {

	SoundPlayer mainPlayer;
	SoundPlayer subPlayer;

	FadeOutTask(SoundPlayer mainPlayer, SoundPlayer subPlayer) {
		this.mainPlayer = mainPlayer;
		this.subPlayer = subPlayer;
	}

	public void run() {
		if (subPlayer.player != null && subPlayer.player.isPlaying()) {
			// Starting from 1.0, the field reaches zero after about five runs, allowing for float
			// rounding.
			if (mainPlayer.volume <= 0.0f) {
				mainPlayer.stop();
				mainPlayer.release();
				cancel();
			}
			mainPlayer.volume -= 0.2f;
			if (subPlayer.player != null) {
				subPlayer.player.setVolume(mainPlayer.volume, mainPlayer.volume);
			}
		}
	}

};
