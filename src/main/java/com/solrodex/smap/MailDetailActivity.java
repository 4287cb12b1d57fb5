package com.solrodex.smap;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.scenario.resources.ScenarioDatabase;

import org.apache.commons.lang.StringUtils;

/**
 * Mail detail screen, opened from the mailbox (MailBoxItemClickListener,
 * MailDownloadCallback) with extras "characterId", "mailId" and "filePath" (the mail's scenario
 * file). The mail's text or picture comes from its MAIL tag in that file; opening it marks it read.
 * The toolbar's delete button asks to confirm, then MailDetailExitListener deletes it and closes.
 */
public class MailDetailActivity extends SmapBaseActivity {
	/**
	 * Filled by fillMail in onCreate; a non-empty src makes it a picture mail.
	 */
	MailInfo mailItem;
	boolean isPictureMail;
	private ScenarioDatabase scenarioDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("mail_detail_activity_layout"));
		setToolbarDelete("page_title_mail_detail", null);
		setNavigationbar();

		String auth = mApplication.getOwnerId();
		String mailId = getIntent().getStringExtra("mailId");
		// Fetched before markMailRead, so this object is loaded before the mail is marked read.
		mailItem = SmapDatabase.getInstance().getMail(auth, mailId);
		SmapDatabase.getInstance().markMailRead(auth, mailId);

		// Repoints the shared ScenarioDatabase at this mail's file. The reference is kept so
		// onDestroy closes only the instance this screen opened.
		ScenarioDatabase.createInstance(this, getIntent().getStringExtra("filePath"));
		scenarioDb = ScenarioDatabase.getInstance();
		// Must run before isPictureMail is set, because it fills the text or src from the MAIL
		// tag.
		scenarioDb.fillMail(mailItem);

		isPictureMail = StringUtils.isNotEmpty(mailItem.getSrc());
		View imageLayout = findViewById(getResourceIdTypeId("layout_mailImage"));
		// A picture mail shows only the image; the header and text labels are then left as laid
		// out.
		if (isPictureMail) {
			((ImageView) findViewById(getResourceIdTypeId("iv_mailImg")))
					.setImageBitmap(scenarioDb.readBitmap(mailItem.getSrc(), 1.0f));
		} else {
			imageLayout.setVisibility(View.GONE);
			ScenarioPrefs prefs = ScenarioPrefs.getInstance();
			setLabel("tv_fromLabel", mailItem.getSenderName());
			// The recipient is the player's name, last name first.
			setLabel("tv_toLabel", prefs.getLastName() + " " + prefs.getFirstName());
			setLabel("tv_subjectLabel", mailItem.getSubject());
			// getReceiveTime is passed as milliseconds since the epoch and shown as a 24-hour date
			// and time.
			setLabel("tv_reciveDataLabel", DateFormat.format("yyyy/MM/dd HH:mm", mailItem.getReceiveTime()).toString());
			setLabel("tv_mailText", mailItem.getText());
		}

		findViewById(getResourceIdTypeId("ib_deleteBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogs.showConfirmDialog(MailDetailActivity.this, new MailDetailExitListener(MailDetailActivity.this),
						mConfig.getString("dialog_msg_mail_delete"));
			}
		});
		// Lays out the text lines once the views are measured.
		new MailDetailHandler(this).sendEmptyMessage(1);
	}

	private void setLabel(String idName, String text) {
		TextView label = (TextView) findViewById(getResourceIdTypeId(idName));
		label.setText(text);
		// COMPLEX_UNIT_PX: the value from getTextSize is applied as raw pixels, not as sp.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(12));
		label.setTextColor(getResourceIdTypeColor("mail_color"));
	}

	/** One ruled line under each line of the mail text (layout_base lies under layout_text). */
	void buildBaseLines(LinearLayout textLayout, LinearLayout baseLayout) {
		TextView text = (TextView) textLayout.findViewById(getResourceIdTypeId("tv_mailText"));
		// Cleared first so a repeated layout pass does not stack a second set of lines.
		baseLayout.removeAllViews();
		// getLineCount is 0 before the text is laid out, so the newline count is the floor. The -1
		// limit keeps trailing empty pieces: "a\nb\n" gives 3 lines.
		int lines = Math.max(text.getLineCount(), text.getText().toString().split("\n", -1).length);
		for (int i = 0; i < lines; i++) {
			ImageView line = new ImageView(this);
			line.setImageDrawable(mConfig.getDrawable("x02_01_line"));
			line.setScaleType(ImageView.ScaleType.FIT_END);
			// Each rule is one text line high, so the rules follow the text lines.
			baseLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, text.getLineHeight()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another screen may have opened its own scenario file since.
		if (ScenarioDatabase.getInstance() == scenarioDb) {
			scenarioDb.close();
		}
	}
}
