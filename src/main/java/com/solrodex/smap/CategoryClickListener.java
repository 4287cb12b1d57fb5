/*
 * Opens the purchase screen for one story category when its view is clicked, then finishes the
 * category activity. The index fixed at construction selects the category prefix and the title.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.support.CharacterHelper;

class CategoryClickListener implements View.OnClickListener {

    final BuyStoryCategoryActivity activity;
    final int index;

    CategoryClickListener(
        BuyStoryCategoryActivity activity,
        int index) {

        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(
        View v) {

        int num = this.index;

        // The title uses the index plus one, so index 2 picks categoryPrefixes[2] and the title
        // "カテゴリ 3".
        Intent intent = this.activity.makeToBuyStoryIntent(
            CharacterHelper.categoryPrefixes[num],
            "カテゴリ " + (num + 1));
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
