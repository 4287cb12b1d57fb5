/*
 * Shows the photos of one character, picked by the "characterId" intent extra, as a scrolling list
 * in one of two modes. Story mode lists each scenario's detail items under their chapter titles,
 * and collection mode lists each album's stills under album titles. The showChapters flag picks
 * the mode: it decides which title list isSetupSuccessful gives the spinner, and whether
 * buildStoryAdapter or buildPhotoAdapter builds the list. Both builders filter by the spinner's
 * current text, and "All Photos" keeps everything. Each adapter holds a photo list and a
 * same-length list of header titles, and a row shows its header only where its title differs from
 * the row above. onResume rebuilds the adapter for the current mode and keeps the scroll position,
 * while purchase results from the billing base go to PhotoPurchaseRegistrar along with a
 * PhotoDetailPurchaseListener.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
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
import com.solrodex.smap.content.PhotoPurchaseRegistrar;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.AlbumItem;
import com.solrodex.smap.AlbumStill;
import com.solrodex.smap.ItemDetailData;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.JsonUtils;
import com.solrodex.smap.ui.CustomSpinnerAdapter;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetailActivity extends BillingHelper {
	static final String logTag = PhotoDetailActivity.class.getSimpleName();
	/**
	 * Titles last handed to the spinner adapter, always starting with "All Photos"; replaced each
	 * time isSetupSuccessful runs.
	 */
	private ArrayList<String> spinnerItems;
	/**
	 * Set in onCreate from the intent extra and passed as the character key to every per-character
	 * LoadDataManager lookup in this class.
	 */
	String characterId;
	private String characterName;
	boolean refreshPending;

	ImageView collectionButton;
	ImageView storyButton;

	/**
	 * Resource ids of the two tab buttons, looked up by name in onCreate.
	 */
	int storyButtonId;
	int collectionButtonId;

    /**
     * Four-value margin sets, handed to adjustView or setViewMargin together with the sizes given
     * at each call.
     */
    private final int[] storyButtonMargin = { 6, 10, 8, 0 };
    private final int[] collectionButtonMargin = { 0, 10, 6, 0 };
    private final int[] scenarioSpinnerMargin = { 6, 10, 6, 6 };
    private final int[] categoryMarkMargin = { 6, 4, 3, 6 };
    private final int[] categoryTitleMargin = { 0, 6, 6, 0 };
    private final int[] lineMargin = { 6, 0, 6, 6 };
    private final int[] photoMargin = {6, 0, 5, 6};
    private final int[] unreadMargin = { 0, 3, 3, 0 };
    private final int[] priceLabelMargin = { 10, 15, 10, 0 };
	private final int[] textBaseMargin = {0, 0, 6, 6};
    private final int[] episodeNameMargin = { 10, 0, 10, 12 };
	private final int[] photoTitleMargin = { 10, 0, 10, 0 };

    static boolean isPurchasePending = false;

	static boolean isLoadRequested = false;
	ListView photoListView;
	Spinner scenarioSpinner;
	/**
	 * True while the story tab's chapter list is shown, false for the album collection; it starts
	 * true, matching the story button's initial "on" tag.
	 */
	boolean showChapters = true;

	// Listviewの中身を初期化するメソッド
    private void initItemView(View vg) {
        // Runs only when a row view is first inflated, so the sizes, margins and text sizes set
        // here stay on the view through every reuse; getView only rebinds content.
        RelativeLayout rl_photo = (RelativeLayout) vg.findViewById(getResourceIdTypeId("rl_photo"));
        RelativeLayout rl_textBase = (RelativeLayout) vg.findViewById(getResourceIdTypeId("rl_textBase"));
        ImageView iv_categoryMark = (ImageView) vg.findViewById(getResourceIdTypeId("iv_categoryMark"));
        ImageView iv_line = (ImageView) vg.findViewById(getResourceIdTypeId("iv_line"));
		ImageView iv_photo = (ImageView) vg.findViewById(getResourceIdTypeId("iv_photo"));
        ImageView iv_textBase = (ImageView) vg.findViewById(getResourceIdTypeId("iv_textBase"));
        TextView tv_categoryTitle = (TextView) vg.findViewById(getResourceIdTypeId("tv_categoryTitle"));
        TextView tv_episodeName = (TextView) vg.findViewById(getResourceIdTypeId("tv_episodeName"));
        TextView tv_photoTitle = (TextView) vg.findViewById(getResourceIdTypeId("tv_photoTitle"));
        TextView tv_priceLabel = (TextView) vg.findViewById(getResourceIdTypeId("tv_priceLabel"));
        UnreadImageView uiv_photoUnread = (UnreadImageView) vg.findViewById(getResourceIdTypeId("uiv_photoUnread"));

        adjustView(iv_categoryMark, 14, 14, categoryMarkMargin);

        setViewMargin(tv_categoryTitle, categoryTitleMargin);
        tv_categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
        tv_categoryTitle.setGravity(Gravity.TOP);
        // Top gravity plus a negative top padding equal to the font descent pulls the category
        // title up by that many pixels.
        tv_categoryTitle.setPadding(0, -(int)tv_categoryTitle.getPaint().descent(), 0, 0);

        adjustView(iv_line, 308, 1, lineMargin);

        // The photo frame and the image inside it get the same size, the image with zero margins
        // so it fills the frame; the text base below follows the same pattern.
        adjustView(rl_photo, 103, 154, photoMargin);

        adjustView(iv_photo, 103, 154, new int[]{0, 0, 0, 0});

        adjustView(uiv_photoUnread, 14, 14, unreadMargin);

        setViewMargin(tv_priceLabel, priceLabelMargin);
        tv_priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));

        adjustView(rl_textBase, 200, 154, textBaseMargin);

        adjustView(iv_textBase, 200, 154, new int[]{0, 0, 0, 0});

        String packageName = mActivity.getPackageName();
        // The last segment of the package name picks the text layout; a package "x.y.csbep1" gives
        // "csbep1", which takes the first branch.
        String appType = packageName.substring(packageName.lastIndexOf(".") + 1);

        // Only the margins differ between the branches; both pass the same getTextSize arguments,
        // 10 for the episode name and 9 for the photo title.
        if (appType.startsWith("csbep")) {
            SgpLog.debug(logTag, "::::古城の場合");
            // 古城
            setViewMargin(tv_episodeName, new int[]{26, 0 , 26, 12});
            tv_episodeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
            setViewMargin(tv_photoTitle, new int[]{26, 0, 26, 12});
            tv_photoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(9));
        } else {
            SgpLog.debug(logTag, "::::古城以外の場合");
            // 古城以外
            setViewMargin(tv_episodeName, episodeNameMargin);
            tv_episodeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
            setViewMargin(tv_photoTitle, photoTitleMargin);
            tv_photoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(9));
        }
    }

	@Override
	public void onPurchaseResult(String purchaseData, String sig) {
		SgpLog.debug(logTag, "onIabSuccess(): jo: " + purchaseData + " sig: " + sig);

		PhotoDetailPurchaseListener listener = new PhotoDetailPurchaseListener(this);


		JSONObject jsonObject;
		try {
			// purchaseData must parse as a JSON object; its "productId", the signature and the raw
			// data go to the registrar, which is also given the listener built above.
			jsonObject = new JSONObject(purchaseData);
			String productId = JsonUtils.getStringValue(jsonObject, "productId");

			SgpLog.debug(logTag, "onIabSuccess()_PurchaseRegistPhotoAlbumApi: productId: " + productId);

            // 購入登録
			PhotoPurchaseRegistrar purchaseRegistrar = new PhotoPurchaseRegistrar(this);
			purchaseRegistrar.registerPurchasePhoto(listener, productId, sig, purchaseData);

		}
		catch (JSONException e) {
		}
	}

	/** The album is bought and downloaded: closes the progress that buyItem opened. */
	void onPurchaseCompleted() {
		dismissProgress();
	}

	/** The server did not register the purchase: closes the progress and says so. */
	void onPurchaseFailed() {
		dismissProgress();
		showPurchaseError();
	}

	// プルダウンに挿入するテキストリスト
	public ArrayAdapter<String> isSetupSuccessful() {
        CustomSpinnerAdapter aa;
		// Both branches build the same CustomSpinnerAdapter layout; only the title list differs,
		// chapter titles in story mode and album titles in collection mode. The chosen list also
		// replaces spinnerItems.
		if (showChapters) {
			spinnerItems = getChapterTitles();				
			aa = new CustomSpinnerAdapter(this, mConfig.getLayoutId("custam_spinner_item"), mConfig.getResourceId("tv_text1", "id"), spinnerItems);		
		}
		else {
			spinnerItems = getCategoryTitles();
			aa = new CustomSpinnerAdapter(this, mConfig.getLayoutId("custam_spinner_item"), mConfig.getResourceId("tv_text1", "id"), spinnerItems);		
		}
		return aa;
	}
	
	public ArrayList<String> getChapterTitles() {
		// Scenarios with no details are skipped, so the spinner offers no chapter whose list would
		// be empty; with three scenarios holding 2, 0 and 4 details the result is "All Photos" and
		// the first and third titles.
		ArrayList<String> titles = new ArrayList<String>();
		List<ScenarioItem> scenarios = LoadDataManager.getInstance().listItems(characterId);
		titles.add("All Photos");
		
		for (int i = 0; i < scenarios.size(); i++) {
			ScenarioItem scenario = scenarios.get(i);
			if (scenario.getDetails().size() != 0) {
				titles.add(getCategoryTitle(scenario));
			}
		}
		return titles;
	}

	public ArrayList<String> getCategoryTitles() {
		// Unlike the chapter list, every album is listed, including one with no stills.
		ArrayList<String> titles = new ArrayList<String>();
		List<AlbumItem> albums = LoadDataManager.getInstance().listGroupItems(characterId);
		titles.add("All Photos");
		
		for (int i = 0; i < albums.size(); i++) {
			AlbumItem album = albums.get(i);
			titles.add(album.getTitle());
		}
		return titles;
	}
	
	// プルダウンの選択状態に沿ったストーリー用リストデータを作成
	public StoryPhotoListAdapter buildStoryAdapter() {
		List<ScenarioItem> scenarios = LoadDataManager.getInstance().listItems(characterId);
		ArrayList<ItemDetailData> storyPhotos = new ArrayList<ItemDetailData>();
		ArrayList<String> categoryTitles = new ArrayList<String>();
		// The spinner's current text is read on each call, so the list follows the selection at
		// the moment it is built.
		Spinner spn = (Spinner) findViewById(mConfig.getResourceId("spn_scenarioSelect", "id"));
		String selected = (String) spn.getSelectedItem();

		// Entries are added scenario by scenario, so items with the same title sit next to each
		// other, and getView relies on that to show a header only at the start of each run. With
		// scenario A holding two details and B one, "All Photos" gives titles [A, A, B] and
		// headers at rows 0 and 2.
		for (int i = 0; i < scenarios.size(); i++) {
			ScenarioItem scenario = scenarios.get(i);
			for (int j = 0; j < scenario.getDetails().size(); j++) {
				ItemDetailData detail = (ItemDetailData) scenario.getDetails().get(j);
				if (selected.equals("All Photos")) {
					storyPhotos.add(detail);
					categoryTitles.add(getCategoryTitle(scenario));
				}
				else if (selected.equals(getCategoryTitle(scenario))) {
					storyPhotos.add(detail);
					categoryTitles.add(getCategoryTitle(scenario));
				}
			}
		}
		
		return new StoryPhotoListAdapter(this, storyPhotos, categoryTitles);
	}
	
	/**
	 * Binds the parallel storyPhotos and categoryTitles lists to rows; both must have the same
	 * length, since getView indexes them with the same position.
	 */
	class StoryPhotoListAdapter extends BaseAdapter {
		
		final PhotoDetailActivity activity = PhotoDetailActivity.this;
		private Context context;
		private View.OnClickListener itemClickListener;
		ArrayList<ItemDetailData> storyPhotos;
		private ArrayList<String> categoryTitles;
		
		public StoryPhotoListAdapter(Context ctx, ArrayList<ItemDetailData> storyPhotos, ArrayList<String> categoryTitles) {
			context = ctx;
			this.storyPhotos = storyPhotos;
			this.categoryTitles = categoryTitles;
			// One click listener is created per adapter and shared by every row.
			this.itemClickListener = new PhotoDetailStoryClickListener(this, PhotoDetailActivity.this);
		}
		
		@Override
		public int getCount() {
			return storyPhotos.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			// A new row is sized once by initItemView; a recycled row already carries that layout
			// and only has its content rebound.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(mConfig.getLayoutId("photo_detail_listview_layout"), null);
				initItemView(v);
			}

			ItemDetailData storyPhoto = storyPhotos.get(pos);

			LinearLayout categoryLayout = (LinearLayout) v.findViewById(mConfig.getResourceId("title_layout", "id"));
			// The header shows on the first row and wherever the title changes from the row above;
			// it is set both ways because a recycled row may carry another row's header state.
			if (pos == 0 || !categoryTitles.get(pos).equals(categoryTitles.get(pos - 1))) {
				categoryLayout.setVisibility(View.VISIBLE);
				ImageView categoryMark = (ImageView) v.findViewById(mConfig.getResourceId("iv_categoryMark", "id"));
				categoryMark.setImageDrawable(mConfig.getDrawable("x00_00_category_mark"));
				TextView categoryTitle = (TextView) v.findViewById(mConfig.getResourceId("tv_categoryTitle", "id"));
				categoryTitle.setText(categoryTitles.get(pos));
				categoryTitle.setTextColor(getResourceIdTypeColor("site_color"));
			}
			else {
				categoryLayout.setVisibility(View.GONE);
			}
			
			// Re-attached on every bind because the coming-soon case below removes the listener,
			// and a recycled row must not keep that removal.
			v.setTag(pos);
			v.setOnClickListener(itemClickListener);

			
	        ImageView iv_line = (ImageView) v.findViewById(getResourceIdTypeId("iv_line"));
	        iv_line.setImageDrawable(mConfig.getDrawable("x02_01_line"));

			ImageView iv_photo = (ImageView) v.findViewById(mConfig.getResourceId("iv_photo", "id"));
	        ImageView iv_textBase = (ImageView) v.findViewById(mConfig.getResourceId("iv_textBase", "id"));
	        iv_textBase.setImageDrawable(mConfig.getDrawable("x02_07_textbase_content"));
			TextView tv_episodeName = (TextView) v.findViewById(mConfig.getResourceId("tv_episodeName", "id"));
			TextView tv_photoTitle = (TextView) v.findViewById(mConfig.getResourceId("tv_photoTitle", "id"));

			iv_photo.setTag(pos);			

			UnreadImageView unreadImg = (UnreadImageView) v.findViewById(mConfig.getResourceId("uiv_photoUnread", "id"));
			unreadImg.setImageDrawable(mConfig.getDrawable("x02_01_unread"));
			// The unread mark is hidden and its animation dropped first, so a recycled row does
			// not carry the previous row's mark into the status check below.
			unreadImg.setVisibility(View.GONE);
			unreadImg.setAnimation(null);

			int contentStatus = storyPhoto.getContentStatus();
			// Status 0 shows the item: locked items get the key image, others their cached
			// thumbnail, or the tap image when none is cached. Status 1 shows the coming-soon
			// image and makes the row unclickable.
			if (contentStatus == 0) {
				if (storyPhoto.isLocked()) {
					iv_photo.setImageDrawable(mConfig.getDrawable("x00_photo_key"));
				}
				else {
					if (storyPhoto.isUnread()) {
						unreadImg.startBlink();
					}
					else {
						unreadImg.stopBlink();
					}
					// Thumbnails are read from stillCache/Thumbnail under the app cache directory.
					Bitmap b = FileStorageUtil.decodeBitmapStream(storyPhoto.getThumbnailName(),
                            getCacheDir().getAbsolutePath() + "/stillCache/Thumbnail/");
					if (b != null) {
						iv_photo.setImageBitmap(null);
						iv_photo.setImageBitmap(b);
					}
					else {
						iv_photo.setImageDrawable(mConfig.getDrawable("x00_photo_tap"));
					}
				}
			}
			else if ( contentStatus == 1) {
				iv_photo.setImageResource(mConfig.getResourceId("x00_photo_comingsoon", "drawable"));
				v.setOnClickListener(null);
			}
			tv_episodeName.setText(storyPhoto.getEpisodeName());
			tv_episodeName.setTextColor(getResourceIdTypeColor("photo_chapter_title_color"));
			tv_photoTitle.setText(storyPhoto.getPhotoTitle());
			tv_photoTitle.setTextColor(getResourceIdTypeColor("photo_title_color"));
			
			return v;
		}
	}
	

	// プルダウンの選択状態に沿ったコレクション用リストデータを作成	
	public PhotoListAdapter buildPhotoAdapter() {
		// Same filtering as buildStoryAdapter, but over each album's stills with the album title
		// as the header, so stills stay grouped by album.
		List<AlbumItem> albums = LoadDataManager.getInstance().listGroupItems(characterId);
		ArrayList<AlbumStill> photos = new ArrayList<AlbumStill>();
		ArrayList<String> categoryTitles = new ArrayList<String>();
		Spinner spn = (Spinner) findViewById(mConfig.getResourceId("spn_scenarioSelect", "id"));
		String selected = (String) spn.getSelectedItem();
		
		for (int i = 0; i < albums.size(); i++) {
			AlbumItem album = albums.get(i);
			for (int j = 0; j < album.getStills().size(); j++) {
				AlbumStill photo = (AlbumStill) album.getStills().get(j);
				if (selected.equals("All Photos")) {
					photos.add(photo);
					categoryTitles.add(album.getTitle());
				}
				else if (selected.equals(album.getTitle())) {
					photos.add(photo);
					categoryTitles.add(album.getTitle());
				}
			}
		}
		
		return new PhotoListAdapter(this, photos, categoryTitles);
	}
	
	/**
	 * Binds the parallel photos and categoryTitles lists to rows and keeps a per-adapter cache of
	 * store prices for the price label.
	 */
	class PhotoListAdapter extends BaseAdapter {
		final PhotoDetailActivity activity = PhotoDetailActivity.this;
		private Context context;
		private View.OnClickListener itemClickListener;
		ArrayList<AlbumStill> photos;
		private ArrayList<String> categoryTitles;

		public PhotoListAdapter(Context ctx, ArrayList<AlbumStill> photos, ArrayList<String> categoryTitles) {
			context = ctx;
			this.photos = photos;
			this.categoryTitles = categoryTitles;
			this.itemClickListener = new PhotoDetailAlbumItemClickListener(this, PhotoDetailActivity.this);
			
		}
		
		@Override
		public int getCount() {
			return this.photos.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		
		/**
		 * One cached price string for one SKU id; getCachedPrice stores album group ids here.
		 */
		class PriceEntry {
			private String photoId;
			private String price;

			public String getPhotoId() {
				return photoId;
			}
			public void setPhotoId(String photoId) {
				this.photoId = photoId;
			}
			public String getPrice() {
				return price;
			}
			public void setPrice(String price) {
				this.price = price;
			}
		}
		
		/**
		 * Created on first use by getCachedPrice and kept only by this adapter. onResume replaces
		 * the adapter whenever rows are showing, which starts an empty cache.
		 */
		private ArrayList<PriceEntry> priceEntries;

		/**
		 * 指定したグループIDの画像を読み込む。
		 * @param groupId グループID。
		 * @return 読み込んだ画像。
		 */
		private Bitmap loadContentBitmap(String groupId) {
			
            // Reads the group's content file from the content folder under the app files
            // directory; a group without a content file name gives null.
            AlbumItem item = LoadDataManager.getInstance().findGroup(groupId);
			
			String fileName = item.getContentFileName();
			if (fileName != null) {
				return FileStorageUtil.loadBitmapFile(fileName,
                        getFilesDir().getAbsolutePath() + "/content/");
			}
			return null;
		}
		
		private boolean isFirstOfGroup(int position) {
			// Rows are compared by group id, not title, so the first still of an album counts as
			// first even when the album before it has the same title.
			if (position == 0) {
				return true;
			}
			
			String preGroupId = photos.get(position - 1).getGroupId();
			String groupId = photos.get(position).getGroupId();
			
			return !groupId.equals(preGroupId);
		}
		
		private String getPriceLabel(String photoId) {
			
			// The argument is looked up as a group id and also used as the SKU. The label format
			// gets the group's still count, then the price: for 5 stills priced "1.99" it receives
			// (5, "1.99"). With no price the label is empty.
			AlbumItem item = LoadDataManager.getInstance().findGroup(photoId);
			String price = this.getCachedPrice(photoId);
			String text;
			
			if (price == null) {
				text = "";
			} else {
				int itemCount = item.getStills().size();
				text = String.format(mConfig.getString("text_format_photo_detail_album_price"), itemCount, price);
			}
			
			return text;
		}
		
		private String getCachedPrice(String itemId) {
			if (priceEntries == null) {
				priceEntries = new ArrayList<PriceEntry>();
			}
			
			String price = null;
			
			// Linear search of the cache by id; a hit ends the loop early.
			for (int i = 0; i < priceEntries.size(); i++) {
				PriceEntry e = priceEntries.get(i);
				if (itemId.equals(e.getPhotoId())) {
					price = e.getPrice();
					break;
				}
			}
			
			// On a miss, one SKU is queried through getSkuDetails, and the "price" field of the
			// first returned JSON string is cached. A failed or empty query caches nothing, so the
			// next call for that id queries again.
			if (price == null) {
				ArrayList<String> skus = new ArrayList<String>();
				skus.add(itemId);
				ArrayList<String> skuDetails = getSkuDetails(skus);
				
				if (skuDetails != null && skuDetails.size() != 0) {
					JSONObject json;
					try {
						json = new JSONObject(skuDetails.get(0));
						PriceEntry entry = new PriceEntry();
						entry.setPhotoId(itemId);
						entry.setPrice(json.getString("price"));
						this.priceEntries.add(entry);
						
						price = entry.getPrice();
					} catch (JSONException e) {
					}
				}
			}
			
			return price;
		}
		
        // １つ１つのitemごとにviewを組み立てる。viewにonClickListenerを登録する
        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(this.context).inflate(mConfig.getLayoutId("photo_detail_listview_layout"), null);
                initItemView(v);
            }

            AlbumStill photo = photos.get(pos);

            // The listener is set again on every bind; no status in this list removes it.
            v.setTag(pos);
            v.setOnClickListener(itemClickListener);

            LinearLayout categoryLayout = (LinearLayout) v.findViewById(mConfig.getResourceId("title_layout", "id"));
            if (pos == 0 || !categoryTitles.get(pos).equals(categoryTitles.get(pos - 1))) {
                categoryLayout.setVisibility(View.VISIBLE);
                ImageView categoryMark = (ImageView) v.findViewById(mConfig.getResourceId("iv_categoryMark", "id"));
                categoryMark.setImageDrawable(mConfig.getDrawable("x00_00_category_mark"));
                TextView categoryTitle = (TextView) v.findViewById(mConfig.getResourceId("tv_categoryTitle", "id"));
                categoryTitle.setText(categoryTitles.get(pos));
            }
            else {
                categoryLayout.setVisibility(View.GONE);
            }

            ImageView iv_line = (ImageView) v.findViewById(getResourceIdTypeId("iv_line"));
            iv_line.setImageDrawable(mConfig.getDrawable("x02_01_line"));

            ImageView photoImg = (ImageView) v.findViewById(mConfig.getResourceId("iv_photo", "id"));
            ImageView iv_textBase = (ImageView) v.findViewById(mConfig.getResourceId("iv_textBase", "id"));
            iv_textBase.setImageDrawable(mConfig.getDrawable("x02_07_textbase_content"));
            TextView tv_episodeName = (TextView) v.findViewById(mConfig.getResourceId("tv_episodeName", "id"));
            TextView tv_photoTitle = (TextView) v.findViewById(mConfig.getResourceId("tv_photoTitle", "id"));
            photoImg.setTag(pos);

            int contentStatus = photo.getContentStatus();
            // Status 0 with a cached thumbnail shows it with no price. Without one, the price
            // label is filled, the first row of each album shows the album's content image, and
            // the others show the buy image. Status 1 clears the price and shows coming soon.
            if (contentStatus == 0) {
                Bitmap b = FileStorageUtil.decodeBitmapStream(photo.getThumbnailName(),
                        getCacheDir().getAbsolutePath() + "/stillCache/Thumbnail/");
                if (b != null) {
                    TextView priceView = (TextView) v.findViewById(mConfig.getResourceId("tv_priceLabel", "id"));
                    priceView.setText(null);
                    photoImg.setImageBitmap(null);
                    photoImg.setImageBitmap(b);
                }
                else {
                    TextView priceView = (TextView) v.findViewById(mConfig.getResourceId("tv_priceLabel", "id"));
                    priceView.setText(this.getPriceLabel(photo.getGroupId()));

                    if (this.isFirstOfGroup(pos)) {
                        Bitmap thumb = this.loadContentBitmap(photo.getGroupId());
                        if (thumb != null) {
                            photoImg.setImageBitmap(null);
                            photoImg.setImageBitmap(thumb);
                        }
                    }
                    else {
                        photoImg.setImageDrawable(mConfig.getDrawable("x00_photo_buy"));
                    }
                }
            }
            else if ( contentStatus == 1) {
                TextView priceView = (TextView) v.findViewById(mConfig.getResourceId("tv_priceLabel", "id"));
                priceView.setText(null);
                photoImg.setImageResource(mConfig.getResourceId("x00_photo_comingsoon", "drawable"));
            }

            UnreadImageView unreadImg = (UnreadImageView) v.findViewById(mConfig.getResourceId("uiv_photoUnread", "id"));
            unreadImg.setImageDrawable(mConfig.getDrawable("x02_01_unread"));

            unreadImg.setAnimation(null);

            // The mark blinks only when both the album group and the still are unread; otherwise
            // stopBlink runs, so a recycled row's blink state is always set here.
            if (LoadDataManager.getInstance().findGroupItem(characterId, photo.getGroupId()).isUnread()
                    && photo.isUnread()) {
                unreadImg.startBlink();
            }
            else {
                unreadImg.stopBlink();
            }


            tv_episodeName.setText(photo.getEpisodeName());
            tv_episodeName.setTextColor(getResourceIdTypeColor("photo_chapter_title_color"));
            tv_photoTitle.setText(photo.getPhotoTitle());
            tv_photoTitle.setTextColor(getResourceIdTypeColor("photo_title_color"));

            return v;
        }
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // id取得
        storyButtonId = getResourceIdTypeId("iv_storyBtn");
        collectionButtonId = getResourceIdTypeId("iv_collectionBtn");

		this.setContentView(mConfig.getLayoutId("photo_detail_activity_layout"));

		Intent intent = getIntent();
		// characterId comes only from the intent, and the lookups below use it.
		characterId = intent.getStringExtra("characterId");

		LoadDataManager loader = LoadDataManager.getInstance();
		characterName = loader.getCategoryName(characterId);
		this.setToolbarBack("page_title_photo_detail", new String[] { characterName });
		this.setNavigationbar();

		PhotoDetailTabClickListener clickListener = new PhotoDetailTabClickListener(this);

		 // Buttons ---------------------------------------------------------------------
		storyButton = (ImageView) findViewById(storyButtonId);
		storyButton.setOnClickListener(clickListener);
		// The tags record the selected tab, story first to match showChapters starting true.
		storyButton.setTag("on");
		storyButton.setImageResource(this.getResourceIdTypeDrawable("x02_07_btn_story_on") );
		
		collectionButton = (ImageView) findViewById(collectionButtonId);
		collectionButton.setOnClickListener(clickListener);
		collectionButton.setTag("off");
		collectionButton.setImageResource(this.getResourceIdTypeDrawable("x02_07_btn_collection_off") );

		// Both tabs are hidden when the character has no group items.
		if (loader.hasGroupItems(characterId)) {
			storyButton.setVisibility(View.VISIBLE);
			collectionButton.setVisibility(View.VISIBLE);
		}
		else {
			storyButton.setVisibility(View.GONE);
			collectionButton.setVisibility(View.GONE);
		}

		// プルダウンリスト
		scenarioSpinner = (Spinner) findViewById(mConfig.getResourceId("spn_scenarioSelect", "id"));
	
		// Builds the spinner adapter, here from chapter titles, since showChapters is still true.
		ArrayAdapter<String> aa = isSetupSuccessful();

		scenarioSpinner.setAdapter(aa);
		// ★プルダウンの背景をここで設定する
		scenarioSpinner.setBackgroundDrawable(mConfig.getDrawable("x02_07_allphoto"));
		scenarioSpinner.setOnItemSelectedListener(new PhotoDetailSpinnerListener(this));

        adjustView(storyButton, 150, 51, storyButtonMargin);
        adjustView(collectionButton, 150, 51, collectionButtonMargin);
        adjustView(scenarioSpinner, 308, 18, scenarioSpinnerMargin);

		// リストビュー
		photoListView = (ListView) findViewById(mConfig.getResourceId("lv_photo", "id"));
	}

   	@Override
	public void onResume() {
		super.onResume();
		refreshPending = false;

		// リストビューに項目が表示されている場合、スクロール位置を保ったままリストを作り直す
		if (photoListView.getChildAt(0) != null) {
			int y = photoListView.getFirstVisiblePosition();

			int pos = photoListView.getChildAt(0).getTop();
			
			
			if (showChapters) {
				// onResumeが呼び出される度、スピナ毎のリストデータを作成し、リストビューにセットする
				photoListView.setAdapter(buildStoryAdapter());
				
			}
			else {
				photoListView.setAdapter(buildPhotoAdapter());
			}
			
			photoListView.setSelectionFromTop(y, pos);
		}
	}
	
	
}
