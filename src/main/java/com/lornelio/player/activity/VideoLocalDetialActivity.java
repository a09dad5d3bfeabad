/*
 * Shows the details page for one video stored on the device or on an SMB share, and starts its
 * playback. onCreate derives sibling .nfo and info.txt paths from the video path, tests on a
 * worker thread whether the .nfo exists, and reports back through mHandler so that
 * loadFileAndSetView runs on the main thread. That method fills the text views and star images
 * from an XML .nfo via XStream or from a JSON info.txt, loads the poster, and uses a sibling
 * .aria2 file to decide whether the play button may play. Playing reads the file's first kilobyte
 * and picks playFengTingXun or playLocal, which launch VideoViewActivity.
 */
package com.lornelio.player.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelio.player.App;
import com.lornelio.player.R;
import com.lornelio.player.base.BaseActivity;
import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.bean.Movie;
import com.lornelio.player.bean.PlayInfo;
import com.lornelio.player.util.ALog;
import com.lornelio.player.util.ImageLoaderUtils;
import com.lornelio.player.util.JsonCacheUtil;
import com.lornelio.player.util.Network;
import com.lornelio.player.util.ParseJson;
import com.lornelio.player.util.RegularUtil;
import com.lornelio.player.util.SubTextUtils;
import com.lornelio.player.util.ViewUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collection;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情.
 */

public class VideoLocalDetialActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes a Serializable LocalVideoInfo; onCreate reads
     * it before anything else uses mLocalVideo.
     */
    public static final String VIDEO_INFO = "videoname";
    public static final String TAG = VideoLocalDetialActivity.class.getSimpleName();
    public static String ip = "127.0.0.1";
    public static int port = 2222;

    private ImageView imageView;
    private ImageView focusImageView;

    /**
     * Both paths are set once in onCreate from the video path and read later by loadFileAndSetView
     * and the handler.
     */
    private String infoPath;
    private String nfoPath;
    private ImageView mImageViewPlay;
    private TextView tv_title;
    private TextView tv_daoyan;
    private TextView tv_zhuyan;
    private TextView tv_leixing;
    private TextView tv_shichang;
    private ProgressBar mloading_Dialog;
    private Button btn_play;
    private TextView tv_socer;
    private TextView tv_area;
    private TextView tv_xiangqing;

    private LocalVideoInfo mLocalVideo;
    /**
     * Filled only from info.txt JSON, either directly for local files or through handler message
     * 1000 for SMB.
     */
    private PlayInfo playInfo;
    private ImageView mImageView;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detial);
        initViews();
        // The extra must be present, because the next lines dereference it before the null check
        // in the worker thread.
        mLocalVideo = (LocalVideoInfo) getIntent().getSerializableExtra(VIDEO_INFO);
        Log.d("mLocalVideo", mLocalVideo.toString());
        final String file_path = mLocalVideo.path;
        int pos_info = file_path.lastIndexOf("/");
        infoPath = file_path.substring(0, pos_info + 1) + "info.txt";
        Log.d("infoPath", infoPath);
        // The .nfo replaces the text after the last dot, so movie.mkv becomes movie.nfo. With no
        // dot the result is the bare string nfo.
        int pos_nfo = file_path.lastIndexOf(".");
        nfoPath = file_path.substring(0, pos_nfo + 1) + "nfo";
        Log.d("nfoPath", nfoPath);
        // exists() on an SmbFile goes over the network, so the check runs off the main thread and
        // only its boolean result is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mLocalVideo != null) {
                    // The smb:// scheme picks the SMB branch, here and throughout this class.
                    if (file_path.startsWith("smb://")) {
                        try {
                            // If building or querying the SmbFile throws, no message is posted and
                            // the page is never filled.
                            SmbFile nfoPathFile = new SmbFile(nfoPath);
                            Message msg = new Message();
                            msg.what = 1006;
                            if (nfoPathFile.exists()) {//判断文件是否存在
                                msg.obj = true;
                            } else {
                                msg.obj = false;
                            }
                            // The SMB result is posted as 1006 and the local one as 1007; the
                            // handler treats both codes the same way.
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The local check also runs on the worker thread, and its result is posted
                        // the same way.
                        File nfoPathFile = new File(nfoPath);
                        Message msg = new Message();
                        msg.what = 1007;
                        if (nfoPathFile.exists()) {//判断文件是否存在
                            msg.obj = true;
                        } else {
                            msg.obj = false;
                        }
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Worker threads in this class post 1001 and 1003 to 1007; codes 1000 and
     * 1002 are never posted here and can come only from helpers that receive this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Expects a JSON string, parses it into playInfo and shows it; malformed JSON is
                // logged and the views stay unchanged.
                case 1000:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        playInfo = JsonCacheUtil.json2playInfo(jsonObject);
                        setViewData(playInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1001:
                    Bitmap bimap = (Bitmap) msg.obj;
                    if (bimap != null) {
                        mImageView.setImageBitmap(bimap);
                    }
                    break;
                // Expects the path of an SMB picture and starts reading it, which in turn posts
                // 1001 with the decoded bitmap.
                case 1002:
                    String picPath = (String) msg.obj;
                    readSmbFileToBitmap(picPath);
                    break;
                // True means a .aria2 file sits next to the video. Each branch replaces the click
                // listener, so the last 1003 message received decides what a click does.
                case 1003:
                    boolean isFinish = (boolean) msg.obj;
                    if (isFinish) {
                        mImageViewPlay.setImageResource(R.mipmap.ic_cannot_play);
                        focusImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(VideoLocalDetialActivity.this, "视频未下载完，无法观看", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        mImageViewPlay.setImageResource(R.mipmap.ic_play);
                        focusImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playVideo();
                            }
                        });
                    }
                    break;
                // Sent by getFileHeader when the file header contains 1905, carrying the original
                // path.
                case 1004:
                    String path_feng = (String) msg.obj;
                    playFengTingXun(path_feng);
                    break;
                // Sent by getFileHeader for any other header; the path string is turned back into
                // a Uri for playLocal.
                case 1005:
                    Uri data = Uri.parse((String) msg.obj);
                    playLocal(data);
                    break;
                // lastSecond comes from SubTextUtils and later becomes the title with its
                // extension cut off. The path prefix is tested again here instead of trusting the
                // message code, so 1006 and 1007 end in the same calls.
                case 1006:
                    boolean isExists = (boolean) msg.obj;
                    String lastSecond = SubTextUtils.getSubText(mLocalVideo.name, mLocalVideo.path);
                    ALog.i("onCreatelastSecond: " + lastSecond);
                    if (isExists) {
                        ALog.i("onCreatelastisExists: " + isExists);
                        if (mLocalVideo.path.startsWith("smb://")) {
                            loadFileAndSetView(lastSecond, nfoPath, "smb", true);
                        } else {
                            loadFileAndSetView(lastSecond, nfoPath, "file", true);
                        }
                    } else {
                        if (mLocalVideo.path.startsWith("smb://")) {
                            loadFileAndSetView(lastSecond, infoPath, "smb", false);
                        } else {
                            loadFileAndSetView(lastSecond, infoPath, "file", false);
                        }
                    }
                    break;
                // Same steps as 1006, repeated for the local existence result.
                case 1007:
                    boolean isExistsLocal = (boolean) msg.obj;
                    String lastSecondLocal = SubTextUtils.getSubText(mLocalVideo.name, mLocalVideo.path);
                    ALog.i("onCreatelastLocal: " + lastSecondLocal);
                    if (isExistsLocal) {
                        ALog.i("onCreatelastisLocal: " + isExistsLocal);
                        if (mLocalVideo.path.startsWith("smb://")) {
                            loadFileAndSetView(lastSecondLocal, nfoPath, "smb", true);
                        } else {
                            loadFileAndSetView(lastSecondLocal, nfoPath, "file", true);
                        }
                    } else {
                        if (mLocalVideo.path.startsWith("smb://")) {
                            loadFileAndSetView(lastSecondLocal, infoPath, "smb", false);
                        } else {
                            loadFileAndSetView(lastSecondLocal, infoPath, "file", false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When isNfo is true, the file read is the field nfoPath; the infoPath parameter shadows the
     * field and is used only when isNfo is false.
     */
    private void loadFileAndSetView(final String lastSecond, final String infoPath, final String fileType, boolean isNfo) {
        // In the .nfo branch the XML is mapped onto Movie; in the other branch the JSON info.txt
        // is mapped onto PlayInfo.
        if (isNfo) {
            final XStream xs = new XStream();
            // Permissions start from none, then admit only null, primitives, the three listed
            // classes and Collection subtypes; any other type named in the XML makes fromXML
            // throw, which the catch blocks below log.
            xs.addPermission(NoTypePermission.NONE);
            xs.addPermission(NullPermission.NULL);
            xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xs.allowTypes(new Class[]{Movie.class, Movie.ActorBean.class, String.class});
            xs.allowTypeHierarchy(Collection.class);
            // The root element <movie> maps to Movie. Repeated <genre>, <director>, <actor> and
            // <country> elements are collected into their lists without a wrapper element.
            xs.alias("movie", Movie.class);
            xs.addImplicitCollection(Movie.class, "genres", "genre", String.class);
            xs.addImplicitCollection(Movie.class, "directors", "director", String.class);
            xs.addImplicitCollection(Movie.class, "actors", "actor", Movie.ActorBean.class);
            xs.addImplicitCollection(Movie.class, "countrys", "country", String.class);
            // Only the local branch assigns res; the SMB branch keeps its own final Movie inside
            // the thread.
            Movie res = null;
            // Read errors of either file type, such as a missing or malformed .nfo, are caught and
            // logged here. An SMB .nfo is read on a worker thread and shown on the main thread.
            if (fileType.equals("smb")) {
                // SMB reads are network I/O, so parsing happens on a new thread and only
                // setViewDataOne is handed to runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SmbFile file = new SmbFile(nfoPath);
                            SmbFileInputStream inputStream = new SmbFileInputStream(file);
                            final Movie movie;
                            try {
                                // The stream is closed in finally even when fromXML throws, and
                                // the exception then reaches the outer catch.
                                movie = (Movie) xs.fromXML(inputStream);
                            } finally {
                                inputStream.close();
                            }
                            System.out.println(movie.plot);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setViewDataOne(movie);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                try {
                    File file = new File(nfoPath);
                    // The local .nfo is parsed on the calling thread, which is the main thread
                    // when reached from the handler.
                    res = (Movie) xs.fromXML(file);
                    System.out.println(res.plot);
                    setViewDataOne(res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The poster path comes from SubTextUtils for both file types and is tested with
            // java.io.File, which for a local picture decides between it and the default image.
            String picPath = SubTextUtils.getSubPicNfoJPG(mLocalVideo.path);
            File pic = new File(picPath);
            // The existence test uses java.io.File for local pictures only. An SMB picture is read
            // on a worker thread, and a missing one leaves the poster empty.
            if (fileType.equals("smb") || pic.exists()) {
                if (fileType.equals("smb")) {
                    readSmbFileToBitmap(picPath);
                } else {
                    ImageLoaderUtils.displayImage(getApplicationContext(), mImageView, picPath);
                }
            } else {
                // 默认的图片
                ImageLoaderUtils.displayImage(getApplicationContext(), mImageView, R.mipmap.default_video2x);
            }
        } else {
            try {
                // SMB results are not returned here: both helpers receive mHandler and report
                // asynchronously, so the views are filled later or not at all.
                if (fileType.equals("smb")) {
                    Log.e("infoPath----", infoPath);
                    JsonCacheUtil.readSmbJson(infoPath, mHandler);

                    SubTextUtils.getSubPicInfo(mLocalVideo.path, fileType, mHandler);
                } else if (fileType.equals("file")) {
                    // Local info.txt is read, parsed and shown synchronously; any read or JSON
                    // error skips both the data and the poster, leaving the poster as laid out.
                    String jsonStr = JsonCacheUtil.readJson(infoPath);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    playInfo = JsonCacheUtil.json2playInfo(jsonObject);
                    setViewData(playInfo);
                    // A null picture path falls back to the default video image.
                    String picPath = SubTextUtils.getSubPicInfo(mLocalVideo.path, fileType);
                    if (picPath != null) {
                        ImageLoaderUtils.displayImage(getApplicationContext(), mImageView, picPath);
                    } else {
                        // 默认的图片
                        ImageLoaderUtils.displayImage(getApplicationContext(), mImageView, R.mipmap.default_video2x);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // 标题为去掉扩展名的文件名
        tv_title.setText(lastSecond.substring(0, lastSecond.lastIndexOf(".")));
        // A file named like the video plus .aria2 marks it as unfinished, e.g.
        // /dir/movie.mkv.aria2 for /dir/movie.mkv; such a video shows the cannot-play icon and a
        // click only shows a toast.
        final String aria2 = mLocalVideo.path + ".aria2";
        ALog.i("onCreate:ccc " + aria2);
        // For SMB the test runs on a worker thread and the result arrives as message 1003, which
        // sets both the icon and the click listener.
        if (fileType.equals("smb")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SmbFile file = new SmbFile(aria2);
                        Message msg = new Message();
                        msg.what = 1003;
                        if (file.exists()) {
                            msg.obj = true;
                        } else {
                            msg.obj = false;
                        }
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else if (fileType.equals("file")) {
            // For local files the icon reflects the state now, while the listener checks exists()
            // again on each click, so a download that finishes later plays without the icon being
            // refreshed.
            try {
                final File file = new File(aria2);
                if (file.exists()) {
                    mImageViewPlay.setImageResource(R.mipmap.ic_cannot_play);
                } else {
                    mImageViewPlay.setImageResource(R.mipmap.ic_play);
                }
                focusImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (file.exists()) {
                            Toast.makeText(VideoLocalDetialActivity.this, "视频未下载完，无法观看", Toast.LENGTH_SHORT).show();
                        } else {
                            playVideo();
                        }
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads a whole SMB picture into memory on a new thread and posts it as message 1001 for the
     * main thread to display.
     */
    private void readSmbFileToBitmap(final String picPath) {
        new Thread(new Runnable() {
            SmbFileInputStream in = null;

            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    SmbFile smbFile = new SmbFile(picPath);
                    // The content length fixes the buffer size, so a picture's size must fit in an
                    // int.
                    int length = smbFile.getContentLength();
                    // The buffer is sized to the whole file. Each read fills on from where the last
                    // one ended, and the whole buffer is decoded once. A failed decode sends null,
                    // which case 1001 skips.
                    byte[] buffer = new byte[length];
                    in = new SmbFileInputStream(smbFile);
                    int offset = 0;
                    int read;
                    // The loop stops when a read returns no more bytes, so a stream shorter than
                    // the reported length leaves trailing zeros in the buffer.
                    while ((read = in.read(buffer, offset, length - offset)) > 0) {
                        offset += read;
                    }
                    // Each SMB or I/O exception below is only logged, in which case no 1001
                    // message is sent and the poster keeps its previous image.
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, length);
                    // 交给主线程显示图片
                    Message message = new Message();
                    message.what = 1001;
                    message.obj = bitmap;
                    mHandler.sendMessage(message);
                } catch (SmbException e1) {
                    e1.printStackTrace();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated activity_video_detial
     * layout.
     */
    private void initViews() {
        mImageView = (ImageView) findViewById(R.id.image);
        focusImageView = (ImageView) findViewById(R.id.img_play_action_focus);
        mImageViewPlay = (ImageView) findViewById(R.id.img_play_action);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_daoyan = (TextView) findViewById(R.id.tv_daoyan);
        tv_zhuyan = (TextView) findViewById(R.id.tv_zhuyan);
        tv_leixing = (TextView) findViewById(R.id.tv_leixing);
        tv_shichang = (TextView) findViewById(R.id.tv_shichang);
        tv_socer = (TextView) findViewById(R.id.tv_socer);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_xiangqing = (TextView) findViewById(R.id.tv_xiangqing);
        mloading_Dialog = (ProgressBar) findViewById(R.id.progress);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
        // Focus goes to the overlay play image, whose click listener is set later by
        // loadFileAndSetView or case 1003.
        focusImageView.requestFocus();

        imageView = (ImageView) findViewById(R.id.imageView);
        ImageLoaderUtils.displayImage(getApplicationContext(), imageView, R.mipmap.main_bg);
    }

    /**
     * Fills the labelled text views from JSON data, but only when playInfo.pic is set; otherwise
     * nothing changes.
     */
    private void setViewData(PlayInfo playInfo) {
        if (playInfo.pic != null) {
            tv_daoyan.setText("导演：" + ParseJson.getContent(playInfo.director));
            tv_zhuyan.setText("演员：" + ParseJson.getContent(playInfo.playactor));
            tv_leixing.setText("类型：" + ParseJson.getContent(playInfo.second_cate));
            ALog.i("setViewData: ");
            // Integer division of the Long duration by 60, e.g. 5430 gives 90, shown with the
            // minute label.
            Long time = playInfo.duration / 60;
            tv_shichang.setText("时长：" + time.toString() + "分钟");
            ALog.i("时长：" + time.toString());
            tv_area.setText(ParseJson.getContent(playInfo.year) + "" + ParseJson.getContent(playInfo.area) + "上映");
            tv_xiangqing.setText("简介：" + ParseJson.getContent(playInfo.introduction));
            tv_socer.setText("评分：" + ParseJson.getContent(playInfo.douban_score));
            // Stars are set only when the score text passes RegularUtil.isDouble; a non-numeric
            // score keeps the text but leaves the stars as laid out.
            if (RegularUtil.isDouble(playInfo.douban_score)) {
                Float fscore = Float.parseFloat(playInfo.douban_score + "");
                // Each band of two points adds one star_shi and ends with one star_helf: 7.3 falls
                // below 8, so stars one to three get star_shi and star four gets star_helf. Scores
                // of 10 or more match no branch and change no star.
                if (fscore < 2) {
                    star1.setImageResource(R.mipmap.star_helf);
                } else if (fscore < 4) {
                    star1.setImageResource(R.mipmap.star_shi);
                    star2.setImageResource(R.mipmap.star_helf);
                } else if (fscore < 6) {
                    star1.setImageResource(R.mipmap.star_shi);
                    star2.setImageResource(R.mipmap.star_shi);
                    star3.setImageResource(R.mipmap.star_helf);
                } else if (fscore < 8) {
                    star1.setImageResource(R.mipmap.star_shi);
                    star2.setImageResource(R.mipmap.star_shi);
                    star3.setImageResource(R.mipmap.star_shi);
                    star4.setImageResource(R.mipmap.star_helf);
                } else if (fscore < 10) {
                    star1.setImageResource(R.mipmap.star_shi);
                    star2.setImageResource(R.mipmap.star_shi);
                    star3.setImageResource(R.mipmap.star_shi);
                    star4.setImageResource(R.mipmap.star_shi);
                    star5.setImageResource(R.mipmap.star_helf);
                }
            }
        }
    }

    /**
     * Fills the same views from a parsed .nfo Movie; it must run on the main thread, which both
     * callers ensure.
     */
    private void setViewDataOne(Movie res) {
        ALog.i("导演----------" + res.directors);
        // Only the first actor is used; a .nfo without <actor> leaves it empty.
        String actor = res.actors == null || res.actors.isEmpty() ? "" : res.actors.get(0).name;
        ALog.i("主演----------" + actor);
        ALog.i("类型----------" + res.genres);
        ALog.i("时长----------" + res.runtime);
        ALog.i("地区----------" + res.countrys);
        ALog.i("评分----------" + res.rating);
        ALog.i("详情----------" + res.plot);
        // The list's toString looks like [A, B]; cutting the first and last characters leaves A,
        // B.
        String s = res.directors + "";
        String substring = s.substring(1, s.length() - 1);
        String s2 = res.genres + "";
        String substring2 = s2.substring(1, s2.length() - 1);
        tv_daoyan.setText("导演:" + substring);
        tv_zhuyan.setText("主演:" + actor);
        tv_leixing.setText("类型:" + substring2);
        tv_shichang.setText("时长:" + res.runtime);
        // Countries are shown as the raw list toString, brackets included.
        tv_area.setText("地区:" + res.countrys);
        tv_xiangqing.setText("详情:" + res.plot);
        tv_socer.setText("评分:" + res.rating);
        // The rating goes through its string form before parsing, then uses the same two-point
        // star bands as setViewData.
        Float fscore = Float.parseFloat(res.rating + "");
        ALog.d("fscore:::" + fscore);
        if (fscore < 2) {
            star1.setImageResource(R.mipmap.star_helf);
        } else if (fscore < 4) {
            star1.setImageResource(R.mipmap.star_shi);
            star2.setImageResource(R.mipmap.star_helf);
        } else if (fscore < 6) {
            star1.setImageResource(R.mipmap.star_shi);
            star2.setImageResource(R.mipmap.star_shi);
            star3.setImageResource(R.mipmap.star_helf);
        } else if (fscore < 8) {
            star1.setImageResource(R.mipmap.star_shi);
            star2.setImageResource(R.mipmap.star_shi);
            star3.setImageResource(R.mipmap.star_shi);
            star4.setImageResource(R.mipmap.star_helf);
        } else if (fscore < 10) {
            star1.setImageResource(R.mipmap.star_shi);
            star2.setImageResource(R.mipmap.star_shi);
            star3.setImageResource(R.mipmap.star_shi);
            star4.setImageResource(R.mipmap.star_shi);
            star5.setImageResource(R.mipmap.star_helf);
        }
    }

    /**
     * Releases the bitmaps of both image views and clears the root background before the activity
     * is torn down.
     */
    @Override
    protected void onDestroy() {
        ViewUtil.releaseImageViewResouce(mImageView);
        ViewUtil.releaseImageViewResouce(imageView);
        FrameLayout frame_bg = (FrameLayout) findViewById(R.id.lr_root);
        frame_bg.setBackground(null);
        super.onDestroy();
    }

    private void showProgress() {
        mloading_Dialog.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mloading_Dialog.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty path does nothing; otherwise getFileHeader reads the header and picks the player
     * path.
     */
    private void playVideo() {
        if (!TextUtils.isEmpty(mLocalVideo.path)) {
            getFileHeader(mLocalVideo.path);
        }
    }

    private void playLocal(Uri extras) {
        Log.e("播放器地址", extras.toString());
        if (extras.toString().startsWith("smb://")) {
            String url_decode_path;
            try {
                url_decode_path = URLEncoder.encode(extras.toString(), "UTF-8");
                String hostname = "127.0.0.1";
                String path = "http://" + hostname + ":" + 8219 + File.separator + url_decode_path;
                Intent intent = new Intent(this, VideoViewActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("type", 2);
                startActivity(intent);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, VideoViewActivity.class);
            intent.putExtra("path", extras.toString());
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    /**
     * Builds an HTTP URL on port 8219 for a file whose header matched 1905 and launches
     * VideoViewActivity with type 0.
     */
    private void playFengTingXun(String filePath) {
        String path = null;
        if (filePath.startsWith("smb://")) {
            String url_decode_path;
            try {
                url_decode_path = URLEncoder.encode(filePath, "UTF-8");
                String hostname = "127.0.0.1";
                path = "http://" + hostname + ":" + 8219 + File.separator + url_decode_path;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {//本地的风亭讯
            String url_decode_path;
            try {
                url_decode_path = URLEncoder.encode(filePath, "UTF-8");
                // Local files use the device address from Network.getLocalIpAddress and put 1096
                // directly before the encoded file path.
                path = "http://" + Network.getLocalIpAddress() + ":" + 8219 + File.separator + "1096" + url_decode_path;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        ALog.d(path);
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", 0);
        startActivity(intent);

    }

    // 硕子台和,type="1"
    private void shuoZiTaiHe(String filePath) {
        // Unlike the other builders, the path is appended without URL encoding and the port is
        // App.PORT; the player gets type 1.
        String path = "http://" + Network.getLocalIpAddress() + ":" + App.PORT + File.separator + "1096" + filePath;
        ALog.d(path);
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Classifies the file by its first bytes. SMB reads run on a worker thread and answer with
     * message 1004 or 1005, while local reads run on the calling thread and call the player
     * methods directly.
     */
    private void getFileHeader(final String path) {
        if (path.startsWith("smb://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SmbFileInputStream smbIn = null;
                    try {
                        smbIn = new SmbFileInputStream(path);
                        // At most 1024 bytes are read in one call; a shorter read leaves the rest
                        // of the buffer as zeros, which cannot match the text searched for.
                        byte[] buf = new byte[1024];
                        smbIn.read(buf, 0, buf.length);
                        // The bytes are decoded as UTF-8 only to search for the ASCII text 1905;
                        // undecodable bytes become replacement characters and do not break the
                        // search.
                        String header = new String(buf, "UTF-8");
                        ALog.i("smb_header=" + header);
                        Message msg = new Message();
                        if (header.contains("1905")) {//文件头含有1905表示风亭讯加密
                            ALog.i("风亭讯加密");
                            msg.what = 1004;
                            msg.obj = path;
                        } else {
                            ALog.i("未加密或其他加密方式");
                            msg.what = 1005;
                            msg.obj = path;
                        }
                        mHandler.sendMessage(msg);
                    } catch (SmbException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (smbIn != null) {
                                smbIn.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else {
            // Reached on the main thread from a click, so the local read and the start of the
            // player happen synchronously.
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(path);
                byte[] buf = new byte[1024];
                fileInputStream.read(buf, 0, buf.length);
                String header = new String(buf, "UTF-8");
                Log.d("播放视频header", header);
                ALog.i(header);
                // The same header rule as the SMB branch: 1905 leads to playFengTingXun, anything
                // else to playLocal with the path as a Uri.
                if (header.contains("1905")) {
                    playFengTingXun(path);
                } else {//不加密，通过地址play
                    Log.d("未加密或其他加密方式", path);
                    Uri data = Uri.parse(path);
                    playLocal(data);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns bytes into uppercase hex, two digits per byte, e.g. {0x0A, 0xFF} gives 0AFF; a null or
     * empty array returns null.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        String stmp;
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString yields
            // FF rather than FFFFFFFF.
            int v = src[i] & 0xFF;
            stmp = Integer.toHexString(v).toUpperCase();
            // Values below 16 produce a single digit, so a leading 0 keeps every byte at exactly
            // two characters.
            if (stmp.length() < 2)
                stringBuilder.append(0);
            stringBuilder.append(stmp);
        }
        System.out.println(stringBuilder.toString());
        return stringBuilder.toString();
    }
}
