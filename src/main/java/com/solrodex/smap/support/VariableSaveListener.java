/*
 * Stores the key and value typed in the parameter dialog, passes the parameter preference to
 * BaseActivity for that key, then closes the dialog and the debug panel.
 */
package com.solrodex.smap.support;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solrodex.sgp.BaseActivity;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.constants.PrefKeys;

class VariableSaveListener implements DialogInterface.OnClickListener {

    final SpinnerItemListener parent;
    final EditText keyField;
    final EditText valueField;

    VariableSaveListener(SpinnerItemListener parent, EditText keyField, EditText valueField) {
        this.parent = parent;
        this.keyField = keyField;
        this.valueField = valueField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String varKey = keyField.getText().toString();
        String varValue = valueField.getText().toString();
        // Logged under DebugTool's tag before anything is saved.
        SgpLog.debug(DebugTool.TAG, "*****key : " + varKey + " | value : " + varValue);
        GlobalPreferences.getInstance().putExpParam(varKey, varValue);
        // The preference is read only after putExpParam, so updateVariable gets it as it stands
        // after the save.
        BaseActivity.updateVariable(GlobalPreferences.getInstance().getPref(PrefKeys.EXP_PARAMS), varKey);
        dialog.dismiss();
        parent.host.hidePanel();
    }
}
