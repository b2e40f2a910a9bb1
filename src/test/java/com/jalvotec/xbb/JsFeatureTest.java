/*
 * Drives each native feature that the page can call by name through host.call. Every test first
 * starts MainActivity, then checks what comes back: a script, a toast, a dialog, a log line, a new
 * screen or an intent sent outward. The feature sends its intents to WeChat, the installer or
 * settings from its own threads, so the tests poll through sent and similar loops. These loops run
 * the host in small steps until the expected count shows or a bound is reached. WeChat is imitated
 * by registering a package under its name, and the PDF and image inputs are built in a temporary
 * folder or fetched from the local splash-ad server.
 */
package com.jalvotec.xbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;

import com.jalvotec.xbb.webview.JsFeatureImpl;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adserver.SplashAdServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The page's native features, called through MainActivity's webview as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class JsFeatureTest {
    /**
     * A file: URI resolved against the working directory, so the tests must run from a directory
     * that holds stubs/adserver.
     */
    private static final String IMAGE = new File("stubs/adserver/ad.png").toURI().toString();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A new Host for every test, since JUnit makes a fresh instance of the class for each test
     * method.
     */
    private final Host host = new Host();

    @Before
    public void openMainScreen() {
        // The start comes from the application context, not an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is added.
        host.app.startActivity(new Intent(host.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.follow();
    }

    private void installWeChat() {
        // Only a PackageInfo with WeChat's package name is registered, with no activities; that is
        // enough for the feature to treat WeChat as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(host.app.getPackageManager()).installPackage(weChat);
    }

    /** Waits for what the feature's own threads send to WeChat, the installer or settings. */
    private Intent sent(int count) {
        // Polls at most 250 rounds of run(20) until the count-th intent has arrived. If it never
        // arrives, get throws IndexOutOfBoundsException instead of failing an assertion. Example:
        // sent(2) returns external.get(1), the second intent, while calling sent(1) again re-reads
        // the first without waiting.
        for (int i = 0; i < 250 && host.external.size() < count; i++) {
            host.run(20);
        }
        return host.external.get(count - 1);
    }

    @Test
    public void wxloginNeedsWeChatAndItsReplyGivesThePageTheCode() throws Exception {
        // With WeChat missing, the feature toasts that WeChat is not installed and sends nothing.
        host.call("JsFeature", "wxlogin", "cbw", "wxid");
        assertEquals("您没有安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(host.external.isEmpty());
        installWeChat();
        host.call("JsFeature", "wxlogin", "cbw", "wxid");
        Intent request = sent(1);
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("snsapi_userinfo", request.getStringExtra("wx_scope"));
        // Stands for WeChat's answer to the login: the app's WXEntryActivity is started by class
        // name with wx_type 1 and the code.
        host.app.startActivity(new Intent().setClassName(host.app, "com.jalvotec.xbb.wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("wx_type", 1).putExtra("wx_code", "C0DE"));
        host.follow();
        // The script carries the callback id, the code, status 1 and false as the last argument,
        // where the other callbacks in these tests end in true.
        assertEquals("javascript:plusCallback(\"cbw\",\"C0DE\",1,false)", host.script());
    }

    @Test
    public void wxshareSendsPagesAndImagesToTheirScene() throws Exception {
        installWeChat();
        host.call("JsFeature", "wxshare", "cbs", new JSONObject().put("wxShareType", "session")
                .put("title", "T").put("href", "https://example.com/p").put("logoUrl", ""), "wxid");
        Intent page = sent(1);
        // The session scene comes out as 0 and friendCircle as 1 below; a default of -1 exposes a
        // missing extra.
        assertEquals(0, page.getIntExtra("wx_scene", -1));
        assertEquals("https://example.com/p", page.getStringExtra("wx_webpage_url"));
        assertNotNull(page.getByteArrayExtra("wx_thumb"));   // app_icon stands in for the missing logo
        host.call("JsFeature", "wxshare", "cbs", new JSONObject().put("wxShareType", "friendCircle")
                .put("type", "image").put("image", IMAGE), "wxid");
        // sent(2) waits for the second outward intent, since the page share still sits at index 0.
        Intent image = sent(2);
        assertEquals(1, image.getIntExtra("wx_scene", -1));
        assertEquals(360, BitmapFactory.decodeByteArray(image.getByteArrayExtra("wx_image_data"), 0,
                image.getByteArrayExtra("wx_image_data").length).getWidth());
    }

    @Test
    public void wxshareWithoutSceneAsksWhere() throws Exception {
        installWeChat();
        host.call("JsFeature", "wxshare", "cbs", new JSONObject().put("href", "https://example.com/p"), "wxid");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // With no wxShareType the feature shows a chooser instead of sending; item 1 picks scene
        // 1, the same scene friendCircle gives.
        shadowOf(chooser).clickOnItem(1);
        assertEquals(1, sent(1).getIntExtra("wx_scene", -1));
    }

    @Test
    public void launchMiniProgramNeedsAnId() throws Exception {
        installWeChat();
        // An empty id is refused at once, so the empty list is checked without waiting.
        host.call("JsFeature", "launchMiniProgram", "cbp", "", "pages/a");
        assertTrue(host.external.isEmpty());
        host.call("JsFeature", "launchMiniProgram", "cbp", "gh_1", "pages/a");
        // After the first call, sent(1) returns at once, because the list already holds one
        // intent.
        assertEquals("gh_1", sent(1).getStringExtra("wx_username"));
        assertEquals("pages/a", sent(1).getStringExtra("wx_path"));
        assertEquals(19, sent(1).getIntExtra("wx_type", 0));
    }

    @Test
    public void notificationCheckAndSettings() throws Exception {
        host.call("JsFeature", "cheeckNotification", "cbn");
        // The state arrives as a number: 1.0 while notifications are on, and 2.0 once the shadow
        // NotificationManager turns them off.
        assertEquals("javascript:plusCallback(\"cbn\",1.0,1,true)", host.script());
        shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        host.call("JsFeature", "cheeckNotification", "cbn");
        assertEquals("javascript:plusCallback(\"cbn\",2.0,1,true)", host.script());
        host.call("JsFeature", "openNotificationSetting", "cbo");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sent(1).getAction());
        // The settings intent opens this app's own details page through a package: URI.
        assertEquals("package:com.jalvotec.xbb", sent(1).getDataString());
    }

    @Test
    public void hitsReachAnalyticsByKey() throws Exception {
        // Each call's last argument is JSON text, which reaches the log as a map, such as {a=b}.
        host.call("JsFeature", "pageHit", "cb", "home", 1200, "{\"a\":\"b\"}");
        host.call("JsFeature", "eventHit", "cb", "login", 0, "{\"name\":\"n\",\"id\":\"7\"}");
        host.call("JsFeature", "eventHit", "cb", "register", 0, "{\"tag\":\"web\"}");
        host.call("JsFeature", "eventHit", "cb", "buy", 3, "{\"sku\":\"9\"}");
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MANService")) {
            hits.add(item.msg);
        }
        // The keys route as follows: login becomes an account update with name and id, and
        // register keeps only the tag. buy becomes a custom hit with its duration 3 and the event
        // name again in the page slot, and pageHit passes its 1200 through as the stay time.
        assertEquals("[page home 1200 {a=b}, account n 7, register web, event buy 3 buy {sku=9}]", hits.toString());
    }

    @Test
    public void readPdfShowsEachPage() throws Exception {
        File pdf = folder.newFile("two.pdf");
        // A PDPage with no size defaults to US Letter, 612 by 792 points, which matches the bitmap
        // size counted below.
        PDDocument document = new PDDocument();
        document.addPage(new PDPage());
        document.addPage(new PDPage());
        document.save(pdf);
        document.close();
        host.call("JsFeature", "readPdf", "cbr", pdf.toURI().toString());
        assertTrue(host.top() instanceof PDFViewActivity);
        for (int i = 0; i < 250 && !Host.describe(host.top()).contains("image"); i++) {
            host.run(20);
        }
        // Splitting on the per-page marker yields one piece more than the number of matches, so 3
        // pieces means two pages shown at 612x792.
        assertEquals(3, Host.describe(host.top()).split("image: BitmapDrawable 612x792").length);
    }

    @Test
    public void installPermissionAndInstaller() throws Exception {
        host.call("JsFeature", "checkInstallPermission", "cbc");
        // Without install permission the answer is the string "0" and the feature also opens the
        // unknown-sources settings. Once the shadow package manager allows installs, the answer is
        // "1".
        assertEquals("javascript:plusCallback(\"cbc\",\"0\",1,true)", host.script());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, sent(1).getAction());
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        host.call("JsFeature", "checkInstallPermission", "cbc");
        assertEquals("javascript:plusCallback(\"cbc\",\"1\",1,true)", host.script());
        File apk = folder.newFile("new.apk");
        host.call("JsFeature", "installApk", "cbi", apk.getPath());
        // The installer intent is the second one, after the settings intent. The apk is copied
        // under the external files dir and offered through the file provider's apk path.
        assertEquals("content://com.jalvotec.xbb.fileprovider/apk/new.apk", sent(2).getDataString());
        assertEquals("application/vnd.android.package-archive", sent(2).getType());
        assertTrue(new File(host.app.getExternalFilesDir(null), "apk/new.apk").exists());
    }

    private File[] savedImages() {
        // listFiles gives null while the Image folder does not exist, which tells the refused
        // download apart from a saved one.
        return new File(Environment.getExternalStorageDirectory(), "Image").listFiles();
    }

    @Test
    public void downloadImageAsksForStorageAndSavesOnceGranted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The image is fetched from the local server on port 8089; stopping it in finally keeps a
        // failure from leaving the port bound for later tests.
        HttpServer server = SplashAdServer.start(new File("stubs/adserver/ads.json"), 8089);
        try {
            downloadImage("http://127.0.0.1:8089/ad.png");
        } finally {
            server.stop(0);
        }
    }

    private void downloadImage(String image) throws Exception {
        Activity main = host.top();
        host.call("JsFeature", "downloadImage", "cbd", image);
        // One of the two requested permissions is denied, so nothing is saved and the Image folder
        // is never created.
        answer(main, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // A fixed wait gives a save that should not happen time to show before the check.
        host.run(300);
        assertNull(savedImages());
        host.call("JsFeature", "downloadImage", "cbd", image);
        answer(main, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        for (int i = 0; i < 250 && savedImages() == null; i++) {
            host.run(20);
        }
        assertEquals(1, savedImages().length);
        assertEquals("图片已保存至Image文件夹", ShadowToast.getTextOfLatestToast());
        // With both permissions already held, the third download needs no answer and adds a second
        // file.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        host.call("JsFeature", "downloadImage", "cbd", image);
        for (int i = 0; i < 250 && savedImages().length < 2; i++) {
            host.run(20);
        }
        assertEquals(2, savedImages().length);
    }

    /** The system's answer to the screen's permission request. */
    private static void answer(Activity main, int... results) {
        // Activity refuses a new requestPermissions while this private flag marks one as pending.
        // Clearing it lets each download ask again. Request code 1 and the last requested
        // permissions are passed in their order, so the results line up with them.
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
        main.onRequestPermissionsResult(1, shadowOf(main).getLastRequestedPermission().requestedPermissions, results);
    }

    @Test
    public void showDialogButtonsCallThePage() throws Exception {
        host.call("JsFeature", "showDialog", "cb", "Title", "Msg", "f1", "取消", "确定");
        // The negative button calls the left callback and the positive the right one, each with
        // the id passed third.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals("javascript:receiveDialogLeftCallback(\"f1\")", host.script());
        // An empty negative label leaves that button out: the description runs from message
        // straight to the positive button.
        host.call("JsFeature", "showDialog", "cb", "Title", "Msg", "f2", "", "确定");
        assertTrue(Host.describe(host.top()).contains("dialog_title text: Title\n  dialog_message text: Msg\n  dialog_positive text: 确定\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("javascript:receiveDialogRightCallback(\"f2\")", host.script());
    }

    @Test
    public void webViewModeTestAnswersAJsValue() throws Exception {
        // The answer is JSON text, so the string comes back quoted.
        assertEquals("\"xxxxxxxxxx\"", host.call("WebViewMode", "test"));
    }

    @Test
    public void publicHelpers() {
        JsFeatureImpl feature = new JsFeatureImpl();
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        assertTrue(new File(feature.saveImageToGallery(bitmap)).exists());
        // With false, the 20x10 bitmap comes back 10 wide, the length of its shorter side, while
        // bmpToByteArray2 keeps the full 20.
        byte[] square = JsFeatureImpl.bmpToByteArray(bitmap, false);
        assertEquals(10, BitmapFactory.decodeByteArray(square, 0, square.length).getWidth());
        byte[] png = JsFeatureImpl.bmpToByteArray2(bitmap, true);
        assertEquals(20, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertEquals("{a=b}", JsFeatureImpl.json2map("{\"a\":\"b\"}").toString());
        // Malformed JSON yields an empty map rather than an exception.
        assertTrue(JsFeatureImpl.json2map("[1").isEmpty());
    }
}
