/*
 * Stand-in for afinal's FinalBitmap (afinal is served by no registry): a small working image
 * loader written from the app's uses. display() shows the loading image, then fetches the picture
 * on a background thread (over HTTP, or from a file path or file: URL), keeps it in a memory cache
 * and a disk cache under the app's cache directory, decodes it (scaled down to the asked size when
 * one is given) and sets it on the view, or the failure image when it cannot be had.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

    // a key of the view's tags that no app id can take (ids made by aapt start with 0x7f)
    private static final int URL_TAG = 0x0f1b0001;

    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "FinalBitmap");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int loadingImage;
    private int failImage;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public FinalBitmap configLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        failImage = resId;
        return this;
    }

    public void display(View view, String url) {
        display(view, url, 0, 0);
    }

    public void display(final View view, final String url, final int width, final int height) {
        if (view == null) {
            return;
        }
        view.setTag(URL_TAG, url);
        if (url == null || url.length() == 0) {
            showResource(view, failImage);
            return;
        }
        final String key = url + "#" + width + "x" + height;
        Bitmap cached = MEMORY.get(key);
        if (cached != null) {
            show(view, cached);
            return;
        }
        showResource(view, loadingImage);
        final int fail = failImage;
        LOADERS.execute(() -> {
            Bitmap bitmap = load(url, width, height);
            if (bitmap != null) {
                MEMORY.put(key, bitmap);
            }
            main.post(() -> {
                if (!url.equals(view.getTag(URL_TAG))) {
                    return; // the view was given another picture meanwhile
                }
                if (bitmap != null) {
                    show(view, bitmap);
                } else {
                    showResource(view, fail);
                }
            });
        });
    }

    /** Empties the memory cache and the disk cache. */
    public void clearCache() {
        MEMORY.evictAll();
        File[] files = diskDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private Bitmap load(String url, int width, int height) {
        try {
            byte[] data = fetch(url);
            if (data == null) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                int sample = 1;
                while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                opts = new BitmapFactory.Options();
                opts.inSampleSize = sample;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private byte[] fetch(String url) throws IOException {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            File f = new File(url.startsWith("file://") ? url.substring(7) : url);
            return f.isFile() ? read(new FileInputStream(f)) : null;
        }
        File cached = new File(diskDir(), Integer.toHexString(url.hashCode()) + "_" + url.length());
        if (cached.isFile()) {
            return read(new FileInputStream(cached));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] data = read(conn.getInputStream());
            try (FileOutputStream out = new FileOutputStream(cached)) {
                out.write(data);
            } catch (IOException e) {
                cached.delete(); // the picture is still shown; it is only not kept on disk
            }
            return data;
        } finally {
            conn.disconnect();
        }
    }

    private File diskDir() {
        File dir = new File(context.getCacheDir(), "afinal_bitmap");
        dir.mkdirs();
        return dir;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private void showResource(View view, int resId) {
        if (resId == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }
}
