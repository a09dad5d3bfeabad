package com.lornelio.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lornelio.player.R;
import com.lornelio.player.TestSupport;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.db.MainStartBeanDao;
import com.lornelio.player.db.SambaDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.lornelio.player.TestSupport.heldWithin;
import static com.lornelio.player.TestSupport.laidOut;
import static com.lornelio.player.TestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The LAN search for Samba hosts, a host's shares, a share picked as a shortcut, RESULT_OK back. */
@RunWith(RobolectricTestRunner.class)
public class SambaSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.sambaPeer();
    }

    /** 自动搜索 → the search finds MEDIASRV → its shares → videos is stored; each screen passes RESULT_OK back. */
    @Test
    public void searchedHostsShareBecomesAShortcut() throws Exception {
        TestSupport.setDeviceIp("127.0.0.1");
        SambaActivity samba = Robolectric.buildActivity(SambaActivity.class).setup().get();
        layout(samba).getChildAt(0).performClick();
        Intent toSearch = shadowOf(samba).getNextStartedActivity();
        assertEquals(SambaSearchActivity.class.getName(), toSearch.getComponent().getClassName());

        SambaSearchActivity search = Robolectric.buildActivity(SambaSearchActivity.class, toSearch).setup().get();
        // The search ends with the hosts listed, or with nothing_smb shown.
        View nothing = search.findViewById(R.id.nothing_smb);
        assertTrue(heldWithin(() -> rows(search).size() > 0 || nothing.getVisibility() == View.VISIBLE, 30000, 0));
        assertEquals(Collections.singletonList("MEDIASRV"), rows(search));
        List<Samba> hosts = SambaDao.getInstance().queryForAll();
        assertEquals(1, hosts.size());
        assertEquals("127.0.0.2", hosts.get(0).serverIp);

        layout(search).getChildAt(0).performClick();
        Intent toDirectory = shadowOf(search).getNextStartedActivity();
        assertEquals(SambaDirectoryActivity.class.getName(), toDirectory.getComponent().getClassName());
        assertEquals("127.0.0.2", toDirectory.getStringExtra("ip"));
        assertEquals("MEDIASRV", toDirectory.getStringExtra("name"));

        SambaDirectoryActivity directory = Robolectric.buildActivity(SambaDirectoryActivity.class, toDirectory)
                .setup().get();
        assertTrue(heldWithin(() -> rows(directory).size() > 0, 15000, 0));
        List<String> shares = new ArrayList<>(rows(directory));
        Collections.sort(shares);
        assertEquals(Arrays.asList("private", "videos"), shares);
        layout(directory).getChildAt(rows(directory).indexOf("videos")).performClick();
        MainStartBean stored = MainStartBeanDao.getInstance().queryForAll().get(0);
        assertEquals("SMB:\\\\MEDIASRV\\videos", stored.name);
        assertEquals("smb://127.0.0.2/videos/", stored.path);
        assertEquals("127.0.0.2", stored.ip);
        assertEquals(2, stored.type);
        assertEquals("快捷方式添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(directory.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(directory).getResultCode());

        shadowOf(search).receiveResult(toDirectory, Activity.RESULT_OK, null);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(samba).receiveResult(toSearch, Activity.RESULT_OK, null);
        assertTrue(samba.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(samba).getResultCode());
    }

    /** Saved hosts are listed at once; a share already saved gets its path and ip refreshed; a dead host toasts. */
    @Test
    public void savedHostsAreListedAndAKnownShareIsRefreshed() throws Exception {
        SambaDao.getInstance().add(host("127.0.0.2"));
        MainStartBean old = new MainStartBean();
        old.name = "SMB:\\\\MEDIASRV\\videos";
        old.type = 2;
        old.path = "smb://127.0.0.9/videos/";
        old.ip = "127.0.0.9";
        MainStartBeanDao.getInstance().add(old);

        SambaSearchActivity search = Robolectric.buildActivity(SambaSearchActivity.class).setup().get();
        assertEquals(Collections.singletonList("MEDIASRV"), rows(search));
        assertEquals(View.GONE, search.findViewById(R.id.progress).getVisibility());
        layout(search).getChildAt(0).performClick();
        Intent toDirectory = shadowOf(search).getNextStartedActivity();
        SambaDirectoryActivity directory = Robolectric.buildActivity(SambaDirectoryActivity.class, toDirectory)
                .setup().get();
        assertTrue(heldWithin(() -> rows(directory).size() > 0, 15000, 0));
        layout(directory).getChildAt(rows(directory).indexOf("videos")).performClick();
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        assertFalse(directory.isFinishing());
        List<MainStartBean> stored = MainStartBeanDao.getInstance().queryForAll();
        assertEquals(1, stored.size());
        assertEquals("smb://127.0.0.2/videos/", stored.get(0).path);
        assertEquals("127.0.0.2", stored.get(0).ip);

        Intent dead = new Intent().putExtra("ip", "127.0.0.9").putExtra("name", "GONE");
        Robolectric.buildActivity(SambaDirectoryActivity.class, dead).setup();
        assertTrue(heldWithin(() -> "加载失败了，请重试 ".equals(ShadowToast.getTextOfLatestToast()), 15000, 0));
    }

    /** The search screen's search gives a known host (by name) its new IP, in place: no second row. */
    @Test
    public void searchMovesAKnownHostToItsNewIp() throws Exception {
        TestSupport.setDeviceIp("127.0.0.1");
        ActivityController<SambaSearchActivity> controller =
                Robolectric.buildActivity(SambaSearchActivity.class).create().start();
        // Stored after the screen started its search (the table was empty), before the result is handled.
        SambaDao.getInstance().add(host("127.0.0.9"));
        SambaSearchActivity search = controller.postCreate(null).resume().visible().get();
        assertTrue(heldWithin(() -> rows(search).size() > 0, 30000, 0));
        List<Samba> hosts = SambaDao.getInstance().queryForAll();
        assertEquals(1, hosts.size());
        assertEquals("127.0.0.2", hosts.get(0).serverIp);
    }

    private static Samba host(String ip) {
        Samba samba = new Samba();
        samba.nextCalledName = "MEDIASRV";
        samba.serverIp = ip;
        return samba;
    }

    private static RecyclerView layout(Activity activity) {
        return laidOut(activity.findViewById(R.id.samba_listView), 2000);
    }

    private static List<String> rows(Activity activity) {
        return rowTexts(layout(activity), R.id.tv_title);
    }

    /** A search of a network with no Samba host ends: the progress bar goes and the empty-result text shows. */
    @Test
    public void aSearchThatFindsNoHostSaysSo() throws Exception {
        TestSupport.setDeviceIp("127.0.1.1");
        SambaSearchActivity search = Robolectric.buildActivity(SambaSearchActivity.class).setup().get();
        View nothing = search.findViewById(R.id.nothing_smb);
        assertTrue(heldWithin(() -> nothing.getVisibility() == View.VISIBLE, 30000, 0));
        assertEquals(View.GONE, search.findViewById(R.id.progress).getVisibility());
    }
}
