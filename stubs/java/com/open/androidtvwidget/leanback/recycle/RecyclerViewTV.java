/*
 * Stand-in for the androidtvwidget library (com.open.androidtvwidget), which no registry serves:
 * a RecyclerView for D-pad use that reports which item view has the focus, item clicks and scroll
 * state changes. Written from the project's call sites (VideoListNewActivity); only the members
 * they use.
 *
 * When an item view takes the focus, onItemPreSelected is called for the item that had it before
 * (if another one) and onItemSelected for the new one; once a scroll settles with an item still
 * focused, onReviseFocusFollow is called for it, so a focus frame can follow it.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewTV extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(RecyclerViewTV parent, View itemView, int position);

        void onItemSelected(RecyclerViewTV parent, View itemView, int position);

        void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerViewTV parent, View itemView, int position);
    }

    public interface ScrollStateChangedListener {
        void onScrollStateChangedListener(int state);
    }

    private OnItemListener mOnItemListener;
    private OnItemClickListener mOnItemClickListener;
    private ScrollStateChangedListener mScrollStateChangedListener;
    private boolean mSelectedItemCentered;
    private View mSelectedView;
    private int mSelectedPosition = NO_POSITION;
    private int mPendingSelect = NO_POSITION;

    private final OnClickListener mItemClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getChildAdapterPosition(v);
            if (mOnItemClickListener != null && position != NO_POSITION) {
                mOnItemClickListener.onItemClick(RecyclerViewTV.this, v, position);
            }
        }
    };

    public RecyclerViewTV(Context context) {
        super(context);
    }

    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnScrollStateChangedListener(ScrollStateChangedListener listener) {
        mScrollStateChangedListener = listener;
    }

    /** Whether a newly focused item is scrolled to the middle of the list. */
    public void setSelectedItemAtCentered(boolean centered) {
        mSelectedItemCentered = centered;
    }

    /** The adapter position of the focused (or last focused) item, -1 while none has been. */
    public int getSelectPostion() {
        return mSelectedPosition;
    }

    /** Gives the focus to the item at this position, once it is laid out. */
    public void setDefaultSelect(int position) {
        mPendingSelect = position;
        if (!selectPending()) {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPendingSelect != NO_POSITION && !selectPending()
                && getAdapter() != null && mPendingSelect < getAdapter().getItemCount()) {
            scrollToPosition(mPendingSelect);
        }
    }

    private boolean selectPending() {
        if (mPendingSelect == NO_POSITION) {
            return true;
        }
        ViewHolder holder = findViewHolderForAdapterPosition(mPendingSelect);
        if (holder == null) {
            return false;
        }
        mPendingSelect = NO_POSITION;
        holder.itemView.requestFocus();
        return true;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position == NO_POSITION) {
            return;
        }
        View previous = mSelectedView;
        int previousPosition = mSelectedPosition;
        mSelectedView = child;
        mSelectedPosition = position;
        if (mOnItemListener != null) {
            if (previous != null && previous != child) {
                mOnItemListener.onItemPreSelected(this, previous, previousPosition);
            }
            mOnItemListener.onItemSelected(this, child, position);
        }
        if (mSelectedItemCentered) {
            scrollToCenter(child);
        }
    }

    private void scrollToCenter(View child) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int dx = layoutManager.canScrollHorizontally()
                ? child.getLeft() + child.getWidth() / 2 - getWidth() / 2 : 0;
        int dy = layoutManager.canScrollVertically()
                ? child.getTop() + child.getHeight() / 2 - getHeight() / 2 : 0;
        if (dx != 0 || dy != 0) {
            smoothScrollBy(dx, dy);
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(mItemClickHandler);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mScrollStateChangedListener != null) {
            mScrollStateChangedListener.onScrollStateChangedListener(state);
        }
        if (state == SCROLL_STATE_IDLE && mOnItemListener != null && mSelectedView != null
                && mSelectedView.getParent() == this && mSelectedView.hasFocus()) {
            mOnItemListener.onReviseFocusFollow(this, mSelectedView, mSelectedPosition);
        }
    }
}
