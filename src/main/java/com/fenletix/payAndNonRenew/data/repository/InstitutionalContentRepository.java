/*
 * Keeps two sets of institution data in local storage under separate keys. The resources are
 * mirrored into a LiveData that is loaded from storage at construction and reposted on each sync
 * or delete. The alerts are only stored, then filtered by topic on each read. Both sync methods
 * fetch synchronously, write what the API returns and only log failures. deleteInstitutionalData
 * clears both keys and posts null.
 */
package com.fenletix.payAndNonRenew.data.repository;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenletix.payAndNonRenew.data.api.NagaDataApi;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.model.content.AdditionalResources;
import com.fenletix.payAndNonRenew.data.model.content.AspAlert;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An institution's own content for its signed-in users: additional resources and ASP alerts.
 */
public class InstitutionalContentRepository extends NagaBaseRepository {
    public static final String TAG = "InstitutionalContentRepository";
    private static final String RESOURCES_KEY = "additional_resources";
    private static final String ALERTS_KEY = "asp_alerts";

    private static InstitutionalContentRepository mInstance;

    private final NagaDataApi mApi;
    private final MutableLiveData<AdditionalResources> mAdditionalResources = new MutableLiveData<>();

    private InstitutionalContentRepository(Application application) {
        super(application);
        mApi = createApi(NagaDataApi.class);
        // Null when nothing has been stored yet.
        mAdditionalResources.postValue(sharedPreferencesFileStore.read(RESOURCES_KEY, AdditionalResources.class));
    }

    public static InstitutionalContentRepository getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new InstitutionalContentRepository(application);
        }
        return mInstance;
    }

    public LiveData<AdditionalResources> getAdditionalResourcesLiveData() {
        return mAdditionalResources;
    }

    /**
     * Fetches and stores the institution's resources of the signed-in subscription; a failed call
     * keeps the stored ones.
     */
    public void callAdditionalResourcesSync(Subscription subscription) {
        try {
            // A successful call with an empty body stores and posts null.
            AdditionalResources resources = bodyOf(mApi.getAdditionalResources().execute());
            sharedPreferencesFileStore.write(RESOURCES_KEY, resources);
            mAdditionalResources.postValue(resources);
        } catch (IOException | NagaBaseException ex) {
            // The subscription is used only in this log line.
            Log.d(TAG, "Additional resources not synced for " + subscription.username + ": " + ex.getMessage());
        }
    }

    /**
     * Fetches and stores the ASP alerts; a failed call keeps the stored ones.
     */
    public void syncAspAlerts() {
        try {
            // Replaces the whole stored list with the API's answer.
            sharedPreferencesFileStore.write(ALERTS_KEY, bodyOf(mApi.getAspAlerts().execute()));
        } catch (IOException | NagaBaseException ex) {
            Log.d(TAG, "ASP alerts not synced: " + ex.getMessage());
        }
    }

    /**
     * @return the stored alerts of the guide screen
     */
    public List<AspAlert> getAspAlerts(String topicId) {
        List<AspAlert> stored = sharedPreferencesFileStore.read(ALERTS_KEY, new TypeToken<List<AspAlert>>() { }.getType());
        // The result is never null; it is empty when nothing is stored or nothing matches.
        List<AspAlert> alerts = new ArrayList<>();
        if (stored != null) {
            for (AspAlert alert : stored) {
                // Exact, case-sensitive match, keeping the stored order.
                if (alert.topicId.equals(topicId)) {
                    alerts.add(alert);
                }
            }
        }
        return alerts;
    }

    public void deleteInstitutionalData() {
        sharedPreferencesFileStore.remove(RESOURCES_KEY);
        sharedPreferencesFileStore.remove(ALERTS_KEY);
        // Observers are told that the resources are gone.
        mAdditionalResources.postValue(null);
    }
}
