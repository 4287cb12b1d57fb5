/*
 * Sets the menu layout, toolbar and navigation bar, then gives each of six image views on that
 * layout its own click listener, each built with this activity.
 */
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

		// Each findViewById result is used directly, so a layout without one of these ids throws a
		// NullPointerException during onCreate.
		findViewById(getResourceIdTypeId("iv_openingMovie")).setOnClickListener(new MenuOpeningMovieClickListener(this));
		findViewById(getResourceIdTypeId("iv_quickStartGuide")).setOnClickListener(new MenuStartupGuideClickListener(this));
		findViewById(getResourceIdTypeId("iv_settings")).setOnClickListener(new MenuSettingsClickListener(this));
		findViewById(getResourceIdTypeId("iv_friendBonus")).setOnClickListener(new MenuInviteClickListener(this));
		findViewById(getResourceIdTypeId("iv_faq")).setOnClickListener(new MenuFaqClickListener(this));
		findViewById(getResourceIdTypeId("iv_policies")).setOnClickListener(new MenuPoliciesClickListener(this));
	}
}
