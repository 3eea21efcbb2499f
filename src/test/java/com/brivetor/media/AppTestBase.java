package com.brivetor.media;

import android.app.Application;

import com.brivetor.media.application.TvApplication;
import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.server.IptvServer;
import com.brivetor.media.util.SharedpreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the backend stand-in on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HttpServer server;
    protected String base;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port.
        server = IptvServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        app = RuntimeEnvironment.getApplication();
        // Stored before any activity starts, so the app sends its requests to this server.
        SharedpreferencesUtil.write(app, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_BASE_URL, base);
    }

    @After
    public void stopBackend() {
        // lets ButterKnife re-enable clicks (a posted message) before the next test
        shadowOf(getMainLooper()).idle();
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Waits at most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            // Gives worker threads time to finish between looper runs.
            Thread.sleep(10);
        }
    }

    /** Logs in with the demo account the way the app does at start (saved account → auto login). */
    protected void login() throws Exception {
        // With a saved account and password, LoginActivity logs in by itself; isInit turns true
        // once channels and home data are loaded.
        SharedpreferencesUtil.write(app, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_ACCOUNT, "demo");
        SharedpreferencesUtil.write(app, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_PASSWORD, "123456");
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil(() -> TvApplication.getInstance().isInit());
    }
}
