/*
 * Lists the news items returned by LoadDataManager.getRewards() in a ListView, one two-line text
 * row per item, with a background chosen by each item's read status. onCreate binds an adapter
 * over that list and sets NewsListItemClickListener for taps. onResume rebuilds the adapter from a
 * fresh getRewards() call while keeping the scroll position. The inner adapter uses the inflater_
 * field set in onCreate, so rows can only be built after onCreate has run.
 */
package com.solrodex.smap;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.Mail;

import java.util.List;

/** 
 * ユーザーが受け取るニュースのリストを表示する画面のActivityクラス 
 * 
 * <p>ユーザーが受け取ったニュースのリストを表示します。</p>
 * 
 *
 */
public class NewsListActivity extends SmapBaseActivity {

	/** 最初に表示されるニュース画像のパディング値(上,右,下,左, 画像比率基準) */
	private final static int[] firstItemPadding = {6, 10, 6, 0};
	/** ニュース画像のパディング値(上,右,下,左, 画像比率基準) */
	private final static int[] itemPadding     = {6, 6, 6, 0};
	
	/** ニュースリストView */
	private ListView newsListView_;

	/** ニュースリストAdapter */
	private ArrayAdapter<Mail> newsAdapter_;
	
	/** XML読み込みする為のインフレータオブジェクトです。 */
    private LayoutInflater inflater_;
    
	/**
	 * ニュースリストの項目がタッチされた際のリスナーを生成して返します。
	 * 
	 */
	private AdapterView.OnItemClickListener createItemClickListener() {
		// A new listener instance is created on each call and is given this activity.
		return new NewsListItemClickListener(this);
	}
	
	/**
	 * 指定されたインデックスに該当するニュースアイテムレイアウトを設定します。
	 * 
	 * @param newsItem ニュースアイテムレイアウト
	 * @param index インデックス
	 */
	private void layoutNewsItem(View newsItem, int index){
		
		TextView newsItemName = (TextView) newsItem.findViewById(getResourceIdTypeId("tv_newsItem"));
		
		
		// Only the row at index 0 gets firstItemPadding, whose second slot is 10 instead of 6;
		// other rows get itemPadding, both on a 308 by 37 base size. This runs only when a row is
		// first inflated.
		if(index == 0){
			// 1番目のアイテムのレイアウトを設定
			this.adjustView(newsItemName, 308, 37, firstItemPadding);
		}else{
			// 1番目以外のアイテムのレイアウトを設定
			this.adjustView(newsItemName, 308, 37, itemPadding);
		}
	}
	
	/**
	 * アクティビティが生成された時に呼び出される処理。
	 * ニュースリストを生成して表示します。
	 * 
	 * @param savedInstanceState アクティビティの状態を保持したデータ
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("news_list_activity_layout"));
		
		// ツールバーを生成する
		setToolbarBack("page_title_news_info", null);
		setNavigationbar();
		
		// XMLをViewにするInflaterを保持しておく
		inflater_ = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// レイアウト内のViewを取得
		newsListView_ = (ListView) findViewById(mConfig.getResourceId("lv_newsList", "id"));
		
		// The adapter keeps the list object returned by getRewards(), and getCount, getItem and
		// getView all read that same object.
		newsAdapter_ = new NewsListAdapter(this, LoadDataManager.getInstance().getRewards());

		// アダプタの読み込み
		newsListView_.setAdapter(newsAdapter_);
		newsListView_.setScrollingCacheEnabled(false);
		
		// Item Clickイベント追加
		newsListView_.setOnItemClickListener(createItemClickListener());
		
	}
	
	@Override
	protected void onDestroy() {
		// The references are cleared before super.onDestroy(); any adapter call after this point
		// would find inflater_ null.
		newsListView_ = null;
		newsAdapter_ = null;
		inflater_ = null;
		super.onDestroy();
	}
	
	/**
	 * このActivityが再開された際にニュースリストのレイアウトを再調整して表示します。
	 * 
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// リストの位置の保存と再表示
		if(newsListView_.getChildAt(0) != null) {
			// 表示されているView項目(要素)の位置を取得
			int firstPosition = newsListView_.getFirstVisiblePosition() ;
			// The first visible position and its child's top offset are saved before the adapter
			// is swapped, then restored with setSelectionFromTop. For example, position 4 with top
			// -30 comes back as row 4 shifted up 30 px. When the list has no child view yet,
			// nothing is rebuilt.
			int firstOffset  = newsListView_.getChildAt(0).getTop() ;
			// 再表示
			newsListView_.setAdapter(new NewsListAdapter(this, LoadDataManager.getInstance().getRewards()));
			// 再表示前に表示しておいた View項目(要素)の位置を設定
			newsListView_.setSelectionFromTop(firstPosition,firstOffset);
		}
	}
	
	/**
	 * ニュースアイテムを表示するためのアダプターです。
	 * 
	 * <p>ListViewに表示するためのニュースアイテム毎のViewを生成します。</p>
	 * 
	 *
	 */
	private class NewsListAdapter extends ArrayAdapter {

		/** 表示するアイテムリスト */
		private final List<Mail> newsItems_;

		/**
		 * コンストラクタ
		 * 
		 * @param context コンテキスト
		 * @param news ニュースリスト
		 */
		public NewsListAdapter(Context context, List<Mail> news) {
			// Resource id 0 is passed because getView inflates each row itself.
			super(context, 0, news);
			this.newsItems_ = news;
		}

		/**
		 * 指定されたポジションに対応するニュースデータを取得します。
		 * 
		 * @param position ポジション
		 * @return ニュースデータ
		 */
		public Mail getNewsItem(int position) {
			return newsItems_.get(position);
		}

		/**
		 * アイテム数を返します。
		 * 
		 * @return アイテム数
		 */
		@Override
		public int getCount() {
			return newsItems_.size();
		}

		/**
		 * 指定されたポジションに対応するアイテムを返します。
		 * 
		 * @param position ポジション
		 * @return アイテム
		 */
		@Override
		public Object getItem(int position) {
			// Returns the Mail at the position, so getItemAtPosition on the ListView yields a
			// Mail.
			return getNewsItem(position);
		}
		
		/**
		 * 各ポジションの表示を定義します。
		 * 
		 * @param position ポジション
		 * @param convertView ビュー
		 * @param parent 親ビュー
		 * @return アイテムのビュー
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View newsItem = convertView;
			// Only a new row is inflated and laid out. A recycled convertView keeps the padding it
			// was given when it was first created.
			if (newsItem == null) {
				// XMLを生成します。
				newsItem = inflater_.inflate(mConfig.getLayoutId("news_listview_layout"), null);
				// ニューステキストエリアをレイアウトします。
				layoutNewsItem(newsItem, position);
			}
			
			Mail news = newsItems_.get(position);
			
			// ニューステキストの設定．
			TextView newsItemName = (TextView) newsItem.findViewById(mConfig.getResourceId("tv_newsItem", "id"));
			// Ellipsis, line count, text, colour, background, size and padding are set on every
			// call, so a recycled row always shows the current item's values.
			newsItemName.setEllipsize(TextUtils.TruncateAt.END);
			newsItemName.setLines(2);
			newsItemName.setText(news.getTitle());
			newsItemName.setTextColor(getResourceIdTypeColor("news_list_color"));
			// A read status of 0 selects the x02_04_newsbase_unread background; any other value
			// selects x02_04_newsbase.
			if(news.getReadStatus() == 0){
				newsItemName.setBackgroundResource(getResourceIdTypeDrawable("x02_04_newsbase_unread"));
			}else{
				newsItemName.setBackgroundResource(getResourceIdTypeDrawable("x02_04_newsbase"));
			}
			newsItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(10));
			newsItemName.setPadding(getSize(10),getSize(0),getSize(0),getSize(0));
			
			return newsItem;
		}
	}
}
