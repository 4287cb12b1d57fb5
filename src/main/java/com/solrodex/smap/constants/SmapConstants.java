package com.solrodex.smap.constants;

/**
 * Scenario download directories, appended to "<storage root><package name>".
 * A scenario DB is downloaded into SCENARIO_DIR and moved into EXTERNAL_DIR; the two must differ,
 * since the move truncates its target first.
 */
public final class SmapConstants {

	private SmapConstants() {
	}

	public static final String SCENARIO_DIR = "/scenario_tmp/";
	/**
	 * GameConstants.SCENARIO_DIR is this value, so changing it also moves where the game keeps
	 * scenario DBs.
	 */
	public static final String EXTERNAL_DIR = "/scenario/";
}
