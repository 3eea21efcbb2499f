/*
 * Downloads a URL to a file on OkHttp's background thread, resuming from a byte offset when one is
 * given. It reports progress, success or failure through a listener. Listener methods run on the
 * download thread, not the main thread.
 */
package com.brivetor.media.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private final OkHttpClient client = new OkHttpClient();

    public void download(String url, final String path, final int startPos, final OnDownloadListener listener) {
        Request.Builder builder = new Request.Builder().url(url);
        // A positive startPos asks the server for the remaining bytes only. Below, it also makes
        // the file open in append mode instead of truncating.
        if (startPos > 0) {
            builder.header("Range", "bytes=" + startPos + "-");
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                long length = response.body().contentLength();
                // With a range request the body length is only the remainder, so startPos is added
                // back; for example, 400 bytes left after 600 gives a total of 1000. An unknown
                // length gives -1, and progress stays at 0 until the end.
                long total = length > 0 ? length + startPos : -1;
                long done = startPos;
                int last = -1;
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(path, startPos > 0)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        done += len;
                        // Progress is reported only when the whole percentage changes; for
                        // example, 650 of 1000 bytes gives 65.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // 100 is reported once, after the file is complete
                        if (progress != last && progress < 100) {
                            last = progress;
                            listener.onDownloading(progress);
                        }
                    }
                } catch (IOException e) {
                    // A read or write error ends with failure, and the bytes already written
                    // remain in the file.
                    listener.onDownloadFailed();
                    return;
                }
                listener.onDownloading(100);
                listener.onDownloadSuccess();
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
