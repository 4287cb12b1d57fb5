/*
 * Draws mail categories as image tiles in a FrameLayout, placed by margins in a two-column grid,
 * for each category that CharacterHelper finds a publication scenario for in the list from
 * LoadDataManager. A tile with extraction mail for the owner gets an animated unread mark in its
 * top-right corner, and a tap goes either to a per-category listener or, for the PAC category, to
 * an all-categories listener. onCreate builds the tiles, the first onResume clears and builds them
 * again, and isCreateView then stops further rebuilds.
 */
package com.solrodex.smap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.support.CharacterHelper;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.ArrayList;
import java.util.List;

public class MailCategoryActivity extends SmapBaseActivity 
{
    static final String TAG = MailCategoryActivity.class.getSimpleName();
    boolean refreshPending;
    /**
     * Resource id name of the FrameLayout that holds the tiles.
     */
    private final String contentId = "mailCategoryContent";
    
    public List<Chapter> mailsByCategory = null;
    public FrameLayout contentLayout = null;
    public Activity activity = null;
    /**
     * False until the first onResume rebuild; nothing here sets it back, so later resumes keep the
     * tiles, unread marks included, as they were.
     */
    boolean isCreateView = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SgpLog.debug( TAG , "onCreate");
        
        this.setContentView(mConfig.getLayoutId("mail_category_activity_layout"));
        this.setNavigationbar();
        this.setToolbarBack("page_title_mail_category", null);
      
        SgpLog.debug( TAG , "onCreate isCreateView = " + isCreateView);
        // On a fresh instance the field is null, so only the lookup runs; the else branch clears
        // the old tiles before finding the layout again.
        if(contentLayout == null){
            contentLayout = (FrameLayout) findViewById(getResourceIdTypeId(contentId));
    
        }else{
            contentLayout.removeAllViews();
            contentLayout = null;
            contentLayout = (FrameLayout) findViewById(getResourceIdTypeId(contentId));
        }
        
        mailsByCategory = LoadDataManager.getInstance().getCategories();
        showCategories(mailsByCategory);
        activity = this;
    }
    
    
    /**
     * The category image name goes in the "category" extra and the display name in "title".
     */
    public Intent createCategoryIntent(final String image, final String categoryName) {
        Intent intent = new Intent(getApplicationContext(), MailCategoryInfoActivity.class);
        intent.putExtra("category", image);
        intent.putExtra("title", categoryName);
        return intent;
    }

    
    /**
     * 各カテゴリのビューを表示
     */
    public void showCategories(List<Chapter> categories) {
        // Unread checks use the application's owner id under the name characterId.
        final String characterId = mApplication.getOwnerId();
        
        // Grid cells come from index i, so skipping the ExtraHL category leaves its cell empty
        // rather than moving later tiles up.
        for (int i = 0; i < 6; i++) {
            final String categoryPrefix = CharacterHelper.categoryAt(i);       
            if("ExtraHL".equals(categoryPrefix)){
                continue;
            }

            // A prefix matching none of the five checks leaves the tile without a drawable.
            Drawable image = null;
            if (CharacterHelper.isPirateBL(categoryPrefix)) {
                image = mConfig.getDrawable("x03_02_mail_ctegory_01");
            } else if (CharacterHelper.isNavyQC(categoryPrefix)) {
                image = mConfig.getDrawable("x03_02_mail_ctegory_02");
            } else if (CharacterHelper.isNavySI(categoryPrefix)) {
                image = mConfig.getDrawable("x03_02_mail_ctegory_03");
                
            } else if (CharacterHelper.isPirateGS(categoryPrefix)) {
                image = mConfig.getDrawable("x03_02_mail_ctegory_04");
                
            } else if (CharacterHelper.isPAC(categoryPrefix)) {
                image = mConfig.getDrawable("x03_02_mail_ctegory_05");
            }
            
            boolean hasMail = CharacterHelper.hasPublicationScenario(categories, categoryPrefix);
            if(hasMail){
                ImageView catetoryView = new ImageView(this);
                catetoryView.setImageDrawable(image);
                
                boolean isLeftdisp  = false;
                // Even i goes in the left column and odd i in the right, with lineNum as the row.
                // Example: i = 3 gives lineNum 1, right column, top 10 + 121 = 131, left 163,
                // right 6; i = 4 gives row 2, left column, top 252.
                int lineNum = i/2;
                if((i - 2 * lineNum) == 0){
                    isLeftdisp = true;
                }
                
                int baseTop = 10;
                int top    = baseTop + (121 * lineNum );
                int bottom = 0;
                int left   = 0;
                int right  = 0;
                
                if(isLeftdisp){
                    left  = 6;
                    right = 0;
                }else{
                    left  = 163;
                    right = 6;
                }
                
                // Chapters are filtered with categoryPrefixes[i], a different lookup from
                // categoryAt(i) above, but by the same index.
                List<Chapter> chapters = CharacterHelper.filterByCategory(categories, CharacterHelper.categoryPrefixes[i]);
                ArrayList<String> appliedCharacter = new ArrayList<String>();  
                
                for(Chapter items : chapters){
                    SgpLog.debug( TAG , items.getName() + " items.getCharacterId() = " + items.getCharacterId());
                    appliedCharacter.add(items.getCharacterId());
                }
                
                // Every character id of the filtered chapters is collected, duplicates included,
                // and checked for extraction mail.
                boolean showUnread = CharacterHelper.hasExtractionMail(characterId, appliedCharacter);
                
                SgpLog.debug(TAG, "showUnread = " + showUnread );

                if (showUnread) {
                    final UnreadImageView unreadView = makeUnreadImageView(this);
                    final FrameLayout unreadLayout = new FrameLayout(this);
                    
                    // The 14-pixel mark sits 3 pixels in from the tile's top and right edges; with
                    // left 6 the mark's left is 6 + 151 - 14 - 3 = 140.
                    final int markTop    = top + 3;
                    final int markBottom = 0;
                    final int markLeft   = (left + 151) - 14 - 3;
                    final int markRight  = right;
                    
                    adjustFrameView(unreadView, 14, 14, new int[]{markLeft, markTop, markRight, markBottom}  );
                    // With a mark, the tile and mark share a new FrameLayout that is added to the
                    // content; without one, the tile is added directly.
                    unreadLayout.addView(catetoryView, CharacterHelper.wrapLayout);
                    unreadLayout.addView(unreadView);
                    unreadView.startAnimation();
                    SgpLog.info( TAG, "startMailUnread startAnimations");
                    unreadView.invalidate();
                    
                    contentLayout.addView(unreadLayout, CharacterHelper.wrapLayout); 
                }else{                   
                    contentLayout.addView(catetoryView, CharacterHelper.wrapLayout); 
                }
                // Sized and placed after being added, so the 151 by 115 size and grid margins
                // apply in whichever parent holds the tile.
                adjustFrameView(catetoryView, 151, 115, new int[]{left, top, right, bottom});
                
                // Only PAC tiles get the all-categories listener; the others get their grid index
                // i.
                if (CharacterHelper.isPAC(categoryPrefix)) {
                    catetoryView.setOnClickListener( new MailCategoryAllClickListener(this) );
                }else{
                    catetoryView.setOnClickListener(new MailCategoryClickListener(this, i));
                }
            }
        }
    }
    
    @Override
    public void onResume()
    {
        SgpLog.debug( TAG , "onResume isCreateView = " + isCreateView);
        super.onResume();
        refreshPending = false;

        // Runs once per instance; removeAllViews in the else branch drops the tiles onCreate added
        // before drawing them again from a freshly read category list.
        if(!isCreateView){
            if(contentLayout == null){
                contentLayout = (FrameLayout) findViewById(getResourceIdTypeId(contentId));
        
            }else{
                contentLayout.removeAllViews();
                contentLayout = null;
                contentLayout = (FrameLayout) findViewById(getResourceIdTypeId(contentId));
            }
            
            mailsByCategory = null;  
            mailsByCategory = LoadDataManager.getInstance().getCategories();
            showCategories(mailsByCategory);
            isCreateView = true;
        }
    }
}
