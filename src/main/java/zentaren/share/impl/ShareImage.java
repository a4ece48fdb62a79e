package zentaren.share.impl;

import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Holds the default share configuration; getBitmap has no usable result, so callers get no image
 * from this type.
 */
public class ShareImage {
  public static final AsyncHttpClient DEFAULT_CONFIG = new AsyncHttpClient(true, 80, 0x1bb);

  public Bitmap getBitmap() {
    // Never yields a bitmap: always throws a NullPointerException.
    throw null;
  }
}
