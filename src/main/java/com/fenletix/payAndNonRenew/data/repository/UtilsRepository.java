/*
 * Sends the feedback form through the shared Naga API client. It adds no local state beyond the
 * singleton instance.
 */
package com.fenletix.payAndNonRenew.data.repository;

import android.app.Application;

import com.fenletix.payAndNonRenew.data.api.NagaDataApi;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

/**
 * API calls that belong to no other repository: the feedback form.
 */
public class UtilsRepository extends NagaBaseRepository {
    private static UtilsRepository mInstance;

    private final NagaDataApi mApi;

    private UtilsRepository(Application application) {
        super(application);
        mApi = createApi(NagaDataApi.class);
    }

    public static UtilsRepository getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new UtilsRepository(application);
        }
        return mInstance;
    }

    /**
     * Sends the user's feedback with the device report.
     */
    public void callFeedbackEndpoint(String email, Map<String, Object> deviceInfo, String feedback) throws NagaBaseException, IOException {
        // Gson serializes the device map to a JSON string. The response body is discarded, and
        // only an error thrown by bodyOf reaches the caller.
        bodyOf(mApi.sendFeedback(email, new Gson().toJson(deviceInfo), feedback).execute());
    }
}
