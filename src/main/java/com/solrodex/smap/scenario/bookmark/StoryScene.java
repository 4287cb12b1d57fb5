/*
 * Runs a scenario scene that reveals script text line by line, driven by the ScriptReader
 * singleton and the shared GlobalPreferences store. Each frame, update() first replays a saved
 * position if one is pending, then holds the reader while queued screen effects run, resolves an
 * open choice menu, reads the next lines and turns taps into reveal, advance or auto-mode toggles.
 * draw() then paints the background, layers, name and message windows, the revealed part of the
 * text, the effects, the menu and the auto button. Both passes share currentLine, charsShown, the
 * scroll and blink tweens and the messageHidden flag. initialize() must run first, because it
 * builds the rectangles and the effect queue that both passes read.
 */
package com.solrodex.smap.scenario.bookmark;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.scenario.view.ChainNode;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.effect.EffectBase;
import com.solrodex.smap.scenario.effect.EffectFactory;
import com.solrodex.smap.scenario.resources.BitmapLoader;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.resources.LayerNode;
import com.solrodex.smap.scenario.resources.ScenarioDatabase;
import com.solrodex.smap.scenario.resources.ScriptReader;
import com.solrodex.smap.scenario.tree.NodeGroup;
import com.solrodex.smap.scenario.tree.SortedNodeList;
import com.solrodex.smap.scenario.effect2.SlideImageEffect;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.HashMap;
import java.util.List;

public class StoryScene extends LayerNode {
    static final String TAG = StoryScene.class.getSimpleName();

    /**
     * Only one of these is drawn as the auto button: onButtonBitmap while painter.isEnabled() is
     * true, offButtonBitmap otherwise.
     */
    private Bitmap offButtonBitmap;
    private Bitmap onButtonBitmap;
    /**
     * First set in initialize() as scaling × 98, where it places the message window; draw() later
     * overwrites it with the footer bitmap's height.
     */
    private int footerHeight;
    private Rect textWindowRect;
    private Rect nameWindowRect;
    private Rect menuButtonRect;
    private ChoiceMenu choiceMenu = null;
    /**
     * Set when an effect is queued; once the effect queue drains, update() readies the reader,
     * applies the hide codes and clears this flag.
     */
    private boolean screenEffectPending = false;
    /**
     * Snapshot of messageHidden taken at the start of each update(); draw() skips the windows when
     * either flag is set.
     */
    private boolean wasAutoMode = false;
    private boolean messageHidden = false;
    private Rect nextArrowRect;
    /**
     * Flipped each time scrollTimer finishes, so true means the window has scrolled out of view;
     * draw() then hides it unless a tween is running.
     */
    private boolean scrollingUp = false;
    /**
     * Recomputed on every draw(); true while at least one layer's slide motion is still running at
     * the current frame time.
     */
    private boolean anyChoiceHidden;
    private RectTween scrollTimer;
    private RectTween blinkTimer;
    /**
     * Blink window in frames. Two startIdleAnimation() calls within this span start the scroll-out
     * tween.
     */
    private int blinkDuration = 18;
    /**
     * Text of the last line handled; update() resets charsShown only when a newly read line's text
     * differs from this.
     */
    private String lastText = "";
    private boolean resumePending = false;
    /**
     * 0/1 flags. A pointer down inside the menu button sets pressed; a pointer down outside it
     * sets released. The pointer-up handling in update() reads both.
     */
    private int buttonPressed = 0;
    private int buttonReleased = 0;
    private float fontSize = 0;
    private int textLeftPadding = 0;
    private int lineSpacing = 0;
    private int textWrapWidth = 0;
    /**
     * Revealed character count, kept as a float so speed multipliers below 1 accumulate across
     * frames; readers floor it before slicing the text.
     */
    private float charsShown = 0;
    private Bitmap goButtonBitmap;
    /**
     * Set after a choice is taken, so the next getLine() call blanks the question text to a single
     * space.
     */
    private boolean choiceDisplayPending = false;
    private int lineCount = 0;
    /**
     * Effect code of the last queued screen effect. 0 means none; update() shows the message for
     * 3, 6 and 7, and hides it for 2, 8 and 9.
     */
    private int lastCommandType = 0;
    private NodeGroup effectQueue;
    private ScriptReader.ScenarioScript currentLine;

    public StoryScene() {
        SgpLog.debug(TAG, "StoryScene コンストラクタ to initialize");
        initialize();
    }

    /**
     * Greedy word wrap. It splits on spaces and grows a line while startX plus its measured width
     * stays within targetX. On overflow it emits the held line and starts a new one with the word.
     * Every output line keeps a trailing space and ends in "\n". Example: for "aa bb cc" where
     * only two words fit, "aa bb cc " overflows at cc, so it emits "aa bb \n", then "cc \n"
     * because cc is the last word. A word wider than the area sits alone on a line and is not
     * split.
     */
    private String wrapText(String text, Paint paint, int startX, int targetX) {
        String result = "";
        String[] wordList = text.split(" ");
        String line = "";
        for (int j = 0; j < wordList.length; j++) {
            String heldword = line + wordList[j] + " ";
            if (startX + paint.measureText(heldword) > targetX) {
                if (line.length() > 0) {
                    result = result + line + "\n";
                }
                line = wordList[j] + " ";
                String temp = wordList[j] + " ";
                if (j == wordList.length - 1) {
                    result = result + temp + "\n";
                }
            } else {
                if (j == wordList.length - 1) {
                    result = result + heldword + "\n";
                } else {
                    line = heldword;
                }
            }
        }
        return result;
    }

    /**
     * Bounds are inclusive, the rectangle is shifted by x and y, and pointer coordinates are
     * truncated to int; a null pointer never hits.
     */
    private boolean hitTest(Rect rect, PointF pointf, int x, int y) {
        return pointf != null &&
            rect.left + x <= (int) pointf.x &&
            rect.right + x >= (int) pointf.x &&
            rect.top + y <= (int) pointf.y &&
            rect.bottom + y >= (int) pointf.y;
    }

    /**
     * Replays a saved effect with duration 0 while resuming. Clearing the line's effect code keeps
     * update() from queuing it a second time, and the pending flag makes update() ready the reader
     * once the effect is done.
     */
    private void startScreenEffect() {
        screenEffectPending = true;
        lastCommandType = currentLine.getScreenEffect();
        EffectBase screenEffect = EffectFactory.create(lastCommandType, 0);
        screenEffect.setColor(currentLine.getScreenColor());
        screenEffect.setFinished(true);

        currentLine.setScreenEffect(0);
        effectQueue.append(screenEffect);
    }

    private void startScrollTimer(long time) {
        // Does nothing while a tween is running or the window is already out of view, so repeated
        // moves start only one scroll.
        if (scrollTimer != null || scrollingUp) return;
        // スクロールイン
        buttonReleased = 0;
        buttonPressed = 0;
        scrollTimer = new RectTween();
        // Animates the y offset from 0 to BASE_HEIGHT − nameWindowRect.top over 10 frames, which
        // moves the window by at least its height below its top.
        scrollTimer.setTime(time, RectTween.framesToMillis(10));
        scrollTimer.setRangeXY(0, PrefKeys.BASE_HEIGHT - nameWindowRect.top);
    }

    /**
     * Reveals the whole current text and lets the reader move on at once; update() calls this on
     * every frame while auto mode is on.
     */
    private void skipToNextLine() {
        if (currentLine != null && currentLine.getText() != null) {
            charsShown = currentLine.getText().length(); // 表示文字数をテキスト長にする
        }
        ScriptReader.getInstance().clearWaitTimer();
        ScriptReader.getInstance().setReady(true);
    }

    /**
     * Handles a tap outside the menu button. Paused lines and empty text are ignored. For a partly
     * revealed line, the first tap completes it; for example, with length 20 and charsShown 7.6,
     * the floor is 7 < 20, so charsShown becomes 20. A tap on a fully revealed line advances the
     * reader. If the window is out of view and auto mode is off, the tap starts the tween that
     * brings it back instead.
     */
    private void handleTapAdvance(CanvasPainter painter) {

        if (currentLine != null && !currentLine.isPaused()) {
            lastText = currentLine.getText() == null ? "" : currentLine.getText();
            if (currentLine.getText() != null && currentLine.getText().length() > 0) {
            	int shownFloor = (int)Math.floor(charsShown);
            	if (currentLine.getText().length() > shownFloor) {
                    // メッセージ途中の場合は文字数をセット.
                	charsShown = currentLine.getText().length();
	            } else {
	            	// メッセージを表示し終えている場合は次へ進む.
                    if (scrollingUp && !painter.isEnabled()) {
                        startIdleAnimation(painter.getFrameTime());
                    } else {
                        ScriptReader.getInstance().clearWaitTimer();
                        ScriptReader.getInstance().setReady(true);
                    }
                }
            }
        }
    }

    /**
     * Re-wraps each "\n"-separated line wider than the text window minus 26 px on each side, and
     * returns the resulting line count. The text is written back only when some line wrapped. The
     * local fontSize shadows the field and is DEFAULT_TEXT_SIZE scaled by BASE_WIDTH / 480, so the
     * measuring can differ from the drawing size. split drops trailing empty strings, so "a\nb\n"
     * counts as 2 lines.
     */
    private int layoutLines() {
        int lineCount;
        String[] lines = currentLine.getText().split("\n");
        StringBuilder reformedText = new StringBuilder("");
        boolean wasWrapped = false;
        float fontSize = CanvasPainter.DEFAULT_TEXT_SIZE * (PrefKeys.BASE_WIDTH / 480.0f);

        // 幅を超える行は自動で折り返す。
        Paint paint = new Paint();
        paint.setColor(GlobalPreferences.getInstance().getStillCount());
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.SERIF);

        int startX = textWindowRect.left + 16 + 10;
        int targetX = textWindowRect.right - 16 - 10;

        for (int i = 0; i < lines.length; i++) {
            if (startX + paint.measureText(lines[i]) > targetX) {
                reformedText.append(wrapText(lines[i], paint, startX, targetX));
                wasWrapped = true;
            } else {
                reformedText.append(lines[i]).append("\n");
            }
        }
        if (wasWrapped) {
            currentLine.setText(reformedText.toString());
        }
        lineCount = currentLine.getText().split("\n").length;

        return lineCount;
    }

    /**
     * Returns line lineIndex of the full text when showAll is set, otherwise of the first
     * floor(charsShown) characters, or null past the last line. Example: text "abc\ndef" with
     * charsShown 5.2 gives substring "abc\nd", so index 1 is "d" and index 2 is null.
     */
    public String getLine(int lineIndex, boolean showAll) {
        int textDisplayLength;
        String[] lines = currentLine.getText().split("\n");
    	if (!showAll) {
    		int shownFloor = (int)Math.floor(charsShown);
            textDisplayLength = currentLine.getText().length() < shownFloor ? currentLine.getText().length() : shownFloor;
            lines = currentLine.getText().substring(0, textDisplayLength).split("\n");
        }
        String result = lines.length > lineIndex ? lines[lineIndex] : null;
        // After a choice, the line's text is replaced by a single space and returned once, then
        // the flag is cleared, so the question text disappears.
        if (choiceDisplayPending) {
            currentLine.setText(" ");
            result = currentLine.getText();
            if (result != null && result.length() == 1) {
                choiceDisplayPending = false;
                result = " ";
            }
        }
        return result;
    }

    public void initialize() {
        SgpLog.debug(TAG, "initialize");

    	// Each bitmap is recycled before being reloaded, so calling initialize() again does not
    	// keep the old pixel buffers.
    	if (offButtonBitmap != null) {
    		offButtonBitmap.recycle();
    		offButtonBitmap = null;
        }
        offButtonBitmap = BitmapLoader.getInstance().loadBitmapWithMapper("commons/x00_01_ff_off_android.png");
        if (onButtonBitmap != null) {
            onButtonBitmap.recycle();
            onButtonBitmap = null;
        }
        onButtonBitmap = BitmapLoader.getInstance().loadBitmapWithMapper("commons/x00_01_ff_on_android.png");
        if (goButtonBitmap != null) {
            goButtonBitmap.recycle();
            goButtonBitmap = null;
        }
        goButtonBitmap = BitmapLoader.getInstance().loadBitmapWithMapper("commons/x00_01_go_android.png");

        int buttonTop = 13;
        int buttonRight = 20;
        int buttonHeight = 50;
        int buttonWidth = 78;

        // getState() is used as the screen width throughout. For example, at 1280, scaling is 2
        // and footerHeight is 196.
        float scaling = GlobalPreferences.getInstance().getState() * 1.0f / 640.0f;
        footerHeight = (int) (scaling * 98.0f);
        GlobalPreferences pref = GlobalPreferences.getInstance();

        // Releases any earlier script before the preferences choose which file to load.
        if (ScriptReader.getInstance() != null) {
            ScriptReader.getInstance().release();
        }

        // With no saved script name, the start index from the scenario database is stored first,
        // so the load below always reads a stored name.
        if ("".equals(pref.getPref(PrefKeys.SCRIPT_FILE_KEY))) {
            pref.putPref(PrefKeys.SCRIPT_FILE_KEY, ScenarioDatabase.getInstance().readStartIndex());
        }
        ScriptReader.getInstance().loadScenarioFile(pref.getPref(PrefKeys.SCRIPT_FILE_KEY));
        ScriptReader.getInstance().setReadLine(0);

        effectQueue = new NodeGroup();

        scrollTimer = null;

        // A saved chapter flag makes the next update() run continueGame(); otherwise a new chapter
        // resets the mini-game try count.
        if ("true".equals(GlobalPreferences.getInstance().getPref(PrefKeys.CHAPTER_FLAG_KEY))) {
            setResumePending(true);
        } else {
            // チャプターを新規開始する場合、ミニゲームの挑戦回数をリセット
            GlobalPreferences.getInstance().putPref("MINIGAME_TRYCOUNT", "0");
        }

        int width = pref.getState();
        // getMode() serves as the screen height. At 1280×720 the message window spans y 202 to 514
        // (720 − 196 − 312 − 10, and 720 − 196 − 10).
        int messageTop = (int)(pref.getMode() - footerHeight - scaling * 156.0f - 10.0f);
        int messageBottom = pref.getMode() - footerHeight - 10;

        textWindowRect = new Rect(0, messageTop, width, messageBottom);
        // The name window sits just above the message window. At width 1280 the offset is 10 + 124
        // = 134, giving y 68 to 192.
        int nameWindowYOffset = 10 + (int)(scaling * 62.0f);
        nameWindowRect = new Rect(0, textWindowRect.top - nameWindowYOffset, width, textWindowRect.top - 10);

        // At width 1280: font about 47.4, left padding 32, line spacing 28, wrap width 1248.
        fontSize = width * 1.0f / 27.0f;
        textLeftPadding = width / 40;
        lineSpacing = width / 45;
        textWrapWidth = width - textLeftPadding;

        float scale = width * 1.0f / 640.0f;
        int scaledButtonTop = (int) (scale * buttonTop);
        int scaledButtonRight = (int) (scale * buttonRight);

        // The menu button is anchored to the top-right corner. At scale 2 it becomes Rect(1084,
        // 26, 1240, 126).
        menuButtonRect = new Rect(
            width - scaledButtonRight - (int) (scale * buttonWidth),
            scaledButtonTop,
            width - scaledButtonRight,
            scaledButtonTop + (int) (scale * buttonHeight));

        int borderSize = 0;
        float arrowWidth = width * 1.0f / 640.0f * 49.0f;
        float arrowHeight = width * 1.0f / 640.0f * 38.0f;

        // The next arrow sits at the message window's bottom-right corner. At width 1280 it is 98
        // × 76, so Rect(1182, 438, 1280, 514).
        nextArrowRect = new Rect(
            width - borderSize - (int) arrowWidth,
            messageBottom - (int) arrowHeight,
            width - borderSize,
            messageBottom);
    }

    /**
     * Returns at once if a tween is running. When the window is out of view, this starts a
     * 10-frame tween bringing the offset back to 0. Otherwise the first call starts the blink
     * timer, a call after it expires restarts it, and a call while it is still running starts the
     * scroll-out tween.
     */
    public void startIdleAnimation(long time) {
        if (scrollTimer != null) return;

        if (scrollingUp) {
            // スクロールアップ
            scrollTimer = new RectTween();
            scrollTimer.setTime(time, RectTween.framesToMillis(10));
            scrollTimer.setRangeXY(PrefKeys.BASE_HEIGHT - nameWindowRect.top, 0);
            return;
        }
        if (blinkTimer == null) {
            blinkTimer = new RectTween();
            blinkTimer.setTime(time, RectTween.framesToMillis(blinkDuration));
        } else if (blinkTimer.isDone(time)) {
            blinkTimer.setTime(time, RectTween.framesToMillis(blinkDuration));
        } else {
            // スクロールイン
            scrollTimer = new RectTween();
            scrollTimer.setTime(time, RectTween.framesToMillis(10));
            scrollTimer.setRangeXY(0, PrefKeys.BASE_HEIGHT - nameWindowRect.top);
        }
    }

    @Override
    public void draw(CanvasPainter painter, PointF anchor) {
        Paint paint = new Paint();
        anyChoiceHidden = false;
        GlobalPreferences pref = GlobalPreferences.getInstance();

        // While the message is hidden, the area from the anchor to the screen size is filled with
        // the line's text color, or black if there is no line.
        if (messageHidden || wasAutoMode) {
            // メッセージを描画しない場合、背景色だけ塗る.
            int textColor = currentLine != null ? currentLine.getTextColor() : Color.BLACK;
            int width = pref.getState();
            int height = pref.getMode();

            Rect area = new Rect((int) anchor.x, (int) anchor.y, width, height);

            Paint paintBackground = new Paint();
            paintBackground.setColor(textColor);
            paintBackground.setAlpha(ALPHA_FULL);
            painter.drawRectArea(area, paintBackground);
        }

        if (currentLine != null) {
            if (currentLine.getBackground() != null && !messageHidden && !wasAutoMode) {
                painter.drawBitmapAt(currentLine.getBackground(), 0, 0 + (int) anchor.y, null);
            }
            if (!messageHidden && !wasAutoMode) {
                // 立ち絵の表示
                SortedNodeList layers = currentLine.getLayers();
                if (layers != null && layers.size() > 0 && layers.getHead() != null) {
                    // Layers are drawn by walking prev links from the head's previous node until
                    // the tail is reached.
                    ChainNode node = layers.getHead().getPrev();
                    while (node != null && node != layers.getTail()) {
                        ((SlideImageEffect) node).drawAtOffset(painter);
                        if (!anyChoiceHidden) {
                            anyChoiceHidden = !((SlideImageEffect) node).isMotionFinished(painter.getFrameTime());
                        }
                        node = node.getPrev();
                    }
                }
            }
            // The windows are drawn only outside chapter-flag lines, when the message is shown,
            // and when the window is in view or moving.
            if (!currentLine.isChapterFlag()
                && !messageHidden
                && !wasAutoMode
                && (scrollTimer != null || !scrollingUp)) {
                Point scrollOffset = new Point(0, 0);
                // メッセージウィンドウのスクロールオフセットを取得する。
                if (scrollTimer != null) {
                    // The tween's x value is used as the vertical offset for both windows and the
                    // text.
                    scrollOffset.y = scrollTimer.getX(painter.getFrameTime());
                }
                // スピーカー名
                if (currentLine.hasSpeaker && currentLine.nameBox != null) {
                    int nameX = nameWindowRect.left + (int) anchor.x;
                    int nameY = nameWindowRect.top + (int) anchor.y;
                    painter.drawBitmapAt(currentLine.nameBox, nameX, nameY + scrollOffset.y, null);
                    // スピーカー名
                    paint = new Paint();
                    paint.setColor(GlobalPreferences.getInstance().getStillCount());
                    paint.setAntiAlias(true);

                    Paint heightPaint = new Paint();
                    heightPaint.setTextSize(fontSize);
                    Paint.FontMetrics fontMetrics = heightPaint.getFontMetrics();
                    float fontHeight = fontMetrics.descent - fontMetrics.ascent;
                    int textX = textLeftPadding + nameX;
                    // Centers the font in the name window: baseline = top + (window height + font
                    // height) / 2 − descent.
                    int textY = (int) (nameY + scrollOffset.y + (nameWindowRect.height() + fontHeight) / 2f - fontMetrics.descent);
                    painter.drawStringAligned(currentLine.speakerName, textX, textY, paint, 0, fontSize, false, textWrapWidth);
                }
                // メッセージウィンドウ
                if (currentLine.textVisible && currentLine.messageBox != null) {
                    painter.drawBitmapAt(currentLine.messageBox,
                        textWindowRect.left + (int) anchor.x,
                        textWindowRect.top + (int) anchor.y + scrollOffset.y,
                        null);
                }
                // テキスト
                if (currentLine.textVisible) {
                    // Layout runs every frame because currentLine can change in update() between
                    // frames.
                    lineCount = layoutLines();
                    String line;
                    // At most five lines are drawn; a null from getLine() ends the loop early.
                    for (int i = 0; i < 5; i++) {
                        line = getLine(i, painter.isEnabled());
                        if (line == null) break;
                        // 自動送りでなく、テキストを最後まで表示した時にだけ右下の進むボタンを表示
                        if (!painter.isEnabled() && i == lineCount - 1 && getLine(i, true).length() == line.length()) {
                            Bitmap footerBar = BitmapLoader.getInstance().loadBitmap("commons/x00_01_footer_android.png");
                            if (footerBar != null) {
                                footerHeight = footerBar.getHeight();
                            }
                            Rect src = new Rect(0, 0, goButtonBitmap.getWidth(), goButtonBitmap.getHeight());
                            painter.drawBitmapScaled(goButtonBitmap, src, nextArrowRect, null);
                        }
                        Paint mistPaint = new Paint();
                        mistPaint.setColor(GlobalPreferences.getInstance().getStillCount());
                        mistPaint.setAntiAlias(true);
                        int messageLeft = textWindowRect.left + (int)anchor.x;

                        // Every line gets the same base y, and the line index i is passed to the
                        // painter together with the font size.
                        painter.drawStringSized(line,
                                messageLeft + textLeftPadding,
                                scrollOffset.y + textWindowRect.top + (int) fontSize + lineSpacing + (int) anchor.y,
                                mistPaint, i, fontSize);
                    }
                }
            }
        }

        if (effectQueue.size() > 0) {
            effectQueue.drawChildren(painter, anchor);
        }

        // 選択肢を描画
        if (choiceMenu != null) {
            choiceMenu.draw(painter, anchor);
        }

        // The auto button reflects painter.isEnabled() at draw time, with the menu rectangle
        // shifted by the anchor.
        if (offButtonBitmap != null) {
            boolean autoModeActive = painter.isEnabled();
            Paint alphaPaint = new Paint();
            if (autoModeActive) {
                Rect src = new Rect(0, 0, onButtonBitmap.getWidth(), onButtonBitmap.getHeight());
                Rect dst = new Rect(menuButtonRect.left + (int) anchor.x, menuButtonRect.top + (int) anchor.y,
                        menuButtonRect.right + (int) anchor.x, menuButtonRect.bottom + (int) anchor.y);
                painter.drawBitmapScaled(onButtonBitmap, src, dst, alphaPaint);
            } else {
                Rect src = new Rect(0, 0, offButtonBitmap.getWidth(), offButtonBitmap.getHeight());
                Rect dst = new Rect(menuButtonRect.left + (int) anchor.x, menuButtonRect.top + (int) anchor.y,
                        menuButtonRect.right + (int) anchor.x, menuButtonRect.bottom + (int) anchor.y);
                painter.drawBitmapScaled(offButtonBitmap, src, dst, alphaPaint);
            }
        }
    }

    public void setResumePending(boolean set) {
        resumePending = set;
    }

    @Override
    public boolean update(CanvasPainter painter) {
        // Resuming runs before any reading, so the restored line and reader position are in place
        // for the rest of this frame.
        if (resumePending) {
            continueGame(painter);
            SgpLog.warning(TAG, "controller continueGame");
            resumePending = false;
        }

        GlobalPreferences pref = GlobalPreferences.getInstance();
        wasAutoMode = messageHidden;

        if (effectQueue == null) {
            effectQueue = new NodeGroup();
        }

        // When a scroll tween ends, it is dropped and the in-view state flips.
        if (scrollTimer != null) {
            if (scrollTimer.isDone(painter.getFrameTime())) {
                scrollTimer = null;
                scrollingUp = !scrollingUp;
            }
        }

        // スクリーンエフェクトを更新する
        if (effectQueue.size() != 0) {
            effectQueue.onHold(painter);
        }

        // While any effect remains queued, the reader is held and the frame ends early, so no text
        // advances during a transition.
        if (effectQueue.size() != 0) {
            // スクリーンエフェクト実行中は次に進まない.
            ScriptReader.getInstance().setReady(false);

            if (lastCommandType == 3 || lastCommandType == 6 || lastCommandType == 7) {
                messageHidden = false;
            }

            return false;
        }

        if (screenEffectPending) {
            ScriptReader.getInstance().setReady(true);

            if (lastCommandType == 2 || lastCommandType == 8 || lastCommandType == 9) {
                messageHidden = true;
            }
            screenEffectPending = false;
        }

        // A choice is resolved only while the message is shown. A selected index other than -1
        // ends the menu. A result value of 0 or more moves the reader to that line and appends
        // "[choices]" and the choice text to the saved history.
        if (choiceMenu != null && !messageHidden) {
            choiceMenu.update(painter);
            if (choiceMenu.getSelectedIndex() != -1) {
                int selectedChoice = choiceMenu.getResultValue();
                if (selectedChoice > -1) {
                    ScriptReader.getInstance().setReadLine(selectedChoice);
                    String choiceText = "[choices]\n" + choiceMenu.getResultText();
                    String histText = pref.getPref(PrefKeys.HISTORY_KEY);
                    histText += choiceText + "\n\n";
                    currentLine.setHistory(histText);

                    choiceDisplayPending = true;
                }
                choiceMenu.onRemove();
                choiceMenu = null;
            }
        } else {
            // Only when the wait has elapsed and the reader is ready. The do loop keeps reading
            // while a line allows continuing and is not paused, and stops on a null line. The
            // second argument is true only in auto mode with the window in view.
            if (ScriptReader.getInstance().isWaitFinished(painter.getFrameTime())
                && ScriptReader.getInstance().isReady()) {

                do {
                    currentLine = ScriptReader.getInstance().readScript(
                        painter,
                        painter.isEnabled() && !scrollingUp);
                } while (currentLine != null && currentLine.isReadyToContinue() && !currentLine.isPaused());

                // A line with new text restarts the reveal from 0 characters.
                if (currentLine != null && !lastText.equals(currentLine.getText())) {
                    charsShown = 0;
                    if (lastCommandType == 0 && currentLine.getBackground() != null) {
                        // 画面効果無しで新しい背景を読み込んだ時のみメッセージをすぐに表示する
                        messageHidden = false;
                    }
                }
            }
            if (currentLine != null && currentLine.getLayers() != null) {
                currentLine.getLayers().onHold(painter);
            }
            // A choice line shows its full text, turns its choice mode off so the menu is built
            // only once, and stops auto mode.
            if (currentLine != null && currentLine.isChoiceMode()) {
                // 選択肢の場合はテキストを全表示する.
                if (currentLine.getText() != null) {
                    charsShown = currentLine.getText().length();
                }
                currentLine.setChoiceMode(false);
                choiceMenu = new ChoiceMenu();
                choiceMenu.reset();
                choiceMenu.setItems(currentLine.choices);
                painter.setEnabled(false); // 自動送り停止
            }
            // A screen time of 0 is passed as 1. Returning right after queuing the effect skips
            // this frame's text growth and input handling.
            if (currentLine != null && currentLine.getScreenEffect() != 0) { // スクリーンエフェクトが指定された
                screenEffectPending = true;

                lastCommandType = currentLine.getScreenEffect();
                EffectBase screenEffect;
                screenEffect = EffectFactory.create(
                    lastCommandType, currentLine.getScreenTime() == 0 ? 1 : currentLine.getScreenTime());
                screenEffect.setColor(currentLine.getScreenColor());
                screenEffect.setFinished(true);

                currentLine.setScreenEffect(0);
                effectQueue.append(screenEffect);

                return false;
            }
            // Like the lines above, this acts only when the reader has supplied a line.
            if (currentLine != null && currentLine.isChapterEnded()) { // チャプター終了
                painter.setEnabled(false); // 自動送り停止
            }

            // Example: a multiplier of 0.5 reveals one character every two frames.
            charsShown += ScenarioPrefs.getInstance().getSpeedMultiplier();
            
            // A pointer down decides what its release will do: inside the button it arms the auto
            // toggle (only when no menu is open), outside it arms a tap advance.
            if (painter.hasPointer()) {
	            if (hitTest(menuButtonRect, painter.getPointerDown(), 0, 0)) {
	                if (choiceMenu == null) {
	                    buttonPressed = 1;
	                    buttonReleased = 0;
	                }
	            } else {
	                buttonPressed = 0;
	                buttonReleased = 1;
	            }
            }
            // On release, a toggle needs the press to have started inside the button. A release
            // outside after an outside press stops auto mode, or advances when auto mode is
            // already off. Both flags and the pointers are cleared, so each tap is handled once.
            if (painter.hasPointerUp()) {
	            // 自動送りボタンのクリック判定
	            if (hitTest(menuButtonRect, painter.getPointerUp(), 0, 0)) {
	                if (buttonPressed == 1) {
	                    painter.setEnabled(!painter.isEnabled());
	                }
	            } else if (buttonReleased == 1) {
	                // メッセージ送りのクリック判定
	                if (painter.isEnabled()) {
	                    painter.setEnabled(false); // 自動送り停止
	                } else {
	                    handleTapAdvance(painter);
	                }
	            }
	            buttonPressed = 0;
	            buttonReleased = 0;
	            painter.clearPointers();
            }
            if (painter.isEnabled()) {
                // 自動送りでは高速描画
                skipToNextLine();
            }
        }

        // メッセージウィンドウ上での操作でスクロールタイマーを開始する。
        if (currentLine != null &&
            currentLine.isUpdateNeeded() &&
            !painter.isEnabled() &&
            (hitTest(textWindowRect, painter.getPointerMove(), 0, 0) ||
                hitTest(nameWindowRect, painter.getPointerMove(), 0, 0)) &&
            painter.isReady()) {
            startScrollTimer(painter.getFrameTime());
        }
        // A paused line with no open menu hides the message, clears the resume and chapter flags,
        // and releases the reader.
        if (currentLine != null && currentLine.isPaused() && choiceMenu == null) {
            messageHidden = true;
            lastCommandType = 0;
            ScenarioPrefs.getInstance().setResumeStoryFlag(false);
            pref.putPref(PrefKeys.CHAPTER_FLAG_KEY, "false");
            ScriptReader.getInstance().release();
            SgpLog.info(TAG, "クリアしたのでコンティニューフラグを降ろす．");
        }

        return false;
    }

    /**
     * Rebuilds a saved position from preferences: it reloads the script file, moves to the saved
     * line, takes that line as currentLine, then replays layers, sounds, the window and any
     * entering screen effect. Finally it restores the selecting state, end line, shown text and
     * history.
     */
    public void continueGame(CanvasPainter painter) {

        SgpLog.info(TAG, "continueGame");

        GlobalPreferences pref = GlobalPreferences.getInstance();

        ScriptReader.getInstance().release();
        String fileName = pref.getPref(PrefKeys.SCRIPT_FILE_KEY);
        SgpLog.error(TAG, "continueGame ScriptReader.setFile fileName = " + fileName);
        ScriptReader.getInstance().loadScenarioFile(fileName);

        // 今読んでいる行数
        int READ_LINE = 0;
        try {
        	// Integer.valueOf throws NumberFormatException for null or non-numeric text, so a
        	// missing value leaves the line at 0 and the color at black.
        	READ_LINE = Integer.valueOf(pref.getPref(PrefKeys.READ_LINE_KEY));
        } catch (NumberFormatException e) {}
        SgpLog.warning(TAG, "continueGame readLine = " + READ_LINE);
        ScriptReader.getInstance().setReadLine(READ_LINE);

        // シナリオ
        currentLine = ScriptReader.getInstance().getScenario();

        // テキストの色
        int TEXT_COLOR = Color.BLACK;
        try {
        	TEXT_COLOR = Integer.valueOf(pref.getPref(PrefKeys.TEXT_COLOR_KEY));
        } catch (NumberFormatException e) {}
        currentLine.setTextColor(TEXT_COLOR);

        HashMap<String, String> paramValues = new HashMap<String, String>();
        String layerCount = AppConfig.getInstance(pref.getContext()).getString("layer_count");
        // Unlike the saved values, a non-numeric "layer_count" is not caught here.
        int layer_count = Integer.parseInt(layerCount);
        List<String> srcKeys = PrefKeys.getSrcKeys(layer_count);
        List<String> flipKeys = PrefKeys.getFlipKeys(layer_count);
        List<String> xKeys = PrefKeys.getXKeys(layer_count);
        List<String> yKeys = PrefKeys.getYKeys(layer_count);
        // One fresh parameter map per layer index. The final true argument is passed the same way
        // to the sound and window calls.
        for (int i = 0; i < srcKeys.size(); i++) {
            paramValues = new HashMap<String, String>();
            paramValues.put("LAYER", String.valueOf(i));
            paramValues.put("SRC", pref.getPref(srcKeys.get(i)));
            paramValues.put("X", pref.getPref(xKeys.get(i)));
            paramValues.put("Y", pref.getPref(yKeys.get(i)));
            paramValues.put("FLIP_X", pref.getPref(flipKeys.get(i)));
            currentLine.showImage(paramValues, painter, true);
        }

        for (int i = 0; i < PrefKeys.SOUND_SRC_KEYS.length; i++) {
            paramValues = new HashMap<String, String>();
            paramValues.put("CHANNEL", pref.getPref(PrefKeys.CHANNEL_KEYS[i]));
            paramValues.put("SRC", pref.getPref(PrefKeys.SOUND_SRC_KEYS[i]));
            paramValues.put("VOLUME", pref.getPref(PrefKeys.VOLUME_KEYS[i]));
            paramValues.put("LOOP", pref.getPref(PrefKeys.LOOP_KEYS[i]));
            paramValues.put("WAIT", pref.getPref(PrefKeys.WAIT_KEYS[i]));
            currentLine.playSound(paramValues, painter, true);
        }

        paramValues = new HashMap<String, String>();
        paramValues.put("VISIBLE", pref.getPref(PrefKeys.VISIBLE_KEY));
        paramValues.put("NAME", pref.getPref(PrefKeys.NAME_KEY));
        paramValues.put("TYPE", pref.getPref(PrefKeys.TYPE_KEY));
        currentLine.showWindow(paramValues, true);

        // スクリーンエフェクト
        if ("IN".equals(pref.getAutoSaveValue("screen_dir"))) {
            paramValues = new HashMap<String, String>();
            paramValues.put("EFFECT", pref.getAutoSaveValue("screen_effect"));
            paramValues.put("DIR", pref.getAutoSaveValue("screen_dir"));
            paramValues.put("TIME", "0");
            paramValues.put("COLOR", pref.getAutoSaveValue("screen_color"));
            currentLine.showScreen(paramValues, 0L);
            startScreenEffect();
        }

        // 選択肢選択中か
        if ("true".equals(pref.getPref(PrefKeys.SELECTING_KEY))) {
            currentLine.setSelecting(true);
        }

        // 終了行
        int END_LINE = 0;
        try {
        	END_LINE = Integer.parseInt(pref.getPref(PrefKeys.END_LINE_KEY));
        } catch (NumberFormatException e) {}
        currentLine.setEndLine(END_LINE);

        // 今表示しているテキスト
        String LAST_TEXT = pref.getPref(PrefKeys.LAST_TEXT_KEY);
        // Restoring lastText as well keeps update() from treating the restored text as new and
        // restarting its reveal.
        currentLine.setText(LAST_TEXT);
        lastText = LAST_TEXT;

        // ヒストリ
        String HISTORY = pref.getPref(PrefKeys.HISTORY_KEY);
        currentLine.setHistory(HISTORY);
    }

    @Override
    public void onRemove() {
        // Drops the bitmap references and the current line, replaces the effect queue with an
        // empty one, then requests a garbage collection.
        SgpLog.error(TAG, "dispose");
        offButtonBitmap = null;
        onButtonBitmap = null;
        goButtonBitmap = null;
        currentLine = null;

        if (effectQueue != null) {
            effectQueue = new NodeGroup();
            effectQueue.clear();
        }

        System.gc();
    }

    @Override
    public boolean isEnabled() {
        // Reports the current line's hidden state, and false when there is no line.
        return currentLine != null ? currentLine.isHidden() : false;
    }
}
