/*
 * One-time migration of read states from newline-separated preference lists into the loaded data.
 * migrate returns at once when the migration flag is already set, and otherwise acts only when
 * either news list has entries. In that case it unlocks the stills named in still_unlock_list,
 * then marks scenario, album, invite and non-invite stills and news rewards as read by checking
 * them against the photo, bonus and news lists. It sets the flag at the end; every lookup rereads
 * its list from GlobalPreferences.
 */
package com.solrodex.smap.support;

import android.content.Context;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.AlbumItem;
import com.solrodex.smap.AlbumStill;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.InviteStill;
import com.solrodex.smap.ItemDetailData;
import com.solrodex.smap.Mail;
import com.solrodex.smap.ScenarioItem;

import java.util.ArrayList;
import java.util.List;

public class ReadStateMigrator {

	static final String TAG = ReadStateMigrator.class.getSimpleName();

	/**
	 * Splits unread_news_list or read_news_list on newlines and drops entries that are blank after
	 * trimming, while kept entries stay untrimmed; a stored "a\n\nb" gives [a, b].
	 */
	private static ArrayList<String> loadNewsList(boolean unread) {
		// 既読・未読お知らせリスト取得
		GlobalPreferences preferences = GlobalPreferences.getInstance();
		String[] takenNewsList;
		if (unread) {
			takenNewsList = preferences.getPref("unread_news_list")
					.split("\n");
		} else {
			takenNewsList = preferences.getPref("read_news_list")
					.split("\n");
		}
		ArrayList<String> newsList = new ArrayList<String>();
		for (int i = 0; i < takenNewsList.length; i++) {
			if (takenNewsList[i].trim().length() != 0) {
				newsList.add(takenNewsList[i]);
			}
		}
		return newsList;
	}

	/**
	 * A line shaped as unlock/character/type/still sets that detail's lock flag to 1; lines with a
	 * different first part or not exactly four parts are skipped.
	 */
	public static void unlockStills(Context mContext) {
		AppConfig.getInstance(mContext);

		for (String takenStillList : loadListFromPrefs("still_unlock_list")) {
			SgpLog.debug(TAG, "unlockStill" + ": " + takenStillList);
			String[] stillItems = takenStillList.split("/");
			// split always returns at least one element, so reading index 0 before the length test
			// cannot go out of range.
			if ("unlock".equals(stillItems[0]) && stillItems.length == 4) {
				String characterId = stillItems[1];
				String movieType = stillItems[2];
				String stillId = stillItems[3];
				LoadDataManager.getInstance().findDetail(characterId,
						movieType, stillId).setLockFlg(1);
			}
		}

		return;
	}

	// 移行１：既読＋未読のどっちかがあるならキャラの既読、シナリオ既読・スチル、アルバムスチル既読・未読の更新を行う。
	private static boolean hasUnreadEntries() {
		ArrayList<String> readNewsList = loadNewsList(false);
		ArrayList<String> unreadNewsList = loadNewsList(true);
		// お知らせリストのいずれかのサイズが0でなければ、既読＋未読にデータがある事になる
		return !(readNewsList.size() == 0 && unreadNewsList.size() == 0);
	}

	/**
	 * 未読キャラクターかどうかを判定します。
	 */
	public static boolean isUnreadPhoto(String characterId) {
		// Matches by substring, so id "C1" also matches an entry "unread_C12_5". Returns true at
		// the first hit and false for an empty list.
		GlobalPreferences preferences = GlobalPreferences.getInstance();
		String[] takenCharacterList = preferences.getPref(
				"unread_photo_list").split("\n");
		ArrayList<String> characterList = new ArrayList<String>();
		for (int i = 0; i < takenCharacterList.length; i++) {
			if (takenCharacterList[i].trim().length() != 0) {
				characterList.add(takenCharacterList[i]);
			}
		}

		boolean isUnread = false;
		for (int i = 0; i < characterList.size(); i++) {
			String characterId2 = characterList.get(i);
			if (characterId2.indexOf(characterId) != -1) {
				return true;
			}
		}

		return isUnread;
	}

	// 移行１：シナリオ既読

	/**
	 * 未読リストに含まれていない(既読)かどうかを判定します。
	 */
	public static boolean isUnreadPhotoFor(String details, String stillId) {
		GlobalPreferences preferences = GlobalPreferences.getInstance();
		String[] takenCharacterList = preferences.getPref(
				"unread_photo_list").split("\n");
		ArrayList<String> characterList = new ArrayList<String>();
		for (int i = 0; i < takenCharacterList.length; i++) {
			if (takenCharacterList[i].trim().length() != 0) {
				characterList.add(takenCharacterList[i]);
			}
		}

		boolean isUnread = true;
		// Builds an exact key, so details "C1" with still "5" gives "unread_C1_5"; a listed key
		// returns false and any other key returns true.
		String check = String.format("unread_%s_%s", details, stillId);
		for (int i = 0; i < characterList.size(); i++) {
			String key = characterList.get(i);
			if (check.equals(key)) {
				return false;
			}
		}

		return isUnread;
	}

	/**
	 * Parses unread_bonus_list or read_bonus_list the same way loadNewsList parses the news lists.
	 */
	private static ArrayList<String> loadBonusList(boolean unread) {
		// 既読・未読ボーナスリスト取得
		GlobalPreferences preferences = GlobalPreferences.getInstance();
		String[] takenNewsList;
		if (unread) {
			takenNewsList = preferences.getPref("unread_bonus_list")
					.split("\n");
		} else {
			takenNewsList = preferences.getPref("read_bonus_list")
					.split("\n");
		}
		ArrayList<String> newsList = new ArrayList<String>();
		for (int i = 0; i < takenNewsList.length; i++) {
			if (takenNewsList[i].trim().length() != 0) {
				newsList.add(takenNewsList[i]);
			}
		}
		return newsList;
	}

	// 移行
	public static void migrate(Context mContext) {
		GlobalPreferences preferences = GlobalPreferences.getInstance();

		// Once markMigrationUnread has run at the end, later calls stop here.
		if (preferences.isMigrationUnread()) {
			return;
		}

		// When both news lists are empty the data is left untouched, but the flag below is still
		// set.
		if (hasUnreadEntries()) {
			AppConfig.getInstance(mContext);

			LoadDataManager loader = LoadDataManager.getInstance();

			unlockStills(mContext);

			// 移行１：キャラ既読＋シナリオ既読・スチル、アルバムスチル既読
			List<Chapter> categories = loader.getCategories();
			// In each chapter only scenario details and album stills change; the character-level
			// check is only logged.
			for (Chapter category : categories) {
				// 移行１：キャラ既読
				SgpLog.debug(TAG, String.format("migre サーバー情報 characterId: %s, isUnreadCharacter(): %s",
						category.getCharacterId(), isUnreadPhoto(category.getCharacterId())));

				// 移行１：シナリオ既読・スチル
				for (ScenarioItem item : category.getScenarioItems()) {
					for (ItemDetailData detail : item.getDetails()) {
						SgpLog.debug(TAG, String.format("migre サーバー情報 stillId: %s, lockFlg: %s",
								detail.getStillId(), detail.getLockFlg()));
						// Only details not yet read are checked; a detail whose key is absent from
						// unread_photo_list, such as character C1 with still 5 looking for
						// unread_C1_5, becomes read.
						if (!detail.isRead()) {
							SgpLog.debug(TAG, String.format("migre ローカル情報 stillId: %s, isUnreadId(): %s",
									detail.getStillId(), isUnreadPhotoFor(
											category.getCharacterId(), detail.getStillId())));
							if (isUnreadPhotoFor(category.getCharacterId(),
									detail.getStillId())) {
								detail.setReadFlg(1);
								SgpLog.debug(TAG, "migre 既読へ変更: stillId: " + detail.getStillId());
							}
						}
					}
				}

				// 移行１：アルバムスチル既読
				for (AlbumItem item : category.getAlbumItems()) {
					// Only unlocked albums are touched. The key joins character and album id, so
					// C1, A2 and still 7 look up unread_C1_A2_7.
					if (item.isUnlocked()) {
						for (AlbumStill still : item.getStills()) {
							SgpLog.debug(TAG, String.format("migre サーバーアルバム情報 stillId: %s", still.getStillId()));
							boolean isUnread = isUnreadPhotoFor(
									item.getCharacterId() + "_" + item.getAlbumId(), still.getStillId());
							SgpLog.debug(TAG, String.format("migre ローカルアルバム情報 stillId: %s, isUnreadId(): %s",
									still.getStillId(), isUnread));
							if (isUnread) {
								still.setReadFlg(1);
								SgpLog.debug(TAG, "migre 既読へ変更: stillId: " + still.getStillId());
							}
						}
					}
				}
			}

			// A bonus still becomes read only when its id is an exact entry of read_bonus_list;
			// the invite list below follows the same rule.
			List<InviteStill> details = loader.getSettings().getNonInviteStills();
			for (InviteStill order : details) {
				if (!order.isRead()) {
					SgpLog.debug(TAG, String.format("migre 非招待スチル, stillId: %s, lockFlg: %s",
							order.getStillId(), order.getLockFlg()));
					if (isReadBonus(order.getStillId())) {
						order.setReadFlg(1);
						SgpLog.debug(TAG, "migre 既読へ変更: stillId: " + order.getStillId());
					}
				}
			}

			List<InviteStill> offerDetails = loader.getSettings().getInviteStills();
			for (InviteStill offer : offerDetails) {
				if (!offer.isRead()) {
					SgpLog.debug(TAG, String.format("migre 招待スチル, stillId: %s, lockFlg: %s",
							offer.getStillId(), offer.getLockFlg()));
					if (isReadBonus(offer.getStillId())) {
						offer.setReadFlg(1);
						SgpLog.debug(TAG, "migre 既読へ変更: stillId: " + offer.getStillId());
					}
				}
			}


			// 移行１：お知らせ
			List<Mail> rewards = loader.getRewards();
			// A reward is marked read when its news id is in read_news_list, whatever its current
			// flag.
			for (Mail reward : rewards) {
				if (ReadStateMigrator.isReadNews(reward.getNewsId())) {
					reward.setReadFlg(1);
					SgpLog.debug(TAG, "migre 既読へ変更: newsId: " + reward.getNewsId());
				}
			}
		}

		// Reached on both paths through the body, including when the news lists were empty.
		preferences.markMigrationUnread();
	}

	/**
	 * 既読お知らせかどうかを判定します。
	 */
	public static boolean isReadNews(String newsId) {
		// Exact match against read_news_list, reread on every call; a null newsId gives false.
		ArrayList<String> newsList = loadNewsList(false);
		for (int i = 0; i < newsList.size(); i++) {
			String result = newsList.get(i);
			if (result.equals(newsId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike loadNewsList, this keeps blank lines; unlockStills skips them because they fail its
	 * four-part test.
	 */
	private static List<String> loadListFromPrefs(String key) {
		GlobalPreferences preferences = GlobalPreferences.getInstance();
		String[] takenStillList = preferences.getPref(key).split("\n");
		List<String> stillList = new ArrayList<String>();
		for (int i = 0; i < takenStillList.length; i++) {
			stillList.add(takenStillList[i]);
		}
		return stillList;
	}

	/**
	 * 既読ボーナスかどうかを判定します。
	 */
	private static boolean isReadBonus(String offerId) {
		// Matches offerId exactly against each read_bonus_list entry, rereading the list on every
		// call.
		ArrayList<String> bonusList = loadBonusList(false);
		for (int i = 0; i < bonusList.size(); i++) {
			String result = bonusList.get(i);
			if (offerId.equals(result)) {
				return true;
			}
		}
		return false;
	}

}
