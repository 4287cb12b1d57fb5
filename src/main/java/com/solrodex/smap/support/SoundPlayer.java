/*
 * Holds one MediaPlayer for the current sound, plus a SoundPool and a volume field that
 * FadeOutTask reads. play and playTheme release any previous player before creating the next. play
 * prefers a file extracted from the scenario into the cache's sound folder, then a raw resource
 * with the same name minus ".m4a", then the x_nosound resource. Neither play nor playTheme starts
 * the sound; startPlayback does, from the beginning. release frees both the player and the pool.
 */
package com.solrodex.smap.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.scenario.resources.ScenarioDatabase;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class SoundPlayer implements OnCompletionListener {

	static final String TAG = SoundPlayer.class.getSimpleName();

	private Context context = null;
	private SgpApplication application = null;
	MediaPlayer player = null;
	private SoundPool soundPool = null;
	private Map<String, Integer> soundIds = null;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 */
	public SoundPlayer(Context context) {

		this.context = context;
		this.application = (SgpApplication) this.context
				.getApplicationContext();
		// The pool allows up to 16 simultaneous streams on the music stream.
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<String, Integer>();
	}

	/**
	 * Removes every ".m4a" occurrence to form a raw resource name, so "bgm01.m4a" becomes "bgm01".
	 */
	private String stripExtension(String sound) {
		return	sound.replace(".m4a", "");
	}

	/**
	 * プレイヤーを解放する。
	 */
	private void releasePlayer() {

		// Stops the player only if it is playing, detaches the completion listener, releases it
		// and nulls the field, which the null checks in the other methods rely on.
		if (this.player != null) {
			if (this.player.isPlaying()) {
				this.player.stop();
			}
			player.setOnCompletionListener(null);
			this.player.release();
			this.player = null;
		}
	}

	/**
	 * SounndPoolを解放
	 */
	private void releaseSoundPool() {
		// A released pool cannot play again, so a new SoundPlayer is needed afterwards.
		soundPool.release();
	}

	/**
	 * プレイヤーを解放する。
	 */
	public void release() {
		releasePlayer();
		releaseSoundPool();
	}

	/**
	 * Holds the last value from setVolume; FadeOutTask lowers it by 0.2 per run and copies it to
	 * the other player.
	 */
	float volume = 0.0f;

	/**
	 * A daemon timer runs FadeOutTask with this instance as the main player and soundPlayer as the
	 * sub. The first run comes after sec seconds and then one per second, so sec 2 gives runs at
	 * 2s, 3s and 4s until the task cancels itself.
	 */
	public void scheduleFade(int sec, final SoundPlayer soundPlayer) {

		final Timer timer = new Timer(true);

		TimerTask task = new FadeOutTask(this, soundPlayer);
		timer.schedule(task, TimeUnit.SECONDS.toMillis(sec),
				TimeUnit.SECONDS.toMillis(1));

	}

	private String currentSoundName;

	/**
	 * シナリオ指定のサウンドを準備し、再生する。
	 *
	 * @param soundName
	 *            サウンド名(シナリオ設定)
	 */
	public void play(String soundName) {
		if (StringUtils.isNotEmpty(soundName)) {
			// The file is extracted first; if it then cannot be opened or prepared, the catch
			// falls back to resources.
			ScenarioDatabase.getInstance().extractFile(soundName);
			try {
				String extractPath = this.context.getCacheDir()
						.getAbsolutePath();
				FileInputStream fileInputStream =
						new FileInputStream(extractPath + "/sound/" + soundName);
				// The old player is released only after the file has opened; if opening fails, the
				// catch releases it instead.
				releasePlayer();
				player = new MediaPlayer();
				player.setDataSource(fileInputStream.getFD());
				player.prepare();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				SgpLog.debug(TAG, "SoundPlayer★★★ シナリオからのサウンド再生： " + soundName);
			} catch (Exception e) {
				// Any failure in the try lands here, and an id of 0 is treated as no such raw
				// resource; "se01.m4a" looks up raw "se01".
				int id = this.application.getAppSettings().getResourceId(
						stripExtension(soundName), "raw");
				if (id == 0) {
					SgpLog.debug(TAG, "SoundPlayer★★★ シナリオのサウンド無又は鳴らせない： " + soundName);
					// サウンドが設定されていない時、無音のサウンドを鳴らす
					soundName = "x_nosound";
					id = this.application.getAppSettings().getResourceId(
							stripExtension("x_nosound"), "raw");
				}
				releasePlayer();
				this.player = MediaPlayer.create(this.context, id);
				this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				SgpLog.debug(TAG, "SoundPlayer★★★ リソースからのサウンド再生： " + soundName);
			}
		} else {
			// サウンド名が設定されていない場合、無音のサウンドを鳴らす
			soundName = "x_nosound";
			releasePlayer();
			this.player = MediaPlayer.create(this.context,
					this.application.getAppSettings().getResourceId(
							stripExtension("x_nosound"), "raw"));
			this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			SgpLog.debug(TAG, "SoundPlayer★★★ サウンド名設定無： " + "x_nosound");
		}
		// Records the name actually used, so it becomes "x_nosound" when the silent fallback was
		// taken.
		currentSoundName = soundName;
	}

	/**
	 * 音量を設定。無効な設定の場合はデフォルト値を設定。
	 *
	 * @param newVolume
	 *            音量(シナリオ設定)
	 */
	public void setVolume(String newVolume, float defaultVolume) {
		// Applies one value to both channels: "0.5" sets 0.5, while text such as "loud" or null
		// makes parseFloat throw, so the default is used.
		try {
			float setValue = Float.parseFloat(newVolume);
			this.player.setVolume(setValue, setValue);
			this.volume = setValue;
		} catch (Exception e) {
			// 数字以外の文字とかの指定だった場合は安全に_default設定へ
			this.player.setVolume(defaultVolume, defaultVolume);
			this.volume = defaultVolume;
		}
	}

	/**
	 * サウンドをループ設定しつつ再生する。
	 *
	 * @param loop
	 *            ループ設定
	 */
	public void startPlayback(boolean loop) {
		if (player == null) {
			return;
		}

		// Full volume is set on every start, which overrides the player level from setVolume, but
		// the volume field keeps its old value.
		player.setVolume(1.0f, 1.0f);
		player.setLooping(loop);
		// Seeking to 0 makes playback start from the beginning even after a pause partway through.
		player.seekTo(0);
		player.start();
	}

	public void playTheme() {
		// Falls back to x_nosound when x00_theme is not a raw resource, but the recorded name
		// stays "x00_theme".
		int id = this.application.getAppSettings().getResourceId(
				stripExtension("x00_theme"), "raw");
		if (id == 0) {
			// サウンドが設定されていない時、無音のサウンドを鳴らす
			id = this.application.getAppSettings().getResourceId("x_nosound",
					"raw");
		}
		releasePlayer();
		this.player = MediaPlayer.create(this.context, id);
		this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		currentSoundName = "x00_theme";
	}

	/**
	 * サウンドのループ設定を変更する。
	 * @param loop
	 */
	public void setLooping(boolean loop) {
		if (player == null) {
			return;
		}
		player.setLooping(loop);
	}

	/**
	 * サウンドの再生を停止する。
	 */
	public void stop() {
		if (player != null) {
			if (this.player.isPlaying()) {
				this.player.stop();
			}
		}
	}

	/**
	 * サウンドの再生を一時停止する。
	 */
	public void pause() {
		if (player != null) {
			if (this.player.isPlaying()) {
				this.player.pause();
			}
		}
	}

	/**
	 * 一時停止したサウンドを再開する。
	 */
	public void resume() {
		if (player != null) {
			if (!this.player.isPlaying()) {
				this.player.start();
			}
		}
	}

	/**
	 * サウンドの総時間(millsec)を取得する。
	 * @return サウンドの総時間(millsec)
	 */
	public long getDuration() {
		// Requires play or playTheme to have created a player first, because there is no null
		// check here.
		return this.player.getDuration();
	}

	/**
	 * 現在再生中(あるいは最後に再生した)サウンドの名前を取得する。
	 * @return 現在再生中(あるいは最後に再生した)サウンドの名前
	 */
	public String getCurrentSound() {
		return currentSoundName;
	}

	/**
	 * ファイルの再生が終了したとき
	 *
	 * @param mp
	 *            MediaPlayer
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// When registered as a player's completion listener, frees the player at the end of a
		// sound; the null-checked methods then do nothing.
		this.releasePlayer();
	}
}
