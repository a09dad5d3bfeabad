package com.lornelio.player.service;

import com.lornelio.player.TestSupport;
import com.lornelio.player.util.Network;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The HTTP proxy on 8219, started as MainActivity starts it, asked as the external player asks. */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    /**
     * The last segment matches the share folder setUp writes into through
     * TestSupport.videosShareDir("hplay-proxy"), so "movie one.mkv" under this URL is the file
     * written there.
     */
    private static final String SMB = "smb://127.0.0.1/videos/hplay-proxy/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Byte i holds (byte)(i * 7), which wraps modulo 256 (i = 40 gives 280, stored as 24), so a
     * slice taken at the wrong offset fails the array comparison.
     */
    private final byte[] video = new byte[3000];
    private File local;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.setDeviceIp("127.0.0.1");
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 7);
        }
        // A non-ASCII name with a space, so the path only resolves if the server decodes the
        // percent-encoding as UTF-8 and turns '+' back into a space.
        local = new File(tmp.getRoot(), "电影 一.mkv");
        Files.write(local.toPath(), video);
        Files.write(new File(TestSupport.videosShareDir("hplay-proxy"), "movie one.mkv").toPath(), video);
    }

    /** A local file behind "/1096" + its encoded path, an SMB file behind its encoded smb:// path. */
    @Test
    public void servesLocalAndSmbFilesByTheirEncodedPath() throws Exception {
        AppServer server = new AppServer(Network.getLocalIpAddress());
        server.start();
        try {
            for (String path : new String[]{"1096" + encode(local.getPath()), encode(SMB + "movie one.mkv")}) {
                HttpURLConnection c = get(path, null);
                assertEquals(200, c.getResponseCode());
                assertArrayEquals(video, body(c));
            }
        } finally {
            // Stopping in finally releases port 8219 even when an assertion fails, so the next
            // test can start its own server.
            server.stop();
        }
    }

    /** Range → 206 with that range and Content-Range (closed and open-ended); a missing file → 404. */
    @Test
    public void rangeRequestsAndMissingFiles() throws Exception {
        AppServer server = new AppServer(Network.getLocalIpAddress());
        server.start();
        try {
            // Ranges are inclusive: 10-19 is ten bytes, which matches copyOfRange(video, 10, 20).
            HttpURLConnection c = get("1096" + encode(local.getPath()), "bytes=10-19");
            assertEquals(206, c.getResponseCode());
            assertEquals("bytes 10-19/3000", c.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(video, 10, 20), body(c));

            // An open-ended range runs to the last byte, so 2990- on a 3000-byte file gives
            // 2990-2999, ten bytes.
            c = get(encode(SMB + "movie one.mkv"), "bytes=2990-");
            assertEquals(206, c.getResponseCode());
            assertEquals("bytes 2990-2999/3000", c.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(video, 2990, 3000), body(c));

            for (String missing : new String[]{"1096" + encode(tmp.getRoot() + "/none.mkv"),
                    encode(SMB + "none.mkv"), encode("movie one.mkv")}) {
                assertEquals(missing, 404, get(missing, null).getResponseCode());
            }
        } finally {
            server.stop();
        }
    }

    /** Encoded as the detail and player screens encode it. */
    private static String encode(String path) throws Exception {
        // URLEncoder also encodes '/' as %2F and a space as '+', so a whole file path or smb URL
        // becomes one path segment after the port.
        return URLEncoder.encode(path, "UTF-8");
    }

    private static HttpURLConnection get(String path, String range) throws Exception {
        // openConnection sends nothing yet; the request goes out on the first getResponseCode,
        // getHeaderField or getInputStream call.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8219/" + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        return c;
    }

    private static byte[] body(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
