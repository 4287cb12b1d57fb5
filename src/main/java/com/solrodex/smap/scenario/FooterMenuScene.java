/*
 * Draws a four-button footer strip at the bottom of the screen and, on selection, opens or closes
 * a history (backlog) scene or a bookmark scene in the shared layer chain, or hands off to the
 * current activity for the my-page and menu actions. setUpButtons lays the buttons out from the
 * display width scaled against a 640 base, and stores the panel bitmap's height in ScenarioPrefs
 * as the break index that draw and update use as the strip height. Each draw looks at the front
 * node of the chain to set every button's enabled state and to decide whether the footer is
 * painted at all. update then acts on the SelectionController's selected id and clears pointers
 * that land inside the visible strip.
 */
package com.solrodex.smap.scenario;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.scenario.bookmark.BookmarkScene;
import com.solrodex.smap.scenario.bookmark.SaveCompleteScene;
import com.solrodex.smap.scenario.bookmark.TextScrollView;
import com.solrodex.smap.scenario.view.ChainNode;
import com.solrodex.smap.scenario.view.effect.FadeEffect;
import com.solrodex.smap.scenario.resources.BitmapLoader;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.resources.LayerNode;
import com.solrodex.smap.scenario.resources.LayerTraverser;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;
import com.solrodex.smap.scenario.resources.SelectionController;
import com.solrodex.smap.scenario.widget.StateButton;
import com.solrodex.smap.support.GlobalPreferences;

/**
 * フッター部分のパネルの描画と、シーンを開くアクションをハンドルする。<br>
 */
public class FooterMenuScene extends LayerNode {
  /** ロガー識別用タグ */
  static final String TAG = FooterMenuScene.class.getSimpleName();

  /** レイヤー管理 */
  private SelectionController layers;
  /** フッターのボタン */
  private StateButton bookmarkButton;
  private StateButton historyButton;
  private StateButton mypageButton;
  private StateButton menuButton;

  /** シーンを管理するためのホルダークラス */
  private LayerTraverser sceneManager = null;
  /** 各シーンが開いていてフッタを非表示にしているか */
  private boolean touchSuppressed = false;

  /**
   * コンストラクタ。
   * @param lc 子シーンの開閉状況管理用のインスタンス
   */
  public FooterMenuScene(LayerTraverser lc) {
    sceneManager = lc;
    // Buttons are built at construction time; because setUpButtons is public, calling it again
    // replaces the whole SelectionController with fresh buttons.
    setUpButtons();
  }

  /**
   * backlogシーンを出すアクション。<br>
   * すでに同シーンが存在する場合は閉じる。
   */
  private void openHistoryScene() {
    // ブックマークシーンが開いていたら閉じる
    BookmarkScene book = (BookmarkScene)sceneManager.findAncestor(BookmarkScene.class.getSimpleName());
    // Before toggling history, the bookmark and save-complete scenes are finished so that this
    // method does not leave them open alongside the backlog.
    if (book != null) book.finish();
    // ブックマークセーブシーンが開いていたら閉じる
    SaveCompleteScene save = (SaveCompleteScene)sceneManager.findAncestor(SaveCompleteScene.class.getSimpleName());
    if (save != null) save.finish();

    // backlogシーンが開いていなかったら開く
    if (!sceneManager.hasAncestor(TextScrollView.class.getSimpleName())) {
      // New scene wrapped in a fade effect and drawn one depth above its default, attached as the
      // front-most layer.
      LayerNode set = new TextScrollView();
      set.setOwner(new FadeEffect(set));
      set.setDepth(set.getDepth() + 1);
      LayerTraverser.link(sceneManager.getTail().getNext(), set);
    } else {
      // 既に開いていた場合は閉じる
      TextScrollView scr = (TextScrollView)sceneManager.findAncestor(TextScrollView.class.getSimpleName());
      // A second press while the backlog is open closes it through its close action rather than
      // finish().
      scr.showCloseAction();
    }
  }

  /**
   * Mirrors openHistoryScene: it closes the backlog and the save-complete scene, then either adds
   * a BookmarkScene sharing this chain at the front or finishes the one already open.
   */
  private void openBookmarkScene() {
    // backlogシーンが開いていたら閉じる
    TextScrollView back = (TextScrollView)sceneManager.findAncestor(TextScrollView.class.getSimpleName());
    if (back != null) back.showCloseAction();
    // ブックマークセーブシーンが開いていたら閉じる
    SaveCompleteScene save = (SaveCompleteScene)sceneManager.findAncestor(SaveCompleteScene.class.getSimpleName());
    if (save != null) save.finish();

    // ブックマークシーンが開いていなかったら開く
    if (!sceneManager.hasAncestor(BookmarkScene.class.getSimpleName())) {
      LayerNode set = new BookmarkScene(sceneManager);
      set.setOwner(new FadeEffect(set));
      set.setDepth(set.getDepth() + 1);
      LayerTraverser.link(sceneManager.getTail().getNext(), set);
    } else {
      // 既に開いていた場合は閉じる
      BookmarkScene book = (BookmarkScene)sceneManager.findAncestor(BookmarkScene.class.getSimpleName());
      book.finish();
    }
  }

  private boolean isMenuDisabled() {
    // Returning false means the history and bookmark checks depend only on chain state and the
    // prologue flag.
    return false;
  }

  /**
   * フッター部分の背景とボタンの設定。
   */
  public void setUpButtons() {
    SgpLog.info(TAG, "initialize");
    BitmapLoader loader = BitmapLoader.getInstance();
    float s;

    // A new controller on every call; the ids 1 to 4 added below are the ones update switches on.
    layers = new SelectionController();

    // ①フッターパネルの背景画像取得
    Bitmap pnl = loader.loadBitmap("commons/x00_01_footer_android.png");
    // The panel height becomes the break index, the height of the footer strip used by draw and by
    // update's touch test.
    ScenarioPrefs.getInstance().setBreakIndex(pnl.getHeight());
    // ②サイズ取得
    s = (float)(GlobalPreferences.getInstance().getState() * 1.0f) / (float)640.0f;/* 基準幅640に対する画面幅の拡大率 */
    int bpy = getScreenHeight() - pnl.getHeight();// ③フッタボタンのy座標
    // Vertically centers the scaled 80-pixel-high button in the panel; with a 160-pixel panel and
    // s = 1.6875, (160 - 135) / 2 = 12.
    int ypos = (pnl.getHeight() - (int)((float)80 * s)) / 2;
    int width = (int)((float)110 * s);// ④ボタンの幅
    int height = (int)((float)80 * s);// ⑤ボタンの高さ
    // Splits the leftover width into five equal gaps around four buttons; at 1080 wide, width =
    // 185, so mp = (1080 - 740) / 5 = 68 and the buttons start at x = 68, 321, 574 and 827.
    int mp = (GlobalPreferences.getInstance().getState() - width*4)/5;// ⑥ボタンの配置間隔
    historyButton = new StateButton(mp * 1 + width * 0, bpy + ypos, width, height);
    historyButton.setImage(0, loader.loadBitmapScaled("commons/x00_01_history_android.png", s));
    historyButton.setImage(1, loader.loadBitmapScaled("commons/x00_01_history_on_android.png", s));
    // Until the common prologue is marked read, buttons 2 to 4 get the disabled image for both
    // states, so pressing them shows no change.
    if (GlobalPreferences.getInstance().getPref("isCommonPrologue")
        .equals("true")) {
      bookmarkButton = new StateButton(mp * 2 + width * 1, bpy + ypos, width, height);
      bookmarkButton.setImage(0, loader.loadBitmapScaled("commons/x00_01_bookmark_android.png", s));
      bookmarkButton.setImage(1, loader.loadBitmapScaled("commons/x00_01_bookmark_on_android.png", s));
      mypageButton = new StateButton(mp * 3 + width * 2, bpy + ypos, width, height);
      mypageButton.setImage(0, loader.loadBitmapScaled("commons/x00_01_mypage_android.png", s));
      mypageButton.setImage(1, loader.loadBitmapScaled("commons/x00_01_mypage_on_android.png", s));
      menuButton = new StateButton(mp * 4 + width * 3, bpy + ypos, width, height);
      menuButton.setImage(0, loader.loadBitmapScaled("commons/x00_01_menu_android.png", s));
      menuButton.setImage(1, loader.loadBitmapScaled("commons/x00_01_menu_on_android.png", s));
    } else {
      bookmarkButton = new StateButton(mp * 2 + width * 1, bpy + ypos, width, height);
      bookmarkButton.setImage(0, loader.loadBitmapScaled("commons/x00_01_bookmark_disabled_android.png", s));
      bookmarkButton.setImage(1, loader.loadBitmapScaled("commons/x00_01_bookmark_disabled_android.png", s));
      mypageButton = new StateButton(mp * 3 + width * 2, bpy + ypos, width, height);
      mypageButton.setImage(0, loader.loadBitmapScaled("commons/x00_01_mypage_disabled_android.png", s));
      mypageButton.setImage(1, loader.loadBitmapScaled("commons/x00_01_mypage_disabled_android.png", s));
      menuButton = new StateButton(mp * 4 + width * 3, bpy + ypos, width, height);
      menuButton.setImage(0, loader.loadBitmapScaled("commons/x00_01_menu_disabled_android.png", s));
      menuButton.setImage(1, loader.loadBitmapScaled("commons/x00_01_menu_disabled_android.png", s));

    }

    // ⑦フッター背景
    StateButton pbe = new StateButton(0, getScreenHeight() - pnl.getHeight(), width, height + 5);
    pbe.setImage(0, pnl);

    // The history button is added first with id 1; the ids must stay in step with the cases in
    // update and the findItem calls in draw.
    layers.addItem(1, historyButton);
    layers.addItem(2, bookmarkButton);
    layers.addItem(3, mypageButton);
    layers.addItem(4, menuButton);
  }


  /**
   * フッター部分の背景画像をまず描画し、その後ボタン類の描画。<br>
   * まず各シーンが閉じているか確認し、各ボタンに有効状態をセットする。
   */

  @Override
  public void draw(CanvasPainter c, PointF pos) {
    Paint paint = new Paint();
    paint.setColor(Color.BLACK);
    paint.setTypeface(Typeface.SERIF);

    // The destination rectangle is built as (l, t, l + r, t + b), so r acts as a width and b as a
    // height, and the panel covers the strip from screenHeight - breakIndex to the bottom.
    int l = (int)(0 + pos.x);// （表の左上ｘ座標）l
    int t = getScreenHeight() - ScenarioPrefs.getInstance().getBreakIndex();
    int r = getScreenWidth();
    int b = ScenarioPrefs.getInstance().getBreakIndex();

    boolean hd = false;
    boolean nh = false;
    boolean in = false;

    // hd is true when the chain has no layer (the front-most node is the head sentinel); otherwise
    // nh and in come from the front layer's owner and enabled state.
    ChainNode nd = sceneManager.getTail().getNext();
    hd = sceneManager.isHead(nd);
    if (!hd) {
      LayerNode ld = (LayerNode)nd;
      nh = ld.getOwner() == null;
      in = ld.isEnabled();
    } else {
      // With an empty chain in stays true, so further down the footer is not painted and
      // touchSuppressed is set.
      nh = false;
      in = true;
    }

    boolean idle_bmsave = false;
    boolean bl_idle = false;
    String common_prologue = GlobalPreferences.getInstance().getPref("isCommonPrologue");

    // The prologue flag gates bookmark, my page and menu; history does not depend on it.
    idle_bmsave = common_prologue.equals("true");

    StateButton back = (StateButton)layers.findItem(1);
    back.setEnabled(isHistoryEnabled(hd, nh, in));
    StateButton bm = (StateButton)layers.findItem(2);
    bm.setEnabled(isBookmarkEnabled(hd, nh, in, idle_bmsave));
    StateButton my = (StateButton)layers.findItem(3);
    bl_idle = idle_bmsave;
    // My page and menu follow only the prologue flag, whatever layer is in front.
    my.setEnabled(bl_idle);

    StateButton me = (StateButton)layers.findItem(4);
    bl_idle = idle_bmsave;
    me.setEnabled(bl_idle);

    // The footer is painted only when the front layer is disabled; touchSuppressed false then lets
    // update clear pointers that fall on the strip.
    if (!in) {
      touchSuppressed = false;
      // The panel bitmap is requested from the loader on every draw rather than kept from
      // setUpButtons.
      Bitmap pnl = BitmapLoader.getInstance().loadBitmap("commons/x00_01_footer_android.png");
      c.drawBitmapScaled(pnl,
          new Rect(0, 0, pnl.getWidth(), pnl.getHeight()), new Rect(l, t, l + r, t + b), paint);
      layers.drawChildren(c, pos);
    } else {
      // 各シーンが開いていたら、フッタを一時的に非表示にする
      touchSuppressed = true;
    }
  }

  /**
   * 各ボタンの選択状況をハンドルする。
   */
  @Override
  public boolean update(CanvasPainter c) {
    // onHold runs first so getSelectedId reflects the current touch; ids other than 1 to 4 fall
    // through the switch without action.
    layers.onHold(c);

    switch (layers.getSelectedId()) {
      case 1:
        if (historyButton.isEnabled()) {
          openHistoryScene();
          // After opening or closing a scene the painter is disabled, just as in the bookmark
          // case.
          c.setEnabled(false);
        }
        break;
      case 2:
        if (bookmarkButton.isEnabled()) {
          openBookmarkScene();
          c.setEnabled(false);
        }
        break;
      case 3:
        if (mypageButton.isEnabled()) {
          // The current activity must be a StartActivity here, since it is cast and finished right
          // after my page is started.
          StartActivity m = (StartActivity)StartActivity.getCurrentActivity();
          m.startMypage(null);
          m.finish();
        }
        break;
      case 4:
        if (menuButton.isEnabled()) {
          ((SmapBaseActivity)StartActivity.getCurrentActivity()).startMenu(null);
        }
        break;
    }

    // Only while the footer is painted, a pointer inside the strip (top at screenHeight -
    // breakIndex, height breakIndex) has the painter's pointers cleared.
    if (!touchSuppressed &&
        c.isPointerInside(0.0F, getScreenHeight() - ScenarioPrefs.getInstance().getBreakIndex(),
            getScreenWidth(), ScenarioPrefs.getInstance().getBreakIndex())) {
      c.clearPointers();
    }

    // Reports true when no footer button is hovered.
    return !layers.hasHovered();
  }

  public boolean isHistoryEnabled(boolean hd, boolean nh, boolean in) {
    // History needs a front layer (chain not empty) that has no owner and is not enabled.
    return !isMenuDisabled() && !hd && nh && !in;
  }

  public boolean isBookmarkEnabled(boolean hd, boolean nh, boolean in, boolean idle_bmsave) {
    // Same rule as history, with the extra condition that the common prologue has been read.
    return !isMenuDisabled() && !hd && nh && !in && idle_bmsave;
  }

  // backlogシーンが開いていれば閉じる
  public boolean closeHistoryScene() {
    // Returns true only when a backlog scene was found and asked to close.
    boolean scripts = false;
    TextScrollView s1 = (TextScrollView)this.sceneManager.findAncestor(TextScrollView.class.getSimpleName());
    if (s1 != null) {  // opened
      s1.showCloseAction();
      scripts = true;
    }
    return scripts;
  }

  // ブックマークシーンが開いていれば閉じる
  public boolean closeBookmarkScene() {
    // Returns true only when a bookmark scene was found and finished.
    boolean scripts = false;
    BookmarkScene s1 = (BookmarkScene)this.sceneManager.findAncestor(BookmarkScene.class.getSimpleName());
    if (s1 != null) {  // opened
      s1.finish();
      scripts = true;
    }
    return scripts;
  }

  @Override
  public void onRemove() {
    // After removal sceneManager is null, so the open and close methods must not be called on this
    // instance again.
    this.sceneManager = null;
  }
}
