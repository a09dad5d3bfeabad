package com.lornelio.player;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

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

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh database for each test, the device's address (always loopback) and the
 * Samba peer of shared/SMB-PEER.md, started once per test run by src/test/samba-peer.sh.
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
