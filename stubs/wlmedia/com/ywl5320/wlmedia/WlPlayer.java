/*
 * Unlike the real player, onLoad and onFirstFrameRendered are never called, and the render,
 * buffer, codec and sample-rate settings are stored but never read.
 */
package com.ywl5320.wlmedia;

import android.os.Handler;
import android.os.Looper;

import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.enums.WlSampleRate;
import com.ywl5320.wlmedia.listener.WlOnMediaInfoListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the wlmedia FFmpeg player (not served by the reachable registries; a renderer,
 * not rebuilt). It decodes nothing: prepare() fetches the source over HTTP, an HLS VOD playlist
 * gives the duration, and a 1 s clock on the main looper reports the position.
 */
public class WlPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> options = new HashMap<>();
    private WlOnMediaInfoListener listener;
    private String source;
    private int renderFrameRate, bufferMin, bufferMax, renderWidth, renderHeight;
    private long codecTimeBase;
    private WlSampleRate sampleRate;
    private int generation;
    private double duration;
    private double position;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position += 1;
            listener.onTimeInfo(position, duration);
            if (duration > 0 && position >= duration) {
                started = false;
                listener.onComplete(WlCompleteType.WL_COMPLETE_EOF, "eof");
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setRenderFrameRate(int rate) {
        renderFrameRate = rate;
    }

    public void setBufferSize(int min, int max) {
        bufferMin = min;
        bufferMax = max;
    }

    public void setRenderDefaultSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    public void setCodecTimeBase(long timeBase) {
        codecTimeBase = timeBase;
    }

    public void setSampleRate(WlSampleRate rate) {
        sampleRate = rate;
    }

    public void setOnMediaInfoListener(WlOnMediaInfoListener listener) {
        this.listener = listener;
    }

    public void setOptions(String key, String value) {
        options.put(key, value);
    }

    public void clearOptions() {
        options.clear();
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void prepare() {
        stop();
        final int gen = generation;
        final String url = source;
        final Map<String, String> opts = new HashMap<>(options);
        position = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                double secs = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (opts.get("user_agent") != null) {
                        conn.setRequestProperty("User-Agent", opts.get("user_agent"));
                    }
                    if (opts.get("headers") != null) {
                        for (String line : opts.get("headers").split("\r?\n")) {
                            int i = line.indexOf(':');
                            if (i > 0) {
                                conn.setRequestProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
                            }
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        error = "http " + code;
                    } else {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        String body = out.toString("UTF-8");
                        if (body.contains("#EXT-X-ENDLIST")) {
                            for (String line : body.split("\r?\n")) {
                                if (line.startsWith("#EXTINF:")) {
                                    secs += Double.parseDouble(line.substring(8, line.indexOf(',')).trim());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final String msg = error;
                final double total = secs;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (msg != null) {
                            listener.onComplete(WlCompleteType.WL_COMPLETE_ERROR, msg);
                        } else {
                            duration = total;
                            listener.onPrepared();
                        }
                    }
                });
            }
        }).start();
    }

    public double getDuration() {
        return duration;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (started) {
            start();
        }
    }

    public void stop() {
        started = false;
        generation++;
        handler.removeCallbacks(tick);
    }

    public void release() {
        stop();
    }

    public void seekStart() {
    }

    /**
     * Unlike a real seek, nothing is fetched: the one-second clock just jumps to the given second
     * and onSeekFinish fires at once on the caller's thread.
     */
    public void seek(double secds) {
        position = secds;
        listener.onSeekFinish();
    }
}
