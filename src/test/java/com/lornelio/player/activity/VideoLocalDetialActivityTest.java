package com.lornelio.player.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelio.player.R;
import com.lornelio.player.TestSupport;
import com.lornelio.player.bean.LocalVideoInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static com.lornelio.player.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen as the video lists open it (extra "videoname", a LocalVideoInfo). */
@RunWith(RobolectricTestRunner.class)
public class VideoLocalDetialActivityTest {

    /**
     * Two genres, so the screen's ", " join is checked; two actors, of whom only the first (马修) is
     * expected under 主演; a runtime of 169, shown as 169.0; and a rating of 7.3, which the star
     * bands turn into three full stars and a half ("***+-").
     */
    private static final String NFO = "<movie><title>Interstellar</title><rating>7.3</rating>"
            + "<runtime>169</runtime><plot>穿越虫洞</plot><genre>科幻</genre><genre>冒险</genre>"
            + "<director>诺兰</director><actor><name>马修</name><role>库珀</role></actor>"
            + "<actor><name>安妮</name></actor><country>美国</country></movie>";

    /**
     * Each test gets its own folder, so an info.txt or .nfo written by one test is never picked up
     * by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Resets the database before each test, so no state stored by an earlier test carries
        // over.
        TestSupport.resetDatabase();
    }

    /** A local video with its .nfo and poster: every field, the stars, and play → VideoViewActivity type 2. */
    @Test
    public void localNfoIsShownAndPlayStartsThePlayer() throws Exception {
        // The content holds no 1905 header and there is no .aria2 mark beside it, so play is
        // expected to take the plain route, type 2.
        File video = write(tmp.getRoot(), "星际穿越.mkv", "plain video");
        write(tmp.getRoot(), "星际穿越.nfo", NFO);
        poster(new File(tmp.getRoot(), "星际穿越.jpg"));
        VideoLocalDetialActivity detail = open("星际穿越.mkv", video.getPath());

        // The title is the file name without its extension, and the labels use the ":" form of the
        // .nfo layout.
        assertEquals("星际穿越", text(detail, R.id.tv_title));
        assertEquals("导演:诺兰", text(detail, R.id.tv_daoyan));
        assertEquals("主演:马修", text(detail, R.id.tv_zhuyan));
        assertEquals("类型:科幻, 冒险", text(detail, R.id.tv_leixing));
        assertEquals("时长:169.0", text(detail, R.id.tv_shichang));
        assertEquals("地区:[美国]", text(detail, R.id.tv_area));
        assertEquals("详情:穿越虫洞", text(detail, R.id.tv_xiangqing));
        assertEquals("评分:7.3", text(detail, R.id.tv_socer));
        assertEquals("***+-", stars(detail));
        // Only the path handed to Glide is compared here, not a decoded bitmap.
        assertEquals(new File(tmp.getRoot(), "星际穿越.jpg").getPath(), glidePoster(detail));
        assertEquals(R.mipmap.ic_play, resId(detail.findViewById(R.id.img_play_action)));

        detail.findViewById(R.id.img_play_action_focus).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("path"));
        assertEquals(2, play.getIntExtra("type", -1));
    }

    /** info.txt beside a local video; then the score's bands: [0,2) half, each 2 more a full star, 10+ and text none. */
    @Test
    public void infoTxtIsShownWithTheStarBandsOfItsScore() throws Exception {
        File video = write(tmp.getRoot(), "movie.mkv", "plain video");
        // In the info.txt case the poster is the playpic.jpg that the JSON's "pic" names, not a
        // file named after the video.
        poster(new File(tmp.getRoot(), "playpic.jpg"));
        write(tmp.getRoot(), "info.txt", info("5"));
        VideoLocalDetialActivity detail = open("movie.mkv", video.getPath());
        // The title is "movie", the file name, even though the JSON's name field differs, and the
        // labels use the "：" form of the info.txt layout.
        assertEquals("movie", text(detail, R.id.tv_title));
        assertEquals("导演：张艺谋", text(detail, R.id.tv_daoyan));
        assertEquals("演员：巩俐", text(detail, R.id.tv_zhuyan));
        assertEquals("类型：武侠,动作", text(detail, R.id.tv_leixing));
        // The expected 90 agrees with the JSON duration 5430 read as seconds: 5430 / 60 = 90.5,
        // shown without the fraction.
        assertEquals("时长：90分钟", text(detail, R.id.tv_shichang));
        assertEquals("2002大陆上映", text(detail, R.id.tv_area));
        assertEquals("简介：刺秦", text(detail, R.id.tv_xiangqing));
        assertEquals("评分：5", text(detail, R.id.tv_socer));
        assertEquals(new File(tmp.getRoot(), "playpic.jpg").getPath(), glidePoster(detail));

        // Pairs of score and expected stars. For example, 6 gives three full stars and a half, and
        // 9.9 gives four and a half; 10 and a non-numeric score give no stars at all.
        String[][] bands = {{"0", "+----"}, {"1.9", "+----"}, {"2", "*+---"}, {"4", "**+--"}, {"6", "***+-"},
                {"8", "****+"}, {"9.9", "****+"}, {"10", "-----"}, {"暂无", "-----"}};
        for (String[] band : bands) {
            write(tmp.getRoot(), "info.txt", info(band[0]));
            // The screen is reopened for each score, and the score is put in the message so that a
            // failure names its band.
            assertEquals("score " + band[0], band[1], stars(open("movie.mkv", video.getPath())));
        }
    }

    /** An SMB video of the peer: its info.txt and playpic.jpg over SMB; play goes through the proxy on 8219. */
    @Test
    public void smbInfoTxtIsShownAndPlayGoesThroughTheProxy() throws Exception {
        File dir = TestSupport.videosShareDir("hplay-detail");
        write(dir, "movie.mkv", "plain video");
        write(dir, "info.txt", info("8.6"));
        poster(new File(dir, "playpic.jpg"));
        String smb = "smb://127.0.0.1/videos/hplay-detail/movie.mkv";
        VideoLocalDetialActivity detail = open("movie.mkv", smb);

        // open() only waited for the title. The director text and the poster bitmap are filled
        // later for an SMB path, so the test waits for both before asserting.
        waitUntil(() -> text(detail, R.id.tv_daoyan).length() > 0
                && ((ImageView) detail.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable, 15000, 0);
        assertEquals("movie", text(detail, R.id.tv_title));
        assertEquals("导演：张艺谋", text(detail, R.id.tv_daoyan));
        assertEquals("2002大陆上映", text(detail, R.id.tv_area));
        assertEquals("评分：8.6", text(detail, R.id.tv_socer));
        assertEquals("****+", stars(detail));
        // A red pixel shows that the poster bytes read over SMB were decoded, not just that a path
        // was handed on.
        assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.image)).getDrawable())
                .getBitmap().getPixel(1, 1));

        // The test clicks only once the play icon is set, and started() polls because the player
        // intent for an SMB path can be started after the click returns.
        waitUntil(() -> resId(detail.findViewById(R.id.img_play_action)) == R.mipmap.ic_play, 15000, 0);
        detail.findViewById(R.id.img_play_action_focus).performClick();
        Intent play = started(detail);
        // The whole SMB URL is URL-encoded after the proxy's host and port, with no further
        // prefix.
        assertEquals("http://127.0.0.1:8219/" + URLEncoder.encode(smb, "UTF-8"), play.getStringExtra("path"));
        assertEquals(2, play.getIntExtra("type", -1));
    }

    /** A .aria2 mark beside the video (local or SMB): the cannot-play icon, a toast on click, no player. */
    @Test
    public void anAria2MarkMeansCannotPlay() throws Exception {
        File video = write(tmp.getRoot(), "movie.mkv", "half downloaded");
        // An empty .aria2 file beside the video is the whole mark; its content does not matter.
        write(tmp.getRoot(), "movie.mkv.aria2", "");
        write(tmp.getRoot(), "info.txt", info("5"));
        File dir = TestSupport.videosShareDir("hplay-aria2");
        write(dir, "movie.mkv", "half downloaded");
        write(dir, "movie.mkv.aria2", "");
        write(dir, "info.txt", info("5"));

        // The same checks run for a local path and an SMB path, each with its own mark.
        for (String path : new String[]{video.getPath(), "smb://127.0.0.1/videos/hplay-aria2/movie.mkv"}) {
            VideoLocalDetialActivity detail = open("movie.mkv", path);
            waitUntil(() -> resId(detail.findViewById(R.id.img_play_action)) == R.mipmap.ic_cannot_play, 15000, 0);
            detail.findViewById(R.id.img_play_action_focus).performClick();
            // Runs the queued main-thread work so that the toast from the click is shown before it
            // is read.
            shadowOf(getMainLooper()).idle();
            assertEquals("视频未下载完，无法观看", ShadowToast.getTextOfLatestToast());
            // Gives any late start half a second and idles again, so that the null check also
            // covers a player started after a delay.
            Thread.sleep(500);
            shadowOf(getMainLooper()).idle();
            assertNull(shadowOf(detail).getNextStartedActivity());
            // Clears the toast so that the second pass of the loop asserts on its own toast and
            // not on the first one.
            ShadowToast.reset();
        }
    }

    /** A header holding "1905" takes the DRM route (type 0): a local file through /1096, an SMB file as such. */
    @Test
    public void aHeaderHolding1905TakesTheDrmRoute() throws Exception {
        TestSupport.setDeviceIp("127.0.0.1");
        // The content holds "1905", which sends this file down the DRM route.
        File video = write(tmp.getRoot(), "movie.ts", "FTX1905 encrypted");
        VideoLocalDetialActivity detail = open("movie.ts", video.getPath());
        detail.findViewById(R.id.img_play_action_focus).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        // A local file goes through the proxy's /1096 prefix, followed by its URL-encoded path,
        // with type 0.
        assertEquals("http://127.0.0.1:8219/1096" + URLEncoder.encode(video.getPath(), "UTF-8"),
                play.getStringExtra("path"));
        assertEquals(0, play.getIntExtra("type", -1));

        write(TestSupport.videosShareDir("hplay-1905"), "movie.ts", "FTX1905 encrypted");
        String smb = "smb://127.0.0.1/videos/hplay-1905/movie.ts";
        VideoLocalDetialActivity smbDetail = open("movie.ts", smb);
        waitUntil(() -> resId(smbDetail.findViewById(R.id.img_play_action)) == R.mipmap.ic_play, 15000, 0);
        smbDetail.findViewById(R.id.img_play_action_focus).performClick();
        play = started(smbDetail);
        assertEquals("http://127.0.0.1:8219/" + URLEncoder.encode(smb, "UTF-8"), play.getStringExtra("path"));
        assertEquals(0, play.getIntExtra("type", -1));
    }

    /**
     * The poster path is left empty so that the screen has to find the poster itself, beside the
     * video.
     */
    private static VideoLocalDetialActivity open(String name, String path) throws Exception {
        LocalVideoInfo video = new LocalVideoInfo();
        video.name = name;
        video.path = path;
        video.pic = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoLocalDetialActivity.class)
                .putExtra(VideoLocalDetialActivity.VIDEO_INFO, video);
        VideoLocalDetialActivity detail = Robolectric.buildActivity(VideoLocalDetialActivity.class, intent)
                .setup().get();
        // Polls until the title shows, so a test can read the screen even when its data is loaded
        // off the main thread.
        waitUntil(() -> text(detail, R.id.tv_title).length() > 0, 15000, 0);
        return detail;
    }

    /**
     * Only the score varies. The JSON's "pic" names playpic.jpg, the file that the tests write as
     * the poster.
     */
    private static String info(String score) {
        return "{\"name\":\"英雄\",\"pic\":\"playpic.jpg\",\"director\":\"张艺谋\",\"playactor\":\"巩俐\","
                + "\"second_cate\":\"武侠,动作\",\"duration\":5430,\"year\":\"2002\",\"area\":\"大陆\","
                + "\"introduction\":\"刺秦\",\"douban_score\":\"" + score + "\"}";
    }

    private static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** A small all-red PNG. */
    private static void poster(File f) throws Exception {
        // 6 by 9 pixels, all red, which is the colour the SMB tests check at pixel (1, 1).
        BufferedImage img = new BufferedImage(6, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 9; y++) {
                img.setRGB(x, y, 0xFF0000);
            }
        }
        // PNG bytes are written under whatever name the caller gives, including .jpg names.
        ImageIO.write(img, "png", f);
    }

    /** The poster the screen hands to Glide (decoding it is Glide's business). */
    private static String glidePoster(VideoLocalDetialActivity detail) {
        // Reads the private "model" field of the object that Glide leaves as the view's tag; the
        // tests compare this against the poster file's path.
        return ReflectionHelpers.getField(detail.findViewById(R.id.image).getTag(), "model");
    }

    /** The five stars: '*' full (star_shi), '+' half (star_helf), '-' none. */
    private static String stars(VideoLocalDetialActivity detail) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
            int res = resId(detail.findViewById(id));
            // Any other resource, or no drawable at all (id 0), counts as no star.
            s.append(res == R.mipmap.star_shi ? '*' : res == R.mipmap.star_helf ? '+' : '-');
        }
        return s.toString();
    }

    private static int resId(android.view.View view) {
        Drawable d = ((ImageView) view).getDrawable();
        // Robolectric's shadow reports the resource id the drawable was created from. A view with
        // no drawable gives 0, which matches no icon.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static String text(VideoLocalDetialActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static Intent started(VideoLocalDetialActivity detail) throws Exception {
        Intent[] next = new Intent[1];
        // The lambda cannot assign to a local variable, so the started intent is kept in a
        // one-slot array.
        waitUntil(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null, 15000, 0);
        return next[0];
    }

    /** A local .nfo with no actor shows its other fields; one that does not parse (a text rating) still opens the screen. */
    @Test
    public void aLocalNfoWithoutActorOrUnparsableStillOpens() throws Exception {
        File video = write(tmp.getRoot(), "星际穿越.mkv", "plain video");
        // The lazy pattern removes each actor element and leaves the other fields, so 主演 is
        // expected to stay empty.
        write(tmp.getRoot(), "星际穿越.nfo", NFO.replaceAll("<actor>.*?</actor>", ""));
        VideoLocalDetialActivity detail = open("星际穿越.mkv", video.getPath());
        assertEquals("导演:诺兰", text(detail, R.id.tv_daoyan));
        assertEquals("主演:", text(detail, R.id.tv_zhuyan));

        // A rating that is not a number makes the .nfo fail to parse. The screen is still expected
        // to open, with its title and the play icon.
        write(tmp.getRoot(), "星际穿越.nfo", NFO.replace("7.3", "暂无"));
        detail = open("星际穿越.mkv", video.getPath());
        assertEquals("星际穿越", text(detail, R.id.tv_title));
        assertEquals(R.mipmap.ic_play, resId(detail.findViewById(R.id.img_play_action)));
    }

    /** An SMB video with its .nfo: the poster beside it is read over SMB. */
    @Test
    public void smbNfoShowsThePosterBesideIt() throws Exception {
        File dir = TestSupport.videosShareDir("hplay-nfo");
        write(dir, "movie.mkv", "plain video");
        write(dir, "movie.nfo", NFO);
        poster(new File(dir, "movie.jpg"));
        VideoLocalDetialActivity detail = open("movie.mkv", "smb://127.0.0.1/videos/hplay-nfo/movie.mkv");
        // Waiting for the actor text shows that the .nfo was read over SMB before the test looks
        // at the poster.
        waitUntil(() -> text(detail, R.id.tv_zhuyan).equals("主演:马修"), 15000, 0);
        // The poster beside the video, movie.jpg, is read over SMB and is expected to end up
        // decoded as a red bitmap.
        waitUntil(() -> ((ImageView) detail.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable, 15000, 0);
        assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.image)).getDrawable())
                .getBitmap().getPixel(1, 1));
    }
}
