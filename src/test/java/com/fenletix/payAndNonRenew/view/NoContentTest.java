/*
 * Robolectric tests for starts that land on noContentFragment: the two sign-in buttons, purchase
 * and the billing results handled by NoContentFragmentViewModel, a start with a subscription but
 * no content, and removing content from the guide home. Each test begins, as in MainScreenTest,
 * with NagaStandIn reset and started, and reuses that class's static helpers for the current
 * screen, the destination and dialogs. Billing results are fed straight into the view model as
 * built BillingResult and PurchaseHistoryRecord objects. Several tests keep the current screen
 * fragment, await a different one, then check that the destination is noContentFragment again,
 * showing that a flow navigated away and came back.
 */
package com.fenletix.payAndNonRenew.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.fenletix.payAndNonRenew.NagaStandIn;
import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.repository.AnnouncementsRepository;
import com.fenletix.payAndNonRenew.data.repository.BookmarkRepository;
import com.fenletix.payAndNonRenew.data.repository.ContentRepository;
import com.fenletix.payAndNonRenew.data.repository.SubscriptionRepository;
import com.fenletix.payAndNonRenew.utils.billing.IabUtil;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.ContinueIabSubDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.GenericDialog;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.RemoveContentDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.SgBaseDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.TechnicalErrorDialog;
import com.fenletix.payAndNonRenew.viewModel.fragments.NoContentFragmentViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The no-content screen, activation, download and remove-content.
 */
@RunWith(RobolectricTestRunner.class)
public class NoContentTest {
    /**
     * Context for the repository and file-store singletons that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset comes before start, so each test starts from the reset state.
        NagaStandIn.reset(NagaStandIn.REPOSITORIES);
        NagaStandIn.start();
    }

    /**
     * setUp installs nothing, so the start is expected to end on noContentFragment; the assertion
     * makes a start that ends elsewhere fail here.
     */
    private MainActivity startOnNoContent() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.noContentFragment);
        assertEquals(R.id.noContentFragment, MainScreenTest.destination(activity));
        return activity;
    }

    private static PurchaseHistoryRecord record(String sku, String token, long time) throws Exception {
        // The JSON is built by concatenation, so sku and token must not contain quotes or
        // backslashes: record("s", "t", 1000) gives
        // {"productId":"s","purchaseToken":"t","purchaseTime":1000}. The constructor throws on
        // malformed JSON, hence throws Exception; the signature is a fixed text.
        return new PurchaseHistoryRecord("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":" + time + "}", "signature");
    }

    @Test
    public void sgAndSsoSignInShowTheRefusalAndComeBackToNoContent() throws Exception {
        MainActivity activity = startOnNoContent();
        ((EditText) activity.findViewById(R.id.no_content_username)).setText("user@example.com");
        ((EditText) activity.findViewById(R.id.no_content_password)).setText("secret");
        // The SG sign-in is expected to be refused, with the credentials message in a
        // TechnicalErrorDialog.
        activity.findViewById(R.id.sg_sign_in).performClick();
        TechnicalErrorDialog error = (TechnicalErrorDialog) MainScreenTest.awaitDialog(activity, TechnicalErrorDialog.class);
        assertEquals("The user credentials were incorrect.", ((TextView) error.getDialog().findViewById(R.id.message)).getText().toString());
        // The return to noContentFragment is awaited while the error dialog is still open; only
        // then is the dialog closed.
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.noContentFragment);
        MainScreenTest.press(error, R.id.negative_dialog_button, "Close");

        // The SSO button needs no credentials and is expected to be refused with the session
        // message.
        activity.findViewById(R.id.sso_sign_in).performClick();
        error = (TechnicalErrorDialog) MainScreenTest.awaitDialog(activity, TechnicalErrorDialog.class);
        assertEquals("Session timed-out, please login with your institution", ((TextView) error.getDialog().findViewById(R.id.message)).getText().toString());
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.noContentFragment);
        assertEquals(R.id.noContentFragment, MainScreenTest.destination(activity));
        // Both refusals must leave the stored subscription not logged in.
        assertFalse(SubscriptionRepository.getInstance(app).getSubscription().isLoggedIn);
    }

    @Test
    public void purchaseReportsBillingUnavailableAndActivatesNothing() throws Exception {
        MainActivity activity = startOnNoContent();
        // The purchase button is expected to fail at once, with R.string.billing_error formatted
        // with the code 3, and to subscribe nothing.
        activity.findViewById(R.id.purchase).performClick();
        GenericDialog message = (GenericDialog) MainScreenTest.awaitDialog(activity, GenericDialog.class);
        assertEquals(app.getString(R.string.billing_error, 3), ((TextView) message.getDialog().findViewById(R.id.message)).getText().toString());
        assertFalse(SubscriptionRepository.getInstance(app).getSubscription().isSubscribed());
    }

    @Test
    public void purchaseRecordRunsTheVerifyFlowAndTheLicenceRefusalStaysOnNoContent() throws Exception {
        MainActivity activity = startOnNoContent();
        // ViewModelProvider(activity) returns the same activity-scoped instance on each call, so
        // the callbacks below reach the view model kept for this activity.
        NoContentFragmentViewModel viewModel = new ViewModelProvider(activity).get(NoContentFragmentViewModel.class);
        // Kept to detect navigation: a different screen fragment means the screen was replaced.
        androidx.fragment.app.Fragment first = MainScreenTest.screen(activity);
        String sku = app.getString(R.string.google_play_sku);
        // Two records of the app's own sku, at times 1000 and 3000, and a later one of another
        // sku, at 5000. The other sku is ignored and the later of the remaining two wins, so token
        // newest and time 3000 must be stored.
        viewModel.onPurchaseHistoryResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Arrays.asList(record(sku, "older", 1000), record(sku, "newest", 3000), record("other", "other", 5000)));
        NagaStandIn.await(() -> SubscriptionRepository.getInstance(app).getSubscription().iabToken.equals("newest"));
        assertEquals(3000, SubscriptionRepository.getInstance(app).getSubscription().purchaseTime);
        // The verify flow replaces the screen and ends on noContentFragment again, and the refusal
        // leaves the subscription unsubscribed.
        NagaStandIn.await(() -> MainScreenTest.screen(activity) != first);
        assertEquals(R.id.noContentFragment, MainScreenTest.destination(activity));
        assertFalse(SubscriptionRepository.getInstance(app).getSubscription().isSubscribed());

        // A subscription found but not logged in: Activate runs the refused activation.
        androidx.fragment.app.Fragment beforeActivate = MainScreenTest.screen(activity);
        // The found-subscription dialog is opened through the nav graph from the screen present
        // now.
        androidx.navigation.fragment.NavHostFragment.findNavController(beforeActivate).navigate(R.id.continueIabSubDialogFragment);
        SgBaseDialogFragment found = MainScreenTest.awaitDialog(activity, ContinueIabSubDialogFragment.class);
        assertEquals("Subscription Found", MainScreenTest.shown(found, R.id.title));
        // Close must be visible beside Activate.
        assertEquals("Close", MainScreenTest.shown(found, R.id.negative_dialog_button));
        MainScreenTest.press(found, R.id.positive_dialog_button, "Activate");
        // Activate is expected to replace the screen and, once refused, return to
        // noContentFragment.
        NagaStandIn.await(() -> MainScreenTest.screen(activity) != beforeActivate);
        assertEquals(R.id.noContentFragment, MainScreenTest.destination(activity));
    }

    @Test
    public void billingResultBranches() throws Exception {
        MainActivity activity = startOnNoContent();
        NoContentFragmentViewModel viewModel = new ViewModelProvider(activity).get(NoContentFragmentViewModel.class);
        // A cancel must report no error, so the error observable stays null.
        viewModel.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        NagaStandIn.await(() -> true);
        assertNull(viewModel.getIabServiceErrorObservable().getValue());
        // Another failure is expected to be reported by its response code, here ERROR.
        viewModel.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null);
        NagaStandIn.await(() -> viewModel.getIabServiceErrorObservable().getValue() != null);
        assertEquals(Integer.valueOf(BillingClient.BillingResponseCode.ERROR), viewModel.getIabServiceErrorObservable().getValue());

        // Launching the purchase flow is expected to report code 3, as the purchase button did.
        viewModel.launchIabPurchaseFlow(activity);
        NagaStandIn.await(() -> Integer.valueOf(3).equals(viewModel.getIabServiceErrorObservable().getValue()));
        androidx.fragment.app.Fragment beforeVerify = MainScreenTest.screen(activity);
        // An owned item is verified again: the history query leads to the refused verify flow.
        viewModel.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        NagaStandIn.await(() -> MainScreenTest.screen(activity) != beforeVerify);
        assertEquals(R.id.noContentFragment, MainScreenTest.destination(activity));
        // The value still reads 3 after the owned item is handled, so ITEM_ALREADY_OWNED sets no
        // error of its own.
        assertEquals("an owned item is verified, not reported", Integer.valueOf(3), viewModel.getIabServiceErrorObservable().getValue());
        // Null when no record has the asked sku: the only record here is for sku other, and sku is
        // asked.
        assertNull(IabUtil.getMostRecentPurchaseRecord(List.of(record("other", "t", 1)), "sku"));
    }

    @Test
    public void validSubscriptionStartupDownloadsTheContentAndReturnsToTheGuideHome() throws Exception {
        NagaStandIn.installContentAndSubscription(app);
        // The subscription stays installed but the content is removed, so the start has to
        // download it.
        ContentRepository.getInstance(app).removeContent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the guide home and a filled list, since the list can still be empty right
        // after navigation.
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.guideHomeFragment
                && ((ListView) activity.findViewById(R.id.guide_home_list)).getAdapter().getCount() > 0);
        // The test expects the download progress to end at 200 and the content version to be 3
        // afterwards.
        assertEquals(Integer.valueOf(200), ContentRepository.getInstance(app).getDownloadProgress().getValue());
        assertEquals(3, ContentRepository.getInstance(app).getCurrentContentVersion());
        assertEquals("Syndromes", ((ListView) activity.findViewById(R.id.guide_home_list)).getAdapter().getItem(0));
    }

    @Test
    public void removingContentDeletesItAllAndShowsNoContent() throws Exception {
        NagaStandIn.installContentAndSubscription(app);
        // One default Bookmark is written under the bookmarks key before the start, so its
        // deletion can be checked.
        SharedPreferencesFileStore.getInstance(app).write("bookmarks", List.of(new com.fenletix.payAndNonRenew.data.model.Bookmark()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.guideHomeFragment);
        // The remove-content dialog is opened through the nav graph from the guide home.
        androidx.navigation.fragment.NavHostFragment.findNavController(MainScreenTest.screen(activity)).navigate(R.id.removeContentDialogFragment);
        SgBaseDialogFragment remove = MainScreenTest.awaitDialog(activity, RemoveContentDialogFragment.class);
        // The dialog's title, Log Out, matches its positive button's text.
        assertEquals("Log Out", MainScreenTest.shown(remove, R.id.title));
        MainScreenTest.press(remove, R.id.positive_dialog_button, "Log Out");
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.noContentFragment);
        assertEquals(R.id.noContentFragment, MainScreenTest.destination(activity));
        // Content, bookmarks and announcements must all be gone after the log out.
        assertFalse(new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH, "config.json").exists());
        assertTrue(BookmarkRepository.getInstance(app).getBookmarks().isEmpty());
        assertTrue(AnnouncementsRepository.getInstance(app).getAnnouncements().isEmpty());
        // Reads the subscription from the file store's DAO rather than the repository, so the
        // check covers what was stored.
        Subscription subscription = SharedPreferencesFileStore.getInstance(app).subscriptionDao().getSubscription();
        assertFalse(subscription.isLoggedIn || subscription.isSubscribed());
    }
}
