/*
 * Makes sure content metadata is loaded into LoadDataManager before the user reaches
 * MyPageActivity. When it is not loaded yet, onCreate reads the stored meta_data response for the
 * owner id from SmapDatabase, seeds it through FileStorageUtil if it is absent, and applies the
 * parsed JSON. loadImageData then either starts the content fetch or moves straight on to the next
 * screen.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.os.Bundle;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.GlobalPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class InitialDataLoadActivity extends SmapBaseActivity {
    static final String TAG = InitialDataLoadActivity.class.getSimpleName();
    private Intent nextIntent;

    public void loadImageData() {
        SgpLog.info(InitialDataLoadActivity.TAG, "loadImageDeff");
        if (!LoadDataManager.getInstance().isCallbackDone()) {
            // 自動コンテンツダウンロード＆読み込み処理開始
            LoadDataManager.fetchMetaDataAndStart(this);
        } else {
            SgpLog.info(InitialDataLoadActivity.TAG,
                    "loadImageDeff onLoadImageDiffFinish");
            this.goToMyPage();
        }
    }

    public void goToMyPage() {
        // The flag is stored as the string "false", not as a boolean.
        GlobalPreferences.getInstance().putPref("isFirstStarting", "false");
        // nextIntent is set in onCreate just before loadImageData, so this method must not run
        // before that point.
        this.startActivity(nextIntent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!LoadDataManager.getInstance().isCallbackDone()) {
            // コンテンツデータがメモリ上に読み込まれていない場合
            try {
                // DBからデータを再取得
                String authCode = ((SgpApplication) this.getApplication()).getOwnerId();
                String uri_path = "r2/meta_data/get/";
                String jsonStr = SmapDatabase.getInstance().getMetadataValue(authCode, uri_path);
                SgpLog.debug(TAG, String.format("onCreate(): authCode = %s, jsonStr = %s", authCode, jsonStr));

                // A null here means no stored response exists; after setMetaData the same key is
                // read again.
                if(jsonStr == null) {
                    // /meta_data/get APIのレスポンスが受け取れていないので、json文字列を直接読み込む。
                    FileStorageUtil.setMetaData(this, authCode);
                    jsonStr = SmapDatabase.getInstance().getMetadataValue(authCode, uri_path);
                    SgpLog.debug(TAG, String.format("onCreate():setMetaData after: authCode = %s, jsonStr = %s", authCode, jsonStr));
                }

                LoadDataManager.applyServerData(
                        new JSONObject(jsonStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.setContentView(mConfig.getLayoutId("initial_data_load_activity_layout"));
        nextIntent = new Intent(this, MyPageActivity.class);
        this.loadImageData();
    }
}
