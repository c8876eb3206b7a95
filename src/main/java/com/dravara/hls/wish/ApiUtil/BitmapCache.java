/*
 * Serves as Volley ImageLoader's two-level bitmap cache: an in-memory LRU keyed by URL, backed by
 * the application's DiskLruCache keyed by the MD5 hex of the URL. Lookups check memory first and
 * then disk, and copy disk hits into memory. Stores write to both levels.
 */
package com.dravara.hls.wish.ApiUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> mCache;

    BitmapCache() {
        // The limit is an eighth of the app's maximum heap, in bytes, because sizeOf counts bytes.
        // For example, a 100×100 ARGB_8888 bitmap has 400 row bytes × 100 rows, so it counts as
        // 40000.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String s) {
        if (mCache.get(s) != null) {
            Log.i("LruCache", "Get by cache -> " + s);
            return mCache.get(s);
        } else {
            // On a memory miss, the disk entry is looked up by the URL's hash. A missing entry, or
            // an IOException, returns null.
            String key = md5(s);
            Bitmap bitmap = null;
            try {
                DiskLruCache.Snapshot snapshot = QueueApplication.getInstance().getDiskLruCache().get(key);
                if (snapshot != null) {
                    bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
                    snapshot.close();
                    // A disk hit is copied into memory so the next lookup skips decoding. A stream
                    // that fails to decode still returns null.
                    if (bitmap != null) mCache.put(s, bitmap);
                    Log.i("LruCache", "Get by disk -> " + s + ", Key -> " + key);
                    return bitmap;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
        String key = md5(url);
        if (key != null) {
            try {
                // Existing disk entries are not overwritten. A null editor, meaning the entry is
                // being edited elsewhere, skips the write.
                if (QueueApplication.getInstance().getDiskLruCache().get(key) == null) {
                    Log.i("LruCache", "Put to disk -> " + url + ", key -> " + key);
                    DiskLruCache.Editor editor = QueueApplication.getInstance().getDiskLruCache().edit(key);
                    if (editor != null) {
                        OutputStream outputStream = editor.newOutputStream(0);
                        // Writes JPEG at quality 100. The entry is committed only if compression
                        // succeeded, otherwise it is aborted.
                        boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();
                        if (compressed) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    }

                    QueueApplication.getInstance().getDiskLruCache().flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Each byte is masked to 0–255 and padded to two hex digits, so 0x0A becomes "0a"
                // and the result is always 32 characters. It returns null if MD5 is unavailable,
                // and putBitmap then skips the disk.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
