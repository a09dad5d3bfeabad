package com.lornelio.player.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: a share added by hand through SambaActivity's 添加共享 row and AddSambaDialog, against the Samba peer. */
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
        assertTrue(waitFor(samba::isFinishing));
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
        waitFor(() -> false, 10);
        assertEquals(1, MainStartBeanDao.getInstance().queryForAll().size());
        assertTrue(dialog.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        // A share root always counts as a directory in jcifs: the worker's listing fails and toasts.
        fill(dialog, "127.0.0.1", "private", "mediauser", "wrongpass", "私人");
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 1));
        assertEquals("连接失败，请重试！", ShadowToast.getTextOfLatestToast());
        fill(dialog, "127.0.0.1", "hsmb-nosuch", "mediauser", "mediapass", "没有");
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertEquals("连接失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainStartBeanDao.getInstance().queryForAll().size());
        assertFalse(samba.isFinishing());

        fill(dialog, "127.0.0.1", "private", "mediauser", "mediapass", "again");
        assertTrue(waitFor(() -> "已存在".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, MainStartBeanDao.getInstance().queryForAll().size());
        assertFalse(samba.isFinishing());

        fill(dialog, "127.0.0.1", "videos", "mediauser", "mediapass", "视频");
        assertTrue(waitFor(samba::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(samba).getResultCode());
        assertEquals(2, MainStartBeanDao.getInstance().queryForAll().size());
        assertEquals("smb://mediauser:mediapass@127.0.0.1/videos/",
                MainStartBeanDao.getInstance().queryForUniqueEQ("name", "SMB:视频").path);
    }

    /** Clicks the 添加共享 row of the screen's list; the dialog shows itself. */
    private static Dialog openDialog(SambaActivity samba) {
        RecyclerView list = (RecyclerView) samba.findViewById(R.id.samba_listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(Arrays.asList("自动搜索", "添加共享"), rows);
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

    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return waitFor(done, 150);
    }

    /** The dialog lists the share on a worker thread and posts back: poll, at most steps × 100 ms. */
    static boolean waitFor(BooleanSupplier done, int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
