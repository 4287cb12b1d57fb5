package com.solrodex.smap;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.smap.content.InvitationRegistrar;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.AlbumData;
import com.solrodex.smap.scenario.ScenarioPrefs;

public class InviteActivity extends SmapBaseActivity {

    private static final int[] titleMargins = new int[] { 6, 10, 6, 10 };
    private static final int[] twitterMargins = new int[] { 10, 0, 0, 0 };
    private static final int[] facebookMargins = new int[] { 32, 0, 0, 0 };
    private static final int[] okMargins = new int[] { 85, 10, 85, 10 };
    private static final int[] messageMargins = new int[] { 6, 0, 6, 0 };
    private static final int[] invitationTextMargins = new int[] { 6, 10, 6, 0 };
    private static final int[] bonusTextMargins = new int[] { 6, 10, 6, 0 };
    private static final int[] bonusMargins = new int[] { 29, 20, 29, 0 };

    int copyButtonId;
    int bonusButtonId;
    int okButtonId;
    int facebookButtonId;
    int twitterButtonId;
    int mailButtonId;

    /**
     * One listener serves every button; InviteClickListener tells them apart by the ids stored in
     * the fields above.
     */
    View.OnClickListener clickListener = new InviteClickListener(this);

    /**
     * ユーザーが招待IDを入力しているかどうかチェックする.
     */
    private boolean isValidInviteCode(String id) {
        // Null and empty input are both rejected; any non-empty text is accepted.
        if (id == null) {
            return false;
        }
        if (id.length() == 0) {
            return false;
        }
        // TODO 招待コード規則チェック
        if (id.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * 招待コードのコピー
     */
    public void copyInviteCode() {
        // API 11 and newer use ClipData; older versions fall back to the deprecated text
        // ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.copyToClipboard();
        } else {
            this.copyToLegacyClipboard();
        }
        // The completion dialog is shown without checking whether the copy succeeded.
        AlertDialogs.showDialog(mActivity, mConfig.getString("dialog_msg_invite_copy_complete"));
    }

    /**
     * 招待IDのクリップボードへのコピー
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void copyToClipboard() {
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip =
                android.content.ClipData.newPlainText("invitation code", this.getInviteCode());
        clipboard.setPrimaryClip(clip);
    }

    public void copyToLegacyClipboard() {
        android.text.ClipboardManager clipboard =
                (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(this.getInviteCode());
    }

    /**
     * 招待コードの送信
     */
    public void sendInvitation() {
        InvitationRegistrar m_InvitationRegistrar = new InvitationRegistrar(
                this);
        InviteResultHandler handler = new InviteResultHandler(this);

        EditText editText = (EditText) findViewById(mConfig.getResourceId("et_invitationCode", "id"));
        String invitationCode = editText.getText().toString();
        if (!this.isValidInviteCode(invitationCode)) {
            // エラー処理
            AlertDialogs.showDialog(mActivity, mConfig.getString("dialog_msg_invite_id_input_error"));
        } else {
            // The result arrives through InviteResultHandler; the sender's first and last names
            // from ScenarioPrefs go with the code.
            m_InvitationRegistrar.registerInvitationById(handler, invitationCode,
                    ScenarioPrefs.getInstance().getFirstName(), ScenarioPrefs.getInstance().getLastName());
        }
    }

    /**
     * フォトボーナス画面への遷移
     */
    public void openPhotoBonus() {
        // Uses the application context, so no task flags are added; a missing Activity is only
        // logged.
        // Named by class name: PhotoBonusActivity comes into the build with the photo screens.
        Intent intent = new Intent().setClassName(getApplication(), "com.solrodex.smap.PhotoBonusActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ボタンIDの設定
        copyButtonId = this.getResourceIdTypeId("iv_copyBtn");
        bonusButtonId = this.getResourceIdTypeId("iv_bonusBtn");
        okButtonId = this.getResourceIdTypeId("iv_okBtn");
        facebookButtonId = this.getResourceIdTypeId("iv_facebookBtn");
        twitterButtonId = this.getResourceIdTypeId("iv_twitterBtn");
        mailButtonId = this.getResourceIdTypeId("iv_mailBtn");

        // レイアウト設定
        setContentView(mConfig.getLayoutId("invite_activity_layout"));

        setToolbarBack("page_title_invite", null);
        setNavigationbar();

        // ソフトウェアキーボードを常に非表示にする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ImageView inviteInfoView = (ImageView) findViewById(getResourceIdTypeId("iv_inviteInfo"));
        inviteInfoView.setImageDrawable(mConfig.getDrawable("x04_04_text_00"));
        adjustView(inviteInfoView, 308, 100, titleMargins);

        ImageView inviteTitleView = (ImageView) findViewById( getResourceIdTypeId("iv_inviteTitle"));
        inviteTitleView.setImageDrawable(mConfig.getDrawable("x04_04_friendbonus"));
        this.adjustImageView(
                inviteTitleView,
                inviteTitleView.getDrawable(),
                SgpImageUtil.getDispWidth(mActivity) - 24,
                new Integer[] {0, 20, 0, 10});      // top, bottom

        // 招待IDの設定
        String inviteCode = this.getInviteCode();
        EditText editText = (EditText) findViewById(mConfig.getResourceId("et_inviteCode", "id"));
        editText.setText(inviteCode);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
        setViewMargin(editText, new int[] {26, 0, 0, 0});

        ImageView copyBtn = (ImageView) findViewById(copyButtonId);
        copyBtn.setImageDrawable(mConfig.getDrawable("x04_04_copy"));
        copyBtn.setOnClickListener(clickListener);
        setViewMargin(copyBtn, new int[] {5, 0, 26, 0});

        ImageView inviteNoTitleView = (ImageView) findViewById( getResourceIdTypeId("iv_inviteNoTitle"));
        inviteNoTitleView.setImageDrawable(mConfig.getDrawable("x04_04_friends"));
        this.adjustImageView(
                inviteNoTitleView,
                inviteNoTitleView.getDrawable(),
                SgpImageUtil.getDispWidth(mActivity) - 24,
                new Integer[] {0, 20, 0, 10});      // top, bottom

        // 招待人数の設定
        int inviteNum = 0;

        LoadDataManager ldm = LoadDataManager.getInstance();
        // Settings can be absent before data loads, so the invite count defaults to 0.
        if( ldm != null ){
            AlbumData ad = ldm.getSettings();
            if( ad != null ){
                inviteNum = ad.getInviteCount();
            }
        }

        editText = (EditText) findViewById(mConfig.getResourceId("et_inviteNum", "id"));
        editText.setText(String.valueOf(inviteNum));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
        setViewMargin(editText, new int[] {26, 0, 26, 0});

        ImageView messageView = (ImageView) findViewById( getResourceIdTypeId("iv_inviteMessageText"));
        messageView.setImageDrawable(mConfig.getDrawable("x04_04_methods"));
        adjustView(messageView, 308, 35, messageMargins);

        // 招待ID入力欄の設定
        editText = (EditText) findViewById(mConfig.getResourceId("et_invitationCode", "id"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
        setViewMargin(editText, new int[] {26, 10, 26, 0});

        ImageView facebookBtn = (ImageView) findViewById(facebookButtonId);
        facebookBtn.setImageDrawable(mConfig.getDrawable("x02_01_facebook"));
        facebookBtn.setOnClickListener(clickListener);
        adjustView(facebookBtn, 34, 34, facebookMargins);

        ImageView twitterBtn = (ImageView) findViewById(twitterButtonId);
        twitterBtn.setImageDrawable(mConfig.getDrawable("x02_01_twitter"));
        twitterBtn.setOnClickListener(clickListener);
        adjustView(twitterBtn, 34, 34, twitterMargins);

        ImageView mailButton = (ImageView) findViewById(mailButtonId);
        mailButton.setImageDrawable(mConfig.getDrawable("x02_01_mail"));
        mailButton.setOnClickListener(clickListener);
        // The mail button reuses twitterMargins, not facebookMargins, so it sits 10 from the
        // Twitter button.
        adjustView(mailButton, 34, 34, twitterMargins);

        ImageView invitationLineView = (ImageView) findViewById(getResourceIdTypeId("iv_invitationLine"));
        invitationLineView.setImageDrawable(mConfig.getDrawable("x02_01_line"));

        ImageView invitationTextView = (ImageView) findViewById( getResourceIdTypeId("iv_invitationText"));
        invitationTextView.setImageDrawable(mConfig.getDrawable("x04_04_text_01"));
        adjustView(invitationTextView, 308, 50, invitationTextMargins);

        ImageView okBtn = (ImageView) findViewById(okButtonId);
        okBtn.setImageDrawable(mConfig.getDrawable("x04_04_btn_ok"));
        okBtn.setOnClickListener(clickListener);
        adjustView(okBtn, 150, 51, okMargins);

        ImageView bonusLineView = (ImageView) findViewById(getResourceIdTypeId("iv_bonusLine"));
        bonusLineView.setImageDrawable(mConfig.getDrawable("x02_01_line"));

        ImageView bonusTextView = (ImageView) findViewById( getResourceIdTypeId("iv_bonusText"));
        bonusTextView.setImageDrawable(mConfig.getDrawable("x04_04_text_02"));
        adjustView(bonusTextView, 308, 14, bonusTextMargins);

        ImageView bonusBtn = (ImageView) findViewById(bonusButtonId);
        bonusBtn.setImageDrawable(mConfig.getDrawable("x04_04_btn_bonus"));
        bonusBtn.setOnClickListener(clickListener);
        adjustView(bonusBtn, 261, 44, bonusMargins);
    }
}
