/*
 * Backs a reorderable grid. getItemCount reports one more than mDatas, position 0 is always the
 * add tile built here, and the subclass binds every other position p with mDatas[p - 1]. A long
 * press on an item sets edit mode, which rebinds every tile, and passes the holder to
 * mDragStartListener. Because DragCallback turns off the helper's own long-press drag, a drag
 * starts only if that listener starts one. During a drag, DragCallback forwards each step to
 * onItemMove with adapter positions, and on drop it calls onDragFinished.
 */
package org.jz.virtual.views.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.jz.virtual.R;

/**
 * Grid adapter whose tiles can be dragged into a new order. Adapter position 0 is the "add" tile;
 * position p shows mDatas[p - 1]. A long press turns edit mode on and picks the tile up.
 */
public abstract class BaseDragAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_ITEM = 0;

    protected ArrayList<T> mDatas = new ArrayList<T>();
    protected DragStartListener mDragStartListener;
    protected RecyclerView mRecyclerView;
    private boolean mEditMode = false;
    private View.OnClickListener mAddClickListener;
    private OnItemClickListener<T> mItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(T model);
    }

    public static class DragViewHolder extends RecyclerView.ViewHolder {
        public DragViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Moves tiles with the finger; the add tile neither moves nor takes a place. When the tile is
     * put down, the DragStartListener hears of it.
     */
    public static class DragCallback extends ItemTouchHelper.Callback {
        private final BaseDragAdapter<?> adapter;

        public DragCallback(BaseDragAdapter<?> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The add tile gets no movement flags, so it can never be picked up.
            if (viewHolder.getItemViewType() == TYPE_ADD) {
                return 0;
            }
            // Drag is allowed in all four directions, as a grid needs; the swipe flags are 0, so
            // no swipe gesture is enabled.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Refusing the add tile as a target keeps position 0 for it; hovering over it leaves
            // the order as it is.
            if (target.getItemViewType() == TYPE_ADD) {
                return false;
            }
            // Both positions still include the add tile's offset, so a subclass indexing mDatas
            // has to subtract 1: positions 3 and 1 are mDatas[2] and mDatas[0].
            return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Unlike onItemMove, this call passes the data index, already shifted down by one.
            adapter.onItemDismiss(viewHolder.getAdapterPosition() - 1);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Off so that a drag starts only when mDragStartListener starts it from the long-click
            // handler below.
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs after the finger lifts and the tile settles, so the listener hears once per
            // drag that the final order is in place.
            if (adapter.mDragStartListener != null) {
                adapter.mDragStartListener.onDragFinished();
            }
        }
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup viewGroup, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int position, T model);

    /**
     * Called for each step of a drag with adapter positions; a true return tells ItemTouchHelper
     * that the move was applied.
     */
    public abstract boolean onItemMove(int fromPosition, int toPosition);

    public abstract void onItemDismiss(int position);

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        // Only a real change calls notifyDataSetChanged, which rebinds every tile so subclasses
        // can draw them for the new mode.
        if (mEditMode != editMode) {
            mEditMode = editMode;
            notifyDataSetChanged();
        }
    }

    public void setOnAddClickListener(View.OnClickListener listener) {
        mAddClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra one is the add tile at position 0, so an empty mDatas still gives 1.
        return mDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ADD : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            View addView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add, parent, false);
            // The listener reads mAddClickListener on each click, so a listener set after the tile
            // was created still works.
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddClickListener != null) {
                        mAddClickListener.onClick(v);
                    }
                }
            });
            return new DragViewHolder(addView);
        }
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The add tile has nothing to bind, and its click handler was set when the tile was
        // created.
        if (position == 0) {
            return;
        }
        // The model is captured here, so a click reports the item this holder was last bound with.
        final T model = mDatas.get(position - 1);
        onBind(holder, position - 1, model);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode, taps on items do nothing.
                if (mItemClickListener != null && !mEditMode) {
                    mItemClickListener.onItemClick(model);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Edit mode is turned on before the drag starts; returning true consumes the long
                // press, so no click follows it.
                setEditMode(true);
                if (mDragStartListener != null) {
                    mDragStartListener.onStartDrag(holder);
                }
                return true;
            }
        });
    }
}
