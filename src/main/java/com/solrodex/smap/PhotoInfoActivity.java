package com.solrodex.smap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Lists photo categories, with a bonus row always appended after the last category.
 */
public class PhotoInfoActivity extends SmapBaseActivity {

    static final String TAG = PhotoInfoActivity.class.getSimpleName();
    private static final int[] photoItemPadding = { 6, 6, 6, 0 };
    private static final int[] unreadBadgePadding = { 0, 3, 3, 0 };

    private ListView photoList;
    private ArrayAdapter<Chapter> adapter;
    private LayoutInflater inflater;

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new PhotoInfoItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(mConfig.getLayoutId("photo_info_activity_layout"));
        setToolbarBack("page_title_photo_info", null);
        // This inflater is used by the adapter's getView.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        photoList = (ListView) this.findViewById(mConfig.getResourceId("lv_photoList", "id"));

        LoadDataManager dataManager = LoadDataManager.getInstance();
        List<Chapter> categories = dataManager.getCategories();

        adapter = new PhotoListAdapter(this, categories);
        photoList.setAdapter(adapter);
        // The adapter is rebuilt again in onResume, so unread badges reflect changes made in
        // screens opened from here.
        photoList.setScrollingCacheEnabled(false);

        photoList.setOnItemClickListener(createItemClickListener());
        // getSize converts the layout units; the list gets a top padding of 4.
        photoList.setPadding(getSize(0), getSize(4), getSize(0), getSize(0));
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadDataManager dataManager = LoadDataManager.getInstance();
        List<Chapter> categories = dataManager.getCategories();
        adapter = new PhotoListAdapter(this, categories);
        photoList.setAdapter(adapter);
        photoList.setScrollingCacheEnabled(false);

        photoList.setOnItemClickListener(createItemClickListener());
    }

    /**
     * The row count is one more than the chapter list. Position photos.size() is the bonus row.
     */
    class PhotoListAdapter extends ArrayAdapter {

        private final List<Chapter> photos;
        private final String contentPath;
        final PhotoInfoActivity activity = PhotoInfoActivity.this;

        public PhotoListAdapter(Context context, List<Chapter> categories) {
            super(context, 0, categories);
            this.photos = categories;
            // Category images are read from the files "content" folder.
            this.contentPath = context.getFilesDir().getAbsolutePath() + "/content/";
        }

        public Chapter getPhoto(int position) {
            return photos.get(position);
        }

        @Override
        public int getCount() {
            // 末尾にボーナスカテゴリの行を加える
            return photos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The bonus row has no chapter.
            return position < photos.size() ? getPhoto(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View messageView = convertView;
            // Recycled rows are reused without restoring visibility, so a row hidden in the last
            // branch stays GONE when it is reused for a visible category.
            if (messageView == null) {
                messageView = inflater.inflate(mConfig.getLayoutId("photo_info_listview_layout"), null);
            }

            // The bonus row (position == photos.size()) has no chapter.
            Chapter p = position < photos.size() ? photos.get(position) : null;

            RelativeLayout layout = (RelativeLayout) messageView
                    .findViewById(getResourceIdTypeId("rl_photo"));
            ImageView photoImage = (ImageView) messageView
                    .findViewById(getResourceIdTypeId("iv_photo"));
            UnreadImageView unreadImage = (UnreadImageView) messageView
                    .findViewById(getResourceIdTypeId("uiv_photoUnread"));

            // ボーナスカテゴリ
            if (position == photos.size()) {
                photoImage.setImageDrawable(mConfig.getDrawable("x02_06_bonus"));
                photoImage.setOnClickListener(new PhotoInfoBonusClickListener(this));
                unreadImage.setImageDrawable(mConfig.getDrawable("x02_01_unread"));
                boolean hasBonusUnread = LoadDataManager.getInstance().hasUnreadSettings();
                if (hasBonusUnread) {
                    unreadImage.showUnread();
                } else {
                    unreadImage.hideUnread();
                }
                // 308x70 row with a 14x14 unread badge; adjustView takes the padding as left, top,
                // right, bottom.
                adjustView(layout, 308, 70, PhotoInfoActivity.photoItemPadding);
                adjustView(photoImage, 308, 70, new int[] { 0, 0, 0, 0 });
                adjustView(unreadImage, 14, 14, PhotoInfoActivity.unreadBadgePadding);

            } else if (StringUtils.isNotBlank(p.getImageFileName()) && isCharacterDisplay(p)) {
                Bitmap image = FileStorageUtil.loadBitmapIfExists(p.getImageFileName(), this.contentPath);
                // A missing file leaves the previous image and visibility in place.
                if (image != null) {
                    photoImage.setImageBitmap(null);
                    photoImage.setImageBitmap(image);
                    photoImage.setVisibility(View.VISIBLE);
                }
                unreadImage.setImageDrawable(mConfig.getDrawable("x02_01_unread"));
                LoadDataManager dataManager = LoadDataManager.getInstance();
                String chapterId = p.getId();
                boolean hasUnreadStill = dataManager.hasUnreadCategory(chapterId);
                if (hasUnreadStill) {
                    unreadImage.showUnread();
                } else {
                    unreadImage.hideUnread();
                }
                adjustView(layout, 308, 70, PhotoInfoActivity.photoItemPadding);
                adjustView(photoImage, 308, 70, new int[] { 0, 0, 0, 0 });
                adjustView(unreadImage, 14, 14, PhotoInfoActivity.unreadBadgePadding);

            } else {
                layout.setVisibility(View.GONE);
                photoImage.setVisibility(View.GONE);
                unreadImage.setVisibility(View.GONE);
            }
            return messageView;
        }
    }

}
