/*
 * Shows a bookmark picker with three save slots and a cancel button over the current scene, and
 * stores a snapshot of the current preferences in the chosen slot. The constructor's init lays out
 * the buttons, starts a bookmark fetch through the ScenarioResponseHandler listener and sizes the
 * slot text. draw paints a translucent overlay, the buttons and a summary of each slot read from
 * ScenarioPrefs. update polls the SelectionController each frame. Ids 1 to 3 call saveBookmark,
 * which writes the JSON array to ScenarioPrefs, uploads it with one shared timestamp and links a
 * SaveCompleteScene, while id 4 slides the scene out. The bookmarks field is the in-memory array
 * that the save, sync and restore methods share.
 */
package com.solrodex.smap.scenario.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.content.Bookmark;
import com.solrodex.smap.content.BookmarkFetcher;
import com.solrodex.smap.content.BookmarkUploader;
import com.solrodex.smap.scenario.view.FlickScroller;
import com.solrodex.smap.scenario.view.effect.FadeEffect;
import com.solrodex.smap.scenario.view.effect.SlideEffect;
import com.solrodex.smap.scenario.resources.BitmapLoader;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.resources.LayerNode;
import com.solrodex.smap.scenario.resources.LayerTraverser;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;
import com.solrodex.smap.scenario.resources.SelectionController;
import com.solrodex.smap.scenario.widget.StateButton;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkScene extends LayerNode {
    static final String TAG = BookmarkScene.class.getSimpleName();
    
    /**
     * Holds ids 1 to 3 for the save slots and 4 for cancel. onRemove sets it to null, after which
     * update only advances the background and skips selection handling.
     */
    private SelectionController buttons;
    private FlickScroller background;
    /**
     * draw sets the painter, paint and origin just before it calls drawBookmarks, which reads
     * these fields instead of taking parameters.
     */
    private CanvasPainter canvas = null;
    private int originX = 0;
    private int originY = 0;
    private Paint textPaint = null;
    /**
     * Slot text size in pixels and the height of one line at that size, both set in init.
     */
    private float textSize;
    private float lineHeight;

    BookmarkScene scene = null;
    /**
     * In-memory bookmark array, where indexes 0 to 2 hold slots 1 to 3. Each entry is a JSON
     * object, or null for an empty slot.
     */
    JSONArray bookmarks = null;
    // オリジナルのバックアップ
    Bookmark savedBookmarks = null;
    
    private StateButton slot1 = null;
    private StateButton slot2 = null;
    private StateButton slot3 = null;
    private StateButton cancelButton = null;
    private LayerTraverser sceneManager = null;

    /**
     * Field initializers run after super() and before the rest of the constructor, so this is
     * already set when init passes it to the fetcher.
     */
    BookmarkFetcher.Listener listener = new ScenarioResponseHandler(this);
    
    public BookmarkScene(LayerTraverser man) {
        super();
        // init runs before sceneManager is assigned, so init must not use it; saveBookmark does
        // use it and needs it to be non-null.
        this.init();
        this.sceneManager = man;
    }
    
    // Height(px)
    private float measureTextHeight(float textSize) {
        Paint p = new Paint();
        p.setTextSize(textSize);
        // The full line height is bottom minus top of the font metrics, that is, from the lowest
        // extent to the highest one at the given size.
        return p.getFontMetrics().bottom - p.getFontMetrics().top;
    }
    
    // ブックマークをスロットに描画
    private void drawBookmarkSlot(JSONObject jsonObject, String titleNumber, CanvasPainter canvas, int ox, int oy, Paint textPaint, StateButton slot) throws JSONException {
        String bookMessage = "BookMark " + titleNumber;
        String chara = "";
        String title = "";
        String chapter = "";

        Context con = GlobalPreferences.getInstance().getContext();

        if(jsonObject != null) {
            try {
                chara = jsonObject.getString("NOW_ADV_CHARACTER");
                title = jsonObject.getString(PrefKeys.KEY_SCENARIO_TITLE);
                // A chapter of "0" means no chapter line; any other value is put into the
                // configured format string.
                if(!jsonObject.getString(PrefKeys.KEY_CHAPTER).equals("0")) {
                    String chapterFormat = AppConfig.getInstance(con).getString("text_format_bookmark_chapter");
                    chapter = String.format(chapterFormat, jsonObject.getString(PrefKeys.KEY_CHAPTER));
                }
            } catch (JSONException e) {
                // Any missing key throws away what was read so far, and the slot is then drawn as
                // if it held no bookmark.
                jsonObject = null;
            }
        }

        float textLineHeight = this.lineHeight;
        // The slot height is split into four text lines plus nine equal gaps. Example: a slot 200
        // px tall with 30 px lines gives (200 - 120) / 9 ≈ 8.9 px per gap.
        float adjuster = (slot.getBounds().height() * 1.0f - textLineHeight * 4)/9;

        // テキスト中央の座標設定
        int drawX = ox + PrefKeys.SCREEN_WIDTH/2;
        // The header sits one gap plus one line below the slot top; with the example above, that
        // is top + 38.
        int drawYMessage = oy + (int)(slot.getBounds().top + adjuster + textLineHeight);
        canvas.drawStringCenteredSized(bookMessage, drawX, drawYMessage, textPaint, 0, textSize);

        if(jsonObject == null){
            // The placeholder goes one gap plus three lines down, the same row a lone title uses.
            int drawY1 = oy + (int)(slot.getBounds().top + adjuster * 1 + textLineHeight * 3);
            canvas.drawStringCenteredSized("No Bookmark", drawX, drawY1, textPaint, 0, textSize);
        } else {
            // chapter is empty only when KEY_CHAPTER was "0"; in that case the prologue display
            // type chooses between a one-row layout and a two-row layout.
            if("".equals(chapter)){
                // 現在のプロローグキャラクターの表示方法判定
                if(!SmapBaseActivity.isPrologueCharaDisplayType(GlobalPreferences.getInstance().getContext())){
                    // タイトルのみ表示
                    int drawY1 = oy + (int)(slot.getBounds().top + adjuster * 1 + textLineHeight * 3);
                    canvas.drawStringCenteredSized(title, drawX, drawY1, textPaint, 0, textSize);

                } else {
                    // キャラクター名とタイトルを表示
                    int drawYCharaName = oy + (int)(slot.getBounds().top + adjuster * 4 + textLineHeight * 2);
                    canvas.drawStringCenteredSized(chara, drawX, drawYCharaName, textPaint, 0, textSize);

                    int drawYTitle = oy + (int)(slot.getBounds().top + adjuster * 6 + textLineHeight * 3);
                    canvas.drawStringCenteredSized(title, drawX, drawYTitle, textPaint, 0, textSize);

                }
            } else {
                // 章付きで表示
                int drawYCharaName = oy + (int)(slot.getBounds().top + adjuster * 1 + textLineHeight * 2);
                canvas.drawStringCenteredSized(chara, drawX, drawYCharaName, textPaint, 0, textSize);

                int drawYTitle = oy + (int)(slot.getBounds().top + adjuster * 1 + textLineHeight * 3);
                canvas.drawStringCenteredSized(title, drawX, drawYTitle, textPaint, 0, textSize);

                int drawYChapter = oy + (int)(slot.getBounds().top + adjuster * 1 + textLineHeight * 4);
                canvas.drawStringCenteredSized(chapter, drawX, drawYChapter, textPaint, 0, textSize);

            }
        }
    }
    
    /**
     * Stops at the first entry that is neither null nor JSON null and returns false. An array with
     * no entries returns true.
     */
    boolean isAllNull(JSONArray jsonArray){
        boolean flag = true;

        // 全て NULLかどうか
        for(int i=0; i < jsonArray.length(); i++){
            if(!jsonArray.isNull(i)){
                return false;
            }
        }

        return flag;
    }    

    // ブックマーク表示
    private void drawBookmarks() throws JSONException{

        // Read again on every draw, so the slots show whatever ScenarioPrefs holds in that frame.
        bookmarks = ScenarioPrefs.getInstance().getBookmarkArray();

        JSONObject obj1 = null;
        JSONObject obj2 = null;
        JSONObject obj3 = null;
        // isNull also returns true for an index past the end, so a short or null array leaves the
        // later slots empty. If an entry is not an object, getJSONObject throws and the remaining
        // slots are skipped for that frame.
        if(bookmarks != null && !bookmarks.isNull(0)) {
            obj1 = bookmarks.getJSONObject(0);
        }
        drawBookmarkSlot(obj1, "1", canvas, originX, originY, textPaint, slot1);

        if(bookmarks != null && !bookmarks.isNull(1)) {
            obj2 = bookmarks.getJSONObject(1);
        }
        drawBookmarkSlot(obj2, "2", canvas, originX, originY, textPaint, slot2);

        if(bookmarks != null && !bookmarks.isNull(2)) {
            obj3 = bookmarks.getJSONObject(2);
        }
        drawBookmarkSlot(obj3, "3", canvas, originX, originY, textPaint, slot3);
    }    
    
    public void init() {
        // Loads the array stored on the device; the fetch started below reports its result through
        // listener.
        bookmarks = ScenarioPrefs.getInstance().getBookmarkArray();
        scene = this;
        // The guard keeps an existing controller when init runs again, so only the images and
        // positions are refreshed.
        if(buttons == null) {
            buttons = new SelectionController();
            
            // スロットボタン
            buttons.addItem(1, new StateButton());
            buttons.addItem(2, new StateButton());
            buttons.addItem(3, new StateButton());
            buttons.addItem(4, new StateButton());
        }
        // Has to come after the addItem calls, because updateSlotImages looks the buttons up by id
        // and casts them.
        this.updateSlotImages();
        
        // 背景スクロール
        float h = PrefKeys.SCREEN_HEIGHT;
        background = new FlickScroller();
        background.setSize(0, (int)(h - PrefKeys.SCREEN_HEIGHT));
        background.setBounds(new Rect(0, 72, PrefKeys.SCREEN_WIDTH, PrefKeys.SCREEN_HEIGHT - 108));
        background.reset(new PointF(0.0f, h - PrefKeys.SCREEN_HEIGHT));
        
        // ブックマーク取得
        BookmarkFetcher fetcher = new BookmarkFetcher(GlobalPreferences.getInstance().getContext());
        fetcher.fetchBookmarks(listener);

        // スロットのテキストサイズ
        textSize = SgpImageUtil.getDispWidth(GlobalPreferences.getInstance().getContext()) / 25;
        lineHeight = measureTextHeight(textSize);

    }
    
    @Override
    public void draw(CanvasPainter pntr, PointF point) {
        int ox = (int)point.x;
        int oy = (int)point.y;
        // Dims the whole screen at three-quarter alpha before the title and buttons are drawn on
        // top.
        Rect r = new Rect(ox, oy, ox + PrefKeys.SCREEN_WIDTH, oy + PrefKeys.SCREEN_HEIGHT);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAlpha(ALPHA_THREE_QUARTER);
        p.setTypeface(Typeface.SERIF);
        pntr.drawRectArea(r, p);
        
        // タイトル
        pntr.drawStringCenteredSized("Save to which of the following bookmarks?", ox + PrefKeys.SCREEN_WIDTH/2, oy + 50, null, 0, textSize);
        
        if(buttons != null) {
            this.buttons.drawChildren(pntr, point);
        }

        // 項目表示用のペイントを指定
        Paint textPaint = new Paint();
        textPaint.setColor(GlobalPreferences.getInstance().getPrologueCount());
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.SERIF);
        
        // ブックマークのスロットを描画        
        this.canvas = pntr; 
        this.textPaint = textPaint;
        this.originX = ox;
        this.originY = oy;
        try {
            drawBookmarks();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the given array first, then writes it and the same millisecond timestamp to
     * ScenarioPrefs. The bookmarks field and the term id are left unchanged.
     */
    public void saveBookmarks(JSONArray obj) {
        long now = System.currentTimeMillis(); 

        // bookmark更新
        BookmarkUploader uploader = new BookmarkUploader(GlobalPreferences.getInstance().getContext());
        uploader.uploadBookmarks(null, obj, String.valueOf(now));

        ScenarioPrefs.getInstance().setBookmarkArray(obj);        
        ScenarioPrefs.getInstance().setBookmarkDate(String.valueOf(now));
    }
    
    @Override
    public boolean update(CanvasPainter pntr) {
        if(background != null) {
            background.update(pntr, null);
        }
        
        if(buttons != null) {
            // onHold handles input for the buttons, and the selected id is read right after it.
            buttons.onHold(pntr);
        }
        if(buttons == null) {
            return false;
        }
        
        // スロット選択
        if(buttons.getSelectedId() == 1) {
            this.saveBookmark(1);
        } else if(buttons.getSelectedId() == 2) {
            this.saveBookmark(2);
        } else if(buttons.getSelectedId() == 3) {
            this.saveBookmark(3);
        }
        // キャンセル選択
        if(buttons.getSelectedId() == 4) {
            this.finish();
        }
        return false;
    }
    
    protected void updateSlotImages() {
        BitmapLoader bml = BitmapLoader.getInstance();
        Bitmap bmSlot             = bml.loadBitmapFitted("commons/x00_01_btn_bookmark.png", GlobalPreferences.getInstance().getState() - 70.0f, GlobalPreferences.getInstance().getMode());
        Bitmap bmSlotCancel       = bml.loadBitmapFitted("commons/x00_01_btn_cancel.png", GlobalPreferences.getInstance().getState() - 70.0f, GlobalPreferences.getInstance().getMode());

        // Slots are stacked 35 px from the left, starting at y 100 with 35 px between them. For a
        // 120 px tall image the tops are 100, 255 and 410. Both states of each slot use the same
        // bitmap.
        int paddingY = 35;
        
        // 項目1
        slot1 = (StateButton)buttons.findItem(1);
        slot1.setImage(0, bmSlot);
        slot1.setImage(1, bmSlot);
        int slotTop = (bmSlot.getHeight() + paddingY) * 0 + 100;
        slot1.setBounds(paddingY, slotTop, bmSlot.getWidth(), bmSlot.getHeight());
        // 項目2
        slot2 = (StateButton)buttons.findItem(2);
        slot2.setImage(0, bmSlot);
        slot2.setImage(1, bmSlot);
        int slotTop2 = (bmSlot.getHeight() + paddingY) * 1 + 100;
        slot2.setBounds(paddingY, slotTop2, bmSlot.getWidth(), bmSlot.getHeight());
        // 項目3
        slot3 = (StateButton)buttons.findItem(3);
        slot3.setImage(0, bmSlot);
        slot3.setImage(1, bmSlot);
        int slotTop3 = (bmSlot.getHeight() + paddingY) * 2 + 100;
        slot3.setBounds(paddingY, slotTop3, bmSlot.getWidth(), bmSlot.getHeight());
        // 項目4
        cancelButton = (StateButton)buttons.findItem(4);
        cancelButton.setImage(0, bmSlotCancel);
        cancelButton.setImage(1, bmSlotCancel);
        // The cancel button takes the fourth row with a 70 px gap instead: (120 + 70) * 3 + 100 =
        // 670 for the same example.
        int slotCanselTop = (bmSlot.getHeight() + 70) * 3 + 100;
        cancelButton.setBounds(paddingY, slotCanselTop, bmSlotCancel.getWidth(), bmSlotCancel.getHeight());

    }    
    
    public void saveBookmark(int number) {
        GlobalPreferences config = GlobalPreferences.getInstance();
        // Snapshot of the current preferences that becomes the entry for the chosen slot; number
        // must be 1 to 3.
        JSONObject nowPref = new JSONObject();
        
        try {
            // メイン項目上げ
            String[] mainArray = {"NOW_ADV_CHARACTER", PrefKeys.KEY_SCENARIO_TITLE, PrefKeys.KEY_CHAPTER};
            // Each key has its own catch, so a failed put skips only that key. put with a null
            // value removes the mapping, so unset preferences are left out rather than stored as
            // null.
            for(int i=0; i<mainArray.length;i++) {
                try{
                    nowPref.put(mainArray[i], config.getPref(mainArray[i]));
                } catch(JSONException e2){}
            }

            // プリファレンス
            String[] prefArray = {
                    PrefKeys.KEY_PREF_1,
                    PrefKeys.KEY_PREF_2,
                    PrefKeys.KEY_PREF_3,
                    PrefKeys.KEY_PREF_4,
                    PrefKeys.KEY_PREF_5,
                    PrefKeys.KEY_PREF_6,
                    PrefKeys.KEY_PREF_7,
                    PrefKeys.KEY_PREF_8,
                    PrefKeys.KEY_PREF_9,
                    PrefKeys.KEY_PREF_10,
                    PrefKeys.KEY_PREF_11,
                    PrefKeys.KEY_PREF_12
            };

            for(int i=0; i<prefArray.length;i++) {
                try{
                    nowPref.put(prefArray[i], config.getPref(prefArray[i]));
                } catch(JSONException e2){}
            }

            // メール関連
            String[] mailPref = {
                    "pref_key_mail_acquisition_screen"
                    , "pref_key_mail_auth_code"
                    , "pref_key_mail_id"
                    , "pref_key_mail_character_id"
                    , "pref_key_mail_scenairo_id"
                    , "pref_key_mail_adv_name"
                    , "pref_key_mail_title"
                    , "pref_key_mail_recive_time"
                    , "pref_key_mail_send_name"
            };

            for(int i=0; i<mailPref.length;i++) {
                try{
                    nowPref.put(mailPref[i], config.getPref(mailPref[i]));
                } catch(JSONException e2){}
            }
            
            // レイヤー
            int cnt = Integer.parseInt(AppConfig.getInstance(config.getContext()).getString("layer_count"));
            List<String> layerName = PrefKeys.layerNameKeys(cnt);
            List<String> layerText = PrefKeys.layerTextKeys(cnt);
            List<String> layerChar = PrefKeys.layerCharKeys(cnt);
            List<String> layerSlot = PrefKeys.layerSlotKeys(cnt);
            // The other three lists are indexed by the size of the name list, so each needs at
            // least that many entries. A JSONException here ends the snapshot early.
            for(int i=0; i<layerName.size(); i++) {
                nowPref.put(layerName.get(i), config.getPref(layerName.get(i)));
                nowPref.put(layerChar.get(i), config.getPref(layerChar.get(i)));
                nowPref.put(layerSlot.get(i), config.getPref(layerSlot.get(i)));
                nowPref.put(layerText.get(i), config.getPref(layerText.get(i)));
            }

            if(SmapBaseActivity.isSoundType(GlobalPreferences.getInstance().getContext())){
                // サウンド系
                for(int i = 0; i < PrefKeys.SOUND_KEYS_1.length; i++){
                    nowPref.put(PrefKeys.SOUND_KEYS_1[i], config.getPref(PrefKeys.SOUND_KEYS_1[i]));
                    nowPref.put(PrefKeys.SOUND_KEYS_2[i], config.getPref(PrefKeys.SOUND_KEYS_2[i]));
                    nowPref.put(PrefKeys.SOUND_KEYS_3[i], config.getPref(PrefKeys.SOUND_KEYS_3[i]));
                    nowPref.put(PrefKeys.SOUND_KEYS_4[i], config.getPref(PrefKeys.SOUND_KEYS_4[i]));
                    nowPref.put(PrefKeys.SOUND_KEYS_5[i], config.getPref(PrefKeys.SOUND_KEYS_5[i]));
                }
            }

            // パラメータ
            // exp_paramがあるかチェック
            try {
                // Stored as a nested object; a value that does not parse as a JSON object is
                // replaced with an empty one.
                JSONObject param = new JSONObject(config.getPref("exp_params"));
                nowPref.put("exp_params", param);
            } catch(JSONException e1) {
                // なければ新規作成
                nowPref.put("exp_params", new JSONObject());
            }

            //  自動セーブフラグ
            try {
                JSONObject param = new JSONObject(config.getPref("pref_key_auto_save"));
                nowPref.put("pref_key_auto_save", param);
            } catch(JSONException e1) {
                // なければ新規作成
                nowPref.put("pref_key_auto_save", new JSONObject());
            }

            // An empty array is filled out to three entries, with null in the other slots so that
            // isNull shows them as empty; choosing slot 2 gives [null, snapshot, null]. A
            // non-empty array only has index number - 1 replaced.
            bookmarks = bookmarks == null ? new JSONArray() : bookmarks;
            if(bookmarks == null || bookmarks.length() == 0) {
                // スロット作成
                for(int i = 0;i < 3;i++) {
                    // 選択スロットにPreferencesを保存
                    if(i == number-1)
                        bookmarks.put(i, nowPref);
                    else
                        bookmarks.put(i, null);
                }
            } else {
                // 選択スロットにPreferencesを保存
                bookmarks.put(number-1, nowPref);
            }
        } catch(JSONException ex) {
            // After a JSONException, the steps below still run with whatever the array holds at
            // that point.
            ex.printStackTrace();
        }

        // One timestamp serves both the stored date and the upload, so they carry the same value.
        long now = System.currentTimeMillis(); 

        SgpApplication application = (SgpApplication)GlobalPreferences.getInstance().getContext().getApplicationContext();
        String termId = application.getTermId();
        SgpLog.debug(TAG, "saveScene termId = " + termId);
        // The application's term id is stored alongside the array and the date.
        ScenarioPrefs.getInstance().setBookmarkTermId(termId);

        ScenarioPrefs.getInstance().setBookmarkArray(bookmarks);
        ScenarioPrefs.getInstance().setBookmarkDate(String.valueOf(now));

        BookmarkUploader uploader = new BookmarkUploader(config.getContext());
        uploader.uploadBookmarks(null, bookmarks, String.valueOf(now));

        // Opens at most one completion window: it is drawn one depth level higher and linked
        // through LayerTraverser.link to the node after the traverser's tail.
        if(!sceneManager.hasAncestor(SaveCompleteScene.class.getSimpleName())) {
            // Save complete ウィンドウ開く
            LayerNode scene = new SaveCompleteScene(this);
            scene.setOwner(new FadeEffect(scene));
            scene.setDepth(scene.getDepth()+1);
            LayerTraverser.link(sceneManager.getTail().getNext(), scene);
        }
    }
    
    public void finish() {
        // Starts the exit by making a SlideEffect this node's owner. Nothing is released here;
        // that happens in onRemove.
        this.setOwner(new SlideEffect(this));
    }
    
    @Override
    public void onRemove() {
        if(this.buttons != null) {
            // Dropping the controller makes later update calls return before any selection is
            // handled.
            buttons.clear();
            buttons = null;
        }
        System.gc();
    }
    
    @Override
    public boolean isChainActive() {
        return true;
    }

    /**
     * Works like saveBookmarks but uses the in-memory array and also records the term id. The
     * upload goes out before the local write.
     */
    public void syncBookmarks() {
        long now = System.currentTimeMillis(); 

        // bookmark更新
        BookmarkUploader uploader = new BookmarkUploader(GlobalPreferences.getInstance().getContext());
        uploader.uploadBookmarks(null, bookmarks, String.valueOf(now));

        SgpApplication application = (SgpApplication)GlobalPreferences.getInstance().getContext().getApplicationContext();
        String termId = application.getTermId();
        SgpLog.debug(TAG, "updateLocalBookmarkToServer termId = " + termId);
        ScenarioPrefs.getInstance().setBookmarkTermId(termId);
        ScenarioPrefs.getInstance().setBookmarkArray(bookmarks);
        ScenarioPrefs.getInstance().setBookmarkDate(String.valueOf(now));        

    }    
 
    public void restoreBookmarks(){
        // オリジナルバックアップから戻す
        // The server copy is stored with its term id and date, as when only the server has bookmarks.
        bookmarks = savedBookmarks.getBookmarks();
        ScenarioPrefs.getInstance().setBookmarkArray(bookmarks);
        ScenarioPrefs.getInstance().setBookmarkTermId(savedBookmarks.getTermId());
        ScenarioPrefs.getInstance().setBookmarkDate(String.valueOf(savedBookmarks.getBookmarkDate()));
    }
}
