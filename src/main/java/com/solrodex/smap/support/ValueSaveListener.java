/*
 * Saves the value field's text as the debug break-point text in GlobalPreferences, then hides the
 * DebugTool panel.
 */
package com.solrodex.smap.support;

import android.view.View;
import android.widget.EditText;

class ValueSaveListener implements View.OnClickListener {

    final DebugTool host;
    final EditText valueField;

    ValueSaveListener(DebugTool host, EditText valueField) {
        this.host = host;
        this.valueField = valueField;
    }

    @Override
    public void onClick(View v) {
        String readValue = valueField.getText().toString();
        GlobalPreferences.getInstance().setDebugBreakPointText(readValue);
        host.hidePanel();
    }
}
