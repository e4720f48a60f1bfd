/*
 * Replacement for the support library's ItemTouchHelper (the real library is not available to this
 * build). Here it implements drag-to-reorder only: a drag starts through startDrag() or a long
 * press, the dragged item view follows the finger via translation, and whenever the finger is over
 * another item's cell the Callback's onMove() is asked to move the item there. Swiping is not
 * implemented.
 */
package android.support.v7.widget.helper;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Touch events reach this helper through the listener it registers on the attached RecyclerView,
 * which hands it the rest of a gesture once interceptTouch returns true. A holder is selected only
 * when the drag bits of the callback's movement flags are non-zero. The selection ends when the
 * tracked pointer goes up or the gesture is cancelled, which resets the translation and calls
 * onSelectedChanged and clearView.
 */
public class ItemTouchHelper {

    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;

    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;

    private static final int BITS_PER_STATE = 8;
    private static final int STATE_MASK = 0xFF;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;

    private RecyclerView.ViewHolder mSelected;
    private int mDragDirections;
    private int mActivePointerId = -1;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private int mSelectedStartLeft;
    private int mSelectedStartTop;

    private final RecyclerView.OnItemTouchListener mTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return interceptTouch(e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            handleTouch(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            if (disallowIntercept && mSelected == null) {
                cancelLongPress();
            }
        }
    };

    private final View.OnLayoutChangeListener mSelectedLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The dragged item moved to another cell: keep it under the finger.
            if (mSelected != null && v == mSelected.itemView) {
                updateTranslation();
            }
        }
    };

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            endDrag();
            cancelLongPress();
            mRecyclerView.removeOnItemTouchListener(mTouchListener);
            mGestureDetector = null;
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            mGestureDetector = new GestureDetector(recyclerView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            onItemLongPress(e);
                        }
                    });
            recyclerView.addOnItemTouchListener(mTouchListener);
        }
    }

    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        select(viewHolder);
    }

    // ---------------------------------------------------------------- drag state

    private void select(RecyclerView.ViewHolder holder) {
        RecyclerView rv = mRecyclerView;
        if (rv == null || holder == null || holder.itemView.getParent() != rv) {
            return;
        }
        if (mSelected == holder) {
            return;
        }
        int flags = mCallback.getMovementFlags(rv, holder);
        int drag = (flags >> (ACTION_STATE_DRAG * BITS_PER_STATE)) & STATE_MASK;
        if (drag == 0) {
            return;
        }
        if (mSelected != null) {
            endDrag();
        }
        cancelLongPress();
        mSelected = holder;
        mDragDirections = toAbsoluteDirections(drag, rv.getLayoutDirection());
        View view = holder.itemView;
        mSelectedStartLeft = view.getLeft();
        mSelectedStartTop = view.getTop();
        mLastX = mDownX;
        mLastY = mDownY;
        view.addOnLayoutChangeListener(mSelectedLayoutListener);
        view.bringToFront();
        rv.invalidate();
        ViewParent parent = rv.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mCallback.onSelectedChanged(holder, ACTION_STATE_DRAG);
    }

    private void endDrag() {
        RecyclerView.ViewHolder holder = mSelected;
        if (holder == null) {
            return;
        }
        mSelected = null;
        View view = holder.itemView;
        view.removeOnLayoutChangeListener(mSelectedLayoutListener);
        // The translation snaps back to zero and clearView runs at once, whereas the library first
        // animates the item back to its place.
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        mCallback.onSelectedChanged(null, ACTION_STATE_IDLE);
        if (mRecyclerView != null) {
            mCallback.clearView(mRecyclerView, holder);
            mRecyclerView.invalidate();
        }
    }

    private static int toAbsoluteDirections(int flags, int layoutDirection) {
        boolean rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        int result = flags & (UP | DOWN | LEFT | RIGHT);
        if ((flags & START) != 0) {
            result |= rtl ? RIGHT : LEFT;
        }
        if ((flags & END) != 0) {
            result |= rtl ? LEFT : RIGHT;
        }
        return result;
    }

    private void updateTranslation() {
        RecyclerView.ViewHolder holder = mSelected;
        if (holder == null) {
            return;
        }
        float dx = mLastX - mDownX;
        float dy = mLastY - mDownY;
        if ((mDragDirections & LEFT) == 0) {
            dx = Math.max(0f, dx);
        }
        if ((mDragDirections & RIGHT) == 0) {
            dx = Math.min(0f, dx);
        }
        if ((mDragDirections & UP) == 0) {
            dy = Math.max(0f, dy);
        }
        if ((mDragDirections & DOWN) == 0) {
            dy = Math.min(0f, dy);
        }
        View view = holder.itemView;
        // The translation is set directly on the view; the library applies it through
        // Callback.onChildDraw instead.
        view.setTranslationX(mSelectedStartLeft + dx - view.getLeft());
        view.setTranslationY(mSelectedStartTop + dy - view.getTop());
    }

    /**
     * Finds the item whose cell (as of the last layout) lies under the finger and, if it is not the
     * dragged one, asks the callback to move the dragged item there. Cells are mapped to holders
     * through their layout position, so a move that is not yet laid out cannot be undone by stale
     * view bounds.
     */
    private void moveIfOverOtherItem() {
        RecyclerView rv = mRecyclerView;
        RecyclerView.ViewHolder selected = mSelected;
        if (rv == null || selected == null) {
            return;
        }
        int x = (int) mLastX;
        int y = (int) mLastY;
        for (int i = rv.getChildCount() - 1; i >= 0; i--) {
            View child = rv.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (x < child.getLeft() || x >= child.getRight() || y < child.getTop() || y >= child.getBottom()) {
                continue;
            }
            RecyclerView.ViewHolder under = rv.getChildViewHolder(child);
            if (under == null) {
                continue;
            }
            RecyclerView.ViewHolder target = rv.findViewHolderForAdapterPosition(under.getLayoutPosition());
            if (target != null && target != selected && selected.getAdapterPosition() != -1) {
                // onMove fires as soon as the finger is inside another cell, and its return value
                // is ignored; the library also waits for the move threshold, consults canDropOver
                // and chooseDropTarget, and calls onMoved only when onMove returns true.
                mCallback.onMove(rv, selected, target);
            }
            return;
        }
    }

    // ---------------------------------------------------------------- touch handling

    private boolean interceptTouch(MotionEvent e) {
        int action = e.getActionMasked();
        if (mSelected == null && mGestureDetector != null && mCallback.isLongPressDragEnabled()) {
            mGestureDetector.onTouchEvent(e);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = e.getPointerId(0);
                mDownX = e.getX();
                mDownY = e.getY();
                mLastX = mDownX;
                mLastY = mDownY;
                if (mSelected != null) {
                    // A drag selected before this gesture: start following from here.
                    mSelectedStartLeft = mSelected.itemView.getLeft();
                    mSelectedStartTop = mSelected.itemView.getTop();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mSelected != null) {
                    handleMove(e);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSelected != null) {
                    endDrag();
                    return true;
                }
                mActivePointerId = -1;
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                if (mSelected != null && e.getPointerId(e.getActionIndex()) == mActivePointerId) {
                    endDrag();
                    return true;
                }
                return mSelected != null;
            default:
                return mSelected != null;
        }
    }

    private void handleTouch(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                handleMove(e);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                mActivePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (e.getPointerId(e.getActionIndex()) == mActivePointerId) {
                    endDrag();
                }
                break;
            default:
                break;
        }
    }

    private void handleMove(MotionEvent e) {
        if (mSelected == null) {
            return;
        }
        if (mRecyclerView == null || mSelected.itemView.getParent() != mRecyclerView) {
            // The dragged item was removed meanwhile.
            endDrag();
            return;
        }
        int index = mActivePointerId == -1 ? 0 : e.findPointerIndex(mActivePointerId);
        if (index < 0) {
            return;
        }
        mLastX = e.getX(index);
        mLastY = e.getY(index);
        updateTranslation();
        moveIfOverOtherItem();
    }

    private void onItemLongPress(MotionEvent e) {
        RecyclerView rv = mRecyclerView;
        if (rv == null || mSelected != null || !mCallback.isLongPressDragEnabled()) {
            return;
        }
        float x = e.getX();
        float y = e.getY();
        for (int i = rv.getChildCount() - 1; i >= 0; i--) {
            View child = rv.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE
                    && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
                if (holder != null) {
                    select(holder);
                    if (mSelected == holder) {
                        rv.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
                return;
            }
        }
    }

    private void cancelLongPress() {
        if (mGestureDetector != null) {
            long now = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
            mGestureDetector.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    // ---------------------------------------------------------------- callback

    public abstract static class Callback {

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return makeFlag(ACTION_STATE_IDLE, swipeFlags | dragFlags)
                    | makeFlag(ACTION_STATE_SWIPE, swipeFlags)
                    | makeFlag(ACTION_STATE_DRAG, dragFlags);
        }

        private static int makeFlag(int actionState, int directions) {
            return (directions & STATE_MASK) << (actionState * BITS_PER_STATE);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0f);
            viewHolder.itemView.setTranslationY(0f);
        }
    }
}
