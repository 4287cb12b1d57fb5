/*
 * Opens a dialog for editing one stored parameter when the debug spinner selects any item but the
 * first. The selected text is the key. The new-entry item instead leaves the key field empty and
 * editable. The value field starts with the stored value and is set for numeric input. OK passes
 * both fields to VariableSaveListener, and cancel goes to VariableCancelListener, which returns
 * the spinner to its first item.
 */
package com.solrodex.smap.support;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

    final DebugTool host;
    final Spinner spinner;

    SpinnerItemListener(DebugTool host, Spinner spinner) {
        this.host = host;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped, which covers the spinner's first selection and the reset done by
        // the cancel listener.
        if (position == 0) return;

        Context context = host.baseActivity.getApplicationContext();
        String selectedKey = ((Spinner) parent).getSelectedItem().toString();

        // The builder takes the activity, while the child views use the application context.
        AlertDialog.Builder builder = new AlertDialog.Builder(host.baseActivity);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView keyLabel = new TextView(context);
        keyLabel.setText("変数名");
        layout.addView(keyLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        EditText keyField = new EditText(context);
        // For an existing key the field is filled and disabled so only the value changes; for 新規追加
        // it stays empty and editable.
        if (!"新規追加".equals(selectedKey)) {
            keyField.setText(selectedKey);
            keyField.setEnabled(false);
        }
        keyField.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(keyField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView valueLabel = new TextView(context);
        valueLabel.setText("値");
        layout.addView(valueLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        EditText valueField = new EditText(context);
        // For the new-entry item this looks up 新規追加 itself as the key.
        String currentValue = GlobalPreferences.getInstance().getExpParam(selectedKey);
        valueField.setText(currentValue);
        valueField.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(valueField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        builder.setView(layout);
        builder.setTitle("パラメータ設定");
        builder.setPositiveButton("OK", new VariableSaveListener(this, keyField, valueField));
        builder.setNegativeButton("キャンセル", new VariableCancelListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
