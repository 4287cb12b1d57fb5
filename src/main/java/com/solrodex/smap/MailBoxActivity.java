/*
 * Lists the mails stored for the owner and for the characterId passed in the launching intent,
 * read from SmapDatabase as MailInfo items. MailAdapter turns each item into a row with sender,
 * receive time, subject and an open or closed icon, and MailBoxItemClickListener handles taps.
 * onResume reloads the list and restores the scroll position, but only when the list already shows
 * at least one row.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.MailInfo;
import com.solrodex.smap.loader.SmapDatabase;

import java.util.ArrayList;

public class MailBoxActivity extends SmapBaseActivity {
	static boolean pendingReload = false;
	
    /**
     * Margins for the row images and texts, passed to adjustView and setViewMargin when a row is
     * first inflated.
     */
    private static final int[] baseMargins             = {  0,  6,  6,  0};    
    private static final int[] openCloseMargins        = {  6,  6,  0,  0};  
    private static final int[] categoryMarkMargins     = { 15,  7,  0,  7};  


    private static final int[] subjectMargins          = { 22,  0,  0,  0};  
    private static final int[] senderMargins           = {  3,  0,  0,  0};  
    private static final int[] timeMargins             = {  3,  0,  0,  0};  

	
    /**
     * Replaced on each load; each adapter keeps the list it was given, so a reload needs a new
     * adapter, as onResume does.
     */
    ArrayList<MailInfo> mails;
	private ListView mailList;

	/**
	 * Mails are chosen by both the application's owner id and characterId; a missing intent extra
	 * gives a null characterId, which is passed through as is.
	 */
	private ArrayList<MailInfo> loadMails(String characterId) {
		SmapDatabase db = SmapDatabase.getInstance();
		ArrayList<MailInfo> mailItems = db.getAcquisitionMails(mApplication.getOwnerId(), characterId);
		return mailItems;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("mail_box_activity_layout"));
		
		this.setToolbarBack("page_title_mail_detail", null);
		this.setNavigationbar();
		
		mailList = (ListView) findViewById(mConfig.getResourceId("lv_mailList", "id"));
		Intent intent = getIntent();
		String characterId = intent.getStringExtra("characterId");

		/** キャラクターIDに対応するメール一覧(一覧表示用)を作成 */
		mails = this.loadMails(characterId);

		MailAdapter mor = new MailAdapter(this, mails);
		mailList.setAdapter(mor);
		mailList.setOnItemClickListener(new MailBoxItemClickListener(this));
		
        // Only a top padding of getSize(4) is set; the other sides are zero.
        mailList.setPadding( this.getSize(0), this.getSize(4), this.getSize(0), this.getSize(0) );
	}

	@Override
	public void onResume() {
		super.onResume();
		
			// With no first child, as when the mail list is empty, nothing is reloaded and the
			// list is left as it is.
			View view = mailList.getChildAt(0);
			if(view != null){
				// The first visible position and its top offset are captured before the adapter is
				// swapped and reapplied after; e.g. position 5 with top -20 puts row 5 back 20
				// pixels above the list's top edge.
				int index = mailList.getFirstVisiblePosition();
				int top = mailList.getChildAt(0).getTop();
				
				Intent intent = getIntent();
				String characterId = intent.getStringExtra("characterId");

				/** キャラクターIDに対応するメール一覧(一覧表示用)を作成 */
				mails = this.loadMails(characterId);

				MailAdapter mor = new MailAdapter(this, mails);
				mailList.setAdapter(mor);
				mailList.setSelectionFromTop(index, top);
				
			}
	}

	
	/**
	 * getItem always returns null and getItemId always 0, so row data is reachable only through
	 * the list by position.
	 */
	class MailAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MailInfo> items;

		public MailAdapter(Context context, ArrayList<MailInfo> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView openCloseView = null;
			ImageView baseView = null;
			TextView  senderView = null;
			TextView  timeView = null;
			TextView  subjectView = null;

			// Images, sizes and margins are set only when a row is inflated; a recycled
			// convertView keeps them and only has its child views found again.
			if (convertView==null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(mConfig.getLayoutId("mail_box_listview_layout"), null);

				openCloseView = (ImageView) convertView.findViewById(mConfig.getResourceId("iv_mailOpenClose", "id"));  
                baseView = (ImageView) convertView.findViewById(mConfig.getResourceId("iv_mailBase", "id"));  
                senderView = (TextView) convertView.findViewById(mConfig.getResourceId("tv_senderName", "id"));  
                timeView = (TextView) convertView.findViewById(mConfig.getResourceId("tv_receiveTime", "id"));  
                subjectView = (TextView) convertView.findViewById(mConfig.getResourceId("tv_mailSubject", "id"));  
                
                ImageView markView = (ImageView)convertView.findViewById(mConfig.getResourceId("iv_categoryMark", "id")); 
                
                openCloseView.setImageDrawable(mConfig.getDrawable("x04_15_e_close"));  
                baseView.setImageDrawable(mConfig.getDrawable("x04_15_extra_list"));
                markView.setImageDrawable(mConfig.getDrawable("x00_00_category_mark"));
                
                MailBoxActivity.this.adjustView( openCloseView, 56, 56, openCloseMargins );
                MailBoxActivity.this.adjustView( baseView, 252, 56, baseMargins );
                // The category mark is sized with zero margins, then its real margins are applied
                // by setViewMargin below.
                MailBoxActivity.this.adjustView( markView, 14, 14, new int[]{ 0,0,0,0 } );
                
                MailBoxActivity.this.setViewMargin(markView, categoryMarkMargins);              
                MailBoxActivity.this.setViewMargin(senderView, senderMargins);  
                MailBoxActivity.this.setViewMargin(timeView, timeMargins);  
                MailBoxActivity.this.setViewMargin(subjectView, subjectMargins);

            }else{
            	
    			openCloseView = (ImageView) convertView.findViewById(mConfig.getResourceId("iv_mailOpenClose", "id"));  
                baseView = (ImageView) convertView.findViewById(mConfig.getResourceId("iv_mailBase", "id"));  
                senderView = (TextView) convertView.findViewById(mConfig.getResourceId("tv_senderName", "id"));  
                timeView = (TextView) convertView.findViewById(mConfig.getResourceId("tv_receiveTime", "id"));  
                subjectView = (TextView) convertView.findViewById(mConfig.getResourceId("tv_mailSubject", "id"));  
                
            }

			// Text, size, colour and visibility are set on every call, since a recycled row still
			// shows the previous row's values.
			MailInfo mailInfo = items.get(position);
			senderView.setText(mailInfo.getSenderName());  
			// The receive time is shown in a 24-hour year/month/day hour:minute pattern.
			timeView.setText(DateFormat.format("yyyy/MM/dd HH:mm", mailInfo.getReceiveTime()));  
			subjectView.setText(mailInfo.getSubject());  
           
            senderView.setTextSize( TypedValue.COMPLEX_UNIT_PX, MailBoxActivity.this.getTextSize(10) );
            timeView.setTextSize( TypedValue.COMPLEX_UNIT_PX, MailBoxActivity.this.getTextSize(10) );
            subjectView.setTextSize( TypedValue.COMPLEX_UNIT_PX, MailBoxActivity.this.getTextSize(10) );
            int mailColor = MailBoxActivity.this.getResourceIdTypeColor("mail_color");
            senderView.setTextColor(mailColor);
            timeView.setTextColor(mailColor);
            subjectView.setTextColor(mailColor);
            
			// Without the send-to type the sender view is GONE and takes no space in the row.
			if(isMailSendToType() == false){
			    senderView.setVisibility(View.GONE);
			    
			} else {
			    senderView.setVisibility(View.VISIBLE);
			}
			
			// Read flag 1 shows the open icon and 0 the closed one; any other value leaves the
			// icon unchanged, which on a recycled row is the previous row's icon and on a new row
			// the closed one set at inflation.
			if(1 == mailInfo.getReadFlag()) { 
			    openCloseView.setImageDrawable(mConfig.getDrawable("x04_15_e_open"));  
			    
			} else if (mailInfo.getReadFlag() == 0) {
                openCloseView.setImageDrawable(mConfig.getDrawable("x04_15_e_close"));  
                
            }
			
			return (convertView);
		}
	}
}
