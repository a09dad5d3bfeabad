package com.lornelio.player.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.lornelio.player.TestSupport;
import com.quarolix.udrm.util.LibMediaPlayer;
import com.quarolix.udrm.util.UDRMPlaylistProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screen with the extras the detail screen sends ("path", "type"). */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    private static final String SMB_URL = "http://127.0.0.1:8219/smb%3A%2F%2F127.0.0.1%2Fvideos%2Fmovie.mkv";
    private static final String LOCAL_URL = "http://127.0.0.1:8219/1096%2Ftmp%2Fmovie.ts";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    /** Type 2 (plain): the path goes as it is to the external player (ACTION_VIEW video/*) and the screen closes. */
    @Test
    public void plainVideoIsHandedToTheExternalPlayer() {
        for (String path : new String[]{SMB_URL, "/storage/usb/movie.mkv"}) {
            VideoViewActivity player = open(path, 2);
            Intent view = shadowOf(player).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(path, view.getDataString());
            assertEquals("video/*", view.getType());
            assertTrue(player.isFinishing());
        }
    }

    /** Type 0: the external player gets the DRM decoder's URL, on the port the decoder listens on, source = the path. */
    @Test
    public void drmVideoGoesThroughTheDecoder() throws Exception {
        VideoViewActivity player = open(LOCAL_URL, 0);
        Intent view = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        Matcher url = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/zqc\\.ts\\?key=[^&]*&clientid=[^&]*&source=(.*)")
                .matcher(view.getDataString());
        assertTrue(view.getDataString(), url.matches());
        assertEquals(LOCAL_URL, url.group(2));
        new Socket("127.0.0.1", Integer.parseInt(url.group(1))).close();
        assertTrue(player.isFinishing());
    }

    /** Type 1: the DRM agent keeps asking its licence server to bind the device, which it refuses: no player. */
    @Test
    public void drmAgentThatCannotBindStartsNoPlayer() throws Exception {
        VideoViewActivity player = open(LOCAL_URL, 1);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertNull(shadowOf(player).getNextStartedActivity());
        assertFalse(player.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("UDRMPlaylistProxy").stream()
                .anyMatch(log -> log.msg.startsWith("bindUdrmAgent")));
        stopBindingRetries();
    }

    /** No path, or no type: toast 播放错误！ and nothing is played. */
    @Test
    public void aMissingPathOrTypeIsAnError() {
        Intent[] intents = {player().putExtra("type", 2), player().putExtra("path", SMB_URL)};
        for (Intent intent : intents) {
            ShadowToast.reset();
            VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
            assertEquals("播放错误！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(player).getNextStartedActivity());
        }
    }

    /**
     * Back twice within 5 s leaves; the first back only tells so, and after 5 s it counts again as a first.
     * (Left/right seek is not tested: the controller is attached only to a prepared media player.)
     */
    @Test
    public void backTwiceLeaves() {
        VideoViewActivity player = open("/storage/usb/trailer.mkv", 3);
        back(player);
        assertFalse(player.isFinishing());
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5100));
        back(player);
        assertFalse(player.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        back(player);
        assertTrue(player.isFinishing());
    }

    /** The DRM agent's media player keeps an error met while playing, or after stop: the completion that follows sets no ENDED. */
    @Test
    public void agentPlayerKeepsItsErrorOrStop() {
        LibMediaPlayer player = playingAgentPlayer();
        shadowOf(mediaPlayerOf(player)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(LibMediaPlayer.PLAY_STATE_ERROR, player.getPlayState());
        player = playingAgentPlayer();
        player.UDRMAgentOTTStop();
        shadowOf(mediaPlayerOf(player)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(LibMediaPlayer.PLAY_STATE_STOPPED, player.getPlayState());
    }

    /** The DRM agent's media player leaves buffering when it plays again after a stall, and then pauses. */
    @Test
    public void agentPlayerPlaysAgainAfterAStall() {
        LibMediaPlayer player = playingAgentPlayer();
        MediaPlayer media = mediaPlayerOf(player);
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(media, "mOnBufferingUpdateListener");
        player.pause();
        buffering.onBufferingUpdate(media, 40);
        assertEquals(LibMediaPlayer.PLAY_STATE_BUFRRING, player.getPlayState());
        player.start();
        buffering.onBufferingUpdate(media, 60);
        assertEquals(LibMediaPlayer.PLAY_STATE_PLAYING, player.getPlayState());
        player.UDRMAgentOTTPause();
        assertEquals(LibMediaPlayer.PLAY_STATE_PAUSED, player.getPlayState());
    }

    private static LibMediaPlayer playingAgentPlayer() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LOCAL_URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        LibMediaPlayer player = new LibMediaPlayer();
        player.UDRMAgentOTTStart("", "", "", "", LOCAL_URL, "", 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(LibMediaPlayer.PLAY_STATE_PLAYING, player.getPlayState());
        return player;
    }

    private static MediaPlayer mediaPlayerOf(LibMediaPlayer player) {
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    private static Intent player() {
        return new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class);
    }

    private static VideoViewActivity open(String path, int type) {
        Intent intent = player().putExtra(VideoViewActivity.PATH, path).putExtra(VideoViewActivity.TYPE, type);
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    private static void back(VideoViewActivity player) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * UDRMPlayService retries the binding forever (every 500 ms on a device; under Robolectric its
     * SystemClock.sleep does not wait, so the loop spins and moves the test clock). The test ends that
     * thread: without the agent's player instance its next bind throws.
     */
    private static void stopBindingRetries() throws Exception {
        Thread retrying = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().endsWith("UDRMPlayService")) {
                    retrying = t;
                }
            }
        }
        assertTrue("the agent's binding loop runs", retrying != null && retrying.isAlive());
        Object agent = ReflectionHelpers.getStaticField(UDRMPlaylistProxy.class, "sInstance");
        ReflectionHelpers.setStaticField(UDRMPlaylistProxy.class, "sInstance", null);
        retrying.join(10000);
        ReflectionHelpers.setStaticField(UDRMPlaylistProxy.class, "sInstance", agent);
        assertFalse(retrying.isAlive());
    }
}
