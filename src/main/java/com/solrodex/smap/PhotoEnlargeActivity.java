/*
 * Shows one still image full screen, cropped or widened so it fills the display exactly, with a
 * fading tap hint and a save action. onCreate turns the intent's "still_type" and its per-type
 * extras into a StillInfo through createPhotoInfo and closes the screen when none results.
 * fitImageToDisplay then loads the bitmap through StillInfo.loadBitmap and draws it into a bitmap
 * the size of the display. onSaveInstanceState and onRestoreInstanceState move the same extra keys
 * between the intent and the saved Bundle. onResume restarts the hint animation each time the
 * screen returns, and onSave writes the loaded image to the gallery and reports the outcome in a
 * dialog.
 */
package com.solrodex.smap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.AlbumStill;
import com.solrodex.smap.InviteStill;
import com.solrodex.smap.support.FileStorageUtil;

public class PhotoEnlargeActivity extends SmapBaseActivity {

    static final String TAG = PhotoEnlargeActivity.class.getSimpleName();

    private ImageView mainImage;
    ImageView tapLabel;
    Animation.AnimationListener fadeListener;
    AlphaAnimation fadeIn;
    /**
     * Runs from opacity 1.0 to 1.0, so nothing changes on screen while it runs; it only passes
     * time.
     */
    AlphaAnimation hold;
    AlphaAnimation fadeOut;
    /**
     * Set in onCreate, which finishes the activity and returns early when it is null, so the view
     * setup after that check never runs without it.
     */
    StillInfo photoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mConfig.getLayoutId("photo_enlarge_activity_layout"));

        // Any type other than the four known ones, or a lookup that fails, gives null here, and
        // the activity closes.
        photoInfo = createPhotoInfo(savedInstanceState);
        if (photoInfo == null) {
            finish();
            return;
        }

        // The still's title is passed as the only argument for the page title resource, which is
        // why photoInfo must be checked first.
        setToolbarSave("page_title_photo_enlarge", new String[]{photoInfo.getTitle()});

        LinearLayout titleBar = (LinearLayout) findViewById(mConfig.getResourceId("titleBar", "id"));
        titleBar.setVisibility(View.GONE);

        // 画像の表示

        mainImage = (ImageView) findViewById(mConfig.getResourceId("iv_main", "id"));
        mainImage.setOnClickListener(new PhotoEnlargeMessageClickListener(this));
        // Must run after mainImage is found, since it draws into it, and after photoInfo is set,
        // since it loads the bitmap from it.
        fitImageToDisplay();

        tapLabel = (ImageView) findViewById(mConfig.getResourceId("iv_tapLabel", "id"));
        tapLabel.setImageDrawable(mConfig.getDrawable("x02_14_tap"));

        RelativeLayout l_msg = (RelativeLayout) findViewById(mConfig.getResourceId("layout_msg", "id"));
        l_msg.setVisibility(View.GONE);
    }

    /**
     * Scales the still to cover the whole display without distortion: the axis that would
     * otherwise leave a gap sets the scale, and the overflow on the other axis is cut evenly from
     * both ends. afterWidth is the image width at the height-fitting scale and afterHeight the
     * height at the width-fitting scale. The result is a new display-sized ARGB_8888 bitmap set on
     * mainImage.
     */
    private void fitImageToDisplay() {
        int displayWidth = SgpImageUtil.getDispWidth(this);
        int displayHeight = SgpImageUtil.getDispHeight(this);
        SgpLog.debug(TAG, "displayWidth = " + displayWidth + " displayHeight = " + displayHeight);
        Bitmap imageBitmap = photoInfo.loadBitmap();
        int imageWidth = imageBitmap.getWidth();
        int imageHeight = imageBitmap.getHeight();
        SgpLog.debug(TAG, "imageWidth = " + imageWidth + " imageHeight = " + imageHeight);
        float scaleWidth = (1.0f * displayWidth) / imageWidth;
        float scaleHeight = (1.0f * displayHeight) / imageHeight;
        SgpLog.debug(TAG, "scaleWidth = " + scaleWidth + " scaleHeight = " + scaleHeight);
        int afterWidth = (int) (scaleHeight * imageWidth);
        int afterHeight = (int) (scaleWidth * imageHeight);

        int cutSize = 0;
        int startX = 0;
        int endX = imageWidth;
        int startY = 0;
        int endY = imageHeight;
        int areaWidth = 0;

        // Example, display 1080x1920 and image 1000x1000: scaleWidth 1.08, scaleHeight 1.92,
        // afterWidth 1920, afterHeight 1080, which is below 1920, so the sides are cut. cutSize is
        // 840 display pixels; 840 / 2 = 420 in integer division, and 420 / 1.92 gives 218 source
        // pixels per side, so columns 218 to 782 are kept.
        if (afterHeight < displayHeight && scaleWidth < scaleHeight) {
            // 高さに合わせて左右を切り取る
            cutSize = afterWidth - displayWidth;
            startX = (int) (cutSize / 2 / scaleHeight);
            endX = imageWidth - (int) (cutSize / 2 / scaleHeight);
        } else {
            // 幅に合わせる
            cutSize = afterHeight - displayHeight;
            // cutSize is in display pixels; halving it and dividing by scaleWidth turns it into
            // source rows per side. Example, display 1080x1920 and image 1000x2500: scaleWidth
            // 1.08, afterHeight 2700, cutSize 780, so 390 / 1.08 = 361 rows are dropped at the top
            // and the bottom, keeping rows 361 to 2139.
            startY = (int) (cutSize / 2 / scaleWidth);
            endY = imageHeight - (int) (cutSize / 2 / scaleWidth);

            // Above a width scale of 1.17 the image is not stretched sideways. Instead the source
            // rectangle is widened by areaWidth on each side until its width equals displayWidth,
            // so it maps 1:1. Example, display 1080x1920 and image 800x2000: scaleWidth 1.35 and
            // areaWidth 140, so the source spans -140 to 940 across and all 2000 rows. The image's
            // own columns land at 140 to 940, and only the height is scaled, from 2000 to 1920.
            if (scaleWidth > 1.17) {
                // for displayWidth is big
                areaWidth = (displayWidth - imageWidth) / 2;
                // The source is widened here, not cropped, so it keeps the full height.
                startY = 0;
                endY = imageHeight;
            } else {
                areaWidth = 0;
            }
        }
        SgpLog.debug(TAG, "cutSize = " + cutSize);
        // The destination rectangle covers the whole new bitmap, so the chosen source area is
        // mapped onto exactly displayWidth by displayHeight.
        Bitmap newImage = Bitmap.createBitmap(displayWidth, displayHeight,
            Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas();
        can.setBitmap(newImage);
        can.drawBitmap(imageBitmap, new Rect(startX - areaWidth, startY, endX + areaWidth,
                endY), new Rect(0, 0, displayWidth, displayHeight),
            null);
        mainImage.setImageBitmap(null);
        mainImage.setImageBitmap(newImage);
    }

    /**
     * Builds the StillInfo from intent extras according to "still_type". A story still carries all
     * its fields in the intent. Album, inviter and invitee stills are looked up by id in
     * LoadDataManager and copied by a StillInfo constructor. Returns null when the type is missing
     * or unknown.
     */
    public StillInfo createPhotoInfo(Bundle bundle) {

        String stillType = getIntent().getStringExtra("still_type");

        StillInfo stillInfo = null;

        LoadDataManager dataManager = LoadDataManager.getInstance();

        try {
            // ストーリー静止画の場合
            if ("story".equals(stillType)) {
                String characterId = getIntent().getStringExtra("photo_character_id");
                String stillId = getIntent().getStringExtra("photo_still_id");
                String message = getIntent().getStringExtra("photo_message");
                String title = getIntent().getStringExtra("photo_title");
                String fileName = getIntent().getStringExtra("photo_file_name");

                stillInfo = new StillInfo();
                stillInfo.setCharacterId(characterId);
                stillInfo.setStillId(stillId);
                stillInfo.setMessage(message);
                stillInfo.setTitle(title);
                stillInfo.setStillType(stillType);
                stillInfo.setFileName(fileName);

            // アルバム静止画の場合
            } else if ("album".equals(stillType)) {

                String characterId = getIntent().getStringExtra("photo_character_id");
                String productId = getIntent().getStringExtra("photo_product_id");
                String stillId = getIntent().getStringExtra("photo_still_id");

                // The album still is resolved from the character, product and still ids together.
                AlbumStill albumStill = dataManager.findSubDetail(characterId, productId, stillId);

                stillInfo = new StillInfo(albumStill);
                // The constructors leave stillType unset, so it is set after each one; loadBitmap
                // depends on it to pick the folder.
                stillInfo.setStillType(stillType);

            // 招待状（送信）の場合
            } else if ("inviter".equals(stillType)) {

                String stillId = getIntent().getStringExtra("photo_still_id");

                InviteStill inviteStill = dataManager.findBannerA(stillId);

                stillInfo = new StillInfo(inviteStill);
                stillInfo.setStillType(stillType);

            // 招待状（受信）の場合
            } else if ("invitee".equals(stillType)) {

                String stillId = getIntent().getStringExtra("photo_still_id");

                // Same as the inviter case, except that the still id goes to findBannerB instead
                // of findBannerA.
                InviteStill inviteStill = dataManager.findBannerB(stillId);

                stillInfo = new StillInfo(inviteStill);
                stillInfo.setStillType(stillType);

            }

        } catch (NullPointerException e) {
            // A lookup that returns null makes the StillInfo constructor throw
            // NullPointerException at its first getter call; catching it here makes the method
            // return null instead.
            stillInfo = null;

        }

        return stillInfo;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// This is only a request to the VM to collect garbage, made after the superclass teardown.
    	System.gc();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        String stillType = state.getString("still_type");
        if ("story".equals(stillType)) {
            getIntent().putExtra("photo_character_id", state.getString("photo_character_id"));
            getIntent().putExtra("photo_still_id", state.getString("photo_still_id"));
            getIntent().putExtra("photo_message", state.getString("photo_message"));
            getIntent().putExtra("photo_title", state.getString("photo_title"));
            getIntent().putExtra("photo_file_name", state.getString("photo_file_name"));
        } else if ("album".equals(stillType)) {
            getIntent().putExtra("photo_character_id", state.getString("photo_character_id"));
            getIntent().putExtra("photo_product_id", state.getString("photo_product_id"));
            getIntent().putExtra("photo_still_id", state.getString("photo_still_id"));
        } else if ("inviter".equals(stillType)) {
            getIntent().putExtra("photo_still_id", state.getString("photo_still_id"));
        } else if ("invitee".equals(stillType)) {
            getIntent().putExtra("photo_still_id", state.getString("photo_still_id"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String stillType = getIntent().getStringExtra("still_type");
        outState.putString("still_type", getIntent().getStringExtra("still_type"));
        if ("story".equals(stillType)) {
            outState.putString("photo_character_id",
                getIntent().getStringExtra("photo_character_id"));
            outState.putString("photo_still_id", getIntent().getStringExtra("photo_still_id"));
            outState.putString("photo_message", getIntent().getStringExtra("photo_message"));
            outState.putString("photo_title", getIntent().getStringExtra("photo_title"));
            outState.putString("photo_file_name", getIntent().getStringExtra("photo_file_name"));
        } else if ("album".equals(stillType)) {
            outState.putString("photo_character_id",
                getIntent().getStringExtra("photo_character_id"));
            outState.putString("photo_product_id", getIntent().getStringExtra("photo_product_id"));
            outState.putString("photo_still_id", getIntent().getStringExtra("photo_still_id"));
        } else if ("inviter".equals(stillType)) {
            outState.putString("photo_still_id", getIntent().getStringExtra("photo_still_id"));
        } else if ("invitee".equals(stillType)) {
            outState.putString("photo_still_id", getIntent().getStringExtra("photo_still_id"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animations are rebuilt on every resume, so the tap hint fades in from fully
        // transparent over 1 s each time the screen returns. hold (3 s at full opacity) and
        // fadeOut (2 s to transparent) are stored in fields but not started here, and only fadeIn
        // gets the listener.
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        hold = new AlphaAnimation(1.0f, 1.0f);
        hold.setDuration(3000);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(2000);
        fadeListener = new PhotoEnlargeAnimationListener(this);
        fadeIn.setAnimationListener(fadeListener);
        tapLabel.startAnimation(fadeIn);
    }

    public void onSave(View view) {
        // Saves the bitmap freshly loaded from storage by loadBitmap, not the cropped display
        // bitmap, under the still's file name, title and type.
        boolean result = FileStorageUtil.saveBitmapToGallery(
                mActivity, photoInfo.loadBitmap(), photoInfo.getFileName(), photoInfo.getTitle(),
                photoInfo.getStillType());

        // The dialog text depends only on the boolean result, so no further detail of a failure is
        // shown.
        if (result) {
            AlertDialogs.showDialog(mActivity,
                    mConfig.getString("dialog_msg_still_enlarge_saved"));

        } else {
            AlertDialogs.showDialog(mActivity,
                    mConfig.getString("dialog_msg_still_enlarge_failed"));
        }

    }

    /**
     * 静止画の情報
     */
    class StillInfo {

        private String stillId;
        private String title;
        private String stillType;
        private String message;
        private String fileName;
        private String characterId;

        private String extraId;
        private AlbumStill source;

        public StillInfo() {}

        /**
         * Copies the display fields from an invitation still and leaves stillType null until
         * setStillType is called. A null still throws NullPointerException at the first getter
         * call, which createPhotoInfo catches.
         */
        public StillInfo(InviteStill still) {
            stillId = still.getStillId();
            extraId = still.getExtraId();;
            title = still.getTitle();
            message = still.getMessage();
            fileName = still.getFileName();;
        }

        /**
         * Copies the same display fields from an album still and keeps a reference to it in
         * source.
         */
        public StillInfo(AlbumStill still) {
            this.stillId = still.getStillId();;
            this.fileName = still.getFileName();
            this.title = still.getTitle();
            this.message = still.getMessage();
            this.source = still;
        }

        public String getStillType() {
            return stillType;
        }

        public void setStillId(String stillId) {
            this.stillId = stillId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setCharacterId(String characterId) {
            this.characterId = characterId;
        }

        public String getTitle() {
            return title;
        }

        public void setStillType(String stillType) {
            this.stillType = stillType;
        }

        public String getMessage() {
            return message;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Picks the folder by stillType: story and album stills come from stillCache under the
         * cache directory, and inviter and invitee stills from content under the files directory.
         * Returns null when stillType is null or any other value. As an inner class it uses the
         * outer activity as context and for its directories.
         */
        public Bitmap loadBitmap() {
            Bitmap bmp = null;

            if ("story".equals(stillType)) {
                bmp = FileStorageUtil.loadScaledBitmap(PhotoEnlargeActivity.this, this.fileName,
                    getCacheDir().getAbsoluteFile() + "/stillCache/");
            } else if ("album".equals(stillType)) {
                bmp = FileStorageUtil.loadScaledBitmap(PhotoEnlargeActivity.this, this.fileName,
                    getCacheDir().getAbsoluteFile() + "/stillCache/");
            } else if ("inviter".equals(stillType)) {
                bmp = FileStorageUtil.loadScaledBitmap(PhotoEnlargeActivity.this, this.fileName,
                    getFilesDir().getAbsoluteFile() + "/content/");
            } else if ("invitee".equals(stillType)) {
                bmp = FileStorageUtil.loadScaledBitmap(PhotoEnlargeActivity.this, this.fileName,
                    getFilesDir().getAbsoluteFile() + "/content/");
            }

            return bmp;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
