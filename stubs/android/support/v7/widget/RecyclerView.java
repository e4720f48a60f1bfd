/*
 * Replacement for the support library's RecyclerView (the real library is not available to this
 * build). Here it is a plain, non-recycling, non-scrolling grid container: the adapter creates one
 * holder per position, every position is bound and laid out in rows of the layout manager's span
 * count, and a small touch-listener hook lets ItemTouchHelper take over the touch stream for drags.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter notifications call back into this view, which resizes its holder list to the item count,
 * recreates holders whose view type changed and binds every position again. Measuring and layout
 * then walk the holders in rows of the span count. Touch events go to the item-touch listeners
 * before the view's own handling, and a listener that intercepts keeps the rest of the gesture.
 */
public class RecyclerView extends ViewGroup {

    private Adapter mAdapter;
    private LayoutManager mLayoutManager;
    /** One holder per adapter position, in adapter order. */
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private final List<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<OnItemTouchListener>();
    private OnItemTouchListener mActiveTouchListener;
    private boolean mUpdating;
    private boolean mUpdatePending;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any LayoutManager is accepted, but only a GridLayoutManager's span count is read, so another
     * manager, or none, gives a single column; the library's RecyclerView lays out nothing without
     * a layout manager.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        requestLayout();
        invalidate();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null && mAdapter.mRecyclerView == this) {
            mAdapter.mRecyclerView = null;
        }
        for (int i = mHolders.size() - 1; i >= 0; i--) {
            detachHolder(mHolders.get(i));
        }
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            // An adapter serves one RecyclerView at a time in this stub, so attaching it here
            // clears it from the previous view; the library's Adapter can be observed by several
            // RecyclerViews at once.
            if (adapter.mRecyclerView != null && adapter.mRecyclerView != this) {
                adapter.mRecyclerView.setAdapter(null);
            }
            adapter.mRecyclerView = this;
            rebindAll();
        }
        requestLayout();
        invalidate();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Returns a holder for every position below the item count, whether or not it has been laid
     * out yet; the library returns null for positions that have no bound view on screen.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        if (position < 0 || position >= mHolders.size()) {
            return null;
        }
        return mHolders.get(position);
    }

    public ViewHolder getChildViewHolder(View child) {
        if (child == null) {
            return null;
        }
        if (child.getParent() != this) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        for (int i = 0; i < mHolders.size(); i++) {
            ViewHolder holder = mHolders.get(i);
            if (holder != null && holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Touch hook used by ItemTouchHelper (which lives in another package, hence public). A listener
     * returning true from onInterceptTouchEvent receives the rest of the gesture via onTouchEvent.
     */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        if (listener != null && !mOnItemTouchListeners.contains(listener)) {
            mOnItemTouchListeners.add(listener);
        }
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.remove(listener);
        if (mActiveTouchListener == listener) {
            mActiveTouchListener = null;
        }
    }

    // ---------------------------------------------------------------- adapter synchronisation

    private void onItemRemoved(int position) {
        if (position >= 0 && position < mHolders.size()) {
            ViewHolder holder = mHolders.remove(position);
            detachHolder(holder);
        }
        // Every remaining position is bound again at once, here and after a move; the library
        // rebinds nothing for a removal or a move and animates the change instead.
        rebindAll();
    }

    private void onItemMoved(int from, int to) {
        int size = mHolders.size();
        if (from >= 0 && from < size && to >= 0 && to < size && from != to) {
            ViewHolder holder = mHolders.remove(from);
            mHolders.add(to, holder);
        }
        rebindAll();
    }

    private void detachHolder(ViewHolder holder) {
        if (holder == null) {
            return;
        }
        if (holder.itemView.getParent() == this) {
            removeView(holder.itemView);
        }
        holder.mOwner = null;
        holder.mLayoutPosition = -1;
    }

    /**
     * Brings the holder list to the adapter's item count, (re)creating holders whose view type
     * changed, binds every position and requests a new layout.
     */
    @SuppressWarnings("unchecked")
    private void rebindAll() {
        if (mAdapter == null) {
            return;
        }
        if (mUpdating) {
            mUpdatePending = true;
            return;
        }
        mUpdating = true;
        try {
            int passes = 0;
            do {
                mUpdatePending = false;
                Adapter<ViewHolder> adapter = (Adapter<ViewHolder>) mAdapter;
                int count = Math.max(0, adapter.getItemCount());
                while (mHolders.size() > count) {
                    detachHolder(mHolders.remove(mHolders.size() - 1));
                }
                while (mHolders.size() < count) {
                    mHolders.add(null);
                }
                for (int i = 0; i < count && i < mHolders.size(); i++) {
                    int type = adapter.getItemViewType(i);
                    ViewHolder holder = mHolders.get(i);
                    if (holder == null || holder.mItemViewType != type) {
                        detachHolder(holder);
                        holder = adapter.onCreateViewHolder(this, type);
                        if (holder == null) {
                            throw new IllegalStateException("onCreateViewHolder returned null");
                        }
                        holder.mItemViewType = type;
                        holder.mOwner = this;
                        holder.mLayoutPosition = -1;
                        mHolders.set(i, holder);
                        addView(holder.itemView);
                    }
                    adapter.onBindViewHolder(holder, i);
                }
            } while (mUpdatePending && ++passes < 10);
        } finally {
            mUpdating = false;
            mUpdatePending = false;
        }
        requestLayout();
        invalidate();
    }

    // ---------------------------------------------------------------- layout

    private int getSpanCount() {
        if (mLayoutManager instanceof GridLayoutManager) {
            return Math.max(1, ((GridLayoutManager) mLayoutManager).getSpanCount());
        }
        return 1;
    }

    private static int cellOffset(int column, int available, int span) {
        return (int) ((long) column * available / span);
    }

    private static MarginLayoutParams margins(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof MarginLayoutParams ? (MarginLayoutParams) lp : null;
    }

    private static int childHeightSpec(View child, MarginLayoutParams mlp) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp != null && lp.height >= 0) {
            return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int span = getSpanCount();
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int count = mHolders.size();

        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // No width given: the cell width is the widest child's natural width.
            int cell = 0;
            for (int i = 0; i < count; i++) {
                View child = mHolders.get(i).itemView;
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams mlp = margins(child);
                int mh = mlp == null ? 0 : mlp.leftMargin + mlp.rightMargin;
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int ws = lp != null && lp.width >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(ws, childHeightSpec(child, mlp));
                cell = Math.max(cell, child.getMeasuredWidth() + mh);
            }
            width = Math.max(cell * span + padH, getSuggestedMinimumWidth());
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int available = Math.max(0, width - padH);
        int total = 0;
        for (int start = 0; start < count; start += span) {
            int rowHeight = 0;
            for (int c = 0; c < span && start + c < count; c++) {
                View child = mHolders.get(start + c).itemView;
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams mlp = margins(child);
                int ml = mlp == null ? 0 : mlp.leftMargin;
                int mr = mlp == null ? 0 : mlp.rightMargin;
                int mt = mlp == null ? 0 : mlp.topMargin;
                int mb = mlp == null ? 0 : mlp.bottomMargin;
                int cellWidth = cellOffset(c + 1, available, span) - cellOffset(c, available, span);
                int childWidth = Math.max(0, cellWidth - ml - mr);
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        childHeightSpec(child, mlp));
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + mt + mb);
            }
            total += rowHeight;
        }
        int height = resolveSize(Math.max(total + padV, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int span = getSpanCount();
        int available = Math.max(0, (r - l) - getPaddingLeft() - getPaddingRight());
        int count = mHolders.size();
        int top = getPaddingTop();
        for (int start = 0; start < count; start += span) {
            int rowHeight = 0;
            for (int c = 0; c < span && start + c < count; c++) {
                ViewHolder holder = mHolders.get(start + c);
                holder.mLayoutPosition = start + c;
                View child = holder.itemView;
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams mlp = margins(child);
                int ml = mlp == null ? 0 : mlp.leftMargin;
                int mt = mlp == null ? 0 : mlp.topMargin;
                int mb = mlp == null ? 0 : mlp.bottomMargin;
                int left = getPaddingLeft() + cellOffset(c, available, span) + ml;
                int childTop = top + mt;
                child.layout(left, childTop, left + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + mt + mb);
            }
            top += rowHeight;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Plain margin params are used here, while the library generates RecyclerView.LayoutParams
        // through its layout manager.
        return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    // ---------------------------------------------------------------- touch

    private static boolean isEnd(int action) {
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mActiveTouchListener = null;
        }
        if (mActiveTouchListener != null) {
            return true;
        }
        return offerToListeners(e, action);
    }

    /**
     * Lets the first listener that wants the event take it, and the rest of the gesture too.
     */
    private boolean offerToListeners(MotionEvent e, int action) {
        List<OnItemTouchListener> listeners = new ArrayList<OnItemTouchListener>(mOnItemTouchListeners);
        for (int i = 0; i < listeners.size(); i++) {
            OnItemTouchListener listener = listeners.get(i);
            if (listener.onInterceptTouchEvent(this, e)) {
                if (!isEnd(action)) {
                    mActiveTouchListener = listener;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (mActiveTouchListener != null) {
            OnItemTouchListener listener = mActiveTouchListener;
            if (isEnd(action)) {
                mActiveTouchListener = null;
            }
            listener.onTouchEvent(this, e);
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            // Events that no child took do not pass through onInterceptTouchEvent; offer them here.
            if (offerToListeners(e, action)) {
                return true;
            }
        }
        boolean handled = super.onTouchEvent(e);
        return handled || !mOnItemTouchListeners.isEmpty();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        List<OnItemTouchListener> listeners = new ArrayList<OnItemTouchListener>(mOnItemTouchListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    // ---------------------------------------------------------------- nested types

    public abstract static class LayoutManager {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.rebindAll();
            }
        }

        public final void notifyItemRemoved(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.onItemRemoved(position);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            if (mRecyclerView != null) {
                mRecyclerView.onItemMoved(fromPosition, toPosition);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private RecyclerView mOwner;
        private int mItemViewType;
        private int mLayoutPosition = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** Position in the adapter right now, or -1 when not attached to a RecyclerView. */
        public int getAdapterPosition() {
            // Found by searching the holder list, so it reflects a notify call immediately; the
            // library can return -1 while an adapter update is still pending.
            return mOwner == null ? -1 : mOwner.mHolders.indexOf(this);
        }

        /** Position the item had at the last layout pass (adapter position if not laid out yet). */
        public int getLayoutPosition() {
            if (mOwner == null) {
                return -1;
            }
            return mLayoutPosition >= 0 ? mLayoutPosition : getAdapterPosition();
        }

        public int getItemViewType() {
            return mItemViewType;
        }
    }
}
