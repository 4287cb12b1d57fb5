/*
 * Lists startup guide entries from LoadDataManager's page list, one image row per entry, and
 * passes taps to a separate item click listener. The inner adapter reads the activity's inflater
 * and config, so onCreate must set the inflater before the list can draw rows. onDestroy drops the
 * list view, adapter and inflater references before the base class runs its own teardown.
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

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.EventEntry;
import com.solrodex.smap.support.FileStorageUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StartupGuideListActivity extends SmapBaseActivity {

	static final String TAG = StartupGuideListActivity.class.getSimpleName();

	private LayoutInflater inflater;
	private ListView guideListView;
	private ArrayAdapter<EventEntry> guideAdapter;

	private static final int[] listPadding = { 6, 6, 6, 0 };

	private AdapterView.OnItemClickListener createItemClickListener() {
		return new GuideItemClickListener(this);
	}

	/**
	 * Non-static, so getView can use the outer activity's inflater, mConfig and sizing helpers.
	 * contentPath is computed once, as the absolute files directory plus /content/, and every
	 * image name is looked up under it.
	 */
	private class StartupGuideAdapter extends ArrayAdapter {
		private final List<EventEntry> guides;
		private final String contentPath;

		public StartupGuideAdapter(Context context, List<EventEntry> objects) {
			super(context, 0, objects);
			this.guides = objects;
			contentPath = context.getFilesDir().getAbsolutePath() + "/content/";
		}

		public EventEntry getGuide(int location) {
			return guides.get(location);
		}

		@Override
		public int getCount() {
			// The count comes straight from the list passed to the constructor, the same list the
			// base adapter was given.
			return this.guides.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the EventEntry itself, so code that reads the clicked adapter item
			// gets the guide entry directly.
			return getGuide(position);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as it is; only a null convertView inflates a fresh row from
			// the config layout.
			if(view == null) view = inflater.inflate(mConfig.getLayoutId("startup_guide_listview_layout"), null);

			EventEntry g = guides.get(pos);
			ImageView image = (ImageView) view.findViewById(getResourceIdTypeId("iv_startupGuideImage"));

			// The image changes only when the entry has a non-blank image name and the file loads.
			// Otherwise the image view keeps whatever the inflated or recycled row already showed.
			// Sizing runs in either case.
			if (StringUtils.isNotBlank(g.getImageName())) {
				Bitmap bitmap = FileStorageUtil.loadBitmapIfExists(g.getImageName(), contentPath);
				if (bitmap != null) {
					// 一度、bitmap をリセットする
					image.setImageBitmap(null);
					image.setImageBitmap(bitmap);
					image.setVisibility(View.VISIBLE);
				}
			}
			adjustView(image, 308, 37, listPadding);

			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		SgpLog.debug(TAG, "onCreate");
		setContentView(mConfig.getLayoutId("startup_guide_activity_layout"));
		setToolbarMypage("page_title_guide", null);

		// Must be assigned before setAdapter, because the adapter's getView inflates every new row
		// through it.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		guideListView = (ListView) findViewById(mConfig.getResourceId("lv_startupGuideList", "id"));
		guideAdapter = new StartupGuideAdapter(this, LoadDataManager.getInstance().getPageList());

		guideListView.setAdapter(this.guideAdapter);
		guideListView.setScrollingCacheEnabled(false);
		guideListView.setOnItemClickListener(createItemClickListener());

		// パディングを設定
		guideListView.setPadding(getSize(0), getSize(4), getSize(0), getSize(0));
	}

	@Override
	protected void onDestroy() {
		// The references are cleared before super.onDestroy, so the adapter and inflater are not
		// held after the activity is gone.
		guideListView = null;
		guideAdapter = null;
		inflater = null;
		super.onDestroy();
	}

}
