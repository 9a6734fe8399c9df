/*
 * Retrofit declarations of the content and user-data endpoints. Each method returns a Call that
 * the caller runs with execute or enqueue. The user preference and bookmark uploads send their
 * lists as the JSON request body, while feedback goes as form fields. @Streaming on the bundle
 * download lets the zip be read from the response stream instead of being held in memory.
 */
package com.fenletix.payAndNonRenew.data.api;

import com.fenletix.payAndNonRenew.data.model.Announcement;
import com.fenletix.payAndNonRenew.data.model.Bookmark;
import com.fenletix.payAndNonRenew.data.model.UserPreference;
import com.fenletix.payAndNonRenew.data.model.content.AdditionalResources;
import com.fenletix.payAndNonRenew.data.model.content.AspAlert;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * The Naga API's content and user data calls.
 */
public interface NagaDataApi {

    /** The content bundle (a zip) newer than the version, or 204 when there is none. */
    @Streaming
    @GET("api/content/bundle")
    Call<ResponseBody> getContentBundle(@Query("version") String version);

    @GET("api/announcements")
    Call<List<Announcement>> getAnnouncements();

    @GET("api/additional-resources")
    Call<AdditionalResources> getAdditionalResources();

    @GET("api/asp-alerts")
    Call<List<AspAlert>> getAspAlerts();

    @GET("api/user-preferences")
    Call<List<UserPreference>> getUserPreferences();

    /**
     * The reply is returned as a raw ResponseBody, leaving any parsing to the caller.
     */
    @POST("api/user-preferences")
    Call<ResponseBody> postUserPreferences(@Body List<UserPreference> userPreferences);

    @GET("api/bookmarks")
    Call<List<Bookmark>> getBookmarks();

    @POST("api/bookmarks")
    Call<ResponseBody> postBookmarks(@Body List<Bookmark> bookmarks);

    @FormUrlEncoded
    @POST("api/feedback")
    Call<ResponseBody> sendFeedback(@Field("email") String email, @Field("deviceInfo") String deviceInfo,
                                    @Field("feedback") String feedback);
}
