/*
 * Robolectric tests that build MainActivity and check the guide home, the usage question and
 * announcements, feedback sending and dialog text, by reading the NavController destination and
 * the dialogs each screen adds. Before each test, setUp resets NagaStandIn with REPOSITORIES and
 * starts it. Tests that need a guide to show call NagaStandIn.installContentAndSubscription before
 * building the activity. The public static helpers are also called by NoContentTest: screen finds
 * the fragment shown in the nav host, destination and dialog build on it, and awaitDialog and
 * press pair a lookup or a click with NagaStandIn.await. One test builds two activities and relies
 * on the repository singletons fetched with app to carry its state from the first to the second.
 */
package com.fenletix.payAndNonRenew.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.fenletix.payAndNonRenew.NagaStandIn;
import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.model.Announcement;
import com.fenletix.payAndNonRenew.data.repository.AnnouncementsRepository;
import com.fenletix.payAndNonRenew.data.repository.UserPreferenceSettingsRepository;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.AnnouncementsDialog;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.AnonymousDataUsageDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.SgBaseDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.TechnicalErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity with the guide home, the feedback screen and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application, passed as the context to the repository getInstance calls and
     * to NagaStandIn.installContentAndSubscription, so installed data and assertions share one
     * application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset comes before start, so start runs on the reset state rather than on what an
        // earlier test left.
        NagaStandIn.reset(NagaStandIn.REPOSITORIES);
        NagaStandIn.start();
    }

    public static Fragment screen(MainActivity activity) {
        // The cast throws ClassCastException if R.id.nav_host_fragment holds another fragment
        // type. A missing fragment gives null, and the next call then throws NullPointerException.
        // The primary navigation fragment is the destination fragment the nav host currently
        // shows.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static int destination(MainActivity activity) {
        // The id is compared with graph ids such as R.id.guideHomeFragment. getCurrentDestination
        // is null until a graph is set, which would make this line throw.
        return NavHostFragment.findNavController(screen(activity)).getCurrentDestination().getId();
    }

    public static SgBaseDialogFragment awaitDialog(MainActivity activity, Class<?> type) throws InterruptedException {
        // The await call's result is not used, so the dialog is looked up again. If none is found
        // this returns null, and the caller's next call on it throws.
        NagaStandIn.await(() -> dialog(activity, type) != null);
        return dialog(activity, type);
    }

    /** The text of the dialog's view if the user can see it, else null. */
    public static String shown(SgBaseDialogFragment dialog, int view) {
        // getDialog() is null while the fragment shows no dialog, and findViewById returns null
        // for an id that is not in its layout. Either case makes this line or the next throw
        // NullPointerException.
        TextView shown = dialog.getDialog().findViewById(view);
        // isShown is false when the view or any ancestor is not VISIBLE, so a hidden button or a
        // GONE title yields null rather than its text.
        return shown.isShown() ? shown.getText().toString() : null;
    }

    /** The newest dialog of the type that the screen or the nav host (errors, dialog destinations) shows. */
    public static SgBaseDialogFragment dialog(MainActivity activity, Class<?> type) {
        // Lists the fragments of the manager that holds the screen first, where nav-graph dialog
        // destinations go, then those of the screen's own child manager, where tests call show()
        // directly. The copy lets the second set be appended without changing the first manager's
        // list.
        List<Fragment> shown = new ArrayList<>(screen(activity).getParentFragmentManager().getFragments());
        shown.addAll(screen(activity).getChildFragmentManager().getFragments());
        SgBaseDialogFragment dialog = null;
        for (Fragment fragment : shown) {
            // Each match replaces the earlier one, so the last match wins and a child-manager
            // dialog wins over a parent-manager one: with a TechnicalErrorDialog in each list, the
            // child's is returned. A fragment no longer added is skipped, so a dismissed dialog is
            // not found again. isInstance also accepts subclasses, so SgBaseDialogFragment.class
            // matches any dialog derived from it.
            dialog = type.isInstance(fragment) && fragment.isAdded() ? (SgBaseDialogFragment) fragment : dialog;
        }
        return dialog;
    }

    /** Presses a button that the user can see, by its text. */
    public static void press(SgBaseDialogFragment dialog, int button, String text) throws InterruptedException {
        // This also fails when the button is hidden, because shown then gives null, which differs
        // from the expected text; the check proves the user could see the button before it is
        // clicked.
        assertEquals(text, shown(dialog, button));
        dialog.getDialog().findViewById(button).performClick();
        // The condition handed to await is that the dialog has left its fragment manager, the same
        // isAdded test that dialog uses to skip it.
        NagaStandIn.await(() -> false == dialog.isAdded());
    }

    @Test
    public void launcherStartShowsTheGuideHomeWithItsItemsAndBottomBar() throws Exception {
        // Content and subscription are installed before the activity is built, so the first start
        // has a guide to show.
        NagaStandIn.installContentAndSubscription(app);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the next line reads them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.guide_home_list);
        // The adapter fills after setup returns, so its count is awaited before item 0 is read.
        NagaStandIn.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(R.id.guideHomeFragment, destination(activity));
        assertEquals(View.VISIBLE, MainActivity.BOTTOM_NAVIGATION.getVisibility());
        assertEquals("Syndromes", list.getAdapter().getItem(0));
    }

    @Test
    public void usageQuestionComesFirstThenTheNextStartShowsFiveNewestAnnouncementsAndMarksThemRead() throws Exception {
        // The path is relative to the directory the tests run in. A missing file makes readString
        // throw, failing the test before any activity starts.
        NagaStandIn.serve("announcements.json", Files.readString(Paths.get("stubs/naga-api/data/announcements.json")));
        NagaStandIn.installContentAndSubscription(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The usage question is answered first; Yes is stored as UserPreferenceValueEnum.YES under
        // the anonymous_usage key.
        press(awaitDialog(activity, AnonymousDataUsageDialogFragment.class), R.id.positive_dialog_button, "Yes");
        assertEquals(UserPreferenceValueEnum.YES,
                UserPreferenceSettingsRepository.getInstance(app).getUserPreferenceByKey("anonymous_usage").value);
        // After that first start the repository holds no announcements, so the announcements
        // dialog can only come from the next start.
        assertTrue(AnnouncementsRepository.getInstance(app).getAnnouncements().isEmpty());

        // A second activity in the same test, with no setUp in between, so it sees the stored
        // usage answer and what the repositories kept.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        SgBaseDialogFragment dialog = awaitDialog(next, AnnouncementsDialog.class);
        List<Announcement> stored = AnnouncementsRepository.getInstance(app).getAnnouncements();
        // An announcement counts here when it is read and no longer new; five must match.
        long read = stored.stream().filter(a -> a.isRead && !a.isNew).count();
        assertEquals(5, read);
        // The shipped announcements' newest is id 3, then 7, 6, 5, 4: ids 1 and 2 stay new.
        assertTrue(stored.get(0).isNew && stored.get(1).isNew && stored.get(2).isRead);
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.announcement_dialog_icon).getVisibility());
    }

    @Test
    public void feedbackReachesTheStandInWithTheReportThenFeedbackSentShows() throws Exception {
        NagaStandIn.installContentAndSubscription(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feedback screen is reached by selecting it on the static bottom navigation, and its
        // destination is awaited before the fields are filled.
        MainActivity.BOTTOM_NAVIGATION.setSelectedItemId(R.id.feedbackFragment);
        NagaStandIn.await(() -> destination(activity) == R.id.feedbackFragment);
        // Counts the stored feedback files before any send, so the refused send can be shown to
        // add none.
        int before = feedbackCount();
        ((EditText) activity.findViewById(R.id.feedback_email)).setText("user@example.com");
        // Only the email is filled, so the send is expected to end in a TechnicalErrorDialog
        // offering Close.
        activity.findViewById(R.id.feedback_send).performClick();
        press(awaitDialog(activity, TechnicalErrorDialog.class), R.id.negative_dialog_button, "Close");
        assertEquals("an empty feedback is refused", before, feedbackCount());

        ((EditText) activity.findViewById(R.id.feedback_text)).setText("More tables, please");
        activity.findViewById(R.id.feedback_send).performClick();
        // With the text filled, the same button is expected to lead to a GenericDialog titled
        // Feedback Sent.
        SgBaseDialogFragment sent = awaitDialog(activity, com.fenletix.payAndNonRenew.view.fragments.dialogs.GenericDialog.class);
        assertEquals("Feedback Sent", ((TextView) sent.getDialog().findViewById(R.id.title)).getText().toString());
        // listFiles returns null for a missing folder, which would make the sort throw; after the
        // successful send the folder exists. Arrays.sort orders the files by path, and the last
        // one is read as this send's report.
        File[] stored = new File(NagaStandIn.sDataDir, "feedback").listFiles();
        java.util.Arrays.sort(stored);
        String report = Files.readString(stored[stored.length - 1].toPath());
        // The report is the assertion message, so a failure prints what was stored.
        assertTrue(report, report.contains("**Subscription Status:** Active SUBSCRIPTION_IAB Subscription") && report.contains("More tables, please"));
    }

    /**
     * Gives 0 rather than failing when the folder does not exist yet, as before a first feedback.
     */
    private static int feedbackCount() {
        File[] files = new File(NagaStandIn.sDataDir, "feedback").listFiles();
        return files == null ? 0 : files.length;
    }

    @Test
    public void technicalErrorContactOpensFeedback() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No content is installed here. The error dialog is added to the screen's child manager,
        // which dialog searches.
        TechnicalErrorDialog.newInstance("Server down").show(screen(activity).getChildFragmentManager(), SgBaseDialogFragment.TAG);
        press(awaitDialog(activity, TechnicalErrorDialog.class), R.id.positive_dialog_button, "Contact Tech Support");
        // The destination is read straight after press, without a further await.
        assertEquals(R.id.feedbackFragment, destination(activity));
    }

    @Test
    public void dialogTextsComeFromResourceIdsOrStringsAndRawMessageWins() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle arguments = new Bundle();
        // The title is given as a string resource id, and the message as both MESSAGE and
        // RAW_MESSAGE.
        arguments.putInt(SgBaseDialogFragment.TITLE, R.string.nav_feedback);
        arguments.putString(SgBaseDialogFragment.MESSAGE, "plain");
        arguments.putString(SgBaseDialogFragment.RAW_MESSAGE, "raw wins");
        // A plain base dialog with no button arguments.
        SgBaseDialogFragment dialog = new SgBaseDialogFragment();
        dialog.setArguments(arguments);
        dialog.show(screen(activity).getChildFragmentManager(), SgBaseDialogFragment.TAG);
        // The lookup's result is unused; the test keeps its own reference and only needs the
        // dialog to be added.
        awaitDialog(activity, SgBaseDialogFragment.class);
        // The resource id resolves to its text, Feedback.
        assertEquals("Feedback", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        // With both set, RAW_MESSAGE is shown instead of MESSAGE.
        assertEquals("raw wins", ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        // With no button arguments, the buttons row is GONE.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.buttons_ll).getVisibility());
    }
}
