package com.jalvotec.xbb.request;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The ad server's splash-ad settings, answered as JSON text.
 */
public interface SplashAdsService {
    @POST("ads")
    Call<String> ads(@Body RequestBody body);
}
