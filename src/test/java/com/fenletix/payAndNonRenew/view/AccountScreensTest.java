/*
 * Drives MainActivity through the account screens under Robolectric. setUp installs content and a
 * subscription through NagaStandIn, then saves a purchase token into that subscription before the
 * activity is built. The helpers open a destination through the current screen's nav controller,
 * lay a RecyclerView out so its rows get view holders, and press a button and read the refusal
 * dialog it raises. Tests cover the account list and its actions and the preferences it edits.
 * They also check that empty forms are refused locally and that filled ones show the server's
 * refusal in the matching dialog class.
 */
package com.fenletix.payAndNonRenew.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.payAndNonRenew.NagaStandIn;
import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.repository.ContentRepository;
import com.fenletix.payAndNonRenew.data.repository.UserPreferenceSettingsRepository;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceContentTextSizeEnum;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;
import com.fenletix.payAndNonRenew.view.adapter.AccountHomeScreenAdapter;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.DownloadDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.GenericDialog;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.RemoveContentDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.SgBaseDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.TechnicalErrorDialog;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.sg.accounts.CandidateExceptionDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The account screen, account creation and verification, sign-in and password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        NagaStandIn.reset(NagaStandIn.REPOSITORIES);
        NagaStandIn.start();
        NagaStandIn.installContentAndSubscription(app);
        // The token is written back through the DAO before buildActivity, so the activity starts
        // from a subscription that holds a purchase token.
        Subscription subscription = SharedPreferencesFileStore.getInstance(app).subscriptionDao().getSubscription();
        subscription.iabToken = "purchase-token";
        SharedPreferencesFileStore.getInstance(app).subscriptionDao().insertSubscription(subscription);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void open(int destination) throws InterruptedException {
        NavHostFragment.findNavController(MainScreenTest.screen(activity)).navigate(destination);
        // navigate only asks for the destination; the wait makes later findViewById calls see the
        // new screen's views.
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == destination);
    }

    /**
     * Returns the dialog's message text and dismisses the dialog, so the next refusal in the same
     * test starts with no dialog open.
     */
    private String refusal(Class<?> type, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        SgBaseDialogFragment dialog = MainScreenTest.awaitDialog(activity, type);
        String message = ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString();
        // TechnicalErrorDialog is closed with its negative button and every other type with its
        // positive one; the label passed is "OK" for GenericDialog and "Close" otherwise.
        MainScreenTest.press(dialog, dialog instanceof TechnicalErrorDialog ? R.id.negative_dialog_button : R.id.positive_dialog_button,
                dialog instanceof GenericDialog ? "OK" : "Close");
        return message;
    }

    /** Measures and lays the list out as its window would, then runs what that posts. */
    private static void layOut(View list) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so 1600 px
        // of height is given to fit all six rows in one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        NagaStandIn.await(() -> true);
    }

    private void fill(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void accountScreenListsTheStatesItemsAndPreferencesAndActsOnThem() throws Exception {
        // The account screen is reached through the bottom navigation's selected item, not the nav
        // controller, so the tab path is what gets tested.
        MainActivity.BOTTOM_NAVIGATION.setSelectedItemId(R.id.accountHomeFragment);
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.accountHomeFragment);
        RecyclerView list = activity.findViewById(R.id.account_list);
        layOut(list);
        List<Object> emitted = new ArrayList<>();
        UserPreferenceSettingsRepository.getInstance(app).getAllUserPreferencesLiveData().observeForever(emitted::add);
        // The size after the first layout is the baseline; two further layouts must add no
        // emissions, showing that binding preference rows does not write preferences back.
        int settled = emitted.size();
        layOut(list);
        layOut(list);
        assertEquals("laid out again, the screen stores no preference", settled, emitted.size());
        // The text size is still the default MEDIUM after binding.
        assertEquals(UserPreferenceContentTextSizeEnum.MEDIUM,
                UserPreferenceSettingsRepository.getInstance(app).getUserPreferenceByKey("content_text_size").contentSizeValue);
        // Items first (manage, logout, download), then the three preferences.
        assertEquals(6, list.getAdapter().getItemCount());
        // Positions 0 to 2 are items with view type 0 and positions 3 to 5 are preferences with
        // view type 1, giving the count of 6.
        assertEquals(0, list.getAdapter().getItemViewType(2));
        assertEquals(1, list.getAdapter().getItemViewType(3));

        // The manage item opens the store's subscription page, since the installed subscription is
        // an IAB one.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertTrue(manage.getDataString().startsWith("https://play.google.com/store/account/subscriptions"));

        // Row 3 is the usage switch; one click stores YES for "anonymous_usage".
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.preference_switch).performClick();
        assertEquals(UserPreferenceValueEnum.YES, UserPreferenceSettingsRepository.getInstance(app).getUserPreferenceByKey("anonymous_usage").value);
        // The selection listener is called by hand after setSelection, so the new size is handled
        // within the test; position 2 gives LARGE.
        Spinner sizes = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.text_size_spinner);
        sizes.setSelection(2);
        sizes.getOnItemSelectedListener().onItemSelected(sizes, null, 2, 2);
        assertEquals(UserPreferenceContentTextSizeEnum.LARGE,
                UserPreferenceSettingsRepository.getInstance(app).getUserPreferenceByKey("content_text_size").contentSizeValue);
        layOut(list);
        ((AccountHomeScreenAdapter) list.getAdapter()).setUserPreferencesList(new ArrayList<>());
        NagaStandIn.await(() -> true);
        assertEquals("an empty preference list leaves the three items", 3, list.getChildCount());

        // Row 1 is logout, which opens the remove-content dialog titled "Log Out"; it is cancelled
        // so the content stays for the download below.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.removeContentDialogFragment);
        SgBaseDialogFragment remove = MainScreenTest.awaitDialog(activity, RemoveContentDialogFragment.class);
        assertEquals("Log Out", MainScreenTest.shown(remove, R.id.title));
        assertEquals("Log Out", MainScreenTest.shown(remove, R.id.positive_dialog_button));
        MainScreenTest.press(remove, R.id.negative_dialog_button, "Cancel");
        // The download dialog downloads the content again, then returns to the guide home. Each
        // progress reaches this observer before the dialog's own.
        List<String> downloadTitles = new ArrayList<>();
        // Progress is set to 0 and allowed to settle first, so the value handed to the new
        // observer on attach is 0 rather than one left from earlier.
        ContentRepository.getInstance(app).getCurrentContentDownload().setCurrentProgress(0);
        NagaStandIn.await(() -> true);
        // A title is recorded only while the download dialog exists and shows a message, which
        // keeps out progress seen before the dialog is built.
        ContentRepository.getInstance(app).getDownloadProgress().observeForever(progress -> {
            SgBaseDialogFragment download = MainScreenTest.dialog(activity, DownloadDialogFragment.class);
            if (download != null && MainScreenTest.shown(download, R.id.message) != null) {
                downloadTitles.add(MainScreenTest.shown(download, R.id.title));
            }
        });
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Both conditions must hold together: progress value 200 and the return to the guide home.
        NagaStandIn.await(() -> Integer.valueOf(200).equals(ContentRepository.getInstance(app).getDownloadProgress().getValue())
                && MainScreenTest.destination(activity) == R.id.guideHomeFragment);
        assertEquals(R.id.guideHomeFragment, MainScreenTest.destination(activity));
        assertTrue(downloadTitles.contains("Downloading Content"));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() throws Exception {
        // With the fields left empty, each button is refused by local validation with its own
        // message: the primary one needs username and password, the secondary one an email, the
        // verify screen a code.
        open(R.id.signInFragment);
        assertEquals("Please enter a valid username and password.", refusal(TechnicalErrorDialog.class, R.id.account_primary));
        assertEquals("Please enter a valid email address.", refusal(TechnicalErrorDialog.class, R.id.account_secondary));
        open(R.id.createAccountVerifyFragment);
        assertEquals("Please enter a valid verification code.", refusal(TechnicalErrorDialog.class, R.id.account_primary));
    }

    @Test
    public void filledFormsShowTheStandInsRefusal() throws Exception {
        // With the fields filled, the request goes out and the server's refusal text appears in
        // the dialog class picked for that error. Create account uses the candidate exception
        // dialog, sign-in and reset use the technical error dialog, and verification uses the
        // generic dialog.
        open(R.id.createAccountFragment);
        fill(R.id.account_email, "user@example.com");
        fill(R.id.account_password, "secret");
        assertEquals("This Google Play purchase cannot be linked to an account.",
                refusal(CandidateExceptionDialogFragment.class, R.id.account_primary));

        open(R.id.signInFragment);
        fill(R.id.account_email, "user@example.com");
        fill(R.id.account_password, "secret");
        assertEquals("The user credentials were incorrect.", refusal(TechnicalErrorDialog.class, R.id.account_primary));
        assertEquals("A password reset cannot be sent for this email.", refusal(TechnicalErrorDialog.class, R.id.account_secondary));

        open(R.id.createAccountVerifyFragment);
        fill(R.id.account_code, "123456");
        assertEquals("The verification code is not valid.", refusal(GenericDialog.class, R.id.account_primary));
    }
}
