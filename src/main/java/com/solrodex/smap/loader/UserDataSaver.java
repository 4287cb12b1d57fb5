/*
 * Builds a JSON snapshot of the user's progress from LoadDataManager and ScenarioPrefs and passes
 * it to SmapDatabase.saveUserdataSync under one auth code. saveUserData drives the path:
 * toJsonString assembles the user, scenario, photo, invitation and news sections, and
 * uploadUserData wraps the string in a MetaDataRequest. Each builder turns missing or empty input
 * into an empty object, so a section normally appears at least as {}. Flag values go through
 * StringHelper.toStringOrZero before they are stored.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.AlbumData;
import com.solrodex.smap.AlbumItem;
import com.solrodex.smap.AlbumStill;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.InviteStill;
import com.solrodex.smap.ItemDetailData;
import com.solrodex.smap.Mail;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.MetaDataRequest;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.support.StringHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザーデータを保存するクラス
 */
public class UserDataSaver {

	/**
	 * TAG
	 */
	static final String TAG = UserDataSaver.class.getSimpleName();

	/**
	 * 認証コード
	 */
	private String authCode = null;

	/**
	 * シナリオ情報
	 */
	private JSONObject scenarioJson;
	
	/**
	 * 写真集・ギャラリー情報
	 */
	private JSONObject photoJson;


	/**
	 * コンストラクタ.
	 *
	 * @param authCode
	 */
	public UserDataSaver(final String authCode) {
		// Becomes the auth code of the saved request and is stored as given.
		this.authCode = authCode;
	}
	
	/**
	 * 章データから各シナリオの管制情報の連想配列を作成
	 * @param chapter
	 * @return 連想配列（データが無い場合は空）
	 */
	private Map<String, JSONObject> buildScenarioStates(final Chapter chapter) {
		// Maps scenario id to purchased_flg, readend_flg and still, where still maps each still id
		// to its lock_flg and readend_flg. For example, scenario s1 with still a gives s1 ->
		// {purchased_flg, readend_flg, still: {a: {lock_flg, readend_flg}}}.
		Map<String, JSONObject> resultMap = null;
		try {
			if (chapter != null) {
				final List<ScenarioItem> items = chapter.getScenarioItems(); // シナリオ項目を取得
				if (items != null && items.size() != 0) { // シナリオが存在するとき
					resultMap = new HashMap<String, JSONObject>();
					for (ScenarioItem item : items) {
						List<ItemDetailData> detailInfoList = item.getStills();
						Map<String, JSONObject> stillMap = new HashMap<String, JSONObject>();
						if (detailInfoList != null && detailInfoList.size() != 0) {
							for (ItemDetailData data : detailInfoList) {
								JSONObject stillJson = new JSONObject();
								stillJson.put("lock_flg", StringHelper.toStringOrZero(data.getLockFlg()));
								stillJson.put("readend_flg", StringHelper.toStringOrZero(data.getReadendFlg()));
								// A repeated still id overwrites the earlier entry, so the last
								// still with that id wins.
								stillMap.put(data.getStillId(), stillJson);
							}
						}
						JSONObject scenario = new JSONObject();
						scenario.put("purchased_flg", StringHelper.toStringOrZero(item.getPurchasedFlg()));
						scenario.put("readend_flg", StringHelper.toStringOrZero(item.getReadendFlg()));
						scenario.put("still", new JSONObject(stillMap));
						// A scenario id repeated within a chapter likewise keeps the last item.
						resultMap.put(item.getId(), scenario);
					}
				}
			}
			// A null chapter, an empty item list and the catch all yield an empty map rather than
			// null, so callers can putAll the result without a null check.
			if (resultMap == null || resultMap.size() == 0)
				resultMap = new HashMap<String, JSONObject>(); // 空のvalueで作成
		} catch (JSONException e) {
			e.printStackTrace();
			resultMap = new HashMap<String, JSONObject>(); // 空のvalueで作成
		}
		return resultMap;
	}
	
	/**
	 * 章データから各画像アルバムの管制情報の連想配列を作成
	 * @param chapter
	 * @return 連想配列（データが無い場合は空）
	 */
	private Map<String, JSONObject> buildPhotoStates(final Chapter chapter) {
		// Same shape as buildScenarioStates, but for album items: each album id maps to
		// purchased_flg and a still object whose entries carry only readend_flg.
		Map<String, JSONObject> resultMap = null;
		try {
			if (chapter != null) {
				final List<AlbumItem> items = chapter.getAlbumItems(); // 写真集・ギャラリーの項目を取得
				if (items != null && items.size() != 0) { // 写真集・ギャラリーが存在するとき
					resultMap = new HashMap<String, JSONObject>();
					for (AlbumItem item : items) {
						List<AlbumStill> detailInfoList = item.getStills();
						Map<String, JSONObject> stillMap = new HashMap<String, JSONObject>();
						if (detailInfoList != null && detailInfoList.size() != 0) {
							for (AlbumStill stillData : detailInfoList) {
								JSONObject stillJson = new JSONObject();
								stillJson.put("readend_flg", StringHelper.toStringOrZero(stillData.getReadendFlg()));
								stillMap.put(stillData.getStillId(), stillJson);
							}
						}
						JSONObject photo = new JSONObject();
						photo.put("purchased_flg", StringHelper.toStringOrZero(item.getPurchasedFlg()));
						photo.put("still", new JSONObject(stillMap));
						resultMap.put(item.getId(), photo);
					}
				}
			}
			if (resultMap == null || resultMap.size() == 0)
				resultMap = new HashMap<String, JSONObject>(); // 空のvalueで作成
		} catch (JSONException e) {
			e.printStackTrace();
			resultMap = new HashMap<String, JSONObject>(); // 空のvalueで作成
		}
		return resultMap;
	}
	
	/**
	 * 設定情報から各身内招待の管制情報の連想配列を作成
	 * @param stills
	 * @return 連想配列（データが無い場合はnull）
	 */
	private Map<String, JSONObject> buildBasicStates(final List<InviteStill> stills) throws JSONException {
		// Puts all stills under the single key "0". For example, stills x and y give {"0": {x:
		// {lock_flg, readend_flg}, y: {...}}}. Returns null, not an empty map, when the list is
		// null or empty.
		Map<String, JSONObject> resultMap = null;
		if (stills != null && stills.size() != 0) {
			Map<String, JSONObject> fileMap = new HashMap<String, JSONObject>();
			for (InviteStill data : stills) {
				JSONObject fileJson = new JSONObject();
				fileJson.put("lock_flg", StringHelper.toStringOrZero(data.getLockFlg()));
				fileJson.put("readend_flg", StringHelper.toStringOrZero(data.getReadendFlg()));
				fileMap.put(data.getId(), fileJson);
			}
			if (fileMap != null && fileMap.size() != 0) {
				resultMap = new HashMap<String, JSONObject>();
				resultMap.put("0", new JSONObject(fileMap));
			}
		}
		return resultMap;
	}

	/**
	 * 設定情報から各特殊招待の管制情報の連想配列を作成
	 * @param stills
	 * @return 連想配列（データが無い場合はnull）
	 */
	private Map<String, JSONObject> buildExtraStates(final List<InviteStill> stills) throws JSONException {
		// Same as buildBasicStates except that the key is "1", so both results merge into one map
		// without clashing.
		Map<String, JSONObject> resultMap = null;
		if (stills != null && stills.size() != 0) {
			Map<String, JSONObject> fileMap = new HashMap<String, JSONObject>();
			for (InviteStill data : stills) {
				final JSONObject fileJson = new JSONObject();
				fileJson.put("lock_flg", StringHelper.toStringOrZero(data.getLockFlg()));
				fileJson.put("readend_flg", StringHelper.toStringOrZero(data.getReadendFlg()));
				fileMap.put(data.getId(), fileJson);
			}
			if (fileMap != null && fileMap.size() != 0) {
				resultMap = new HashMap<String, JSONObject>();
				resultMap.put("1", new JSONObject(fileMap));
			}
		}
		return resultMap;
	}
	
	/**
	 * ユーザーの情報からユーザー情報のJSONを作成
	 * @return ユーザー情報のJSON
	 */
	private JSONObject buildUserInfo() {
		// A null first or last name leaves that key out, because JSONObject.put with a null value
		// removes the key. A JSONException returns an empty object instead.
		JSONObject userData = null;
		try {
			userData = new JSONObject();
			userData.put("first_name", ScenarioPrefs.getInstance().getFirstName());
			userData.put("last_name", ScenarioPrefs.getInstance().getLastName());
			userData.put("prologue_comp_flg", StringHelper.toStringOrZero(LoadDataManager.getInstance().getCommonPrologueFlag()));
		} catch (JSONException e) {
			e.printStackTrace();
			userData = new JSONObject();
		}
		return userData;
	}
	
	/**
	 * シナリオ管制と写真集管制からユーザーデータの既読データを作成
	 */
	private void fillScenarioAndPhotoStates() {
		Map<String, JSONObject> scenarioMap = null;
		Map<String, JSONObject> photoMap = null;
		// Merges every chapter's maps with putAll, so an id in a later chapter replaces the same
		// id from an earlier one. Results go into fields instead of being returned, so
		// toJsonString must call this before it reads scenarioJson and photoJson.
		final List<Chapter> chapters = LoadDataManager.getInstance().getCategories();
		if (chapters != null && chapters.size() != 0) { // シナリオ・画像データが存在するとき
			scenarioMap = new HashMap<String, JSONObject>();
			photoMap = new HashMap<String, JSONObject>();
			final Iterator<Chapter> it = chapters.iterator();
			while (it.hasNext()) {
				final Chapter chapter = it.next();
				scenarioMap.putAll(buildScenarioStates(chapter)); // シナリオ管制
				photoMap.putAll(buildPhotoStates(chapter)); // 写真集・ギャラリー管制
			}
		}
		// Both fields end up non-null: an empty merge becomes an empty object.
		if (scenarioMap != null && scenarioMap.size() != 0)
			scenarioJson = new JSONObject(scenarioMap);
		else
			scenarioJson = new JSONObject();
		if (photoMap != null && photoMap.size() != 0)
			photoJson = new JSONObject(photoMap);
		else
			photoJson = new JSONObject();
	}

	/**
	 * 身内招待と特殊招待から招待ユーザーデータの既読データを作成
	 * @return 招待管制のJSON
	 */
	private JSONObject buildInvitationJson() {
		// With settings present, the result is {basic: {0: {...}, 1: {...}}}, keeping only the
		// keys whose still lists were non-empty. Without settings, basic is an empty object. If a
		// builder throws, basicMap stays empty and the result is {} with no basic key.
		Map<String, JSONObject> itemMap = null;
		Map<String, JSONObject> basicMap = new HashMap<String, JSONObject>();
		try {
			final AlbumData album = LoadDataManager.getInstance().getSettings(); // 設定情報を取得
			if (album != null) {
				itemMap = new HashMap<String, JSONObject>();
				//身内招待
				Map<String, JSONObject> tempMap = this.buildBasicStates(album.getBasicStills()); // 設定情報の各データ
				if (tempMap != null && tempMap.size() != 0) {
					itemMap.putAll(tempMap);
				}
				//特殊招待
				tempMap = this.buildExtraStates(album.getExtraStills()); // 設定情報の各データ
				if (tempMap != null && tempMap.size() != 0) {
					itemMap.putAll(tempMap);
				}
			}
			if (itemMap != null && itemMap.size() != 0) {
				basicMap.put("basic", new JSONObject(itemMap));
			} else { // 空のvalueで作成
				basicMap.put("basic", new JSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject(basicMap);
	}
	
	/**
	 * お知らせ情報からお知らせユーザーデータの既読データを作成
	 * @return お知らせのJSON
	 */
	private JSONObject buildNewsJson() {
		// Maps each reward id to its readend_flg, for example {m1: {readend_flg: ...}}. A null or
		// empty reward list, or a JSONException, gives an empty object, and repeated ids keep the
		// last reward.
		try {
			// お知らせ情報
			final List<Mail> rewardList = LoadDataManager.getInstance().getRewards();
			if (rewardList != null && rewardList.size() != 0) {
				Map<String, JSONObject> rewardMap = null;
				rewardMap = new HashMap<String, JSONObject>();
				for (Mail rewardData : rewardList) {
					JSONObject newsJson = new JSONObject();
					newsJson.put("readend_flg", StringHelper.toStringOrZero(rewardData.getReadendFlg()));
					rewardMap.put(rewardData.getId(), newsJson);
				}
				if (rewardMap != null && rewardMap.size() != 0)
					return new JSONObject(rewardMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	
	/**
	 * 各ユーザーデータからJSONを作成
	 * @return 作成したJSONの文字列
	 */
	private String toJsonString() {
		// fillScenarioAndPhotoStates runs between the user and scenario puts, so both fields are
		// filled before they are read. If any put throws, the whole output becomes {}.
		JSONObject infoJson = new JSONObject(); 
		try {
			infoJson.put("user",buildUserInfo()); //ユーザー情報
			fillScenarioAndPhotoStates(); // シナリオ・写真集ユーザーデータ
			infoJson.put("scenario", scenarioJson);
			infoJson.put("photo", photoJson);
			infoJson.put("invitation",buildInvitationJson()); //招待ユーザーデータ
			infoJson.put("news",buildNewsJson()); //お知らせユーザーデータ

		} catch (JSONException e) {
			infoJson = new JSONObject();
			e.printStackTrace();
		}

		return infoJson.toString();
	}
	
	/**
	 * ユーザーデータを同期DB (userdata_sync)に保存
	 * @param jsonInfo 保存するJSON
	 */
	private void uploadUserData(final String jsonInfo) {
		// Carries the JSON string as the request value, together with this saver's auth code and
		// the sync path, to the SmapDatabase singleton.
		final MetaDataRequest param = new MetaDataRequest();
		param.setAuthCode(authCode);
		param.setPath("r2/user_data/sync/");
		param.setValue(jsonInfo);
		SmapDatabase db = SmapDatabase.getInstance();
		db.saveUserdataSync(param);
	}
	
	/**
	 * ユーザーデータを保存
	 */
	public void saveUserData() {
		// Rebuilds the whole snapshot from the current LoadDataManager and ScenarioPrefs state on
		// every call, and writes the full JSON to the log before saving.
		final String jsonInfo = toJsonString();
		SgpLog.error(TAG, "saveUserData data = " + jsonInfo);
		uploadUserData(jsonInfo);
	}
}
