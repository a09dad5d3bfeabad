package com.lornelio.player.activity;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lornelio.player.App;
import com.lornelio.player.R;
import com.lornelio.player.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;

import static android.os.Looper.getMainLooper;
import static com.lornelio.player.TestSupport.laidOut;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The storage screen's volume rows and Samba row, and its AppServer living as long as the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void volumesInGigabytesSambaRowAndServerWhileOpen() throws Exception {
        File usb = tmp.newFolder("usb");
        volume("usb", usb);
        // The emulated volume is added too, but the list holds only the usb row and the Samba row,
        // so emulated storage is not listed.
        volume("emulated", new File("/storage/emulated/0"));
        byte[] video = "hmain video bytes".getBytes(StandardCharsets.UTF_8);
        File file = new File(usb, "a film.mkv");
        Files.write(file.toPath(), video);

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) c.get().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getItemCount());
        View disk = row(list, 0);
        assertEquals(usb.getAbsolutePath(), text(disk, R.id.tv_path));
        String size = text(disk, R.id.tv_size);
        assertEquals("大小:", size.substring(0, 3));
        // The size text is 大小:, a number, then GB; the number is parsed in the default locale and
        // must equal total bytes / 2^30 within 0.01, e.g. 53,687,091,200 bytes gives 50.
        assertEquals(size, usb.getTotalSpace() / (double) (1L << 30),
                NumberFormat.getNumberInstance().parse(size.substring(3, size.length() - 2)).doubleValue(), 0.01);
        assertEquals("GB", size.substring(size.length() - 2));
        String alive = text(disk, R.id.tv_alivesize);
        assertTrue(alive, alive.matches("剩余空间:[\\d.,]+GB"));
        assertEquals("Samba共享", text(row(list, 1), R.id.tv_size));

        // The absolute file path is URL-encoded after the fixed 1096 prefix, and the response body
        // must be the file's bytes exactly.
        URL url = new URL("http://127.0.0.1:8219/1096" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            assertArrayEquals(video, readAll(in));
        }
        c.destroy();
        // After destroy, connecting must throw ConnectException; a successful connection fails the
        // test.
        try (Socket s = new Socket("127.0.0.1", 8219)) {
            fail("AppServer still listens after the screen closed");
        } catch (ConnectException expected) {
        }
    }

    private static void volume(String id, File dir) {
        StorageManager sm = (StorageManager) App.getContext().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(id, dir, id, Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).build());
    }

    /** The list shows one volume per screen width: scroll to the row, then lay it out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first and then laying out 720 high makes the holder for that position exist; a
        // row off screen would give null.
        list.scrollToPosition(position);
        return laidOut(list, 720).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    /** The storage list built again (its view recreated, as on a return from the back stack) shows each row once. */
    @Test
    public void aRecreatedListShowsEachVolumeOnce() throws Exception {
        volume("usb", tmp.newFolder("usb"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentManager fm = c.get().getSupportFragmentManager();
        Fragment storage = fm.findFragmentById(R.id.content);
        // commitNow detaches and reattaches synchronously, so the count read next comes from the
        // rebuilt list: still only the usb row and the Samba row.
        fm.beginTransaction().detach(storage).commitNow();
        fm.beginTransaction().attach(storage).commitNow();
        assertEquals(2, ((RecyclerView) c.get().findViewById(R.id.listView)).getAdapter().getItemCount());
        c.destroy();
    }
}
