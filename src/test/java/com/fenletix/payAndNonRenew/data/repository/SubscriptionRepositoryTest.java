/*
 * Exercises SubscriptionRepository under Robolectric, with NagaStandIn reset and started with the
 * repository class before every test. Asynchronous calls are checked through the repository's
 * error event LiveData, polled with NagaStandIn.await. Local changes are checked by reading the
 * subscription back from the SharedPreferencesFileStore DAO rather than trusting the in-memory
 * object. Error-body mapping is tested by handing handleNagaException hand-built retrofit error
 * responses. Migration from the deprecated Preferences and from the older expiration field is
 * checked by seeding old data before the repository is first obtained.
 */
package com.fenletix.payAndNonRenew.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.fenletix.payAndNonRenew.NagaStandIn;
import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;
import com.fenletix.payAndNonRenew.deprecated.persistence.Preferences;
import com.fenletix.payAndNonRenew.exceptions.LicenseInstallException;
import com.fenletix.payAndNonRenew.exceptions.LicenseInstallVerifyException;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.fenletix.payAndNonRenew.exceptions.NagaValidationException;
import com.fenletix.payAndNonRenew.exceptions.OAuthServerException;
import com.fenletix.payAndNonRenew.utils.NagaApiHelper;
import com.fenletix.payAndNonRenew.utils.NetworkConnectionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset comes before start, and both come before any test obtains the repository, so each
        // test begins from this pairing.
        NagaStandIn.reset(SubscriptionRepository.class);
        NagaStandIn.start();
    }

    /**
     * Every test that reads stored() must get its repository here; returning straight after
     * getInstance would race the migration thread and could see a null subscription.
     */
    private SubscriptionRepository repository() throws InterruptedException {
        SubscriptionRepository repository = SubscriptionRepository.getInstance(app);
        // The constructor's migration thread stores the subscription once.
        NagaStandIn.await(() -> SharedPreferencesFileStore.getInstance(app).read("subscription", Subscription.class) != null);
        return repository;
    }

    /**
     * Reads the persisted copy through the DAO, which is what distinguishes a saved change from
     * one made only to repository.getSubscription().
     */
    private static Subscription stored() {
        return SharedPreferencesFileStore.getInstance(RuntimeEnvironment.getApplication()).subscriptionDao().getSubscription();
    }

    @Test
    public void loginCallsEndWithTheStandInsRefusal() throws Exception {
        SubscriptionRepository repository = repository();
        // The returned subscription comes back at once, while the login result arrives later
        // through the error event, so the event is awaited before anything is asserted.
        Subscription subscription = repository.activateSgSubscription("user@example.com", "secret");
        NagaStandIn.await(() -> repository.getSubscriptionApiErrorEvent().getValue() != null);
        assertTrue(repository.getSubscriptionApiErrorEvent().getValue() instanceof OAuthServerException);
        assertFalse(subscription.isSubscribed());
        assertFalse(stored().isLoggedIn);

        repository.activateSsoSubscription("code", "verifier");
        // The event keeps its last value, so a plain non-null wait would pass at once on the
        // earlier OAuthServerException; waiting for a different type ensures the SSO call's own
        // error has replaced it.
        NagaStandIn.await(() -> repository.getSubscriptionApiErrorEvent().getValue() instanceof OAuthServerException == false);
        assertEquals("Laravel\\Passport\\Exceptions\\SSOOAuthServerException",
                repository.getSubscriptionApiErrorEvent().getValue().getExceptionCode());

        assertFalse(repository.activateGoogleSubscription().isSubscribed());
        // The Google call's error is told apart from the SSO one by "Google" appearing in its
        // exception code.
        NagaStandIn.await(() -> repository.getSubscriptionApiErrorEvent().getValue().getExceptionCode().contains("Google"));
        assertEquals("App\\Exceptions\\GoogleReceiptException", repository.getSubscriptionApiErrorEvent().getValue().getExceptionCode());
        assertFalse(stored().isSubscribed());
    }

    @Test
    public void withNoServerTheErrorIsTheNetworkOne() throws Exception {
        // Port 0 binds any free port, and the try block closes the socket again, so the base URL
        // names a port nothing listens on; the connection fails and maps to NETWORK_EXCEPTION.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(NagaApiHelper.BASE_URL_SETTING, "http://localhost:" + socket.getLocalPort() + "/");
        }
        // The property is set before the repository is obtained, so the call below uses the
        // unreachable base URL.
        SubscriptionRepository repository = repository();
        repository.activateSgSubscription("user@example.com", "secret");
        NagaStandIn.await(() -> repository.getSubscriptionApiErrorEvent().getValue() != null);
        assertEquals(NetworkConnectionHelper.NETWORK_EXCEPTION, repository.getSubscriptionApiErrorEvent().getValue().getExceptionCode());
    }

    @Test
    public void localChangesAreStored() throws Exception {
        SubscriptionRepository repository = repository();
        repository.incrementLaunchCount();
        repository.incrementLaunchCount();
        // Two increments from the freshly migrated subscription give 2, which shows the stored
        // count starts at 0.
        assertEquals(2, stored().launchCount);
        // resetLaunchCount(true) sets the count to 1 rather than 0 and records gaveRating, as the
        // next two asserts show.
        repository.resetLaunchCount(true);
        assertEquals(1, stored().launchCount);
        assertTrue(stored().gaveRating);
        repository.setSgBookmarkPrompt(1234L);
        assertEquals(Long.valueOf(1234L), stored().sgBookmarkPrompt);

        // These fields change only the in-memory object with no save; the logged-out asserts
        // therefore prove setSubscriptionIsLoggedOut clears username to "" and the type back to
        // IAB, then persists them.
        repository.getSubscription().isLoggedIn = true;
        repository.getSubscription().username = "user@example.com";
        repository.getSubscription().subscriptionType = SubscriptionTypeEnum.SUBSCRIPTION_SG_ACCOUNT;
        repository.setSubscriptionIsLoggedOut();
        assertFalse(stored().isLoggedIn);
        assertEquals("", stored().username);
        assertEquals(SubscriptionTypeEnum.SUBSCRIPTION_IAB, stored().subscriptionType);

        // 86400000 ms is one day ahead, so the IAB subscription is active until expireSubscription
        // runs, and the false result shows it overrides a future date.
        repository.getSubscription().expirationDateIab = System.currentTimeMillis() + 86400000L;
        repository.expireSubscription();
        assertFalse(stored().isSubscribed());
        // Expiring the token sets the bearer expiry to 0 but keeps the refresh token it was given.
        repository.expireEntireToken("bearer", "refresh");
        assertEquals(0, repository.getOAuthToken().bearerTokenExpiry);
        assertEquals("refresh", repository.getOAuthToken().refreshToken);
    }

    @Test
    public void deprecatedPreferencesMoveIntoTheSubscriptionOnce() throws Exception {
        // The old values are written before the repository exists so its constructor's migration
        // finds them.
        Preferences preferences = Preferences.getInstance(app);
        preferences.setIabToken("iab-token");
        preferences.setExpDt(5000L);
        preferences.setDebugIabOrderId("order-1");
        preferences.setUsername("old@example.com");
        repository();
        // The old IAB token turning empty shows the migration has cleared Preferences; the old
        // expiry lands in expirationDateIab and the debug order id in orderId.
        NagaStandIn.await(() -> preferences.getIabToken().isEmpty());
        Subscription subscription = stored();
        assertEquals("iab-token", subscription.iabToken);
        assertEquals(5000L, subscription.expirationDateIab);
        assertEquals("order-1", subscription.orderId);
        assertEquals("old@example.com", subscription.username);
        assertEquals("", preferences.getUsername());
        assertEquals(0L, preferences.getExpDt());
    }

    @Test
    public void schema428MovesExpirationDateToTheFieldOfItsType() throws Exception {
        // A subscription stored in the older layout, with only the generic expirationDate set;
        // being an SG account, 7000 moves to expirationDateSg, expirationDate becomes 0 and
        // expirationDateIab stays 0.
        Subscription old = new Subscription(SubscriptionTypeEnum.SUBSCRIPTION_SG_ACCOUNT);
        old.expirationDate = 7000L;
        SharedPreferencesFileStore.getInstance(app).subscriptionDao().insertSubscription(old);
        repository();
        NagaStandIn.await(() -> stored().expirationDate == 0);
        assertEquals(7000L, stored().expirationDateSg);
        assertEquals(0L, stored().expirationDateIab);
    }

    @Test
    public void isSubscribedReadsTheExpirationOfItsType() {
        // One minute ahead, so each date that isSubscribed reads counts as active.
        long future = System.currentTimeMillis() + 60000L;
        Subscription iab = new Subscription(SubscriptionTypeEnum.SUBSCRIPTION_IAB);
        iab.expirationDateSg = future;
        // An IAB subscription ignores expirationDateSg, so it stays unsubscribed until its own IAB
        // date is set.
        assertFalse(iab.isSubscribed());
        iab.expirationDateIab = future;
        assertTrue(iab.isSubscribed());
        Subscription sso = new Subscription(SubscriptionTypeEnum.SUBSCRIPTION_SSO_ACCOUNT);
        sso.expirationDateSg = future;
        // An SSO account reads the SG expiration, and needs recertification until
        // ssoRecertifyEndsAt is set in the future.
        assertTrue(sso.isSubscribed());
        assertTrue(sso.isSsoRecertificationRequired());
        sso.ssoRecertifyEndsAt = future;
        assertFalse(sso.isSsoRecertificationRequired());
    }

    @Test
    public void handleNagaExceptionMapsTheErrorBody() throws Exception {
        SubscriptionRepository repository = repository();
        // Known exception names map to their own classes; an unknown name such as
        // UserCandidateException gives a plain NagaBaseException carrying the body's message; a
        // non-JSON body gives a base exception coded "HTTP " plus the status, here 502.
        assertMapped(repository, "{\"exception\":\"League\\\\OAuth2\\\\Server\\\\Exception\\\\OAuthServerException\",\"message\":\"m\"}", OAuthServerException.class);
        assertMapped(repository, "{\"exception\":\"App\\\\Exceptions\\\\LicenseInstallException\",\"message\":\"m\"}", LicenseInstallException.class);
        assertMapped(repository, "{\"exception\":\"App\\\\Exceptions\\\\LicenseInstallVerifyException\"}", LicenseInstallVerifyException.class);
        assertMapped(repository, "{\"exception\":\"Illuminate\\\\Validation\\\\ValidationException\"}", NagaValidationException.class);
        NagaBaseException other = assertMapped(repository, "{\"exception\":\"App\\\\Exceptions\\\\UserCandidateException\",\"message\":\"taken\"}", NagaBaseException.class);
        assertEquals("taken", other.getMessage());
        assertEquals("HTTP 502", assertMapped(repository, "<html>bad gateway</html>", NagaBaseException.class).getExceptionCode());
    }

    /**
     * Bodies starting with "<" are sent as HTML with status 502 and the rest as JSON with 403;
     * handleNagaException must throw, and the class is compared with equals, so a subclass of the
     * expected type fails.
     */
    private static NagaBaseException assertMapped(SubscriptionRepository repository, String body, Class<?> type) {
        try {
            repository.handleNagaException(Response.error(body.startsWith("<") ? 502 : 403,
                    ResponseBody.create(MediaType.get("application/json"), body)));
            fail();
            // fail() throws, so this return is reached by no path and exists only to satisfy the
            // compiler.
            return null;
        } catch (NagaBaseException ex) {
            assertEquals(type, ex.getClass());
            return ex;
        }
    }
}
