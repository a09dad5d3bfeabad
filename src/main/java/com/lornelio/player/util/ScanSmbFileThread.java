/*
 * Walks an SMB folder tree on a worker thread and reports each qualifying video file to mHandler
 * as a message with what 0 and a LocalVideoInfo, then sends one message with what -1 when the walk
 * returns. Files qualify by extension, and files outside two path fragments must also be larger
 * than 1 GiB. With mVideoType 0 every qualifying file is reported. Other types match metadata read
 * from the XML file that SubTextUtils.getSubPicNfo names, parsed by XStream into Movie, or else
 * from an info.txt JSON in the same folder. The listFiles filter acts only as a visitor and
 * recurses into subfolders on the same thread.
 */
package com.lornelio.player.util;

import android.os.Handler;
import android.os.Message;

import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.bean.Movie;
import com.thoughtworks.xstream.XStream;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;
import jcifs.smb.SmbFileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遍历局域网指定文件夹下的视频文件
 */
public class ScanSmbFileThread extends Thread {

    /**
     * Receives every result message, all of them sent from this worker thread.
     */
    Handler mHandler;
    SmbFile mFile;
    /**
     * Selects the filter: 0 skips metadata, and 1 to 10 match clarity, 3D mode or genre words in
     * cateNfoData and infoData. Any value outside 0 to 10 reports no video.
     */
    int mVideoType;
    /**
     * Set up once in the constructor and reused for every XML read during the walk.
     */
    XStream xs;
    /**
     * Written by handMessageThread, which stores a new Message on each call, so messages already
     * sent are not reused.
     */
    Message message;

    /**
     * XStream is locked down to types under com.lornelio.player.bean only. The implicit
     * collections map repeated <genre>, <director>, <actor> and <country> elements straight into
     * Movie's lists, without a wrapper element.
     */
    public ScanSmbFileThread(Handler mHandler, SmbFile mFile, int type) {
        this.mHandler = mHandler;
        this.mFile = mFile;
        this.mVideoType = type;
        xs = new XStream();
        XStream.setupDefaultSecurity(xs);
        xs.allowTypesByWildcard(new String[]{"com.lornelio.player.bean.**"});
        xs.alias("movie", Movie.class);
        xs.addImplicitCollection(Movie.class, "genres", "genre", String.class);
        xs.addImplicitCollection(Movie.class, "directors", "director", String.class);
        xs.addImplicitCollection(Movie.class, "actors", "actor", Movie.ActorBean.class);
        xs.addImplicitCollection(Movie.class, "countrys", "country", String.class);
    }

    @Override
    public void run() {
        // The recursion is synchronous and scanSmbTask catches its own exceptions, so this returns
        // only after the whole tree is visited, even if parts of it failed.
        scanSmbTask(mFile);
        // The local variable shadows the field, and the what -1 message tells the handler that the
        // scan is finished.
        Message message = new Message();
        message.what = -1;
        message.obj = null;
        mHandler.sendMessage(message);
    }

    /**
     * Handles one folder: files are judged inside accept and subfolders are recursed into, so the
     * scan order is depth-first.
     */
    public void scanSmbTask(SmbFile mFile) {
        try {
            // accept always returns false, so the array from listFiles is empty and unused; all of
            // the work happens as a side effect.
            mFile.listFiles(new SmbFileFilter() {
                @Override
                public boolean accept(SmbFile smbFiles) throws SmbException {
                    String name = smbFiles.getName();
                    // Only the text from the last dot is kept, e.g. "a.b.Mkv" becomes ".Mkv".
                    // Extensions match only in all-lowercase or all-uppercase, so ".Mkv" is not
                    // collected. Folders, dotted or not, go to the branch below.
                    int i = name.lastIndexOf('.');
                    if (i != -1 && !smbFiles.isDirectory()) {
                        name = name.substring(i);
                        // The test runs on the extension slice, so ".mts" passes through ".ts" as
                        // well as through its own entry; both lead to the same result.
                        if (name.endsWith(".mp4") || name.endsWith(".MP4")
                                || name.endsWith(".mkv") || name.endsWith(".MKV")
                                || name.endsWith(".ts") || name.endsWith(".TS")
                                || name.endsWith(".m2ts") || name.endsWith(".M2TS")
                                || name.endsWith(".rmvb") || name.endsWith(".RMVB")
                                || name.endsWith(".iso") || name.endsWith(".ISO")
                                || name.endsWith(".bdmv") || name.endsWith(".BDMV")
                                || name.endsWith(".avi") || name.endsWith(".AVI")
                                || name.endsWith(".mpg") || name.endsWith(".MPG")
                                || name.endsWith(".mts") || name.endsWith(".MTS")
                                || name.endsWith(".flv") || name.endsWith(".FLV")
                                || name.endsWith(".rm") || name.endsWith(".RM")
                                || name.endsWith(".dat") || name.endsWith(".DAT")
                                || name.endsWith(".mpeg") || name.endsWith(".MPEG")) {
                            LocalVideoInfo video = new LocalVideoInfo();
                            // Keeps the full file name, because name was cut down to the extension
                            // above.
                            video.name = smbFiles.getName();
                            video.path = smbFiles.getPath();
                            try {
                                // Opened again from the stored path only to read the size for the
                                // 1 GiB check.
                                SmbFile file_lenght = new SmbFile(video.path);
                                SmbFile file_nfo_local = new SmbFile(SubTextUtils.getSubPicNfo(video.path));
                                SmbFile file_info = new SmbFile(smbFiles.getParent() + "info.txt");
                                // The picture is chosen in order: the path from getSubPicNfoJPG
                                // when the XML file exists (that path itself is not checked), then
                                // "playpic" in the video's folder, else an empty string.
                                if (file_nfo_local.exists()){
                                    video.pic = SubTextUtils.getSubPicNfoJPG(video.path);
                                }else{
                                    SmbFile file_pic = new SmbFile(smbFiles.getParent() + "playpic");
                                    if (file_pic.exists()) {
                                        video.pic = file_pic.getPath();
                                    } else {
                                        video.pic = "";
                                    }
                                }
                                // 这些目录下的视频不限制大小
                                if (video.path.contains("/Android/data/zhuiju") || video.path.contains("/kukevideo")) {
                                    // Both branches below work the same way; only the size check
                                    // differs.
                                    if (mVideoType == 0) {
                                        handMessageThread(video);
                                    } else {
                                        // The XML file wins over info.txt even when both exist,
                                        // and a video with neither file is not reported for types
                                        // 1 to 10.
                                        if (file_nfo_local.exists()) {
                                            try (SmbFileInputStream smbFileInputStream = new SmbFileInputStream(file_nfo_local)) {
                                                // A read or parse failure is caught here, so only
                                                // this video is skipped.
                                                Movie res = (Movie) xs.fromXML(smbFileInputStream);
                                                cateNfoData(res, video);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            if (file_info.exists()) {
                                                String jsonStr = JsonCacheUtil.readSmbJson(file_info.getPath());
                                                infoData(jsonStr, video);
                                            }
                                        }
                                    }
                                }
                                // 其他目录只收录大于1GB的视频
                                else {
                                    // 1073741824 is 2^30 bytes, and the test is strict, so a file
                                    // of exactly 1073741824 bytes is skipped while 1073741825
                                    // bytes passes.
                                    if (file_lenght.length() > 1073741824) {
                                        if (mVideoType == 0) {
                                            handMessageThread(video);
                                        } else {
                                            if (file_nfo_local.exists()) {
                                                try (SmbFileInputStream smbFileInputStream = new SmbFileInputStream(file_nfo_local)) {
                                                    Movie res = (Movie) xs.fromXML(smbFileInputStream);
                                                    cateNfoData(res, video);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                if (file_info.exists()) {
                                                    String jsonStr = JsonCacheUtil.readSmbJson(file_info.getPath());
                                                    infoData(jsonStr, video);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any SMB error on one file skips only that file, and accept still
                                // returns false, so the walk goes on.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Subfolders are scanned depth-first on this same thread.
                        if (smbFiles.isDirectory()) {
                            scanSmbTask(smbFiles);
                        }
                    }
                    // Returning false for every entry keeps listFiles from collecting anything.
                    return false;
                }
            });
        } catch (Exception e) {
            // A folder that cannot be listed ends only its own branch; a parent folder's listing
            // continues with its next entry.
            e.printStackTrace();
        }
    }

    /**
     * Sends one what 0 message carrying the video, which is the only kind of per-video result the
     * handler gets.
     */
    private void handMessageThread(LocalVideoInfo video) {
        message = new Message();
        message.what = 0;
        message.obj = video;
        mHandler.sendMessage(message);
    }

    /**
     * Matches with List.contains, so a genre must equal the word exactly: "动作片" does not count as
     * "动作". Type 10 reports videos with none of the seven genre words and ignores 4k and 3d; type
     * 0 never reaches here.
     */
    private void cateNfoData(Movie res, LocalVideoInfo video) {
        if (mVideoType == 1) {
            if (res.genres.contains("4k") || res.genres.contains("4K")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 2) {
            if (res.genres.contains("3d") || res.genres.contains("3D")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 3) {
            if (res.genres.contains("动作")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 4) {
            if (res.genres.contains("喜剧")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 5) {
            if (res.genres.contains("爱情")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 6) {
            if (res.genres.contains("科幻")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 7) {
            if (res.genres.contains("战争")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 8) {
            if (res.genres.contains("惊悚")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 9) {
            if (res.genres.contains("武侠")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 10) {
            if (!(res.genres.contains("动作") || res.genres.contains("喜剧") || res.genres.contains
                    ("爱情")
                    || res.genres.contains("科幻") || res.genres.contains("战争") || res.genres
                    .contains("惊悚") || res.genres.contains("武侠"))) {
                handMessageThread(video);
            }
        }
    }

    /**
     * Keys missing from info.txt, or unparseable JSON, leave the values empty, so they match no
     * word: types 1 to 9 skip the video and type 10 reports it.
     */
    private void infoData(String jsonStr, LocalVideoInfo video) {
        String clarity = "";
        String video_mode = "";
        String second_cate = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("clarity")) {
                clarity = jsonObject.getString("clarity");
            }
            if (jsonObject.has("video_mode")) {
                video_mode = jsonObject.getString("video_mode");
            }
            if (jsonObject.has("second_cate")) {
                second_cate = jsonObject.getString("second_cate");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mVideoType == 0) {
            handMessageThread(video);
        } else if (mVideoType == 1) {
            // Exact comparison: "4K" matches, but "4K HDR" does not.
            if (clarity.equals("4k") || clarity.equals("4K")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 2) {
            if (video_mode.equals("3d") || video_mode.equals("3D")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 3) {
            // Substring test, so a second_cate of "动作,喜剧" matches both type 3 and type 4.
            if (second_cate.contains("动作")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 4) {
            if (second_cate.contains("喜剧")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 5) {
            if (second_cate.contains("爱情")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 6) {
            if (second_cate.contains("科幻")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 7) {
            if (second_cate.contains("战争")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 8) {
            if (second_cate.contains("惊悚")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 9) {
            if (second_cate.contains("武侠")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 10) {
            // For example, "纪录片" contains none of the seven words and is reported for type 10.
            if (!(second_cate.contains("动作") || second_cate.contains("喜剧") || second_cate
                    .contains("爱情")
                    || second_cate.contains("科幻") || second_cate.contains("战争") || second_cate
                    .contains("惊悚") || second_cate.contains("武侠"))) {
                handMessageThread(video);
            }
        }
    }
}
