/*
 * A RecyclerView adapter for local videos that tracks which item holds focus and reports to a
 * listener when focus reaches the first or last item. Focus changes record the focused position in
 * mPos. The changeFocusToNext methods set a target in mNeedFocus and rebind that item, so
 * onBindViewHolder requests focus on it once. Each bind also sets the title, writes the static
 * infoPath, and loads a thumbnail derived from the path.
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
import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.bean.PlayInfo;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.ImageLoaderUtils;
import com.lornelio.player.util.SubTextUtils;

import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.MyViewHolder>{
    private List<LocalVideoInfo> mDatas;
    /**
     * Each flag reports whether the focused item sits at the left or right edge of the list.
     */
    public interface onFocusChangeListener {
        public void onItemLeftFocusChange(boolean isFocused);
        public void onItemRightFocusChange(boolean isFocused);
    }

    public interface onPlayClickListener{
        void onItemClick(LocalVideoInfo localVideoInfo, int position);
    };

    private static final String TAG = LocalVideoAdapter.class.getSimpleName();
    private onFocusChangeListener mOnFocusChangeListener;
    /**
     * Holds the adapter position of the item that last gained focus, or -1 before any focus
     * arrives.
     */
    private int mPos = -1;
    private int mNeedFocus = 0;

    private onPlayClickListener mOnItemClickListener;
    private LayoutInflater inflater;
    private Context mContext;
    private PlayInfo playinfo;
    /**
     * Static and overwritten on every bind, so it holds the path of the most recently bound item
     * in any instance of this adapter.
     */
    public static String infoPath;
    /**
     * Set by getMode and recomputed whenever the data changes; changeFocusToNextRight uses it.
     */
    private int mode = 0 ;

    public LocalVideoAdapter(Context context, List<LocalVideoInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        inflater = LayoutInflater.from(mContext);
        mode = getMode();
    }

    public void setData(List<LocalVideoInfo> datas) {
        this.mDatas = datas;
        mode = getMode();
    }

    public void setmPos(int pos) {
        this.mPos = pos;
    }

    public void setmPos2Last(){
        this.mPos = mDatas.size()-1;
    }

    public  void setOnItemFocusChangeListener(onFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    public void setOnItemClickListener(onPlayClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Returns 0 for lists of 0 or 1 items, where length / 2 is 0, and 1 for two or more. For
     * example, 1 / 2 = 0 gives mode 0, and 5 / 2 = 2 gives mode 1.
     */
    private int getMode() {
        int count;
        int length = mDatas.size();  //获取Item数量
        count = length / 2;
        return count == 0 ? 0 : 1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_local_video_two, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The tag carries the current position, which the focus and click handlers read back after
        // the view is recycled.
        holder.itemView.setTag(position);
        // mNeedFocus starts at 0, so binding position 0 requests focus. The changeFocus methods
        // set it and call notifyItemChanged to force a rebind that requests focus, once.
        if (mNeedFocus == position) {
            holder.itemView.requestFocus();
            // Reset to -1 so that later binds of the same position do not take focus again.
            mNeedFocus = -1;
        }
        if (mOnItemClickListener != null) {
            // The listener is attached once per recycled view. Because it reads the position from
            // the tag, it always reports the item bound most recently. A listener set after a view
            // was first bound reaches that view on its next bind.
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (Integer) view.getTag();
                        mOnItemClickListener.onItemClick(mDatas.get(pos), pos);
                    }
                });
            }
        }

        LocalVideoInfo localVideo = mDatas.get(position);
        String lastSecond = SubTextUtils.getSubText(localVideo.name, localVideo.path);
        holder.title.setText(lastSecond);
        // SubTextUtils derives the title from the name and path, and derives the thumbnail from
        // this path. A null result falls back to the default image.
        infoPath = localVideo.path;
        ALog.i("infoPath " + infoPath );

        String picpath = SubTextUtils.getSubPic(infoPath);
        ALog.i("picpath "+ picpath );
        if(picpath != null){
            ImageLoaderUtils.displayImage(mContext,holder.imageView,  picpath);
        } else {
            ImageLoaderUtils.displayDefaultImage(mContext,holder.imageView,  R.mipmap.default_video);
        }
    }

    @Override
    public  int getItemViewType(int position) {
        return 0;
    }

    @Override
    public  int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView  title ;
        public ImageView imageView;
        /**
         * A copy of mPos taken when this view gains focus; dealFocusChange uses it to decide which
         * edge flags to report.
         */
        public int  postion = 0;

        public MyViewHolder(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            imageView = (ImageView)view.findViewById(R.id.imageView);
            // Only gaining focus is handled; losing focus changes nothing.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        mPos = (Integer) v.getTag();
                        postion = mPos ;
                        ALog.i("onFocusChange:" +mPos);
                        dealFocusChange();
                    }
                }
            });
        }


        /**
         * Reports edge flags by list size. With 0 or 1 items, both are true. With 2 items,
         * position 0 reports left only and position 1 reports right only. With more items, the
         * first reports left true, the last reports right true, and a middle item reports both
         * false.
         */
        private void dealFocusChange() {
            if (mOnFocusChangeListener != null) {
                if(mDatas.size()==0){
                    mOnFocusChangeListener.onItemLeftFocusChange(true);
                    mOnFocusChangeListener.onItemRightFocusChange(true);
                }else if(mDatas.size()==1){
                    mOnFocusChangeListener.onItemLeftFocusChange(true);
                    mOnFocusChangeListener.onItemRightFocusChange(true);
                }else if(mDatas.size()==2){
                    if(postion==0){
                        mOnFocusChangeListener.onItemLeftFocusChange(true);
                        mOnFocusChangeListener.onItemRightFocusChange(false);
                    } else if( postion==mDatas.size()-1){
                        mOnFocusChangeListener.onItemLeftFocusChange(false);
                        mOnFocusChangeListener.onItemRightFocusChange(true);
                    }
                }else {
                    if(postion==0){
                        mOnFocusChangeListener.onItemLeftFocusChange(true);
                    }else  if( postion==mDatas.size()-1){
                        mOnFocusChangeListener.onItemRightFocusChange(true);
                    }else{
                        mOnFocusChangeListener.onItemRightFocusChange(false);
                        mOnFocusChangeListener.onItemLeftFocusChange(false);
                    }
                }
            }
        }
    }

    /**
     * In mode 1, focus is sent to item 1 when the focused item is second to last. For example,
     * with 5 items and mPos 3, mNeedFocus becomes 1 and item 1 is rebound.
     */
    public void changeFocusToNextRight() {
        ALog.i("changeFocusToNext:" +mPos);
        if(mode==0){
            if (mPos == mDatas.size() -1){
                mNeedFocus = 1;
                LocalVideoAdapter.this.notifyItemChanged(mNeedFocus);
            }
        } else {
            if (mPos == mDatas.size() -2) {
                mNeedFocus = 1;
                LocalVideoAdapter.this.notifyItemChanged(mNeedFocus);
            }
        }
    }

    /**
     * With exactly 2 items, focus always goes to item 0. With more than 2, it goes to the last
     * item only when mPos is 1; for example, 5 items and mPos 1 send focus to item 4.
     */
    public void changeFocusToNextLeft() {
        ALog.i("changeFocusToNext:" +mPos);
        if(mDatas.size()==2){
                mNeedFocus = 0;
                LocalVideoAdapter.this.notifyItemChanged(mNeedFocus);
        }else if(mDatas.size()>2){
            if (mPos == 1){
                mNeedFocus = mDatas.size()-1;
                LocalVideoAdapter.this.notifyItemChanged(mNeedFocus);
            }
        }
    }
}
