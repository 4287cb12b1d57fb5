package com.solrodex.smap.loader;

import android.util.Log;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.common.ResourceHelper;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpVersionUtils;
import com.solrodex.smap.InitialDataLoadActivity;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.content.AppUpdateTask;
import com.solrodex.smap.content.ContentImageTask;
import com.solrodex.smap.content.ContentList;
import com.solrodex.smap.content.DataCheckTask;
import com.solrodex.smap.content.FaqImageTask;
import com.solrodex.smap.content.FaqLoader;
import com.solrodex.smap.content.ImageDownloadTask;
import com.solrodex.smap.content.ImageVerifyTask;
import com.solrodex.smap.content.InvitationImageTask;
import com.solrodex.smap.content.MetaResponse;
import com.solrodex.smap.content.NewsLoader;
import com.solrodex.smap.content.ScenarioImageTask;
import com.solrodex.smap.content.StartupGuideDownloader;
import com.solrodex.smap.content.StartupImageTask;
import com.solrodex.smap.content.StatusPoster;
import com.solrodex.smap.content.UserDataSync;
import com.solrodex.smap.AlbumData;
import com.solrodex.smap.AlbumItem;
import com.solrodex.smap.AlbumStill;
import com.solrodex.smap.ArchiveEntry;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.EventEntry;
import com.solrodex.smap.FaqItem;
import com.solrodex.smap.InviteStill;
import com.solrodex.smap.ItemDetailData;
import com.solrodex.smap.Mail;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.GlobalPreferences;
import com.solrodex.smap.support.MigrationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリ起動時のデータの読み込みを一手にまとめる。
 */
public final class LoadDataManager {

	private static LoadDataManager instance = null;

	private String sessionId;
	private String minBuild;
	private List<Chapter> categories;
	private AlbumData settings;
	private List<Mail> rewards;
	private List<EventEntry> pageList;
	private List<FaqItem> cardList;
	
	private List<String> tags;
	private List<String> labels;
	private List<ArchiveEntry> assetPool;

	static final String TAG = LoadDataManager.class.getSimpleName();
	
	private boolean reloading = false;
	boolean downloadPending = false;

	SmapBaseActivity activity;
	
	String metaVersion;
	String metaToken;
	List<Chapter> categoryQueue;
	AlbumData settingsDelta;
	List<Mail> rewardQueue;
	List<EventEntry> pageItems;
	List<FaqItem> bannerList;
	List<String> noticeTexts;
	List<String> hiddenNames;
	List<ArchiveEntry> assetList;
	
	String dataVersion;
	String dataToken;
	
	/** ネットワーク障害時のメッセージ  */
    String networkErrorMessage;

	/** ネットワーク障害時の表示ボタン  */
    String[] retryCaptions;
	
	private static boolean callbackDone = false;

	/* ==========================================
	 *       インスタンス
	   ========================================== */
	private LoadDataManager() {
		// 初期化
		initFields();
	}

	/**
	 * Chain step for categoryQueue; with a null or empty queue it skips to syncRewardData, so each
	 * sync step either starts an async task with a callback or calls the next step directly.
	 */
	final void syncCategoryData() {
		if (categoryQueue != null && categoryQueue.size() != 0) {
			// !reloading is passed as the task's foreground flag, so a reload runs the same chain
			// with that flag false.
			new ImageVerifyTask(activity, !reloading, new CategorySyncCallback(this)).execute(new ContentList[] { new ContentList(categoryQueue) });
		} else {
			syncRewardData();
		}
	}

	final void syncRewardData() {
		if (rewardQueue != null && rewardQueue.size() != 0) {
			new NewsLoader(activity).fetchNewsDefault(new RewardSyncCallback(this), rewardQueue, !reloading);
		} else {
			syncCardData();
		}
	}

	final void syncCardData() {
		if (bannerList != null && bannerList.size() != 0) {

			// Copies bannerList into a FaqItem array for the varargs execute; the array is sized
			// to the list, so an element of another type would raise ArrayStoreException here.
			new FaqImageTask(activity, !reloading, new CardSyncCallback(this)).execute(Arrays.asList(bannerList.toArray()).toArray(new FaqItem[bannerList.size()]));
		} else {
			syncPageData();
		}
	}

	final void syncBannerData() {
		if (bannerList != null && bannerList.size() != 0) {

			new FaqLoader(activity).fetchFaqsForCurrentUser(new FirstStepListener(this), bannerList, !reloading);
		} else {
			syncPageData();
		}
	}

	/**
	 * Second stage of the startup chain: image task for pageItems; with no pages it goes straight
	 * on to syncSettings, so every step below still runs.
	 */
	final void syncPageData() {
		if (pageItems != null && pageItems.size() != 0) {
			new StartupImageTask(activity, !reloading, new SecondStepListener(this)).execute(Arrays.asList(pageItems.toArray()).toArray(new EventEntry[pageItems.size()]));
		} else {
			syncSettings();
		}
	}

	final void syncPageDataViaTask() {
		if (pageItems != null && pageItems.size() != 0) {
			new StartupGuideDownloader(activity).downloadStartupGuide(new DownloadStateListener(this), pageItems, !reloading);
		} else {
			syncSettings();
		}
	}

	/**
	 * Null settingsDelta means no settings step this round; the chain moves on to syncAssets.
	 */
	final void syncSettings() {
		if (settingsDelta == null) {
			syncAssets();
		} else {
			new InvitationImageTask(activity, !reloading, new UpdateStateListener(this)).execute(new AlbumData[] { settingsDelta });
		}
	}

	/**
	 * Last download step; with no assets the chain ends in checkVersionAndSync.
	 */
	final void syncAssets() {
		if (assetList != null && assetList.size() != 0) {
			new ImageDownloadTask(activity, !reloading, new ReadStateListener(this)).execute(Arrays.asList(assetList.toArray()).toArray(new ArchiveEntry[assetList.size()]));
		} else {
			checkVersionAndSync();
		}
	}

	final void checkSavedData() {
		new AppUpdateTask(activity).checkUpdate(new SyncCompleteListener(this), !reloading);
	}

	/**
	 * Storage is checked before the build test: with enough storage the cache cleanup listener
	 * takes over and the minimum build dialog is not shown from this branch.
	 */
	final void checkVersionAndSync() {
		SgpVersionUtils pkgM = SgpVersionUtils.getInstance(activity);
		int currentBuild = pkgM.getBuild();
		if( FileStorageUtil.hasEnoughStorage(activity) ){
			FileStorageUtil.startCacheCleanup(activity, new MetaDataFetchListener(this ,currentBuild));

		} else if( isBuildBelow(minBuild, currentBuild) ){
			showNewVersionDialog(activity);

		} else {
			checkSavedData();
		}
	}

	final void saveConnectCount() {
		String _connectCountSummary = GlobalPreferences.getInstance().getConnectSummary();
		new StatusPoster(activity.getApplicationContext()).postStatusValue("connectCnt", _connectCountSummary);
	}

	/* ==========================================
	 *       公開メソッド
	 * ========================================== */
	public static synchronized void fetchMetaDataAndStart( SmapBaseActivity activity ) {
		try {
			// Metadata and user data are saved under the owner id (MetaDataFetchListener, UserDataSaver).
			String gamePackage = ((SgpApplication)activity.getApplicationContext()).getOwnerId();
			String metaData = SmapDatabase.getInstance().getMetadataValue( gamePackage, "r2/meta_data/get/" );
			JSONObject metaDataJson = new JSONObject( metaData );
			applyServerData( metaDataJson );
			syncUserData( gamePackage );
			// instance must already exist here; applyServerData dereferences it, so calling this
			// before initWithData or getInstance throws NullPointerException.
			instance.beginLoad( activity );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies stored user data if present; an empty value is skipped and malformed JSON is ignored
	 * without a log entry.
	 */
	public static void syncUserData( String pPackageName ) {
		try {
			String _userData = SmapDatabase.getInstance().getUserdataValue( pPackageName, "r2/user_data/sync/" );
			Log.d( TAG, "userData : " + _userData );
			if ( StringUtils.isNotEmpty( _userData ) ) {
				JSONObject userData = new JSONObject( _userData );
				new UserDataSync( 200, userData, pPackageName );
			}
		} catch ( JSONException je ) {
		}

	}

	/**
	 * Overwrites every shared field from one metadata response, so a field the response lacks
	 * becomes whatever MetaResponse returns for it.
	 */
	public static void applyServerData( JSONObject metaData ) {
		MetaResponse response = new MetaResponse( 200, metaData, null, null );

		// 以下、インスタンスにセットする。
		instance.setSessionId( response.getSessionId() );
		instance.setPageList( response.getPageList() );
		instance.setCategories( response.getCategories() );
		instance.setSettings( response.getSettings() );
		instance.setRewards( response.getRewards() );
		instance.setMinBuild( response.getMinBuild() );

		instance.setCardList( response.getCardList() );
		instance.setTagNames( response.getTagNames() );
		instance.setLabels( response.getLabels() );
		instance.setAssetPool( response.getAssetPool() );
	}

	/**
	 * インスタンス生成
     * @param metaData
     * @param activity
	 */
	public static synchronized void initWithData( JSONObject metaData, SmapBaseActivity activity ) {

		if (instance == null) { 
			instance = new LoadDataManager();
		}

		//instanceをセットしてからMetaResponseを作成する
		applyServerData( metaData );
		activity.setTarFileUnPaced();
		if ( !activity.isFirstStarting() ) {
			SgpLog.debug( TAG, "LoadDataManager.createInstance()：Tar_初回以外" );

			String gamePackage = ( (SgpApplication) activity.getApplication() ).getOwnerId();
			syncUserData( gamePackage );
			instance.beginLoad( activity );
		} else {
			SgpLog.debug( TAG, "LoadDataManager.createInstance()：Tar_初回" );
			((MyPageActivity)activity).inisialize();
		}
	}

	/**
	 * インスタンス取得
	 * @return
	 */
	public static synchronized LoadDataManager getInstance() {
		if (instance == null) {
			instance = new LoadDataManager();
		}

		return instance;
	}

	/** インスタンス解放 */
	public void reset() { instance = null; }

	/* ==========================================
	 *       内部アクセスメソッド
	   ========================================== */

	/**
	 * intの共通前日談読了フラグを"true/false"に変換する
	 * @param flg
	 * @return
	 */
	private String flgToString(int flg) {
		String isCommonPrologue = "false";
		if(flg == 1) {
			isCommonPrologue = "true";
		}
		return isCommonPrologue;
	}

	/**
	 * Drops the staged values for one fetch so they cannot leak into the next round.
	 */
	final void resetMetaFields() {
		metaVersion = null;
		metaToken = null;
		categoryQueue = null;
		settingsDelta = null;
		rewardQueue = null;
		pageItems = null;
		bannerList = null;
		noticeTexts = null;
		hiddenNames = null;
		assetList = null;
	}

	/**
	 * 前日譚フラグをプリファレンスへ保存する。
	 * @param isCommonPrologue : 0=false, 1=true
	 */
	public void setCommonPrologueFlag(int isCommonPrologue) {

		SgpLog.info(TAG, "setCommonPrologueFlg flg = " + isCommonPrologue);
		String isCommonPrologueStr = flgToString(isCommonPrologue);

		// 明示的保存
		GlobalPreferences.getInstance().putPref("isCommonPrologue", isCommonPrologueStr);
	}

	/**
	 * Copies the staged values into the live fields, in this order: metaVersion becomes the
	 * session ID and metaToken the minimum build.
	 */
	final void applyMetaFields() {
		setSessionId(metaVersion);
		setMinBuild(metaToken);
		setCategories(categoryQueue);
		setSettings(settingsDelta);
		setRewards(rewardQueue);
		setPageList(pageItems);
		setCardList( bannerList );
		setTagNames( noticeTexts );
		setLabels( hiddenNames );
		setAssetPool( assetList );
	}

	/**
	 * Updates the sync time and connection total before checking the network, so offline attempts
	 * are counted too.
	 */
	final void fetchMetaData() {
		SgpLog.debug(TAG, "getMetaDataInfo");
		final GlobalPreferences prefs = GlobalPreferences.getInstance();
		prefs.updateLastSyncTime();
		prefs.incrementConnectTotal();

		/** ネットワーク接続されているか調べる */
		if( !SgpUtility.isNetworkConnected( activity ) ){
			SgpVersionUtils pkgM = SgpVersionUtils.getInstance(activity);
			int currentBuild = pkgM.getBuild();
			if( isBuildBelow(minBuild, currentBuild) ){
				showNewVersionDialog(activity);
			} else if( reloading  ) {
				// 再読み込みで処理を抜ける
				prefs.incrementOfflineCount();
				return;
			} else if( downloadPending ){
				AlertDialogs.showDialog( activity, new SessionResetListener(this), networkErrorMessage, null, retryCaptions );
			} else {
				prefs.incrementOfflineCount();
				new MigrationManager().checkMigration(activity);
			}
			return;
		}

		/** ネットワーク接続されていれば動作する */
		new DataCheckTask(activity).checkData(listener, !reloading);
	}

	/**
	 * Created when the field is initialised, so every fetch shares one listener bound to this
	 * instance.
	 */
	DataCheckTask.LoadListener listener = new DataLoadListener(this);

	/**
	 * Entry of the category branch: ContentImageTask, then syncRewardList, then syncCategoryData
	 * all use categoryQueue.
	 */
	final void syncCategoryList() {
		if (categoryQueue != null && categoryQueue.size() != 0) {
			new ContentImageTask(
					activity, !reloading, new CategoryListCallback(this)
			).execute(
					Arrays.asList(categoryQueue.toArray()).toArray(new Chapter[categoryQueue.size()])
			);
		} else {
			syncRewardList();
		}
	}

	/**
	 * Tests categoryQueue, not rewardQueue; with no categories it goes on to syncCategoryData,
	 * which then moves on to rewards.
	 */
	final void syncRewardList() {
		if (categoryQueue != null && categoryQueue.size() != 0) {
			new ScenarioImageTask(activity, !reloading, new RewardListCallback(this)).execute(new ContentList[] { new ContentList(categoryQueue) });
		} else {
			syncCategoryData();
		}
	}

	public void setSessionId(String sessionId) { this.sessionId = sessionId; }

	public void setMinBuild(String minBuild) { this.minBuild = minBuild; }
	public String getMinBuild() { return minBuild; }
	/**
	 * True only when minBuild parses and build is lower, e.g. "120" with build 118; null or text
	 * such as "1.2" gives false after a logged exception.
	 */
	public boolean isBuildBelow(String minBuild, int build) {
		boolean result=false;
		if (minBuild != null) {
			try {
				if (build < Integer.parseInt(minBuild)) {
					result = true;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void setCategories(List<Chapter> categories) {
		this.categories = categories;
	}
	public List<Chapter> getCategories() { 
		return categories; 
	}
	/**
	 * Never returns null: no match gives a new empty Chapter, so the null checks in callers below
	 * never fire. A null categories list throws here.
	 */
	public Chapter findCategory(String scenarioId) {
		Iterator<Chapter> i$ = getCategories().iterator();
		while (i$.hasNext()) {
			Chapter c = i$.next();
			if (c.getId().equals(scenarioId)) {
				return c;
			}
		}
		return new Chapter();
	}
	/**
	 * Returns the chapter's own scenario list rather than a copy; an unknown ID or no categories
	 * gives a fresh empty list.
	 */
	public List<ScenarioItem> listItems(String scenarioId) {
		if (categories == null || categories.size() == 0) {
			return new ArrayList<ScenarioItem>();
		}

		Iterator<Chapter> i$ = categories.iterator();
		while (i$.hasNext()) {
			Chapter chapter = i$.next();
			if (chapter.getId().equals(scenarioId)) {
				return chapter.getScenarios();
			}
		}

		return new ArrayList<ScenarioItem>();
	}

	public void setSettings(AlbumData settings) {
		this.settings = settings;
	}
	public AlbumData getSettings() { 
		return settings; 
	}

	public void setRewards(List<Mail> rewards) {
		this.rewards = rewards;
	}

	public void setCardList( List<FaqItem> cardList ) {
		this.cardList = cardList;
	}

	public void setTagNames( List<String> tags ) {
		this.tags = tags;
	}

	public void setLabels( List<String> labels ) {
		this.labels = labels;
	}

	public void setAssetPool( List<ArchiveEntry> assetPool ) {
		this.assetPool = assetPool;
	}

	/**
	 * The getters below hand back a new empty list for null, so their null checks are always false
	 * and changes to that list are lost.
	 */
	public List<Mail> getRewards() {
		return this.rewards == null ? new ArrayList<Mail>() : this.rewards;
	}

	public void setPageList(List<EventEntry> pageList) {
		this.pageList = pageList;
	}
	public List<EventEntry> getPageList() { return pageList == null ? new ArrayList<EventEntry>() : pageList; }

	public List<FaqItem> getCardList() {
		return cardList == null ? new ArrayList<FaqItem>() : cardList;
	}
	
	public String getCategoryName(String scenarioId) {
		Chapter findCategory = findCategory(scenarioId);
		return findCategory != null ? findCategory.getTitle() : null;
	}

	/**
	 * カテゴリにアルバム項目があるか
	 * @param scenarioId
	 * @return
	 */
	public boolean hasGroupItems(String scenarioId) {
		Chapter category = findCategory(scenarioId);
		return category != null && category.getAlbumItems().size() > 0;
	}
	
	/**
	 * Relies on settings being non-null; initFields sets an empty AlbumData, but applyServerData
	 * may replace it with null.
	 */
	public int getSettingsValue() {
		return getSettings().getCount();
	}
	
	public int getRewardValue(String id) {
		if (getRewards() == null || getRewards().size() == 0) {
			return 0;
		}
		
		Iterator<Mail> i$ = getRewards().iterator();
		while (i$.hasNext()) {
			Mail reward = i$.next();
			if (reward.getId().equals(id)) {
				return reward.getCount(); 
			}
		}
		return 0;
	}
	
	public String getRewardName() {
		return getRewards() != null && getRewards().size() != 0 ? getRewards().get(0).getName() : null;
	}

	public String getRewardId() {
		return getRewards() != null && getRewards().size() != 0 ? getRewards().get(0).getId() : null;
	}
	
	/**
	 * Sets status 1 on every reward with a matching ID, not just the first; a null id throws.
	 */
	public void markRewardRead(String id) {
		for (int i = 0; i < getRewards().size(); i++) {
			if (id.equals(getRewards().get(i).getId())) {
				rewards.get(i).setStatus(1);
			}
		}
	}
	
	public String getFirstCategoryName() {
		return getCategories() != null && getCategories().size() != 0 ? getCategories().get(0).getName() : null;
	}

	/**
	 * Reads rewards directly, so it throws when the field is null, unlike getRewards.
	 */
	public boolean hasFlaggedReward() {
		Iterator<Mail> it = rewards.iterator();
		while (it.hasNext()) {
			Mail r = it.next();
			if (r.isFlagged()) return true;
		}
		return false;
	}

	public boolean isCallbackDone() {
		return callbackDone;
	}

	/**
	 * Any stored value other than "true", ignoring case, reads as 0.
	 */
	public int getCommonPrologueFlag() {
		GlobalPreferences prefs = GlobalPreferences.getInstance();
		String sFlg = prefs.getPrefOrDefault( "isCommonPrologue", "false" );
		boolean isReadPrologue = Boolean.parseBoolean(sFlg);
		SgpLog.info(TAG, "getCommonPrologueFlg isReadPrologue = " + isReadPrologue);
		return isReadPrologue ? 1 : 0;
	}

	/**
	 * カテゴリのシナリオ、その他のリストに未読があるか
	 * @param categoryId
	 * @return
	 */
	public boolean hasUnreadCategory( String categoryId ) {
		Iterator<Chapter> i$ = categories.iterator();

		while (i$.hasNext()) {
			Chapter category = i$.next();
			if (category.getId().equals(categoryId)) {
				Iterator<ScenarioItem> scenarios = category.getScenarios().iterator();

				while (scenarios.hasNext()) {
					ScenarioItem detail = scenarios.next();
					Iterator<ItemDetailData> details = detail.getDetails().iterator();

					while (details.hasNext()) {
						ItemDetailData item = details.next();
						if (!item.isLocked() && item.isUnread()) {
							return true;
						}
					}
				}
				Iterator<AlbumItem> albums = category.getAlbumItems().iterator();

				while (albums.hasNext()) {
					AlbumItem thumbnail = albums.next();
					if (thumbnail.hasSubDetails()) {
						Iterator<AlbumStill> albumStills = thumbnail.getSubDetails().iterator();

						while (albumStills.hasNext()) {
							AlbumStill detail = albumStills.next();
							// Unread = a still of a bought album not yet seen (as the photo list's mark).
							if (thumbnail.isUnread() && detail.isUnread()) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * タグの一覧
	 * @return
	 */
	public List<String> getTagNames(){
		return tags == null ? new ArrayList<String>() : tags;
	}

	/**
	 * Stops at the first matching scenario across all categories; duplicate IDs in later
	 * categories keep their status.
	 */
	public boolean markItemRead(String detailId) {
		Iterator<Chapter> i$ = categories.iterator();

		while (i$.hasNext()) {
			Chapter category = i$.next();
			Iterator<ScenarioItem> scenarios = category.getScenarios().iterator();

			while (scenarios.hasNext()) {
				ScenarioItem detail = scenarios.next();
				if (detail.getId().equals(detailId)) {
					detail.setReadEndFlag(1); return true;
				}
			}
		}
		return false;
	}

	/**
	 * ラベルの一覧
	 * @return
	 */
	public List<String> getLabels() {
		return labels == null ? new ArrayList<String>() : labels;
	}

	public boolean markDetailByName(String detailName) {
		Iterator<Chapter> i$ = categories.iterator();

		while (i$.hasNext()) {
			Chapter category = i$.next();
			Iterator<ScenarioItem> scenarios = category.getScenarios().iterator();

			while (scenarios.hasNext()) {
				ScenarioItem detail = scenarios.next();
				Iterator<ItemDetailData> details = detail.getDetails().iterator();

				while (details.hasNext()) {
					ItemDetailData item = details.next();
					if (item.getName().equals(detailName)) {
						item.setStatus(1); return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 指定シナリオ内の詳細項目を既読にする
	 * @param serial
	 * @param detailName
	 */
	public void markDetailRead(String serial, String detailName) {
		ScenarioItem item = findItemBySerial(serial);
		if (item.getDetails() != null && item.getDetails().size() != 0) {
			for (ItemDetailData detail : item.getDetails()) {
				if (detailName.equals(detail.getName())) {
					detail.setStatus(1);
				}
			}
		}
	}
	
	/**
	 * バージョンアップの確認ダイアログ表示
	 * @param activity
	 */
	public void showNewVersionDialog(SmapBaseActivity activity) {
		ResourceHelper resHelper = new ResourceHelper(activity);
		String message = resHelper.getString("SGP_MSG_INFO_USE_NEW_VERSION");
		String title = resHelper.getString("APP_NAME");
		AlertDialogs.showDialog(activity, new OpenStoreListener(this, activity), message, title);
	}

	/**
	 * 読み込みを開始する
	 * @param activity
	 */
	public void beginLoad(SmapBaseActivity activity) {
		this.activity = activity;
		if( !this.activity.isLoadingDataDownloaded() ){
			this.downloadPending = true;
		}

		reloading = false;

		networkErrorMessage = this.activity.getConfig().getString( "SGP_MSG_ERR_NETWORK" );
		retryCaptions = new String[] {
				this.activity.getConfig().getString( "SGP_CAPTION_RERTY" )
		};

		fetchMetaData();
	}

	/**
	 * 再読み込み
	 */
	public void beginReload( SmapBaseActivity activity ) {
		this.activity = activity;
		downloadPending = false;
		reloading = true;

		networkErrorMessage =null;
		retryCaptions = null;
		fetchMetaData();
	}

	/* ==========================================
	 *       参照メソッド
	   ========================================== */
	/**
	 * 未読の項目があるか
	 * @return boolean
	 */
	public boolean hasUnread() {
		if (categories == null || categories.size() == 0) return false;
		
		Iterator<Chapter> i$ = categories.iterator();

		while (i$.hasNext()) {
			Chapter category = i$.next();

			Iterator<AlbumItem> albums = category.getAlbumItems().iterator();

			while (albums.hasNext()) {
				AlbumItem thumbnail = albums.next();
				if (thumbnail.hasSubDetails()) {
					Iterator<AlbumStill> albumStills = thumbnail.getSubDetails().iterator();

					while (albumStills.hasNext()) {
						AlbumStill detail = albumStills.next();
						// Unread = a still of a bought album not yet seen (as the photo list's mark).
						if (thumbnail.isUnread() && detail.isUnread()) {
							return true;
						}
					}
				}
			}
			
			Iterator<ScenarioItem> scenarios = category.getScenarios().iterator();
			while (scenarios.hasNext()) {
				ScenarioItem detail = scenarios.next();
				Iterator<ItemDetailData> details = detail.getDetails().iterator();

				while (details.hasNext()) {
					ItemDetailData item = details.next();
					
					if (!item.isLocked() && item.isUnread()) return true;
				}
			}
		}
		
		Iterator<InviteStill> stills = settings.getStills().iterator();
		
		while (stills.hasNext()) {
			InviteStill item = stills.next();
					
			if (!item.isLocked() && item.isUnread()) return true;
		}
		
		Iterator<InviteStill> specialStills = settings.getSpecialStills().iterator();
		
		while (specialStills.hasNext()) {
			InviteStill item = specialStills.next();
					
			if (!item.isLocked() && item.isUnread()) return true;
		}

		return false;
	}
	
	/**
	 * 設定データに未読の項目があるか
	 * @return boolean
	 */
	public boolean hasUnreadSettings() {
		Iterator<InviteStill> stills = settings.getStills().iterator();
		
		while (stills.hasNext()) {
			InviteStill item = stills.next();
					
			if (!item.isLocked() && item.isUnread()) return true;
		}
		
		Iterator<InviteStill> specialStills = settings.getSpecialStills().iterator();
		
		while (specialStills.hasNext()) {
			InviteStill item = specialStills.next();
					
			if (!item.isLocked() && item.isUnread()) return true;
		}

		return false;
	}
	
	/**
	 * Returns null on no match, unlike the list lookups, which return empty lists.
	 */
	public ItemDetailData findDetail(String scenarioId, String detailId, String detailName) {
		List<ItemDetailData> details = listDetails(scenarioId, detailId);
		Iterator<ItemDetailData> it = details.iterator();

		while (it.hasNext()) {
			ItemDetailData item = it.next();
			if (item.getName().equals(detailName)) {
				return item;
			}
		}
		return null;
	}

	public List<ItemDetailData> listDetails(String scenarioId, String detailId) {
		List<ScenarioItem> detailAry = listItems(scenarioId);
		if (detailAry != null){
			Iterator<ScenarioItem> i$ = detailAry.iterator();
			
			while (i$.hasNext()) {
				ScenarioItem detail = i$.next();
				
				if (detail.getId().equals(detailId)) return detail.getDetails();
			}
			return new ArrayList<ItemDetailData>();
		}
		return new ArrayList<ItemDetailData>();
	}
	
	public void sendScenarioEvent( String myLast, String myFirst ) {
		ScenarioPrefs.getInstance().setPlayerName( myLast, myFirst );
	}
	
	public ScenarioItem findItem(String scenarioId, String detailId) {
		List<ScenarioItem> detailAry = listItems(scenarioId);
		if (detailAry != null){
			Iterator<ScenarioItem> i$ = detailAry.iterator();
			
			while (i$.hasNext()) {
				ScenarioItem detail = i$.next();
				if (detail.getId().equals(detailId)) return detail;
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Searches scenario IDs in all categories in list order and returns the first match; no
	 * categories gives null.
	 */
	public ScenarioItem findItemBySerial(String serial) {
		List<Chapter> scenarios = categories;
		if (scenarios == null || scenarios.size() == 0) {
			return null;
		}

		for (int i = 0; i < scenarios.size(); i++) {
			for (int j = 0; j < scenarios.get(i).getScenarios().size(); j++) {
				ScenarioItem item = scenarios.get(i).getScenarios().get(j);

				if (item.getId().equals(serial)) {
						return item;
				}
			}
		}

		return null;
	}

	public AlbumItem findGroup(String serial) {
		List<Chapter> scenarios = categories;
		if (scenarios == null || scenarios.size() == 0) {
			return null;
		}

		for (int i = 0; i < scenarios.size(); i++) {
			for (int j = 0; j < scenarios.get(i).getAlbumItems().size(); j++) {
				AlbumItem item = scenarios.get(i).getAlbumItems().get(j);

				if (item.getId().equals(serial)) {
						return item;
				}
			}
		}

		return null;
	}

	public List<AlbumItem> listGroupItems(String scenarioId) {

		// scenariosのみからカウント
		if (categories == null || categories.size() == 0) {
			return new ArrayList<AlbumItem>();
		}

		Iterator<Chapter> i$ = categories.iterator();
		while (i$.hasNext()) {
			Chapter scenario = i$.next();
			if (scenario.getId().equals(scenarioId)) {
				return scenario.getAlbumItems();
			}
		}

		return new ArrayList<AlbumItem>();
	}

	public AlbumItem findGroupItem(String scenarioId, String thumbnailId) {
		List<AlbumItem> items = listGroupItems(scenarioId);
		if (items != null){
			Iterator<AlbumItem> i$ = items.iterator();
			
			while (i$.hasNext()) {
				AlbumItem thumbnail = i$.next();
				if (thumbnail.getId().equals(thumbnailId)) return thumbnail;
			}
			return null;
		}
		
		return null;
	}

	public int getItemValue(String scenarioId, String thumbnailId) {
		AlbumItem item = findGroupItem(scenarioId, thumbnailId);
		return item != null ? item.getValue() : 0;
	}

	public List<AlbumStill> listSubDetails(String scenarioId, String thumbnailId) {
		List<AlbumItem> albumItems = listGroupItems(scenarioId);
		if (albumItems != null){
			Iterator<AlbumItem> i$ = albumItems.iterator();
			
			while (i$.hasNext()) {
				AlbumItem item = i$.next();
				if (item.getId().equals(thumbnailId)) return item.getSubDetails();
			}
			
			return new ArrayList<AlbumStill>();
		}
		return new ArrayList<AlbumStill>();
	}

	public int countSubDetail(String scenarioId, String thumbnailId, String imgId) {
		AlbumStill detailItem = findSubDetail(scenarioId, thumbnailId, imgId);
		return detailItem != null ? detailItem.getValue() : 0;
	}
	
	public AlbumStill findSubDetail(String scenarioId, String thumbnailId, String imgId) {
		List<AlbumStill> detailList = listSubDetails(scenarioId, thumbnailId);
		Iterator<AlbumStill> i$ = detailList.iterator();
		while (i$.hasNext()) {
			AlbumStill detail = i$.next();
			if (detail.getName().equals(imgId)) return detail;
		}
		
		return null;
	}

	public InviteStill findBannerA(String imgId) {
		AlbumData settings = getSettings();
		Iterator<InviteStill> i$ = settings.getStills().iterator();
		while (i$.hasNext()) {
			InviteStill detail = i$.next();
			if (detail.getId().equals(imgId)) return detail;
		}
		return null;
	}
	
	public InviteStill findBannerB(String imgId) {
		AlbumData settings = getSettings();
		Iterator<InviteStill> i$ = settings.getSpecialStills().iterator();
		while (i$.hasNext()) {
			InviteStill bannerItem = i$.next();
			if (bannerItem.getId().equals(imgId)) return bannerItem;
		}
		return null;
	}

	/**
	 * 共通データの初期化
	 */
	public void initFields() {
		sessionId = null;
		minBuild = null;
		categories = new ArrayList<Chapter>();
		settings = new AlbumData();
		rewards = new ArrayList<Mail>();
		pageList = new ArrayList<EventEntry>();
		cardList = new ArrayList<FaqItem>();
		dataVersion = null;
		dataToken = null;
		tags = new ArrayList<String>();
		labels = new ArrayList<String>();
		assetPool = new ArrayList<ArchiveEntry>();
	}
	
	/**
	 * Called when the chain finishes; marks the load done, records that the loading data was
	 * downloaded except on reload, opens the next screen and then releases the activity reference.
	 */
	public void onLoadComplete() {
		SgpLog.info( TAG, "callBackActivity" );

		callbackDone = true;

		if (activity.isFirstStarting()) {
			SgpLog.debug(TAG, "初回起動の時：画面遷移「初回起動データ読込画面」" );

			GlobalPreferences.getInstance().putPref( "pref_key_loading_data_downloaded", "true" );

			// A first start may come from InitialDataLoadActivity or MyPageActivity; a failed cast
			// falls back to building the MyPage view.
			try {
				((InitialDataLoadActivity)activity).goToMyPage();
			} catch( ClassCastException e) {
				e.printStackTrace();
				SgpLog.info(TAG, "マイページ画面へ遷移");

				((MyPageActivity)activity).createActivityView();
			}
		} else if( !reloading ) {
			SgpLog.debug(TAG, "初回以外で再読込以外の時：画面遷移「マイページ」" );
			GlobalPreferences.getInstance().putPref( "pref_key_loading_data_downloaded", "true" );

			try {
				SgpLog.info(TAG, "マイページ画面へ遷移");
				((MyPageActivity)activity).createActivityView();
			} catch( ClassCastException e) {
				e.printStackTrace();
			}
		}

		// Dropped after every completion, reload included, so the next load or reload must set
		// activity again before any sync step runs.
		activity = null;
	}

}
