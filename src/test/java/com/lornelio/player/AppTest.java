/*
 * Checks, under Robolectric, two things the app sets up at start. First, its SQLite database holds
 * the main_start and samba tables, and both DAOs store a row and read it back. Second, the
 * DeviceSearcher LAN broadcast reaches a UDP responder and reports the responder's address. Each
 * test starts from a reset database. The search test runs a DeviceSearcher thread through the
 * private search helper, which collects the set that onSearchFinish hands over.
 */
package com.lornelio.player;

import android.database.Cursor;

import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.db.MainStartBeanDao;
import com.lornelio.player.db.MyDatabaseHelper;
import com.lornelio.player.db.SambaDao;
import com.lornelio.player.util.DeviceSearcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What App.onCreate starts: the database with its two tables, and the LAN device search. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() throws Exception {
        // Clears the static helper and DAO singletons, so each test opens the database of its own
        // fresh application rather than one left behind by an earlier test.
        TestSupport.resetDatabase();
    }

    @Test
    public void theDatabaseHoldsShortcutsAndSambaHosts() throws Exception {
        Set<String> tables = new HashSet<>();
        try (Cursor c = MyDatabaseHelper.getHelper(App.getContext()).getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        // Passing the set as the message shows which tables did exist when one is missing;
        // containsAll still allows any extra tables.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("main_start", "samba")));

        MainStartBean shortcut = new MainStartBean();
        shortcut.name = "SMB:hmain";
        shortcut.type = 2;
        MainStartBeanDao.getInstance().add(shortcut);
        Samba host = new Samba();
        host.serverIp = "127.0.0.2";
        SambaDao.getInstance().add(host);
        assertEquals("SMB:hmain", MainStartBeanDao.getInstance().queryForAll().get(0).name);
        assertEquals("127.0.0.2", SambaDao.getInstance().queryForAll().get(0).serverIp);
    }

    /** A responder on the loopback /24's broadcast address answers; without a device address nothing is sent. */
    @Test
    public void deviceSearchReportsTheResponderOnlyWithADeviceAddress() throws Exception {
        final AtomicInteger received = new AtomicInteger();
        final DatagramSocket responder = new DatagramSocket(
                new InetSocketAddress("127.0.0.255", DeviceSearcher.DEVICE_SEARCH_PORT));
        // Counts each packet and answers the sender with one byte; any exception, including the
        // one close() causes in a blocked receive, ends the thread.
        Thread answer = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!responder.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    responder.receive(p);
                    received.incrementAndGet();
                    responder.send(new DatagramPacket(new byte[]{1}, 1, p.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        });
        answer.start();
        try {
            assertTrue(search().isEmpty());
            assertEquals(0, received.get());

            // The count is checked as at least one, not exactly one, so repeated sends by the
            // searcher still pass.
            TestSupport.setDeviceIp("127.0.0.1");
            assertEquals(Collections.singletonList("127.0.0.255"), search());
            assertTrue(received.get() >= 1);
        } finally {
            responder.close();
            answer.join(5000);
        }
    }

    /** Runs a search as App does and returns the addresses it reports. */
    private static List<String> search() throws Exception {
        // onSearchFinish runs on the searcher thread, so the set reaches the test thread through
        // an AtomicReference.
        final AtomicReference<Set<DeviceSearcher.DeviceBean>> found = new AtomicReference<>();
        DeviceSearcher searcher = new DeviceSearcher() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchFinish(Set<DeviceBean> deviceSet) {
                found.set(deviceSet);
            }
        };
        searcher.start();
        searcher.join(15000);
        assertFalse(searcher.isAlive());
        List<String> ips = new ArrayList<>();
        for (DeviceSearcher.DeviceBean d : found.get()) {
            ips.add(d.getIp());
        }
        return ips;
    }
}
