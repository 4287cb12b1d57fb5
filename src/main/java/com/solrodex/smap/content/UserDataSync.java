/*
 * Applies a sync response from the server to the data held by LoadDataManager and stores received
 * mails through SmapDatabase. The constructor calls applyUserData, which updates user fields, then
 * merges purchase, lock and read flags into each chapter's scenarios and photos. It then updates
 * invitation stills in the settings, saves mails and merges read flags into rewards. Every merge
 * walks the current list in order, looks up each item's id among the JSON object's keys and
 * changes matching items in place. Each returns a new list holding every original item, and JSON
 * keys with no matching item are ignored.
 */
package com.solrodex.smap.content;

import android.content.ContentValues;
import android.util.Log;

import com.solrodex.smap.AlbumData;
import com.solrodex.smap.AlbumItem;
import com.solrodex.smap.AlbumStill;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.InviteStill;
import com.solrodex.smap.ItemDetailData;
import com.solrodex.smap.Mail;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.support.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * ユーザーデータ同期クラス<br>
 * APIから取得したデータを現在のデータに反映する.
 */
public final class UserDataSync {

    /**
     * ユーザーID.
     */
    private final int userId;

    /**
     * ユーザーIDを取得する.
     * 
     * @return ユーザーID
     */
    public int getUserId() {
        return userId;
    }

    /**
     * UserDataSync
     * 
     * @param index
     *            インデックス
     * @param jsonObject
     *            JSONObject
     * @param authCode
     *            認証コード
     */
    public UserDataSync(int index, JSONObject jsonObject, final String authCode) {
        // userId takes the index argument unchanged. All syncing happens inside the constructor,
        // and a null object leaves the shared data untouched.
        this.userId = index;
        if (jsonObject != null) {
            applyUserData(jsonObject, authCode);
        }
    }

    /**
     * Episode変更点反映<br>
     * <ul>
     * <li>jsonObjectが空の場合、取得したAlbumItem.getStills()を返却する</li>
     * <li>jsonObjectが空以外の場合
     * <ul>
     * <li>取得したAlbumItem.getStills()とjsonObjectを比較して、jsonObjectに無いstillIdは取得したAlbumStillに追加</li>
     * <li>あったら、jsonObjectの情報を取得したAlbumStillに反映して取得したAlbumStill追加するループ</li>
     * </ul>
     * </li>
     * 
     * @param album
     *            album
     * @param jsonObject
     *            jsonObject
     * @return Episode結果
     */
    private List<AlbumStill> mergeEpisodes(final AlbumItem album, final JSONObject jsonObject) {
        final List<AlbumStill> albumStills;
        // With no update object, the album's own list is returned as is. That list may itself be
        // null.
        if (jsonObject == null) {
            // json情報(更新情報)が無い場合は何もしない
            albumStills = album.getStills();
        } else {
            if (album.getStills() != null) {
                albumStills = new ArrayList<AlbumStill>();

                // 静止画情報のループ
                for (final AlbumStill stillInfo : album.getStills()) {
                    // Albumの更新情報にAlbumStillのIdが含まれているかどうか
                    boolean isUpdate = false;
                    // Album情報に含まれている更新情報のループ
                    for (int idx = 0; idx < jsonObject.names().length(); idx++) {
                        // Each still scans every key of the update object, so the cost grows with
                        // stills times keys. names() is rebuilt on every pass of the inner loop.
                        final String stillId = jsonObject.names().optString(idx);
                        if (stillInfo.getStillId().equals(stillId)) {
                            // Albumに対して更新情報が存在した
                            isUpdate = true;
                            // Read state only moves forward. Example: local 0 with update 1 gives
                            // 1, and local 1 with update 0 stays 1.
                            if (stillInfo.getReadEndFlag() == 0) {
                                // 未読の場合のみ更新情報の既読フラグを反映
                                stillInfo.setReadEndFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(stillId), "readend_flg"));
                            }

                            // Matched and unmatched stills are each added exactly once, so the
                            // result holds the same stills in the same order as the album's list.
                            albumStills.add(stillInfo);
                            break;
                        }
                    }

                    if (!isUpdate) {
                        albumStills.add(stillInfo);
                    }
                }
            } else {
                // A null still list yields null even when updates exist, so callers get null
                // rather than an empty list.
                albumStills = null;
            }
        }
        return albumStills;
    }

    /**
     * StillItem変更点反映.
     * 
     * @param item
     *            item
     * @param jsonObject
     *            jsonObject
     * @return StillItem結果
     */
    private List<ItemDetailData> mergeVolumes(final ScenarioItem item, final JSONObject jsonObject) {
        final List<ItemDetailData> itemDetails;
        // Mirrors mergeEpisodes for a scenario's volumes, adding the lock flag. A null update
        // returns the volumes as they are, and updates against a null volume list return null.
        if (jsonObject == null) {
            // json情報(更新情報)が無い場合は何もしない
            itemDetails = item.getVolumes();
        } else {
            if (item.getVolumes() != null) {
                itemDetails = new ArrayList<ItemDetailData>();

                // 静止画項目のループ
                for (final ItemDetailData stillItem : item.getVolumes()) {
                    // 更新情報にItemのIdが含まれているかどうか
                    boolean isUpdate = false;
                    for (int idx = 0; idx < jsonObject.names().length(); idx++) {
                        // 更新情報のループ
                        final String itemId = jsonObject.names().optString(idx);
                        // Ids match only by exact string equality with the JSON key. An id that
                        // differs in any character, such as a leading zero, counts as not updated.
                        if (stillItem.getItemId().equals(itemId)) {
                            // 更新情報が存在した
                            isUpdate = true;
                            // Unlike the invitation merges, lock_flg applies only while the local
                            // lock flag is 0, so a nonzero lock is never replaced by the server
                            // value.
                            if (stillItem.getLockFlag() == 0) {
                                // ロックフラグが0の場合のみ更新情報のロックフラグを反映
                                stillItem.setLockFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(itemId), "lock_flg"));
                            }

                            if (stillItem.getReadEndFlag() == 0) {
                                // 未読の場合のみ更新情報の既読フラグを反映
                                stillItem.setReadEndFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(itemId), "readend_flg"));
                            }

                            itemDetails.add(stillItem);
                            break;
                        }
                    }

                    if (!isUpdate) {
                        // 状態の更新情報が存在しない場合、現在の情報のまま追加する
                        itemDetails.add(stillItem);
                    }
                }
            } else {
                itemDetails = null;
            }
        }
        return itemDetails;
    }

    /**
     * Album(トップ表示項目)変更点反映.
     * 
     * @param albums
     *            albums
     * @param jsonObject
     *            jsonObject
     * @return Album(トップ表示項目)結果
     */
    private List<ScenarioItem> mergeBooks(final List<ScenarioItem> albums, final JSONObject jsonObject) {
        final List<ScenarioItem> scenarioItems;

        if (jsonObject == null || albums == null) {
            // json情報(更新情報)が無い場合は何もしない
            scenarioItems = albums;
        } else {
            scenarioItems = new ArrayList<ScenarioItem>();
            // シナリオ項目のループ
            for (final ScenarioItem currentScenario : albums) {
                // Albumの更新情報にAlbumのIdが含まれているかどうか
                boolean isUpdate = false;
                // Example: scenarios A, B, C with update keys B and X give the list A, B, C with
                // only B changed. X matches nothing and is dropped.
                for (int idx = 0; idx < jsonObject.names().length(); idx++) {
                    // 更新情報のループ(Albumの購入情報)
                    final String bookId = jsonObject.names().optString(idx);
                    if (currentScenario.getItemId().equals(bookId)) {
                        isUpdate = true;
                        // The purchased flag is always overwritten from the update, unlike the
                        // read flag below.
                        currentScenario.setPurchasedFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(bookId), "purchased_flg"));
                        if (currentScenario.getReadEndFlag() == 0) {
                            // 未読の場合のみ更新情報の既読フラグを反映
                            currentScenario.setReadEndFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(bookId), "readend_flg"));
                        }

                        // Volumes are merged from the nested still object. When mergeVolumes
                        // receives no object, it returns the current volumes unchanged, so
                        // setVolumes never drops them here.
                        final JSONObject volumeInfo = JsonUtils.getJsonObject(jsonObject.optJSONObject(bookId), "still");
                        final List<ItemDetailData> stillItems = mergeVolumes(currentScenario, volumeInfo);
                        currentScenario.setVolumes(stillItems);

                        scenarioItems.add(currentScenario);
                        break;
                    }
                }
                if (!isUpdate) {
                    // 更新情報が存在しない場合、現在の情報のまま追加する
                    scenarioItems.add(currentScenario);
                }
            }
        }
        return scenarioItems;
    }

    /**
     * 届いている画像情報の変更点を反映.
     * 
     * @param jsonObject
     *            jsonObject
     * @param stills
     *            stills
     * @return 画像情報結果
     */
    private List<InviteStill> mergeItems(final JSONObject jsonObject, final List<InviteStill> stills) {
        final List<InviteStill> items;
        if (jsonObject == null || stills == null) {
            // json情報(更新情報)が無い場合は何もしない
            items = stills;
        } else {
            items = new ArrayList<InviteStill>();
            // 画像情報のループ
            for (final InviteStill currentImage : stills) {
                // Basicの更新情報にBasic画像情報が含まれているかどうか
                boolean isUpdate = false;
                for (int idx = 0; idx < jsonObject.names().length(); idx++) {
                    // 更新情報のループ
                    final String itemId = jsonObject.names().optString(idx);
                    if (currentImage.getItemId().equals(itemId)) {
                        isUpdate = true;
                        // In Basic stills, lock_flg always replaces the local lock flag, even a
                        // nonzero one. readend_flg only fills an unread flag.
                        final int flgLock = JsonUtils.getIntValue(jsonObject.optJSONObject(itemId), "lock_flg");
                        currentImage.setLockFlag(flgLock);

                        if (currentImage.getReadEndFlag() == 0) {
                            // 未読の場合のみ更新情報の既読フラグを反映
                            currentImage.setReadEndFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(itemId), "readend_flg"));
                        }

                        // 結果リストに格納
                        items.add(currentImage);
                        break;
                    }
                }
                if (!isUpdate) {
                    // 更新情報が存在しない場合、現在の情報のまま追加する
                    items.add(currentImage);
                }
            }
        }
        return items;
    }

    /**
     * 招待状の情報を反映する.
     * 
     * @param jsonObject
     *            jsonObject
     */
    private void applyInvitation(final JSONObject jsonObject) {
        if (jsonObject != null) {
            // Nothing changes when no settings are loaded. The settings object is changed in
            // place, then set back on LoadDataManager.
            final AlbumData settings = LoadDataManager.getInstance().getSettings();
            if (settings != null) {
                settings.setInviteFlag(JsonUtils.getIntValue(jsonObject, "invite"));
                // Basic stills are merged from key 0 and Extra stills from key 1, both nested
                // inside the basic object. The invite flag above is overwritten with no check.
                final JSONObject iJson = JsonUtils.getJsonObject(jsonObject, "basic");
                // 届いている画像(Basic画像)
                settings.setBasicStills(mergeItems(JsonUtils.getJsonObject(iJson, "0"), settings.getBasicStills()));
                // 届いている画像(Extra画像)
                settings.setExtraStills(mergePhotos(JsonUtils.getJsonObject(iJson, "1"), settings.getExtraStills()));
                // 今回同期した設定データで上書きする
                LoadDataManager.getInstance().setSettings(settings);
            }
        }
    }

    /**
     * UserData適用.
     * 
     * @param jsonObject
     *            jsonObject
     * @param authCode
     *            authCode
     */
    private void applyUserData(final JSONObject jsonObject, final String authCode) {
        // ユーザー固有項目.
        final JSONObject uJson = JsonUtils.getJsonObject(jsonObject, "user");
        if (uJson != null) {
            final String firstName = JsonUtils.getStringValue(uJson, "first_name");
            final String lastName = JsonUtils.getStringValue(uJson, "last_name");
            // The names from the user object are forwarded to LoadDataManager on every sync that
            // carries a user object.
            LoadDataManager.getInstance().sendScenarioEvent(firstName, lastName);

            // prologue_comp_flg is taken only while the common prologue flag is 0, so a completed
            // prologue is not reset by a later sync.
            if (LoadDataManager.getInstance().getCommonPrologueFlag() == 0) {
                LoadDataManager.getInstance().setCommonPrologueFlag(JsonUtils.getIntValue(uJson, "prologue_comp_flg"));
            }
        }

        // 獲得物リスト.
        final List<Chapter> categories = LoadDataManager.getInstance().getCategories();
        // Each category is merged in place and collected into a new list in the same order. The
        // scenario and photo update objects are looked up again for each category, so the same
        // updates apply to the items of every category.
        if (categories != null) {
            final List<Chapter> chapters = new ArrayList<Chapter>();
            for (final Chapter category : categories) {
                // Album(トップ表示項目)を設定
                category.setScenarios(mergeBooks(category.getScenarios(), JsonUtils.getJsonObject(jsonObject, "scenario")));

                // 一覧表示項目を設定
                category.setPhotos(mergeScenarios(category.getPhotos(), JsonUtils.getJsonObject(jsonObject, "photo")));
                chapters.add(category);
            }
            // The rebuilt list replaces the categories. Invitation, mails and news follow, and
            // each of those methods does nothing when given null.
            LoadDataManager.getInstance().setCategories(chapters);
        }

        // 招待状
        applyInvitation(JsonUtils.getJsonObject(jsonObject, "invitation"));

        // メール
        saveMails(JsonUtils.getJsonObject(jsonObject, "mails"), authCode);

        // お知らせ
        applyNews(JsonUtils.getJsonObject(jsonObject, "news"));
    }

    /**
     * キャラごとに取得してきたメールが完全に情報がそろっているものかどうか<br >
     * 不足情報がある場合は無視するようにする
     * 
     * @param authCode
     *            認証コード
     * @param characterId
     *            キャラID
     * @param mailId
     *            メールID
     * @param mailObject
     *            アドベンチャー受取JSON
     * @return true: 不足情報なし、false: 不足情報あり
     */
    private boolean isCompleteMail(final String authCode, final String characterId, final String mailId, final JSONObject mailObject) {
        // Five values must be non-empty: the auth code, mail id, character id, and the sid and
        // adv_sheet fields. An empty title or sender name does not reject the mail.
        if (StringUtils.isNotEmpty(authCode) && StringUtils.isNotEmpty(mailId) && StringUtils.isNotEmpty(characterId)
                && StringUtils.isNotEmpty(JsonUtils.getStringValue(mailObject, "sid")) && StringUtils.isNotEmpty(JsonUtils.getStringValue(mailObject, "adv_sheet"))) {
            return true;
        }
        Log.d("UserDataSyncResult", "There was incomplete information in the mail tags.");
        return false;
    }

    /**
     * cpValuesにSQLite保存情報をセットする.
     * 
     * @param authCode
     *            認証コード
     * @param characterId
     *            キャラID
     * @param mailId
     *            メールID
     * @param mailObject
     *            アドベンチャー受取JSON
     * @return SQLiteに保存する情報を設定したContentValues
     */
    private ContentValues buildMailValues(final String authCode, final String characterId, final String mailId, final JSONObject mailObject) {
        final ContentValues cpValues = new ContentValues();
        // Only the fields checked by isCompleteMail are known to be non-empty; title, sender and
        // receive date come straight from JsonUtils. acquisition_flg is always 1 and read_flg
        // copies readend_flg. updated_time is the device clock in milliseconds when the row is
        // built.
        cpValues.put("auth_code", authCode);
        cpValues.put("mail_id", mailId);
        cpValues.put("character_id", characterId);
        cpValues.put("scenario_id", JsonUtils.getStringValue(mailObject, "sid"));
        cpValues.put("adv_name", JsonUtils.getStringValue(mailObject, "adv_sheet"));
        cpValues.put("mail_title", JsonUtils.getStringValue(mailObject, "title"));
        cpValues.put("receiver_time", Long.valueOf(JsonUtils.getLongValue(mailObject, "receive_date")));
        cpValues.put("send_name", JsonUtils.getStringValue(mailObject, "sender_name"));
        cpValues.put("acquisition_flg", Integer.valueOf(1));
        cpValues.put("read_flg", Integer.valueOf(JsonUtils.getIntValue(mailObject, "readend_flg")));
        cpValues.put("updated_time", Long.valueOf(System.currentTimeMillis()));
        return cpValues;
    }

    /**
     * Album(一覧表示項目)変更点反映.
     * 
     * @param items
     *            items
     * @param jsonObject
     *            jsonObject
     * @return Album(一覧表示項目)結果
     */
    private List<AlbumItem> mergeScenarios(final List<AlbumItem> items, final JSONObject jsonObject) {
        final List<AlbumItem> albumItems;

        if (jsonObject == null || items == null) {
            // json情報(更新情報)が無い場合は何もしない
            albumItems = items;
        } else {
            // 更新情報がある場合、最新の状態に更新する
            albumItems = new ArrayList<AlbumItem>();
            // Album項目のループ
            for (final AlbumItem currentItem : items) {
                // Album一覧の更新情報にAlbumのIdが含まれているかどうか
                boolean isUpdate = false;
                for (int idx = 0; idx < jsonObject.names().length(); idx++) {
                    // 更新情報のループ
                    final String bookId = jsonObject.names().optString(idx);
                    if (currentItem.getItemId().equals(bookId)) {
                        isUpdate = true;
                        // Uses the same rules as mergeBooks: purchased_flg always overwrites, and
                        // the nested still object is merged into the item's stills through
                        // mergeEpisodes.
                        currentItem.setPurchasedFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(bookId), "purchased_flg"));

                        final JSONObject stillInfo = JsonUtils.getJsonObject(jsonObject.optJSONObject(bookId), "still");
                        final List<AlbumStill> stillItems = mergeEpisodes(currentItem, stillInfo);
                        currentItem.setStills(stillItems);

                        albumItems.add(currentItem);
                        break;
                    }
                }

                if (!isUpdate) {
                    // 更新情報が存在しない場合、現在の情報のまま追加する
                    albumItems.add(currentItem);
                }
            }
        }
        return albumItems;
    }

    /**
     * 届いている画像(Extra画像)変更点反映.
     * 
     * @param jsonObject
     *            jsonObject
     * @param stills
     *            stills
     * @return 画像情報結果
     */
    private List<InviteStill> mergePhotos(final JSONObject jsonObject, final List<InviteStill> stills) {
        final List<InviteStill> items;
        if (jsonObject == null || stills == null) {
            // json情報(更新情報)が無い場合は何もしない
            items = stills;
        } else {
            items = new ArrayList<InviteStill>();
            // 画像情報のループ
            for (final InviteStill currentImage : stills) {
                // Extraの更新情報にExtra画像情報が含まれているかどうか
                boolean isUpdate = false;
                for (int idx = 0; idx < jsonObject.names().length(); idx++) {
                    // 更新情報のループ
                    final String itemId = jsonObject.names().optString(idx);
                    if (currentImage.getItemId().equals(itemId)) {
                        isUpdate = true;
                        // Extra stills follow the same rules as Basic stills in mergeItems.
                        // lock_flg always replaces the local lock flag, and readend_flg only fills
                        // an unread one.
                        currentImage.setLockFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(itemId), "lock_flg"));
                        if (currentImage.getReadEndFlag() == 0) {
                            // 未読の場合のみ更新情報の既読フラグを反映
                            currentImage.setReadEndFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(itemId), "readend_flg"));
                        }

                        // 結果リストに格納
                        items.add(currentImage);
                        break;
                    }
                }
                if (!isUpdate) {
                    // 更新情報が存在しない場合、現在の情報のまま追加する
                    items.add(currentImage);
                }
            }
        }
        return items;
    }

    /**
     * お知らせ変更点反映.
     * 
     * @param jsonObject
     *            jsonObject
     */
    private void applyNews(final JSONObject jsonObject) {
        if (jsonObject != null) {
            // News updates only touch read flags on the reward list. If no rewards are loaded, the
            // update is dropped.
            final List<Mail> prizeNews = LoadDataManager.getInstance().getRewards();
            if (prizeNews != null) {
                final List<Mail> receivedPrizes = new ArrayList<Mail>();
                for (final Mail prizeItem : prizeNews) {
                    boolean isUpdate = false;
                    for (int idx = 0; idx < jsonObject.names().length(); idx++) {
                        final String prizeId = jsonObject.names().optString(idx);
                        // 対象のお知らせに、更新情報が含まれていれば反映させる
                        if (prizeItem.getItemId().equals(prizeId)) {
                            isUpdate = true;
                            if (prizeItem.getReadEndFlag() == 0) {
                                // 未読の場合のみ更新情報の既読フラグを反映
                                prizeItem.setReadEndFlag(JsonUtils.getIntValue(jsonObject.optJSONObject(prizeId), "readend_flg"));
                            }
                            // 反映したお知らせは、リストに追加する
                            receivedPrizes.add(prizeItem);
                            break;
                        }
                    }
                    if (!isUpdate) {
                        // 更新情報が存在しない場合、現在の情報のまま追加する
                        receivedPrizes.add(prizeItem);
                    }
                }
                LoadDataManager.getInstance().setRewards(receivedPrizes);
            }
        }
    }

    /**
     * メールのSQLiteの保存処理を行う.
     * 
     * @param mailsObject
     *            キャラID毎のメールJSON
     * @param authCode
     *            認証キー
     */
    private void saveMails(final JSONObject mailsObject, final String authCode) {
        if (mailsObject != null) {
            // The list is created on the first mail object found. A response with no mail objects
            // never reaches the database.
            List<ContentValues> cpValuesArray = null;
            for (int charaIndex = 0; charaIndex < mailsObject.names().length(); charaIndex++) {
                final String characterId = mailsObject.names().optString(charaIndex);
                // Character ids come from the mails object's keys, and each maps to an object
                // keyed by mail id.
                if (StringUtils.isEmpty(characterId)) {
                    continue;
                }

                final JSONObject mailsInfo = mailsObject.optJSONObject(characterId);
                if (mailsInfo == null) {
                    continue;
                }
                // The names() check guards a character object with no keys, where org.json returns
                // null from names().
                for (int mailIndex = 0; mailsInfo.names() != null && mailIndex < mailsInfo.names().length(); mailIndex++) {
                    final String mailId = mailsInfo.names().optString(mailIndex);
                    if (StringUtils.isEmpty(mailId)) {
                        // An empty mail id stops the scan of this character's remaining mails. A
                        // key whose value is not an object is only skipped.
                        break;
                    }
                    final JSONObject mailObject = mailsInfo.optJSONObject(mailId);
                    if (mailObject == null) {
                        continue;
                    }

                    if (cpValuesArray == null) {
                        cpValuesArray = new ArrayList<ContentValues>();
                    }

                    // Incomplete mails are left out. The rest are written together in one
                    // saveMailList call after all characters have been read.
                    if (isCompleteMail(authCode, characterId, mailId, mailObject)) {
                        final ContentValues cpValues = buildMailValues(authCode, characterId, mailId, mailObject);
                        cpValuesArray.add(cpValues);
                    }
                }
            }

            if (cpValuesArray != null && cpValuesArray.size() != 0) {
                SmapDatabase.getInstance().saveMailList(cpValuesArray);
            }
        }
    }
}
