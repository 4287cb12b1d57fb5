/*
 * Lists the chapters from LoadDataManager in a ListView and hides rows that have no mailbox image
 * or whose character is not on display. Each shown row whose character has unread mail in
 * SmapDatabase gets a mark. The adapter and click listener are attached in onResume, after
 * onCreate has set the layout, so the list view exists by then.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.ui.UnreadImageView;

import org.apache.commons.lang.StringUtils;

/**
 * Mailboxes by character: one row per chapter with a mailbox image; a row
 * opens that character's mailbox (MailInfoItemClickListener). Nothing in the program starts it.
 */
public class MailInfoActivity extends SmapBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("mail_info_activity_layout"));
		setToolbarBack("page_title_mail_detail", null);
		setNavigationbar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume so the unread marks follow the mails read meanwhile.
		ListView list = (ListView) findViewById(getResourceIdTypeId("lv_mailList"));
		list.setAdapter(new ChapterAdapter());
		list.setOnItemClickListener(new MailInfoItemClickListener(this));
	}

	class ChapterAdapter extends ArrayAdapter<Chapter> {
		final String contentPath = getFilesDir().getAbsolutePath() + "/content/";

		ChapterAdapter() {
			// Resource id 0 is never inflated, because getView is overridden and builds each row
			// itself.
			super(MailInfoActivity.this, 0, LoadDataManager.getInstance().getCategories());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the code below sets visibility and the unread mark in both
			// branches rather than relying on the view's earlier state.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(mConfig.getLayoutId("mail_info_listview_layout"), parent, false);
			}
			Chapter chapter = getItem(position);
			// Blank here means null, empty or whitespace only.
			boolean shown = StringUtils.isNotBlank(chapter.getMailInfo()) && isCharacterDisplay(chapter);
			convertView.setVisibility(shown ? View.VISIBLE : View.GONE);
			((ImageView) convertView.findViewById(getResourceIdTypeId("iv_mailImg")))
					.setImageBitmap(com.solrodex.smap.support.FileStorageUtil.loadBitmapIfExists(chapter.getMailInfo(), contentPath));
			UnreadImageView unread = (UnreadImageView) convertView.findViewById(getResourceIdTypeId("uiv_unread"));
			// The && skips the database query for hidden rows.
			if (shown && SmapDatabase.getInstance().hasUnreadMailForCharacter(mApplication.getOwnerId(), chapter.getCharacterId())) {
				unread.startAnimation();
			} else {
				unread.clearAnimation();
				unread.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
