/*
 * Runs ScanFileThread over a temporary tree and collects the names it reports for each category
 * type from 0 to 10. The tests show a root video is kept only at or above the 1 GiB gate, while
 * videos under kukevideo or Android/data/zhuiju are kept at 10 bytes. They also show categories
 * come from a video's .nfo genres or its folder's info.txt fields. The scan helper sets up a
 * main-looper Handler and starts one thread per call. It waits for the end message and returns the
 * names sorted, so each assertion compares against a fixed order.
 */
package com.lornelio.player.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lornelio.player.TestSupport;
import com.lornelio.player.bean.LocalVideoInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.lornelio.player.TestSupport.waitUntil;
import static com.lornelio.player.activity.VideoListActivityTest.nfo;
import static com.lornelio.player.activity.VideoListActivityTest.video;
import static com.lornelio.player.activity.VideoListActivityTest.write;
import static org.junit.Assert.assertEquals;

/** The rules under the video lists' scans: the 1 GiB gate and its folders, the 11 categories by .nfo genre and info.txt field. */
@RunWith(RobolectricTestRunner.class)
public class ScanFileThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void sizeGateAndCategoryFilters() throws Exception {
        File root = tmp.getRoot();
        // 1100L << 20 is 1100 × 1,048,576 = 1,153,433,600 bytes, above the 1,073,741,824 of 1 GiB;
        // small.mkv at 10 bytes in the same root stays out of type 0.
        video(root, "big.mkv", 1100L << 20);
        video(root, "small.mkv", 10);
        video(new File(root, "kukevideo"), "kuke.mp4", 10);
        video(new File(root, "Android/data/zhuiju"), "zhuiju.ts", 10);
        // .nfo genres (whole entries); the folder's info.txt is not read when a video has its .nfo
        File nfoDir = new File(root, "kukevideo/nfo");
        video(nfoDir, "action4k.mkv", 10);
        write(new File(nfoDir, "action4k.nfo"), nfo("动作", "4K"));
        video(nfoDir, "drama3d.mkv", 10);
        write(new File(nfoDir, "drama3d.nfo"), nfo("3D", "剧情"));
        write(new File(nfoDir, "info.txt"), "{\"clarity\":\"4K\",\"video_mode\":\"3D\",\"second_cate\":\"科幻\"}");
        // info.txt fields: clarity (4K), video_mode (3D), second_cate (words within the text)
        File war = new File(root, "kukevideo/war");
        video(war, "war.mp4", 10);
        write(new File(war, "info.txt"), "{\"clarity\":\"4k\",\"video_mode\":\"3d\",\"second_cate\":\"战争,武侠\"}");
        File love = new File(root, "kukevideo/love");
        video(love, "love.mp4", 10);
        write(new File(love, "info.txt"), "{\"clarity\":\"1080P\",\"video_mode\":\"2D\",\"second_cate\":\"爱情,喜剧\"}");

        // Type 0 applies no category, so every video that passes the size and folder rules
        // appears, including both .nfo videos.
        assertEquals(Arrays.asList("action4k.mkv", "big.mkv", "drama3d.mkv", "kuke.mp4", "love.mp4", "war.mp4",
                "zhuiju.ts"), scan(root, 0));
        // Type 1 takes war.mp4 by its lowercase "4k" clarity, so the clarity match ignores case.
        assertEquals(Arrays.asList("action4k.mkv", "war.mp4"), scan(root, 1));
        assertEquals(Arrays.asList("drama3d.mkv", "war.mp4"), scan(root, 2));
        assertEquals(Collections.singletonList("action4k.mkv"), scan(root, 3));
        assertEquals(Collections.singletonList("love.mp4"), scan(root, 4));
        assertEquals(Collections.singletonList("love.mp4"), scan(root, 5));
        assertEquals(Collections.emptyList(), scan(root, 6));
        assertEquals(Collections.singletonList("war.mp4"), scan(root, 7));
        assertEquals(Collections.emptyList(), scan(root, 8));
        assertEquals(Collections.singletonList("war.mp4"), scan(root, 9));
        // drama3d.mkv lands here, and not under the science-fiction word in its folder's info.txt,
        // because its own .nfo is what gets read.
        assertEquals(Collections.singletonList("drama3d.mkv"), scan(root, 10));
    }

    /** The names one ScanFileThread reports (what=0) up to its end mark (what=-1), sorted. */
    private static List<String> scan(File root, int type) {
        List<String> names = new ArrayList<>();
        // A one-element array lets the anonymous Handler set the flag, since a captured local must
        // be effectively final.
        boolean[] done = {false};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    names.add(((LocalVideoInfo) msg.obj).name);
                } else if (msg.what == -1) {
                    done[0] = true;
                }
            }
        };
        new ScanFileThread(handler, root, type).start();
        // The lambda reads done[0], which only the what == -1 message sets, so names is complete
        // once the wait returns.
        waitUntil(() -> done[0], 15000, 20);
        // Sorting makes the result independent of the order in which the thread walks folders and
        // sends its messages.
        Collections.sort(names);
        return names;
    }

    /** A folder whose name holds a dot is entered like any other. */
    @Test
    public void aDottedFolderIsScanned() throws Exception {
        // The folder name contains dots, like a file name with an extension, yet its video is
        // still listed.
        video(new File(tmp.getRoot(), "kukevideo/Some.Movie.2020"), "movie.mkv", 10);
        assertEquals(Collections.singletonList("movie.mkv"), scan(tmp.getRoot(), 0));
    }

    /** An info.txt without the key, or not JSON, matches no category word: type 10 (其他) takes the video. */
    @Test
    public void infoTxtWithoutTheKeyCountsAsOther() throws Exception {
        File root = tmp.getRoot();
        video(new File(root, "kukevideo/a"), "a.mp4", 10);
        write(new File(root, "kukevideo/a/info.txt"), "{\"clarity\":\"4K\"}");
        video(new File(root, "kukevideo/b"), "b.mp4", 10);
        write(new File(root, "kukevideo/b/info.txt"), "not json");
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), scan(root, 10));
    }
}
