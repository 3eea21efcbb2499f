/*
 * Runs one Robolectric test as a command-line program. main passes an optional port through a
 * system property to start(), which starts IptvServer on that port, stores its loopback URL as the
 * app's base URL, brings up LoginActivity, prints the texts on screen and renders the window to
 * target/screen.png. The server is stopped in a finally block, so the port is freed even when a
 * step throws.
 */
package com.brivetor.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.server.IptvServer;
import com.brivetor.media.util.SharedpreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (Android here is Robolectric). Starts the backend stand-in,
 * points the app at it, launches the launcher activity, prints the screen's texts and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class Launcher {

    /**
     * The first argument, if any, overrides the port. JUnitCore then runs start() under the
     * class's Robolectric runner, prints each failure's stack trace, and exits with 0 only when
     * the run succeeded.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("launcher.port", args[0]);
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Defaults to 8080 when main got no argument; a non-numeric value makes parseInt throw
        // before any server starts.
        int port = Integer.parseInt(System.getProperty("launcher.port", "8080"));
        HttpServer server = IptvServer.start(port);
        try {
            // Written before the activity is built so the app finds this base URL when it starts;
            // the port must match the one the server listens on.
            SharedpreferencesUtil.write(RuntimeEnvironment.getApplication(), SharedpreferencesUtil.KEY_IPTV_INFO,
                    SharedpreferencesUtil.VALUE_BASE_URL, "http://127.0.0.1:" + port + "/");
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Runs the tasks the activity posted to the main looper during setup, so their effects
            // are on screen before it is read.
            shadowOf(getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            // The size is that of the laid-out decor view, which the w960dp-h540dp-land qualifier
            // shapes; NATIVE graphics mode makes the draw below produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist under the working directory, or the
            // FileOutputStream constructor throws.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        } finally {
            server.stop(0);
        }
    }

    /**
     * Walks the tree depth first and skips a view that is not VISIBLE together with all its
     * children. A TextView with empty text prints its hint in parentheses instead, which reads
     * "(null)" when it has no hint.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "(" + textView.getHint() + ")";
            System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
