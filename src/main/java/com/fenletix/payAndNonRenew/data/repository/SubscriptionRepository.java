package com.fenletix.payAndNonRenew.data.repository;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.api.SubscriptionApi;
import com.fenletix.payAndNonRenew.data.dao.SubscriptionDao;
import com.fenletix.payAndNonRenew.data.injection.NagaApiAuthInterceptor;
import com.fenletix.payAndNonRenew.data.model.OAuthToken;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.model.request.SubscriptionDeactivateRequest;
import com.fenletix.payAndNonRenew.data.model.response.GoogleReceiptCheckResponse;
import com.fenletix.payAndNonRenew.data.model.response.GoogleSubscriptionResponse;
import com.fenletix.payAndNonRenew.data.model.response.NagaUserResponse;
import com.fenletix.payAndNonRenew.data.model.response.SubscriptionResponse;
import com.fenletix.payAndNonRenew.data.model.response.VerifyUserCandidateResponse;
import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;
import com.fenletix.payAndNonRenew.deprecated.persistence.Preferences;
import com.fenletix.payAndNonRenew.exceptions.IabUserCandidateReceiptCheckException;
import com.fenletix.payAndNonRenew.exceptions.LicenseInstallException;
import com.fenletix.payAndNonRenew.exceptions.LicenseInstallVerifyException;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.fenletix.payAndNonRenew.exceptions.OAuthServerException;
import com.fenletix.payAndNonRenew.receiver.SingleLiveEvent;
import com.fenletix.payAndNonRenew.utils.GsonUtil;
import com.fenletix.payAndNonRenew.utils.NagaApiHelper;

import java.io.IOException;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubscriptionRepository extends NagaBaseRepository {
    public static final String TAG = "SubscriptionRepository";

    private static SubscriptionRepository mInstance;

    private static Subscription mSubscription;
    private MutableLiveData<Subscription> subscriptionMutableLiveData = new MutableLiveData<>();
    private SingleLiveEvent<NagaBaseException> mSubscriptionApiErrorEvent = new SingleLiveEvent<>();

    private SubscriptionDao subscriptionDao = sharedPreferencesFileStore.subscriptionDao();

    public String mGooglePlaySku;

    private SubscriptionApi subscriptionApi;
    private SubscriptionApi subscriptionApiOpen;

    private SubscriptionRepository(Application application) {
        super(application);
        mGooglePlaySku = application.getString(R.string.google_play_sku);

        // Create the API client with authentication
        this.subscriptionApi = new Retrofit.Builder()
                .baseUrl(NagaApiHelper.getBaseUrl())
                .client(new OkHttpClient.Builder().addInterceptor(NagaApiAuthInterceptor.getInstance()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SubscriptionApi.class);

        // Create a second API client without authentication
        this.subscriptionApiOpen = new Retrofit.Builder()
                .baseUrl(NagaApiHelper.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SubscriptionApi.class);

        // Move any data from the deprecated Preferences into the subscription and store it
        new Thread(() -> {
            runUpgradeToMVVM(application, getSubscription());
            insertSubscription(getSubscription());

            // Run the 4.2.8 schema migration to convert expirationDate to expirationDateIab or expirationDateSg
            runSchemaMigration_4_2_8(getSubscription());
        }).start();
    }

    public static SubscriptionRepository getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new SubscriptionRepository(application);
        }
        return mInstance;
    }

    public MutableLiveData<Subscription> getActiveSubscriptionLiveData() {
        subscriptionMutableLiveData.setValue(getSubscription());
        return subscriptionMutableLiveData;
    }

    public SingleLiveEvent<NagaBaseException> getSubscriptionApiErrorEvent() {
        return mSubscriptionApiErrorEvent;
    }


    /**********************************************************************************************/
    /************************************* API & DB ACCESS METHODS ********************************/
    /**********************************************************************************************/

    /**
     * Get the subscription object [Singleton]
     */
    public Subscription getSubscription() {
        if (mSubscription == null) mSubscription = subscriptionDao.getSubscription();

        return mSubscription;
    }


    /**
     * Creates a new Subscription object [Wrapper]
     *
     * @return Subscription
     */
    private Subscription getNewSubscription() {
        mSubscription = new Subscription(SubscriptionTypeEnum.SUBSCRIPTION_IAB);
        return mSubscription;
    }

    /**
     * Sets a subscription IAB token, order id and time to a Subscription object [Setter]
     * @param purchase used to set the values
     */
    public void setSubscriptionIabPurchase(Purchase purchase) {
        if (!purchase.getPurchaseToken().equals("")) {
            this.getSubscription().iabToken = purchase.getPurchaseToken();
        }
        if (!purchase.getOrderId().equals("")) {
            this.getSubscription().orderId = purchase.getOrderId();
        }
        if (purchase.getPurchaseTime() != 0) {
            this.getSubscription().purchaseTime = purchase.getPurchaseTime();
        }
    }

    /**
     * Sets a subscription IAB token and time to a Subscription object [Setter]
     *
     * @param purchase used to set the values
     */
    public void setSubscriptionIabPurchase(PurchaseHistoryRecord purchase) {
        this.getSubscription().iabToken = (purchase != null) ? purchase.getPurchaseToken() : "";
        this.getSubscription().purchaseTime = (purchase != null) ? purchase.getPurchaseTime() : 0;
    }

    /**
     * Sets setSubscriptionIsLoggedOut on a Subscription object
     */
    public void setSubscriptionIsLoggedOut() {
        this.getSubscription().subscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_IAB;
        this.getSubscription().isLoggedIn = false;
        this.getSubscription().username = "";
        this.getSubscription().password = "";
        this.getSubscription().licenseInstallCode = "";
        insertSubscription(this.getSubscription());
    }

    /**
     * Increment the number of times the application was opened. [Wrapper]
     */
    public void incrementLaunchCount() {
        this.getSubscription().launchCount++;
        insertSubscription(this.getSubscription());
    }


    /**
     * Reset launchCount to 1 [Wrapper]
     *
     * @param gaveRating Did the user give the app a rating
     */
    public void resetLaunchCount(boolean gaveRating) {
        this.getSubscription().launchCount = 1;
        if (gaveRating) {
            this.getSubscription().gaveRating = true;
        }
        insertSubscription(this.getSubscription());
    }

    public void setSgBookmarkPrompt(Long sgBookmarkPrompt) {
        this.getSubscription().sgBookmarkPrompt = sgBookmarkPrompt;
        insertSubscription(this.getSubscription());
    }


    /**
     * LOGIN METHOD: SG account [Wrapper]
     * Errors are posted to the subscription API error event.
     *
     * @param email    SG email
     * @param password SG password
     * @return Subscription
     */
    public Subscription activateSgSubscription(String email, String password) {
        try {
            // Get the OAuth Token
            getOAuthTokenWithUsernameAndPassword(email, password);

            // Activate the subscription [modification performed on mSubscription]
            this.getSubscription().username = email;
            this.getSubscription().password = password;
            callLicenseInstall(this.getSubscription());

            // Update the login values
            this.getSubscription().isLoggedIn = true;
            this.getSubscription().subscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_SG_ACCOUNT;
            this.getSubscription().lastValidSubscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_SG_ACCOUNT;

            // Make sure the installed license gives a valid subscription
            if (!this.getSubscription().isSubscribed()) {
                throw new LicenseInstallException();
            }

        } catch (NagaBaseException ex) {
            mSubscriptionApiErrorEvent.postValue(ex);
        } catch (IOException ex) {
            mSubscriptionApiErrorEvent.postValue(verifyGoogleDHCPCheck(ex));
        }
        insertSubscription(this.getSubscription());
        return this.getSubscription();
    }

    /**
     * Same as activateSgSubscription except acting on an SSO subscription
     *
     * @param code     SSO code
     * @param verifier SSO verifier
     * @return Subscription
     */
    public Subscription activateSsoSubscription(String code, String verifier) {
        try {
            getOAuthTokenWithSsoCodeAndVerifier(code, verifier);
            callLicenseInstall(this.getSubscription());

            // Update the login values
            this.getSubscription().isLoggedIn = true;
            this.getSubscription().subscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_SSO_ACCOUNT;
            this.getSubscription().lastValidSubscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_SSO_ACCOUNT;

        } catch (OAuthServerException ex) {
            mSubscriptionApiErrorEvent.postValue(new NagaBaseException(
                    "Laravel\\Passport\\Exceptions\\SSOOAuthServerException", "Session timed-out, please login with your institution"));
        } catch (NagaBaseException ex) {
            mSubscriptionApiErrorEvent.postValue(ex);
        } catch (IOException ex) {
            mSubscriptionApiErrorEvent.postValue(verifyGoogleDHCPCheck(ex));
        }
        insertSubscription(this.getSubscription());
        return this.getSubscription();
    }

    /**
     * LOGIN VERIFY METHOD: SubscriptionResponse [Wrapper]
     * Checks and updates the expiration date for an SG Account subscription
     *
     */
    public void verifySgSubscription() {
        try {
            SubscriptionResponse subscriptionResponse = callLicenseInstallVerify(this.getSubscription());
            this.getSubscription().expirationDateSg = subscriptionResponse.data.expirationAt;
            this.getSubscription().ssoRecertifyEndsAt = subscriptionResponse.data.ssoRecertifyEndsAt;
            this.getSubscription().lastValidSubscriptionType = this.getSubscription().subscriptionType;

        } catch (OAuthServerException ex) {
            /** User no longer logged in */
            this.getSubscription().isLoggedIn = false;
        } catch (LicenseInstallException | LicenseInstallVerifyException ex) {
            /** User expiration is 0 */
            this.getSubscription().expirationDateSg = 0;
        } catch (IOException | NagaBaseException ex) {
        }
        insertSubscription(this.getSubscription());
    }

    /**
     * LOGIN METHOD: GoogleSubscriptionResponse
     * Errors are posted to the subscription API error event.
     *
     * @return Subscription
     */
    public Subscription activateGoogleSubscription() {
        try {
            GoogleSubscriptionResponse iabResponse = callGoogleVerify(this.getSubscription());

            this.getSubscription().expirationDateIab = iabResponse.expirationAt;
            this.getSubscription().isLoggedIn = true;
            this.getSubscription().lastValidSubscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_IAB;

            // Stores the OAuth token (if it exists)
            if (iabResponse.sgToken != null) {
                this.updateOAuthToken(iabResponse.sgToken);
            }

        } catch (NagaBaseException ex) {
            mSubscriptionApiErrorEvent.postValue(ex);
        } catch (IOException ex) {
            mSubscriptionApiErrorEvent.postValue(verifyGoogleDHCPCheck(ex));
        }
        insertSubscription(this.getSubscription());
        return this.getSubscription();
    }

    /**
     * LOGIN VERIFY METHOD: GoogleSubscriptionResponse [Wrapper]
     *
     * @return Subscription
     */
    public Subscription verifyGoogleSubscription() {
        try {
            GoogleSubscriptionResponse iabResponse = this.callGoogleVerify(this.getSubscription());
            this.getSubscription().expirationDateIab = iabResponse.expirationAt;
            this.getSubscription().subscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_IAB;

            /** Add the OAuthToken if it was sent as part of this response. */
            if (iabResponse.sgToken != null) {
                this.updateOAuthToken(iabResponse.sgToken);
            }

        } catch (IOException | NagaBaseException ex) {
        }
        insertSubscription(this.getSubscription());
        return this.getSubscription();
    }

    /**
     * Installs an IAB subscription or an SG account [Setter]
     *
     * @param subscriptionType type set on the subscription on success
     * @throws NagaBaseException generic Naga Exceptions
     * @throws IOException       generic Naga Exceptions
     */
    public void licenseInstall(SubscriptionTypeEnum subscriptionType) throws NagaBaseException, IOException {

        // Do the API call
        Response<SubscriptionResponse> subscriptionResponse = subscriptionApi.licenseInstall(mProductPackageName, "android", getDeviceName()).execute();
        if (subscriptionResponse.isSuccessful() && subscriptionResponse.body() != null) {
            this.getSubscription().subscriptionType = subscriptionType;
            this.getSubscription().expirationDateSg = subscriptionResponse.body().data.expirationAt;
            this.getSubscription().licenseInstallCode = subscriptionResponse.body().data.installCode;
            this.getSubscription().ssoRecertifyEndsAt = subscriptionResponse.body().data.ssoRecertifyEndsAt;

            insertSubscription(this.getSubscription());
        } else {
            invalidateCurrentOAuthToken();
            this.resetCandidateAccount();
            this.getSubscription().expirationDateSg = 0;
            handleNagaException(subscriptionResponse);
        }
    }

    /**
     * Deactivates the license install and replaces the stored subscription with a new one
     */
    public void removeActiveSubscription() {
        try {
            callLicenseInstallDeactivate(this.getSubscription());
        } catch (IOException | NagaBaseException ex) {
        }
        insertSubscription(this.getNewSubscription());
    }

    /**
     * Calls the Naga Google receipt check endpoint
     *
     * @throws NagaBaseException generic Naga Exceptions
     * @throws IOException       generic Naga Exceptions
     */
    public void googleReceiptCheck() throws NagaBaseException, IOException {
        Response response = subscriptionApi.googleReceiptCheck(this.getSubscription().iabToken, this.mGooglePlaySku).execute();

        // 200 OK
        if (response.isSuccessful() && response.body() != null) {
            throw new IabUserCandidateReceiptCheckException(
                    "IabUserCandidateReceiptCheckException",
                    ((GoogleReceiptCheckResponse) response.body()).data.message +
                            "<br /><br />Your Northwind Reference Email: " + ((GoogleReceiptCheckResponse) response.body()).data.email);
        }
        // 204 No Content
        else if (response.code() == 204) {
            return;
        }
        // Other
        else {
            handleNagaException(response);
        }
    }

    /**
     * Calls the Naga user candidate endpoint
     *
     * @param username SG email
     * @param password SG password
     * @throws NagaBaseException generic Naga Exceptions
     * @throws IOException       generic Naga Exceptions
     */
    public void createUserCandidate(String username, String password) throws NagaBaseException, IOException {

        Response<ResponseBody> createResponse = subscriptionApi.createUserCandidate(username, password).execute();
        if (createResponse.isSuccessful() && createResponse.body() != null) {
            this.getSubscription().username = username;
            this.getSubscription().password = password;
            this.getSubscription().isPendingVerification = true;
            insertSubscription(this.getSubscription());

        } else {
            handleNagaException(createResponse);
        }
    }

    /**
     * Calls the Naga user candidate verify endpoint
     *
     * @param verifyHash verification hash
     * @throws NagaBaseException generic Naga Exceptions
     * @throws IOException       generic Naga Exceptions
     */
    public void verifyUserCandidate(String verifyHash) throws NagaBaseException, IOException {

        Response<VerifyUserCandidateResponse> verifyResponse = subscriptionApi.verifyUserCandidate(verifyHash).execute();
        if (verifyResponse.isSuccessful() && verifyResponse.body() != null) {

            // This "lies" and sets a lastValidSubscriptionType of SG until we successfully check for a valid Subscription!
            this.getSubscription().subscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_SG_ACCOUNT;
            this.getSubscription().lastValidSubscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_SG_ACCOUNT;

            // Store the new token
            if (verifyResponse.body().sgToken != null) {
                this.insertNewBearerToken(verifyResponse.body().sgToken.accessToken);
            }

            // Finalize the process
            this.getSubscription().isPendingVerification = false;
            insertSubscription(this.getSubscription());

        } else {
            handleNagaException(verifyResponse);
        }
    }

    /**
     * Calls the Naga Google receipt convert endpoint
     *
     * @throws NagaBaseException generic Naga Exceptions
     * @throws IOException       generic Naga Exceptions
     */
    public void convertGoogleReceipt() throws NagaBaseException, IOException {
        Response<ResponseBody> googleReceiptResponse = subscriptionApi.convertGoogleReceipt(this.getSubscription().iabToken, this.mGooglePlaySku).execute();
        if (!(googleReceiptResponse.isSuccessful() && googleReceiptResponse.body() != null)) {
            invalidateCurrentOAuthToken();
            resetCandidateAccount();
            handleNagaException(googleReceiptResponse);
        }
    }

    /**
    * Resets candidate account
    *
    */
    public void resetCandidateAccount() {
        this.getSubscription().username = "";
        this.getSubscription().password = "";
        this.getSubscription().isPendingVerification = false;
        insertSubscription(this.getSubscription());
        subscriptionMutableLiveData.postValue(this.getSubscription());
    }

    /**
     * Calls the Naga password reset endpoint
     *
     * @param email SG email
     * @throws NagaBaseException generic Naga Exceptions
     * @throws IOException       generic Naga Exceptions
     */
    public void resetSgPassword(String email) throws NagaBaseException, IOException {
        Response<ResponseBody> resetResponse = subscriptionApi.resetSgPassword(email).execute();
        if (!(resetResponse.isSuccessful() && resetResponse.body() != null)) {
            handleNagaException(resetResponse);
        }
    }

    public void getNagaUser() {
        try {
            callNagaUser(this.getSubscription());
        } catch (IOException | NagaBaseException ex) {
        }
        insertSubscription(this.getSubscription());
    }

    /**
     * [Wrapper] Used to force the bearerToken and bearerTokenExpiry to expire
     */
    public void expireEntireToken(String bearerToken, String refreshToken) {
        OAuthToken token = this.getOAuthToken();
        token.bearerToken = bearerToken;
        token.bearerTokenExpiry = 0;
        token.refreshToken = refreshToken;
        this.updateOAuthToken(token);
    }

    public void resetAccessToken(String bearerToken) {
        OAuthToken token = this.getOAuthToken();
        token.bearerToken = bearerToken;
        token.bearerTokenExpiry = 0;
        this.updateOAuthToken(token);
    }

    /**
     * Expires the subscription by setting its expiration date one day back
     *
     * @return a date for display
     */
    public Date expireSubscription() {
        // One day back
        Date date = new Date(System.currentTimeMillis() - 86400000L);
        // Check IAB first
        if (this.getSubscription().subscriptionType.equals(SubscriptionTypeEnum.SUBSCRIPTION_IAB)) {
            this.getSubscription().expirationDateIab = date.getTime();

        } else {
            this.getSubscription().expirationDateSg = date.getTime();
        }

        insertSubscription(this.getSubscription());
        subscriptionMutableLiveData.postValue(this.getSubscription());
        return date;
    }

    /**
     * [Setter] Updates the subscription in the database and posts value to the LiveData
     * Also supports passing in a new Subscription
     */
    public void insertSubscription(Subscription subscription) {
        Log.d(TAG, "Current Subscription State: " + GsonUtil.createGsonWithExclusion().toJson(subscription));
        subscriptionMutableLiveData.postValue(subscription);
        subscriptionDao.insertSubscription(subscription);
    }


    /**********************************************************************************************/
    /*********************************** PRIVATE NAGA API METHODS *********************************/
    /**********************************************************************************************/

    /**
     * LICENSE INSTALL METHOD: SubscriptionResponse
     *
     * @param subscription           subscription to be installed on
     * @throws IOException       generic Naga Exceptions
     * @throws NagaBaseException generic Naga Exceptions
     */
    private void callLicenseInstall(Subscription subscription) throws IOException, NagaBaseException {

        Response<SubscriptionResponse> subscriptionResponse = subscriptionApi.licenseInstall(mProductPackageName, "android", getDeviceName()).execute();
        if (subscriptionResponse.isSuccessful() && subscriptionResponse.body() != null) {
            subscription.expirationDateSg = subscriptionResponse.body().data.expirationAt;
            subscription.licenseInstallCode = subscriptionResponse.body().data.installCode;
            subscription.ssoRecertifyEndsAt = subscriptionResponse.body().data.ssoRecertifyEndsAt;

        } else {
            subscription.expirationDateSg = 0;
            handleNagaException(subscriptionResponse);
        }
    }

    /**
     * LICENSE INSTALL VERIFY METHOD: SubscriptionResponse
     *
     * @return SubscriptionResponse
     * @throws NagaBaseException generic Naga Exceptions
     * @throws IOException       generic Naga Exceptions
     */
    private SubscriptionResponse callLicenseInstallVerify(Subscription subscription) throws IOException, NagaBaseException {

        // Verify we have a valid token for AUTH Naga API calls
        if (this.getOAuthToken().bearerTokenExpiry <= System.currentTimeMillis()) {
            // See if we can generate a new bearerToken
            try {
                getOauthWithRefreshToken(this.getOAuthToken().refreshToken, this.getSubscription());
            } catch (OAuthServerException ex) {
                if (this.getSubscription().subscriptionType.equals(SubscriptionTypeEnum.SUBSCRIPTION_SG_ACCOUNT)) {
                    // Generate a new one if we know we have SG credentials
                    getOAuthTokenWithUsernameAndPassword(this.getSubscription().username, this.getSubscription().password);
                } else {
                    // Otherwise pass the OAuth error on
                    throw new OAuthServerException(ex.getExceptionCode(), ex.getMessage());
                }
            }
        }

        // Make the API call, we might have just fetched a new Oauth first
        Response<SubscriptionResponse> verifyResponse = subscriptionApi.licenseInstallVerify(subscription.licenseInstallCode).execute();
        if (!(verifyResponse.isSuccessful() && verifyResponse.body() != null)) {
            handleNagaException(verifyResponse);
        }
        return verifyResponse.body();
    }

    /**
     * GOOGLE VERIFY METHOD: GoogleSubscriptionResponse
     *
     * @param subscription subscription holding the IAB purchase
     * @return GoogleSubscriptionResponse
     * @throws NagaBaseException generic Naga Exceptions
     * @throws IOException       generic Naga Exceptions
     */
    private GoogleSubscriptionResponse callGoogleVerify(Subscription subscription) throws IOException, NagaBaseException {
        // Try and get a new Oauth token if we need to
        if (this.getOAuthToken().bearerTokenExpiry <= System.currentTimeMillis()) {
            // See if we can generate a new bearerToken
            try {
                this.getOauthWithRefreshToken(this.getOAuthToken().refreshToken, subscription);
            } catch (OAuthServerException ex) {
                // Just silence it, we check again for a valid token below
            }
        }

        // Without a valid Oauth token the call is made as an open call, otherwise as an authenticated one.
        Response<GoogleSubscriptionResponse> googleSubResponse;
        if (this.getOAuthToken().bearerTokenExpiry <= System.currentTimeMillis()) {
            Log.d(TAG, "callGoogleVerify running without a valid OAuthToken");
            googleSubResponse = subscriptionApiOpen.googleVerifyGoogleReceiptOpen(mClientId, mClientSecret, subscription.iabToken, mGooglePlaySku).execute();
        } else {
            Log.d(TAG, "callGoogleVerify running with a valid OAuthToken");
            googleSubResponse = subscriptionApi.googleVerifyGoogleReceiptClosed(subscription.orderId, subscription.purchaseTime, subscription.iabToken, mGooglePlaySku).execute();
        }

        if (!(googleSubResponse.isSuccessful() && googleSubResponse.body() != null)) {
            handleNagaException(googleSubResponse);
        }

        return googleSubResponse.body();
    }

    /**
     * LICENSE INSTALL DEACTIVATE METHOD
     *
     * @param subscription the subscription whose license install code is deactivated
     * @throws IOException       generic Naga Exceptions
     * @throws NagaBaseException generic Naga Exceptions
     */
    private void callLicenseInstallDeactivate(Subscription subscription) throws IOException, NagaBaseException {
        Response<ResponseBody> subscriptionDeactivateResponse = subscriptionApi.licenseInstallDeactivate(subscription.licenseInstallCode, new SubscriptionDeactivateRequest()).execute();
        if (!(subscriptionDeactivateResponse.isSuccessful() && subscriptionDeactivateResponse.body() != null)) {
            handleNagaException(subscriptionDeactivateResponse);
        }
    }

    /**
     * GET NAGA USER METHOD: NagaUserResponse
     *
     * @param subscription the subscription entity to set the username on
     * @throws IOException       generic Naga Exceptions
     * @throws NagaBaseException generic Naga Exceptions
     */
    private void callNagaUser(Subscription subscription) throws IOException, NagaBaseException {
        Response<NagaUserResponse> response = subscriptionApi.getNagaUser().execute();

        if (response.isSuccessful() && response.body() != null) {
            subscription.username = response.body().nagaUserData.email;
        } else {
            handleNagaException(response);
        }
    }


    /**********************************************************************************************/
    /********************************** MISC PRIVATE NAGA API METHODS *****************************/
    /**********************************************************************************************/

    /**
     * Moves the subscription data from the deprecated Preferences into the Subscription and clears it there
     *
     * @param application Application requires to getInstance for Preferences
     * @param subscription Subscription receiving the data
     */
    @SuppressWarnings("ConstantConditions")
    private void runUpgradeToMVVM(Application application, Subscription subscription) {
        try {
            // Only continue if the deprecated Preferences class exists
            Class.forName("com.fenletix.payAndNonRenew.deprecated.persistence.Preferences");
            Preferences preferences = Preferences.getInstance(application);

            // Test if we have a saved IAB token or SG account in the Preferences
            if (!preferences.getIabToken().equals("") || !preferences.getLicenseInstallCode().equals("")) {
                Log.d(TAG, "MVVM conversion: subscriptions started");

                subscription.subscriptionType = (preferences.getSubscriptionType() == 0) ? SubscriptionTypeEnum.SUBSCRIPTION_IAB : SubscriptionTypeEnum.SUBSCRIPTION_SG_ACCOUNT;

                subscription.iabToken = preferences.getIabToken();
                subscription.isLoggedIn = preferences.getUserLoggedIn();

                if (subscription.subscriptionType.equals(SubscriptionTypeEnum.SUBSCRIPTION_IAB)) {
                    subscription.expirationDateIab = preferences.getExpDt();
                } else {
                    subscription.expirationDateSg = preferences.getExpDt();
                }

                subscription.purchaseTime = preferences.getDebugIabLocalSubscriptionPurchaseDate();
                subscription.orderId = preferences.getDebugIabOrderId();
                subscription.iabIsAcknowledged = preferences.getIabIsAcknowledged();

                subscription.launchCount = preferences.getLaunchCount();
                subscription.gaveRating = preferences.getDontShowAgain();
                subscription.currentAppVersion = preferences.getLastVersionName();

                subscription.sgBookmarkPrompt = preferences.getLastSgAccountCreatePromptDt();

                subscription.username = preferences.getUsername();
                subscription.password = preferences.getPassword();
                subscription.licenseInstallCode = preferences.getLicenseInstallCode();

                // destroy the Preferences file's license data
                preferences.setIabToken("");
                preferences.setLicenseInstallCode("");
                preferences.setExpDt(0L);

                preferences.setDebugIabLocalSubscriptionPurchaseDate(0L);
                preferences.setDebugIabOrderId("");

                preferences.setUsername("");
                preferences.setPassword("");
                preferences.setLicenseInstallCode("");

                Log.d(TAG, "MVVM conversion: bookmarks subscriptions successfully");
            }

        } catch (ClassNotFoundException ex) {
            // we don't do this if we can't find Preferences
        }
    }

    /**
     * Run a migration from expirationDate to expirationDateIab or expirationDateSg based on subscriptionType if expirationDate != 0
     *
     * @param subscription subscription to migrate
     */
    private void runSchemaMigration_4_2_8(Subscription subscription) {
        if (subscription.expirationDate != 0) {
            Log.d(TAG, "running subscriptionRepository schema migration 4.2.8");
            if (subscription.subscriptionType.equals(SubscriptionTypeEnum.SUBSCRIPTION_IAB)) {
                subscription.expirationDateIab = subscription.expirationDate;
            } else {
                subscription.expirationDateSg = subscription.expirationDate;
            }
            subscription.expirationDate = 0;
            insertSubscription(subscription);
        }
    }
}
