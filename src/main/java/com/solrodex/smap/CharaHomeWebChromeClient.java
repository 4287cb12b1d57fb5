/*
 * Bridges the character home page's JavaScript to the activity. The page sends commands through
 * alert(), which onJsAlert splits with parseCharaHomeUrl and dispatches on the second part.
 * Commands can ask for scenario JSON, which is answered by calling SetScenarioJson back in the
 * page, or start a purchase. Others navigate to the category list, my page or the men screen.
 * Every alert is confirmed in a finally block, so the page's alert() call returns even if handling
 * throws, and every confirm() is cancelled.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.support.CharacterHelper;

import java.util.List;

class CharaHomeWebChromeClient extends WebChromeClient {

    final CharaHomeActivity activity;

    CharaHomeWebChromeClient(
        CharaHomeActivity activity) {

        super();
        this.activity = activity;
    }

	//Webviewのjsとjavaの連携　(アラート)
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

		SgpLog.debug(
            CharaHomeActivity.TAG2,
            "onJsAlert url = " + url + " message = " + message);
        try {
            // In the parsed parts, index 1 holds the command name and index 2 its argument, for
            // example "request_scenario" followed by a scenario ID.
            String[] eventNames = this.activity.parseCharaHomeUrl(message);

            if (eventNames != null && eventNames.length >= 2) {
            	// compareTo(...) == 0 is a plain equality test on the command name. "loaded" and
            	// unknown commands do nothing beyond the confirm in the finally block.
            	if (eventNames[1].compareTo("request_scenario") == 0) {
                    //シナリオIDからシナリオJSONを返却
                    String scenarioId = eventNames[2];
                    String action = this.activity.createScenarioJson(scenarioId).toString();
                    // The JSON text is inserted as the literal argument, so the page receives an
                    // object, as in javascript:SetScenarioJson({...});.
                    String setJson = "javascript:SetScenarioJson(" + action + ");";
                    this.activity.webView.loadUrl(setJson);
                }
                else if (eventNames[1].compareTo("tap") == 0) {
                	//購入するコマンドを取得
                	SgpLog.debug(CharaHomeActivity.TAG2, "eventName[2] = " + eventNames[2]);
                    // The tap argument goes to purchaseScenario unchanged.
                    this.activity.purchaseScenario(eventNames[2]);
                }
                else if (eventNames[1].compareTo("go") == 0 && eventNames[2].compareTo("chara_list") == 0) {
                	//--------------------------------------------
                	//キャラ選択画面の選択カテゴリを表示させる
                	//--------------------------------------------
                	SgpLog.debug(CharaHomeActivity.TAG2, "マイページ JS_CHARA_LIST mCharaId = " + this.activity.characterId);
                	
                    //キャラクターIDが00031以外の場合
                    if (!this.activity.characterId.equals("00031")) {
                    	//対象キャラクターのカテゴリ
                        String firstName = null;
                        // This takes the first name of the first category whose character ID
                        // matches the current character. If none matches, firstName stays null and
                        // is passed on as is.
                        List<Chapter> itemList = LoadDataManager.getInstance().getCategories();

                        for (Chapter item : itemList) {
                            SgpLog.debug(CharaHomeActivity.TAG2, "item.getFirstName() = " + item.getFirstName());
                            if (item.getCharacterId().equals(this.activity.characterId)) {
                                firstName = item.getFirstName();
                                break;
                            }
                        }

                        // The found index becomes a 1-based title, so index 0 gives "カテゴリ 1".
                        int index = CharacterHelper.indexOfCategory(firstName);
                        SgpLog.debug(CharaHomeActivity.TAG2, "category = " + firstName + " index = " + index);
                        Intent intent = this.activity.createCategoryIntent(firstName, "カテゴリ " + (index + 1));
                        this.activity.startActivity(intent);
                        this.activity.finish();

                        // This returns early after finishing, and the finally block still confirms
                        // the alert.
                        return true;
                    }
                    else {
                        // For character 00031 the home screen only closes, without opening a
                        // category screen.
                        this.activity.finish();
                    }
                }
                else if (eventNames[1].compareTo("go") == 0 && eventNames[2].compareTo("mypage") == 0) {

                    this.activity.startMypage(null);
                }
                else if (eventNames[1].compareTo("go") == 0 && eventNames[2].compareTo("men") == 0) {

                    // The men screen is opened on top, and this activity is not finished, unlike
                    // the chara_list path.
                    Intent intent = new Intent(this.activity.getApplication(), MenActivity.class);
                    this.activity.startActivity(intent);
                }
                else if (eventNames[1].compareTo("loaded") == 0) {
                }
            }
        }
        finally {
        	result.confirm();
		}
        // Returning true tells the WebView the alert was handled, so no native alert dialog is
        // shown.
        return true;
	}

	@Override
	public boolean onJsConfirm(
        WebView view,
        String url,
        String message,
        JsResult result) {

		// Returns true after cancelling result, so the page's confirm() call is released.
		result.cancel();
		return true;
	}
    
}
