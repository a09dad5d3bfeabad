/*
 * Shows a list of Samba entries as rows built from item_smb, with each entry's nextCalledName as
 * the row title. Each row's adapter position is stored as its view tag, so one click listener per
 * view can look up the current entry when clicked and pass it to OnItemClickListViewListener.
 * Focus controls styling: a row that has focus when bound, or gains it later, gets bold opaque
 * white text and the focus icons, and other rows get normal light gray text and the plain icons.
 * setmPos chooses a row that requests focus the next time it is bound.
 */
package com.lornelio.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.util.ALog;

import java.util.List;

public class SambaSearchAdapter extends RecyclerView.Adapter<SambaSearchAdapter.MyViewHolder>{

    private static final String TAG = StorageAdapter.class.getSimpleName();
    /**
     * Position whose row requests focus when it is bound; -1 matches no position, so no row asks
     * for focus until setmPos is called.
     */
    private int mPos = -1;
    private int lastPos = 0;
    private Context mContext;
    private List<Samba> mDatas;
    private LayoutInflater inflater;
    private OnItemClickListViewListener mOnItemClickListener;
    private onFocusChangeListener mOnFocusChangeListener;

    public SambaSearchAdapter(Context c, List<Samba> list) {
        mContext = c;
        this.mDatas = list;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps only the list reference; RecyclerView sees the change after a notify call made
     * elsewhere, and getItemCount then reads the new list's size.
     */
    public void setData(List<Samba> list) {
        this.mDatas = list;

    }

    public void setmPos(int n) {
        this.mPos = n;
    }
    /**
     * Copies lastPos into mPos, so the row at lastPos requests focus on its next bind.
     */
    public void restorePos() {
        this.mPos = lastPos;
    }

    public void setOnItemFocusChangeListener(onFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }


    public void setOnItemClickListener(
            OnItemClickListViewListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        View view = inflater.inflate(R.layout.item_smb,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ALog.i("onBindViewHolder:" + position);
        // The tag holds this bind's position; the click handler reads it back because the handler
        // is installed only once per recycled view and would otherwise report the position of its
        // first bind.
        holder.itemView.setTag(position);
        // Focus is requested during binding, so it takes effect only when this row is bound again,
        // for example after a notify call or when it scrolls into view.
        if (mPos == position) {
            holder.itemView.requestFocus();
        }

        // While the click listener is null, rows get no click handler; once it is set, the handler
        // is attached on each view's next bind.
        if (mOnItemClickListener != null&&!holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    mOnItemClickListener.onItemClick(mDatas.get(pos));
                }
            });
        }
        // Sets the starting style from the view's current focus, because the focus listener below
        // runs only when focus changes and a recycled view may still show its previous state.
        if (holder.itemView.hasFocus()) {

            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.title.setTextColor(Color.parseColor("#ffffffff"));
            holder.img.setImageResource(R.mipmap.ic_on_click_focus);
            holder.icon.setImageResource(R.mipmap.ic_earth_focus);
            ALog.d("22222");
        } else {
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.title.setTextColor(Color.parseColor("#ffcecece"));
            holder.img.setImageResource(R.mipmap.ic_on_click);
            holder.icon.setImageResource(R.mipmap.ic_earth);
            ALog.d("111111");

        }
        // Each bind replaces the previous focus listener; it works on this holder's views, not on
        // a position, so it stays correct when the view is recycled.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor(Color.parseColor("#ffffffff"));
                    holder.img.setImageResource(R.mipmap.ic_on_click_focus);
                    holder.icon.setImageResource(R.mipmap.ic_earth_focus);
                } else {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor(Color.parseColor("#ffcecece"));
                    holder.img.setImageResource(R.mipmap.ic_on_click);
                    holder.icon.setImageResource(R.mipmap.ic_earth);
                }
            }
        });

        Samba sambaShareBean = mDatas.get(position);
        holder.title.setText(sambaShareBean.nextCalledName);
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type, so every row uses item_smb.
        return 0;
    }


    /**
     * Looks up the title and the two image views of item_smb once per inflated view, so binds do
     * not search the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public int postion = 0;
        public TextView title;
        public ImageView icon;
        public ImageView img;
        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.img_icon);
            img = (ImageView) view.findViewById(R.id.img_on_click);
            title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Receives the Samba entry under the clicked row, found through the view tag at click time.
     */
    public interface OnItemClickListViewListener{
        public void onItemClick(Samba samba);
    }

    public interface onFocusChangeListener {

        public void onItemLeftFocusChange(boolean hasFocus);

        public void onItemRightFocusChange(boolean hasFocus);
    }
}
