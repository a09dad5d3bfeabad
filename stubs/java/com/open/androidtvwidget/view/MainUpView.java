/*
 * Stand-in for the androidtvwidget library (com.open.androidtvwidget), which no registry serves:
 * a view laid over the screen that draws the moving focus frame. Its bridge says which view is
 * focused and which frame to draw; this view redraws as that changes and as the screen scrolls
 * or is laid out again. Written from the project's call sites (VideoListNewActivity and its
 * layout); only the members they use, plus what the bridge needs to reach it.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.open.androidtvwidget.bridge.RecyclerViewBridge;

public class MainUpView extends View {

    private RecyclerViewBridge mEffectBridge;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            invalidate();
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            invalidate();
        }
    };

    public MainUpView(Context context) {
        super(context);
    }

    public MainUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffectBridge(RecyclerViewBridge bridge) {
        mEffectBridge = bridge;
        if (bridge != null) {
            bridge.setMainUpView(this);
        }
        invalidate();
    }

    public RecyclerViewBridge getEffectBridge() {
        return mEffectBridge;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mEffectBridge != null) {
            mEffectBridge.onDrawMainUpView(canvas);
        }
    }
}
