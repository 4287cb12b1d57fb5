/*
 * Shows a full-screen confirmation after a bookmark save, with one OK button that closes both this
 * window and the BookmarkScene that opened it. init centres the button, sizes the background
 * scroller and starts a BookmarkFetcher. The fetcher's SaveCompleteListener writes the fetched
 * array into ScenarioPrefs. update polls the button each frame.
 */
package com.solrodex.smap.scenario.bookmark;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.content.BookmarkFetcher;
import com.solrodex.smap.scenario.view.FlickScroller;
import com.solrodex.smap.scenario.view.effect.SlideEffect;
import com.solrodex.smap.scenario.resources.BitmapLoader;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.resources.LayerNode;
import com.solrodex.smap.scenario.resources.SelectionController;
import com.solrodex.smap.scenario.widget.StateButton;
import com.solrodex.smap.support.GlobalPreferences;

public class SaveCompleteScene extends LayerNode {
    private SelectionController buttons;
    private FlickScroller background;
    private BookmarkScene parentScene = null;
    BookmarkFetcher.Listener listener = new SaveCompleteListener(this);
    
    public SaveCompleteScene(BookmarkScene scene) {
        super();
        // init runs before parentScene is assigned; update uses parentScene, so the constructor
        // must finish before the first update.
        this.init();
        this.parentScene = scene;
    }
    
    public void init() {
        if(buttons == null) {
            buttons = new SelectionController();
            
            Bitmap bmBtnBack = BitmapLoader.getInstance().loadBitmapFitted("commons/x00_01_btn_ok.png", GlobalPreferences.getInstance().getState()/3, GlobalPreferences.getInstance().getMode());
            
            // Centres the button in a getState() by getMode() area; for example, a width of 900
            // with a 300 px bitmap gives x = 450 - 150 = 300.
            int bmBackX = GlobalPreferences.getInstance().getState()/2 - bmBtnBack.getWidth()/2;
            int bmBackY = GlobalPreferences.getInstance().getMode()/2 - bmBtnBack.getHeight()/2;
            
            // 戻る
            buttons.addItem(4, new StateButton(bmBackX, bmBackY, bmBtnBack.getWidth(), bmBtnBack.getHeight()));
        }
        // Has to run after the button exists, because it casts findItem(4).
        this.updateImages();
        
        // 背景スクロール
        float h = PrefKeys.SCREEN_HEIGHT;
        background = new FlickScroller();
        // As in BookmarkScene, h equals SCREEN_HEIGHT, so the scroll size and offset are both 0.
        background.setSize(0, (int)(h - PrefKeys.SCREEN_HEIGHT));
        background.setBounds(new Rect(0, 72, PrefKeys.SCREEN_WIDTH, PrefKeys.SCREEN_HEIGHT - 108));
        background.reset(new PointF(0.0f, h - PrefKeys.SCREEN_HEIGHT));

        // Reads back the bookmarks just uploaded (AsyncTasks run in order, so after the upload).
        new BookmarkFetcher(GlobalPreferences.getInstance().getContext()).fetchBookmarks(listener);
    }
    
    @Override
    public void draw(CanvasPainter pntr, PointF point) {
        int ox = (int)point.x;
        int oy = (int)point.y;
        Rect r = new Rect(ox, oy, ox + PrefKeys.SCREEN_WIDTH, oy + PrefKeys.SCREEN_HEIGHT);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        // Fully opaque, so nothing underneath shows through.
        p.setAlpha(ALPHA_FULL);
        pntr.drawRectArea(r, p);
        
        String msg = "Data saved successfully!";
        
        // メッセージ表示
        pntr.drawStringCenteredSized(msg, ox + PrefKeys.SCREEN_WIDTH/2, oy + GlobalPreferences.getInstance().getMode()/4, null, 0, (1.0f * GlobalPreferences.getInstance().getMode()/27));
        
        if(buttons != null) {
            this.buttons.drawChildren(pntr, point);
        }
    }
    
    @Override
    public boolean update(CanvasPainter pntr) {
        if(background != null) {
            background.update(pntr, null);
        }
        
        if(buttons != null) {
            buttons.onHold(pntr);
        }
        
        if(buttons != null && buttons.getSelectedId() == 4) {
            // Both scenes start sliding out in the same frame, so OK also closes the slot picker.
            this.finish();
            parentScene.finish();
        }
        return false;
    }
    
    protected void updateImages() {
        BitmapLoader bml = BitmapLoader.getInstance();
        StateButton sel = (StateButton)buttons.findItem(4);
        // The normal and pressed states show the same image, which is loaded once for each state.
        sel.setImage(0, bml.loadBitmapFitted("commons/x00_01_btn_ok.png", GlobalPreferences.getInstance().getState()/3, GlobalPreferences.getInstance().getMode()));
        sel.setImage(1, bml.loadBitmapFitted("commons/x00_01_btn_ok.png", GlobalPreferences.getInstance().getState()/3, GlobalPreferences.getInstance().getMode()));
    }
    
    public void finish() {
        this.setOwner(new SlideEffect(this));
    }
    
    @Override
    public void onRemove() {
        if(this.buttons != null) {
            buttons.clear();
            buttons = null;
        }
        System.gc();
    }
    
    @Override
    public boolean isChainActive() {
        return true;
    }
}
