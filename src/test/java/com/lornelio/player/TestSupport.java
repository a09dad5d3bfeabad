package com.lornelio.player;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoManager;
import com.lornelio.player.db.MainStartBeanDao;
import com.lornelio.player.db.MyDatabaseHelper;
import com.lornelio.player.db.SambaDao;
import com.lornelio.player.util.DeviceSearcher;

import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh database for each test, the device's address (always loopback), the
 * Samba peer, started once per test run by src/test/samba-peer.sh, bounded waits on the main looper
 * and lists laid out as on the screen.
 */
public final class TestSupport {

    private static File peer;

    private TestSupport() {
    }

    /** The app keeps its database helper and DAOs in statics; each Robolectric test has a new app. */
    public static void resetDatabase() throws Exception {
        for (Class<?> c : new Class<?>[]{MyDatabaseHelper.class, SambaDao.class, MainStartBeanDao.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DaoManager.clearCache();
    }

    /** Network.getLocalIpAddress() reads the Wi-Fi connection: tests set it to a loopback address. */
    public static void setDeviceIp(String ip) throws Exception {
        // App.onCreate's own search reads the Wi-Fi info first: Robolectric creates it lazily, and a late
        // creation there would overwrite the address set here.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof DeviceSearcher) {
                t.join(15000);
            }
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        Context app = App.getContext();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The peer's base folder; its shares are share/videos (guest) and share/private (mediauser). */
    public static synchronized File sambaPeer() throws Exception {
        if (peer == null) {
            final File base = new File(System.getProperty("java.io.tmpdir"), "lornelio-smb-peer");
            if (!listening()) {
                final String script = new File("src/test/samba-peer.sh").getAbsolutePath();
                run("bash", script, "start", base.getPath());
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try {
                        run("bash", script, "stop", base.getPath());
                    } catch (Exception ignored) {
                    }
                }));
            }
            peer = base;
        }
        return peer;
    }

    /** A new empty folder in the peer's guest share, reached as smb://127.0.0.1/videos/name/. */
    public static File videosShareDir(String name) throws Exception {
        File dir = new File(sambaPeer(), "share/videos/" + name);
        deleteTree(dir);
        dir.mkdirs();
        return dir;
    }

    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /**
     * Runs the main looper until the condition holds, for at most millis, looking every 100 ms: before each look
     * the looper runs what is due, its clock first moved on by clockMillis (0: the clock stays). Fails the test
     * ("timed out") if the condition never held.
     */
    public static void waitUntil(BooleanSupplier condition, long millis, long clockMillis) {
        assertTrue("timed out", heldWithin(condition, millis, clockMillis));
    }

    /** As waitUntil, but tells whether the condition held; once it has, it is not asked again. */
    public static boolean heldWithin(BooleanSupplier condition, long millis, long clockMillis) {
        for (long waited = 0; ; waited += 100) {
            if (clockMillis == 0) {
                shadowOf(getMainLooper()).idle();
            } else {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited >= millis) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Measures and lays out the list 1280 wide and this high: the rows that fit become its children. */
    public static RecyclerView laidOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, height);
        return list;
    }

    /** The text of the TextView textViewId in each of the list's children, in order. */
    public static List<String> rowTexts(RecyclerView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 445)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
        }
    }
}
