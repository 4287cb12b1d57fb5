package com.solrodex.smap.support;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Starts the tapped scenario from the list. Rows are expected to read "name:..." text.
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

        // The panel is hidden before the scenario starts.
        host.hidePanel();

        // The text before the first ':' is the scenario name. A row with no ':' passes its whole
        // text.
        String scenarioName = selectedItem.split(":")[0];
        host.startScenario(scenarioName);
    }
}
