/*
 * Shows three bookmark slots built from the bookmark JSON array in the resources ScenarioPrefs,
 * labelling each slot from its entry or with a no-bookmark text, and attaches one click listener
 * per slot; openConfirmDialog asks before a load and hands the slot number to its OK listener.
 * openSave copies the chosen entry's saved keys into GlobalPreferences as strings, sets the resume
 * flag on the imported scenario ScenarioPrefs, and starts a ScenarioDownloader for the saved
 * database name, guarded by the static loadingStarted flag. onResume reads the array again and
 * starts a BookmarkFetcher, and the non-cancelable progress dialog shown at the end of onCreate is
 * dismissed in onPause.
 */
package com.solrodex.smap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.content.BookmarkFetcher;
import com.solrodex.smap.content.ScenarioDownloader;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.support.GlobalPreferences;
import com.solrodex.smap.support.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadBookMarkActivity extends SmapBaseActivity {
    static final String TAG = LoadBookMarkActivity.class.getSimpleName();
    
    /**
     * Margin values handed to adjustView: infoMargins for the info image, labelMargins for each of
     * the three slot labels.
     */
    private static final int[] infoMargins = {6, 10, 6, 4};
    private static final int[] labelMargins = {6, 6, 6, 0};
    
    /**
     * Shown once at the end of onCreate and dismissed only in onPause, which also nulls it so a
     * second onPause does nothing.
     */
    ProgressDialog progressDialog;
    /**
     * Entries 0 to 2 back slots 1 to 3, and a null or absent entry means an empty slot; null until
     * onCreate reads it, then read again in openSave and onResume.
     */
    JSONArray bookmarks = null;
    
    private TextView bookmark1View = null;
    private TextView bookmark2View = null;
    private TextView bookmark3View = null;
    
    /**
     * Indexed by slot number minus one; createBookmarkLabel sets an entry true or false from
     * whether its slot has an entry, and openSave clears the loaded slot's entry.
     */
    Boolean[] slotUsed = {false, false, false};
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // All three slots are set up inside one try, so a JSONException from getJSONObject on,
        // say, slot 2 leaves slots 2 and 3 with their layout text and no click listener; the
        // progress dialog is still shown afterwards.
        super.onCreate(savedInstanceState);
        this.setContentView(mConfig.getLayoutId("bookmark_load_activity_layout"));
        
        
        this.setToolbarBack("page_title_bookmark", null);
        this.setNavigationbar();
        
        ImageView infoView = (ImageView) this.findViewById(this.getResourceIdTypeId("iv_bookmark_info"));
        infoView.setImageDrawable(mConfig.getDrawable("x02_02_text"));
        adjustView(infoView, 308, 85, infoMargins);
       
        
        try {
            bookmarks = com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().getBookmarkArray();
            
            //1番目
             bookmark1View = (TextView) this.findViewById(this.getResourceIdTypeId("tv_bookmark1"));
             adjustView(bookmark1View, 308, 88, labelMargins);
             
             
             JSONObject json0 = null;
             // JSONArray.isNull is also true for an index past the end, so an array of length 1
             // gives empty slots 2 and 3 rather than an exception; getJSONObject still throws if
             // the entry is not an object.
             if(bookmarks != null && 
                     !bookmarks.isNull(0)){
                     json0 = bookmarks.getJSONObject(0);
             }
             bookmark1View.setText(createBookmarkLabel(json0, 1));
             
             bookmark1View.setTextColor(this.getResourceIdTypeColor("bookmark_color"));
             bookmark1View.setBackgroundResource(this.getResourceIdTypeDrawable("x02_02_btn_bookmark"));
             bookmark1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
             // Each slot gets its own listener class; the slot is fixed by the class, and only
             // this activity is passed in.
             bookmark1View.setOnClickListener(new LoadBookmarkSlot0Listener(this));
     
             //2番目
             bookmark2View = (TextView) this.findViewById(this.getResourceIdTypeId("tv_bookmark2"));
             adjustView(bookmark2View, 308, 88, labelMargins);
             
             JSONObject json1 = null;
             if(bookmarks != null &&
                     !bookmarks.isNull(1)){            
                 json1 = bookmarks.getJSONObject(1);
             }
             bookmark2View.setText(createBookmarkLabel(json1, 2));
             
             bookmark2View.setTextColor(this.getResourceIdTypeColor("bookmark_color"));
             bookmark2View.setBackgroundResource(this.getResourceIdTypeDrawable("x02_02_btn_bookmark"));
             bookmark2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
             bookmark2View.setOnClickListener(new LoadBookmarkSlot1Listener(this));
          
           
             //3番目
             bookmark3View = (TextView) this.findViewById(this.getResourceIdTypeId("tv_bookmark3"));
             adjustView(bookmark3View, 308, 88, labelMargins);

             JSONObject json2 = null;
             if(bookmarks != null &&
                     !bookmarks.isNull(2)){
                 json2 = bookmarks.getJSONObject(2);
             }
             
             bookmark3View.setText(createBookmarkLabel(json2, 3));
             
             bookmark3View.setTextColor(this.getResourceIdTypeColor("bookmark_color"));
             bookmark3View.setBackgroundResource(this.getResourceIdTypeDrawable("x02_02_btn_bookmark"));
             bookmark3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
             bookmark3View.setOnClickListener(new LoadBookmarkSlot2Listener(this));
    
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Not cancelable, so the back key cannot close it; it stays until onPause dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(mConfig.getString("loading_message"));
        progressDialog.setCancelable(false);
        progressDialog.show();
   
    }
       
    /**
     * Fills the text_format_bookmark_label template with four arguments in order: slot number,
     * character name, title, chapter text; bmkNumber must be 1 to 3 or the slotUsed write throws.
     * Example: an entry with chapter "3" and title T gives format(label, 1, character, T, chapter
     * template filled with "3"); a null entry gives format(label, 1, "", no-bookmark text, "").
     */
    private String createBookmarkLabel(final JSONObject json, int bmkNumber) {
        
        SgpLog.debug(TAG, "createBookmarkTextString json = " + json + " bmkNumber = " + bmkNumber); 
        
        String ret = "";
        String label = mConfig.getString("text_format_bookmark_label");
     
        String pict = "";
        String title = "";
        String chapter = "";
        
        //変数初期化
        if(json != null){
            // optString returns "" for a missing key, so a partly filled entry still formats
            // without error.
            pict = json.optString("NOW_ADV_CHARACTER");
            title = json.optString(PrefKeys.nowAdvTitle);
            // Only the literal "0" means no chapter; a missing chapter key yields "", which is not
            // "0", so the chapter template is still filled, with an empty argument.
            if(!json.optString(PrefKeys.nowAdvChapter).equals("0")){
                chapter = String.format(mConfig.getString("text_format_bookmark_chapter"), json.optString(PrefKeys.nowAdvChapter));
            }
            slotUsed[bmkNumber-1] = true;
            
        }else{
            title = mConfig.getString("text_label_bookmark_no_bookmark");
            slotUsed[bmkNumber-1] = false;
        }
        
        // 章名なし & プロローグキャラ表示タイプでない場合 キャラ名を表示しない 
        if(json != null && 
                "".equals(chapter) && 
                !isPrologueCharaDisplayType()){
            // The character name is dropped only when an entry exists, the chapter text is empty
            // (chapter "0") and the prologue character display type is off; every other case,
            // empty slots included, uses the normal format below.
            ret = String.format(label, Integer.valueOf(bmkNumber), "", title, chapter);
        }else{
            //通常
            ret = String.format(label, Integer.valueOf(bmkNumber), pict, title, chapter);
        }
        
        return ret;
       }
      
    /**
     * Rebuilds the three labels from the current bookmarks field without reading it again, and so
     * also recomputes slotUsed; it needs the three views found in onCreate. A JSONException stops
     * at the failing slot and leaves later labels unchanged.
     */
    final void refreshBookmarkLabels(){
        try {
            JSONObject json0 = null;
            if(bookmarks != null && 
                    !bookmarks.isNull(0)){  
                json0 = bookmarks.getJSONObject(0);
            }
            bookmark1View.setText(createBookmarkLabel(json0,1));
            
            JSONObject json1 = null;
            if(bookmarks != null && 
                   !bookmarks.isNull(1)){
                json1 = bookmarks.getJSONObject(1);
            }
            bookmark2View.setText(createBookmarkLabel(json1,2));
            
            JSONObject json2 = null;
            if(bookmarks != null && 
                    !bookmarks.isNull(2)){    
                json2 = bookmarks.getJSONObject(2);
            }
            bookmark3View.setText(createBookmarkLabel(json2,3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Cancel closes through a no-op listener; OK hands bookmarkNumber on to
     * LoadBookmarkConfirmListener.
     */
    final void openConfirmDialog(int bookmarkNumber) {
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle(mConfig.getString("dialog_msg_bookmark_comfirm"));
           builder.setMessage(mConfig.getString("dialog_msg_bookmark_dispose"));
           
           builder.setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener(this));
           builder.setPositiveButton(android.R.string.ok, new LoadBookmarkConfirmListener(this, bookmarkNumber));

           final AlertDialog dialog = builder.create();
           dialog.show();
    }
    
    /**
     * 対象のセーブをロードします。
     *
     * @param index セーブデータのインデックス
     */
    void openSave( int index )
    {
        SgpLog.info( TAG, "openSave" );
        // index is zero-based here (0 to 2), unlike createBookmarkLabel's 1 to 3; the slot is
        // marked unused before anything is copied.
        slotUsed[index] = false;

        final GlobalPreferences gp = GlobalPreferences.getInstance();
        // The array is read again so the copy uses the latest stored bookmarks; if it is null the
        // method does nothing further, so no flag is set and no download starts.
        this.bookmarks = com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().getBookmarkArray();
        if( bookmarks != null ) {
            final JSONObject prefs = JsonUtils.getJsonObjectAt( bookmarks, index );

            // Every key in the groups below is read from the entry with JsonUtils.getStringValue
            // and written to GlobalPreferences under the same name, so the saved game is restored
            // key by key.
            final String[] nowAdvStrings = {"NOW_ADV_CHARACTER", PrefKeys.nowAdvTitle,
                                            PrefKeys.nowAdvChapter};
            for( int i = 0; i < nowAdvStrings.length; i++ ) {
                final String key = nowAdvStrings[i];
                final String value = JsonUtils.getStringValue( prefs, key );
                gp.putPref( key, value );
            }

            final String[] nowAdvs = {PrefKeys.nowAdvDbName, PrefKeys.nowAdvScenario, PrefKeys.nowAdvSubtitle,
                                      PrefKeys.nowAdvEpisodeId, PrefKeys.nowAdvVersion, PrefKeys.nowAdvProgress,
                                      PrefKeys.nowAdvFlag, PrefKeys.nowAdvState, PrefKeys.nowAdvBgm,
                                      PrefKeys.nowAdvSe, PrefKeys.nowAdvLocation, PrefKeys.nowAdvTimestamp};
            for( int i = 0; i < nowAdvs.length; i++ ) {
                final String key = nowAdvs[i];
                final String value = JsonUtils.getStringValue( prefs, key );
                gp.putPref( key, value );
            }

            final String[] mail = {"pref_key_mail_acquisition_screen",
                                   "pref_key_mail_auth_code",
                                   "pref_key_mail_id",
                                   "pref_key_mail_character_id",
                                   "pref_key_mail_scenairo_id",
                                   "pref_key_mail_adv_name",
                                   "pref_key_mail_title",
                                   "pref_key_mail_recive_time",
                                   "pref_key_mail_send_name"};
            for( int i = 0; i < mail.length; i++ ) {
                final String key = mail[i];
                final String value = JsonUtils.getStringValue( prefs, key );
                gp.putPref( key, value );
            }

            // layer_count is parsed as an int, so a non-numeric config value throws
            // NumberFormatException out of openSave; the four key lists are walked with one index
            // bounded by layerNames, so the others must be at least as long.
            final int layerCount = Integer.parseInt( mConfig.getString( "layer_count" ) );
            final List<String> layerNames = PrefKeys.layerNameKeys( layerCount );
            final List<String> layerSound = PrefKeys.layerSoundKeys( layerCount );
            final List<String> toggleNames = PrefKeys.layerToggleKeys( layerCount );
            final List<String> fileNames = PrefKeys.layerFileKeys( layerCount );
            for( int i = 0; i < layerNames.size(); i++ ) {
                String key = layerNames.get( i );
                String value = JsonUtils.getStringValue( prefs, key );
                gp.putPref( key, value );
                key = toggleNames.get( i );
                value = JsonUtils.getStringValue( prefs, key );
                gp.putPref( key, value );
                key = fileNames.get( i );
                value = JsonUtils.getStringValue( prefs, key );
                gp.putPref( key, value );
                key = layerSound.get( i );
                value = JsonUtils.getStringValue( prefs, key );
                gp.putPref( key, value );
            }

            // Sound keys are copied only for the sound type; the five key arrays are read in
            // parallel with one index bounded by soundFileKeys.
            if( isSoundType() ) {
                for( int i = 0; i < PrefKeys.soundFileKeys.length; i++ ) {
                    String key = PrefKeys.soundFileKeys[i];
                    String value = JsonUtils.getStringValue( prefs, key );
                    gp.putPref( key, value );
                    key = PrefKeys.soundVolumeKeys[i];
                    value = JsonUtils.getStringValue( prefs, key );
                    gp.putPref( key, value );
                    key = PrefKeys.soundPanKeys[i];
                    value = JsonUtils.getStringValue( prefs, key );
                    gp.putPref( key, value );
                    key = PrefKeys.soundLoopKeys[i];
                    value = JsonUtils.getStringValue( prefs, key );
                    gp.putPref( key, value );
                    key = PrefKeys.soundStateKeys[i];
                    value = JsonUtils.getStringValue( prefs, key );
                    gp.putPref( key, value );
                }
            }

            // exp_params and the auto-save block are stored as JSON text; if the entry lacks them
            // or they are not objects, getJSONObject throws and an empty string is stored, so the
            // previous value is always overwritten.
            try {
                final JSONObject json = prefs.getJSONObject( "exp_params" );
                gp.putPref( "exp_params", json.toString() );
            } catch( JSONException e1 ) {
                gp.putPref( "exp_params", "" );
            }

            try {
                final JSONObject json = prefs.getJSONObject( "pref_key_auto_save" );
                gp.putPref( "pref_key_auto_save", json.toString() );
            } catch( JSONException e1 ) {
                gp.putPref( "pref_key_auto_save", "" );
            }
            
            // The flag goes on the imported scenario ScenarioPrefs, the same one isStoryResumable
            // reads, and is set before the download starts.
            SgpLog.info( TAG, "openSave setResumeStoryFlag true" );
            ScenarioPrefs.getInstance().setResumeStoryFlag( true );
            // loadingStarted is static and so shared by all instances; this class never resets it,
            // so while it stays true a later openSave restores prefs but starts no download.
            if( !loadingStarted ) {
                loadingStarted = true;
                final ScenarioDownloader loader = new ScenarioDownloader(this, saveListener );
                SgpLog.info( TAG, "openSave gp.getAttribute(ScenarioConstants.NOW_ADV_DBNAME) = " + gp.getPref(PrefKeys.nowAdvDbName ));
                // The database name just copied from the entry picks the scenario to download;
                // events from the download go to saveListener.
                loader.downloadScenario( gp.getPref(PrefKeys.nowAdvDbName) );
            }
        }
    }

    final boolean isStoryResumable()
    {
        return ScenarioPrefs.getInstance().isResumeStoryFlag();
    }

    static boolean loadingStarted = false;

    /**
     * Built while the activity is constructed, with this passed to BookmarkGameLoadHandler before
     * onCreate has run.
     */
    ScenarioDownloader.ScenarioListener saveListener = new BookmarkGameLoadHandler(this);

    /**
     * Returns true for an empty array or one whose entries are all null; e.g. [null, {}, null]
     * returns false at index 1. The parameter shadows the field, and a null argument throws.
     */
    boolean hasNoBookmarks(JSONArray bookmarks) {
        for (int i = 0; i < bookmarks.length(); i++){
            if (!bookmarks.isNull(i)){
                return false;
            }
        }
        return true;
    }
    
    
    @Override
    public void onPause() {
    	    super.onPause();
    	    if (progressDialog != null) {
    	        progressDialog.dismiss();
    	        progressDialog = null;
    	    }
    }
        
    @Override
    public void onResume(){
        super.onResume();
    
        // The stored array is read again each time the screen returns; fetchBookmarks then
        // delivers its result to a BookmarkLoadListener on this activity.
        this.bookmarks = com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().getBookmarkArray();
        final BookmarkFetcher bookmarkFetcher = new BookmarkFetcher(this);
        bookmarkFetcher.fetchBookmarks(new BookmarkLoadListener(this));
     }


}
