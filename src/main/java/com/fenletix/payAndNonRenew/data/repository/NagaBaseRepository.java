package com.fenletix.payAndNonRenew.data.repository;

import android.app.Application;
import android.os.Build;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.api.SubscriptionApi;
import com.fenletix.payAndNonRenew.data.injection.NagaApiAuthInterceptor;
import com.fenletix.payAndNonRenew.data.model.OAuthToken;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.model.response.OAuthTokenResponse;
import com.fenletix.payAndNonRenew.exceptions.LicenseInstallException;
import com.fenletix.payAndNonRenew.exceptions.LicenseInstallVerifyException;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.fenletix.payAndNonRenew.exceptions.NagaValidationException;
import com.fenletix.payAndNonRenew.exceptions.OAuthServerException;
import com.fenletix.payAndNonRenew.utils.NagaApiHelper;
import com.fenletix.payAndNonRenew.utils.NetworkConnectionHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the repositories that call the Naga API: local storage, the app's API client
 * credentials, the OAuth token and the mapping of the API's errors to exceptions.
 */
public class NagaBaseRepository {
    private static final String OAUTH_TOKEN_KEY = "oauth_token";
    /** Lifetime given to a bearer token that arrives without one. */
    private static final long DEFAULT_TOKEN_LIFETIME_MS = 3600 * 1000L;

    protected SharedPreferencesFileStore sharedPreferencesFileStore;
    protected String mProductPackageName;
    protected String mClientId;
    protected String mClientSecret;

    private final SubscriptionApi mOAuthApi;

    protected NagaBaseRepository(Application application) {
        sharedPreferencesFileStore = SharedPreferencesFileStore.getInstance(application);
        mProductPackageName = application.getPackageName();
        mClientId = application.getString(R.string.naga_client_id);
        mClientSecret = application.getString(R.string.naga_client_secret);
        mOAuthApi = new Retrofit.Builder()
                .baseUrl(NagaApiHelper.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SubscriptionApi.class);
        NagaApiAuthInterceptor.getInstance().setBearerToken(getOAuthToken().bearerToken);
    }

    /**
     * @return an API client whose calls carry the stored bearer token
     */
    protected <T> T createApi(Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(NagaApiHelper.getBaseUrl())
                .client(new OkHttpClient.Builder().addInterceptor(NagaApiAuthInterceptor.getInstance()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }

    /**
     * @return the call's body; an unsuccessful call throws the API's error
     */
    protected <T> T bodyOf(Response<T> response) throws NagaBaseException {
        if (!response.isSuccessful()) {
            handleNagaException(response);
        }
        return response.body();
    }

    /**
     * Same as NetworkConnectionHelper.verifyGoogleDHCPCheck.
     */
    public static NagaBaseException verifyGoogleDHCPCheck(IOException ex) {
        return NetworkConnectionHelper.verifyGoogleDHCPCheck(ex);
    }

    /**
     * @return the device's maker and model, sent with a license install
     */
    protected String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Throws the exception that the failed call's error body names: an OAuth failure as
     * OAuthServerException, a license failure as LicenseInstallException or
     * LicenseInstallVerifyException, a validation failure as NagaValidationException, and any
     * other as NagaBaseException with the API's code.
     *
     * @param response the unsuccessful response
     * @throws NagaBaseException always
     */
    protected void handleNagaException(Response<?> response) throws NagaBaseException {
        String code = "HTTP " + response.code();
        String message = "The server answered " + response.code() + ".";
        try {
            JsonObject body = new Gson().fromJson(response.errorBody() != null ? response.errorBody().string() : "", JsonObject.class);
            if (body != null && body.has("exception")) {
                code = body.get("exception").getAsString();
                message = body.has("message") ? body.get("message").getAsString() : message;
            }
        } catch (IOException | RuntimeException ex) {
            // The body is not the API's error format: keep the HTTP status.
        }
        if (code.endsWith("OAuthServerException")) {
            throw new OAuthServerException(code, message);
        } else if (code.endsWith("LicenseInstallVerifyException")) {
            throw new LicenseInstallVerifyException(code, message);
        } else if (code.endsWith("LicenseInstallException")) {
            throw new LicenseInstallException(code, message);
        } else if (code.endsWith("ValidationException")) {
            throw new NagaValidationException(code, message);
        }
        throw new NagaBaseException(code, message);
    }

    /**
     * @return the stored OAuth token, or an empty one
     */
    public OAuthToken getOAuthToken() {
        OAuthToken token = sharedPreferencesFileStore.read(OAUTH_TOKEN_KEY, OAuthToken.class);
        return token != null ? token : new OAuthToken();
    }

    /**
     * Stores the token; later authenticated calls carry its bearer token.
     */
    public void updateOAuthToken(OAuthToken token) {
        sharedPreferencesFileStore.write(OAUTH_TOKEN_KEY, token);
        NagaApiAuthInterceptor.getInstance().setBearerToken(token.bearerToken);
    }

    public void invalidateCurrentOAuthToken() {
        updateOAuthToken(new OAuthToken());
    }

    /**
     * Stores a bearer token that came without an expiry or refresh token.
     */
    public void insertNewBearerToken(String bearerToken) {
        OAuthToken token = getOAuthToken();
        token.bearerToken = bearerToken;
        token.bearerTokenExpiry = System.currentTimeMillis() + DEFAULT_TOKEN_LIFETIME_MS;
        updateOAuthToken(token);
    }

    public void getOAuthTokenWithUsernameAndPassword(String username, String password) throws IOException, NagaBaseException {
        storeOAuthToken(mOAuthApi.getOAuthTokenWithPassword("password", mClientId, mClientSecret, username, password).execute());
    }

    public void getOAuthTokenWithSsoCodeAndVerifier(String code, String verifier) throws IOException, NagaBaseException {
        storeOAuthToken(mOAuthApi.getOAuthTokenWithSsoCode("authorization_code", mClientId, mClientSecret, code, verifier).execute());
    }

    /**
     * @param refreshToken the stored refresh token
     * @param subscription the subscription the token serves
     */
    public void getOauthWithRefreshToken(String refreshToken, Subscription subscription) throws IOException, NagaBaseException {
        storeOAuthToken(mOAuthApi.getOAuthTokenWithRefreshToken("refresh_token", mClientId, mClientSecret, refreshToken).execute());
    }

    private void storeOAuthToken(Response<OAuthTokenResponse> response) throws NagaBaseException {
        if (!(response.isSuccessful() && response.body() != null)) {
            handleNagaException(response);
        }
        OAuthToken token = new OAuthToken();
        token.bearerToken = response.body().accessToken;
        token.refreshToken = response.body().refreshToken;
        token.bearerTokenExpiry = System.currentTimeMillis() + response.body().expiresIn * 1000L;
        updateOAuthToken(token);
    }
}
