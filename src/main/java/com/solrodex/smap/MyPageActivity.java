package com.solrodex.smap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.ScenarioDownloader;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.GlobalPreferences;
import com.solrodex.smap.ui.DialogUtils;
import com.solrodex.smap.ui.UnreadImageView;
import com.solrodex.smap.ui.ObservableScrollView;

/**
 * My page: the game's hub and entry (NATIVE_START_CLASS_NAME). On the first run of an app version
 * it unpacks the asset pack, then loads the data; a first start goes on to name registration and
 * the prologue, later starts show mypage_activity_layout.
 */
public class MyPageActivity extends SmapBaseActivity {
	static final String TAG = MyPageActivity.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance of this screen within the process.
	 */
	static boolean isDownloading = false;

	boolean mIsClickEvent = false;

	ScenarioDownloader.ScenarioListener mListener = new MyPageScenarioDownloadListener(this);

	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the exit check, so preferences are set up on every path.
		GlobalPreferences.init(this);

		// The exit path sets no layout and returns at once; onResume still runs afterwards.
		if (getIntent().getBooleanExtra("exit", false)) {
			new ExitAppHandler(this).sendEmptyMessage(0);
			return;
		}

		// Set before the branches, since each of them may look up views.
		setContentView(mConfig.getLayoutId("mypage_activity_layout"));

		// Order matters: the asset pack is unpacked first. Then already-loaded data shows the
		// screen, a first start begins setup, and anything else fetches the meta data.
		if (!isTarFileUnpacked()) {
			mProgress = DialogUtils.createProgressDialog(this, null, null, false);
			mProgress.show();
			FileStorageUtil.startCacheRestore(this, new UnpackTarCallback(this, mApplication));
		} else if (LoadDataManager.getInstance().isCallbackDone()) {
			createActivityView();
		} else if (isFirstStarting()) {
			inisialize();
		} else {
			LoadDataManager.fetchMetaDataAndStart(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsClickEvent = false;
		// Refreshes the mail mark for mail read on other screens. After the exit path there is no
		// layout, so it returns early.
		showMailBadge();
	}

	/** First start: name registration, then the common prologue, then the initial data load. */
	@Override
	public void inisialize() {
		SgpLog.debug(TAG, "inisialize");
		// A read prologue goes to the data load; a registered name goes to the prologue; otherwise
		// name registration opens.
		if (isReadPrologue()) {
			onInitialDataLoad();
		} else if (ScenarioPrefs.getInstance().hasPlayerName()) {
			startPrologue();
		} else {
			startActivity(new Intent(getApplicationContext(), NameRegistrationActivity.class));
			// Finished so this screen is not left under name registration.
			finish();
		}
	}

	/** Called once the data is loaded: joins the buttons of the screen. */
	public void createActivityView() {
		SgpLog.debug(TAG, "createActivityView");
		setNavigationbar();

		// Story: with a suspended scenario the start button resumes it and the story panel goes on to
		// its character; otherwise both open the story shop. Bookmarks open the bookmark screen.
		View startBtn = findViewById(getResourceIdTypeId("iv_startBtn"));
		View storyPanel = findViewById(getResourceIdTypeId("iv_mypage"));
		if (ScenarioPrefs.getInstance().isResumeStoryFlag()) {
			startBtn.setOnClickListener(new ResumeStoryClickListener(this));
			storyPanel.setOnClickListener(new ContinueScenarioClickListener(this));
		} else {
			startBtn.setOnClickListener(new MyPageBuyStoryClickListener(this));
			storyPanel.setOnClickListener(new MyPageBuyStoryQuietClickListener(this));
		}
		findViewById(getResourceIdTypeId("iv_bookmarkBtn")).setOnClickListener(new MyPageLoadBookMarkClickListener(this));
		findViewById(getResourceIdTypeId("iv_mailboxBtn")).setOnClickListener(new MyPageMailClickListener(this));
		// Besides the mail mark, this also binds the news, share and banner listeners, so the call
		// is needed here.
		showMailBadge();
		// Photos: the button opens the photo categories; the mark blinks while a still is unseen.
		findViewById(getResourceIdTypeId("iv_photoBtn")).setOnClickListener(new MyPagePhotoCategoryClickListener(this));
		UnreadImageView albumUnread = (UnreadImageView) findViewById(getResourceIdTypeId("uiv_albumUnread"));
		if (LoadDataManager.getInstance().hasUnread()) {
			albumUnread.startBlink();
		} else {
			albumUnread.stopBlink();
		}
	}

	/** The mailbox button's unread mark: shown while an acquired mail is unread. */
	void showMailBadge() {
		UnreadImageView badge = (UnreadImageView) findViewById(getResourceIdTypeId("uiv_mailBoxUnread"));
		// This early return also skips the listener bindings below.
		if (badge == null) {
			return;
		}
		if (com.solrodex.smap.loader.SmapDatabase.getInstance().hasUnreadMail(mApplication.getOwnerId())) {
			badge.startBlink();
		} else {
			badge.stopBlink();
		}
		// News, countries, men, share, like, app link and banner.
		((TextView) findViewById(getResourceIdTypeId("tv_news"))).setText(LoadDataManager.getInstance().getRewardName());
		findViewById(getResourceIdTypeId("tv_news")).setOnTouchListener(new MyPageNewsDetailTouchListener(this));
		findViewById(getResourceIdTypeId("iv_news")).setOnClickListener(new NewsClickListener(this));
		findViewById(getResourceIdTypeId("iv_countriesBtn")).setOnClickListener(new MyPageCountriesClickListener(this));
		findViewById(getResourceIdTypeId("iv_menBtn")).setOnClickListener(new MyPageMenClickListener(this));
		findViewById(getResourceIdTypeId("iv_facebookBtn")).setOnClickListener(new FacebookClickListener(this));
		findViewById(getResourceIdTypeId("iv_twitterBtn")).setOnClickListener(new TwitterClickListener(this));
		findViewById(getResourceIdTypeId("iv_mailBtn")).setOnClickListener(new ShareMailerClickListener(this));
		findViewById(getResourceIdTypeId("iv_likeBtn")).setOnClickListener(new FacebookLikeClickListener(this));
		findViewById(getResourceIdTypeId("iv_applinkBtn")).setOnClickListener(new AppLinkClickListener(this));
		findViewById(getResourceIdTypeId("bv_Banner")).setOnClickListener(new SeeAllAppsClickListener(this));
		((ObservableScrollView) findViewById(getResourceIdTypeId("osv_scrollView"))).setOnScrollListener(new MyPageScrollListener(this));
	}

	/** Closes the progress shown while the asset pack is unpacked. */
	void dismissDialog() {
		if (mProgress != null) {
			mProgress.dismiss();
			// Cleared so a second call does nothing.
			mProgress = null;
		}
	}
}
