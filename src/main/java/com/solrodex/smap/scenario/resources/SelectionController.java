/*
 * Keeps BaseWidget items in a chain and turns pointer input into a hover and a one-update
 * selection. While the pointer is down, the widget under the move point becomes hovered; on
 * release over that same widget, its id becomes the selection. drawChildren shows the hovered
 * widget in its pressed state while the pointer stays over it. The value -1 means no hovered or
 * selected widget.
 */
package com.solrodex.smap.scenario.resources;

import android.graphics.PointF;

import com.solrodex.smap.scenario.view.ChainNode;
import com.solrodex.smap.scenario.view.GestureListener;
import com.solrodex.smap.scenario.tree.NodeGroup;
import com.solrodex.smap.scenario.widget.BaseWidget;

/**
 * 複数のオブジェクトの選択を行い、BaseWidgetの連結リストを走査する
 */
public class SelectionController extends NodeGroup  implements GestureListener {

    private int hoveredId = -1;
    private int selectedId = -1;

    public SelectionController() {
        super();
    }

    public BaseWidget findItem(int id)
    {
        // Walks from the head toward the tail until isEnd; getHead must not be null.
        ChainNode curr = getHead().getPrev();
        // Returns the widget with the given id that lies nearest the head; addItem does not reject
        // duplicate ids.
        while( curr != null && !isEnd(curr) )
        {
            BaseWidget ret = ((BaseWidget)curr);
            if( ret.getId() == id )
                return ret;
            curr = curr.getPrev();
        }

        return null;
    }

    public void addItem(int id, BaseWidget entry) {
        entry.setId(id);
        append(entry);
    }

    @Override
    public boolean onHold( CanvasPainter canvas ) { return onDrag(canvas, new PointF(0,0)); }

    @Override
    public boolean onDrag( CanvasPainter canvas, PointF offset )
    {
        // Reset on each call, so a selection is visible through getSelectedId only until the next
        // onDrag or onHold.
        selectedId = -1;
        // The move point must be set before the first call, since it is read even when no pointer
        // is down.
        PointF pos = null;

        // ドラッグ後の座標はウィジェット座標系で
        pos = new PointF( canvas.getPointerMove().x - offset.x, canvas.getPointerMove().y - offset.y );

        if( canvas.hasPointer() )
        {
            // ポインタが押されていて、移動座標にあるウィジェットにヒットしていたら
            ChainNode curr = getHead().getPrev();
            while( curr != null && !isEnd(curr) )
            {
                // Every widget hit overwrites the hover, so when several widgets overlap, the last
                // one walked toward the tail wins.
                if( ((BaseWidget)curr).hitTest(pos.x,pos.y) )
                    hoveredId = ((BaseWidget)curr).getId();
                curr = curr.getPrev();
            }
        }
        // タッチを離してなおかつホバーがすでにあるなら
        if( canvas.hasPointerUp() && hoveredId != -1 )
        {
            // For example, pressing over widget 3 and releasing outside it leaves selectedId at
            // -1; the hover is cleared either way.
            BaseWidget entry = findItem(hoveredId);
            // 同じウィジェットの位置にあったら
            if( entry != null && entry.hitTest(pos.x,pos.y) )
                selectedId = hoveredId;
            hoveredId = -1;
        }
        return false;
    }


    @Override
    public void  onFlick() {
        // Clears hover and selection alike, so a release after a flick selects nothing unless a
        // widget is hovered again first.
        selectedId = -1;
        hoveredId = -1;
    }

    @Override
    public void drawChildren( CanvasPainter canvas, PointF offset )
    {
        ChainNode   curr    = null;

        curr = getHead().getPrev();
        while( curr != null && !isEnd(curr) )
        {
            // ホバー中でポインタが重なっていれば押下状態で描画
            BaseWidget entry = (BaseWidget)curr;
            // The pressed look (renderState 1) is used only for the hovered id while isHit reports
            // the move point over it; every other widget draws normally.
            if( entry.getId() == hoveredId && entry.isHit( canvas.getPointerMove().x, canvas.getPointerMove().y, offset ) )
                entry.renderState(1, canvas, offset);
            else
                entry.draw( canvas, offset );

            curr = curr.getPrev();
        }
    }

    public int  getSelectedId() {
        return selectedId;
    }

    public boolean hasHovered() {
        return hoveredId != -1;
    }
}
