/*
 * Opens single screens with chosen intent extras and checks what they show, store or send:
 * settings toggles written to preferences, the app picker's limit and the list it posts on the
 * EventBus, the launchable app list and the movie list. Installed apps come from HomeTest.install,
 * and movie data comes from the server behind the inherited base URL.
 */
package com.brivetor.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brivetor.media.application.TvApplication;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.VideoTvBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.view.customer.*;
import com.brivetor.media.mvp.view.movie.MovieActivity;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.mvp.view.setting.SettingActivity;
import com.brivetor.media.net.util.GsonFormatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static com.brivetor.media.util.SharedpreferencesUtil.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    /**
     * Holds only the latest EventBusBean delivered while registered, so a test sees the last event
     * posted during that window.
     */
    public static class Events {
        EventBusBean last;

        @Subscribe
        public void on(EventBusBean e) {
            last = e;
        }
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass replaces any component already on the intent, so callers pass only extras.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    private boolean pref(String key) {
        // Defaults to true, so an absent key reads as on; the asserts below prove that a write
        // happened only where they expect false.
        return readBoolean(app, KEY_IPTV_INFO, key, true);
    }

    /**
     * A video-type menu entry whose url field carries the category id given here.
     */
    private static HomeMenuBean.Menu video(String name, String category) {
        HomeMenuBean.Menu m = new HomeMenuBean.Menu();
        m.setType("video");
        m.setName(name);
        m.setUrl(category);
        return m;
    }

    @Test
    public void settingsCheckBoxesWritePreferencesAndRowsFollowExtras() {
        Activity s = start(SettingActivity.class, new Intent().putExtra("setting", "true")
                .putExtra("user", "false").putExtra("live", "true"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_system_setting).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.tv_account).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ly_live).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.tv_expires).getVisibility());
        s.findViewById(R.id.cb_auto_start).performClick();
        assertFalse(pref(VALUE_LIVE_AUTO_START));
        assertTrue(pref(VALUE_LAUNCH_HOME));
        s.findViewById(R.id.cb_launch_home).performClick();
        assertFalse(pref(VALUE_LAUNCH_HOME));
    }

    @Test
    public void customAppsKeepToTheLimitAndPostTheChoiceOnBack() {
        HomeTest.install(app, "com.example.a", "应用A");
        HomeTest.install(app, "com.example.b", "应用B");
        HomeTest.install(app, "com.example.c", "应用C");
        CustomActivity c = start(CustomActivity.class, new Intent()
                .putExtra("customjson", "[\"com.example.a\"]").putExtra("customCount", 2));
        ListView lv = c.findViewById(R.id.lv_apps);
        assertTrue(lv.isItemChecked(0));
        shadowOf(lv).performItemClick(1);
        shadowOf(lv).performItemClick(2);
        assertEquals("最多只能选择2个应用", ShadowToast.getTextOfLatestToast());
        assertFalse(lv.isItemChecked(2));
        Events events = new Events();
        // Registered only around onBackPressed, so the subscriber catches just the event that back
        // posts.
        EventBus.getDefault().register(events);
        c.onBackPressed();
        EventBus.getDefault().unregister(events);
        assertEquals(200, events.last.getType());
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), events.last.getObj());
        assertTrue(c.isFinishing());
    }

    @Test
    public void allAppsListsLaunchableAppsAndOpensOne() {
        HomeTest.install(app, "com.example.a", "应用A");
        MoreAppsActivity m = start(MoreAppsActivity.class, new Intent());
        ListView lv = m.findViewById(R.id.lv_apps);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("应用A", lv.getAdapter().getItem(0));
        shadowOf(lv).performItemClick(0);
        assertEquals(new ComponentName("com.example.a", "com.example.a.Main"), shadowOf(m).getNextStartedActivity().getComponent());
    }

    @Test
    public void movieClickPlaysItsFirstEpisodeAsVideo() throws Exception {
        MovieActivity m = start(MovieActivity.class, new Intent()
                .putExtra("menus", new ArrayList<>(Arrays.asList(video("电影", "1"), video("电视剧", "2")))));
        ListView lv = m.findViewById(R.id.lv_movie);
        waitUntil(() -> lv.getAdapter().getCount() > 0);
        assertEquals("星空之旅", lv.getAdapter().getItem(0));
        shadowOf(lv).performItemClick(0);
        assertEquals(PlayerActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PlayType.PLAY_TYPE_VIDEO, TvApplication.getInstance().getPlayType());
        VideoTvBean played = (VideoTvBean) GsonFormatUtil.formatJson(TvApplication.getInstance().getLastPlayInfoJson(), VideoTvBean.class);
        assertEquals("正片", played.getCount());
        assertEquals(base + "media/movie.m3u8", played.getUrl());
    }
}
