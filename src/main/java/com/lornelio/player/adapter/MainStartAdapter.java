/*
 * Builds the start menu rows of a RecyclerView from MainStartBean items, each row showing the
 * bean's name, an arrow image and an icon picked by the bean's type. Binding and focus changes
 * share one styling rule: a focused row gets a bold white title and the focus variants of both
 * images, and an unfocused row gets a normal grey title and the plain variants. The mPos field
 * links binding to focus, because the focus listener records the focused position and a later bind
 * of that position requests focus again. Clicks and focus gains are reported to listeners that the
 * caller registers.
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
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.util.ALog;

import java.util.List;

public class MainStartAdapter extends RecyclerView.Adapter<MainStartAdapter.MyViewHolder> {
    private static final String TAG = StorageAdapter.class.getSimpleName();

    private Context mContext;
    private List<MainStartBean> mDatas;
    /**
     * Position whose row requests focus when it is bound. Positions are never negative, so -1
     * matches no row, and binding focuses nothing until setmPos or a focus gain sets this field.
     */
    private int mPos = -1;
    /**
     * Nothing in this adapter changes it, so restorePos makes row 0 the row that requests focus on
     * its next bind.
     */
    private int lastPos = 0;
    private LayoutInflater inflater;

    public interface OnItemClickListViewListener {
        void onItemClick(MainStartBean mainStartBean);
    }

    /**
     * Of these methods, this adapter calls only onItemFocusPosition, and it does so when a row
     * gains focus.
     */
    public interface onFocusChangeListener {
        void onItemUpFocusChange(boolean isFocus);
        void onItemDownFocusChange(boolean isFocus);
        void onItemFocusPosition(int position);
    }

    private OnItemClickListViewListener mOnItemClickListener;
    private onFocusChangeListener mOnFocusChangeListener;

    public MainStartAdapter(Context c, List<MainStartBean> list) {
        this.mContext = c;
        this.mDatas = list;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the backing list without notifying the RecyclerView, so the caller must call a notify
     * method before the rows rebind against the new list and size.
     */
    public void setData(List<MainStartBean> list) {
        mDatas = list;
    }

    /**
     * Takes effect only at the next bind of row n, which then requests focus; it does not move
     * focus by itself.
     */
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
        // Every row inflates the same item_main_start layout, so one view type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because the constructor and setData store it unchecked and
        // its size is read here.
        return mDatas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        View v = inflater.inflate(R.layout.item_main_start, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        ALog.i("onBindViewHolder:" + position);

        // The position is stored in the view's tag so that the click listener attached below reads
        // the row the view shows now. That listener is set only once per view and survives
        // recycling.
        holder.itemView.setTag(position);
        MainStartBean mainStartBeanData = mDatas.get(position);
        holder.title.setText(mainStartBeanData.name);
        // Restores focus to the row last recorded in mPos when that row is rebound, for example
        // after notifyDataSetChanged.
        if (mPos == position) {
            holder.itemView.requestFocus();
        }
        // The click listener is attached only if one is registered at bind time, and only once per
        // view. A view bound before setOnItemClickListener has no click handling until it is bound
        // again.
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
        // Styles the row for its current focus state, because a recycled view still carries the
        // look of the row it showed before. Types 4 and 5 share the same icon, and a type outside
        // 0 to 6 leaves img_icon as it was.
        if (holder.itemView.hasFocus()) {
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.title.setTextColor(Color.parseColor("#ffffffff"));
            holder.img.setImageResource(R.mipmap.ic_on_click_focus);
            if (mainStartBeanData.type==0) {
                holder.img_icon.setImageResource(R.mipmap.ic_all_devices_focus);
            } else if (mainStartBeanData.type==1) {
                holder.img_icon.setImageResource(R.mipmap.ic_disk_focus);
            } else if (mainStartBeanData.type==2){
                holder.img_icon.setImageResource(R.mipmap.ic_smb_shortcut_focus);
            } else if (mainStartBeanData.type==3){
                holder.img_icon.setImageResource(R.mipmap.ic_smb_start_focus);
            } else if (mainStartBeanData.type==4){
                holder.img_icon.setImageResource(R.mipmap.ic_nfs_focus);
            } else if (mainStartBeanData.type==5){
                holder.img_icon.setImageResource(R.mipmap.ic_nfs_focus);
            } else if (mainStartBeanData.type==6){
                holder.img_icon.setImageResource(R.mipmap.ic_about_us_focus);
            }

        } else {
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.title.setTextColor(Color.parseColor("#ffcecece"));
            holder.img.setImageResource(R.mipmap.ic_on_click);

            if (mainStartBeanData.type==0) {
                holder.img_icon.setImageResource(R.mipmap.ic_all_devices);
            } else if (mainStartBeanData.type==1) {
                holder.img_icon.setImageResource(R.mipmap.ic_disk);
            } else if (mainStartBeanData.type==2){
                holder.img_icon.setImageResource(R.mipmap.ic_smb_shortcut);
            } else if (mainStartBeanData.type==3){
                holder.img_icon.setImageResource(R.mipmap.ic_smb_start);
            } else if (mainStartBeanData.type==4){
                holder.img_icon.setImageResource(R.mipmap.ic_nfs);
            } else if (mainStartBeanData.type==5){
                holder.img_icon.setImageResource(R.mipmap.ic_nfs);
            } else if (mainStartBeanData.type==6){
                holder.img_icon.setImageResource(R.mipmap.ic_about_us);
            }
        }

        // The focus listener is replaced on every bind because it captures this bind's position
        // and bean. Gaining focus stores the position in mPos so the next bind refocuses that row.
        // It also reports the position through onItemFocusPosition without a null check, so a
        // focus listener must be registered before any row can gain focus.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPos = position;
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor(Color.parseColor("#ffffffff"));
                    holder.img.setImageResource(R.mipmap.ic_on_click_focus);
                    if (mainStartBeanData.type==0) {
                        holder.img_icon.setImageResource(R.mipmap.ic_all_devices_focus);
                    } else if (mainStartBeanData.type==1) {
                        holder.img_icon.setImageResource(R.mipmap.ic_disk_focus);
                    } else if (mainStartBeanData.type==2){
                        holder.img_icon.setImageResource(R.mipmap.ic_smb_shortcut_focus);
                    } else if (mainStartBeanData.type==3){
                        holder.img_icon.setImageResource(R.mipmap.ic_smb_start_focus);
                    } else if (mainStartBeanData.type==4){
                        holder.img_icon.setImageResource(R.mipmap.ic_nfs_focus);
                    } else if (mainStartBeanData.type==5){
                        holder.img_icon.setImageResource(R.mipmap.ic_nfs_focus);
                    } else if (mainStartBeanData.type==6){
                        holder.img_icon.setImageResource(R.mipmap.ic_about_us_focus);
                    }
                    mOnFocusChangeListener.onItemFocusPosition(position);
                } else{
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor(Color.parseColor("#ffcecece"));
                    holder.img.setImageResource(R.mipmap.ic_on_click);
                    if (mainStartBeanData.type==0) {
                        holder.img_icon.setImageResource(R.mipmap.ic_all_devices);
                    } else if (mainStartBeanData.type==1) {
                        holder.img_icon.setImageResource(R.mipmap.ic_disk);
                    } else if (mainStartBeanData.type==2){
                        holder.img_icon.setImageResource(R.mipmap.ic_smb_shortcut);
                    } else if (mainStartBeanData.type==3){
                        holder.img_icon.setImageResource(R.mipmap.ic_smb_start);
                    } else if (mainStartBeanData.type==4){
                        holder.img_icon.setImageResource(R.mipmap.ic_nfs);
                    } else if (mainStartBeanData.type==5){
                        holder.img_icon.setImageResource(R.mipmap.ic_nfs);
                    } else if (mainStartBeanData.type==6){
                        holder.img_icon.setImageResource(R.mipmap.ic_about_us);
                    }
                }
            }
        });

        // type 5 keeps the icon chosen above
        if (holder.itemView.hasFocus()) {
            // a focused row keeps the focus icon chosen above
        } else if (mainStartBeanData.type==0) {
            holder.img_icon.setImageResource(R.mipmap.ic_all_devices);
        } else if (mainStartBeanData.type==1) {
            holder.img_icon.setImageResource(R.mipmap.ic_disk);
        } else if (mainStartBeanData.type==2){
            holder.img_icon.setImageResource(R.mipmap.ic_smb_shortcut);
        } else if (mainStartBeanData.type==3){
            holder.img_icon.setImageResource(R.mipmap.ic_smb_start);
        } else if (mainStartBeanData.type==4){
            holder.img_icon.setImageResource(R.mipmap.ic_nfs);
        } else if (mainStartBeanData.type==6){
            holder.img_icon.setImageResource(R.mipmap.ic_about_us);
        }
    }


    /**
     * Caches the three child views of item_main_start so each bind does not look them up again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView img;
        public ImageView img_icon;

        public MyViewHolder(View view) {
            super(view);
            img_icon = (ImageView) view.findViewById(R.id.img_icon_main_start);
            title = (TextView) view.findViewById(R.id.tv_title_start);
            img = (ImageView) view.findViewById(R.id.img_on_click);
        }
    }
}
