/*
 * Reads the saved token on every request, so a token saved or removed later affects the next call
 * without rebuilding the client. An absent or empty token sends the request unchanged, and a
 * present one replaces any token header already set.
 */
package com.jalvotec.xbb.request;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's "token" header when a token is saved in the "config" preferences.
 */
public class TokenInterceptor implements Interceptor {
    private final Context mContext;

    public TokenInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", null);
        Request request = chain.request();
        if (token != null && !token.isEmpty()) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
