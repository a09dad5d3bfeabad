package com.lornelio.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelio.player.App;
import com.lornelio.player.R;
import com.lornelio.player.TestSupport;
import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.StorageInfo;
import com.lornelio.player.util.ScanFileThread;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.lornelio.player.TestSupport.laidOut;
import static com.lornelio.player.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video list as MainFragment opens it (type 1 local folder, type 2 SMB share, type 0 everything). */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    static final String[] CATEGORIES = {"全部", "4K电影", "3D电影", "动作", "喜剧", "爱情", "科幻", "战争", "惊悚", "武侠", "其他"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    /** A local folder: the scan fills the grid, categories filter it, focus shows path and n/total, a click opens the detail. */
    @Test
    public void localFolderIsScannedFilteredAndOpened() throws Exception {
        File root = tmp.getRoot();
        File big = video(root, "Big.Movie.mkv", 1100L << 20);
        write(new File(root, "Big.Movie.nfo"), nfo("动作"));
        video(root, "small.mkv", 10);
        File kuke = new File(root, "kukevideo");
        video(kuke, "comedy.mp4", 10);
        write(new File(kuke, "info.txt"), "{\"clarity\":\"1080P\",\"video_mode\":\"2D\",\"second_cate\":\"喜剧\"}");

        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, new Intent(App.getContext(),
                VideoListActivity.class).putExtra("type", 1).putExtra("path", root.getPath())
                .putExtra("name", root.getName())).setup().get();
        RecyclerView left = activity.findViewById(R.id.left_navigation_layout_recyclerview);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < left.getAdapter().getItemCount(); i++) {
            categories.add(((TextView) row(left, i).findViewById(R.id.tv_title_video_type)).getText().toString());
        }
        assertEquals(Arrays.asList(CATEGORIES), categories);
        assertEquals(Arrays.asList("Big.Movie", "comedy"), titles(activity));

        RecyclerView grid = activity.findViewById(R.id.video_list_recycler_view);
        int at = titles(grid).indexOf("Big.Movie");
        View title = row(grid, at).findViewById(R.id.tv_play_name);
        assertTrue(title.requestFocusFromTouch());
        assertEquals(big.getPath(), text(activity, R.id.videoPath));
        assertEquals((at + 1) + "/2", text(activity, R.id.focusSize));
        title.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoLocalDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(big.getPath(), ((LocalVideoInfo) detail.getSerializableExtra("videoname")).path);

        row(left, 3).performClick();
        assertEquals(Collections.singletonList("Big.Movie"), titles(activity));
        row(left, 4).performClick();
        assertEquals(Collections.singletonList("comedy"), titles(activity));
        row(left, 10).performClick();
        assertEquals(Collections.emptyList(), titles(activity));
    }

    /** An SMB share: the 1 GiB gate over SMB (a sparse file reports its full length), the .nfo filter and the poster cache. */
    @Test
    public void smbShareIsScannedFilteredAndItsPosterCached() throws Exception {
        File dir = TestSupport.videosShareDir("hlist-smb");
        video(dir, "big.mkv", 1100L << 20);
        write(new File(dir, "big.nfo"), nfo("动作"));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "big.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        video(dir, "small.mkv", 10);
        File kuke = new File(dir, "kukevideo");
        video(kuke, "k.mp4", 10);
        write(new File(kuke, "info.txt"), "{\"second_cate\":\"喜剧\"}");
        File cached = new File(Environment.getExternalStorageDirectory(), "Android/data/zhuiju/cache/big.png");

        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, new Intent(App.getContext(),
                VideoListActivity.class).putExtra("type", 2).putExtra("path", "smb://127.0.0.1/videos/hlist-smb/")
                .putExtra("name", "SMB:hlist").putExtra("ip", "127.0.0.1")).setup().get();
        assertEquals(Arrays.asList("big", "k"), titles(activity));
        waitUntil(cached::isFile, 15000, 20);

        row((RecyclerView) activity.findViewById(R.id.left_navigation_layout_recyclerview), 3).performClick();
        assertEquals(Collections.singletonList("big"), titles(activity));
    }

    /** Type 0: every volume but the primary one, and every saved share; the progress bar hides once all have finished. */
    @Test
    public void allDevicesScansTheOtherVolumesAndTheShortcuts() throws Exception {
        File primary = Environment.getExternalStorageDirectory();
        video(new File(primary, "kukevideo"), "primary.mp4", 10);
        video(new File(tmp.getRoot(), "kukevideo"), "local.mp4", 10);
        File dir = TestSupport.videosShareDir("hlist-all");
        video(new File(dir, "kukevideo"), "remote.mp4", 10);

        ArrayList<StorageInfo> volumes = new ArrayList<>();
        for (File f : new File[]{primary, tmp.getRoot()}) {
            StorageInfo info = new StorageInfo();
            info.path = f.getAbsolutePath();
            volumes.add(info);
        }
        MainStartBean share = new MainStartBean();
        share.type = 2;
        share.name = "SMB:hlist";
        share.path = "smb://127.0.0.1/videos/hlist-all/";
        share.ip = "127.0.0.1";
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putSerializable("StorageInfo", volumes);
        bundle.putSerializable("MainStartBean", new ArrayList<>(Collections.singletonList(share)));

        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, new Intent(App.getContext(),
                VideoListActivity.class).putExtras(bundle)).setup().get();
        assertEquals(Arrays.asList("local", "remote"), titles(activity));
    }

    /** A short list: the 其他 row, shown in a view recycled from another row, filters by 其他. */
    @Test
    public void aRecycledCategoryRowFiltersByItsOwnCategory() throws Exception {
        File root = tmp.getRoot();
        video(new File(root, "kukevideo"), "a.mkv", 10);
        write(new File(root, "kukevideo/a.nfo"), nfo("剧情"));
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, new Intent(App.getContext(),
                VideoListActivity.class).putExtra("type", 1).putExtra("path", root.getPath())
                .putExtra("name", root.getName())).setup().get();
        assertEquals(Collections.singletonList("a"), titles(activity));

        RecyclerView left = laidOut(activity.findViewById(R.id.left_navigation_layout_recyclerview), 100);
        left.scrollToPosition(10);
        laidOut(left, 100).findViewHolderForAdapterPosition(10).itemView.performClick();
        assertEquals(Collections.singletonList("a"), titles(activity));
    }

    /** The grid's titles (sorted) once the scan has finished and the progress bar is hidden. */
    private static List<String> titles(VideoListActivity activity) {
        View bar = activity.findViewById(R.id.mProgressBar);
        waitUntil(() -> bar.getVisibility() != View.VISIBLE, 15000, 20);
        List<String> titles = titles((RecyclerView) activity.findViewById(R.id.video_list_recycler_view));
        Collections.sort(titles);
        return titles;
    }

    static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(grid, i).findViewById(R.id.tv_play_name)).getText().toString());
        }
        return titles;
    }

    /** The item view at this position, the list laid out tall enough to hold it. */
    static View row(RecyclerView list, int position) {
        return laidOut(list, 8000).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A video file of this length (sparse: a 1100 MiB one takes no disk). */
    public static File video(File dir, String name, long length) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        return f;
    }

    public static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String nfo(String... genres) {
        StringBuilder xml = new StringBuilder("<movie><title>t</title>");
        for (String g : genres) {
            xml.append("<genre>").append(g).append("</genre>");
        }
        return xml.append("<actor><name>A</name></actor></movie>").toString();
    }

    /** Type 0 with two saved shares: the second share's scan leaves the first one's running; a category rescans all. */
    @Test
    public void allDevicesScansEveryShortcut() throws Exception {
        ArrayList<MainStartBean> shares = new ArrayList<>();
        for (String name : new String[]{"hlist-one", "hlist-two"}) {
            File kuke = new File(TestSupport.videosShareDir(name), "kukevideo");
            video(kuke, name + ".mp4", 10);
            write(new File(kuke, "info.txt"), "{\"second_cate\":\"" + (name.endsWith("one") ? "喜剧" : "爱情") + "\"}");
            MainStartBean share = new MainStartBean();
            share.type = 2;
            share.name = "SMB:" + name;
            share.path = "smb://127.0.0.1/videos/" + name + "/";
            share.ip = "127.0.0.1";
            shares.add(share);
        }
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, new Intent(App.getContext(),
                VideoListActivity.class).putExtra("type", 0).putExtra("StorageInfo", new ArrayList<StorageInfo>())
                .putExtra("MainStartBean", shares)).setup().get();
        assertEquals(Arrays.asList("hlist-one", "hlist-two"), titles(activity));
        row((RecyclerView) activity.findViewById(R.id.left_navigation_layout_recyclerview), 4).performClick();
        assertEquals(Collections.singletonList("hlist-one"), titles(activity));
    }

    /** Two list screens created before either shows its grid: each scans its own folder into its own views. */
    @Test
    public void eachScreenKeepsItsOwnFolderAndViews() throws Exception {
        List<ActivityController<VideoListActivity>> screens = new ArrayList<>();
        for (String name : new String[]{"one", "two"}) {
            File folder = tmp.newFolder(name);
            video(new File(folder, "kukevideo"), name + ".mp4", 10);
            screens.add(Robolectric.buildActivity(VideoListActivity.class, new Intent(App.getContext(),
                    VideoListActivity.class).putExtra("type", 1).putExtra("path", folder.getPath())
                    .putExtra("name", name)).create());
        }
        assertEquals(Collections.singletonList("one"), titles(screens.get(0).start().resume().get()));
        assertEquals(Collections.singletonList("two"), titles(screens.get(1).start().resume().get()));
    }

    /**
     * An SMB video in a dotted folder is found; its empty poster is read to its end (the grid shows an image, a
     * decoded one or the default); the filtered scan leaves its .nfo open on no Samba process.
     */
    @Test
    public void smbDottedFolderEmptyPosterAndNfoClosed() throws Exception {
        File dir = new File(TestSupport.videosShareDir("h17-smb"), "Some.Movie.2020");
        video(dir, "poster.mkv", 1100L << 20);
        File nfo = new File(dir, "poster.nfo");
        write(nfo, nfo("动作"));
        write(new File(dir, "poster.jpg"), "");

        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, new Intent(App.getContext(),
                VideoListActivity.class).putExtra("type", 2).putExtra("path", "smb://127.0.0.1/videos/h17-smb/")
                .putExtra("name", "SMB:h17").putExtra("ip", "127.0.0.1")).setup().get();
        assertEquals(Collections.singletonList("poster"), titles(activity));
        ImageView icon = row((RecyclerView) activity.findViewById(R.id.video_list_recycler_view), 0)
                .findViewById(R.id.img_play_pic);
        waitUntil(() -> icon.getDrawable() != null || icon.getTag() != null, 15000, 20);

        row((RecyclerView) activity.findViewById(R.id.left_navigation_layout_recyclerview), 3).performClick();
        assertEquals(Collections.singletonList("poster"), titles(activity));
        Path path = nfo.getCanonicalFile().toPath();
        for (File proc : new File("/proc").listFiles((d, name) -> name.matches("\\d+"))) {
            File[] fds = new File(proc, "fd").listFiles();
            for (File fd : fds == null ? new File[0] : fds) {
                try {
                    assertNotEquals(path, Files.readSymbolicLink(fd.toPath()));
                } catch (IOException gone) {
                }
            }
        }
    }

    /** A second category clicked while the first one's results still wait: only the second's are listed. */
    @Test
    public void aCategoryClickDropsTheEarlierCategorysResults() throws Exception {
        actionAndComedyVideos(tmp.getRoot());
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, new Intent(App.getContext(),
                VideoListActivity.class).putExtra("type", 1).putExtra("path", tmp.getRoot().getPath())
                .putExtra("name", tmp.getRoot().getName())).setup().get();
        pickComedyWhileActionResultsWait(activity.findViewById(R.id.left_navigation_layout_recyclerview));
        assertEquals(Collections.singletonList("b"), titles(activity));
    }

    /** a.mkv (动作) and b.mkv (喜剧) in root/kukevideo. */
    static void actionAndComedyVideos(File root) throws Exception {
        File kuke = new File(root, "kukevideo");
        video(kuke, "a.mkv", 10);
        write(new File(kuke, "a.nfo"), nfo("动作"));
        video(kuke, "b.mkv", 10);
        write(new File(kuke, "b.nfo"), nfo("喜剧"));
    }

    /** Picks 动作, lets its scan end with its results still waiting on the main looper, then picks 喜剧. */
    static void pickComedyWhileActionResultsWait(RecyclerView left) throws InterruptedException {
        row(left, 3).performClick();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ScanFileThread) {
                t.join(15000);
            }
        }
        row(left, 4).performClick();
    }
}
