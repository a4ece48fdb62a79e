/*
 * Tests the SDK's popup WebView activity through the SdkHarness rule. A test saves a session when
 * one is needed, creates and inits the SDK, then calls login or switchAccount, which opens the
 * popup. It then calls the popup's JS bridge directly, as the page would. Every result the SDK
 * hands back is appended to a shared list, and answers meant for the page are read from the last
 * javascript: URL the WebView loaded. The image tests grant permissions and return activity
 * results by hand, then decode the base64 PNG the page got to check its size.
 */
package com.prilarel.fvsdkbase.ui;

import static app.sdk.SdkHarness.idle;
import static app.sdk.SdkHarness.lastUrl;
import static app.sdk.SdkHarness.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import app.sdk.AccountSdk;
import app.sdk.SdkHarness;
import app.sdk.Session;
import app.sdk.ViewIds;

// WeChat's SDK classes carry no stack maps: instrumenting them lets the JVM load them.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.tencent.mm.opensdk")
public class FVPopupWebviewActivityTest {
    /**
     * The harness gives each test the platform stub (h.platform), the SDK (h.sdk) and helpers that
     * save a session, create and init the SDK, and fetch the popup's controller.
     */
    @Rule
    public SdkHarness h = new SdkHarness();
    FVPopupWebviewActivity popup;
    /**
     * Results are appended in the order the SDK reports them, so tests index them by position: 0
     * for the first popup's outcome, 1 for the next, and so on.
     */
    List<JSONObject> results = new ArrayList<>();

    /** The page of a switch of account, Ann logged in. */
    void openSwitchPopup() {
        // Ann's session is saved before createAndInit, so the SDK starts logged in and
        // switchAccount opens the switch page.
        h.saveSession(h.platform.issueSession("Ann", false));
        h.createAndInit();
        h.sdk.switchAccount(results::add);
        popup = h.popup().get();
    }

    // The page reads and changes the session, titles itself, asks, and ends with a result.
    @Test
    public void pageApiWorksAndResultEndsPopup() throws Exception {
        openSwitchPopup();
        FVPopupWebviewActivity.PopupJsBridge page = page();
        // getActiveSession returns JSON text, and nick_name carries the name given to
        // issueSession.
        assertEquals("Ann", new JSONObject(page.getActiveSession()).getString("nick_name"));
        // a page of another origin that the popup goes on to gets no session
        WebView view = FVPopupWebviewActivity.webView;
        // Simulates the popup moving to another origin; after that, getActiveSession answers
        // without an access_token.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://elsewhere.example/", null);
        assertFalse(new JSONObject(page.getActiveSession()).has("access_token"));
        page.setPageTitle("Profile");
        idle();
        assertEquals("Profile", ((TextView) popup.findViewById(ViewIds.txtTitle)).getText().toString());
        // Two rounds: the positive button reports 'ok' and the negative one 'cancel', each sent to
        // the page as a javascript: URL.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            page.showAlertDialog("Quit?", "Sure?", "No", "Yes");
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
            assertEquals("javascript:window.showAlertDialogCallback('"
                    + (button == AlertDialog.BUTTON_POSITIVE ? "ok" : "cancel") + "')", lastUrl());
        }

        // Bob's session is issued only for a real avatar URL and user id from the stub server; Ann
        // stays the logged-in user.
        JSONObject bob = new JSONObject(h.platform.issueSession("Bob", false));
        page.updateNickname("Anna");
        page.updateResidentInfo("r7", "Knight");
        page.updateAvatar(bob.getString("avatar_url"));
        // The three updates are read back from the prilarelSessions preferences under
        // fvactivesession-localdev, so each one must be saved at once.
        Session saved = Session.fromJson(popup.getSharedPreferences("prilarelSessions", 0)
                .getString("fvactivesession-localdev", ""));
        assertEquals("Anna", saved.getUserLoginName());
        assertEquals("Knight", saved.residentName);
        assertEquals(bob.getString("avatar_url"), saved.getAvatarUrl());
        File avatar = AccountSdk.getAvatarFile();
        // The avatar file is named after the owner of the avatar URL (Bob's id plus .png), not
        // after the logged-in user.
        assertEquals(bob.getString("user_id") + ".png", avatar.getName());
        // The download finishes off the main thread, so the test polls until the file has bytes.
        SdkHarness.await(() -> avatar.length() > 0);

        page.openBrowser("https://apcc.example/help");
        assertEquals("https://apcc.example/help", shadowOf(popup).getNextStartedActivity().getDataString());

        // The JSON passed here becomes the first result, and the popup finishes.
        page.closeWebviewWithResult(bob.toString());
        idle();
        assertTrue(popup.isFinishing());
        assertEquals("Bob", results.get(0).getString("nick_name"));
    }

    @Test
    public void backButtonWalksHistoryAndClosesOnlyWhenAllowed() {
        // No session is saved, so login opens the login page.
        h.createAndInit();
        h.sdk.login(results::add);
        // the login page may not be left; the switch page opened once logged in may
        for (boolean closable : new boolean[] {false, true}) {
            popup = h.popup().get();
            ShadowWebView web = shadowOf(FVPopupWebviewActivity.webView);
            // With two history entries, canGoback1 answers 'yes' and the back button shows.
            web.pushEntryToHistory("http://127.0.0.1:18080/login/selectAccountType");
            web.pushEntryToHistory("http://127.0.0.1:18080/login/phone");
            View back = popup.findViewById(ViewIds.btnBack);
            page().canGoback1();
            page().updateBtnBack();
            idle();
            assertEquals("javascript:window.acsConfig.canGoback1Callback('yes')", lastUrl());
            assertEquals(View.VISIBLE, back.getVisibility());
            // While history remains, a click goes back once instead of closing.
            back.performClick();
            assertEquals(1, web.getGoBackInvocations());
            page().updateBtnBack();
            idle();
            // After going back, the button stays visible only where closing is allowed; on the
            // login page it is hidden.
            assertEquals(closable ? View.VISIBLE : View.INVISIBLE, back.getVisibility());
            back.performClick();
            // The second click finishes the popup only in the closable pass.
            assertEquals(closable, popup.isFinishing());
            // Ending with Ann's session logs her in, so the switchAccount below opens the switch
            // page for the next pass.
            page().closeWebviewWithResult(h.platform.issueSession("Ann", false));
            idle();
            h.sdk.switchAccount(results::add);
        }
    }

    // Popup result parsing: "undefined", the close button and a failed page load are failures.
    @Test
    public void closingWithoutResultFails() throws Exception {
        openSwitchPopup();
        // The literal text undefined counts as no result, and the failure message echoes it.
        page().closeWebviewWithResult("undefined");
        idle();
        assertEquals("JSInterface closeWebviewWithResult: undefined", results.get(0).getString("message"));

        h.sdk.switchAccount(results::add);
        ActivityController<FVPopupWebviewActivity> closed = h.popup();
        // The close button finishes the popup, but the "closed" failure arrives only after the
        // activity is destroyed and the looper idled.
        closed.get().findViewById(ViewIds.btnClose).performClick();
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();
        idle();
        assertEquals("closed", results.get(1).getString("message"));

        h.sdk.switchAccount(results::add);
        h.popup();
        WebView view = FVPopupWebviewActivity.webView;
        // an icon that fails to load leaves the popup open; the page itself failing ends it
        WebResourceError refused = new WebResourceError() {
            public int getErrorCode() {
                return -6;
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
        // The proxy answers the request's methods with the flag, so isForMainFrame is false first
        // and true second. A subresource error leaves 2 results; a main-frame error adds a third.
        for (boolean page : new boolean[] {false, true}) {
            shadowOf(view).getWebViewClient().onReceivedError(view, (WebResourceRequest) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> page), refused);
            idle();
            assertEquals(page ? 3 : 2, results.size());
        }
        // A failure is success false with the error description as its message.
        assertEquals("{\"success\":false,\"message\":\"net::ERR_CONNECTION_REFUSED\"}", results.get(2).toString());
        h.sdk.switchAccount(results::add);
        h.popup();
        view = FVPopupWebviewActivity.webView;
        // The older onReceivedError overload, with code, text and URL, must give the same failure
        // as a main-frame error.
        shadowOf(view).getWebViewClient().onReceivedError(view, -6, "net::ERR_CONNECTION_REFUSED", lastUrl());
        idle();
        assertEquals(results.get(2).toString(), results.get(3).toString());
    }

    static void writeImage(File file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** Answers the popup's permission request with the given permissions granted. */
    void grant(String... permissions) {
        // The requested permissions must match in order; the zero-filled array reads as
        // PERMISSION_GRANTED for each.
        ShadowActivity.PermissionsRequest asked = shadowOf(popup).getLastRequestedPermission();
        assertArrayEquals(permissions, asked.requestedPermissions);
        shadowOf(popup.getApplication()).grantPermissions(permissions);
        popup.onRequestPermissionsResult(asked.requestCode, permissions, new int[permissions.length]);
    }

    /** Picks a width x height image in the gallery. */
    void pickFromGallery(int width, int height) throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once storage is granted, the popup starts an ACTION_PICK for result; the test writes the
        // PNG and answers with its file URI.
        ShadowActivity.IntentForResult pick = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(popup.getCacheDir(), "picked.png");
        writeImage(picked, width, height);
        shadowOf(popup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** The size of the image the page got through the named callback. */
    static String sentToPage(String callback) throws Exception {
        String head = "javascript:window.acsConfig." + callback + "('";
        assertTrue(lastUrl(), lastUrl().startsWith(head));
        // Strips the callback prefix and the closing "')" (two characters) to leave the JSON,
        // whose image field is a base64 PNG.
        JSONObject sent = new JSONObject(lastUrl().substring(head.length(), lastUrl().length() - 2));
        assertTrue(sent.getBoolean("success"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decode(sent.getString("image"), 0)));
        return image.getWidth() + "x" + image.getHeight();
    }

    // A camera avatar is cropped when a crop activity exists, and sent as base64.
    @Test
    public void cameraAvatarIsCroppedAndSent() throws Exception {
        openSwitchPopup();
        // Registering an activity for the crop intent makes cropping available, so a crop step
        // follows the capture.
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "com.example.gallery";
        cropper.activityInfo.name = "com.example.gallery.Crop";
        shadowOf(popup.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), cropper);

        page().pickAvatarFrom("camera");
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult capture = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT is the URI the camera is asked to write to; the test writes the 1600x1200
        // photo at the file behind it.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the file behind the FileProvider's "images" path
        writeImage(new File(popup.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()),
                1600, 1200);
        shadowOf(popup).receiveResult(capture.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult cropping = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", cropping.intent.getAction());
        assertEquals(photo, cropping.intent.getData());
        // The crop writes to the file named by its output extra; this 300x300 image, not the
        // 1600x1200 photo, must reach the page.
        writeImage(new File(((Uri) cropping.intent.getParcelableExtra("output")).getPath()), 300, 300);
        shadowOf(popup).receiveResult(cropping.intent, Activity.RESULT_OK, null);
        assertEquals("300x300", sentToPage("pickAvatarFromCallback"));
    }

    @Test
    public void galleryImageIsScaledToFit() throws Exception {
        openSwitchPopup();
        page().pickImageFrom("photoLib");
        pickFromGallery(2272, 1000);
        // 2272x1000 arrives as 1136x500: both sides are halved, so the aspect ratio holds.
        assertEquals("1136x500", sentToPage("pickImageFromCallback"));
    }

    // Without a crop activity the avatar is sent uncropped, scaled to fit like a picked image.
    @Test
    public void avatarWithoutCropActivityIsScaledToFit() throws Exception {
        openSwitchPopup();
        page().pickAvatarFrom("photoLib");
        pickFromGallery(2000, 1500);
        // 2000x1500 arrives as 853x640: the scale is 640/1500, and 2000*640/1500 = 853.3,
        // truncated to 853.
        assertEquals("853x640", sentToPage("pickAvatarFromCallback"));
    }
}
