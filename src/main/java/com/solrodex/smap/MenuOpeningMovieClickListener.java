/*
 * Opens the opening movie from the menu list screen and passes request_code 1 as an extra. This is
 * a plain startActivity, not a start for a result.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuOpeningMovieClickListener implements View.OnClickListener {

    final MenuListActivity activity;

    MenuOpeningMovieClickListener(MenuListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent(activity.getApplication(), OpeningMovieActivity.class);
        intent.putExtra(
                "request_code", 1);
        activity.startActivity(intent);
    }

}
