package com.lornelio.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the TV list screen (activity_video_list_new); a plain GridView.
 */
public class GridViewTV extends GridView {

	public GridViewTV(Context context) {
		super(context);
	}

	public GridViewTV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewTV(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
