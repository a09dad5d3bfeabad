/*
 * Lists SmbFileBean directory entries as item_smb rows, each titled by the entry name without its
 * last character. Binding and focus changes apply the same style: a focused row gets a bold white
 * title and the focus arrow, and an unfocused row gets a normal grey title and the plain arrow.
 * The icon reflects isExist rather than focus. A click reports the bean at the row's current
 * position to the registered listener, and a row requests focus when it is bound at the position
 * set through setmPos.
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
import com.lornelio.player.bean.SmbFileBean;
import com.lornelio.player.util.ALog;

import java.util.List;

public class SambaDirectoryAdapter extends RecyclerView.Adapter<SambaDirectoryAdapter.MyViewHolder> {
    private static final String TAG = StorageAdapter.class.getSimpleName();

    private Context mContext;
    private List<SmbFileBean> mDatas;
    /**
     * Position whose row requests focus on its next bind, and -1 matches no row. Only setmPos and
     * restorePos change it.
     */
    private int mPos = -1;
    private LayoutInflater inflater;

    /**
     * Never reassigned, so restorePos sets mPos to 0.
     */
    private int lastPos = 0;

    public interface OnItemClickListViewListener {
        void onItemClick(SmbFileBean file);
    }


    private SambaDirectoryAdapter.OnItemClickListViewListener mOnItemClickListener;


    public SambaDirectoryAdapter(Context c, List<SmbFileBean> list) {
        this.mContext = c;
        this.mDatas = list;
        // With a null context no inflater is created, and onCreateViewHolder would then throw, so
        // a context is needed before any row is created.
        if (mContext != null) {
            inflater = LayoutInflater.from(mContext);
        }
    }

    /**
     * No notification is sent, so the caller must notify the RecyclerView after swapping lists.
     */
    public void setData(List<SmbFileBean> list){
        mDatas = list;
    }

    public void setmPos(int n) {
        mPos = n;
    }

    public void restorePos() {
        mPos = lastPos;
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
    public SambaDirectoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        View v = inflater.inflate(R.layout.item_smb, parent, false);
        return new SambaDirectoryAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SambaDirectoryAdapter.MyViewHolder holder, final int position) {

        ALog.i("onBindViewHolder:" + position);

        // The position goes into the tag because the click listener below is attached once per
        // view and is reused after the view is recycled.
        holder.itemView.setTag(position);
        if (mPos == position) {
            holder.itemView.requestFocus();
        }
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
        // Sets the style from the view's current focus, because the focus listener fires only on
        // later changes and a recycled view still carries the previous row's style.
        if (holder.itemView.hasFocus()) {
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.title.setTextColor(Color.parseColor("#ffffffff"));
            holder.img.setImageResource(R.mipmap.ic_on_click_focus);
        } else {
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.title.setTextColor(Color.parseColor("#ffcecece"));
            holder.img.setImageResource(R.mipmap.ic_on_click);
        }

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor(Color.parseColor("#ffffffff"));
                    holder.img.setImageResource(R.mipmap.ic_on_click_focus);
                } else{
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor(Color.parseColor("#ffcecece"));
                    holder.img.setImageResource(R.mipmap.ic_on_click);
                }
            }
        });

        // The name must not be empty, because the title drops its last character: "Movies/" shows
        // as "Movies", and an empty name makes substring throw.
        SmbFileBean smbFileBean = mDatas.get(position);
        // isExist, not focus, decides the icon: ic_document_focus when it is set, ic_document
        // otherwise.
        if (smbFileBean.isExist){
            holder.icon.setImageResource(R.mipmap.ic_document_focus);
        }else {
            holder.icon.setImageResource(R.mipmap.ic_document);
        }
        // drop the trailing separator of the directory name
        holder.title.setText(smbFileBean.getName().substring(0,smbFileBean.getName().length() - 1));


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
