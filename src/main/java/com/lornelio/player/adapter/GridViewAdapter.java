package com.lornelio.player.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.ImageLoaderUtils;
import com.lornelio.player.util.SingleLoadSmbImg;

import java.io.File;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<LocalVideoInfo> mDatas;
    Context mContext;

    public GridViewAdapter(Context context, List<LocalVideoInfo > data) {
        this.mContext = context;
        this.mDatas = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list reference and does not notify. The caller must call notifyDataSetChanged
     * for the view to refresh.
     */
    public void setData(List<LocalVideoInfo > datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * Item ids are positions, so an id does not follow an item after the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is passed in. Views are looked up again on every
        // call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_video_content,   parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.img_play_pic);
        TextView title = (TextView) convertView.findViewById(R.id.tv_play_name);
        bindViewData(title, icon, position);
        return convertView;
    }

    private void bindViewData(TextView title, ImageView icon, int position) {
        LocalVideoInfo localVideoInfo = mDatas.get(position);
        title.setText(localVideoInfo.name);

        // 加载视频图片
        if (localVideoInfo.path.startsWith("smb://")) {
            // pic must not be null, and an empty string means no thumbnail exists.
            if (!localVideoInfo.pic.equals("")) {
                // The cache name is the video name without its last extension. For example,
                // "movie.mkv" becomes ".../Android/data/zhuiju/cache/movie.png". A name with no
                // '.' makes lastIndexOf return -1, and substring then throws.
                File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/zhuiju/cache/" + localVideoInfo.name.substring(0, localVideoInfo.name.lastIndexOf(".")) + ".png");
                ALog.d("本地图片地址 " + file.getAbsolutePath());
                if (file.exists()) {
                    ImageLoaderUtils.displayImage(mContext, icon, R.mipmap.default_video2x, R.mipmap.default_video2x, file);
                } else {
                    // Used when no cached PNG exists yet; the item's name is passed along with
                    // pic.
                    SingleLoadSmbImg.getInstance().loadSmbImg(mContext, icon, localVideoInfo.pic, localVideoInfo.name);
                }
            } else {
                ALog.d("本地无图片地址" + localVideoInfo.name);
                ImageLoaderUtils.displayImage(mContext, icon, R.mipmap.default_video2x);
            }
        } else {
            if (!localVideoInfo.pic.equals("")) {
                ImageLoaderUtils.displayImage(mContext, icon, R.mipmap.default_video2x, R.mipmap.default_video2x, localVideoInfo.pic);
            } else {
                ImageLoaderUtils.displayImage(mContext, icon, R.mipmap.default_video2x, R.mipmap.default_video2x, localVideoInfo.pic);
            }
        }
    }

    class ViewHolder {
        View itemView;
        ImageView icon;
        TextView title;

        public ViewHolder(View view) {
            this.itemView = view;
            icon = (ImageView) view.findViewById(R.id.img_play_pic);
            title = (TextView) view.findViewById(R.id.tv_play_name);
        }
    }
}
