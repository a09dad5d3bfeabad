/*
 * Fills a temporary folder with a video at the top, one in a subfolder and a text file, then opens
 * LocalVideoActivity on it and waits for the loading view to hide. It checks that the grid lists
 * exactly the two videos. A click must start VideoLocalDetialActivity, which is built from that
 * intent and shows the name without its extension.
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
import static com.lornelio.player.activity.VideoListActivityTest.row;
import static com.lornelio.player.activity.VideoListActivityTest.text;
import static com.lornelio.player.activity.VideoListActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The folder screen lists the videos under its "path" in a 6-column grid; a click opens the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void folderVideosAreListedAndOpenTheDetailWithTheirName() throws Exception {
        File root = tmp.getRoot();
        File film = video(root, "My.Film.mkv", 10);
        video(new File(root, "sub"), "clip.mp4", 10);
        // The text file is written like the videos, so its absence shows the screen filters files;
        // clip.mp4 shows that subfolders are searched.
        video(root, "notes.txt", 10);

        LocalVideoActivity activity = Robolectric.buildActivity(LocalVideoActivity.class,
                new Intent(App.getContext(), LocalVideoActivity.class).putExtra("path", root.getPath())).setup().get();
        View loading = activity.findViewById(R.id.rl_loading);
        // Each look moves the looper clock 20 ms, so delayed work the screen schedules still runs;
        // the wait fails after 15 s.
        waitUntil(() -> loading.getVisibility() != View.VISIBLE, 15000, 20);
        RecyclerView grid = activity.findViewById(R.id.listView);
        assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(grid, i).findViewById(R.id.tv_title)).getText().toString());
        }
        // Titles are compared sorted because the grid's file order is not fixed here; indexOf then
        // finds the row to click.
        List<String> sorted = new ArrayList<>(titles);
        Collections.sort(sorted);
        assertEquals(Arrays.asList("My.Film.mkv", "clip.mp4"), sorted);

        row(grid, titles.indexOf("My.Film.mkv")).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoLocalDetialActivity.class.getName(), detail.getComponent().getClassName());
        VideoLocalDetialActivity screen = Robolectric.buildActivity(VideoLocalDetialActivity.class, detail).setup().get();
        waitUntil(() -> text(screen, R.id.tv_title).length() > 0, 15000, 20);
        // The title drops the extension (My.Film.mkv shows as My.Film), while the LocalVideoInfo
        // in the videoname extra keeps the full path.
        assertEquals("My.Film", text(screen, R.id.tv_title));
        assertEquals(film.getPath(), ((LocalVideoInfo) detail.getSerializableExtra("videoname")).path);
    }
}
