/*
 * Static helpers for character categories: a fixed prefix table with index lookups, prefix filters
 * over Chapter lists, and unread checks that scan scenarios, database mails or loader categories
 * and stop at the first hit. Categories match by startsWith, so a chapter category such as
 * "PirateBL01" counts under "PirateBL". Two shared FrameLayout.LayoutParams instances are also
 * kept for wrap and match sizing.
 */
package com.solrodex.smap.support;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.MailInfo;
import com.solrodex.smap.ScenarioItem;

import java.util.ArrayList;
import java.util.List;

public class CharacterHelper {

	static final String TAG = CharacterHelper.class.getSimpleName();

	/**
	 * The order here sets the numbers used by indexOfCategory and categoryAt, so reordering
	 * changes those indexes.
	 */
	public final static String[] categoryPrefixes = { "PirateBL", "NavyQC",
			"NavySI", "PirateGS", "ExtraHL", "PAC" };

	/**
	 * This is one shared static instance, so a change to its fields is seen by every view that
	 * uses it.
	 */
	public final static FrameLayout.LayoutParams wrapLayout = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);

	public final static FrameLayout.LayoutParams matchLayout = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);

	/**
	 * Linear exact-match search: "NavySI" gives 2, while null or an unknown name gives -1.
	 */
	public static int indexOfCategory(String category) {
		int i = 0;
		for (; i < categoryPrefixes.length; i++) {
			if (categoryPrefixes[i].equals(category)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * There is no range check, so an index outside 0..5 throws ArrayIndexOutOfBoundsException.
	 */
	public static String categoryAt(int i) {
		return categoryPrefixes[i];
	}

	/**
	 * Returns true as soon as one scenario item has read flag 0; an empty list gives false.
	 */
	public static boolean hasUnreadChapter(Chapter category) {
		boolean unreadScenarios = false;
		List<ScenarioItem> scenarios = category.getScenarioItems();
		for (int i = 0; i < scenarios.size(); i++) {
			ScenarioItem item = scenarios.get(i);
			if ( item.getReadFlg() == 0){
				unreadScenarios = true;
				break;
			}
		}
		return unreadScenarios;
	}

	/**
	 * Loads the user's acquisition mails from SmapDatabase. A null or empty result gives false;
	 * otherwise it returns true at the first mail whose getUnReadFlg() is 0.
	 */
	public static boolean hasUnreadAcquisitionMail(String userId, String characterId) {
		SgpLog.debug(TAG, "checkAcquisitionMail authCode = " + userId
				+ " characterId = " + characterId);
		ArrayList<MailInfo> acquitonMailInfoList = SmapDatabase.getInstance().getAcquisitionMails(userId,characterId);
		if (acquitonMailInfoList != null && acquitonMailInfoList.size() > 0) {
			for (MailInfo mail : acquitonMailInfoList) {
			if (mail.getUnReadFlg() == 0) {
				SgpLog.debug(TAG, "mail.getUnReadFlg() 未読有");
					// 取得情報に未読情報が　１つでもあるなら　未読あり　としてtrueを戻す　
					return true;
				}
			}
			SgpLog.debug(TAG, "mail.getUnReadFlg() 未読無し");
			return false;
		} else {
			SgpLog.debug(TAG, "mail.getUnReadFlg() 未読無し");
			return false;
		}
	}

	/**
	 * Asks the database about each character id in list order and stops at the first one with
	 * unread mail; an empty list gives false.
	 */
	public static boolean hasExtractionMail(String userId, ArrayList<String> characterIds) {
		boolean unreadExtractionMail = false;
		for (int j = 0; j < characterIds.size(); j++) {
			String characterId = characterIds.get(j);
			SgpLog.debug(TAG, "getExtractionMailLists id = " + characterId);
			final boolean hasUnread = SmapDatabase.getInstance().hasUnreadMailForCharacter(userId, characterId);
			if (hasUnread) {
				unreadExtractionMail = true;
				break;
			}
		}
		return unreadExtractionMail;
	}

	/**
	 * The result is the last value checked, which is true only when the loop broke on a hit; an
	 * empty list gives false.
	 */
	public static boolean hasExtractedStill(ArrayList<String> characterIds) {
		boolean hasExtractedStill = false;
		for (String characterId : characterIds) {
			hasExtractedStill = LoadDataManager.getInstance().hasUnreadCategory(characterId);
			if (hasExtractedStill) {
				break;
			}
		}
		return hasExtractedStill;
	}

	/**
	 * Looks only at chapters whose category starts with the given prefix and returns true at the
	 * first one with an unread scenario. A null chapter ends the scan with false, because a true
	 * result would already have stopped the loop.
	 */
	public static boolean hasPublicationScenario(List<Chapter> categories, String category) {

		SgpLog.debug(TAG, "checkPublicationScenario category = " + category);
		boolean isListUpdate = false;
		for (int cnt = 0; cnt < categories.size(); cnt++) {
			Chapter chapter = categories.get(cnt);
			if (chapter == null) {
				SgpLog.error(TAG, "setCaracter Error");
				break;
			}
			if (!TextUtils.isEmpty(chapter.getCategory()) && chapter.getCategory().startsWith(category)) {
				isListUpdate = CharacterHelper.hasUnreadChapter(categories.get(cnt));
				if (isListUpdate) {
					break;
				}
			}
		}
		return isListUpdate;
	}

	/**
	 * Returns a new list in input order that is empty for null or empty input; chapters with a
	 * null or empty category are skipped.
	 */
	public static List<Chapter> filterByCategory(List<Chapter> categorys, String category) {
		SgpLog.debug(TAG, "extractionCharacter = category " + category);
		List<Chapter> extractionCharacters = new ArrayList<Chapter>();

		if (categorys != null && categorys.size() > 0) {
			for (int cnt = 0; cnt < categorys.size(); cnt++) {
				final Chapter chapter = categorys.get(cnt);
				final String characterId = chapter.getCategory();
				if (!TextUtils.isEmpty(characterId) && characterId.startsWith(category)) {
					extractionCharacters.add(chapter);
				}
			}
		}
		return extractionCharacters;
	}

	/**
	 * This is a prefix test: null gives false and "PirateBL2" gives true. The five methods below
	 * follow the same pattern.
	 */
	public static boolean isPirateBL(String category) {
		return category != null ? category.startsWith("PirateBL") : false;
	}

	public static boolean isNavyQC(String category) {
		return category != null ? category.startsWith("NavyQC") : false;
	}

	public static boolean isPirateGS(String category) {
		return category != null ? category.startsWith("PirateGS") : false;
	}

	public static boolean isNavySI(String category) {
		return category != null ? category.startsWith("NavySI") : false;
	}

	public static boolean isExtraHL(String category) {
		return category != null ? category.startsWith("ExtraHL") : false;
	}

	public static boolean isPAC(String category) {
		return category != null ? category.startsWith("PAC") : false;
	}

}
