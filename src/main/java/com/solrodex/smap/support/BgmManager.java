/*
 * Keeps one shared array of up to ten SoundPlayer slots and starts, pauses, resumes or releases
 * background music as activities change. scheduleBgmCheck records whether the given activity needs
 * music and posts a message that pauses every player 200 ms later. onActivityResume cancels that
 * pending pause and, through refreshBgm, compares the recorded state with the resumed activity. It
 * then releases the players, starts the theme in slot 0, or keeps them, and resumes what remains.
 * setContext must be called before music starts, because the sound setting and the SoundPlayer
 * constructor both read that context.
 */
package com.solrodex.smap.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.OpeningMovieActivity;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.scenario.StartActivity;

/**
 * BGM管理クラス
 */
public final class BgmManager {
    static final String TAG = BgmManager.class.getSimpleName();
    /** 唯一のインスタンス */
    private static BgmManager instance = null;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private BgmManager() {
    }

    /**
     * インスタンスを取得する
     * @static
     * @return クラスインスタンス
     */
    public static BgmManager getInstance() {
        if (instance == null) {
            instance = new BgmManager();
        }
        return instance;
    }

    /**
     * BGMチェック用ハンドラ
     * 有効な間はメッセージ受信時に全プレイヤーを一時停止する
     */
    @SuppressLint("HandlerLeak")
    class BgmHandler extends Handler {
        /** ハンドラが有効かどうか */
        private boolean active = true;

        /**
         * The no-argument Handler constructor binds to the calling thread's Looper. The outer
         * bgmState is written here, when the handler is built, not when its message arrives.
         */
        public BgmHandler(Activity activity) {
            updateBgmState(activity);
        }

        /**
         * ハンドラを無効化する
         */
        public void deactivate() {
            active = false;
        }

        @Override
        public void handleMessage(Message msg) {
            // After deactivate the delivered message does nothing, but it is not removed from the
            // queue.
            if (active) {
                pauseAllPlayers();
            }
            super.handleMessage(msg);
        }
    }

    /** BGMの現在状態（-1：未設定, 1：BGM不要の画面, 2：BGMが必要な画面） */
    private int bgmState = -1;

    /** BGMチェックハンドラオブジェクト */
    private BgmHandler handler;

    /**
     * Activityに従ってBGMの状態を設定する
     *
     * @param activity
     *            対象Activity
     */
    private void updateBgmState(Activity activity) {
        if (isBgmNeeded(activity)) {
            bgmState = 2;
        } else {
            bgmState = 1;
        }
    }

    /**
     * 引数のactivityがBGMを再生するかどうかを判定する
     * @param activity 判定対象のActivity
     * @return true：再生する
     */
    private boolean isBgmNeeded(Activity activity) {
        // Only StartActivity and OpeningMovieActivity, including subclasses through instanceof,
        // return false; every other activity needs music.
        boolean returnVal = false;
        SgpLog.debug(TAG, "isNeedBgm getLocalClassName = " + activity.getLocalClassName());
        if(activity instanceof StartActivity){
            // スタート画面ではBGMを再生しない
            SgpLog.debug(TAG, "instanceof StartActivity");
        } else if (activity instanceof OpeningMovieActivity) {
            // オープニング画面ではBGMを再生しない
            SgpLog.debug(TAG, "instanceof OpeningMovieActivity");
        } else {
            returnVal = true;
        }
        return returnVal;
    }

    /**
     * 引数のactivityのBGMの再開作業を行う
     * @param activity 判定対象のActivity
     */
    private void refreshBgm(Activity activity) {

        // Worked cases: recorded 2 and a resumed StartActivity releases every player and leaves
        // ten empty slots, so the resume loop below finds nothing. Recorded 1 or -1 and a music
        // screen starts the theme. Recorded 2 and a music screen keeps the current players and
        // only resumes them.
        if (!isBgmNeeded(activity) && bgmState == 2) {
            // BGM不要の画面ではプレイヤーを解放する
            if (players != null) {
                for (int i = 0; i < players.length; i++) {
                    if (players[i] != null) {
                        players[i].release();
                    }
                }
            }
            players = new SoundPlayer[10];
        } else if (isBgmNeeded(activity) && (bgmState == 1 || bgmState == -1)) {
            // BGMが必要な画面ではBGMを開始する
            startBgm();
        }

        // Resumes every non-null slot, including a theme that startBgm has just created above.
        if (isBgmEnabled()) {
            if (players != null) {
                for (int i = 0; i < players.length; i++) {
                    if (players[i] != null) {
                        players[i].resume();
                        try {
                            SgpLog.debug(TAG, "resumeBgm: name:" + players[i].getCurrentSound());
                        } catch (ClassCastException e) {
                            // キャスト例外は潰す
                        }
                    }
                }
            }
        }
    }

    /**
     * BGMの現在状態を取得する
     *
     * @return bgm状態(-1:未設定 1:BGM不要の画面 2:BGMが必要な画面)
     */
    private int getBgmState() {
        return this.bgmState;
    }

    /**
     * startBgm
     * @brief BGM再生処理を呼ぶ<br>
     *
     * @return void
     */
    private void startBgm() {
        // 音の設定とBGMの状態を確認
        if (isSoundEnabled() && getBgmState() != 2) {

            // すべてのプレイヤーを解放してから作り直す
            if (players != null) {
                for (int i = 0; i < players.length; i++) {
                    if (players[i] != null) {
                        players[i].release();
                    }
                }
            }
            // Ten slots are allocated, but only slot 0 is filled here.
            players = new SoundPlayer[10];

            // 音声プレイヤークラス生成
            players[0] = new SoundPlayer(getContext());
            // デフォルトのBGM再生・ループ設定
            players[0].playTheme();
            players[0].setVolume("5", 5.0f);
            // Looping keeps the theme playing until a pause or release.
            players[0].setLooping(true);
        }
    }

    private void pauseAllPlayers() {
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].pause();
                }
            }
        }
    }

    /**
     * インスタンスを削除する
     */
    public void clearInstance() {
        // The next getInstance call builds a fresh manager with bgmState -1 and no context,
        // players or handler.
        BgmManager.instance = null;
    }

    /**
     * BGMのチェックを200ms後に行う。
     *
     * @param activity
     *            操作対象のActivity
     */
    public void scheduleBgmCheck(Activity activity) {
        // A handler already stored is replaced without being deactivated, so its message still
        // pauses players when delivered. This method must run on a thread that has a Looper.
        handler = new BgmHandler(activity);
        Message msg = Message.obtain(handler, 1);
        handler.sendMessageDelayed(msg, 200);
    }

    private Context context = null;

    /**
     * setContext
     * @brief コンテキスト設定
     *
     * @return void
     * @param ctx コンテキスト
     */
    public void setContext(Context ctx) {
        // The application context is kept, not the passed one, so this long-lived singleton does
        // not hold on to an Activity.
        context = ctx.getApplicationContext();
    }

    private SoundPlayer[] players;

    /**
     * setPlayers
     * @brief 各種音声プレイヤ設定
     *
     * @return void
     * @param p 各種音声プレイヤ
     */
    public void setPlayers(SoundPlayer[] p) {
        // The array held before is replaced without releasing its players.
        players = p;
    }

    /**
     * onActivityResume
     * @brief 各種アクティビティ呼び出し時の処理を行う
     *
     * @return void
     * @param activity アクティビティ
     */
    public void onActivityResume(Activity activity) {
        // Deactivating the pending handler means a resume within 200 ms of scheduleBgmCheck skips
        // the pause, so music continues across the transition.
        if (handler != null) {
            handler.deactivate();
            handler = null;
        }
        if (isBgmEnabled()) {
            refreshBgm(activity);
        }
    }

    /**
     * getContext
     * @brief コンテキスト返送
     *
     * @return Context コンテキスト
     */
    public Context getContext() {
        return context;
    }

    /**
     * getPlayers
     * @brief 各種音声プレイヤを返送
     *
     * @return SoundPlayer[] Smap独自プレイヤクラス
     */
    public SoundPlayer[] getPlayers() {
        // Lazily allocates ten empty slots, so callers never receive null.
        if (players == null) {
            players = new SoundPlayer[10];
        }
        return players;
    }

    /**
     * isSoundEnabled
     * @brief 有効かどうかの判定を行う
     *
     * @return boolean 有無
     */
    public boolean isSoundEnabled() {
        return SmapBaseActivity.isSoundType(context);
    }

    /**
     * isBgmEnabled
     * @brief 音声の再生を行うかの判定を行う
     *
     * @return boolean 有無
     */
    public boolean isBgmEnabled() {
        ScenarioPrefs.ToggleState tamStatus = ScenarioPrefs.getInstance().getAutoPlay();
        if (isSoundEnabled()) {
            // With sound enabled, On gives true and Off gives false; any other state falls through
            // to true.
            switch (tamStatus) {
                case On:
                    return true;
                case Off:
                    return false;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * stopAll
     * @brief すべての音声再生を停止する
     *
     * @return void
     */
    public void stopAll() {
        // Each non-null player is released, but the array and its entries stay in place.
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].release();
                }
            }
        }
    }

}
