package com.solrodex.smap.support;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Opens the tapped character's scenario list. Rows are expected to read "id:..." text.
 */
class PrologueItemClickListener implements AdapterView.OnItemClickListener {

    final DebugTool host;

    PrologueItemClickListener(DebugTool host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView clickedView = (TextView) view;
        String selectedItem = clickedView.getText().toString();

        // The panel is hidden before the character's scenario list opens.
        host.hidePanel();

        // The text before the first ':' is the character (chapter) id. A row with no ':' passes
        // its whole text.
        String characterId = selectedItem.split(":")[0];
        host.showScenarioDownloadPanel(characterId);
    }
}
