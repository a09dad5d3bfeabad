package com.lornelio.player.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lornelio.player.R;
import com.lornelio.player.TestSupport;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.db.MainStartBeanDao;
import com.lornelio.player.dialog.AddSambaDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static com.lornelio.player.TestSupport.heldWithin;
import static com.lornelio.player.TestSupport.laidOut;
import static com.lornelio.player.TestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A share added by hand through SambaActivity's 添加共享 row and AddSambaDialog, against the Samba peer. */
@RunWith(RobolectricTestRunner.class)
public class SambaActivityTest {

    private static final String PRIVATE = "smb://mediauser:mediapass@127.0.0.1/private/";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.sambaPeer();
    }

    @Test
    public void aShareAddedByHandIsStoredAndTheScreenReturnsOk() throws Exception {
        SambaActivity samba = Robolectric.buildActivity(SambaActivity.class).setup().get();
        Dialog dialog = openDialog(samba);
        fill(dialog, "127.0.0.1", "private", "mediauser", "mediapass", "电影");
        assertTrue(heldWithin(samba::isFinishing, 15000, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(samba).getResultCode());
        List<MainStartBean> stored = MainStartBeanDao.getInstance().queryForAll();
        assertEquals(1, stored.size());
        assertEquals("SMB:电影", stored.get(0).name);
        assertEquals(2, stored.get(0).type);
        assertEquals("127.0.0.1", stored.get(0).ip);
        assertEquals(PRIVATE, stored.get(0).path);
    }

    /** An empty field, a wrong password, a missing share and a path already stored add nothing; a new one does. */
    @Test
    public void onlyANewReadableShareWithEveryFieldIsStored() throws Exception {
        MainStartBean known = new MainStartBean();
        known.name = "SMB:old";
        known.type = 2;
        known.path = PRIVATE;
        known.ip = "127.0.0.1";
        MainStartBeanDao.getInstance().add(known);
        SambaActivity samba = Robolectric.buildActivity(SambaActivity.class).setup().get();
        Dialog dialog = openDialog(samba);

        fill(dialog, "127.0.0.1", "private", "mediauser", "mediapass", " ");
        heldWithin(() -> false, 1000, 0);
        assertEquals(1, MainStartBeanDao.getInstance().queryForAll().size());
        assertTrue(dialog.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        // A share root always counts as a directory in jcifs: the worker's listing fails and toasts.
        fill(dialog, "127.0.0.1", "private", "mediauser", "wrongpass", "私人");
        assertTrue(heldWithin(() -> ShadowToast.shownToastCount() == 1, 15000, 0));
        assertEquals("连接失败，请重试！", ShadowToast.getTextOfLatestToast());
        fill(dialog, "127.0.0.1", "hsmb-nosuch", "mediauser", "mediapass", "没有");
        assertTrue(heldWithin(() -> ShadowToast.shownToastCount() == 2, 15000, 0));
        assertEquals("连接失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainStartBeanDao.getInstance().queryForAll().size());
        assertFalse(samba.isFinishing());

        fill(dialog, "127.0.0.1", "private", "mediauser", "mediapass", "again");
        assertTrue(heldWithin(() -> "已存在".equals(ShadowToast.getTextOfLatestToast()), 15000, 0));
        assertEquals(1, MainStartBeanDao.getInstance().queryForAll().size());
        assertFalse(samba.isFinishing());

        fill(dialog, "127.0.0.1", "videos", "mediauser", "mediapass", "视频");
        assertTrue(heldWithin(samba::isFinishing, 15000, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(samba).getResultCode());
        assertEquals(2, MainStartBeanDao.getInstance().queryForAll().size());
        assertEquals("smb://mediauser:mediapass@127.0.0.1/videos/",
                MainStartBeanDao.getInstance().queryForUniqueEQ("name", "SMB:视频").path);
    }

    /** Clicks the 添加共享 row of the screen's list; the dialog shows itself. */
    private static Dialog openDialog(SambaActivity samba) {
        RecyclerView list = laidOut(samba.findViewById(R.id.samba_listView), 2000);
        assertEquals(Arrays.asList("自动搜索", "添加共享"), rowTexts(list, R.id.tv_title));
        list.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddSambaDialog && dialog.isShowing());
        return dialog;
    }

    /** Types the five fields (ip, share, user, password, name) and presses OK. */
    private static void fill(Dialog dialog, String... fields) {
        int[] ids = {R.id.dialog_et_ip, R.id.dialog_et_dir, R.id.dialog_et_username, R.id.dialog_et_pwd,
                R.id.dialog_et_shutdown};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
        }
        dialog.findViewById(R.id.dialog_add_samba_bt_ok).performClick();
    }

    /** OK on a share folder returns at once while its host is slow to answer: the check runs off the main thread. */
    @Test
    public void okDoesNotWaitOnTheHostInTheMainThread() throws Exception {
        SambaActivity samba = Robolectric.buildActivity(SambaActivity.class).setup().get();
        Dialog dialog = openDialog(samba);
        try (ServerSocket slowHost = new ServerSocket(445, 1, InetAddress.getByName("127.0.0.3"))) {
            long start = System.currentTimeMillis();
            fill(dialog, "127.0.0.3", "videos/films", "mediauser", "mediapass", "影片");
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertTrue(dialog.isShowing());
        }
        // The host drops the connection: the check fails and says so.
        assertTrue(heldWithin(() -> ShadowToast.shownToastCount() == 1, 15000, 0));
        assertEquals("连接失败，请重试！", ShadowToast.getTextOfLatestToast());
    }
}
