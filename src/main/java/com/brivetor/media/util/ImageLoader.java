/*
 * Downloads an image from a URL on a new background thread for each call, decodes it into a Bitmap
 * and sets it on the ImageView from the main thread. One lazily created shared instance holds the
 * Handler, bound to the main looper, that carries each decoded bitmap back.
 */
package com.brivetor.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    private static ImageLoader instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    // an empty url keeps the view's placeholder
    public void loadNormalImg(Context context, final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // A stream that BitmapFactory cannot decode gives null, and the view keeps
                    // whatever it already showed.
                    if (bitmap == null) {
                        return;
                    }
                    // Views may only be changed on the main thread, so the bitmap is posted there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
