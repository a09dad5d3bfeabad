/*
 * Stand-in for the androidtvwidget library (com.open.androidtvwidget), which no registry serves:
 * a RecyclerView adapter that hands counting, view types, creating and binding to its
 * OpenPresenter. Written from the project's call sites; only the members they use.
 */
package com.open.androidtvwidget.leanback.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.open.androidtvwidget.leanback.mode.OpenPresenter;

public class GeneralAdapter extends RecyclerView.Adapter<GeneralAdapter.PresenterHolder> {

    private final OpenPresenter presenter;

    public GeneralAdapter(OpenPresenter presenter) {
        this.presenter = presenter;
        presenter.setAdapter(this);
    }

    public OpenPresenter getPresenter() {
        return presenter;
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return presenter.getItemViewType(position);
    }

    @Override
    public PresenterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PresenterHolder(presenter.onCreateViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(PresenterHolder holder, int position) {
        presenter.onBindViewHolder(holder.presenterHolder, position);
    }

    /** The RecyclerView side of a presenter's ViewHolder. */
    static final class PresenterHolder extends RecyclerView.ViewHolder {
        final OpenPresenter.ViewHolder presenterHolder;

        PresenterHolder(OpenPresenter.ViewHolder presenterHolder) {
            super(presenterHolder.view);
            this.presenterHolder = presenterHolder;
        }
    }
}
