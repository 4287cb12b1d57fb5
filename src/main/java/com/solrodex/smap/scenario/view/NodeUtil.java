/*
 * Declares an empty package-private class with no members.
 */
package com.solrodex.smap.scenario.view;

class NodeUtil {

}
