/*
 * Checks the helpers that resolve a stream URL through a script, the UrlFetch decryption, signing
 * and HTTP calls, and file downloads, plus a live channel whose stream comes from a script.
 * Callbacks and server handlers append to the got list; tests poll it with waitUntil and then read
 * it in order. JUnit makes a new instance for each test, so each test starts with an empty list.
 */
package com.brivetor.media;

import com.brivetor.media.application.TvApplication;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.net.js.UrlFetch;
import com.brivetor.media.util.DownloadUtil;
import com.brivetor.media.util.P2pUtil;
import com.brivetor.mediaplayer.CUSJScriptResultBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ScriptAndDownloadTest extends AppTestBase {
    /**
     * Synchronized because server handlers, and possibly listener callbacks, add to it from
     * threads other than the test thread.
     */
    private final List<Object> got = Collections.synchronizedList(new ArrayList<>());

    private void runScript(String id) throws Exception {
        // A success adds the bean and a failure adds its message string, so the element type shows
        // which callback ran.
        P2pUtil.parseStreamUrlByScript(id, "4", new P2pUtil.JScriptListener() {
            @Override
            public void onSuccess(CUSJScriptResultBean bean) {
                got.add(bean);
            }

            @Override
            public void onFail(String msg) {
                got.add(msg);
            }
        });
        waitUntil(() -> !got.isEmpty());
    }

    @Test
    public void scriptGivesStreamAndHeartbeatOrFails() throws Exception {
        runScript("demo");
        CUSJScriptResultBean bean = (CUSJScriptResultBean) got.remove(0);
        assertEquals(base + "media/4.m3u8", bean.getURL());
        assertEquals("IptvBox/1.0", bean.getUA());
        assertEquals(base, bean.getREFERER());
        assertEquals(base + "api/heartbeat?id=4", bean.getHeartbeat().getUrl());
        assertEquals(30000, bean.getHeartbeat().getInterval());
        runScript("nosuch");
        assertTrue(got.get(0) instanceof String);
    }

    @Test
    public void scriptChannelPlaysResolvedStreamAndSendsHeartbeat() throws Exception {
        login();
        server.createContext("/media/4.m3u8", ex -> {
            got.add("play " + ex.getRequestHeaders().getFirst("User-Agent") + " " + ex.getRequestHeaders().getFirst("Referer"));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.createContext("/api/heartbeat", ex -> {
            got.add("beat " + ex.getRequestHeaders().getFirst("X-Channel"));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
        TvApplication.getInstance().setTvNum(4);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        // the player fetches the script's stream with its UA and Referer, and the heartbeat carries its header
        waitUntil(() -> got.contains("play IptvBox/1.0 " + base) && got.contains("beat 4"));
        player.destroy();
    }

    private static byte[] bytes16(String s) {
        // Zero-pads or truncates the UTF-8 bytes to exactly 16, the AES-128 key and IV length.
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 16);
    }

    /**
     * Produces Base64 AES/CBC/PKCS5 ciphertext for UrlFetch to decrypt.
     */
    private static String encrypt(String text, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void urlFetchDecryptsSignsAndFetches() throws Exception {
        // key = first 8 of data + last 8 of t without its last 3 digits; iv = last 8 of data + first 8 of it
        String data = "abcdefghijklmnopqrst";
        // Following the rule above, t = 1712345678901 becomes 1712345678 once its last 3 digits
        // are dropped. The key is "abcdefgh" plus the last 8 digits "12345678"; the IV is
        // "mnopqrst" plus the first 8 digits "17123456".
        String sign = encrypt("频道地址", bytes16("abcdefgh" + "12345678"), bytes16("mnopqrst" + "17123456"));
        assertEquals("频道地址", UrlFetch.decode(data, 1712345678901L, sign));
        // With t = 0, decode returns an empty string instead of throwing.
        assertEquals("", UrlFetch.decode(data, 0, sign));

        String secret = encrypt("明文", bytes16("0123456789abcdef"), bytes16("fedcba9876543210"));
        assertEquals("明文", UrlFetch.aesDecrypt(secret, "0123456789abcdef", "fedcba9876543210"));
        // A key that is not 16 bytes long ("short" has 5) makes aesDecrypt return its input
        // unchanged.
        assertEquals(secret, UrlFetch.aesDecrypt(secret, "short", "fedcba9876543210"));

        // RFC 4231 test case 2
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=",
                UrlFetch.hmacSha256Base64("what do ya want for nothing?", "Jefe"));

        // Both requests go to the server's stream API. Port 1 on loopback normally refuses
        // connections, and there httpGet and httpPost return null instead of throwing.
        assertTrue(UrlFetch.httpGet(base + "api/stream?id=7", null).contains("media/7.m3u8"));
        assertTrue(UrlFetch.httpPost(base + "api/stream?id=8", null, "{}").contains("media/8.m3u8"));
        assertNull(UrlFetch.httpGet("http://127.0.0.1:1/", null));
        assertNull(UrlFetch.httpPost("http://127.0.0.1:1/", null, "{}"));
    }

    private void download(String url, File file) throws Exception {
        // Success, failure and each progress value are appended to got, and the wait ends at the
        // first of success or failure.
        new DownloadUtil().download(url, file.getPath(), 0, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                got.add("success");
            }

            @Override
            public void onDownloading(int progress) {
                got.add(progress);
            }

            @Override
            public void onDownloadFailed() {
                got.add("failed");
            }
        });
        waitUntil(() -> got.contains("success") || got.contains("failed"));
    }

    @Test
    public void downloadReportsProgressToHundredOnceThenSuccessOr404Fails() throws Exception {
        File file = File.createTempFile("demo", ".apk");
        download(base + "apk/demo.apk", file);
        assertEquals("success", got.remove(got.size() - 1));
        assertEquals(100, got.remove(got.size() - 1));
        for (int i = 0; i < got.size(); i++) {
            assertTrue((int) got.get(i) < 100 && (i == 0 || (int) got.get(i) > (int) got.get(i - 1)));
        }
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/apk/demo.apk").toPath()), Files.readAllBytes(file.toPath()));
        got.clear();
        download(base + "apk/missing.apk", file);
        assertEquals(Collections.singletonList("failed"), got);
    }
}
