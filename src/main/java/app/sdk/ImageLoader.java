package app.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Loads picked or shared images and turns them into the base64 text sent to pages.
 */
public class ImageLoader {

    /**
     * Decodes the image behind a content, file or resource URI; returns null when it can't be
     * read or decoded.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        // A missing URI makes openInputStream throw FileNotFoundException, which is an
        // IOException. Data that isn't an image makes decodeStream return null.
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Timber.w("load bitmap %s failed: %s", uri, e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that it fits in maxWidth x maxHeight;
     * a bitmap that already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The smaller ratio keeps both sides within bounds. For example, 4000x3000 into 1280x1280
        // gives ratio 0.32, so 1280x960.
        float ratio = Math.min(maxWidth / width, maxHeight / height);
        if (ratio >= 1.0f) {
            return bitmap;
        }
        // Each side is at least 1 pixel, since createScaledBitmap rejects a size of 0.
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * JPEG-compresses the bitmap and returns it as base64 without line breaks, so the text can
     * be put in a single-quoted JavaScript string.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
