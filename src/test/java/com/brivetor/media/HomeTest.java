/*
 * Drives the login and home screens against the test backend under Robolectric. It checks login
 * outcomes, the menu order the backend sends, which screen each menu item or tile opens and with
 * which extras, and the sidebar layouts. It also checks that playback starts without optional
 * config, the app download, and the event that adds chosen apps to the menu. Helpers fill in and
 * submit the login form, build the home activity, and read or click the menu RecyclerView's items.
 */
package com.brivetor.media;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.app.newiptv.activity.VideoHomeActivity;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.bean.HomeConfigBean;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.mvp.view.customer.*;
import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.mvp.view.movie.MovieActivity;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.mvp.view.projection.ProjectionActivity;
import com.brivetor.media.mvp.view.setting.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static com.brivetor.media.util.SharedpreferencesUtil.*;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w960dp-h540dp-land")
public class HomeTest extends AppTestBase {

    /**
     * Registers a fake app with package pkg and a Main activity labelled label, behind a
     * MAIN/LAUNCHER intent filter, so that launcher queries on the shadow package manager return
     * it.
     */
    static void install(Application app, String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c).nonLocalizedLabel = label;
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(c, f);
    }

    /**
     * Fills in the account and password and clicks login, then returns at once; callers wait for
     * the result they expect.
     */
    private Activity typeAndLogin(String account, String password) {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    /**
     * Drops activities queued by earlier steps such as login, so they cannot be mistaken for ones
     * the home screen starts; idling runs the work that home posts while starting up.
     */
    private VideoHomeActivity home() {
        shadowOf(app).clearNextStartedActivities();
        VideoHomeActivity h = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return h;
    }

    /**
     * findViewHolderForAdapterPosition only finds holders for rows that are laid out, so this
     * relies on every menu item fitting on the configured screen.
     */
    private static View item(VideoHomeActivity h, int i) {
        return ((RecyclerView) h.findViewById(R.id.rv_menu)).findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> menuNames(VideoHomeActivity h) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) h.findViewById(R.id.rv_menu)).getAdapter().getItemCount(); i++) {
            names.add(((TextView) item(h, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the intent started by the click, or null if none was started.
     */
    private static Intent click(VideoHomeActivity h, int i) {
        item(h, i).performClick();
        return shadowOf(h).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void loginOpensHomeWithChannelsLoaded() throws Exception {
        Activity a = typeAndLogin("demo", "123456");
        // Login counts as finished once isInit holds; the channel list is then expected to have
        // six entries.
        waitUntil(() -> TvApplication.getInstance().isInit());
        assertOpens(VideoHomeActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals(6, TvApplication.getInstance().getChannelBeans().size());
    }

    @Test
    public void wrongPasswordShowsBackendMessage() throws Exception {
        // The toast shows the backend's reply text, and no screen is opened.
        Activity a = typeAndLogin("demo", "654321");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void emptyFieldShowsToastAndSendsNothing() throws Exception {
        AtomicInteger sent = new AtomicInteger();
        // Replaces the login handler with one that only counts requests, so any login request,
        // even a late one, shows up in sent.
        server.createContext("/api/login", ex -> { sent.incrementAndGet(); ex.close(); });
        typeAndLogin("demo", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // The toast is checked at once because validation happens before any request is made; the
        // pause and idle give a stray background request time to arrive before the count is read.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, sent.get());
    }

    @Test
    public void homeShowsBackendMenus() throws Exception {
        login();
        assertEquals(Arrays.asList("电视直播", "电影", "电视剧", "投屏", "应用下载", "自定义", "全部应用"), menuNames(home()));
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        login();
        VideoHomeActivity h = home();
        assertOpens(PlayerActivity.class, click(h, 0));
        // Item 2 is the TV series entry; it passes both video menus, here 电视剧 first and then 电影.
        Intent video = click(h, 2);
        assertOpens(MovieActivity.class, video);
        List<HomeMenuBean.Menu> menus = (List<HomeMenuBean.Menu>) video.getSerializableExtra("menus");
        assertEquals(2, menus.size());
        assertEquals("电视剧", menus.get(0).getName());
        assertEquals("电影", menus.get(1).getName());
        assertOpens(ProjectionActivity.class, click(h, 3));
        Intent custom = click(h, 5);
        assertOpens(CustomActivity.class, custom);
        assertEquals("[]", custom.getStringExtra("customjson"));
        assertEquals(3, custom.getIntExtra("customCount", 0));
        assertOpens(MoreAppsActivity.class, click(h, 6));
    }

    @Test
    public void settingsButtonPassesTheFourFlags() throws Exception {
        login();
        HomeConfigBean config = TvApplication.getInstance().getHomeConfigBean();
        // User and expires are set to false after login, so the extras can be seen to follow the
        // config while setting and live stay true.
        config.setUser("false");
        config.setExpires("false");
        VideoHomeActivity h = home();
        h.findViewById(R.id.iv_setting).performClick();
        shadowOf(getMainLooper()).idle(); // re-arms ButterKnife's click debounce
        Intent i = shadowOf(h).getNextStartedActivity();
        assertOpens(SettingActivity.class, i);
        // The extras are read in the order setting, user, live, expires.
        assertEquals(Arrays.asList("true", "false", "true", "false"), Arrays.asList(i.getStringExtra("setting"),
                i.getStringExtra("user"), i.getStringExtra("live"), i.getStringExtra("expires")));
    }

    @Test
    public void sidebarOfTwoShowsTilesOneAndThree() throws Exception {
        login();
        // The config is changed in memory after login, so home() reads the new sidebar value when
        // it builds the tiles.
        TvApplication.getInstance().getHomeConfigBean().getWindow().setSidebar("2");
        VideoHomeActivity h = home();
        assertEquals(View.VISIBLE, h.findViewById(R.id.rl_one).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.rl_two).getVisibility());
        assertEquals(View.VISIBLE, h.findViewById(R.id.rl_three).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.rl_four).getVisibility());
    }

    @Test
    public void sidebarOfThreeTileThreeActsOnEntryOne() throws Exception {
        login();
        TvApplication.getInstance().getHomeConfigBean().getWindow().setSidebar("3");
        home().findViewById(R.id.rl_three).performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void okOnFocusedVideoWindowOpensPlayer() throws Exception {
        login();
        // Outside touch mode, views can take focus, so the video window can hold focus for the key
        // events.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        VideoHomeActivity h = home();
        createSurface(h);
        // A full press needs both the down event and the up event.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            h.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
        }
        assertOpens(PlayerActivity.class, shadowOf(h).getNextStartedActivity());
    }

    private static void createSurface(VideoHomeActivity h) {
        SurfaceView surface = h.findViewById(R.id.wlsurfaceview);
        // The callbacks are copied first, so a callback that adds or removes callbacks during
        // surfaceCreated cannot disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(surface.getHolder());
        }
    }

    @Test
    public void homeWithoutWindowBackgroundOrMenusStartsAndPlaysChannel() throws Exception {
        login();
        // Synchronized because the server handler runs on its own thread while waitUntil reads the
        // list from the test thread.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // Records the requested path and answers 200 with length -1, which sends no response body.
        server.createContext("/media/live1.m3u8", ex -> { got.add(ex.getRequestURI().getPath()); ex.sendResponseHeaders(200, -1); ex.close(); });
        // Window, background and menus are removed after login, so home must cope with each being
        // null.
        TvApplication.getInstance().getHomeConfigBean().setWindow(null);
        TvApplication.getInstance().getHomeConfigBean().setBackground(null);
        TvApplication.getInstance().getHomeMenuBean().getData().setMenus(null);
        VideoHomeActivity h = home();
        assertEquals(0, ((RecyclerView) h.findViewById(R.id.rv_menu)).getAdapter().getItemCount());
        createSurface(h);
        // Playback is taken as started once the request for the stream reaches the server.
        waitUntil(() -> !got.isEmpty());
    }

    @Test
    public void downloadedApkStaysPrivateAndNotWorldWritable() throws Exception {
        login();
        Path apk = new File(app.getCacheDir(), "com.example.demoapp.apk").toPath();
        Files.write(apk, new byte[0]);
        // A world-writable file with the APK's name is placed in the cache first, so the test can
        // see that the download leaves others without write access.
        Files.setPosixFilePermissions(apk, PosixFilePermissions.fromString("rw-rw-rw-"));
        // Item 4 is the app download entry.
        item(home(), 4).performClick();
        waitUntil(() -> !Files.getPosixFilePermissions(apk).contains(PosixFilePermission.OTHERS_WRITE));
        // The downloaded file must match the stub APK served by the backend in size.
        assertEquals(Files.size(new File("stubs/server/data/apk/demo.apk").toPath()), Files.size(apk));
    }

    @Test
    public void event200PutsChosenAppsBeforeCustomAndAllApps() throws Exception {
        install(app, "com.example.a", "应用A");
        install(app, "com.example.b", "应用B");
        login();
        VideoHomeActivity h = home();
        // Event code 200 carries the chosen package names.
        EventBus.getDefault().post(new EventBusBean(200, Arrays.asList("com.example.b")));
        shadowOf(getMainLooper()).idle();
        // Chosen apps go after the backend menus and before the custom and all-apps entries, and
        // the choice is saved as a JSON array under cusapps.
        assertEquals(Arrays.asList("电视直播", "电影", "电视剧", "投屏", "应用下载", "应用B", "自定义", "全部应用"), menuNames(h));
        assertEquals("[\"com.example.b\"]", readString(app, KEY_IPTV_INFO, VALUE_CUSAPPS));
    }
}
