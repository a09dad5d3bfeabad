package com.lornelio.player.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;

import com.lornelio.player.App;
import com.lornelio.player.R;
import com.lornelio.player.TestSupport;
import com.lornelio.player.bean.MainStartBean;
import com.lornelio.player.bean.StorageInfo;
import com.lornelio.player.db.MainStartBeanDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.lornelio.player.TestSupport.laidOut;
import static com.lornelio.player.TestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's rows, where each leads, deleting a shortcut with the menu key, the reload after adding. */
@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void rowsOpenTheirScreensAndAnAddedShareReloadsTheList() throws Exception {
        File usb = tmp.newFolder("sda1");
        Context app = App.getContext();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("usb", usb, "USB", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        MainStartBean shortcut = shortcut("SMB:hmain", "smb://127.0.0.1/videos/");
        ActivityController<MainNewActivity> c = Robolectric.buildActivity(MainNewActivity.class).setup();
        MainNewActivity main = c.get();

        List<String> rows = rows(main);
        assertEquals(5, rows.size());
        assertEquals("全部设备", rows.get(0));
        String size = "sda1:    硬盘大小:  " + Formatter.formatFileSize(app, usb.getTotalSpace()) + "    剩余空间:  ";
        assertTrue(rows.get(1), rows.get(1).startsWith(size) && rows.get(1).length() > size.length());
        assertEquals(Arrays.asList("SMB:hmain", "添加samba共享（网上邻居）", "关于我们"), rows.subList(2, 5));

        ShadowActivity screen = shadowOf(main);
        Intent all = click(main, 0);
        assertEquals(VideoListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(0, all.getIntExtra("type", -1));
        List<?> volumes = (List<?>) all.getSerializableExtra("StorageInfo");
        assertEquals(usb.getAbsolutePath(), ((StorageInfo) volumes.get(0)).path);
        assertEquals(shortcut.path, ((MainStartBean) ((List<?>) all.getSerializableExtra("MainStartBean")).get(0)).path);
        Intent disk = click(main, 1);
        assertEquals(1, disk.getIntExtra("type", -1));
        assertEquals(usb.getAbsolutePath(), disk.getStringExtra("path"));
        Intent smb = click(main, 2);
        assertEquals(VideoListActivity.class.getName(), smb.getComponent().getClassName());
        assertEquals(2, smb.getIntExtra("type", -1));
        assertEquals("smb://127.0.0.1/videos/", smb.getStringExtra("path"));
        assertEquals("127.0.0.1", smb.getStringExtra("ip"));
        assertEquals("SMB:hmain", smb.getStringExtra("name"));
        row(main, 3).performClick();
        ShadowActivity.IntentForResult add = screen.getNextStartedActivityForResult();
        assertEquals(SambaActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(1000, add.requestCode);
        assertEquals(AboutUsActivity.class.getName(), click(main, 4).getComponent().getClassName());

        // A share stored by the add screen shows once it answers 1000/RESULT_OK, not before, nor on cancel.
        shortcut("SMB:added", "smb://127.0.0.2/videos/");
        screen.receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        assertEquals(5, rows(main).size());
        screen.receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        rows = rows(main);
        assertEquals(Arrays.asList("SMB:hmain", "SMB:added", "添加samba共享（网上邻居）"), rows.subList(2, 5));
        c.destroy();
    }

    @Test
    public void menuKeyOnAShortcutAsksAndDeletesIt() throws Exception {
        shortcut("SMB:one", "smb://127.0.0.1/videos/");
        shortcut("SMB:two", "smb://127.0.0.2/videos/");
        ActivityController<MainNewActivity> c = Robolectric.buildActivity(MainNewActivity.class).setup();
        MainNewActivity main = c.get();
        rows(main);

        // The focused first row (全部设备) is no shortcut: the menu key asks nothing.
        assertTrue(row(main, 0).hasFocus());
        menu(main);
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(row(main, 2).requestFocus());
        menu(main);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.dialog_main_delete_cancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(Arrays.asList("全部设备", "SMB:one", "SMB:two", "添加samba共享（网上邻居）", "关于我们"), rows(main));
        assertEquals(2, MainStartBeanDao.getInstance().queryForAll().size());

        menu(main);
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_main_delete_ok).performClick();
        assertFalse(ask.isShowing());
        assertEquals(Arrays.asList("全部设备", "SMB:one", "添加samba共享（网上邻居）", "关于我们"), rows(main));
        List<MainStartBean> left = MainStartBeanDao.getInstance().queryForAll();
        assertEquals(1, left.size());
        assertEquals("SMB:one", left.get(0).name);
        c.destroy();
    }

    private static MainStartBean shortcut(String name, String path) throws Exception {
        MainStartBean bean = new MainStartBean();
        bean.name = name;
        bean.path = path;
        bean.ip = path.substring(6, path.indexOf('/', 6));
        bean.type = 2;
        MainStartBeanDao.getInstance().add(bean);
        return bean;
    }

    private static void menu(Activity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(getMainLooper()).idle();
    }

    private static Intent click(Activity main, int position) {
        row(main, position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static View row(Activity main, int position) {
        return list(main).getChildAt(position);
    }

    private static RecyclerView list(Activity main) {
        shadowOf(getMainLooper()).idle();
        return laidOut(main.findViewById(R.id.main_recycler_view), 4000);
    }

    private static List<String> rows(Activity main) {
        return rowTexts(list(main), R.id.tv_title_start);
    }
}
