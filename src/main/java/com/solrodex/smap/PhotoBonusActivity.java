/*
 * Shows bonus photos in a list grouped by inviter and invitee category, with a spinner to filter
 * by category. onCreate reads the three category labels, fills the spinner and attaches
 * PhotoBonusSpinnerListener. createBonusAdapter builds parallel lists of stills and category names
 * from LoadDataManager.getSettings(), filtered by the selected label, and onResume rebuilds it
 * while keeping the scroll position. The inner adapter sizes each new row once, then on every
 * getView sets the header, thumbnail, unread mark and texts. Filtering compares display labels, so
 * spinner items and these labels must be the same strings.
 */
package com.solrodex.smap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.AlbumData;
import com.solrodex.smap.InviteStill;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.ui.CustomSpinnerAdapter;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.ArrayList;
import java.util.List;

/** 
 * フォトボーナスを表示する画面のActivityクラス 
 * 
 * <p>カテゴリ別に画像のリストを表示します。</p>
 * 
 *
 */
public class PhotoBonusActivity extends SmapBaseActivity {
	/** ロギングモジュール識別文字列 */
	static final String logTag = PhotoBonusActivity.class.getSimpleName();

	/** 画面上部のカテゴリセレクトボックスView*/
	Spinner categorySpinner;
	/** 画面下部の画像リストView*/
	ListView bonusListView;
	/** 画像のカテゴリ名(すべて表示)*/
	String allPhotoLabel;
	/** 画像のカテゴリ名(招待した側)*/
	String inviterLabel;
	/** 画像のカテゴリ名(招待された側)*/
	String inviteeLabel;
	/** 現在選択されている画像カテゴリ */
	String currentCategory;

	/** セレクトボックスのパディング値(上,右,下,左, 画像比率基準) */
	private final int[] spinnerMargins        = {6, 10, 6, 6};
	/** カテゴリーマークのパディング値(上,右,下,左, 画像比率基準) */
	private final int[] categoryMarkMargins   = {6, 4, 3, 6};
	/** カテゴリータイトルのパディング値(上,右,下,左, 画像比率基準) */
	private final int[] categoryTitleMargins  = {0, 6, 6, 0};
	/** ラインのパディング値(上,右,下,左, 画像比率基準) */
	private final int[] lineMargins           = {6, 0, 6, 6};
	/** 画像のパディング値(上,右,下,左, 画像比率基準) */
	private final int[] photoMargins          = {6, 0, 5, 6};
	/** 未読のパディング値(上,右,下,左, 画像比率基準) */
	private final int[] unreadMargins         = {0, 3, 3, 0};
	/** テキストベースのパディング値(上,右,下,左, 画像比率基準) */
	private final int[] textBaseMargins       = {0, 0, 6, 6};
	/** エピソード名のパディング値(上,右,下,左, 画像比率基準) */
	private final int[] episodeMargins        = {10, 0, 10, 12};
	/** 写真タイトルのパディング値(上,右,下,左, 画像比率基準) */
	private final int[] photoTitleMargins     = {10, 0, 10, 0};

	/**
	 * カテゴリ選択用のスピナーアダプターを生成します。
	 * 
	 */
	private ArrayAdapter<String> createSpinnerAdapter() {
		// The spinner gets the all-photos and inviter labels, plus the invitee label only when
		// settings exist and hold at least one invitee still; otherwise it has two entries.
		ArrayList<String> spinnerItems = new ArrayList<String>();
		
		// カテゴリ(すべて表示)
		spinnerItems.add(allPhotoLabel);
		// カテゴリ(招待した側)
		spinnerItems.add(inviterLabel);
		
		AlbumData AlbumData = LoadDataManager.getInstance().getSettings();
		if(AlbumData != null && AlbumData.getInviteeStills().size() > 0){
			// カテゴリ(招待された側)
			spinnerItems.add(inviteeLabel);
		}
		
		CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(
				this,
				mConfig.getLayoutId("custam_spinner_item"),
				getResourceIdTypeId("tv_text1"),
				spinnerItems
		);
		
		return spinnerAdapter;
	}
	
	/**
	 * 画像リストを表示するアダプター作成します。<br>
	 * カテゴリセレクトボックスで指定されたカテゴリの画像リストを返します。
	 * 
	 */
	final PhotoBonusAdapter createBonusAdapter() {
		
		// getSettings() is read on every call, so each rebuilt adapter uses the current AlbumData.
		AlbumData albumData = LoadDataManager.getInstance().getSettings();
		
		// 表示する画像のリスト
		ArrayList<InviteStill> stills = new ArrayList<InviteStill>();
		// 画像の項目に対応したカテゴリ名
		ArrayList<String> categoryTitles = new ArrayList<String>();
		//カテゴリーセレクトボックスで現在選択されている項目名
		String selectedItem = (String) categorySpinner.getSelectedItem();
		
		// 招待した側のカテゴリ
		List<InviteStill> inviters = albumData.getInviterStills();
		// The two loops keep stills and categoryTitles in step: each still is added with the label
		// of the loop that added it, at the same index. For example, with all photos selected, 3
		// inviter and 2 invitee stills give 5 entries titled inviter, inviter, inviter, invitee,
		// invitee; with the inviter label selected, only the first 3 are added.
		for (int i = 0; i < inviters.size(); i++) {
			InviteStill invite = inviters.get(i);
			// The selection is matched by string equality against the labels read in onCreate; a
			// selection matching none of them yields an empty list.
			if (selectedItem.equals(allPhotoLabel) || selectedItem.equals(inviterLabel)) {
				stills.add(invite);
				categoryTitles.add(inviterLabel);
			}
		}
		
		// 招待された側のカテゴリ
		List<InviteStill> invitees = albumData.getInviteeStills();
		for (int i = 0; i < invitees.size(); i++) {
			InviteStill invite = invitees.get(i);
			// Invitee stills always follow all inviter stills, which keeps each category
			// contiguous for the header check in getView.
			if (selectedItem.equals(allPhotoLabel) || selectedItem.equals(inviteeLabel)) {
				stills.add(invite);
				categoryTitles.add(inviteeLabel);
			}
		}
		
		return new PhotoBonusAdapter(this, stills, categoryTitles);
	}
	
	/**
	 * アクティビティの初期化処理を行います。
	 * <ul>
	 * <li>画面を構成します。</li>
	 * <li>画面上部カテゴリ選択の生成とリスナ設定を行います。</li>
	 * </ul>
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The labels are read before the spinner is built, because createSpinnerAdapter adds them
		// as items and createBonusAdapter compares the selection against them.
		allPhotoLabel = mConfig.getString("text_label_photo_bonus_all_photo");
		inviterLabel = mConfig.getString("text_label_photo_bonus_inviter");
		inviteeLabel = mConfig.getString("text_label_photo_bonus_invitee");
		
		// 画面の生成
		setContentView(mConfig.getLayoutId("photo_bonus_activity_layout"));
		
		// ツールバーを生成する
		setToolbarBack("page_title_photo_bonus", null);
		setNavigationbar();
		
		// カテゴリ選択の表示
		categorySpinner = (Spinner) this.findViewById(this.getResourceIdTypeId("spn_categorySelect"));
		categorySpinner.setAdapter(createSpinnerAdapter());
		categorySpinner.setBackgroundResource(this.getResourceIdTypeDrawable("x02_07_allphoto"));
		categorySpinner.setOnItemSelectedListener(new PhotoBonusSpinnerListener(this));
		
		// The spinner is given a 308 by 18 base size with spinnerMargins.
		adjustView(categorySpinner, 308, 18, spinnerMargins);

		// 画像リスト
		bonusListView = (ListView) findViewById(this.getResourceIdTypeId("lv_bonusInviter"));
	}
	
	/**
	 * このアクティビティが表示されたタイミングで画像リストを再表示します。
	 * 
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// リストの位置の保存と再表示
		if(this.bonusListView.getChildAt(0) != null) {
			
			// 表示されているView項目(要素)の位置を取得
			int firstPosition = bonusListView.getFirstVisiblePosition() ;
			// The position is saved and the adapter rebuilt only when the list already shows a
			// child view. onCreate sets no adapter on bonusListView, so this branch runs only
			// after some adapter has produced rows.
			int firstOffset  = bonusListView.getChildAt(0).getTop() ;
			// 再表示
			bonusListView.setAdapter(this.createBonusAdapter());
			// 再表示前に表示しておいた View項目(要素)の位置を設定
			bonusListView.setSelectionFromTop(firstPosition,firstOffset);
		}
	}
	
    /**
     * 画像リストのアダプター。
     * カテゴリ別のタイトルとイラストをリスト表示します。
     * 
     *
     */
	class PhotoBonusAdapter extends BaseAdapter {
		final PhotoBonusActivity activity = PhotoBonusActivity.this;
		/** Context */
		private Context context;
		
		/** 画像リスト */
		ArrayList<InviteStill> photos;
		
		/** 画像のカテゴリ名 */
		ArrayList<String> categories;
		
		/** 画像押下時の挙動 */
		private View.OnClickListener itemClickListener;
		
		/**
		 * コンストラクタ
		 * 
		 * @param context Context
		 * @param photos 画像リスト
		 * @param categories 画像のカテゴリ名
		 */
		public PhotoBonusAdapter(Context context,ArrayList<InviteStill> photos,
				ArrayList<String> categories) {
			this.context = context;
			this.photos = photos;
			this.categories = categories;
			// One click listener, given this adapter and the activity, is shared by every row;
			// getView sets each row's tag to its position before attaching it.
			this.itemClickListener = new PhotoBonusItemClickListener(this, PhotoBonusActivity.this);
		}
		
		/**
		 * 画像のアイテムレイアウトを設定します。
		 * 
		 * @param bonusItem アイテムのViewオブジェクト
		 */
		private void bindItemViews(View bonusItem){

			// Called only for newly inflated rows. It fixes sizes and margins that do not depend
			// on the position, while getView fills the per-item content.
			RelativeLayout layoutPhotoArea = (RelativeLayout) bonusItem.findViewById(getResourceIdTypeId("rl_photo"));
			RelativeLayout layoutTextArea = (RelativeLayout) bonusItem.findViewById(getResourceIdTypeId("rl_textBase"));
			ImageView categoryMark  = (ImageView) bonusItem.findViewById(getResourceIdTypeId("iv_categoryMark"));
			ImageView lineLabel  = (ImageView) bonusItem.findViewById(getResourceIdTypeId("iv_line"));
			ImageView photo = (ImageView)bonusItem.findViewById(getResourceIdTypeId("iv_photo"));
			ImageView textbase = (ImageView)bonusItem.findViewById(getResourceIdTypeId("iv_textBase"));
			TextView categoryTitle = (TextView)bonusItem.findViewById(getResourceIdTypeId("tv_categoryTitle"));
			TextView episodeName = (TextView)bonusItem.findViewById(getResourceIdTypeId("tv_episodeName"));
			TextView photoTitle = (TextView)bonusItem.findViewById(getResourceIdTypeId("tv_photoTitle"));
			UnreadImageView unreadLabel = (UnreadImageView) bonusItem.findViewById(getResourceIdTypeId("uiv_photoUnread"));
			
			// カテゴリーマークサイズ設定
			adjustView(categoryMark, 14, 14, categoryMarkMargins);
			// カテゴリータイトルサイズ設定
			setViewMargin(categoryTitle,categoryTitleMargins);
			categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(10));
			categoryTitle.setGravity(Gravity.TOP);
			// フォントのdescent分だけ上に詰めて表示する
			int titlePadding = (int)-categoryTitle.getPaint().descent();
			categoryTitle.setPadding(0, titlePadding, 0, 0);
			
			adjustView(lineLabel, 308, 1, lineMargins);
			// The photo area and photo share a 103 by 154 base, and the text area and its image a
			// 200 by 154 base; the inner images get all-zero margins.
			adjustView(layoutPhotoArea, 103, 154, photoMargins);
			adjustView(photo, 103, 154, new int[] {0, 0, 0, 0});
			adjustView(unreadLabel, 14, 14, unreadMargins);
			adjustView(layoutTextArea, 200, 154, textBaseMargins);
			adjustView(textbase, 200, 154, new int[] {0, 0, 0, 0});
			
			String apkName = PhotoBonusActivity.this.mActivity.getPackageName();
			// The layout is chosen by the text after the last dot of the package name. With no
			// dot, lastIndexOf gives -1, so the whole name is used.
			String discriminator = apkName.substring(apkName.lastIndexOf(".") + 1);
			// パッケージ名の末尾でテキストのレイアウトを切り替える
			if(discriminator.startsWith("csbep")){
				SgpLog.debug(logTag, "::::古城の場合");
				// エピソード名サイズ設定
				setViewMargin(episodeName,new int[]{26,0,26,12});
				episodeName.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(10));
				// 写真集タイトルサイズ設定
				setViewMargin(photoTitle,new int[]{26,0,26,12});
				photoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(9));
			} else {
				SgpLog.debug(logTag, "::::古城以外の場合");
				// エピソード名サイズ設定
				setViewMargin(episodeName,episodeMargins);
				episodeName.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(10));
				// 写真集タイトルサイズ設定
				setViewMargin(photoTitle,photoTitleMargins);
				photoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(9));
			}
		}
		
		/**
		 * 画像数を返します。
		 * 
		 * @return 画像数
		 */
		public int getCount() {
			return photos.size();
		}
		
		/**
		 * 常にnullを返します。
		 * 
		 * @return null
		 */
		public Object getItem(int position) {
			return null;
		}
		
		/**
		 * 常に0を返します。
		 * 
		 * @return 0
		 */
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * 各ポジションの表示を定義します。
		 * 
		 * @return アイテムのビュー
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a null convertView is inflated and passed to bindItemViews; a recycled row
			// keeps its sizing, and only the content set below is replaced.
			View bonusItem = convertView;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				// XML読み込みする
				bonusItem = inflater.inflate(mConfig.getLayoutId("photo_bonus_listview_layout"), null);
				// アイテムレイアウトの設定
				bindItemViews(bonusItem);
			}
			
			// The tag and click listener are set on every call, because a recycled row may
			// previously have been shown at another position.
			bonusItem.setTag(position);
			bonusItem.setOnClickListener(itemClickListener);
			
			InviteStill still = photos.get(position);
			
			// タイトルの表示
			LinearLayout layoutCategoryTitle = (LinearLayout) bonusItem.findViewById(getResourceIdTypeId("layout_title"));
			// The header is hidden when the row's category equals currentCategory or matches the
			// previous row's category; otherwise it is shown with the mark and the name. For
			// example, categories inviter, inviter, invitee with a null currentCategory show
			// headers on rows 0 and 2 only.
			if (categories.get(position).equals(currentCategory)) {
				// currentCategoryと同じカテゴリの場合はカテゴリレイアウトごと非表示
				layoutCategoryTitle.setVisibility(View.GONE);
			} else if (position != 0 && categories.get(position).equals(categories.get(position - 1))) {
				// 一つ前の画像と同じカテゴリのものはカテゴリレイアウトごと非表示
				layoutCategoryTitle.setVisibility(View.GONE);
			} else {
				layoutCategoryTitle.setVisibility(View.VISIBLE);
				
				// カテゴリマーク表示
				ImageView categoryMark  = (ImageView) bonusItem.findViewById(mConfig.getResourceId("iv_categoryMark", "id"));
				categoryMark.setImageDrawable(mConfig.getDrawable("x00_00_category_mark"));
				// カテゴリータイトル表示
				TextView categoryTitle = (TextView)bonusItem.findViewById(mConfig.getResourceId("tv_categoryTitle", "id"));
				categoryTitle.setText(categories.get(position));
				categoryTitle.setTextColor(getResourceIdTypeColor("site_color"));
			}
			
			ImageView photo = (ImageView)bonusItem.findViewById(getResourceIdTypeId("iv_photo"));
			ImageView textbase = (ImageView)bonusItem.findViewById(getResourceIdTypeId("iv_textBase"));
			textbase.setImageDrawable(mConfig.getDrawable("x02_07_textbase_content"));
			TextView episodeName = (TextView)bonusItem.findViewById(getResourceIdTypeId("tv_episodeName"));
			TextView photoTitle = (TextView)bonusItem.findViewById(getResourceIdTypeId("tv_photoTitle"));
			
			// The photo view also carries the row position as its tag.
			photo.setTag(position);
			
			// The key image is set first so a recycled row never keeps an earlier thumbnail. It
			// stays when the still is locked, has no file name, or its thumbnail decodes to null.
			photo.setImageResource(getResourceIdTypeDrawable("x00_photo_key"));
			
			if (still.isLocked()) {
				// 未開放の場合
				photo.setImageResource(getResourceIdTypeDrawable("x00_photo_key"));
			} else {
				// 開放済みの場合
				String unlockfile = still.getFileName();
				if (unlockfile != null) {
					// サムネイルファイルを読み込む
					Bitmap thumbnail = FileStorageUtil.decodeBitmapStream(
							"thumbnail_" + unlockfile,
							PhotoBonusActivity.this.getFilesDir().getAbsolutePath() + "/content/");
					if (thumbnail != null) {
						photo.setImageBitmap(null);
						photo.setImageBitmap(thumbnail);
					}
				}
			}
			
			// 未読箇所のセット
			UnreadImageView newsUnread = (UnreadImageView) bonusItem.findViewById(getResourceIdTypeId("uiv_photoUnread"));
			newsUnread.setImageDrawable(mConfig.getDrawable("x02_01_unread"));
			// The unread mark is shown only for an unlocked still whose isUnread() is true. hide
			// or show is called on every bind so a recycled row does not keep a stale mark.
			if (still.isLocked() || !still.isUnread()) {
				// 開放済みかつ未読の場合のみ未読マークを表示する
				newsUnread.hide();
			} else {
				newsUnread.show();
			}
			// エピソード名の表示．
			episodeName.setText(still.getEpisodeName());
			episodeName.setTextColor(PhotoBonusActivity.this.getResourceIdTypeColor("photo_chapter_title_color"));
			// タイトルの表示．
			photoTitle.setText(still.getTitle());
			photoTitle.setTextColor(PhotoBonusActivity.this.getResourceIdTypeColor("photo_title_color"));
			
			ImageView lineLabel  = (ImageView) bonusItem.findViewById(getResourceIdTypeId("iv_line"));
			// The divider image is set on every bind, on top of the size fixed in bindItemViews.
			lineLabel.setImageDrawable(mConfig.getDrawable("x02_01_line"));
			
			return bonusItem;
		}
	}
}
