/*
 * Exercises the voice-control entry points and the boot receiver: an AIDL service bound
 * in-process, a service driven by a start command, and the ACTION_BOOT_COMPLETED broadcast. An
 * Events subscriber collects every EventBusBean posted during a test, and activity starts are read
 * from the application's shadow queue.
 */
package com.brivetor.media;

import android.content.Intent;

import com.app.newiptv.activity.VideoHomeActivity;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.service.XfVoiceService;
import com.brivetor.media.service.XjTvVoiceService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VoiceAndBootTest extends AppTestBase {
    public static class Events {
        public final List<EventBusBean> got = new ArrayList<>();

        @Subscribe
        public void on(EventBusBean e) {
            got.add(e);
        }
    }

    private final Events events = new Events();

    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    /** Exactly one event of that type and value was posted since the last check. */
    private void assertEvent(int type, Object obj) {
        assertEquals(1, events.got.size());
        assertEquals(type, events.got.get(0).getType());
        assertEquals(obj, events.got.get(0).getObj());
        events.got.clear();
    }

    private String startedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Null when the queue is empty, which lets the tests assert that nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aidlVoiceServiceSwitchesByNameAndListsChannels() throws Exception {
        login();
        // Activities started and events posted during login are cleared, so the asserts count only
        // what the voice calls cause.
        shadowOf(app).clearNextStartedActivities();
        events.got.clear();
        IXjIptvAidlVoiceControlInterface voice = IXjIptvAidlVoiceControlInterface.Stub.asInterface(
                Robolectric.buildService(XjTvVoiceService.class).create().get().onBind(new Intent()));
        voice.switchChannelByName("新闻频道");
        assertEvent(302, 2);
        assertEquals(2, TvApplication.getInstance().getVoiceNum());
        assertEquals(PlayerActivity.class.getName(), startedActivity());
        voice.switchChannelByName("没有的频道");
        assertEvent(304, "没有的频道");
        assertNull(startedActivity());
        List<XjTvChannel> list = voice.getPersonList();
        assertEquals(6, list.size());
        assertEquals(4, list.get(3).getNum());
        assertEquals("电影频道", list.get(3).getName());
    }

    @Test
    public void xiriVoiceNumberCommandOpensPlayerOnThatChannel() {
        // The service reads the command and number from the intent's extras. startCommand after
        // create delivers the intent and must give the same 302 event, voice number and player
        // start as a lookup by name.
        Intent intent = new Intent(app, XfVoiceService.class).putExtra("command", "num").putExtra("num", 3);
        Robolectric.buildService(XfVoiceService.class, intent).create().startCommand(0, 1);
        assertEvent(302, 3);
        assertEquals(3, TvApplication.getInstance().getVoiceNum());
        assertEquals(PlayerActivity.class.getName(), startedActivity());
    }

    @Test
    public void bootOpensHomeAfterFiveSecondsUnlessAppStarted() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(startedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(VideoHomeActivity.class.getName(), startedActivity());

        Robolectric.buildActivity(LoginActivity.class).create();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(startedActivity());
    }
}
