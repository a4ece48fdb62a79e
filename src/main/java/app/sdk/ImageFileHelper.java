package app.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Makes the files that the camera and the crop activity write images to.
 */
public class ImageFileHelper {
    public static ImageFileHelper instance;

    public Context context;

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy singleton. It keeps the application context, so the activity it is
     * passed is not held, and the first caller's context wins.
     */
    public static ImageFileHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageFileHelper.class) {
                if (instance == null) {
                    instance = new ImageFileHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A new image file in the app's external Pictures folder, shared through the FileProvider
     * that the manifest declares on xml/filepaths ("<package>.fileprovider"). Returns null when
     * the file can't be made.
     */
    public Uri createImageUri() {
        try {
            File file = createImageFile(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IOException e) {
            Timber.w("create image file failed: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Creates a new empty, uniquely named JPEG file in dir, making dir if needed.
     */
    public File createImageFile(File dir) throws IOException {
        // This fails only when dir is missing and can't be made.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create directory " + dir);
        }
        // Locale.US keeps the digits ASCII whatever the device locale is. The name looks like
        // JPEG_yyyyMMdd_HHmmss_<random>.jpg, because createTempFile adds a random part, so two
        // files made in the same second still differ.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
    }
}
