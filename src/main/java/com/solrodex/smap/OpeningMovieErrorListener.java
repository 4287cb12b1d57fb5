/*
 * Reports movie playback errors as unhandled: by returning false, MediaPlayer then calls its
 * completion listener, if one is set.
 */
package com.solrodex.smap;

import android.media.MediaPlayer;

/**
 * エラーリスナ
 */
class OpeningMovieErrorListener implements MediaPlayer.OnErrorListener {
	private final OpeningMovieActivity activity;

    OpeningMovieErrorListener(OpeningMovieActivity activity) {
		this.activity = activity;
	}

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
            return false;
    }

}
