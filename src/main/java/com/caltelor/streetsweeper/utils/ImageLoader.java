package com.caltelor.streetsweeper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows an image from a URL in an ImageView. The download runs on its own thread; nothing is
 * cached.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    /**
     * Shows stub_id at once, then the image at url when it has loaded. When the download or the
     * decoding fails, stub_id stays.
     */
    public void DisplayImage(final String url, final ImageView imageView, final int stub_id) {
        imageView.setImageResource(stub_id);
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
        loader.setDaemon(true);
        loader.start();
    }

    private static Bitmap download(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream is = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot load " + url, e);
            return null;
        }
    }
}
