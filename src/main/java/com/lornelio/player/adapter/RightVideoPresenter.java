/*
 * Presents LocalVideoInfo items as grid cells with a title and a thumbnail, for a leanback style
 * adapter from the androidtvwidget library. The adapter passes itself in through setAdapter, and
 * setData uses that reference to refresh the grid. For a video on an SMB path with a non-empty
 * pic, the thumbnail comes from a cached PNG on external storage when one exists, and is otherwise
 * handed to SingleLoadSmbImg. Other videos pass pic straight to the image loader.
 */
package com.lornelio.player.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.ImageLoaderUtils;
import com.lornelio.player.util.SingleLoadSmbImg;
import com.open.androidtvwidget.leanback.adapter.GeneralAdapter;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;

import java.io.File;
import java.util.List;

public class RightVideoPresenter extends OpenPresenter {
    private List<LocalVideoInfo> mLabels;
    private Context mContext;
    private GeneralAdapter mAdapter;
    private int mState;

    public RightVideoPresenter(Context context, List<LocalVideoInfo> labels) {
        mContext = context;
        mLabels = labels;
    }

    /**
     * setAdapter must have been called first, because notifyDataSetChanged runs on the stored
     * adapter.
     */
    public void setData(List<LocalVideoInfo> labels){
        mLabels = labels;
        mAdapter.notifyDataSetChanged();
    }

    public void setState(int state){
        mState = state;
    }


    @Override
    public int getItemCount() {
        return mLabels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void setAdapter(GeneralAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_content_new, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        LocalVideoInfo localVideoInfo = mLabels.get(position);
        ((GridViewHolder) viewHolder).title.setText(mLabels.get(position).name);
        final ImageView icon = ((GridViewHolder) viewHolder).icon;
        // A path starting with "smb://" is a network file.
        if (localVideoInfo.path.startsWith("smb://")) {//smb视频
            // pic must not be null, because equals is called on it.
            if (!localVideoInfo.pic.equals("")) { //有url地址 走缓存图片判断逻辑
                // The cache file name is the video name with its last extension replaced by .png,
                // so movie.part1.mkv gives movie.part1.png. A name without a dot throws, because
                // lastIndexOf returns -1.
                File pic = new File(Environment.getExternalStorageDirectory() + "/Android/data/zhuiju/cache/" + localVideoInfo.name.substring(0, localVideoInfo.name.lastIndexOf("."))+".png");
                ALog.d("本地图片地址 "+pic.getAbsolutePath());
                if (pic.exists()) {
                    ImageLoaderUtils.displayImage(mContext, icon, R.mipmap.default_video2x, R.mipmap.default_video2x, pic);
                } else {
                    SingleLoadSmbImg.getInstance().loadSmbImg(mContext, icon, localVideoInfo.pic, localVideoInfo.name);
                }
            }else {//本地地址为空 走默认图片
                ALog.d("本地无图片地址"+localVideoInfo.name);
                ImageLoaderUtils.displayImage(mContext, icon, R.mipmap.default_video2x);
            }
        } else {
            // Whether pic is empty or not, ImageLoaderUtils receives pic together with
            // default_video2x for both resource arguments.
            if (!localVideoInfo.pic.equals("")) {//非smb处理
                ImageLoaderUtils.displayImage(mContext, icon, R.mipmap.default_video2x, R.mipmap.default_video2x, localVideoInfo.pic);
            } else {
                ImageLoaderUtils.displayImage(mContext, icon, R.mipmap.default_video2x, R.mipmap.default_video2x, localVideoInfo.pic);
            }
        }
    }

    /**
     * Holds the thumbnail and title views of item_video_content_new.
     */
    class GridViewHolder extends ViewHolder {
        public ImageView icon;
        public TextView title;

        public GridViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_play_pic);
            title = (TextView) itemView.findViewById(R.id.tv_play_name);
        }
    }

}
