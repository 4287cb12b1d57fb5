package com.solrodex.smap;

import android.os.Bundle;

/**
 * Menu screen (footer menu button): opening movie, startup guide, settings, invite, FAQ and
 * policies entries on menu_activity_layout.
 */
public class MenuListActivity extends SmapBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("menu_activity_layout"));
		setToolbar("page_title_menu", null);
		setNavigationbar();
	}
}
