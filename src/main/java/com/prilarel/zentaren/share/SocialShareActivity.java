/*
 * Shows a full-screen bottom sheet of share targets. onCreate builds a list of type codes from the
 * SDK's enable flags, sets up the Weibo and QQ handles for enabled targets, and binds the list to
 * a horizontal RecyclerView. Tapping an item goes to ResultClickListener, and startShare launches
 * the Weibo, QQ or QZone share. Outcomes come back through onActivityResult and onNewIntent into
 * those handles. Weibo's callbacks then post a delayed report and close the sheet.
 */
package com.prilarel.zentaren.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.social.AnimRes;
import app.social.LayoutRes;
import app.social.ViewIds;
import app.social.SocialPlugin;
import zentaren.share.impl.ActivityCancelReport;
import zentaren.share.impl.ActivityFinisher;
import zentaren.share.impl.CancelClickListener;
import zentaren.share.impl.DelayedWeiboReport;
import zentaren.share.impl.ResultClickListener;
import zentaren.share.impl.SheetCloseCallback;
import zentaren.share.impl.ShareImage;
import zentaren.share.impl.ShareItemInfo;
import zentaren.share.impl.SocialShareListener;
import zentaren.share.impl.WeiboReporter;
import app.sdk.ImageFileHelper;
import app.sdk.PrilarelSdk;
import app.sdk.SdkUtils;

import b.connect.api.ShareHandler;
import app.social.callback.ShareListener;
import app.social.callback.ShareResult;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.share.WbShareCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SocialShareActivity extends AppCompatActivity implements WbShareCallback {

  /**
   * Static, so the image and seed are shared by every instance and must be set before the activity
   * is started; startShare reads bitmap.
   */
  public static Bitmap bitmap;
  public static ShareImage seed;
  public static IWXAPI wxApi;
  public ShareHandler shareHelper = null;
  public IWBAPI weiboHandler;
  public ShareListener shareCallback = new SocialShareListener(this);
  public ArrayList<Integer> shareTypes;
  public View outsideSheet;
  /**
   * Bound to the main looper, so the posted report and finisher run on the UI thread.
   */
  public Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Static accessors that let code holding the activity reach its handler and type list.
   */
  public static Handler getHandler(SocialShareActivity activity) {
    return activity.handler;
  }

  public static ArrayList getShareTypes(SocialShareActivity activity) {
    return activity.shareTypes;
  }

  public static Intent newIntent(Context context) {
    return new Intent(context, SocialShareActivity.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The window feature and flags are set before super.onCreate and setContentView, because a
    // window feature must be requested before any content is added.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    );

    // layoutInDisplayCutoutMode exists only from API 28, so older devices skip the cutout setting.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
      getWindow().setAttributes(lp);
    }

    super.onCreate(savedInstanceState);
    Intent intent = this.getIntent();
    try {
      // Reading any extra unpacks the intent's extras; if that throws, the sheet closes before any
      // share handle is set up.
      String utf8test = intent.getStringExtra("try");
    } catch (Throwable t) {
      this.finish();
      return;
    }

    // Insertion order here is the item order in the sheet. For example, wechatEnabled plus qqEnabled
    // gives [1, 2, 4, 5]. With no flags set the list is empty and the sheet shows no items.
    shareTypes = new ArrayList<>();
    if (PrilarelSdk.wechatEnabled) {
      shareTypes.add(1);
      shareTypes.add(2);
    }

    if (PrilarelSdk.weiboEnabled) {
      // The launching intent goes to the Weibo handle, which reports through onComplete, onCancel
      // or onError on this activity.
      weiboHandler = SocialPlugin.getSocialInstance().authManager;
      weiboHandler.doResultIntent(intent, this);
      shareTypes.add(3);
    }

    if (PrilarelSdk.qqEnabled) {
      // The QQ handle is created only once per instance.
      if (null == shareHelper) {
        shareHelper = ShareHandler.create(SocialPlugin.getSocialInstance().getQqAppId(), this);
      }

      shareTypes.add(4);
      shareTypes.add(5);
    }

    setContentView(LayoutRes.activity_social_share);
    // Touches outside the window close the activity, and the window fills the screen so that the
    // outside view below can catch taps.
    this.setFinishOnTouchOutside(true);
    this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // The sheet opens collapsed, and SheetCloseCallback receives its later state changes.
    BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(findViewById(ViewIds.design_bottom_sheet));
    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    sheetBehavior.setBottomSheetCallback(new SheetCloseCallback(this));

    outsideSheet = findViewById(ViewIds.outside_sheet);
    outsideSheet.setOnClickListener(new CancelClickListener(this));
    RecyclerView recyclerView = findViewById(ViewIds.recyclerView);
    // The adapter attaches itself to the RecyclerView in its constructor, so nothing more is done
    // with the local.
    ShareItemAdapter itemAdapter = new ShareItemAdapter(recyclerView);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // weiboHandler is null unless Weibo was enabled in onCreate.
    if (weiboHandler != null) {
      weiboHandler.doResultIntent(intent, this);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every activity result goes through the QQ handler with shareCallback.
    ShareHandler.handleActivityResult(requestCode, resultCode, data, shareCallback);
    // Weibo's share screen hands its outcome back as this activity's result.
    if (weiboHandler != null) {
      weiboHandler.doResultIntent(data, this);
    }
  }

  /**
   * Starts the picked share from the sheet, which hears its outcome: Weibo (3) through its SDK,
   * QQ (4) and QZone (5) through the QQ handle with the image saved to a file. False for WeChat,
   * which SocialPlugin sends once the sheet returns the type.
   */
  public boolean startShare(int shareType) {
    // Type 3 relies on weiboHandler, which is set only when Weibo is enabled, and on the static
    // bitmap.
    if (shareType == 3) {
      WeiboMultiMessage message = new WeiboMultiMessage();
      message.imageObject = new ImageObject();
      message.imageObject.setImageData(bitmap);
      weiboHandler.shareMessage(this, message, false);
      return true;
    }
    if (shareType != 4 && shareType != 5) {
      return false;
    }
    Bundle params = new Bundle();
    try {
      // QQ takes a local file path, so the bitmap is saved as a JPEG at quality 90 in the external
      // cache directory. An IOException is reported through shareCallback, and the method still
      // returns true because the pick was handled.
      File image = ImageFileHelper.getInstance(this).createImageFile(getExternalCacheDir());
      FileOutputStream out = new FileOutputStream(image);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      out.close();
      params.putString(ShareHandler.SHARE_TO_QQ_IMAGE_LOCAL_URL, image.getPath());
    } catch (IOException e) {
      shareCallback.onError(new ShareResult(e.getMessage()));
      return true;
    }
    // Type 4 shares to QQ and type 5 to QZone, both with the same file path.
    if (shareType == 4) {
      shareHelper.shareToQQ(this, params, shareCallback);
    } else {
      shareHelper.shareToQzone(this, params, shareCallback);
    }
    return true;
  }

  @Override
  public void onComplete() {
    // The finisher is posted at once and the report after 100 ms, so on the main looper the
    // activity finishes first and the report runs about 100 ms later.
    handler.postDelayed(new DelayedWeiboReport(this), 100);
    handler.post(new ActivityFinisher(this));
  }

  @Override
  public void onCancel() {
    handler.postDelayed(new ActivityCancelReport(this), 100);
    handler.post(new ActivityFinisher(this));
  }

  @Override
  public void onError(UiError error) {
    handler.postDelayed(new WeiboReporter(this), 100);
    handler.post(new ActivityFinisher(this));
  }

  /**
   * Every close, including the posted finisher, slides the sheet out toward the bottom.
   */
  @Override
  public void finish() {
    super.finish();
    this.overridePendingTransition(0, AnimRes.fv_slide_bottom_out);
  }

  /**
   * super closes the activity first; the cancellation is then posted to SocialPlugin as a
   * "cancelled" failure.
   */
  public void onBackPressed() {
    super.onBackPressed();
    SocialPlugin.getSocialInstance().postShareResult(SdkUtils.failureResult("cancelled"));
  }

  /**
   * Each item shows one code from shareTypes, in list order, with its title and icon from
   * ShareItemInfo.
   */
  public final class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.ItemViewHolder> {
    public final SocialShareActivity activity = SocialShareActivity.this;

    public ShareItemAdapter(RecyclerView recyclerView) {
      LinearLayoutManager layoutManager = new LinearLayoutManager(SocialShareActivity.this);
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(this);
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ItemViewHolder(LayoutInflater.from(SocialShareActivity.this).inflate(LayoutRes.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
      // position indexes shareTypes directly; for example, with WeChat and QQ enabled, position 2
      // holds type 4.
      int shareType = shareTypes.get(position);
      holder.titleView.setText(ShareItemInfo.getTitle(shareType));
      holder.iconView.setImageResource(ShareItemInfo.getIconRes(shareType, SocialShareActivity.this));
      // Each icon gets a listener that carries its own type code, so a tap passes that code on.
      holder.iconView.setOnClickListener(new ResultClickListener(this, shareType));
    }

    @Override
    public int getItemCount() {
      // An empty type list leaves the sheet with no items.
      return shareTypes.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
      public final TextView titleView;
      public final ImageView iconView;

      public ItemViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(ViewIds.shareTitle);
        this.iconView = view.findViewById(ViewIds.shareIcon);
      }
    }
  }
}
