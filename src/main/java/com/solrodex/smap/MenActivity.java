package com.solrodex.smap;

/**
 * Lovers list screen (smap-core.md §2.3), opened from the character home page (charahome:go:men).
 * Written only so that the knot compiles; its screen comes with its own issue.
 */
public class MenActivity extends SmapBaseActivity {
}
