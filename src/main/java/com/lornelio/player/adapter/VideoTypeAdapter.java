/*
 * Shows VideoType entries as item_video_type rows, each showing the type name, with bold opaque
 * white text when focused and normal light gray text otherwise. Styling is set both at bind time
 * and on every focus change. A click passes the VideoType to OnItemClickListViewListener and
 * records its position in lastPos, so restorePos can send focus back to the last clicked row when
 * it is next bound. Every focus change is also passed, with hasFocus and the bound position, to
 * RecyclerViewAdapterFocusListener when one is set.
 */
package com.lornelio.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.bean.VideoType;
import com.lornelio.player.util.ALog;

import java.util.List;

public class VideoTypeAdapter extends RecyclerView.Adapter<VideoTypeAdapter.MyViewHolder> {

    private static final String TAG = StorageAdapter.class.getSimpleName();
    /**
     * Position whose row requests focus during bind; -1 matches none until setmPos or restorePos
     * sets it.
     */
    private int mPos = -1;
    private int lastPos = 0;
    private Context mContext;
    private List<VideoType> mDatas;
    private LayoutInflater inflater;
    private OnItemClickListViewListener mOnItemClickListener;
    private onFocusChangeListener mOnFocusChangeListener;
    /**
     * Optional; focus changes are forwarded only when it is non-null.
     */
    private RecyclerViewAdapterFocusListener mRecyclerViewFocus;


    public VideoTypeAdapter(Context c, List<VideoType> list) {
        mContext = c;
        this.mDatas = list;
        inflater = LayoutInflater.from(mContext);
    }
    public void setRecyclerAdapterViewFocus(RecyclerViewAdapterFocusListener l){
        mRecyclerViewFocus = l;
    }
    /**
     * Swaps only the list reference; a notify call made elsewhere is needed before rows rebind
     * against it.
     */
    public void setData(List<VideoType> list) {
        this.mDatas = list;

    }

    public void setmPos(int n) {
        this.mPos = n;
    }

    /**
     * lastPos is 0 until a row is clicked, so before any click this targets the first row.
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
        View view = inflater.inflate(R.layout.item_video_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ALog.i("onBindViewHolder:" + position);
        holder.itemView.setTag(position);
        VideoType videoType = mDatas.get(position);
        holder.title.setText(videoType.name);

        // The focus request comes before the styling check, so when it succeeds the target row is
        // styled as focused in this same bind.
        if (mPos == position) {
            holder.itemView.requestFocus();
        }
         
        if (holder.itemView.hasFocus()) {
            holder.title.setTextColor(Color.parseColor("#ffffffff"));
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.title.setTextColor(Color.parseColor("#ffcecece"));
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        }

        if (mOnItemClickListener != null&&!holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is attached once per view, so the tag gives the current row.
                    int pos = (int) v.getTag();
                    mOnItemClickListener.onItemClick(mDatas.get(pos));
                    // Records the clicked row after the callback, so a later restorePos can send
                    // focus back to it.
                    lastPos = pos;
                }
            });
        }


        // Each bind replaces this listener, so the position it captures always matches the
        // holder's current item.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.title.setTextColor(Color.parseColor("#ffffffff"));

                } else {
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.title.setTextColor(Color.parseColor("#ffcecece"));
                }

                if(mRecyclerViewFocus!=null){
                    mRecyclerViewFocus.onRecyclerViewAdapterFocusListener(hasFocus,position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    /**
     * Looks up the title view once per inflated item_video_type view.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title_video_type);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public interface OnItemClickListViewListener {
        public void onItemClick(VideoType videoType);
    }

    public interface onFocusChangeListener {

        public void onItemLeftFocusChange(boolean hasFocus);

        public void onItemRightFocusChange(boolean hasFocus);
    }

    /**
     * Receives every focus gain and loss of a row together with the position that row was bound
     * at.
     */
    public interface RecyclerViewAdapterFocusListener{

        public void onRecyclerViewAdapterFocusListener(boolean hasFocus,int postion);
    }
}
