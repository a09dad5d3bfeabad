package com.lornelio.player.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lornelio.player.App;
import com.lornelio.player.R;
import com.lornelio.player.TestSupport;
import com.lornelio.player.service.ApkDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import rx.Subscription;

import static com.lornelio.player.TestSupport.heldWithin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen and the update check. The update server is a MockWebServer that the JVM's proxy
 * selector puts in front of every host but loopback; the APK is downloaded from it directly at 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /** One selector for the run: the app's OkHttpClient keeps the selector it saw when first built. */
    private static final Route ROUTE = new Route();

    /**
     * Each test gets a new server on a random loopback port; responses are queued before the
     * screen is built, because the screen asks as soon as it starts.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Saves the default only when it is not ROUTE already, so ROUTE never becomes its own
        // fallback.
        if (ProxySelector.getDefault() != ROUTE) {
            ROUTE.original = ProxySelector.getDefault();
        }
        // Only the proxy address changes between tests; the shared ROUTE now points at this test's
        // server.
        ROUTE.proxy = (InetSocketAddress) server.toProxyAddress().address();
        ProxySelector.setDefault(ROUTE);
    }

    @After
    public void tearDown() throws IOException {
        // With proxy cleared, ROUTE passes everything to the original selector in case the app's
        // client still consults it after the test.
        ProxySelector.setDefault(ROUTE.original);
        ROUTE.proxy = null;
        server.shutdown();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = "PK hmain update".getBytes(StandardCharsets.UTF_8);
        String url = "http://127.0.0.1:" + server.getPort() + "/hmain-player.apk";
        server.enqueue(appInfo("9.0.0", url));
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本:1.0.0", ((TextView) about.findViewById(R.id.about_us_update_version)).getText().toString());
        RecordedRequest asked = server.takeRequest(15, TimeUnit.SECONDS);
        // The request came through the proxy, so its request line carries the absolute URL; it is
        // compared with its query removed, and the parameters are checked one by one.
        HttpUrl update = HttpUrl.get(asked.getRequestLine().split(" ")[1]);
        assertEquals("http://wx.vendor.example/Hometheater/web", update.newBuilder().query(null).toString());
        assertEquals("device/appversion", update.queryParameter("r"));
        assertEquals("com.lornelio.player", update.queryParameter("package_name"));
        assertTrue(tipShown(about));

        about.findViewById(R.id.about_us_update_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本9.0.0", ((TextView) dialog.findViewById(R.id.dialog_updata_title)).getText().toString());
        TextView upgrade = (TextView) dialog.findViewById(R.id.dialog_updata_ok);
        assertEquals("立即升级", upgrade.getText().toString());
        upgrade.performClick();
        // After the click, the service is built from the very intent the screen started, so it
        // downloads from the URL the screen passed.
        assertFalse(upgrade.isEnabled());
        Intent start = shadowOf(about).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(url, start.getStringExtra("downloadurl"));

        ApkDownloadService service = Robolectric.buildService(ApkDownloadService.class, start).create()
                .startCommand(0, 1).get();
        // Waits up to 150 × 100 ms (15 s) for the service to stop itself; the file named by the
        // install intent must then hold exactly the served bytes.
        for (int i = 0; i < 150 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    /** The server's version against the installed 1.2.9: newer by major, minor or patch (numerically) or not. */
    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        // With 1.2.9 installed, 1.2.10 counts as newer while 1.1.10 does not, so the version parts
        // are compared as numbers rather than as strings.
        shadowOf(App.getContext().getPackageManager())
                .getInternalMutablePackageInfo(App.getContext().getPackageName()).versionName = "1.2.9";
        String[] newer = {"2.0.0", "1.3.0", "1.2.10"};
        String[] notNewer = {"1.2.9", "1.2.8", "1.1.10", "0.9.99"};
        for (String v : newer) {
            assertTrue(v, tipShown(check(v)));
        }
        for (int i = 0; i < notNewer.length; i++) {
            AboutUsActivity about = check(notNewer[i]);
            assertFalse(notNewer[i], tipShown(about));
            about.findViewById(R.id.about_us_update_tv).performClick();
            // Toasts add up across the loop: after the click for index i the count is i + 1, so
            // each up-to-date screen shows exactly one toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Opens the screen with the server answering version v; the screen asks at once. */
    private AboutUsActivity check(String v) throws Exception {
        server.enqueue(appInfo(v, "http://127.0.0.1:" + server.getPort() + "/p.apk"));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertNotNull(server.takeRequest(15, TimeUnit.SECONDS));
        return about;
    }

    /** Runs the main looper (bounded) until the screen's update subscriber has its answer, then looks at the tip. */
    private static boolean tipShown(AboutUsActivity about) {
        // appInfosub is read by reflection; once it is unsubscribed the answer has been handled,
        // and heldWithin runs the looper for up to 15 s without moving its clock.
        Subscription answer = ReflectionHelpers.getField(about, "appInfosub");
        assertTrue(heldWithin(answer::isUnsubscribed, 15000, 0));
        return about.findViewById(R.id.about_us_update_img_tip).getVisibility() == View.VISIBLE;
    }

    private static MockResponse appInfo(String version, String url) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(
                "{\"resultcode\":\"000000\",\"resultinfo\":\"ok\",\"row\":{\"sys_version\":\"" + version
                        + "\",\"url\":\"" + url + "\",\"package_name\":\"com.lornelio.player\"}}");
    }

    private static final class Route extends ProxySelector {
        volatile ProxySelector original;
        volatile InetSocketAddress proxy;

        @Override
        public List<Proxy> select(URI uri) {
            InetSocketAddress to = proxy;
            // Hosts starting with 127. go to the original selector, or NO_PROXY if there is none,
            // so loopback traffic goes direct; all other hosts use the server while proxy is set.
            if (to != null && !uri.getHost().startsWith("127.")) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, to));
            }
            return original != null ? original.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    }
}
