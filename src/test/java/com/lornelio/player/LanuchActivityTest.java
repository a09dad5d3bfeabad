/*
 * Drives LanuchActivity under Robolectric through the system permission request. Granting leads,
 * after the splash delay, to MainNewActivity, whose shortcut list is then laid out and read. A
 * plain denial closes the app with a toast. A denial with rationale shows a dialog: its positive
 * button asks again and its negative button closes the app. The answer helper replays the result
 * for the request intent as the system would. The LAN search test polls the Samba DAO while the
 * main looper runs.
 */
package com.lornelio.player;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.lornelio.player.activity.MainNewActivity;
import com.lornelio.player.bean.Samba;
import com.lornelio.player.db.SambaDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.lornelio.player.TestSupport.laidOut;
import static com.lornelio.player.TestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch screen (permissions, LAN search) and the main screen it opens: the way a user opens the app. */
@RunWith(RobolectricTestRunner.class)
public class LanuchActivityTest {

    /**
     * The two storage permissions whose rationale flag and grant state the tests control.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    /** The README's start command: open the app, grant the permissions, wait out the splash, see the main screen. */
    @Test
    public void grantedPermissionsLeadToTheMainScreen() {
        LanuchActivity launch = Robolectric.buildActivity(LanuchActivity.class).setup().get();
        answer(launch, PackageManager.PERMISSION_GRANTED);
        // Moving the clock 2.9 s starts nothing, and 0.2 s more starts MainNewActivity, so the
        // splash delay lies between 2.9 and 3.1 seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(launch).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        ActivityController<MainNewActivity> main = Robolectric.buildActivity(MainNewActivity.class, next).setup();
        // The list is laid out 4000 high so every row fits and becomes a child; only the first row
        // and the last two are asserted.
        List<String> rows = rowTexts(laidOut(main.get().findViewById(R.id.main_recycler_view), 4000),
                R.id.tv_title_start);
        System.out.println("The main screen shows:");
        for (String row : rows) {
            System.out.println("  " + row);
        }
        assertEquals("全部设备", rows.get(0));
        assertEquals("添加samba共享（网上邻居）", rows.get(rows.size() - 2));
        assertEquals("关于我们", rows.get(rows.size() - 1));
        main.destroy();
    }

    @Test
    public void permissionsDeniedForGoodCloseTheApp() {
        LanuchActivity launch = Robolectric.buildActivity(LanuchActivity.class).setup().get();
        answer(launch, PackageManager.PERMISSION_DENIED);
        assertEquals("必要权限被拒绝,应用无法使用", ShadowToast.getTextOfLatestToast());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aDeniedPermissionIsAskedAgainThroughTheDialog() {
        LanuchActivity launch = Robolectric.buildActivity(LanuchActivity.class).setup().get();
        // With the rationale flag set for both permissions, a denial shows the dialog instead of
        // closing the app.
        for (String p : STORAGE) {
            shadowOf(launch.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        answer(launch, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, so the activity issues the new permission request
        // that answer then reads.
        shadowOf(getMainLooper()).idle();
        answer(launch, PackageManager.PERMISSION_GRANTED);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainNewActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        // Revokes the grant from the first round, so the new activity requests again; its negative
        // button must then finish it.
        shadowOf(launch.getApplication()).denyPermissions(STORAGE);
        launch = Robolectric.buildActivity(LanuchActivity.class).setup().get();
        answer(launch, PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(launch.isFinishing());
    }

    /** With the device at 127.0.0.1, the launch screen's search stores the Samba peer MEDIASRV at 127.0.0.2. */
    @Test
    public void lanSearchStoresTheSambaHost() throws Exception {
        TestSupport.sambaPeer();
        TestSupport.setDeviceIp("127.0.0.1");
        Robolectric.buildActivity(LanuchActivity.class).setup();
        Samba stored = null;
        // Polls up to 150 times, 200 ms apart (about 30 s), running the main looper before each
        // look at the DAO.
        for (int i = 0; i < 150 && stored == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(200);
            stored = SambaDao.getInstance().queryForUniqueEQ("nextCalledName", "MEDIASRV");
        }
        // If the host never appears, stored stays null and this line throws; the size check shows
        // exactly one row was stored.
        assertEquals("127.0.0.2", stored.serverIp);
        assertEquals(1, SambaDao.getInstance().queryForAll().size());
    }

    /** The user's answer to the system's permission request, delivered as the system delivers it. */
    private static void answer(LanuchActivity launch, int grant) {
        // The request arrives as a started activity whose extras name the permissions; each one
        // receives the same grant result.
        Intent request = shadowOf(launch).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] grants = new int[names.length];
        Arrays.fill(grants, grant);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application as well keeps later permission checks in line
            // with the result delivered.
            shadowOf(launch.getApplication()).grantPermissions(names);
        }
        shadowOf(launch).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
    }
}
