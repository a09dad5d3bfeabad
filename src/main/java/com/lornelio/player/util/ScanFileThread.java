/*
 * Walks a directory tree on its own thread looking for video files. Each accepted file is reported
 * to a Handler as a message with what 0 and a LocalVideoInfo, and one message with what -1 follows
 * when the walk ends. The constructor prepares an XStream reader for a sidecar XML file.
 * scanLocalTask recurses through folders inside a FileFilter callback. For mVideoType values other
 * than 0, cateNfoData or infoData reads the sidecar metadata to decide whether a candidate is
 * sent; type 0 sends every candidate that passes the extension and path or size checks.
 */
package com.lornelio.player.util;

import android.os.Handler;
import android.os.Message;

import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.bean.Movie;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanFileThread extends Thread {

    /**
     * Receives every result message; they are handled on the Handler's thread, not on this one.
     */
    Handler mHandler;
    File mFile;
    /**
     * Category filter: 0 sends every candidate, 1 to 10 each select by metadata in cateNfoData and
     * infoData, and any other value sends nothing.
     */
    int mVideoType;
    int count = 0;
    int count_number = 0;
    Message message;
    XStream xs;

    public ScanFileThread(Handler handler, File file, int videoType) {
        this.mHandler = handler;
        this.mFile = file;
        this.mVideoType = videoType;

        // Starts from a deny-all type permission, then whitelists null, primitives, String, Movie,
        // Movie.ActorBean and any Collection type. XML that names other classes fails to
        // deserialize, and the caller's catch skips that video.
        xs = new XStream();
        xs.addPermission(NoTypePermission.NONE);
        xs.addPermission(NullPermission.NULL);
        xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xs.allowTypes(new Class[]{Movie.class, Movie.ActorBean.class, String.class});
        xs.allowTypeHierarchy(Collection.class);
        xs.alias("movie", Movie.class);

        // Repeated <genre>, <director>, <country> and <actor> children with no wrapping element
        // are gathered into the Movie lists of the same plural names; cateNfoData relies on genres
        // being filled this way.
        xs.addImplicitCollection(Movie.class, "genres", "genre", String.class);
        xs.addImplicitCollection(Movie.class, "directors", "director", String.class);
        xs.addImplicitCollection(Movie.class, "countrys", "country", String.class);
        xs.addImplicitCollection(Movie.class, "actors", "actor", Movie.ActorBean.class);
    }

    @Override
    public void run() {
        // The scan is synchronous and recursive, so the -1 message is sent only after every what 0
        // message for the whole tree.
        scanLocalTask(mFile);
        Message message = new Message();
        message.what = -1;
        message.obj = null;
        mHandler.sendMessage(message);
    }

    public void scanLocalTask(File parent) {
        // listFiles is used only to visit entries: accept does all the work and the returned array
        // is dropped, so accept's true or false has no effect.
        parent.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String filename = file.getName();
                int pos = filename.lastIndexOf('.');
                // Files whose names contain a dot are checked as videos. Folders, dotted or
                // not, are recursed into.
                if (pos != -1 && !file.isDirectory()) {
                    // The substring from the last dot keeps only the extension, so movie.part1.mkv
                    // gives .mkv. Extensions match only in all-lower or all-upper case, so .Mp4 is
                    // not taken.
                    String pos_end = filename.substring(pos);
                    if (pos_end.endsWith(".mp4") || pos_end.endsWith(".MP4") || pos_end.endsWith(".mkv")
                            || pos_end.endsWith(".MKV")
                            || pos_end.endsWith(".ts") || pos_end.endsWith(".TS")
                            || pos_end.endsWith(".m2ts") || pos_end.endsWith(".M2TS")
                            || pos_end.endsWith(".rmvb") || pos_end.endsWith(".RMVB")
                            || pos_end.endsWith(".iso") || pos_end.endsWith(".ISO")
                            || pos_end.endsWith(".bdmv") || pos_end.endsWith(".BDMV")
                            || pos_end.endsWith(".avi") || pos_end.endsWith(".AVI")
                            || pos_end.endsWith(".mpg") || pos_end.endsWith(".MPG")
                            || pos_end.endsWith(".mts") || pos_end.endsWith(".MTS")
                            || pos_end.endsWith(".flv") || pos_end.endsWith(".FLV")
                            || pos_end.endsWith(".rm") || pos_end.endsWith(".RM")
                            || pos_end.endsWith(".dat") || pos_end.endsWith(".DAT")
                            || pos_end.endsWith(".mpeg") || pos_end.endsWith(".MPEG")
                            ) {
                        LocalVideoInfo video = new LocalVideoInfo();
                        video.name = file.getName();
                        video.path = file.getPath();


                        try {
                            File file_lenght = new File(video.path);
                            // The metadata XML path comes from SubTextUtils.getSubPicNfo applied
                            // to the video path. Whether that file exists decides the cover and,
                            // for types other than 0, which metadata source is read.
                            final File file_nfo_local = new File(
                                    SubTextUtils.getSubPicNfo(video.path));

                            // info.txt is looked up per folder, so every video in one folder
                            // shares the same category data.
                            final File file_info = new File(file.getParent() + File.separator
                                    + "info.txt");
                            // Cover priority is the image path from getSubPicNfoJPG when the
                            // metadata XML exists, otherwise a file named playpic in the same
                            // folder, otherwise an empty string.
                            if (file_nfo_local.exists()) {
                                video.pic = SubTextUtils.getSubPicNfoJPG(video.path);
                            } else {
                                File file_pic = new File(file.getParent() + File.separator
                                        + "playpic");
                                if (file_pic.exists()) {
                                    video.pic = file_pic.getAbsolutePath();
                                } else {
                                    video.pic = "";
                                }

                            }
                            // Videos whose path contains either of these fragments are kept at any
                            // size; every other video must pass the size check in the else branch.
                            if(video.path.contains("/Android/data/zhuiju")||video.path.contains("/kukevideo")){
                                // Type 0 reports without reading metadata. Other types need the
                                // XML or info.txt, with the XML taking precedence, and a video
                                // with neither is never reported.
                                if (mVideoType == 0) {
                                    handMessageThread(video);
                                } else {
                                    if (file_nfo_local.exists()) {
                                        try {
                                            // A parse error, or a class outside the whitelist,
                                            // lands in the catch below; that video is skipped and
                                            // the walk goes on.
                                            Movie res = (Movie) xs.fromXML(file_nfo_local);
                                            cateNfoData(res,video);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else if (file_info.exists()) {
                                        //解析info.txt
                                        String jsonStr = JsonCacheUtil.readJson(file_info.getPath());
                                        infoData(jsonStr,video);
                                    }
                                }
                            }else {
                                // 其他目录下只收录大于 1GB 的文件
                                if (file_lenght.length() > 1024 * 1024 * 1024) {
                                    // 1024 * 1024 * 1024 is 1073741824, which fits in an int; a
                                    // file of exactly that size is still skipped because the test
                                    // is strict.
                                    if (mVideoType == 0) {
                                        handMessageThread(video);
                                    } else {
                                        if (file_nfo_local.exists()) {
                                            try {
                                                Movie res = (Movie) xs.fromXML(file_nfo_local);
                                                cateNfoData(res,video);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else if (file_info.exists()) {
                                            //解析info.txt
                                            String jsonStr = JsonCacheUtil.readJson(file_info.getPath());
                                            infoData(jsonStr,video);
                                        }
                                    }
                                }
                            }


                            return true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    if (file.isDirectory()) {
                        // Recursion happens inside accept, depth first, on this thread. An
                        // unreadable folder makes listFiles return null, which is ignored, so that
                        // folder is simply skipped.
                        scanLocalTask(file);
                    }
                }
                return false;

            }
        });
    }

    /**
     * Wraps one video in a fresh Message with what 0 and posts it to the Handler.
     */
    private void handMessageThread(LocalVideoInfo video) {
        message = new Message();
        message.what = 0;
        message.obj = video;
        mHandler.sendMessage(message);
    }

    /**
     * Matches Movie.genres with List.contains, so an element must equal the word exactly: a genre
     * "4k" matches type 1, but "4k HDR" does not. Types 3 to 9 each need one fixed genre word. An
     * exception thrown here is caught by the caller, and the video is skipped.
     */
    private void cateNfoData(Movie res,LocalVideoInfo video) {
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
            // Type 10 reports only movies whose genres contain none of the seven words checked for
            // types 3 to 9; the empty if branch is the match case, and it sends nothing.
            if (res.genres.contains("动作")
                    || res.genres.contains("喜剧")
                    || res.genres.contains("爱情")
                    || res.genres.contains("科幻")
                    || res.genres.contains("战争")
                    || res.genres.contains("惊悚")
                    || res.genres.contains("武侠")) {
            } else {
                handMessageThread(video);
            }
        }
    }

    /**
     * Applies the same categories to info.txt JSON. clarity and video_mode must equal the value
     * exactly, while second_cate is matched as a substring, so a second_cate that lists several
     * genres in one string matches each of them.
     */
    private void infoData(String jsonStr,LocalVideoInfo video) {
        JSONObject jsonObject;
        String clarity = "";
        String video_mode = "";
        String second_cate = "";
        try {
            // If parsing fails or a key is absent, that field stays empty and matches no word.
            jsonObject = new JSONObject(jsonStr);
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
            if (clarity.equals("4k") || clarity.equals("4K")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 2) {
            if (video_mode.equals("3d") || video_mode.equals("3D")) {
                handMessageThread(video);
            }
        } else if (mVideoType == 3) {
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
            // When second_cate is empty, for example after a failed parse, none of the words is
            // found, so type 10 reports the video.
            if (second_cate.contains("动作")
                    || second_cate.contains("喜剧")
                    || second_cate.contains("爱情")
                    || second_cate.contains("科幻")
                    || second_cate.contains("战争")
                    || second_cate.contains("惊悚")
                    || second_cate.contains("武侠")) {
            } else {
                handMessageThread(video);
            }
        }
    }
}
