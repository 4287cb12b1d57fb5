/*
 * Base for drawable layers in the layer chain; it adds a draw-delay depth, reads the screen size
 * from global values, and checks whether the owning node is blocking.
 */
package com.solrodex.smap.scenario.resources;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.tree.Node;

public abstract class LayerNode extends Node
{
    public static int           ALPHA_FULL              = 255;
    public static int           ALPHA_THREE_QUARTER     = 192;
    public static int           ALPHA_HALF              = 128;
    public static int           ALPHA_QUARTER           = 64;

    private boolean             enabled                 = false;

    private int                 depth                   = 0;

    public LayerNode() {
        super();
        this.depth = 0;
    }

    /**
     * Negative depths are clamped to 0; a depth above 0 makes LayerTraverser skip drawing this
     * layer for that many passes.
     */
    public void setDepth(int depth) {
        this.depth = (depth < 0) ? 0 : depth;
    }

    public int getDepth() {
        return this.depth;
    }
    public boolean isEnabled() {
        return this.enabled;
    }

    public int getScreenHeight() {
        return PrefKeys.sScreenH;
    }
    public int getScreenWidth() {
        return PrefKeys.sScreenW;
    }

    /**
     * False for a layer with no owner; otherwise follows the owner's isBlocking.
     */
    public boolean isChainActive() {
        return (getOwner() != null) ? getOwner().isBlocking() : false;
    }
}
