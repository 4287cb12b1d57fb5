/*
 * Checks the scenario node chain with stub nodes that write each update and draw call to one
 * shared log. LayerTraverser gets two layers and must update the last appended first, draw them in
 * appended order, and find a layer by its simple class name. SelectionController gets two buttons
 * side by side. It must mark the one under the pointer as hovered and select it when the pointer
 * is released on it, after which nothing is hovered.
 */
package com.solrodex.smap.scenario.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.solrodex.smap.scenario.view.effect.FadeEffect;
import com.solrodex.smap.scenario.widget.BaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scenario node chain: layers (LayerTraverser) and widget selection (SelectionController). */
@RunWith(RobolectricTestRunner.class)
public class LayerChainTest {

    /**
     * Shared by all stub nodes so a test can assert the order of calls across them; it is cleared
     * between the phases of a test.
     */
    private final List<String> log = new ArrayList<String>();

    /**
     * Subclasses are inner classes, so getSimpleName yields Story or Overlay and the log tells the
     * layers apart.
     */
    class Layer extends LayerNode {
        public boolean update(CanvasPainter p) { log.add("update " + getClass().getSimpleName()); return true; }
        public void draw(CanvasPainter p, PointF pos) { log.add("draw " + getClass().getSimpleName()); }
        public void onRemove() { }
    }
    class Story extends Layer { }
    class Overlay extends Layer { }

    class Button extends BaseWidget {
        /**
         * Each button is 10 by 10 at y 0; the test places them at x 0 and x 20, so the point (25,
         * 5) falls only inside the second.
         */
        Button(int x) { setBounds(x, 0, 10, 10); }
        protected void drawState(int state, CanvasPainter p, PointF offset) { log.add("draw " + getId() + " state " + state); }
        public boolean update(CanvasPainter p) { return true; }
        public void onRemove() { }
    }

    @Test
    public void layersAreUpdatedFrontFirstAndDrawnBackToFront() {
        LayerTraverser layers = new LayerTraverser();
        Story story = new Story();
        Overlay overlay = new Overlay();
        layers.append(story);
        layers.append(overlay);
        CanvasPainter painter = new CanvasPainter();
        painter.setFrameTime(1000);

        layers.onHold(painter);
        assertEquals("[update Overlay, update Story]", log.toString());

        // The overlay slides in over the story: the story is drawn first, the overlay on top.
        log.clear();
        overlay.setOwner(new FadeEffect(overlay));
        layers.drawChildren(painter, new PointF(0, 0));
        assertEquals("[draw Story, draw Overlay]", log.toString());

        assertSame(overlay, layers.findAncestor("Overlay"));
        assertTrue(layers.hasAncestor("Story"));
    }

    @Test
    public void aReleaseOnTheWidgetPressedSelectsIt() {
        SelectionController buttons = new SelectionController();
        buttons.addItem(1, new Button(0));
        buttons.addItem(2, new Button(20));
        CanvasPainter painter = new CanvasPainter();

        // Down and move at the same point leave the pointer over button 2 with nothing released
        // yet.
        painter.setPointerDown(25, 5);
        painter.setPointerMove(25, 5);
        buttons.onHold(painter);
        assertTrue(buttons.hasHovered());
        buttons.drawChildren(painter, new PointF(0, 0));
        // Only the hovered button 2 is drawn in state 1; button 1 stays in state 0.
        assertEquals("[draw 1 state 0, draw 2 state 1]", log.toString());

        // Pointers are cleared first so the earlier down and move do not carry into the release
        // frame.
        painter.clearPointers();
        painter.setPointerUp(25, 5);
        buttons.onHold(painter);
        assertEquals(2, buttons.getSelectedId());
        assertFalse(buttons.hasHovered());
    }
}
