/*
 * Drives the TV grid screen under Robolectric with intents built as a caller would, then reads its
 * views back: the left list of categories, the five-column grid of scanned videos, the
 * focus-position and path labels, and the intent a click starts. Each test resets the database
 * first and builds its videos in a temporary folder or in share folders. names() waits for the
 * progress bar to hide before reading the grid, so the grid contents are always read after a scan
 * has finished. Helpers shared with the list screen's tests build the files, the .nfo text and the
 * rows.
 */
package com.lornelio.player.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lornelio.player.App;
import com.lornelio.player.R;
import com.lornelio.player.TestSupport;
import com.lornelio.player.bean.LocalVideoInfo;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.StorageInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.lornelio.player.TestSupport.waitUntil;
import static com.lornelio.player.activity.VideoListActivityTest.CATEGORIES;
import static com.lornelio.player.activity.VideoListActivityTest.actionAndComedyVideos;
import static com.lornelio.player.activity.VideoListActivityTest.nfo;
import static com.lornelio.player.activity.VideoListActivityTest.pickComedyWhileActionResultsWait;
import static com.lornelio.player.activity.VideoListActivityTest.row;
import static com.lornelio.player.activity.VideoListActivityTest.text;
import static com.lornelio.player.activity.VideoListActivityTest.video;
import static com.lornelio.player.activity.VideoListActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TV grid screen, with the same extras as the video list (here type 1, a local folder). */
@RunWith(RobolectricTestRunner.class)
public class VideoListNewActivityTest {

    /**
     * A fresh folder per test, so the files one test writes are never found by another test's
     * scan.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests stored, so scans and categories start from the same state each
        // time.
        TestSupport.resetDatabase();
    }

    @Test
    public void gridIsFilledFocusMovesAndAClickOpensTheDetail() throws Exception {
        // The videos sit in a "kukevideo" subfolder, while the "path" extra names the root, so the
        // scan has to find them one level down.
        File kuke = new File(tmp.getRoot(), "kukevideo");
        for (String name : new String[]{"a.mkv", "b.mkv", "c.mkv"}) {
            video(kuke, name, 10);
        }
        // Only b.mkv gets an .nfo with a genre, which is what lets the category click at the end
        // filter down to that single file.
        write(new File(kuke, "b.nfo"), nfo("武侠"));

        VideoListNewActivity activity = Robolectric.buildActivity(VideoListNewActivity.class,
                new Intent(App.getContext(), VideoListNewActivity.class).putExtra("type", 1)
                        .putExtra("path", tmp.getRoot().getPath()).putExtra("name", tmp.getRoot().getName()))
                .setup().get();
        RecyclerView left = activity.findViewById(R.id.left_navigation_layout_recyclerview);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < left.getAdapter().getItemCount(); i++) {
            categories.add(((TextView) row(left, i)).getText().toString());
        }
        assertEquals(Arrays.asList(CATEGORIES), categories);

        RecyclerView grid = activity.findViewById(R.id.right_navigation_layout_recyclerview);
        // The grid is expected to lay out five videos per row.
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The grid order is kept as returned, because the focus and click checks below pick files
        // by their index in it.
        List<String> names = names(activity);
        // Sorted only for this comparison, since the test does not fix the order in which the scan
        // lists the files.
        assertEquals(Arrays.asList("a.mkv", "b.mkv", "c.mkv"), sorted(names));

        // Focus on the first cell should show a one-based position over the total (1 of 3) and
        // that file's full path, built from the kukevideo folder and the name in grid order.
        assertTrue(row(grid, 0).requestFocusFromTouch());
        assertEquals("1/3", text(activity, R.id.activity_video_list_tv_focus_position));
        assertEquals(new File(kuke, names.get(0)).getPath(), text(activity, R.id.activity_video_list_tv_video_path));
        // a D-pad right press, as ViewRootImpl handles it: the next focusable to the right takes the focus
        View second = row(grid, 0).focusSearch(View.FOCUS_RIGHT);
        assertTrue(second.requestFocus(View.FOCUS_RIGHT));
        assertEquals("2/3", text(activity, R.id.activity_video_list_tv_focus_position));
        assertEquals(new File(kuke, names.get(1)).getPath(), text(activity, R.id.activity_video_list_tv_video_path));

        // Clicking the focused second cell opens the detail screen, which gets the chosen video as
        // a LocalVideoInfo under "videoname".
        second.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoLocalDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(names.get(1), ((LocalVideoInfo) detail.getSerializableExtra("videoname")).name);

        // The tenth category row; after its scan, only b.mkv, the file whose .nfo gives a genre,
        // is expected to remain.
        row(left, 9).performClick();
        assertEquals(Collections.singletonList("b.mkv"), names(activity));
    }

    /** The grid's titles, in grid order, once the scan has finished. */
    private static List<String> names(VideoListNewActivity activity) {
        View bar = activity.findViewById(R.id.activity_video_list_progressBar);
        // Polls until the progress bar is no longer visible; reading earlier could catch a grid
        // that is still empty or only partly filled.
        waitUntil(() -> bar.getVisibility() != View.VISIBLE, 15000, 20);
        RecyclerView grid = activity.findViewById(R.id.right_navigation_layout_recyclerview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each cell is a layout, so the title is read from its tv_play_name child and not from
            // the cell itself.
            names.add(((TextView) row(grid, i).findViewById(R.id.tv_play_name)).getText().toString());
        }
        return names;
    }

    /**
     * Sorts a copy so that the caller's list keeps its grid order for later index lookups.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    /** Type 0 with two SMB shortcuts: the videos of both are listed. */
    @Test
    public void allDevicesScansEveryShortcut() throws Exception {
        ArrayList<MainStartBean> shares = new ArrayList<>();
        for (String name : new String[]{"hnew-one", "hnew-two"}) {
            // Each share gets one video in its own kukevideo folder, named after the share so the
            // two results can be told apart.
            video(new File(TestSupport.videosShareDir(name), "kukevideo"), name + ".mp4", 10);
            MainStartBean share = new MainStartBean();
            // Type 2 marks the shortcut as an SMB share, and its path points at the share
            // directory that videosShareDir prepared for that name.
            share.type = 2;
            share.path = "smb://127.0.0.1/videos/" + name + "/";
            shares.add(share);
        }
        VideoListNewActivity activity = Robolectric.buildActivity(VideoListNewActivity.class,
                new Intent(App.getContext(), VideoListNewActivity.class).putExtra("type", 0)
                        .putExtra("StorageInfo", new ArrayList<StorageInfo>()).putExtra("MainStartBean", shares))
                .setup().get();
        assertEquals(Arrays.asList("hnew-one.mp4", "hnew-two.mp4"), sorted(names(activity)));
    }

    /** A second category clicked while the first one's results still wait: only the second's are listed. */
    @Test
    public void aCategoryClickDropsTheEarlierCategorysResults() throws Exception {
        // Sets up files in two genres (action and comedy) under the root, so that picking a
        // category changes what the grid shows.
        actionAndComedyVideos(tmp.getRoot());
        VideoListNewActivity activity = Robolectric.buildActivity(VideoListNewActivity.class,
                new Intent(App.getContext(), VideoListNewActivity.class).putExtra("type", 1)
                        .putExtra("path", tmp.getRoot().getPath())).setup().get();
        // Clicks comedy while the action scan's results are still pending; the grid is expected to
        // hold only comedy's b.mkv and none of action's late results.
        pickComedyWhileActionResultsWait(activity.findViewById(R.id.left_navigation_layout_recyclerview));
        assertEquals(Collections.singletonList("b.mkv"), names(activity));
    }
}
