/*
 * Validates the first and last names typed on the settings screen and saves them as the player
 * name only when every check passes. Each click reads both fields afresh, then runs the format
 * check and the NG-word check for each name in turn. It shows exactly one dialog: either the first
 * failure's error or the save confirmation.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.EditText;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.scenario.ScenarioPrefs;

/**
 * 保存ボタンのリスナー
 */
class SettingsNameSaveClickListener implements View.OnClickListener {
	
	final SettingsActivity activity;
	
	SettingsNameSaveClickListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View v) {
    	// The field ids are resolved by name through mConfig at click time rather than taken from
    	// a constant.
    	final int firstNameId = activity.mConfig.getResourceId("et_firstName", "id");
    	final EditText firstNameEditText = (EditText) activity.findViewById(firstNameId);
    	final String firstName = firstNameEditText.getText().toString();
    	
    	final int lastNameId = activity.mConfig.getResourceId("et_lastName", "id");
    	final EditText lastNameEditText = (EditText) activity.findViewById(lastNameId);
    	final String lastName = lastNameEditText.getText().toString();

        // チェック処理
    	if (!activity.checkNameFormat(firstName, lastName)) {
            // フォーマットチェックエラー
            final String errorMsg = activity.mConfig.getString("dialog_msg_settings_name_change_error");
            AlertDialogs.showDialog(activity.mActivity, errorMsg);
        } else if (!activity.checkFirstNameNgWord(firstName)) {
            // NGワードチェックエラー
            final String errorMsg = activity.mConfig.getString("dialog_msg_settings_name_ngword_error");
            // The offending name is formatted into the shared NG-word message, so one string
            // serves both names.
            AlertDialogs.showDialog(activity.mActivity, String.format(errorMsg, firstName));
        } else if (!activity.checkLastNameNGWord(lastName)) {
            // NGワードチェックエラー
            final String errorMsg = activity.mConfig.getString("dialog_msg_settings_name_ngword_error");
            AlertDialogs.showDialog(activity.mActivity, String.format(errorMsg, lastName));
        } else {
            // ユーザー名を保存
            ScenarioPrefs.getInstance().setPlayerName(firstName, lastName);
            // 保存完了ダイアログを表示
            final String msg = activity.mConfig.getString("dialog_msg_settings_name_change");
            AlertDialogs.showDialog(activity.mActivity, msg);
        }
    }
}
