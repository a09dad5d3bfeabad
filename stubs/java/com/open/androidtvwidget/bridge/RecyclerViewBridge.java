/*
 * Stand-in for the androidtvwidget library (com.open.androidtvwidget), which no registry serves:
 * the bridge that tells a MainUpView where to draw the focus frame. It remembers the focused view,
 * scales it by the given factor (back to 1 when it loses the focus) and has the MainUpView draw
 * the frame drawable around it, widened by the padding. Written from the project's call sites
 * (VideoListNewActivity); only the members they use, plus what MainUpView needs to reach it.
 */
package com.open.androidtvwidget.bridge;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.open.androidtvwidget.view.MainUpView;

public class RecyclerViewBridge {

    private MainUpView mMainUpView;
    private int mUpRectResId;
    private Drawable mUpRectDrawable;
    private final RectF mPadding = new RectF();
    private View mFocusView;

    /** Called by MainUpView.setEffectBridge. */
    public void setMainUpView(MainUpView mainUpView) {
        mMainUpView = mainUpView;
        mUpRectDrawable = null;
        invalidateUpView();
    }

    public void setUpRectResource(int resId) {
        mUpRectResId = resId;
        mUpRectDrawable = null;
        invalidateUpView();
    }

    /** Left, top, right and bottom widening of the frame around the focused view, in pixels. */
    public void setDrawUpRectPadding(RectF padding) {
        mPadding.set(padding);
        invalidateUpView();
    }

    public void setFocusView(View view, float scale) {
        if (view == null) {
            return;
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        mFocusView = view;
        invalidateUpView();
    }

    public void setFocusView(View view, View oldView, float scale) {
        if (oldView != view) {
            setUnFocusView(oldView);
        }
        setFocusView(view, scale);
    }

    public void setUnFocusView(View view) {
        if (view == null) {
            return;
        }
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        if (view == mFocusView) {
            mFocusView = null;
        }
        invalidateUpView();
    }

    /** Called by MainUpView.onDraw: draws the frame around the focused view, if it is shown. */
    public void onDrawMainUpView(Canvas canvas) {
        View view = mFocusView;
        if (mMainUpView == null || view == null || view.getWindowToken() == null || !view.isShown()) {
            return;
        }
        Drawable frame = getUpRectDrawable();
        if (frame == null) {
            return;
        }
        int[] viewLocation = new int[2];
        int[] upViewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        mMainUpView.getLocationInWindow(upViewLocation);
        float left = viewLocation[0] - upViewLocation[0];
        float top = viewLocation[1] - upViewLocation[1];
        float right = left + view.getWidth() * view.getScaleX();
        float bottom = top + view.getHeight() * view.getScaleY();
        frame.setBounds(Math.round(left - mPadding.left), Math.round(top - mPadding.top),
                Math.round(right + mPadding.right), Math.round(bottom + mPadding.bottom));
        frame.draw(canvas);
    }

    private Drawable getUpRectDrawable() {
        if (mUpRectDrawable == null && mUpRectResId != 0 && mMainUpView != null) {
            mUpRectDrawable = ContextCompat.getDrawable(mMainUpView.getContext(), mUpRectResId);
        }
        return mUpRectDrawable;
    }

    private void invalidateUpView() {
        if (mMainUpView != null) {
            mMainUpView.invalidate();
        }
    }
}
