/*
 * Reads movie metadata, cover images, an info text and a file header from SMB shares through
 * jcifs. Each call starts a new background thread and returns its result to the caller's Android
 * Handler as a Message whose what code names the kind of request. NFO files are XML parsed into
 * Movie by the restricted XStream from createMovieXStream, info.txt is JSON turned into PlayInfo,
 * and pictures are read fully into memory and decoded with BitmapFactory. isExistNfo and
 * isExistNfoPic try a primary path and otherwise fall back to a file in the video's folder. No
 * state is shared between calls, and most failure paths only print the exception and send no
 * message.
 */
package com.lornelio.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornelio.player.bean.Movie;
import com.lornelio.player.bean.PlayInfo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SmbFileUtils {

    /**
     * Builds an XStream that denies every type and then allows only null, primitives, String,
     * Collection and Map subtypes, and classes in Movie's package or its subpackages. The root
     * element movie maps to Movie. Repeated genre, director, actor and country elements with no
     * wrapper element are gathered into the matching list fields. Each parse builds a new
     * instance, so no XStream is shared between threads.
     */
    private static XStream createMovieXStream() {
        XStream xstream = new XStream();
        // The deny-all base goes in before the allow rules, which are then layered on top of it.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[]{String.class});
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        // The ".**" wildcard matches the package and every nested package, which covers Movie and
        // Movie.ActorBean.
        xstream.allowTypesByWildcard(new String[]{Movie.class.getPackage().getName() + ".**"});
        xstream.alias("movie", Movie.class);
        // The arguments are the field name, the repeated element name and the item type. For
        // example, two genre elements directly under movie become a two-item genres list.
        xstream.addImplicitCollection(Movie.class, "genres", "genre", String.class);
        xstream.addImplicitCollection(Movie.class, "directors", "director", String.class);
        xstream.addImplicitCollection(Movie.class, "actors", "actor", Movie.ActorBean.class);
        xstream.addImplicitCollection(Movie.class, "countrys", "country", String.class);
        return xstream;
    }

    /**
     * 判断nfo文件是否存在，存在的话，返回Movie对象，不存在的话，读取视频同目录下的info.txt，返回PlayInfo对象，读取失败则返回null
     */
    public static void isExistNfo(final String nfoPath, final String videoPath, final Handler handler) {
        // If the existence check succeeds, a message with what 10000 is sent. Its obj is a Movie
        // when the NFO parses, a PlayInfo from info.txt when there is no NFO, or null when the
        // parse fails. A bad URL, a network error in exists(), or a failure other than
        // JSONException on the info path ends in the outer catch, and nothing is sent.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SmbFile file = new SmbFile(nfoPath);
                    Message message = new Message();
                    message.what = 10000;
                    if (file.exists()) {
                        XStream xstream = createMovieXStream();
                        try {
                            SmbFile file2 = new SmbFile(nfoPath);
                            Log.e("nfoPath", nfoPath);
                            SmbFileInputStream inputStream = new SmbFileInputStream(file2);
                            // fromXML throws on malformed XML or a type that is not allowed, and
                            // the cast throws on another root type. The inner catch leaves obj
                            // null, but the message is still sent.
                            Movie res = (Movie) xstream.fromXML(inputStream);
                            message.obj = res;
                        } catch (Exception ec) {
                            ec.printStackTrace();
                        }
                    } else {
                        int posInfo = videoPath.lastIndexOf("/");
                        String infoPath = videoPath.substring(0, posInfo + 1) + "info.txt";
                        Log.e("infoPath", infoPath);
                        try {
                            String jsonString = JsonCacheUtil.readSmbJson(infoPath);
                            JSONObject infoJson = new JSONObject(jsonString);
                            PlayInfo playInfo = JsonCacheUtil.json2playInfo(infoJson);
                            message.obj = playInfo;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Sent from the worker thread; the Handler delivers it on the thread of its
                    // own Looper.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }


    /**
     * 判断nfo封面是否存在，存在的话，返回nfo封面，不存在的话，返回视频同目录下的playpic封面
     */
    public static void isExistNfoPic(final String nfoPathPic, final String videoPath, final Handler handler) {
        // Sends what 10008 with a Bitmap from the NFO cover, or otherwise from the file named
        // playpic in the video's folder. The fallback file's existence is not checked, so if it is
        // missing the exception reaches the outer catch and nothing is sent. decodeByteArray
        // returns null for bytes it cannot decode, so obj can be null.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;
                    SmbFile file = new SmbFile(nfoPathPic);
                    Message message = new Message();
                    message.what = 10008;
                    if (file.exists()) {
                        // The whole image is held in one array sized by the content length the
                        // server reports.
                        int size = file.getContentLength();
                        byte[] buf = new byte[size];
                        SmbFileInputStream sfis = new SmbFileInputStream(file);
                        int off = 0, n;
                        // read can return fewer bytes than requested, so the loop keeps filling
                        // from off. It stops at end of stream, or when off reaches size and the
                        // requested length of 0 makes read return 0. For example, size 5000 might
                        // be read as 4096, then 904, then 0.
                        while ((n = sfis.read(buf, off, size - off)) > 0) {
                            off += n;
                        }
                        bitmap = BitmapFactory.decodeByteArray(buf, 0, size);
                        message.obj = bitmap;
                    } else {
                        int posInfo = videoPath.lastIndexOf("/");
                        // Same folder as the video, e.g. .../films/a.mkv gives .../films/playpic.
                        String pic = videoPath.substring(0, posInfo + 1) + "playpic";
                        SmbFile file2 = new SmbFile(pic);
                        int size = file2.getContentLength();
                        byte[] buf = new byte[size];
                        SmbFileInputStream sfis = new SmbFileInputStream(file2);
                        int off = 0, n;
                        while ((n = sfis.read(buf, off, size - off)) > 0) {
                            off += n;
                        }
                        bitmap = BitmapFactory.decodeByteArray(buf, 0, size);
                        message.obj = bitmap;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * 判断Aria文件是否存在，存在的话，返回true，不存在的话，返回false
     */
    public static void isExistAria(final String smbFilePath, final Handler handler) {
        // Sends what 10005 with an autoboxed Boolean that says whether the path exists. An
        // exception while building the SmbFile or calling exists() means nothing is sent.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SmbFile file = new SmbFile(smbFilePath);
                    Message message = new Message();
                    message.what = 10005;
                    if (file.exists()) {
                        message.obj = true;
                    } else {
                        message.obj = false;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    public static void getNfoFile(final String nfoPath, final Handler handler) {
        // Sends what 10001 with the parsed Movie. XStream parse and conversion errors are runtime
        // exceptions, so the RuntimeException catch covers them. Every failure is only printed,
        // and no message follows.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                XStream xstream = createMovieXStream();
                try {
                    SmbFile file = new SmbFile(nfoPath);
                    SmbFileInputStream inputStream = new SmbFileInputStream(file);
                    Movie res = (Movie) xstream.fromXML(inputStream);
                    Message message = new Message();
                    message.what = 10001;
                    message.obj = res;
                    handler.sendMessage(message);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (SmbException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    public static void getNfoPicFile(final String pic, final Handler handler) {
        // Sends what 10002 with the decoded Bitmap, which is null if the bytes are not an image.
        // It uses the same fill loop as isExistNfoPic.
        Thread t = new Thread(new Runnable() {
            // Held as a field of the Runnable so the outer finally can reach and close it after
            // any of the inner catches.
            SmbFileInputStream in = null;
            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;
                    try {
                        SmbFile file = new SmbFile(pic);
                        int size = file.getContentLength();
                        byte[] buf = new byte[size];
                        in = new SmbFileInputStream(file);
                        int off = 0, n;
                        while ((n = in.read(buf, off, size - off)) > 0) {
                            off += n;
                        }
                        bitmap = BitmapFactory.decodeByteArray(buf, 0, size);
                        Message message = new Message();
                        message.what = 10002;
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (SmbException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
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
        });
        t.start();
    }

    public static void getInfoFile(final String infoPath, final Handler handler) {
        // Sends what 10003 with the file's text, decoded with the platform default charset. Lines
        // are joined without separators, so "a\nb" arrives as "ab".
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SmbFileInputStream fis = null;
                BufferedReader reader = null;
                try {
                    StringBuilder result = new StringBuilder();
                    try {
                        SmbFile file = new SmbFile(infoPath);
                        fis = new SmbFileInputStream(file);
                        reader = new BufferedReader(new InputStreamReader(fis));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        Message message = new Message();
                        message.what = 10003;
                        message.obj = result.toString();
                        handler.sendMessage(message);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (StreamCorruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Each close has its own try, so a failure closing one still lets the other
                    // close.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        t.start();
    }

    public static void getInfoPicFile(final String playpic, final Handler handler) {
        // Same as getNfoPicFile, but the reply uses what 10004.
        Thread t = new Thread(new Runnable() {
            SmbFileInputStream in = null;
            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;
                    try {
                        SmbFile file = new SmbFile(playpic);
                        int size = file.getContentLength();
                        byte[] buf = new byte[size];
                        in = new SmbFileInputStream(file);
                        int off = 0, n;
                        while ((n = in.read(buf, off, size - off)) > 0) {
                            off += n;
                        }
                        bitmap = BitmapFactory.decodeByteArray(buf, 0, size);
                        Message message = new Message();
                        message.what = 10004;
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (SmbException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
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
        });
        t.start();
    }

    public static void getHeader(final String path, final Handler handler) {
        // Sends what 10006 when the first bytes of the file, decoded as UTF-8, contain the text
        // "1905", and 10007 otherwise. In both cases obj is the path.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SmbFileInputStream sfis = null;
                try {
                    sfis = new SmbFileInputStream(path);
                    // One read fills at most 1024 bytes and may return fewer. Positions that are
                    // not filled stay zero and decode as NUL characters, so a 300-byte read yields
                    // 300 decoded bytes followed by 724 NULs.
                    byte[] b = new byte[1024];
                    int len = b.length;
                    sfis.read(b, 0, len);
                    String header = new String(b, "UTF-8");
                    ALog.i("smb_header=" + header);
                    Message m = new Message();
                    // The text can match anywhere in the buffer, not only at offset 0.
                    if (header.contains("1905")) {
                        ALog.i("风庭讯加密");
                        m.what = 10006;
                        m.obj = path;
                    } else {
                        ALog.i("未加密或其他加密方式");
                        m.what = 10007;
                        m.obj = path;
                    }
                    handler.sendMessage(m);
                } catch (SmbException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (sfis != null) {
                        try {
                            sfis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        t.start();
    }
}
