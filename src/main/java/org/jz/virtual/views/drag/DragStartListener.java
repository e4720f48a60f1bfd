package org.jz.virtual.views.drag;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a tile is picked up for dragging and when it is put down again.
 */
public interface DragStartListener {

    /**
     * Called from a long click, after edit mode is turned on.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    /**
     * Called from clearView once the tile is put down.
     */
    void onDragFinished();
}
