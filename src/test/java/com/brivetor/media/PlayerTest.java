/*
 * Drives PlayerActivity against the server and login helpers inherited from AppTestBase, and reads
 * the private playerManager field to see which stream is loaded. setUp pins the default time zone
 * so the server's programme guide has an ended, a current and a next programme, then logs in and
 * selects live play; resetZone undoes the zone after each test. Tests call key and result handlers
 * directly and advance the main looper's fake clock to cross the player's delays.
 */
package com.brivetor.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivetor.media.application.TvApplication;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.view.dialog.HistoryDialogActivity;
import com.brivetor.media.mvp.view.dialog.VideoExitDialogActivity;
import com.brivetor.media.mvp.view.movie.MovieActivity;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.mediaplayer.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {
    private PlayerActivity player;

    @Before
    public void setUp() throws Exception {
        // The stand-in EPG runs from today's 00:00: a zone where it is now about 12:30 gives ended,
        // current (早间新闻) and next (生活百科) programmes (offset kept within java.time's ±18 h).
        long off = (45000000 - System.currentTimeMillis() % 86400000) / 60000;
        // The sign is chosen separately and the hours and minutes come from the absolute value,
        // because % on a negative offset would give a negative minute field.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
        login();
        TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
    }

    @After
    public void resetZone() {
        // Passing null restores the JVM's original default zone, so later tests don't inherit the
        // shifted one.
        TimeZone.setDefault(null);
    }

    private void start() {
        player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
    }

    private String source() {
        // Reads the private playerManager field by reflection; its source is what these tests
        // treat as the stream now loaded.
        return ReflectionHelpers.<PlayerManager>getField(player, "playerManager").getSource();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void key(int code) {
        // Calls onKeyDown directly instead of dispatching the event, so only the activity's own
        // key handling runs, not that of the focused view.
        player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static void idle(long ms) {
        // Advances the fake clock and runs every main-looper task due within it, which is how the
        // player's delayed tuning and hiding fire without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void liveKeysTuneAfterDebounceAndUnknownNumberIsRefused() {
        start();
        assertEquals(base + "media/live1.m3u8", source());
        key(KeyEvent.KEYCODE_DPAD_DOWN); // before the first channel: nothing changes
        idle(800);
        assertEquals("1", text(R.id.tv_num));
        assertEquals(base + "media/live1.m3u8", source());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("2", text(R.id.tv_num));
        idle(750);
        assertEquals(base + "media/live1.m3u8", source());
        idle(50);
        assertEquals(base + "media/live2.m3u8", source());
        key(KeyEvent.KEYCODE_3);
        idle(1150);
        assertEquals(base + "media/live2.m3u8", source());
        idle(50);
        assertEquals(base + "media/live3.m3u8", source());
        assertEquals("体育频道", text(R.id.tv_name));
        key(KeyEvent.KEYCODE_9);
        idle(1200);
        assertEquals("节目号不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(base + "media/live3.m3u8", source());
    }

    @Test
    public void liveEpgShowsNowAndNext() throws Exception {
        start();
        waitUntil(() -> text(R.id.tv_now).startsWith("当前播放：早间新闻"));
        assertTrue(text(R.id.tv_after).startsWith("稍后播放：生活百科"));
    }

    @Test
    public void liveFailingStreamIsRetriedThenNextChannelPlays() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        server.createContext("/media/missing.m3u8", ex -> {
            fetches.incrementAndGet();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        TvApplication.getInstance().setTvNum(5);
        start();
        waitUntil(() -> {
            idle(1000);
            return source().endsWith("live6.m3u8");
        });
        assertEquals(5, fetches.get());
        assertEquals("6", text(R.id.tv_num));
    }

    @Test
    public void catchUpPlaysReviewAndSeeksThirtySecondsPerPress() throws Exception {
        start();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent asked = shadowOf(player).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(HistoryDialogActivity.class, asked).setup().get();
        ListView epg = dialog.findViewById(R.id.lv_epg);
        waitUntil(() -> epg.getAdapter() != null);
        epg.performItemClick(null, 0, 0); // 00:00, ended
        shadowOf(player).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(PlayType.PLAY_TYPE_LIVE_HISTORY, TvApplication.getInstance().getPlayType());
        assertTrue(source().startsWith(base + "media/review.m3u8?epg=ch1"));
        waitUntil(() -> text(R.id.tv_duration).equals("12:00"));
        key(KeyEvent.KEYCODE_DPAD_CENTER); // pause at 00:00: the clock stops
        idle(5000); // the bar hides
        View bar = player.findViewById(R.id.ly_time_info);
        assertEquals(View.GONE, bar.getVisibility());
        // The bar was hidden, so this first press only shows it and the clock still reads 00:00.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("00:00", text(R.id.tv_time));
        // Each of these presses seeks 30 s, so 90 s in all; after resuming, one more one-second
        // tick gives 01:31.
        for (int i = 0; i < 3; i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        idle(500); // the seek
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        idle(1000); // the next tick
        assertEquals("01:31", text(R.id.tv_time));
    }

    @Test
    public void vodNextEpisodeChosenEpisodeAndLastEpisodeToast() throws Exception {
        ArrayList<HomeMenuBean.Menu> menus = new ArrayList<>();
        menus.add(TvApplication.getInstance().getHomeMenuBean().getData().getMenus().get(2)); // 电视剧
        Activity movies = Robolectric.buildActivity(MovieActivity.class, new Intent().putExtra("menus", menus)).setup().get();
        ListView list = movies.findViewById(R.id.lv_movie);
        waitUntil(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        start();
        assertEquals(base + "media/vod1.m3u8", source());
        player.onBackPressed();
        Intent asked = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoExitDialogActivity.class.getName(), asked.getComponent().getClassName());
        Intent next = new Intent().putExtra("type", 257);
        shadowOf(player).receiveResult(asked, Activity.RESULT_OK, next);
        assertEquals(base + "media/vod2.m3u8", source());
        assertTrue(TvApplication.getInstance().getWatchedTvs("201").getPlayedCount().contains("第2集"));
        Activity dialog = Robolectric.buildActivity(VideoExitDialogActivity.class, asked).setup().get();
        ((ListView) dialog.findViewById(R.id.lv_episode)).performItemClick(null, 2, 2);
        Intent chosen = shadowOf(dialog).getResultIntent();
        assertEquals(259, chosen.getIntExtra("type", 0));
        shadowOf(player).receiveResult(asked, shadowOf(dialog).getResultCode(), chosen);
        assertEquals(base + "media/vod3.m3u8", source());
        shadowOf(player).receiveResult(asked, Activity.RESULT_OK, next);
        assertEquals("已经是最后一集了", ShadowToast.getTextOfLatestToast());
        assertEquals(base + "media/vod3.m3u8", source());
    }

    @Test
    public void liveBackAsksThenGoesHome() {
        start();
        player.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_exit).performClick();
        assertFalse(exit.isShowing());
        assertTrue(shadowOf(player).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(player.isFinishing());
    }
}
