/*
 * OkHttp interceptor, with one shared instance, that adds an Authorization Bearer header to each
 * request it sees once a token is set. Without a token, requests pass through unchanged.
 */
package com.fenletix.payAndNonRenew.data.injection;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the stored bearer token to each call of the authenticated API client.
 */
public class NagaApiAuthInterceptor implements Interceptor {
    private static final NagaApiAuthInterceptor sInstance = new NagaApiAuthInterceptor();
    /**
     * volatile, so a token set on one thread is seen by calls running on other threads. A null
     * token is stored as empty, which means no header is added.
     */
    private volatile String mBearerToken = "";

    public static NagaApiAuthInterceptor getInstance() {
        return sInstance;
    }

    public void setBearerToken(String bearerToken) {
        mBearerToken = bearerToken != null ? bearerToken : "";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!mBearerToken.isEmpty()) {
            request = request.newBuilder().header("Authorization", "Bearer " + mBearerToken).build();
        }
        return chain.proceed(request);
    }
}
