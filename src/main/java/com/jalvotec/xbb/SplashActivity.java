/*
 * Shows a full-screen splash image, asks a server for a splash ad, and then moves to MainActivity
 * with a left slide. requestAds stores the ad's image URL, click action and expiry in the private
 * "config" preferences. Every answer, failed or not, posts the ads runnable so it runs no sooner
 * than LOGO_SHOW_DEFALUT_TIME after the request began. ads reads those preferences back and either
 * loads the image through Glide or skips; a loaded image starts a five-step countdown on a Timer
 * whose last tick skips. Tapping the countdown skips at once, and tapping the ad carries its
 * action and expiry to MainActivity as a JavaScript command.
 */
package com.jalvotec.xbb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalvotec.xbb.request.SplashAdsService;
import com.jalvotec.xbb.request.TokenInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SplashActivity extends Activity implements View.OnClickListener {
    private Bitmap mLogoBitmap = null;
    private Bitmap mAdsLogoBitmap = null;

    private Bitmap mFullLogoBitmap;
    /**
     * Timer and task are created once per activity, and a TimerTask can be scheduled only once;
     * onDestroy cancels and nulls both, and the ad callbacks read the null as a sign that the
     * screen is gone.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask = new DingTimerTask();
    private Handler mSplashHandler = new Handler(Looper.getMainLooper());
    /**
     * Next number the countdown shows; DingTimerTask shows 5 down to 1, one per tick, and skips
     * once it reaches 0.
     */
    private int mTimerCount = 5;
    /**
     * Set just before requestAds so the response handler can measure how long the request took.
     */
    private long mStartRequestTime = 0;
    /**
     * Minimum milliseconds between the ad request and the ads runnable, so the welcome image stays
     * up at least this long.
     */
    private static final int LOGO_SHOW_DEFALUT_TIME = 3000;
    /**
     * Leaves for MainActivity with no JavaScript command; nothing posts it since initSplashView
     * starts requestAds, whose callback runs ads after LOGO_SHOW_DEFALUT_TIME.
     */
    private Runnable mSkipRunnable = new Runnable() {
        @Override
        public void run() {
            mSplashHandler.removeCallbacks(mSkipRunnable);
            skip(null);
        }
    };
    /**
     * Runs on the main looper once the request settles, and decides only from stored preferences,
     * so an ad saved by an earlier launch is still shown if its expiry has not passed. Example:
     * expire 5000 and now 4000 is valid, and a non-empty URL opens the ad page; a missing expiry
     * reads as 0, which is always in the past, so it skips.
     */
    private Runnable ads = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending copy of this runnable, so a second post cannot open the ad
            // page twice.
            mSplashHandler.removeCallbacks(ads);

            String url = getAdsUrl(getApplicationContext());
            String action = getAdsAction(getApplicationContext());
            long expire = getAdsExpire(getApplicationContext());
            boolean valid = System.currentTimeMillis() <= expire;
            if (valid && (url != null && url.length() != 0)) {
                showAdsPage(url, action, expire);
            } else {
                skip(null);
            }
        }
    };
    private String mFormatString;
    private ImageView mAdsImageView;
    private TextView mDingTextView;
    private ImageView mFullLogoImageView;
    private ImageView mPinnedImageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Set when a launch only brings an existing task to the front; the splash then closes at
        // once, and initSplashView and the ad request never run.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The translucent status bar flag exists from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.splash_layout);
        initSplashView();
    }

    private void initSplashView() {
        mFullLogoImageView = findViewById(R.id.full_logo_image);
        mAdsImageView = findViewById(R.id.ad_image);
        mAdsImageView.setOnClickListener(this);
        mPinnedImageView = findViewById(R.id.logo_image);
        mDingTextView = findViewById(R.id.ding);
        mFormatString = getResources().getString(R.string.skip_with_timer);
        showWelcomePage();

        // onFailure subtracts this timestamp to work out how long to delay the ads runnable.
        mStartRequestTime = System.currentTimeMillis();
        requestAds();

    }

    private void showWelcomePage() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // RGB_565 keeps no alpha and uses 2 bytes per pixel instead of 4, halving the memory of
        // the full-screen image.
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            InputStream open = getAssets().open("splash_full.png");
            mFullLogoBitmap = BitmapFactory.decodeStream(open, null, o);
            open.close();
            mFullLogoImageView.setImageBitmap(mFullLogoBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void showAdsPage(String url, final String action, final long expire) {
        // splash_ad shows while the ad loads. Both listener methods return false so Glide still
        // does its normal handling, such as putting the image into mAdsImageView.
        fetchHighQualityWithCrossFade(url, mAdsImageView, R.drawable.splash_ad, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                // A failed ad image leaves for MainActivity at once, with no command.
                skip(null);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Null after onDestroy, so a late callback schedules nothing. First tick at 500
                // ms, then every 1000 ms: labels 5 to 1 appear at 0.5 s through 4.5 s, and the
                // tick at 5.5 s skips.
                if (mTimer != null && mTimerTask != null) {
                    mTimer.scheduleAtFixedRate(mTimerTask, 500, 1000);
                }

                // action and expire time are read back in onClick
                mAdsImageView.setTag(action + "------" + expire);
                // The countdown becomes tappable only once an ad is showing.
                mDingTextView.setOnClickListener(SplashActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mDingTextView) {
            skip(null);
        } else if (v == mAdsImageView) {
            // The tag is set only in onResourceReady, so a tap before the image is ready does
            // nothing.
            final Object tag = mAdsImageView.getTag();
            if (tag != null && tag instanceof String) {
                String[] split = ((String) tag).split("------");
                // An action that itself contains the separator splits into more than two parts;
                // the tap is then ignored and the countdown goes on.
                if (split.length != 2) {
                    return;
                }

                // Example: tag "x------500" becomes javascript:receiveAdsCallback("x","500"), so
                // the expiry arrives as a string.
                skip("javascript:receiveAdsCallback(" + toJsString(split[0]) + "," + toJsString(split[1]) + ")");
            }
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * A null command starts MainActivity with no extra; otherwise the command travels in the
     * "javaScriptCommand" extra. Either way the splash finishes, and the slide transition set
     * afterwards applies to this switch.
     */
    private void skip(String javaScriptCommand) {
        if (javaScriptCommand != null) {
            Intent startIntent = new Intent(SplashActivity.this, MainActivity.class);
            startIntent.putExtra("javaScriptCommand", javaScriptCommand);
            startActivity(startIntent);
            finish();
        } else {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Field initializers create the timer and task, so these cancels never see null, even when
     * onCreate finished early. Cancelling stops further ticks from calling skip; nulling keeps a
     * late onResourceReady from scheduling again, and a late requestAds answer from posting ads.
     * Removing the posted ads keeps a screen the user left from opening MainActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSplashHandler.removeCallbacksAndMessages(null);
        mTimerTask.cancel();
        mTimer.cancel();
        mTimerTask = null;
        mTimer = null;
        if (mLogoBitmap != null && !mLogoBitmap.isRecycled()) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
        if (mAdsLogoBitmap != null && !mAdsLogoBitmap.isRecycled()) {
            mAdsLogoBitmap.recycle();
            mAdsLogoBitmap = null;
        }
    }

    private void requestAds() {

        // A new client per call; TokenInterceptor runs on every request made through it.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor(getApplicationContext()))
                .build();

        // The scalars converter hands the raw body back as a String, which is parsed by hand
        // below.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(getString(R.string.ads_base_url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(okHttpClient);
        Retrofit retrofit = builder.build();

        SplashAdsService splashAdsService = retrofit.create(SplashAdsService.class);

        // The request body is the empty JSON object {}.
        RequestBody body = RequestBody.create(MediaType.parse("0"), "{}");
        Call<String> ads = splashAdsService.ads(body);


        // On Android, Retrofit runs enqueue callbacks on the main thread, so the handler and the
        // preferences are used from there.
        ads.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                Log.d(MainActivity.class.getSimpleName(), "response:" + body);
                // Every branch below ends in onFailure, which here only schedules ads; its
                // arguments are not read, so null is passed.
                if (body != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject dataObject = jsonObject.optJSONObject("data");

                        Context applicationContext = getApplicationContext();
                        // No data object clears the URL and action, so ads will skip; the stored
                        // expiry is left as it was.
                        if (dataObject == null) {
                            saveAdsUrl(applicationContext, null);
                            saveAdsAction(applicationContext, null);
                            onFailure(null, null);
                            return;
                        }

                        // isUse false also clears the stored ad. When true, "url" is the click
                        // action and image.url is the picture; a missing image stores a null URL,
                        // which ads treats as no ad.
                        boolean isUse = dataObject.optBoolean("isUse");
                        if (isUse) {
                            String action = dataObject.optString("url");
                            JSONObject image = dataObject.optJSONObject("image");
                            String url = image != null ? image.optString("url") : null;

                            // A missing expiredTime stores 0, which ads reads as already expired.
                            long expiredTime = dataObject.optLong("expiredTime", 0);


                            saveAdsUrl(applicationContext, url);
                            saveAdsAction(applicationContext, action);
                            saveAdsExpire(applicationContext, expiredTime);
                        } else {
                            saveAdsUrl(applicationContext, null);
                            saveAdsAction(applicationContext, null);
                        }

                        onFailure(null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(null, null);
                    }
                } else {
                    onFailure(null, null);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // onDestroy nulls mTimer: a screen the user has left posts nothing.
                if (mTimer == null) {
                    return;
                }
                // Example: an answer after 1200 ms posts with an 1800 ms delay; after 3500 ms the
                // delay is 0.
                long spend = System.currentTimeMillis() - mStartRequestTime;
                long delay = 0;
                if (spend >= LOGO_SHOW_DEFALUT_TIME) {
                    delay = 0;
                } else {
                    delay = LOGO_SHOW_DEFALUT_TIME - spend;
                }
                mSplashHandler.postDelayed(SplashActivity.this.ads, delay);
            }
        });
    }

    /**
     * URLs ending in "gif" load as animated GIFs, all others as still images (Glide 3 cross-fades
     * drawables only); the test is case-sensitive, so ".GIF" loads as a still image. A
     * placeholderId of -1 means none, and a null listener is allowed.
     */
    public void fetchHighQualityWithCrossFade(String url, ImageView imageView, int placeholderId, RequestListener requestListener) {
        RequestManager glide = Glide.with(this);
        GenericRequestBuilder load = null;
        if (url.endsWith("gif")) {
            load = glide.load(url).asGif().diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().priority(Priority.HIGH);
        } else {
            load = glide.load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).crossFade().priority(Priority.HIGH);
        }
        if (placeholderId != -1) {
            load = load.placeholder(placeholderId);
        }
        if (requestListener != null) {
            load.listener(requestListener).into(imageView);
        } else {
            load.into(imageView);
        }
    }

    /**
     * Runs on the Timer's background thread and moves each tick to the UI thread, where views may
     * be touched; the label becomes visible on the first tick only.
     */
    public class DingTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTimerCount == 5) {
                        mDingTextView.setVisibility(View.VISIBLE);
                    }

                    if (mTimerCount != 0) {
                        mDingTextView.setText(String.format(mFormatString, mTimerCount));
                        mTimerCount--;
                    } else {
                        skip(null);
                    }

                }
            });
        }
    }

    /**
     * Every stored value lives in the private "config" preferences file. apply updates memory at
     * once and writes to disk later, so ads sees new values even when it runs right after.
     */
    private void saveAdsAction(Context context, String url) {
        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        config.edit().putString("ads_url_action", url).apply();
    }

    public String getAdsAction(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("ads_url_action", null);
    }

    /**
     * Storing null removes the key, so getAdsUrl then returns null and ads skips.
     */
    private void saveAdsUrl(Context context, String url) {
        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        config.edit().putString("ads_url", url).apply();
    }

    public String getAdsUrl(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("ads_url", null);
    }
    private void saveAdsExpire(Context context, long expire) {
        SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        config.edit().putLong("ads_url_expire", expire).apply();
    }

    /**
     * 0 when no expiry was ever saved.
     */
    public long getAdsExpire(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("ads_url_expire", 0);
    }
}
