/*
 * Shows the chapters from LoadDataManager in a ListView, one row per chapter. CharacterListAdapter
 * inflates a row layout with the activity's inflater. It shows a chapter's thumbnail only when the
 * chapter's category equals scenarioKbn, its image path is not blank and isCharacterDisplay
 * accepts it. Other rows stay in the list with their image hidden. Item taps go to
 * StoryInfoItemClickListener.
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
import com.solrodex.smap.Chapter;
import com.solrodex.smap.support.FileStorageUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BuyStoryInfoActivity extends SmapBaseActivity {

	// ログ表示用TAGメッセージ
	static final String TAG = BuyStoryInfoActivity.class.getSimpleName();

	/**
	 * レイアウトのマージン
	 */
	private static final int[] itemMargins = { 6, 6, 6, 0 };

	/**
	 * キャラクターリスト
	 */
	private ListView listView;

	/**
	 * カスタムアダプター
	 */
	private ArrayAdapter<Chapter> adapter;

	/**
	 * レイアウトインフレータ
	 */
	private LayoutInflater inflater = null;

	private AdapterView.OnItemClickListener createItemClickListener() {
		return new StoryInfoItemClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SgpLog.debug(TAG, "onCreate");
		setContentView(mConfig.getLayoutId("buy_story_activity_layout"));
		setToolbar("page_title_buy_story", null);
		setNavigationbar();

		// The adapter's getView uses this inflater, so it is set before the adapter is attached.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView) findViewById(mConfig.getResourceId("lv_characterList", "id"));
		
		LoadDataManager datagManager = LoadDataManager.getInstance();
		datagManager.getCategories();
		
		// The adapter keeps the list returned here, and getCount reports its full size. List
		// positions therefore match indices into this list, even for rows whose image is hidden.
		adapter = new CharacterListAdapter(this, LoadDataManager.getInstance().getCategories());
        listView.setAdapter(adapter);
		
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(createItemClickListener());
		listView.setPadding(getSize(0), getSize(4), getSize(0), getSize(0));
	}
	
	@Override
	protected void onDestroy() {
		listView = null;
		adapter = null;
		inflater = null;
		super.onDestroy();
	}
	
	private class CharacterListAdapter extends ArrayAdapter {
		private final List<Chapter> characters;
		private final String contentPath;
		/**
		 * A row shows its image only when the chapter's category equals this value exactly, not by
		 * prefix.
		 */
		private String scenarioKbn;
		
		public CharacterListAdapter(Context context, List<Chapter> characters) {
			super(context, 0, characters);
			this.characters = characters;
			this.contentPath = context.getFilesDir().getAbsolutePath() + "/content/";
			this.scenarioKbn = getIntent().getStringExtra("scenarioKbn");
			this.scenarioKbn = "scenario_kbn_main";
			SgpLog.debug(TAG, "シナリオ区分 : " + scenarioKbn);
		}

		public Chapter getCharacter(int index) {
			return characters.get(index);
		}

		@Override
		public int getCount() {
			return characters.size();
		}

		@Override
		public Object getItem(int position) {
			return getCharacter(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the row layout is inflated only when the ListView supplies no
			// view to reuse.
			if (null == convertView) {
			      convertView = inflater.inflate(mConfig.getLayoutId("buy_story_listview_layout"), null);
			}
			Chapter character = characters.get(position);

			ImageView characterImage = (ImageView) convertView.findViewById(mConfig.getResourceId("iv_character", "id"));
			if (StringUtils.isNotEmpty(character.getCategory())
					&& character.getCategory().equals(scenarioKbn)) {
				String imagePath = character.getImagePath();
				if (StringUtils.isNotBlank(imagePath)) {
					boolean isDisplay = isCharacterDisplay(character);
					if (isDisplay) {
						Bitmap bmp = FileStorageUtil.loadBitmapIfExists(
								imagePath, contentPath);
						if (null != bmp) {
							characterImage.setImageBitmap(null);
							characterImage.setImageBitmap(bmp);
							characterImage.setVisibility(View.VISIBLE);
						}
						// Every displayed chapter row is sized to 308 by 70 with margins 6, 6, 6,
						// 0, even when no bitmap file was found.
						adjustView(characterImage, 308, 70, itemMargins);
					} else {
						characterImage.setVisibility(View.GONE);
					}
				} else {
					characterImage.setVisibility(View.GONE);
				}
			} else {
				// A hidden row still takes a ListView position, because GONE only removes the
				// image from inside the row.
				characterImage.setVisibility(View.GONE);
			}

			return convertView;
		}

	};

}
