/*
 * When the opening movie finishes, moves the activity on to its next screen; the player itself is
 * not touched.
 */
package com.solrodex.smap;

import android.media.MediaPlayer;

/**
 * 再生完了リスナ
 */
class OpeningMovieCompletionListener implements MediaPlayer.OnCompletionListener {
	private final OpeningMovieActivity activity;

    OpeningMovieCompletionListener(OpeningMovieActivity activity) {
		this.activity = activity;
	}

    @Override
	public void onCompletion(MediaPlayer mp) {
		// 次の確認画面へ遷移
		activity.proceedToNextScreen();
	}
}
