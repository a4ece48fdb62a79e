/*
 * Gets an image for an Android activity from the camera or the gallery and can crop it. takePhoto
 * and pickImage record whether cropping is wanted, request permissions when they are missing, and
 * otherwise launch the matching intent. onImagePicked and startCrop take returned images and hand
 * them to doCrop. doCrop runs the system crop action when one resolves and records the expected
 * output in pendingUri; with none, the source goes straight to the host. The context is cast to
 * Activity throughout, and to FVPopupWebviewActivity when no crop app exists.
 */
package app.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

import java.io.IOException;
import java.util.List;

public class ImagePicker {
  /**
   * Request codes passed to startActivityForResult and requestPermissions; the host activity sees
   * them again when the results arrive.
   */
  public static int REQUEST_IMAGE_CAPTURE = 101;
  public static int REQUEST_CROP = 102;
  public static int REQUEST_CAMERA_PERMISSION = 103;
  public static int REQUEST_STORAGE_PERMISSION = 104;
  public static int SDK_VERSION = Build.VERSION.SDK_INT;
  /**
   * Crop output file in the public Pictures directory, created anew before each crop.
   */
  public Uri tempFileUri;
  public int aspectX = 1;
  public int aspectY = 1;
  public int outputX = 300;
  public int outputY = 300;
  public boolean scale = true;
  /**
   * The image the flow will deliver: the crop output, or the source itself when no crop activity
   * exists.
   */
  public Uri pendingUri = null;
  /**
   * The image being worked on: the camera's target file or the data Uri of a gallery pick.
   */
  public Uri sourceUri = null;
  public boolean cropEnabled = false;
  public Context context;

  public ImagePicker(Context context) {
    this.context = context;
  }

  public void takePhoto(boolean cropEnabled) {
    this.cropEnabled = cropEnabled;
    PermissionChecker checker = new PermissionChecker();
    // When permissions are missing nothing is launched here; the outcome arrives through the
    // activity's permission result under REQUEST_CAMERA_PERMISSION.
    if (checker.isRuntimePermissionSupported()) {
      if (checker.hasPermissions(this.context, checker.getCameraPermissions())) {
        startCameraIntent();
      } else {
        ActivityCompat.requestPermissions(
            ((Activity) context), checker.getCameraPermissions(), REQUEST_CAMERA_PERMISSION);
      }
    } else {
      startCameraIntent();
    }
  }

  public void pickImage(boolean cropEnabled) {
    this.cropEnabled = cropEnabled;
    PermissionChecker checker = new PermissionChecker();
    if (checker.isRuntimePermissionSupported()) {
      if (checker.hasPermissions(this.context, checker.getStoragePermissions())) {
        startPickIntent();
      } else {
        // As in takePhoto, but the answer comes under REQUEST_STORAGE_PERMISSION.
        ActivityCompat.requestPermissions(
            ((Activity) context), checker.getStoragePermissions(), REQUEST_STORAGE_PERMISSION);
      }
    } else {
      startPickIntent();
    }
  }

  public Uri getSourceUri() {
    return sourceUri;
  }

  public Uri getPendingUri() {
    return this.pendingUri;
  }

  public boolean isCropEnabled() {
    return this.cropEnabled;
  }

  public void startCameraIntent() {
    Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    in.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    // EXTRA_OUTPUT makes the camera write the full image to this new Uri, so sourceUri is set
    // before launch and read back afterwards.
    sourceUri = ImageFileHelper.getInstance(this.context).createImageUri();
    in.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
    in.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);
    ((Activity) context).startActivityForResult(in, REQUEST_IMAGE_CAPTURE);
  }

  public void startPickIntent() {
    // Uses REQUEST_IMAGE_CAPTURE like the camera, so both kinds of result arrive under the same
    // request code.
    Intent photoPickerIntent =
        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    photoPickerIntent.setType("image/*");
    photoPickerIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    ((Activity) context).startActivityForResult(photoPickerIntent, REQUEST_IMAGE_CAPTURE);
  }

  public void onImagePicked(Intent data) {
    // Overwrites sourceUri with the picked Uri; with cropping off, that is all this method does
    // and pendingUri keeps its earlier value.
    sourceUri = data.getData();
    if (cropEnabled) {
      try {
        tempFileUri =
            Uri.fromFile(
                ImageFileHelper.getInstance(context)
                    .createImageFile(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)));
        doCrop(sourceUri, tempFileUri);
      } catch (IOException ex) {
        // If the output file can't be created, no crop starts and pendingUri is left unchanged.
        ex.printStackTrace();
      }
    }
  }

  /**
   * Crops an image whose Uri the caller already holds, such as the camera's sourceUri, without
   * overwriting sourceUri; does nothing when cropping is off.
   */
  public void startCrop(Uri data) {
    if (cropEnabled) {
      try {
        tempFileUri =
            Uri.fromFile(
                ImageFileHelper.getInstance(context)
                    .createImageFile(
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)));
        doCrop(data, tempFileUri);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  public final void doCrop(Uri source, Uri output) {
    Intent cropIntent = new Intent("com.android.camera.action.CROP");
    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    cropIntent.setType("image/*");
    List<ResolveInfo> cropActivities =
        context.getPackageManager().queryIntentActivities(cropIntent, 0);
    int cropActivitiesCount = cropActivities.size();
    // Zero means no activity resolved the crop action, so the source is delivered to the host at
    // once and no activity result follows.
    if (cropActivitiesCount == 0) {
      // there is no crop intent, use the original file as result
      this.pendingUri = source;
      cropIntent.putExtra("output", this.pendingUri);
      ((FVPopupWebviewActivity) context).sendPickedImage(this.pendingUri);
      return;
    }
    cropIntent.setDataAndType(source, "image/*");
    cropIntent.putExtra("aspectX", aspectX);
    cropIntent.putExtra("aspectY", aspectY);
    cropIntent.putExtra("outputY", outputY);
    cropIntent.putExtra("outputX", outputX);
    cropIntent.putExtra("scale", scale);
    cropIntent.putExtra("output", output);
    // Recorded before launch, so the cropped image can be found at this Uri when REQUEST_CROP
    // returns.
    this.pendingUri = output;
    // With exactly one handler, the intent targets it explicitly so no chooser appears; with
    // several, the resolved activities are attached as EXTRA_INITIAL_INTENTS.
    if (cropActivitiesCount == 1) {
      Intent i = new Intent(cropIntent);
      ResolveInfo res = cropActivities.get(0);
      i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      ((Activity) context).startActivityForResult(i, REQUEST_CROP);
    } else {
      Intent i = new Intent(cropIntent);
      i.putExtra(
          Intent.EXTRA_INITIAL_INTENTS,
          cropActivities.toArray(new Parcelable[cropActivities.size()]));
      ((Activity) context).startActivityForResult(i, REQUEST_CROP);
    }
  }
}
