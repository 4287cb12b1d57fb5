/*
 * Holds app-wide state: config, owner and term IDs, session and lock flags, a pending intent and
 * caches. The owner ID, nickname and term ID load lazily through SgpUtility on first read, fall
 * back to "" on failure, and are saved back when they change. onCreate must run first because it
 * creates appSettings.
 */
package com.solrodex.sgp;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.api.ServerUrls;

import java.util.HashMap;

/**
 * アプリケーション共通のデータを保持するクラス.
 */
public class SgpApplication extends Application {
	static final String TAG = SgpApplication.class.getSimpleName();

	/**
	 * Null until onCreate creates it.
	 */
	private AppConfig appSettings = null;
	/** ユーザエージェント */
	private String userAgent = null;
	/** WebView */
	private WebView webView = null;
	/** タームID */
	private String termId = null;
	/** オーナーID */
	private String ownerId = null;
	/** ゲームID */
	private String gameId = null;
	/** オーナーニックネーム */
	private String ownerNickname = null;
	/** セッション状態 */
	private int sessionState = 0;
	/** 処理ロック */
	private boolean blocked = false;

	/** 拡張データ格納用 */
	private HashMap<String, Object> extras = null;

	/** Facebook Event Listener holder */
	private FacebookEventTracker listenerHolder = null;

	/** 遷移先Intent */
	private Intent pendingIntent = null;
	
	/** キャッシュ */
	private HashMap<String, Object> cache = null;

	/** storagePath */
	private String storagePath = null;

	/** 起動直後か */
	private boolean firstLaunch = true;

	/** 開始URL */
	private String startUrl = null;

	/** 起動直後か判定する */
	public boolean isFirstLaunch() {
		return firstLaunch;
	}

	/** 起動直後の状態を解除する */
	public void clearFirstLaunch() {
		firstLaunch = false;
	}

	/** 開始URLを設定する */
	public void setStartUrl(String url) {
		this.startUrl = url;
	}

	/** ネイティブ側のプレイ開始を通知する */
	public void onPlayStart() {
		SgpLog.debug(TAG, "onPlayStart url = " + startUrl);
	}

	/** キャッシュを破棄する */
	public void clearCache() {
		this.cache = null;
	}

	/** セッション状態を設定する */
	public void setSessionState(int state) {
		this.sessionState = state;
	}

	/** 遷移先Intentを登録する */
	public void setPendingIntent(Intent intent) {
		this.pendingIntent = intent;
	}

	/** イベントリスナを設定する */
	public void registerListener(BaseActivity handler) {
		// Each call replaces the previous tracker with a fresh one bound to the given activity.
		listenerHolder = new FacebookEventTracker();
		listenerHolder.initialize(handler);
	}

	/** ユーザエージェントを設定する */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** ユーザ情報を更新する */
	public void updateOwner(String id, String nickname) {
		// Blank IDs are ignored, and only a real change reaches the save. Example with stored
		// ("42","Ann"): ("42",null) returns without saving, ("42","Bob") saves Bob, and ("7",null)
		// saves 7 with an empty nickname.
		if (id == null || id.trim().length() == 0) {
			return;
		}
		// Compares against the field rather than getOwnerId, so before anything is loaded every ID
		// counts as new.
		if (ownerId == null || ownerId.compareTo(id) != 0) {
			this.ownerId = id;
			this.ownerNickname = nickname;
		} else {
			if (ownerNickname == null || ownerNickname.length() == 0) {
				if (nickname == null || nickname.length() == 0) {
					return;
				}
				this.ownerNickname = nickname;
			} else {
				if (nickname != null && nickname.length() != 0) {
					if (ownerNickname.compareTo(nickname) != 0) {
						this.ownerNickname = nickname;
					} else {
						return;
					}
				} else {
					return;
				}
			}
		}
		if (this.ownerNickname == null) {
			this.ownerNickname = "";
		}
		// Save failures are swallowed, and the in-memory values stay updated.
		try {
			SgpUtility.saveAuthCode(this, this.ownerId, this.ownerNickname);
		} catch (Exception e) {
		}
	}

	/** アプリ設定の取得 */
	public AppConfig getAppSettings() {
		return appSettings;
	}

	/** タームIDを更新する */
	public void updateTermId(String id) {
		if (id == null || id.trim().length() == 0) {
			return;
		}
		// Writes only when the ID changes, so repeated calls with the same ID do not save again.
		if (termId == null || termId.compareTo(id) != 0) {
			this.termId = id;
			if (this.termId == null) {
				this.termId = "";
			}
			try {
				SgpUtility.saveTermId(this, termId);
			} catch (Exception e) {
			}
		}
	}

	/** セッション状態を返す */
	public int getSessionState() {
		return sessionState;
	}

	/** ゲームIDをセットする */
	public void setGameId(String id) {
		gameId = id;
	}

	/** URLパラメータの組み立て */
	public String buildOpenSocialUrl(String target) {
		String ownerId = getOwnerId();
		String termId = getTermId();
		StringBuffer sb = new StringBuffer();
		// target is appended with no separator, so it must already end in ? or &. For example,
		// "/top?" with owner "42" and term "t1" gives
		// "/top?opensocial_owner_id=42&sgp_term_id=t1&sgp_market_type=2".
		if (target != null && target.length() > 0) {
			sb.append(target);
		}
		sb.append("opensocial_owner_id=").append(ownerId);
		sb.append("&sgp_term_id=").append(termId);
		sb.append("&sgp_market_type=").append("2");
		return sb.toString();
	}

	/** ロックされていなければtrueを返す */
	public boolean isNotBlocked() {
		return !blocked;
	}

	/** 処理をロックする */
	public void block() {
		blocked = true;
	}

	/** タームIDを取得する */
	public String getTermId() {
		// A failed or null load is cached as "", so later calls do not retry.
		if (termId == null) {
			try {
				termId = SgpUtility.syncTermId(this);
			} catch (Exception e) {
				termId = null;
			}
			if (termId == null) {
				termId = "";
			}
		}
		return termId;
	}

	/** オーナーIDを取得する */
	public String getOwnerId() {
		if (this.ownerId == null) {
			try {
				// The pair holds the ID first and, when present, the nickname second.
				String[] tmp = SgpUtility.loadAuthPair(this);
				ownerId = tmp[0];
				if (tmp.length > 1) {
					ownerNickname = tmp[1];
				} else {
					ownerNickname = null;
				}
			} catch (Exception e) {
				ownerId = null;
				ownerNickname = null;
			}
			if (ownerId == null) {
				ownerId = "";
			}
		}
		return ownerId;
	}

	/** gameIdを取得する */
	public String getGameId() {
		return gameId;
	}

	/** ユーザのニックネームを取得する */
	public String getOwnerNickname() {
		// The load runs only while ownerId is null, so after getOwnerId or updateOwner has set the
		// ID this returns the nickname field unchanged.
		if (this.ownerId == null) {
			try {
				String[] tmp = SgpUtility.loadAuthPair(this);
				ownerId = tmp[0];
				if (tmp.length > 1) {
					ownerNickname = tmp[1];
				} else {
					ownerNickname = null;
				}
			} catch (Exception e) {
				ownerId = null;
				ownerNickname = null;
			}
			if (ownerNickname == null) {
				ownerNickname = "";
			}
		}
		return ownerNickname;
	}

	/** OwnerIdが未設定か判定する */
	public boolean isOwnerIdMissing() {
		// getOwnerId never returns null, so this is true only for an empty ID.
		String ownerId = getOwnerId();
		if (ownerId == null || ownerId.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/** With no native opening configured the start always goes through the web view. */
	public boolean isAlwaysWebview() {
		// Depends on appSettings, so it can only be called after onCreate.
		return TextUtils.isEmpty(appSettings.getString("NATIVE_OPENING_CLASS_NAME"));
	}

	/** Facebookのイベントリスナを取得する */
	public FacebookEventTracker getListenerHolder() {
		return listenerHolder;
	}
	
	/** ストレージのパスを取得する */
	public String getStoragePath() {
		if (storagePath == null) {
			// Runs before the fields below are read, and once storagePath is set it is reused
			// without repeating this.
			b.a.a.a_2.a();
			// 候補がなければ既定値、あれば先頭の値を使う
			if (b.a.a.a_2.c <= 0) {
				storagePath = b.a.a.a_2.d;
			} else {
				storagePath = b.a.a.a_2.b[0];
			}
		}
		return storagePath;
	}

    /**
     * Each URL getter builds a fresh ServerUrls from this context on every call, with nothing
     * cached.
     */
    public String getBaseUrl() {
        ServerUrls serverUrls = new ServerUrls(this);
        return serverUrls.getBaseUrl();
    }

    public String getMyPageUrl() {
        ServerUrls serverUrls = new ServerUrls(this);
        return serverUrls.getMyPageUrl();
    }

    public String getPostUrl() {
        ServerUrls serverUrls = new ServerUrls(this);
        return serverUrls.getPostUrl();
    }

	@Override
	public void onCreate() {
		super.onCreate();

		SgpLog.debug(TAG, "onCreate");

		// 共通設定の取得
		if (appSettings == null) {
			// Built here once, and logging follows the config's debug mode from then on.
			appSettings = new AppConfig(this);
			SgpLog.setEnabled(appSettings.isDebugMode());
		}

		// Facebook対応。
		if(TextUtils.isEmpty(appSettings.getString("FACEBOOK_APPID")) == false) {
			// The Facebook SDK starts and app activation is logged only when FACEBOOK_APPID is
			// non-empty.
			FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this); // アプリ起動のトラッキング
			SgpLog.debug(TAG, "Facebook 初期化");
		}

		// 拡張利用のオブジェクトを初期化
		if (extras == null) extras = new HashMap<String, Object>();
	}
}
