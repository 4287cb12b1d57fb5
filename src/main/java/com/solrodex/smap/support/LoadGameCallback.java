/*
 * Download callback that acts only on a non-null source: it saves the chosen scenario to global
 * preferences, loads the source into the base activity and releases the DebugTool.
 */
package com.solrodex.smap.support;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.content.ScenarioDownloader.ScenarioListener;

class LoadGameCallback implements ScenarioListener {

	final DebugTool owner;

	LoadGameCallback( DebugTool dtool ) {
		owner = dtool;
	}

	@Override
	public void onScenarioResult(int arg0, String source, String arg2) {
		if ( source != null ) {
			GlobalPreferences globalPrefs = GlobalPreferences.getInstance();
			globalPrefs.putPref(PrefKeys.SELECTED_SCENARIO, owner.selectedScenario);
			globalPrefs.putPref(PrefKeys.SCENARIO_SELECTED_FLAG, "true");

			// selectedScenario is written to preferences above before it is cleared here, so these
			// steps must keep this order.
			owner.baseActivity.loadGame(source);
			owner.selectedScenario = null;
			owner.release();
		}
	}

}
