/*
 * Bridges JavaScript calls from the hybrid webview to native Android features: push callbacks,
 * WeChat login, sharing and mini-program launch, analytics hits, notification and
 * install-permission checks, APK install, PDF viewing, image download and custom dialogs. Each
 * public method receives the calling IWebview and a JSONArray. Index 0 is usually the JS callback
 * id and the arguments follow it. Results go back through JSUtil.execCallback or executeScript.
 * Push and login callbacks are not answered here but stored on the PushContext and JsCallbackBean
 * singletons. WeChat shares run on a new thread that downloads the image, builds a thumbnail with
 * bmpToByteArray and sends the request, while downloadImage and the permissionGrant listener share
 * mImageUrl.
 */
package com.jalvotec.xbb.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalvotec.xbb.PDFViewActivity;
import com.jalvotec.xbb.R;
import com.jalvotec.xbb.entity.JsCallbackBean;
import com.jalvotec.xbb.push.PushContext;
import com.jalvotec.xbb.push.PushManager;
import com.jalvotec.xbb.util.AliManUtil;
import com.jalvotec.xbb.util.FileUtils;
import com.jalvotec.xbb.util.NotificationsUtils;
import com.jalvotec.xbb.util.PermissionUtils;
import com.jalvotec.xbb.view.CustomCommonDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.ReflectUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods are looked up by name from JavaScript through StandardFeature, and mApplicationContext
 * used below comes from that superclass.
 */
public class JsFeatureImpl extends StandardFeature {


    /**
     * Registers the webview and callback id (index 0) that receive push messages. PushContext
     * holds only one pair, so a later call replaces the earlier one.
     */
    public void bindMessageReceiveEvent(IWebview iWebview, JSONArray array) {
        String callbackId = array.optString(0);

        PushContext pushContext = PushContext.getPushContext();
        pushContext.pushMessageCallBackId = callbackId;
        pushContext.pushMessageCallBackWebView = iWebview;

    }

    /**
     * Works like bindMessageReceiveEvent but for notification clicks. The pair is kept in separate
     * PushContext fields, so both bindings can coexist.
     */
    public void bindNoticeClickEvent(IWebview iWebview, JSONArray array) {
        String callbackId = array.optString(0);

        PushContext pushContext = PushContext.getPushContext();
        pushContext.pushNoticeClickCallBackId = callbackId;
        pushContext.pushNoticeClickCallBackWebView = iWebview;

    }

    public void getPushId(IWebview iWebview, JSONArray array) {

        String callbackId = array.optString(0);
        // Answers at once with the push device id from PushManager.
        JSUtil.execCallback(iWebview, callbackId, PushManager.getDeviceId(), JSUtil.OK, true);
    }

    /**
     * Arguments are index 0 for the callback id and index 1 for the WeChat app id. The WeChat
     * package must be installed, otherwise a toast is shown and nothing is sent or stored.
     */
    public void wxlogin(IWebview iWebview, JSONArray array) {
        if (array != null) {
            String appId = array.optString(1);
            if (appId != null) {
                if (!isWeixinAvilible(iWebview.getContext())) {
                    Toast.makeText(iWebview.getContext(), "您没有安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The auth request is sent first. The callback id and webview are then kept on the
                // shared JsCallbackBean instead of being invoked here, which overwrites any
                // earlier login's pair.
                sendAuthReq(iWebview.getContext(), appId);
                String callbackId = array.optString(0);

                JsCallbackBean context = JsCallbackBean.getContext();
                context.callbackId = callbackId;
                context.iWebview = iWebview;
            }
        }
    }

    /**
     * This is a second check through the SDK: the client must be installed and must also support
     * the API, and either failure shows the same toast and sends nothing. The scope asks for user
     * info, and the state is a fixed string.
     */
    private static void sendAuthReq(Context ctx, String appId) {
        if (isInstallWX(ctx, appId)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            IWXAPI api = getIWXAPI(ctx.getApplicationContext(), appId);
            api.sendReq(req);
        } else {
            Toast.makeText(ctx, "您没有安装微信客户端", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Creates a new API instance on each call; nothing is cached here.
     */
    public static IWXAPI getIWXAPI(Context context, String app_id) {
        return WXAPIFactory.createWXAPI(context, app_id, true);
    }

    /**
     * return value means install state true is install else not install
     *
     * @param context
     * @return
     */
    public static boolean isInstallWX(Context context, String app_id) {

        // Both conditions must hold for true; an installed client that reports no API support
        // counts as not installed.
        IWXAPI api = WXAPIFactory.createWXAPI(context, app_id, true);
        boolean installed = api.isWXAppInstalled();
        boolean supported = api.isWXAppSupportAPI();
        if (installed && supported) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans every installed package for the WeChat package name. It returns true on the first
     * match and false when there is none or the list is null.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Arguments are index 1 for the share options object and index 2 for the app id. wxShareType
     * picks the scene: friendCircle goes to the timeline, session goes to a chat, and anything
     * else shows a chooser. A type of image shares the image URL; any other type shares a web page
     * built from title, description, href and logoUrl.
     */
    public void wxshare(final IWebview iWebview, JSONArray array) {
        if (array != null) {
            String appId = array.optString(2);
            if (appId != null) {
                final IWXAPI api = getIWXAPI(iWebview.getContext(), appId);
                // optJSONObject yields null when index 1 is missing or not an object, and then the
                // reads below throw NullPointerException.
                JSONObject object = array.optJSONObject(1);

                final String wxShareType = object.optString("wxShareType");
                final String type = object.optString("type");

                final String title = object.optString("title");
                final String href = object.optString("href");
                final String description = object.optString("description");
                final String image = object.optString("image");
                final String logo = object.optString("logoUrl");

                if ("friendCircle".equals(wxShareType)) {
                    if ("image".equals(type)) {
                        shareWeiXinImage(iWebview.getContext(), api, image, SendMessageToWX.Req.WXSceneTimeline);
                    } else {
                        wxCircle(iWebview.getContext(), api, title, description, href, logo);
                    }
                } else if ("session".equals(wxShareType)) {
                    if ("image".equals(type)) {
                        shareWeiXinImage(iWebview.getContext(), api, image, SendMessageToWX.Req.WXSceneSession);
                    } else {
                        wxFriend(iWebview.getContext(), api, title, description, href, logo);
                    }
                } else {
                    // Chooser item 0 sends to a chat and item 1 to the timeline, matching the two
                    // named scenes above.
                    AlertDialog.Builder builder  = new AlertDialog.Builder(iWebview.getContext());
                    String[] items = {"发送给微信好友", "分享到微信朋友圈",};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                if ("image".equals(type)) {
                                    shareWeiXinImage(iWebview.getContext(), api, image, SendMessageToWX.Req.WXSceneSession);
                                } else {
                                    wxFriend(iWebview.getContext(), api, title, description, href, logo);
                                }
                            } else {
                                if ("image".equals(type)) {
                                    shareWeiXinImage(iWebview.getContext(), api, image, SendMessageToWX.Req.WXSceneTimeline);
                                } else {
                                    wxCircle(iWebview.getContext(), api, title, description, href, logo);
                                }
                            }
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }


    /**
     * 检测app 通知开启功能
     *
     * @param iWebview
     * @param array
     */
    public void cheeckNotification(IWebview iWebview, JSONArray array) {
        // No callback fires if the webview has no activity. Otherwise the callback value is 1.0
        // when notifications are enabled, 2.0 when they are disabled, and 0.0 below Android 4.4,
        // where no check is made.
        Activity activity = iWebview.getActivity();
        if (activity == null) {
            return;
        }
        String callbackId = array.optString(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//>=4.4
            boolean notificationsEnabled = NotificationManagerCompat.from(ReflectUtils.getApplicationContext()).areNotificationsEnabled();
            if (!notificationsEnabled) {
                JSUtil.execCallback(iWebview, callbackId, 2.0, JSUtil.OK, true);
            } else {
                JSUtil.execCallback(iWebview, callbackId, 1.0, JSUtil.OK, true);
            }
        } else {
            JSUtil.execCallback(iWebview, callbackId, 0.0, JSUtil.OK, true);
        }


    }

    /**
     * @param iWebview
     * @param array
     */
    public void openNotificationSetting(IWebview iWebview, JSONArray array) {
        // Does nothing and sends no callback when the webview has no activity.
        Activity activity = iWebview.getActivity();
        if (activity == null) {
            return;
        }
        NotificationsUtils.showInstalledAppDetails(activity, activity.getPackageName());
    }

    /***
     * 微信朋友圈
     *
     * @param title
     * @param link
     * @param imgUrl
     * @param desription
     */
    public void wxCircle(Context context, IWXAPI api, String title, String desription,
                         String link, String imgUrl) {
        // Selects the timeline scene; link becomes the page URL and imgUrl the thumbnail source.
        shareWeiXinWebPage(context, api, title, desription, link, imgUrl,
                SendMessageToWX.Req.WXSceneTimeline);

    }

    /***
     * 微信好友
     *
     * @param title
     * @param link
     * @param imgUrl
     * @param desription
     */
    public void wxFriend(Context context, IWXAPI api, String title, String desription,
                         String link, String imgUrl) {
        // Selects the chat (session) scene with the same mapping as wxCircle.
        shareWeiXinWebPage(context, api, title, desription, link, imgUrl,
                SendMessageToWX.Req.WXSceneSession);

    }

    /**
     * Downloads the full image on a new thread, since network access is not allowed on the main
     * thread. It is sent as a WXImageObject with a 150x150 thumbnail. Any failure is only printed,
     * so JS never hears of it.
     */
    private void shareWeiXinImage(final Context context, final IWXAPI api, final String image,
                                  final int scene) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    URL myImageUrl = new URL(image);
                    InputStream is = myImageUrl.openStream();
                    Bitmap bitmap  = BitmapFactory.decodeStream(is);
                    is.close();
                    WXImageObject object = new WXImageObject(bitmap);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = object;
                    // The thumbnail is scaled before the source is recycled, and bmpToByteArray
                    // then recycles the thumbnail as well.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    bitmap.recycle();
                    msg.thumbData = bmpToByteArray(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = scene;

                    api.sendReq(req);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The thread is fire-and-forget: no handle is kept and no result is reported back.
        new Thread(runnable).start();

    }


    /**
     * Writes bmp as a JPEG at quality 60 into a dearxy folder at the external storage root, named
     * by the current millisecond count. It returns the full path, or null if writing fails. mkdir
     * creates only the last folder level.
     */
    public String saveImageToGallery(Bitmap bmp) {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dearxy";
        File appDir = new File(dir);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return dir + "/" + fileName;
    }

    /**
     * Builds a web page message on a new thread, with a thumbnail taken from iconString and scaled
     * to 150x150. Any failure falls back to the bundled app_icon drawable. For example, an empty
     * logoUrl makes new URL throw MalformedURLException, and an undecodable image gives
     * createScaledBitmap a null source, which also throws.
     */
    private void shareWeiXinWebPage(final Context context, final IWXAPI api, final String title,
                                    final String desription, final String link, final String iconString,
                                    final int scene) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = link;
                WXMediaMessage msg     = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = desription;
                Bitmap bmp = null;

                try {
                    URL myImageUrl = new URL(iconString);
                    InputStream is = myImageUrl.openStream();
                    Bitmap curBmp = BitmapFactory.decodeStream(is);
                    is.close();

                    bmp = Bitmap.createScaledBitmap(curBmp, 150, 150, true);
                } catch (Exception e) {
                    bmp = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.app_icon);
                }
                // bmpToByteArray crops to a square and recycles bmp.
                msg.thumbData = bmpToByteArray(bmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);

            }
        };
        new Thread(runnable).start();

    }

    /**
     * Encodes the whole bitmap as lossless PNG and optionally recycles it after compressing. The
     * bytes are taken before closing, so a close failure still returns them.
     */
    public static byte[] bmpToByteArray2(Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[]                result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Bitmap to byteArray 自适应大小
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, final boolean needRecycled) {
        int width = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        int height = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);

        while (true) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
            if (needRecycled) {
                bitmap.recycle();
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            croppedBitmap.recycle();
            byte[] result = output.toByteArray();
            try {
                output.close();
                return result;
            } catch (Exception e) {
            }
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }
    }

    /**
     * Produces a time-based transaction string for each WeChat request: the type followed by the
     * millisecond count, or only the count when type is null.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Null or empty args return without calling AliManUtil. The datamap string goes through
     * json2map, so malformed JSON sends an empty map.
     */
    public void pageHit(IWebview iWebview, JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        //0 bridgeid
        //1 pageid
        //2 staytime
        //3 datamap
        AliManUtil.pageHit(array.optString(1), array.optLong(2), json2map(array.optString(3)));
    }

    /**
     * @param iWebview
     * @param array
     */
    public void eventHit(IWebview iWebview, JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        //0 bridgeid
        //1 key
        //2 num
        //3 map

        String key = array.optString(1);
        String dataMap = array.optString(3);

        // Two keys are handled specially. login parses the map for name and id to set the user
        // account, and register reads tag; a JSON error in either is only printed. Any other key
        // is forwarded as a custom action with index 2 as its number, the key passed twice and the
        // map converted by json2map.
        if ("login".equals(key)) {
            JSONObject object = null;
            try {
                object = new JSONObject(dataMap);
                AliManUtil.updateUserAccount(object.optString("name"), object.optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("register".equals(key)) {
            JSONObject object = null;
            try {
                object = new JSONObject(dataMap);
                AliManUtil.userRegister(object.optString("tag"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            AliManUtil.customHitForAction(key, array.optLong(2), key, json2map(dataMap));

        }
    }

    /**
     * @param iWebview
     * @param array    通知历史
     */
    public void getPushNotiTmp(IWebview iWebview, JSONArray array) {
        // Reads the stored notification lines from push_noti_tmp in the external files dir and
        // returns them as a JSON array of strings. The file is deleted right after reading and
        // before the empty check, so this method delivers each line at most once. An empty or
        // absent file produces no callback.
        String callbackId = array.optString(0);
        File externalFilesDir = iWebview.getContext().getExternalFilesDir(null);
        File file = new File(externalFilesDir, "push_noti_tmp");
        List<String> notiInfoList = FileUtils.readFileByLine(file);
        //读完删除
        FileUtils.deleteFile(file);
        if (notiInfoList == null || notiInfoList.isEmpty()) {
            return;
        }
        JSONArray info = new JSONArray();
        for (String s : notiInfoList) {
            info.put(s);
        }
        JSUtil.execCallback(iWebview, callbackId, info, JSUtil.OK, true);
    }

    /**
     * @param iWebview
     * @param array    消息历史
     */
    public void getPushMessageTmp(IWebview iWebview, JSONArray array) {
        // Works like getPushNotiTmp but for push_message_tmp. The file is not deleted, so repeated
        // calls return the same lines again.
        String callbackId = array.optString(0);
        File externalFilesDir = iWebview.getContext().getExternalFilesDir(null);
        File file = new File(externalFilesDir, "push_message_tmp");
        List<String> notiInfoList = FileUtils.readFileByLine(file);
        if (notiInfoList == null || notiInfoList.isEmpty()) {
            return;
        }

        JSONArray info = new JSONArray();
        for (String s : notiInfoList) {
            info.put(s);
        }
        JSUtil.execCallback(iWebview, callbackId, info, JSUtil.OK, true);
    }

    /**
     * @param iWebview
     * @param array    pdf阅读页面
     */
    public void readPdf(IWebview iWebview, JSONArray array) {
        // Index 1 is the PDF URL, passed to PDFViewActivity as the url extra. Index 0 is read but
        // no callback is sent.
        String callbackId = array.optString(0);
        final String url = array.optString(1);
        Intent intent = new Intent(iWebview.getActivity(), PDFViewActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        iWebview.getActivity().startActivity(intent);
    }

    /**
     * 检查安装apk权限
     *
     * @param iWebview
     * @param array
     */
    public void checkInstallPermission(IWebview iWebview, JSONArray array) {
        // From Android 8.0 the app needs the unknown-sources permission. The callback gets "1" if
        // it is granted; otherwise a toast is shown, the settings screen opens and "0" is returned
        // at once, without waiting for the user. Earlier versions always get "1".
        String callbackId = array.optString(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = mApplicationContext.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                JSUtil.execCallback(iWebview, callbackId, "1", JSUtil.OK, true);
            } else {
                Toast.makeText(mApplicationContext, "请打开\"蜡烛云保\"的允许安装未知来源应用的权限", Toast.LENGTH_SHORT).show();
                startInstallPermissionSettingActivity(mApplicationContext);
                JSUtil.execCallback(iWebview, callbackId, "0", JSUtil.OK, true);
            }
        } else {
            JSUtil.execCallback(iWebview, callbackId, "1", JSUtil.OK, true);
        }
    }

    /**
     * 跳转设置界面
     *
     * @param context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        // Opens the unknown-sources screen for this package. NEW_TASK is required because the
        // application context, not an activity, starts it.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param iWebview
     * @param array    监测版本更新 安装apk
     */
    public void installApk(IWebview iWebview, JSONArray array) {
        // Index 1 is the path of a downloaded APK. The file is copied into an apk folder under the
        // activity's external files dir, then the system installer is started, and nothing is
        // reported back to JS.
        Activity activity = iWebview.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String callbackId = array.optString(0);
        String url = array.optString(1);
        File cacheDir = activity.getExternalFilesDir(null);
        File fileDir = new File(cacheDir.getPath() + "/apk/");
        //创建文件夹
        fileDir.mkdirs();
        // The copy must exist before the FileProvider URI below is built from fileNew.
        FileUtils.copyFile(url, fileDir.getPath());
        File file = new File(url);
        File fileNew = new File(fileDir, file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(url);//apkFile就是安卓安装包文件
        Uri uri = null;
        // From Android 7.0, file URIs cannot be passed to other apps. The copied file is therefore
        // shared through the FileProvider authority with a temporary read grant. Older versions
        // use a plain file URI of the path from index 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(iWebview.getActivity(), "com.jalvotec.xbb.fileprovider", fileNew);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * Holds the image URL set by downloadImage and read later by permissionGrant. A second
     * download before the grant replaces the first URL.
     */
    private String mImageUrl = null;

    /**
     * Runs once storage permission is granted. Glide fetches mImageUrl as bytes, which are written
     * to Image/<millis>.png at the external storage root. On success a media scan broadcast makes
     * the file appear in the gallery and a toast confirms it; errors are only printed.
     */
    private PermissionUtils.PermissionGrant permissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {


            Glide.with(mApplicationContext).load(mImageUrl).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {

                @Override
                public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {

                    try {
                        String path = "/Image/" + System.currentTimeMillis() + ".png";
                        // The canonical path resolves any symbolic links in the storage root
                        // before the relative Image path is appended.
                        String sdcardPath = Environment.getExternalStorageDirectory().getCanonicalPath(); //获取SD卡根目录的路径
                        String imagePath = sdcardPath + path;

                        if (savaFileToSD(imagePath, bytes)) {

                            //通知相册更新
                            mApplicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                            Toast.makeText(mApplicationContext, "图片已保存至Image文件夹", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


        }
    };

    /**
     * @param iWebview
     * @param array    下载图片
     */
    public void downloadImage(IWebview iWebview, JSONArray array) {
        // Index 0 is read but unused. The save itself happens in permissionGrant after
        // PermissionUtils handles request code 1 for read and write storage.
        String callbackId = array.optString(0);
        //图片地址
        mImageUrl = array.optString(1);

        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        PermissionUtils.requestPermissions(iWebview.getActivity(), 1, permissions, permissionGrant);
    }

    /**
     * 把图片保存到SD卡上面的Image文件夹
     *
     * @param filePath
     * @param content
     * @throws Exception
     */

    public boolean savaFileToSD(String filePath, byte[] content) throws Exception {
        //如果手机已插入sd卡
        String state = Environment.getExternalStorageState();
        // Writes only when external storage is mounted; otherwise it returns false without
        // touching disk. Parent folders are created for a new file, and an existing file is
        // overwritten. IO errors propagate to the caller.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(filePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(content);
            fos.close();
            return true;
        }
        return false;
    }

    /**
     * @param iWebview
     * @param array    弹窗对话框
     */
    public void showDialog(final IWebview iWebview, JSONArray array) {
        // Arguments are index 1 for the title, 2 for the message, 3 for a flag echoed to the JS
        // callbacks, and 4 and 5 for the left and right button labels. A button is added only when
        // its label is non-empty, so with both empty the dialog has no buttons.
        String title = array.optString(1);
        String msg = array.optString(2);
        final String flag = array.optString(3);
        String leftStr = array.optString(4);
        String rightStr = array.optString(5);


        CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(iWebview.getActivity());
        builder.setTitle(title).setMessage(msg);
        if (leftStr != null && leftStr.length() != 0) {
            builder.setNegativeButton(leftStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // flag is quoted as a JS string literal
                    iWebview.executeScript("javascript:receiveDialogLeftCallback(" + JSONObject.quote(flag) + ")");
                }
            });
        }
        if (rightStr != null && rightStr.length() != 0) {
            builder.setPositiveButton(rightStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    iWebview.executeScript("javascript:receiveDialogRightCallback(" + JSONObject.quote(flag) + ")");
                }
            });
        }
        builder.create().show();
    }

    /**
     * @param iWebview
     * @param array    拉取微信小程序
     */
    public void launchMiniProgram(IWebview iWebview, JSONArray array) {
        // Index 1 is the mini program's original id and is required; index 2 is an optional page
        // path, and without it the home page opens. The release build is always targeted. This
        // uses the opensdk API classes rather than the sdk ones used for login and sharing.
        Context context = iWebview.getContext();

        String path = array.optString(2);
        String miniProgramAppId = array.optString(1);
        if (miniProgramAppId == null || miniProgramAppId.isEmpty()) {
            return;
        }
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramAppId; // 小程序原始id
        if (path != null && !path.isEmpty()) {
            req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);

    }

    /**
     * Parses a JSON object of string values into a map with Gson. A syntax error, or a null result
     * such as Gson returns for an empty string, yields a new empty HashMap, so callers never
     * receive null.
     */
    public static Map<String, String> json2map(String json) {
        Map<String, String> map = null;
        try {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            map = new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return map == null ? new HashMap<String, String>() : map;
    }
}
