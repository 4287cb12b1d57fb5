/*
 * Shows a scrolling list of FAQ rows, each with an image loaded from the app's content folder,
 * backed by the list LoadDataManager returns from getCardList. onCreate builds the adapter over
 * that list and hands clicks to a FaqItemClickListener given this activity. The inner adapter
 * relies on the activity's inflater, config and sizing helpers for each row. onDestroy drops the
 * view, adapter and inflater references.
 */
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

import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.FaqItem;
import com.solrodex.smap.support.FileStorageUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FaqListActivity extends SmapBaseActivity {
    static final String TAG = FaqListActivity.class.getSimpleName();
    /**
     * Margins given to adjustView for every row image; all rows share this one array, so changing
     * it moves each of them.
     */
    private static final int[] itemMargins = new int[] { 6, 6, 6, 0 };

    private ListView listView;
    private ArrayAdapter<FaqItem> adapter;
    private LayoutInflater inflater;

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new FaqItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mConfig.getLayoutId("faq_list_activity_layout"));
        setToolbarBack("page_title_faq", null);
        setNavigationbar();

        // The adapter's getView inflates rows through this field, so it must be set before the
        // list first lays out its rows.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView = (ListView) findViewById(mConfig.getResourceId("lv_faqList", "id"));
        adapter = new FaqListAdapter(FaqListActivity.this, LoadDataManager
                .getInstance().getCardList());
        listView.setAdapter(adapter);

        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(createItemClickListener());

        // Only the top gets padding: four units, scaled by getSize.
        listView.setPadding(this.getSize(0), getSize(4), getSize(0), getSize(0));
    }

    @Override
    protected void onDestroy() {
        listView = null;
        adapter = null;
        inflater = null;
        super.onDestroy();
    }

    /**
     * getCount and getItem read the list kept here rather than the superclass's storage. getView
     * below builds every row itself, so it never uses the resource id 0 passed to super.
     */
    private class FaqListAdapter extends ArrayAdapter {
        private final Context context;
        private final List<FaqItem> items;
        private final String contentPath;

        public FaqListAdapter(Context context, List<FaqItem> items) {
            super(context, 0, items);
            this.items = items;
            this.context = context;
            // This is the absolute path of files/content/, the same folder FaqDetailActivity reads
            // its HTML pages from.
            this.contentPath = context.getFilesDir().getAbsolutePath() + "/content/";
        }

        public FaqItem getFaqItem(int i) {
            return this.items.get(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getFaqItem(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaqItem faqItem;
            // A new row is inflated only when there is no recycled view to reuse. It is inflated
            // without a parent, so the list supplies its layout params.
            if(convertView == null) {
                convertView = inflater.inflate(
                        mConfig.getLayoutId("faq_listview_layout"), null);
            }
            faqItem = items.get(position);

            ImageView faqImage = (ImageView) convertView
                    .findViewById(getResourceIdTypeId("iv_faqImage"));

            // 画像ファイルの読み込み
            // A recycled row drops the image of the item it showed before.
            faqImage.setImageBitmap(null);
            // With a blank name, or when no bitmap comes back, the image stays empty. Visibility
            // is only ever set to VISIBLE here and is never reset.
            if(StringUtils.isNotBlank(faqItem.getImageName())) {
                Bitmap bmp = FileStorageUtil.loadBitmapIfExists(faqItem.getImageName(), this.contentPath);
                if(bmp != null) {
                    faqImage.setImageBitmap(null);
                    faqImage.setImageBitmap(bmp);
                    faqImage.setVisibility(View.VISIBLE);
                }
            }
            // Sizing runs for every row, whether or not an image was found, so each row gets the
            // same 308 by 37 slot.
            adjustView(faqImage, 308, 37, itemMargins);
            return convertView;
        }

    }
}
