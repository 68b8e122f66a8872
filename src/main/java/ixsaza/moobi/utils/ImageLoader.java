/*
 * Loads remote images into ImageViews. A memory cache shared by all loaders answers repeat URLs at
 * once; otherwise a stub drawable is shown while one of three shared worker threads downloads and
 * decodes the image. The bitmap is posted to the main thread and applied only if the view still
 * wants that URL, because the view may have been given another URL before the download ended.
 */
package ixsaza.moobi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import ixsaza.moobi.user.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Latest URL asked for each view, kept per loader; weak keys let views that are no longer used
     * be collected.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    final int stub_id = R.drawable.ic_perfil;

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded first, so that a later call for the same view overrides any download still
        // running for an earlier URL.
        imageViews.put(imageView, url == null ? "" : url);
        Bitmap bitmap = url == null ? null : memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(stub_id);
        // A null or empty URL stops at the stub and starts no download.
        if (url == null || url.equals("")) {
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap downloaded = getBitmap(url);
                if (downloaded == null) {
                    return;
                }
                // Cached even when the view has moved on, so the next request for this URL is
                // instant; failed downloads are not cached and are tried again next time.
                memoryCache.put(url, downloaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(downloaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
