/*
 * Scene-tree node that draws one bitmap sliding onto or across the screen with fades. placeImage
 * or placeImageFrom takes ownership of a bitmap and sets its start position, recycling any bitmap
 * held before; startMotion then tweens the position toward a target, and startFadeIn or
 * startFadeOut arms an alpha ramp. Each frame, update moves the position along the tween and steps
 * alpha, and draw or drawAtOffset paints the bitmap with that alpha. onRemove recycles the bitmap
 * and resets the state.
 */
package com.solrodex.smap.scenario.effect2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.tree.IdentifiedNode;
import com.solrodex.smap.support.GlobalPreferences;

/**
 * 画像を左から出す、右から出す、下から出す、上から出す、等のエフェクト。
 */
public class SlideImageEffect extends IdentifiedNode {
	
	public enum EntryPosition {
		Center,	//どこからも飛んでこない、その場にいる状態
		Left,	//左から入ってくる状態
		Right,	//右から入ってくる状態
		Up,		//画面上から入ってくる状態
		Down	//画面下から入ってくる状態
	}
	
	public enum TransitionType {
		None,		//移動無し
		ToCenter,	//中央へ飛ぶ
		ToLeft,		//左に飛んでいく
		ToRight,	//右に飛んでいく
		ToUp,		//上に飛んでいく
		ToDown,		//下に飛んでいく
	}
	
	/**
	 * Top-left corner of the bitmap in screen coordinates; null until an image is placed.
	 */
	private PointF position = null;
	private int alpha = 255;
	private Rect imageRect = null;
	/**
	 * Tween driving position in update; null means the image stays where it was placed.
	 */
	private RectTween motion = null;
	private Bitmap bitmap = null;
	private boolean fadingOut = false;
	/**
	 * Subtracted from position by drawAtOffset only; draw adds its own offset argument instead.
	 */
	private int offsetX = 0, offsetY = 0;
	
	public SlideImageEffect(int id) {
		super(id);
	}

    private void setImagePosition (CanvasPainter painter, Point position, Bitmap image, Rect actualImageSize) {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = image;
        this.position = new PointF(position.x, position.y);
        imageRect = actualImageSize;
    }
    
    private void setImageFrom (CanvasPainter painter, EntryPosition position, Bitmap image, Rect actualImageSize) {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = image;
        imageRect = actualImageSize;
        switch (position) {
            case Center:
                // Center is horizontally centred: for a 720-wide screen and a 400-wide image x is
                // (720 - 400) / 2 = 160. Left and Up start off screen by the image's size, Right
                // and Down at the far screen edge, with the other coordinate at 0.
                this.position = new PointF((PrefKeys.SCREEN_WIDTH - imageRect.width()) / 2.0F, 0);
                break;
            case Left:
                this.position = new PointF(-imageRect.width(), 0);
                break;
            case Right:
                this.position = new PointF(PrefKeys.SCREEN_WIDTH, 0);
                break;
            case Up:
                this.position = new PointF(0, -imageRect.height());
                break;
            case Down:
                this.position = new PointF(0, PrefKeys.SCREEN_HEIGHT);
                break;
        }
    }
    
    public PointF getPosition () {
    	return position;
    }
    
    public void setOffsetX(int x) {
    	offsetX = x;
    }
    
    /**
     * Reads position, so an image must already be placed; the tween starts at the painter's
     * current frame time and runs from the current position to transition over timeFrames
     * converted to milliseconds.
     */
    public void startMotion (CanvasPainter painter, Point transition, int timeFrames) {
        motion = new RectTween();
        motion.setTime(painter.getFrameTime(), RectTween.framesToMillis(timeFrames));
        PointF target = new PointF(position.x, position.y);
        PointF setPoint = new PointF(transition.x, transition.y);
        motion.setRange(target, setPoint);
    }
    
    
    /**
     * 今の所第３引数の画像は無視されている
     * @param painter
     * @param target
     * @param image
     */
    public void startFadeIn (CanvasPainter painter, Point target, Bitmap image) {
    	// Only resets alpha; update then raises it by 30 per call, so a fade from 0 reaches 255 on
    	// the ninth update (240, then 270 clamped).
    	alpha = 0;
    }
    
    public void placeImage (CanvasPainter painter, Point position, Bitmap image, Rect actualImageSize) {
        setImagePosition(painter, position, image, actualImageSize);
    }

    @Override
    public void draw (CanvasPainter painter, PointF offset) {
        if (bitmap == null) return;
        
        int x = (int)(position.x + offset.x);
        int y = (int)(position.y + offset.y);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        // Paints only when the left edge x lies right of minus the bitmap width and left of the
        // value from GlobalPreferences getState.
        if (x > -bitmap.getWidth() && GlobalPreferences.getInstance().getState() > x) {
            painter.drawBitmapAt(bitmap, x, y, paint);
        }
    }
    
    public void placeImageFrom (CanvasPainter painter, EntryPosition position, Bitmap image, Rect actualImageSize) {
        setImageFrom(painter, position, image, actualImageSize);
    }
    
    /**
     * offsetで補正した値で描画する。
     * @param painter
     */
    public void drawAtOffset(CanvasPainter painter) {
    	if (bitmap == null) return;
    	
    	int x = (int)(position.x - (float)offsetX);
    	int y = (int)(position.y - (float)offsetY);
    	Paint paint = new Paint();
    	paint.setAlpha(alpha);
    	if (x > -bitmap.getWidth() && GlobalPreferences.getInstance().getState() > x) {
    		painter.drawBitmapAt(bitmap, x, y, paint);
    	}
    }
    
    public void setOffsetY(int y) {
    	offsetY = y;
    }
    
    public boolean isMotionFinished (long frameTime) {
        if (motion == null) return true;
        return motion.isDone(frameTime);
    }
    
    /**
     * 今の所 targetとimageは使われない
     * @param painter
     * @param target
     * @param image
     */
    public void startFadeOut (CanvasPainter painter, Point target, Bitmap image) {
    	// Starts from fully opaque; update lowers alpha by 15 per call, and by 30 on any call
    	// whose result falls below 140.
    	alpha = 255;
    	fadingOut = true;
    }

    
    @Override
    public boolean update (CanvasPainter painter) {
    	// Always returns false; without a bitmap nothing is moved or faded.
    	if (bitmap == null) return false;
    	if (motion != null) {
    		position = motion.getPoint(painter.getFrameTime());
    	}
    	if (alpha < 255 && !fadingOut) {
    		alpha += 30;
    		if (alpha >= 255) {
    			alpha = 255;
    		}
    	} else if (alpha > 0 && fadingOut) {
    		alpha -= 15;
    		if (alpha < 140) {
    			alpha -= 15;
    		} else if (alpha < 0) {
    			alpha = 0;
    		}
    	}
        return false;
    }
    
	@Override
	public void onRemove () {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		position = null;
		imageRect = null;
		motion = null;
		alpha = 255;
		fadingOut = false;
		// The offsets are not reset here; System.gc only requests a collection after the bitmap is
		// recycled.
		System.gc();
	}
}
