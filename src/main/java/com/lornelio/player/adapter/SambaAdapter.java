/*
 * Lists Samba entries as clickable rows, each titled by its nextCalledName. A click reports the
 * Samba at the row's current position to the registered listener. A focus change restyles the
 * row's title and arrow image, and for the first two rows also the icon. A row requests focus when
 * it is bound at the position set with setmPos, but binding applies no focus styling of its own.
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

/**
 * Rows of item_smb built from the Samba list. Icons depend only on position: 0 gets search, 1 gets
 * add. Other positions get no icon.
 */
public class SambaAdapter extends RecyclerView.Adapter<SambaAdapter.MyViewHolder> {
    private static final String TAG = StorageAdapter.class.getSimpleName();

    private Context mContext;
    private List<Samba> mDatas;
    /**
     * Position whose row requests focus on its next bind, and -1 matches no row. The focus
     * listener here does not update it, so only setmPos and restorePos change it.
     */
    private int mPos = -1;
    private LayoutInflater inflater;

    /**
     * Nothing in this adapter reassigns it, so restorePos sets mPos to 0.
     */
    private int lastPos = 0;

    public interface OnItemClickListViewListener {
        void onItemClick(Samba samba);
    }
    public interface onFocusChangeListener {
        void onItemLeftFocusChange(boolean isFocus);
        void onItemRightFocusChange(boolean isFocus);
    }
    private SambaAdapter.OnItemClickListViewListener mOnItemClickListener;
    private SambaAdapter.onFocusChangeListener mOnFocusChangeListener;

    public SambaAdapter(Context c, List<Samba> list) {
        this.mContext = c;
        this.mDatas = list;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list without notifying, so the caller must notify the RecyclerView itself.
     */
    public void setData(List<Samba> list){
        mDatas = list;
    }

    public void setmPos(int n) {
        mPos = n;
    }

    public void restorePos() {
        mPos = lastPos;
    }

    public void setOnItemFocusChangeListener(onFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    public void setOnItemClickListener(OnItemClickListViewListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public SambaAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        View v = inflater.inflate(R.layout.item_smb, parent, false);
        return new SambaAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SambaAdapter.MyViewHolder holder, final int position) {

        ALog.i("onBindViewHolder:" + position);

        // The tag carries the current position to the click listener, which is attached once per
        // view and so must not capture the position itself.
        holder.itemView.setTag(position);
        if (mPos == position) {
            holder.itemView.requestFocus();
        }
        // The listener is attached only when a click listener is registered at bind time. Later
        // binds leave the existing listener in place.
        if (mOnItemClickListener != null) {
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        mOnItemClickListener.onItemClick(mDatas.get(pos));
                    }
                });
            }
        }


        // Replaced on every bind so that its position checks match this row. Focus gives a bold
        // white title and the focus arrow, and rows 0 and 1 also switch to the focus variant of
        // their icon. Rows from 2 on leave the icon untouched here.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor(Color.parseColor("#ffffffff"));
                    holder.img.setImageResource(R.mipmap.ic_on_click_focus);
                    if (position == 0) {
                        holder.icon.setImageResource(R.mipmap.ic_search_focus);
                    }else if (position == 1) {
                        holder.icon.setImageResource(R.mipmap.ic_add_smb_focus);
                    }
                } else{
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor(Color.parseColor("#ffcecece"));
                    holder.img.setImageResource(R.mipmap.ic_on_click);
                    if (position == 0) {
                        holder.icon.setImageResource(R.mipmap.ic_search);
                    }else if (position == 1) {
                        holder.icon.setImageResource(R.mipmap.ic_add_smb);
                    }
                }
            }
        });

        // Resets the icon to its unfocused variant on each bind; for example, a recycled view
        // moving from row 3 to row 0 gets the search icon.
        if (position==0) {
            holder.icon.setImageResource(R.mipmap.ic_search);
        }else if (position==1){
            holder.icon.setImageResource(R.mipmap.ic_add_smb);
        }else {
            // a recycled view drops the icon of row 0 or 1
            holder.icon.setImageDrawable(null);
        }
        Samba sambaShareBean = mDatas.get(position);
        holder.title.setText(sambaShareBean.nextCalledName);
    }
    /**
     * Caches the icon, title and arrow views of item_smb.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView img;
        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.img_icon);
            img = (ImageView) view.findViewById(R.id.img_on_click);
            title = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
