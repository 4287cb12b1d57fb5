/*
 * Starts the movie as soon as the player is prepared, so playback needs no further start call from
 * the activity.
 */
package com.solrodex.smap;

import android.media.MediaPlayer;

/**
 * 準備完了リスナ
 */
class OpeningMoviePreparedListener implements MediaPlayer.OnPreparedListener {
	private final OpeningMovieActivity activity;
	
	OpeningMoviePreparedListener(OpeningMovieActivity activity) {
		this.activity = activity;
	}

    @Override
	public void onPrepared(MediaPlayer mp) {
		// ムービー再生開始
		mp.start();
	}
}
