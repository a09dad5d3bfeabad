package com.lornelio.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {

    private static final String TAG = StorageAdapter.class.getSimpleName();
    private int mPos = -1;
    private int lastPos = 0;
    private Context mContext;
    private List<LocalVideoInfo> mDatas;
    private LayoutInflater inflater;
    private OnItemClickListViewListener mOnItemClickListener;
    private onFocusChangeListener mOnFocusChangeListener;
    private boolean isFinish = false;
    /**
     * Views owned by the caller and passed in through the constructor; only the focus handler
     * writes to them.
     */
    private TextView mVideoPath;
    private TextView mFocusSize;

    public VideoListAdapter(Context c, List<LocalVideoInfo> list,
                            TextView mVideoPath, TextView mFocusSize) {
        mContext = c;
        this.mDatas = list;
        this.mVideoPath = mVideoPath;
        this.mFocusSize = mFocusSize;
        inflater = LayoutInflater.from(mContext);
    }

    public void setData(List<LocalVideoInfo> list) {
        this.mDatas = list;

    }

    public void setmPos(int n) {
        this.mPos = n;
    }

    /**
     * Unlike the sibling adapters, the caller supplies the position that should request focus.
     */
    public void restorePos(int position) {
        this.mPos = position;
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
        View view = inflater.inflate(R.layout.item_video_content, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The tag, click handler and focus handler all sit on the title view rather than on the
        // row container, so clicks and focus are handled by the title.
        holder.title.setTag(position);
        if (mOnItemClickListener != null && !holder.title.hasOnClickListeners()) {
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    mOnItemClickListener.onItemClick(mDatas.get(pos));
                }
            });
        }

        // Gaining focus reports the tagged position and updates the external views; for example
        // position 4 in a list of 10 shows "5/10". Losing focus changes nothing. A focus listener
        // must be set before any title can gain focus, because it is called without a check.
        holder.title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int pos = (int) v.getTag();
                if (hasFocus) {
                    mOnFocusChangeListener.onItemPositionFocusChange(pos);
                    mVideoPath.setText(mDatas.get(pos).path);
                    mFocusSize.setText(pos + 1 + "/" + mDatas.size());

                }
            }
        });

        LocalVideoInfo videoInfo = mDatas.get(position);
        // Cuts the name at its last dot, so "movie.part1.mkv" shows as "movie.part1"; the name
        // must contain a dot, or substring gets -1 and throws.
        holder.title.setText(videoInfo.name.substring(0, videoInfo.name.lastIndexOf(".")));
        if (videoInfo.path.startsWith("smb://")) {
            if (!videoInfo.pic.equals("")) {
                // Builds the cache path with the same cut plus ".png", so "a.mkv" maps to
                // cache/a.png, the file saveMyBitmap writes for that name.
                File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/zhuiju/cache/" + videoInfo.name.substring(0, videoInfo.name.lastIndexOf(".")) + ".png");
                ALog.d("本地图片地址 " + file.getAbsolutePath());
                if (file.exists()) {
                    if (mContext != null) {
                        ImageLoaderUtils.displayImage(mContext, holder.icon, R.mipmap.default_video2x, R.mipmap.default_video2x, file);
                    }
                } else {
                    if(mContext != null) {
                        // When no cached PNG exists, the SingleLoadSmbImg singleton loads the
                        // picture from the pic path, keyed by the file name.
                        SingleLoadSmbImg.getInstance().loadSmbImg(mContext,holder.icon,videoInfo.pic,videoInfo.name);
                    }
                }
            } else {
                ALog.d("本地无图片地址"+videoInfo.name);
                // An SMB item with no pic shows only default_video2x.
                ImageLoaderUtils.displayImage(mContext, holder.icon, R.mipmap.default_video2x);
            }
        }else{
            // Local items pass pic to the loader in both branches, with default_video2x as
            // placeholder and error image; the branches differ only in the log message.
            if (!videoInfo.pic.equals("")) {
                ALog.e("loaddefaltpic=="+videoInfo.pic);
                ImageLoaderUtils.displayImage(mContext, holder.icon, R.mipmap.default_video2x,R.mipmap.default_video2x,videoInfo.pic);
            }else{
                ALog.e("loaddefaltpic");
                ImageLoaderUtils.displayImage(mContext, holder.icon, R.mipmap.default_video2x,R.mipmap.default_video2x,videoInfo.pic);
            }
        }

        // scroll the title as a marquee only when it does not fit
        if (isOverFlowed(holder.title)) {

            holder.title.setMarqueeRepeatLimit(-1);
            holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            holder.title.setMarqueeRepeatLimit(0);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.img_play_pic);
            title = (TextView) view.findViewById(R.id.tv_play_name);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return mDatas.size() > 0 ? mDatas.size() : 0;
    }


    public interface OnItemClickListViewListener {
        public void onItemClick(LocalVideoInfo videoInfo);
    }

    public interface onFocusChangeListener {

        public void onItemDownFocusChange(boolean hasFocus);

        public void onItemUpFocusChange(boolean hasFocus);

        public void onItemPositionFocusChange(int position);
    }

    public void setFinish(boolean b) {
        isFinish = b;
    }

    /**
     * params[0] is the SMB picture path. The result is set on the ImageView on the UI thread, and
     * only when decoding returned a bitmap.
     */
    class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {

        ImageView img;
        String mName;

        public MyAsyncTask(ImageView mimg, String mName) {
            img = mimg;
            this.mName = mName;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return readSmbFileToBitmap(params[0], mName);

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null)
                img.setImageBitmap(result);
        }
    }


    /**
     * Reads the whole remote file into a buffer sized by getContentLength, decodes it, and caches
     * a PNG copy. A missing file gives null. The bitmap is assigned before saveMyBitmap, so if
     * saving throws, the outer catch logs it and the decoded bitmap is still returned.
     */
    private Bitmap readSmbFileToBitmap(String picPath, String name) {
        Bitmap bitmap = null;
        try {
            SmbFile smbFile = new SmbFile(picPath);
            if (smbFile.exists()) {
                int length = smbFile.getContentLength();
                byte[] buffer = new byte[length];
                SmbFileInputStream in = new SmbFileInputStream(smbFile);
                try {
                    // Each read fills the buffer on from where the last one stopped.
                    int read = 0;
                    int n;
                    while (read < length && (n = in.read(buffer, read, length - read)) != -1) {
                        read += n;
                    }
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, length);
                    if (bitmap != null) {
                        saveMyBitmap(name, bitmap);
                    }
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Creates the cache folder if needed, then writes the bitmap as a PNG named after bitName
     * without its extension. The quality value 100 does not affect PNG, which is lossless. bitName
     * must contain a dot.
     */
    public static void saveMyBitmap(String bitName, Bitmap bitmap) throws IOException {
        File file_cache_path = new File(Environment.getExternalStorageDirectory() + "/Android/data/zhuiju/cache");
        if (!file_cache_path.exists()) {

            file_cache_path.mkdirs();
        }
        int index = bitName.lastIndexOf("."); //去掉后缀
        String name_sub = bitName.substring(0, index);
        File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/zhuiju/cache/" + name_sub + ".png");
        f.createNewFile();
        Log.e("重新命名", name_sub + ".png");
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Compares the measured text width with the view width minus left and right padding; for
     * example, width 300 with 10 padding on each side leaves 280, so text measuring 290 counts as
     * overflowing.
     */
    public static boolean isOverFlowed(TextView tv) {
        int avilWidth = tv.getWidth() - tv.getPaddingLeft()
                - tv.getPaddingRight();
        Paint textViewPaint = tv.getPaint();
        float width = textViewPaint.measureText(tv.getText().toString());
        return width > avilWidth ? true : false;
    }
}
