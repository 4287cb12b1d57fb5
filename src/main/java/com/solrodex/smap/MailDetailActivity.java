package com.solrodex.smap;

/**
 * Mail detail screen (smap-features.md §2.16), opened from the mailbox (MailBoxItemClickListener).
 * Written only so that the knot compiles; its screen comes with its own issue.
 */
public class MailDetailActivity extends SmapBaseActivity {
}
