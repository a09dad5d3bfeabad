/*
 * Stand-in for the androidtvwidget library (com.open.androidtvwidget), which no registry serves:
 * the presenter a GeneralAdapter hands its work to. Written from the project's call sites
 * (LeftMenuPresenter, RightVideoPresenter); only the members they use.
 */
package com.open.androidtvwidget.leanback.mode;

import android.view.View;
import android.view.ViewGroup;

import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;

public abstract class OpenPresenter {

    public abstract int getItemCount();

    public int getItemViewType(int position) {
        return 0;
    }

    /** Called by the GeneralAdapter that wraps this presenter, when it is made. */
    public void setAdapter(GeneralAdapter adapter) {
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(ViewHolder viewHolder, int position);

    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }
}
