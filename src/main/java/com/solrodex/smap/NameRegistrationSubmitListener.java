/*
 * Handles the register button. It reads the first and last name fields and checks the format, the
 * first name's NG words and then the last name's NG words. The first failed check shows one alert
 * and stops. Only when all three checks pass does it save the name, register an incentive and
 * start the prologue.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.EditText;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.IncentiveRegistrar;
import com.solrodex.smap.scenario.ScenarioPrefs;

/**
 * 登録画面の登録ボタンクリック時のリスナ
 */
class NameRegistrationSubmitListener implements View.OnClickListener {
    private final NameRegistrationActivity activity;

    NameRegistrationSubmitListener(NameRegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // 入力状況を取得
        String firstName = ((EditText) activity.findViewById(activity.getResourceIdTypeId("et_firstName"))).getText()
                .toString();
        // Both fields are read on each tap, so the checks always see the current text.
        String lastName = ((EditText) activity.findViewById(activity.getResourceIdTypeId("et_lastName"))).getText()
                .toString();

        // 入力チェック
        if (!activity.checkNameFormat(firstName, lastName)) {
            // A format error shows one fixed message that does not say which field failed.
            AlertDialogs.showDialog(activity.mActivity, activity.mConfig.getString("dialog_msg_settings_name_change_error"));
            return;
        }

        // NGワードチェック
        if (!activity.checkFirstNameNgWord(firstName)) {
            String msg = activity.mConfig.getString("dialog_msg_settings_name_ngword_error");
            // The config string is used as a format pattern, with the rejected name as its
            // argument. It must hold a matching placeholder.
            AlertDialogs.showDialog(activity.mActivity, String.format(msg, firstName));
            return;
        }
        // The last name is checked only after the first name passes, so a tap reports at most one
        // NG word.
        if (!activity.checkLastNameNGWord(lastName)) {
            String msg = activity.mConfig.getString("dialog_msg_settings_name_ngword_error");
            AlertDialogs.showDialog(activity.mActivity, String.format(msg, lastName));
            return;
        }

        // 登録処理
        SgpLog.info(NameRegistrationActivity.TAG, "登録処理");
        // The name is stored only after every check has passed, and before the incentive call and
        // the prologue.
        ScenarioPrefs.getInstance().setPlayerName(firstName, lastName);
        IncentiveRegistrar registrar = new IncentiveRegistrar(activity);
        // Passes the fixed id "1" and the current time in epoch milliseconds.
        registrar.register("1", System.currentTimeMillis());

        // プロローグ画面へ遷移する
        SgpLog.info(NameRegistrationActivity.TAG, "to startPrologue");
        activity.startPrologue();
    }
}
