/*
 * Entry activity that decides where a launch goes. It checks storage, stores the start URL and
 * reads APPID and the owner state. From these it shows the title screen, asks PlayStarter to start
 * play, or hands off straight to the native start class. A touch on the title screen leads to the
 * first screen, whose start button calls PlayStarter again, and StartFinishedListener turns each
 * PlayStarter result into playNew, showTitle or playContinue. buttonNo and menuEnabled are shared
 * with those listeners.
 */
package com.solrodex.sgp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrodex.sgp.BaseActivity;
import com.solrodex.sgp.PlayStarter;
import com.solrodex.sgp.SgpResourceIds;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpImageUtil;

public class SgpWebviewActivity extends BaseActivity{
	
	static final String TAG = SgpWebviewActivity.class.getSimpleName();
	
	PlayStarter startLoader = null;
	/**
	 * 0 means no start button has been pressed yet; PlayStartClickListener sets it to 1, and
	 * StartFinishedListener logs a new-user install only for 1 or 2.
	 */
	int buttonNo = 0;
	/**
	 * Read by onLongPress: true on the wait and first screens, false on the title screen and after
	 * the start click.
	 */
	boolean menuEnabled = false;

	private boolean resumePending = false;
	
	/**
	 * プレイ開始ローダーのコールバック
	 */
	PlayStarter.PlayListener startListener = new StartFinishedListener(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        
        // Created before continueCreate, because continueCreate may call startPlayWithOptions on
        // it.
        this.startLoader = new PlayStarter(this);

        //ライフサイクルのログ出力確認
        SgpLog.debug(TAG, "onCreate to continueCreate");
        this.continueCreate();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart()
    {
		super.onStart();
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {

		// The task is posted, 500 ms later, only on a focus gain while a resume is pending; the
		// flag is cleared first so later focus changes do not post it again.
		if(hasFocus) {
            if(resumePending) {
                resumePending = false;
                Handler handler = new Handler();
                handler.postDelayed(new ResumeDismissTask(), 500);
            }
		}
	}

	/**
	 * Opens a "Resume!" dialog through AlertDialogs and dismisses the returned dialog straight
	 * away.
	 */
	class ResumeDismissTask implements Runnable {
		@Override
		public void run() {
			AlertDialogs.showDialog(mActivity, "Resume!").dismiss();
		}
	}

    /**
     * Runs the launch checks in order: storage, then the start URL, then APPID and the owner
     * state, which choose between showTitle, playContinue and a play-start request. Any exception
     * ends here and is shown only in debug mode.
     */
    private void continueCreate(){
    	
        //ライフサイクルのログ出力確認
        SgpLog.debug(TAG, "continueCreate");

    	try {

            // The wait layout goes up first, so there is a screen while the checks and the start
            // request run.
            setContentView(SgpResourceIds.LayoutIds.sgp_wait_activity_layout);
            menuEnabled = true;

            try {
				//ストレージの空き容量チェック
				SgpUtility.checkAllStorage(this);
            }catch(Exception e) {
            	//システムエラー画面表示
    			showTitle(97);
            	// When the storage check throws, the method stops here: no URL is stored, no play
            	// starts, and only the title screen with dialog 97 remains.
            	return;
            }
            
            //URLを取得
            String url =  null;
            Intent intent = this.getIntent();
    	    // If the extra lookup fails, url stays null, and null is still passed to setStartUrl.
    	    try {
    	    	url = intent.getStringExtra("url");
    	    }catch(Exception e) {
    	    	e.printStackTrace();
    	    }
    		SgpLog.info(TAG,"url =  " + url);
    		mApplication.setStartUrl(url);
            
            //認証
            if( mRes == null ) {
      			 mRes = new com.solrodex.sgp.common.ResourceHelper(this.getApplicationContext());
            }
            String appId = mRes.getString("APPID");
			SgpLog.info(TAG,"appId = " + appId);

        	// An empty APPID skips authentication and goes straight to the native start class.
        	if (TextUtils.isEmpty(appId)) {
				SgpLog.info(TAG,"to playContinue");
              	playContinue();
        	}else {
        		int nid = 0;
            	// A non-numeric APPID is treated like 0; for example, "abc" gives nid 0 and
            	// playContinue, while "12" goes on to the owner check.
            	try {
            		nid = Integer.parseInt(appId);
            	}catch(Exception ee) {
            		nid = 0;
            	}
            	if(nid == 0)
            	{
    				SgpLog.info(TAG,"nid == 0 to playContinue");
            		playContinue();
            	}else {
            		// With no owner id the player is new, so showTitle(0) shows the logo and the
            		// tap-to-start title screen.
            		if(mApplication.isOwnerIdMissing() == true) {
        				SgpLog.info(TAG,"新規 to PLAY_NEW");
                		showTitle(0);
            		}else {
        				SgpLog.info(TAG,"継続");
            			//起動直後の設定
            			if(mApplication.isFirstLaunch() == true){
            				SgpLog.info(TAG,"起動直後初回のみ");
                            mApplication.clearFirstLaunch();
            			}
						// A returning owner requests play with its term and owner ids;
						// StartFinishedListener gets the result and may show the limit dialog or
						// continue play.
						startLoader.startPlayWithOptions(startListener,mApplication.getTermId(),mApplication.getOwnerId(), null, null, false);
	    				SgpLog.info(TAG,"get api");
            		}
            	}
        	}
    	}
    	catch (Exception e) {
			 if( this.mConfig.isDebugMode() ) {
				 this.showMessageDialog("SgpWebviewActivity.onCreate: error :" + e.getMessage());
			 }
       }
    }      

    /*タイトル画面(title_activityの表示、タイトル画像をタップさせる)*/
    final void showTitle(int errorCode) {

        // errorCode 0 shows the logo. 97, 98 and 99 hide the logo and open an error dialog whose
        // button calls closeApp. Every code other than 97 to 99, including 0, reaches the default
        // branch with the blinking tap image and TitleTouchListener.
        SgpLog.debug(TAG, "viewTitle viewNo = " + errorCode);
        if( mRes == null ) {
 			 mRes = new com.solrodex.sgp.common.ResourceHelper(this);
        }

        try {
        	setContentView(SgpResourceIds.LayoutIds.sgp_title_activity_layout);
            SgpLog.debug(TAG, "setContentView(R.layout.sgp_title_activity_layout)");
            menuEnabled = false;
        	String value = "";
        	value = mRes.getString("TITLE_BACKGROUND_COLOR");
        	// A colour that Color.parseColor rejects throws, and the catch below then skips the
        	// rest of the title setup.
        	if (!TextUtils.isEmpty(value)) {
        		RelativeLayout layout = (RelativeLayout)findViewById(SgpResourceIds.ViewIds.sgpTitleBase);
        		layout.setBackgroundColor(Color.parseColor(value));
        	}
        	Drawable dr = null;
        	ImageView iv = (ImageView)findViewById(SgpResourceIds.ViewIds.sgpTitleImageView);
        	if (errorCode == 0) {
            	value = mRes.getString("TITLE_DRAWABLE_LOGO");
            	if (!TextUtils.isEmpty(value)) {
                    iv.setImageDrawable(mConfig.getDrawable(value));
            	}
        	}
        	else {
        		iv.setVisibility(View.GONE);
        	}
            switch(errorCode){
            case 97:
                //外部ストレージ不足のシステムエラー画面表示
                AlertDialogs.showDialog(this.mActivity, new ExternalStorageErrorCallback(this), mActivity.getString(SgpResourceIds.StringIds.SGP_MSG_ERR_EXTERNAL_STORAGE));
            	break;
            case 98:
            	//プレイ回数制限画面表示
                AlertDialogs.showDialog(this.mActivity, new LimitPlayErrorCallback(this), mActivity.getString(SgpResourceIds.StringIds.SGP_MSG_ERR_LIMIT_PLAY));
            	break;
            case 99:
            	//動作環境非対応端末画面表示
                AlertDialogs.showDialog(this.mActivity, new UnsupportedErrorCallback(this), mActivity.getString(SgpResourceIds.StringIds.SGP_MSG_ERR_UNSUPPORTED));
                break;
            default:
            	//正常の場合
                SgpLog.debug(TAG, "viewTitle 新規プレイ　auth無し");
            	
                // iv is reused for the tap image, so the fade animation below runs on it and not
                // on the logo.
                iv = (ImageView)findViewById(SgpResourceIds.ViewIds.sgpTitleImageTap);
        		value = mRes.getString("TITLE_DRAWABLE_TOUCH");
        		if (!TextUtils.isEmpty(value)) {
        			dr = mConfig.getDrawable(value);
        			if (dr != null) {
        				if (iv != null) {
        					iv.setImageDrawable(dr);
        					// The tap image takes 60% of the display width and keeps its aspect
        					// ratio. For example, a 1080 px display and a 300x100 drawable give
        					// width 648, scale 2.16 and height 216. Its bottom margin is 8% of the
        					// display height.
        					float imwidth = SgpImageUtil.getDispWidth(mActivity) * 0.6f;
        					float scale = imwidth / dr.getIntrinsicWidth();
        					float imheight = dr.getIntrinsicHeight() * scale;
        					iv.getLayoutParams().width = (int)imwidth;
        					iv.getLayoutParams().height = (int)imheight;
        					ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)iv.getLayoutParams();
        					p.bottomMargin = (int)(SgpImageUtil.getDispHeight(mActivity) * 0.08f);
        					iv.setScaleType(ImageView.ScaleType.FIT_XY);
        					iv.invalidate();
        				}
        			}
        		}
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(1000);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(anim);
                RelativeLayout layout = (RelativeLayout) this.findViewById(SgpResourceIds.ViewIds.sgpTitleBase);
                layout.setOnTouchListener(new TitleTouchListener(this));
            }
        }
        catch( Exception e ) {
			 if( this.mConfig.isDebugMode() ) {
				 this.showMessageDialog("SgpWebviewActivity.viewTitle: error :" + e.getMessage());
			 }
        }
    	
    }
    
    /**
     * ロングタップ<br>
     * @param e
     */
    @Override
    public void onLongPress(MotionEvent e) {
    	if (menuEnabled) {
        	mActivity.openOptionsMenu();
    	}
    }

    /**
     * 違う画面に遷移
     */
    final void playNew(){

        SgpLog.debug(TAG, "playNew");

    	// Shows the first screen. Each of the four image views gets the drawable named at the same
    	// index in nms, or is made invisible when that name is empty. The FFT button is then wired
    	// to PlayStartClickListener.
    	setContentView(SgpResourceIds.LayoutIds.sgp_first_activity_layout);
    	menuEnabled = true;
		
		if( mRes == null ) {
			 mRes = new com.solrodex.sgp.common.ResourceHelper(this.getApplicationContext());
		}
		
    	try{
    		int[] buttonid= {SgpResourceIds.ViewIds.sgpFirstInfo,
        		SgpResourceIds.ViewIds.sgpFirstBtnMD,
        		SgpResourceIds.ViewIds.sgpFirstBtnFFTV,
        		SgpResourceIds.ViewIds.sgpFirstBtnFFT};
        	String nms[] = {
        		mRes.getString("FIRST_DRAWABLE_INFO"),
            	mRes.getString("FIRST_DRAWABLE_BUTTON_PLAY_MULTIPLE"),
        		mRes.getString("FIRST_DRAWABLE_BUTTON_PLAY_VERIFY"),
        		mRes.getString("FIRST_DRAWABLE_BUTTON_PLAY_FIRST")
        	};

    		// First画面


    		int i;
    		
    		String value = mRes.getString("FIRST_BACKGROUND_COLOR");
    		// As on the title screen, an empty colour keeps the layout's own background.
    		if (!TextUtils.isEmpty(value)) {
    			RelativeLayout layout = (RelativeLayout)findViewById(SgpResourceIds.ViewIds.sgpFirstBase);
    			layout.setBackgroundColor(Color.parseColor(value));
    		}
    		
    		ImageView firstBtn = null;
    		for(i = 0; i < buttonid.length; i++){
    			firstBtn = (ImageView) findViewById(buttonid[i]);
    			if( nms[i] != null && nms[i].length() > 0) {
                    SgpLog.debug(TAG, "nms[i] = " + nms[i] + " i = " + i);
    				firstBtn.setImageDrawable(mConfig.getDrawable(nms[i]));

    				// Only index 1, the MD button, gets an extra bottom margin of 4% of the
    				// display height; for example, 1920 px gives 76.
    				switch(i){
    				case 1:
    					ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) firstBtn.getLayoutParams();
    					p.bottomMargin = (int) (SgpImageUtil.getDispHeight(mActivity) * 0.04f);
        				firstBtn.invalidate();
    					break;
    				}
    			}
    			else {
					firstBtn.setVisibility(View.INVISIBLE);
					firstBtn.invalidate();
    			}
    		}
    		buttonNo = 0;
    		firstBtn = (ImageButton) findViewById(SgpResourceIds.ViewIds.sgpFirstBtnFFT);
    		firstBtn.setOnClickListener(new PlayStartClickListener(this));
    	}
    	catch( Exception e ) {
			 if( this.mConfig.isDebugMode() ) {
				 this.showMessageDialog("SgpWebviewActivity.playNew: error :" + e.getMessage());
			 }
    	}
    }
    
    /**
     * Hands control to the native start activity. It resets buttonNo, tells the application that
     * play has started, and starts the class named by NATIVE_START_CLASS_NAME in the application's
     * package. It then finishes this activity.
     */
    final void playContinue(){

        SgpLog.warning(TAG, "playContinue");
    	try {        
    		buttonNo = 0;
    		
        	mApplication.onPlayStart();
        	Intent intent = new Intent();
    		if( mRes == null ) {
    			 mRes = new com.solrodex.sgp.common.ResourceHelper(this.getApplicationContext());
    		}
        	String name = mRes.getString("NATIVE_START_CLASS_NAME");
        	intent.setClassName(mApplication.getPackageName(), name);
            SgpLog.warning(TAG, "playContinue NATIVE_START_CLASS_NAME = " + name);
        	mActivity.startActivity(intent);
            this.finish();
    	}
    	catch( Exception e ) {
			 if( this.mConfig.isDebugMode() ) {
				 this.showMessageDialog("SgpWebviewActivity.playContinue: error :" + e.getMessage());
			 }
    	}    
    }
    
    public void closeApp() {
        exitApp();
    }
    
}
