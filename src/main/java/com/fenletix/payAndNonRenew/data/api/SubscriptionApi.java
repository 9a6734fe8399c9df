/*
 * Retrofit declarations for the sign-in, licensing and account endpoints. Three methods post to
 * the same oauth/token endpoint and differ only in their credential fields: a password, an SSO
 * code with its code verifier, or a refresh token. Each of the three yields an OAuthTokenResponse.
 * License installs are created, then verified and deactivated by the install code in the path.
 * Google Play receipts are verified, checked for an owning account, or converted. The remaining
 * calls create and verify account candidates, reset a password and fetch the signed-in user.
 */
package com.fenletix.payAndNonRenew.data.api;

import com.fenletix.payAndNonRenew.data.model.request.SubscriptionDeactivateRequest;
import com.fenletix.payAndNonRenew.data.model.response.GoogleReceiptCheckResponse;
import com.fenletix.payAndNonRenew.data.model.response.GoogleSubscriptionResponse;
import com.fenletix.payAndNonRenew.data.model.response.NagaUserResponse;
import com.fenletix.payAndNonRenew.data.model.response.OAuthTokenResponse;
import com.fenletix.payAndNonRenew.data.model.response.SubscriptionResponse;
import com.fenletix.payAndNonRenew.data.model.response.VerifyUserCandidateResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The Naga API's OAuth, license and account calls.
 */
public interface SubscriptionApi {

    /**
     * grantType is sent exactly as given, so the caller must pass the grant value that matches the
     * credential fields it fills.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<OAuthTokenResponse> getOAuthTokenWithPassword(@Field("grant_type") String grantType, @Field("client_id") String clientId,
                                                       @Field("client_secret") String clientSecret, @Field("username") String username,
                                                       @Field("password") String password);

    @FormUrlEncoded
    @POST("oauth/token")
    Call<OAuthTokenResponse> getOAuthTokenWithSsoCode(@Field("grant_type") String grantType, @Field("client_id") String clientId,
                                                      @Field("client_secret") String clientSecret, @Field("code") String code,
                                                      @Field("code_verifier") String codeVerifier);

    @FormUrlEncoded
    @POST("oauth/token")
    Call<OAuthTokenResponse> getOAuthTokenWithRefreshToken(@Field("grant_type") String grantType, @Field("client_id") String clientId,
                                                           @Field("client_secret") String clientSecret, @Field("refresh_token") String refreshToken);

    /**
     * The response's data carries an installCode and expiration times in its ssoRecertifyEndsAt
     * and expirationAt fields.
     */
    @FormUrlEncoded
    @POST("api/license-installs")
    Call<SubscriptionResponse> licenseInstall(@Field("product") String productPackageName, @Field("platform") String platform,
                                              @Field("device_name") String deviceName);

    @GET("api/license-installs/{code}/verify")
    Call<SubscriptionResponse> licenseInstallVerify(@Path("code") String licenseInstallCode);

    /**
     * The path takes the install code, and the body is a SubscriptionDeactivateRequest whose
     * platform field defaults to android.
     */
    @POST("api/license-installs/{code}/deactivate")
    Call<ResponseBody> licenseInstallDeactivate(@Path("code") String licenseInstallCode, @Body SubscriptionDeactivateRequest request);

    /**
     * The open variant sends client credentials with the receipt token and sku. The variant below,
     * at verify, sends the order id and purchase time instead.
     */
    @FormUrlEncoded
    @POST("api/google/receipts/verify-open")
    Call<GoogleSubscriptionResponse> googleVerifyGoogleReceiptOpen(@Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                                                                   @Field("token") String iabToken, @Field("sku") String sku);

    /**
     * purchase_time is a long that Retrofit writes into the form as its decimal text.
     */
    @FormUrlEncoded
    @POST("api/google/receipts/verify")
    Call<GoogleSubscriptionResponse> googleVerifyGoogleReceiptClosed(@Field("order_id") String orderId, @Field("purchase_time") long purchaseTime,
                                                                     @Field("token") String iabToken, @Field("sku") String sku);

    /**
     * Sends only the receipt token and sku. The reply's data holds a message and the email of the
     * account found.
     */
    @FormUrlEncoded
    @POST("api/google/receipts/check")
    Call<GoogleReceiptCheckResponse> googleReceiptCheck(@Field("token") String iabToken, @Field("sku") String sku);

    @FormUrlEncoded
    @POST("api/google/receipts/convert")
    Call<ResponseBody> convertGoogleReceipt(@Field("token") String iabToken, @Field("sku") String sku);

    @FormUrlEncoded
    @POST("api/user-candidates")
    Call<ResponseBody> createUserCandidate(@Field("email") String email, @Field("password") String password);

    /**
     * The reply's sgToken is an OAuthTokenResponse, not an OAuthToken, so callers convert it
     * before storing it.
     */
    @FormUrlEncoded
    @POST("api/user-candidates/verify")
    Call<VerifyUserCandidateResponse> verifyUserCandidate(@Field("hash") String verifyHash);

    @FormUrlEncoded
    @POST("api/password/reset")
    Call<ResponseBody> resetSgPassword(@Field("email") String email);

    @GET("api/user")
    Call<NagaUserResponse> getNagaUser();
}
