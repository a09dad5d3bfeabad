/*
 * Shows storage volumes as rows from item_local_storage, with each StorageBean's type, path and
 * two size values. A bean whose path is "-1" becomes a Samba row with its own icon and fixed
 * captions instead of volume details. Each row's position is kept as its view tag, so one click
 * listener per view can pass the bean under the clicked row to onPlayClickListener. setmPos
 * selects a row that requests focus when it is next bound.
 */
package com.lornelio.player.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.bean.StorageBean;
import com.lornelio.player.util.ALog;

import java.util.List;

public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.MyViewHolder> {

    private static final String TAG = StorageAdapter.class.getSimpleName();
    /**
     * Position whose row requests focus on bind; -1 matches no row until setmPos or restorePos
     * changes it.
     */
    private int mPos = -1;
    private int lastPos = 0;
    private Context mContext;
    private List<StorageBean> mDatas;
    private LayoutInflater inflater;
    private onPlayClickListener mOnItemClickListener;
    private onFocusChangeListener mOnFocusChangeListener;

    public StorageAdapter(Context c, List<StorageBean> list) {
        mContext = c;
        this.mDatas = list;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps only the list reference; a notify call made elsewhere is needed before RecyclerView
     * rebinds against it.
     */
    public void setData(List<StorageBean> list) {
        this.mDatas = list;

    }

    public void setmPos(int n) {
        this.mPos = n;
    }
    /**
     * Copies lastPos into mPos, so the row at lastPos asks for focus on its next bind.
     */
    public void restorePos() {
        this.mPos = lastPos;
    }

    public void setOnItemFocusChangeListener(onFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }


    public void setOnItemClickListener(
            onPlayClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ALog.i("onCreateViewHolder:");
        View view = inflater.inflate(R.layout.item_local_storage,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ALog.i("onBindViewHolder:" + position);
        // The click handler reads this tag rather than capturing position, because the handler
        // stays on the view across rebinds to other positions.
        holder.itemView.setTag(position);
        // Focus is only requested while binding, so a new mPos takes effect when that row is bound
        // again.
        if (mPos == position) {
            holder.itemView.requestFocus();
        }

        // The hasOnClickListeners check attaches the handler once per view; a listener set after
        // some rows were bound reaches them on their next bind.
        if (mOnItemClickListener != null&&!holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    mOnItemClickListener.onItemClick(mDatas.get(pos));
                }
            });
        }


        StorageBean storageBean = mDatas.get(position);
        // "-1" marks the Samba row. This branch sets the icon and the two size lines, and
        // clears the title and path a recycled volume row may have left.
        if(storageBean.path.equals("-1")){
            holder.iv_yingpan.setImageResource(R.mipmap.ic_smb);
            holder.title.setText("");
            holder.path.setText("");
            holder.size.setText("Samba共享");
             holder.aliveSize.setText("（网上邻居）");

        }else{
            // Volume rows fill all five views with the bean's type, path and labelled sizes, so
            // nothing from a recycled Samba row remains.
            holder.iv_yingpan.setImageResource(R.mipmap.ic_disk);
            holder.title.setText(storageBean.type);
            holder.path.setText(storageBean.path);
            holder.size.setText("大小:"+storageBean.blockSize);
            holder.aliveSize.setText("剩余空间:"+storageBean.aliveSize);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type, so every row, Samba or volume, uses item_local_storage.
        return 0;
    }


    /**
     * Looks up the four text views and the icon of item_local_storage once per inflated view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public int postion = 0;
        public TextView title;
        public TextView path;
        public TextView size;
        public TextView aliveSize;
        public ImageView iv_yingpan;
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            path = (TextView) view.findViewById(R.id.tv_path);
            size = (TextView) view.findViewById(R.id.tv_size);
            aliveSize = (TextView) view.findViewById(R.id.tv_alivesize);
            iv_yingpan = (ImageView) view.findViewById(R.id.iv_yingpan);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Receives the StorageBean under the clicked row, including the "-1" Samba entry, looked up by
     * tag at click time.
     */
    public interface onPlayClickListener{
        public void onItemClick(StorageBean bean);
    }

    public interface onFocusChangeListener {

        public void onItemLeftFocusChange(boolean hasFocus);

        public void onItemRightFocusChange(boolean hasFocus);
    }
}
