/*
 * Decodes image files from the app's asset folder and resizes them, reading the Resources from
 * GlobalPreferences; each asset loader returns null when those Resources are null or the asset
 * cannot be opened. Callers share one lazily created instance. Two sizing rules are used: uniform
 * scaling by a given factor (or by the inverse of the attached ViewportMapper's scale), and
 * fitting inside a target box by the smaller of two ratios. Fitting an image stored in the
 * database is handed to the ScenarioDatabase singleton, which must have been created first.
 */
package com.solrodex.smap.scenario.resources;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.GlobalPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BitmapLoader {
	
	/**
	 * Created on the first getInstance call and never reset here; the mapper field lives on it, so
	 * every caller shares one mapper.
	 */
	private static BitmapLoader instance = null;
	
	private BitmapLoader() {}

	/**
	 * シングルトンを取得します
	 * @return インスタンス
	 */
	public static BitmapLoader getInstance() {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		return instance;
	}

    /**
     * Delegates to loadBitmapCover, so the target size comes from the GlobalPreferences getState
     * and getMode values.
     */
    public Bitmap loadBitmap(String filename) {
        return loadBitmapCover(filename);
    }

    public Bitmap loadBitmapScaled(String filename, float scale) {
        return scaleAssetBitmap(filename, scale);
    }

    /**
     * Scales uniformly by the smaller of width/bitmapWidth and height/bitmapHeight so the whole
     * image fits inside width by height. Example: an 800x600 asset into 400x400 gives ratios 0.5
     * and about 0.667; 0.5 is used, giving 400x300. The decoded source is recycled in finally, so
     * only the bitmap produced by cropBitmapSafe is handed back.
     */
    public Bitmap loadBitmapFitted(String filename, float width, float height) {
        Bitmap ret = null;
        Bitmap bitmap = null;

        Resources resources = GlobalPreferences.getInstance().getResources();
        if (null != resources) {
            InputStream in = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;

                in = resources.getAssets().open(filename);
                bitmap = BitmapFactory.decodeStream(in, null, options);

                Matrix matrix = new Matrix();

                float mag_width = (float) width / bitmap.getWidth();
                float mag_height = (float) height / bitmap.getHeight();

                if (mag_width > mag_height) {
                    matrix.postScale(mag_height, mag_height);
                } else {
                    matrix.postScale(mag_width, mag_width);
                }

                ret = FileStorageUtil.cropBitmapSafe(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Recycling frees the decoded source's pixel memory on both the success and
                // IOException paths, before a collection is requested.
                if (null != bitmap) {
                    bitmap.recycle();
                }

                System.gc();

                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Reads the image from the scenario database rather than from assets; readFitBitmap documents
     * the list layout. ScenarioDatabase.getInstance returns its static field as is, so a create
     * method must have run first.
     */
    public ArrayList<Object> loadFitBitmap(String filename, boolean isFlip, boolean isMargin) {
        return ScenarioDatabase.getInstance().readFitBitmap(filename, isFlip, isMargin);
    }

    /**
     * When null, loadBitmapWithMapper keeps the decoded size; when set, the image is resized by
     * the inverse of the mapper's scale.
     */
    private ViewportMapper mapper = null;

    public ViewportMapper getMapper(){
        return mapper;
    }

    public void setMapper(ViewportMapper val){
        this.mapper = val;
    }
    public Bitmap loadBitmapWithMapper(String filename) {
        Bitmap ret = null;
        Resources resources = GlobalPreferences.getInstance().getResources();
        if (null != resources) {
            InputStream in = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;

                in = resources.getAssets().open(filename);
                ret = BitmapFactory.decodeStream(in, null, options);
                float scale = 1.0f;
                if(getMapper() != null){
                    // Dividing by the mapper scale converts view-sized art into image space: a
                    // mapper scale of 2.5 gives 0.4, so a 500x250 asset becomes 200x100. The
                    // mapper must have both its view and image sizes set for getScale to work.
                    scale /= getMapper().getScale();
                }
                ret = Bitmap.createScaledBitmap(ret, (int) (ret.getWidth() * scale), (int) (ret.getHeight() * scale), true);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Multiplies both dimensions by scale, truncating toward zero through the int casts; a 300x201
     * asset at 0.5 becomes 150x100.
     */
    public Bitmap scaleAssetBitmap(String filename, float scale) {
        Bitmap ret = null;
        Resources resources = GlobalPreferences.getInstance().getResources();

        if (null != resources) {
            InputStream in = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;

                in = resources.getAssets().open(filename);
                ret = BitmapFactory.decodeStream(in, null, options);
                ret = Bitmap.createScaledBitmap(ret, (int) (ret.getWidth() * scale), (int) (ret.getHeight() * scale), true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Uses the same fitting rule as loadBitmapFitted, with pref.getState() as the target width and
     * pref.getMode() as the target height. Example: a 1000x500 asset with values 500 and 500 gives
     * ratios 0.5 and 1.0, so 0.5 is used and the result is 500x250.
     */
    public Bitmap loadBitmapCover(String filename) {
        Bitmap bitmap = null;
        Bitmap ret = null;
        GlobalPreferences pref = GlobalPreferences.getInstance();
        Resources resources = pref.getResources();
        if (null != resources) {
            InputStream in = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;

                in = resources.getAssets().open(filename);
                bitmap = BitmapFactory.decodeStream(in, null, options);

                Matrix matrix = new Matrix();

                float mag_width = (float) pref.getState() / bitmap.getWidth();
                float mag_height = (float) pref.getMode() / bitmap.getHeight();

                if (mag_width > mag_height) {
                    matrix.postScale(mag_height, mag_height);
                } else {
                    matrix.postScale(mag_width, mag_width);
                }

                ret = FileStorageUtil.cropBitmapSafe(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != bitmap) {
                    bitmap.recycle();
                }

                System.gc();

                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }
}
