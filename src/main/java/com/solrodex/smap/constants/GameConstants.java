package com.solrodex.smap.constants;

/**
 * Game directories, appended to "<storage root><package name>".
 */
public final class GameConstants {

	/**
	 * Holds constants only; the private constructor keeps it from being instantiated.
	 */
	private GameConstants() {
	}

	// Where the downloaded scenario DBs are kept: the directory ScenarioDownloader moves them into.
	public static final String SCENARIO_DIR = SmapConstants.EXTERNAL_DIR;
	// Album media: downloaded into SAVE_DIR, kept in CACHE_DIR.
	public static final String SAVE_DIR = "/album_tmp/";
	public static final String CACHE_DIR = "/album/";
}
