/*
 * Holds layers in a chain bounded by head and tail nodes and walks it in two directions: input
 * passes go from the tail side toward the head, and drawing goes from the head side toward the
 * tail. Each visited node is cast to LayerNode, so every chain entry between the two ends must be
 * one.
 */
package com.solrodex.smap.scenario.resources;

import android.graphics.PointF;

import com.solrodex.smap.scenario.view.ChainNode;
import com.solrodex.smap.scenario.tree.Node;
import com.solrodex.smap.scenario.tree.NodeGroup;

/**
 * レイヤを描画順序通り連結リストを走査して描画
 */
public class LayerTraverser extends NodeGroup {

    public LayerTraverser() {
        super();
    }


    @Override
    public boolean onHold(CanvasPainter canvas)
    {
        ChainNode curr = null;

        // イベントの伝播は前から後ろへ
        if( getTail() != null )
        {
            // Walks from just after the tail sentinel toward the head, so the front layers receive
            // events first.
            curr = getTail().getNext();
            // Stops at the first owned layer, or at the first layer whose update returns false, so
            // the layers behind it get no input; the method itself always returns false.
            while( curr != null && curr != getHead() )
            {
                // オーナーを持つレイヤで終了
                if( ((LayerNode)curr).getOwner() != null )
                    break;
                // 更新がfalseを返したら終了
                if( !((Node)curr).update(canvas) )
                    break;

                curr = curr.getNext();
            }
        }

        return false;
    }


    /**
     * Matches by simple class name, searching from the head side; an empty chain gives false.
     */
    public boolean hasAncestor(String layerName)
    {
        ChainNode curr = null;

        if( getHead() == null )
            return false;


        curr = getHead().getPrev();

        while( curr != null && curr != getTail() )
        {
            if( layerName.equals(curr.getClass().getSimpleName()) )
                return true;
            curr = curr.getPrev();
        }


        return false;
    }


    @Override
    public void drawChildren( CanvasPainter canvas, PointF offset )
    {
        ChainNode   curr    = null;
        ChainNode   prev    = null;
        int         depth   = 0;

        // 描画処理は後ろからチェインする
        if( getHead() == null )
            return;

        curr = getHead().getPrev();
        while( curr != null && curr != getTail() )
        {
            prev = curr.getPrev();

            // A layer is handled only when the node ahead of it toward the tail is null, the tail,
            // or a layer whose owner is blocking; otherwise it is skipped for this pass.
            if( prev == null || prev == getTail() || ((LayerNode)prev).isChainActive() )
            {
                depth = ((LayerNode)curr).getDepth();
                // A layer with depth 2 is skipped on two passes, its depth counting down to 0, and
                // is drawn on the third; an owned layer is handed to its owner's update instead of
                // drawing itself.
                if( depth == 0 )
                {
                    if( ((LayerNode)curr).getOwner() == null )
                        ((Node)curr).draw( canvas, offset );
                    else
                        ((LayerNode)curr).getOwner().update( canvas, offset );
                }
                else
                    ((LayerNode)curr).setDepth( depth - 1 );
            }
            curr = curr.getPrev();
        }
    }

    /**
     * Uses the same name search as hasAncestor, returning the matching node nearest the head, or
     * null.
     */
    public ChainNode findAncestor( String layerName )
    {
        ChainNode   curr    = null;

        if( getHead() == null )
            return null;


        curr = getHead().getPrev();

        while( curr != null && curr != getTail() )
        {
            if( layerName.equals(curr.getClass().getSimpleName()) )
                return curr;
            curr = curr.getPrev();
        }

        return null;
    }
}
