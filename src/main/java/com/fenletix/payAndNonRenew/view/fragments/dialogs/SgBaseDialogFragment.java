/*
 * A configurable dialog fragment that shows or hides a title, an HTML message, up to three
 * buttons, progress indicators, a rating bar and login or filename search inputs, all chosen by
 * argument keys. onCreateDialog reads the arguments into private fields and creates and shows an
 * empty themed AlertDialog; onCreateView then inflates a layout and sets up each part from those
 * fields, so the arguments must be read first. Button and rating events are posted through a
 * main-looper Handler to mDialogListener, which onCreate points at this fragment so the default
 * callbacks just dismiss; subclasses override them or set a three-button listener. After the view
 * exists, the parent fragment's nav controller is looked up, the subclass hooks run, and the
 * navigate helpers check the current destination before navigating.
 */
package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.Navigator;

import com.fenletix.payAndNonRenew.R;

import java.lang.ref.WeakReference;

public class SgBaseDialogFragment extends DialogFragment implements com.fenletix.payAndNonRenew.receiver.TwoButtonAlertDialogListener {

    public final static String TAG = "SgBaseDialogFragment";
    /**
     * Argument keys for the three button labels; under each key readBundle accepts either a string
     * resource id (a non-zero int) or a plain string.
     */
    protected final static String POSITIVE_BUTTON_TEXT = "positiveButtonText";
    protected final static String NEUTRAL_BUTTON_TEXT = "neutralButtonText";
    protected final static String NEGATIVE_BUTTON_TEXT = "negativeButtonText";
    /**
     * TITLE and MESSAGE also take a resource id or a string, while RAW_MESSAGE is read only as a
     * string and replaces MESSAGE when it is non-empty.
     */
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String RAW_MESSAGE = "rawMessage";
    /**
     * The flag keys below are read with getBoolean, so a missing key leaves the feature off.
     */
    protected static final String PROGRESS_SPINNER = "progressSpinner";
    protected static final String PROGRESS_BAR = "progressBar";
    protected static final String IS_VERTICAL_LAYOUT = "isVerticalLayout";
    protected static final String IS_LOGIN_LAYOUT = "isLoginLayout";
    protected static final String REQUIRES_RESPONSE = "requiresResponse";
    protected static final String RATING_BAR = "ratingBar";
    protected static final String FILENAME_SEARCH = "filenameSearch";
    /**
     * Resolved texts stay null when their argument is absent; onCreateView treats null and empty
     * alike for the title, the message and the button row, but shows a single button whenever its
     * text is non-null.
     */
    private String title;
    private String message;
    private String positiveButtonText;
    private String neutralButtonText;

    private String negativeButtonText;
    /**
     * Feature switches filled by readBundle; when both progressBar and progressSpinner are set,
     * onCreateView shows only the determinate bar.
     */
    private boolean progressSpinner = false;
    private boolean progressBar = false;
    private boolean isVerticalLayout = false;
    private boolean isLoginLayout = false;
    private boolean requiresResponse = false;
    private boolean ratingBar = false;
    private boolean filenameSearch = false;

    /**
     * Created in onCreateDialog and used by onCreateView for window flags and cancel rules, so it
     * must exist before the view is built.
     */
    protected AlertDialog mAlertDialog;
    protected TextView titleTextView;
    protected ImageView announcementsIconImageView;
    /**
     * Looked up in onViewCreated by id, so they hold views only for layouts that contain those
     * ids.
     */
    protected EditText usernameEditTextView;
    protected EditText passwordEditTextView;
    /**
     * Filled in onAttach; the weak reference does not keep the context from being garbage
     * collected.
     */
    protected WeakReference<Context> mContextWeakReference;

    /**
     * Main-looper handler from onCreate; when it is null, onCreateView wires plain dismiss
     * handlers instead of posting to the listener.
     */
    protected Handler mHandler;
    protected com.fenletix.payAndNonRenew.receiver.TwoButtonAlertDialogListener mDialogListener;
    /**
     * When non-null, its callbacks replace the positive and negative click handlers and the
     * neutral dismiss in onCreateView.
     */
    protected ThreeButtonAlertDialogListener mThreeButtonDialogListener;

    /**
     * Taken from the parent fragment's view in onViewCreated; it stays null if that view is null,
     * and the navigate helpers need it set.
     */
    protected NavController mNavController;

    /**
     * For each text key, a non-zero int is taken as a string resource id and resolved; otherwise
     * the string stored under the key is used. A string value reads back as 0 from getInt, so
     * putString(TITLE, "Error") gives the title "Error". A null bundle leaves every field at its
     * default.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            title = bundle.getInt(TITLE) != 0 ?
                    getResources().getString(bundle.getInt(TITLE)) : bundle.getString(TITLE);

            message = bundle.getInt(MESSAGE) != 0 ?
                    getResources().getString(bundle.getInt(MESSAGE)) : bundle.getString(MESSAGE);

            // The raw message wins over the resolved MESSAGE only when it is neither null nor
            // empty.
            if (bundle.getString(RAW_MESSAGE) != null && !bundle.getString(RAW_MESSAGE).equals("")){
                message = bundle.getString(RAW_MESSAGE);
            }


            positiveButtonText = bundle.getInt(POSITIVE_BUTTON_TEXT) != 0 ?
                    getResources().getString(bundle.getInt(POSITIVE_BUTTON_TEXT)) : bundle.getString(POSITIVE_BUTTON_TEXT);

            neutralButtonText = bundle.getInt(NEUTRAL_BUTTON_TEXT) != 0 ?
                    getResources().getString(bundle.getInt(NEUTRAL_BUTTON_TEXT)) : bundle.getString(NEUTRAL_BUTTON_TEXT);

            negativeButtonText = bundle.getInt(NEGATIVE_BUTTON_TEXT) != 0 ?
                    getResources().getString(bundle.getInt(NEGATIVE_BUTTON_TEXT)) : bundle.getString(NEGATIVE_BUTTON_TEXT);

            progressSpinner = bundle.getBoolean(PROGRESS_SPINNER);
            progressBar = bundle.getBoolean(PROGRESS_BAR);
            isVerticalLayout = bundle.getBoolean(IS_VERTICAL_LAYOUT);
            isLoginLayout = bundle.getBoolean(IS_LOGIN_LAYOUT);
            requiresResponse = bundle.getBoolean(REQUIRES_RESPONSE);
            ratingBar = bundle.getBoolean(RATING_BAR);
            filenameSearch = bundle.getBoolean(FILENAME_SEARCH);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler and the self-listener are set only when a context is available; without
        // them, clicks fall back to plain dismiss handlers.
        if (getContext() != null) {
            mHandler = new Handler(getContext().getMainLooper());
            mDialogListener = this;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireParentFragment throws if this dialog has no parent fragment, and the controller
        // comes from the parent's view rather than from this dialog's view.
        View fragmentView = requireParentFragment().getView();

        if (fragmentView != null) {
            mNavController = Navigation.findNavController(fragmentView);
        }

        usernameEditTextView = view.findViewById(R.id.username);
        passwordEditTextView = view.findViewById(R.id.password);

        // The subclass hooks run after the edit texts and the nav controller are in place.
        initViewModels();

        initObservers();
    }

    @NonNull
    @Override
    public AlertDialog onCreateDialog( Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Read here because DialogFragment calls onCreateDialog before onCreateView, and
        // onCreateView relies on these fields.
        readBundle(getArguments());

        // The dialog gets no content here; DialogFragment places the view returned by onCreateView
        // into it, and it is shown only while the host activity is not finishing.
        mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.AlertDialogTheme)).create();
        // Verify that the host activity is still active:
        if (getActivity() != null && !getActivity().isFinishing()) {
            mAlertDialog.show();
        }

        return mAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        // The vertical layout replaces the default one, and both must hold every id looked up
        // below.
        if (isVerticalLayout) {
            view = inflater.inflate(R.layout.sg_one_alert_dialog_vertical, container, false);
        } else {
            view = inflater.inflate(R.layout.sg_one_alert_dialog, container, false);
        }

        announcementsIconImageView = view.findViewById(R.id.announcement_dialog_icon) ;

        titleTextView = view.findViewById(R.id.title);

        titleTextView.setText(title);
        // The title row is collapsed when the title is null or empty.
        titleTextView.setVisibility(title!= null && !title.isEmpty() ? View.VISIBLE : View.GONE);

        TextView messageTextView = view.findViewById(R.id.message);
        // The message is rendered as HTML with tappable links, while its visibility is decided
        // from the raw string.
        setTextViewHTML(messageTextView, message);

        messageTextView.setVisibility(message!= null && !message.isEmpty() ? View.VISIBLE : View.GONE);

        // Login fields need the keyboard, so the flags that keep the window from taking input
        // focus are cleared and the soft keyboard is forced visible.
        if (isLoginLayout && mAlertDialog.getWindow() != null) {
            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                    SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            LinearLayout loginLl = view.findViewById(R.id.login_ll);
            loginLl.setVisibility(View.VISIBLE);

            EditText usernameEt = view.findViewById(R.id.username);
            usernameEt.requestFocus();
        }

        //progress bar
        ProgressBar progressBarProgressBar = view.findViewById(R.id.progress_bar);

        // The determinate bar starts at 0% and takes precedence over the spinner; with neither
        // flag the bar is hidden and reset.
        if (progressBar) {
            progressBarProgressBar.setVisibility(View.VISIBLE);
            progressBarProgressBar.setProgress(0);
            progressBarProgressBar.setIndeterminate(false);
            TextView perc = view.findViewById(R.id.progress_bar_percent);
            perc.setVisibility(View.VISIBLE);
            perc.setText("0%");
        } else if (progressSpinner) {
            view.findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
        } else {
            progressBarProgressBar.setVisibility(View.GONE);
            progressBarProgressBar.setProgress(0);
            progressBarProgressBar.setIndeterminate(false);
        }

        RatingBar ratingBarRatingBar = view.findViewById(R.id.ratingbar);

        ratingBarRatingBar.setVisibility(ratingBar ? View.VISIBLE : View.GONE);

        // Filename search also takes text input, so the window gets the same focus and keyboard
        // treatment as the login layout.
        if (filenameSearch && mAlertDialog.getWindow() != null) {
            view.findViewById(R.id.debug_filename_search).setVisibility(View.VISIBLE);

            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                    SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        LinearLayout ll = view.findViewById(R.id.buttons_ll);

        // The whole button row is hidden only when all three texts are null or empty, so one
        // non-empty label keeps the row.
        if (positiveButtonText == null || positiveButtonText.isEmpty()){
            if (negativeButtonText == null || negativeButtonText.isEmpty()){
                if(neutralButtonText == null || neutralButtonText.isEmpty()){
                    //hide the buttons if they are null or empty on all
                    ll.setVisibility(View.GONE);
                }
            }
        }

        Button positiveButton = view.findViewById(R.id.positive_dialog_button);
        // A button is shown whenever its text is non-null, even if empty; otherwise its visibility
        // is left as the layout sets it.
        if (positiveButtonText != null){
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
        }

        Button negativeButton = view.findViewById(R.id.negative_dialog_button);
        if (negativeButtonText != null){
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);
        }

        Button neutralButton = view.findViewById(R.id.neutral_dialog_button);
        if (neutralButtonText != null){
            neutralButton.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);
        }
        // The neutral button dismisses unless a three-button listener replaces this below.
        neutralButton.setOnClickListener(v -> dismissDialog());

        // Callbacks are posted rather than called directly, so they run on the main looper after
        // the click dispatch returns.
        if (mDialogListener != null && mHandler != null) {
            positiveButton.setOnClickListener(v -> {
                mHandler.post(() -> {
                    mDialogListener.positiveButtonPressed(mAlertDialog);
                });
            });

            negativeButton.setOnClickListener(v -> {
                mHandler.post(() -> {
                    mDialogListener.negativeButtonPressed(mAlertDialog);
                });
            });

            // Every rating change is posted to ratingBarChanged, whether or not the user made it.
            ratingBarRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    mHandler.post(() -> {
                        mDialogListener.ratingBarChanged(mAlertDialog);
                    });
                }
            });
        } else {
            // Without a listener or handler, the positive and negative buttons and any rating
            // change just dismiss.
            positiveButton.setOnClickListener(v -> {
                dismissDialog();
            });

            negativeButton.setOnClickListener(v -> {
                dismissDialog();
            });

            ratingBarRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    dismissDialog();
                }
            });
        }

        // Checked after the two-button wiring, so these click listeners replace the ones set
        // above, while the rating bar keeps its earlier handler.
        if (mThreeButtonDialogListener != null && mHandler != null) {
            positiveButton.setOnClickListener(v -> {
                mHandler.post(() -> {
                    mThreeButtonDialogListener.button1Pressed();
                });
            });

            negativeButton.setOnClickListener(v -> {
                mHandler.post(() -> {
                    mThreeButtonDialogListener.button2Pressed();
                });
            });

            neutralButton.setOnClickListener(v -> {
                mHandler.post(() -> {
                    mThreeButtonDialogListener.button3Pressed();
                });
            });
        }

        // For a dialog that must be answered, cancelling by back press and by touching outside is
        // turned off on the AlertDialog.
        if (requiresResponse) {
            mAlertDialog.setCancelable(false);
            mAlertDialog.setCanceledOnTouchOutside(false);
        }

        return view;
    }

    /**
     * Empty hooks that subclasses override; onViewCreated calls initViewModels and then
     * initObservers.
     */
    public void initViewModels() {
        // for child classes to use
    }

    public void initObservers() {
        // for child classes to use
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void onDestroyView() {

        Dialog dialog = getDialog();

        // For a retained instance, clearing the dismiss message keeps the dialog's teardown from
        // sending its dismiss callback back into the fragment.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }


    public void dismissDialog() {

        // Acts only on a showing dialog, so a repeated call or a call before the dialog is shown
        // does nothing.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }

    }

    /**
     * Sets plain text rather than HTML, unlike onCreateView, and does nothing while the dialog is
     * not showing.
     */
    public void updateDialogMessage(String message) {

        if (getDialog() != null && getDialog().isShowing()) {
            TextView messageTextView = getDialog().findViewById(R.id.message);
            messageTextView.setText(message);
        }

    }

    /**
     * A value of 0 to 100 shows a determinate bar with a label, e.g. 42 gives "42%", while 150
     * turns the bar indeterminate and hides the label; nothing happens when the dialog is not
     * showing.
     */
    protected void updateProgressBarView(int percent) {


        if (getDialog() != null && getDialog().isShowing()) {

            ProgressBar progressBar = getDialog().findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
            progressBar.setIndeterminate(false);
            TextView perc = getDialog().findViewById(R.id.progress_bar_percent);
            perc.setVisibility(View.VISIBLE);
            //above 100 switches to an indeterminate bar without a percentage
            if (percent > 100) {
                progressBar.setIndeterminate(true);
                perc.setVisibility(View.GONE);
            } else {
                perc.setText(percent + "%");
            }
        }
    }

    /**
     * Method for setting html text into a text view
     *
     * @param textView   text view to display the HTML contents
     * @param strHtmlMsg html string
     */
    protected void setTextViewHTML(TextView textView, String strHtmlMsg) {

        // A null or empty string leaves the text view as the layout set it, and LinkMovementMethod
        // makes any links in the HTML tappable.
        if (strHtmlMsg != null && !strHtmlMsg.equals("")) {

            Spanned result = Html.fromHtml(strHtmlMsg);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(result);
            textView.setText(strBuilder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    /**
     * Default callbacks for the self-listener set in onCreate; each one dismisses, and subclasses
     * override them to act first.
     */
    @Override
    public void positiveButtonPressed(AlertDialog mAlertDialog) {
        dismissDialog();
    }

    @Override
    public void negativeButtonPressed(AlertDialog mAlertDialog) {
        dismissDialog();
    }

    @Override
    public void ratingBarChanged( AlertDialog mAlertDialog) {
        dismissDialog();
    }

    /**
     * Used only when a subclass sets mThreeButtonDialogListener, and then it also drives the
     * neutral button.
     */
    public interface ThreeButtonAlertDialogListener {

        void button1Pressed();

        void button2Pressed();

        void button3Pressed();
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs.
     */
    public interface TwoButtonAlertDialogListener {
        default void positiveButtonPressed(AlertDialog mAlertDialog) {
        }

        default void negativeButtonPressed(AlertDialog mAlertDialog) {
        }

        default void ratingBarChanged(AlertDialog mAlertDialog) {
        }

    }

    /**
     * Navigates only when the current destination defines actionId, so a call made after the
     * destination has changed to one without that action is skipped.
     */
    protected void navigateTo(int currentDestinationId, int actionId) {
        if (mNavController.getCurrentDestination() != null &&
                mNavController.getCurrentDestination().getAction(actionId) != null){
            mNavController.navigate(actionId);
        }
    }
    
    /**
     * Same check as the int version, using the action id carried by the directions.
     */
    protected void navigateTo(int currentDestinationId, NavDirections directions) {
        if (mNavController.getCurrentDestination() != null &&
                mNavController.getCurrentDestination().getAction(directions.getActionId()) != null){
            mNavController.navigate(directions);
        }
    }

    /**
     * These overloads navigate only when the controller's current destination id equals
     * currentDestinationId, and pass the extra arguments through unchanged.
     */
    protected void navigateSafe(int currentDestinationId, int actionId) {
        if (mayNavigate(currentDestinationId)) {
            mNavController.navigate(actionId);
        }
    }

    protected void navigateSafe(int currentDestinationId, int actionId, @Nullable Bundle args) {
        if (mayNavigate(currentDestinationId)) {
            mNavController.navigate(actionId, args);
        }
    }

    protected void navigateSafe(int currentDestinationId, int actionId, @Nullable Bundle args, @Nullable NavOptions navOptions) {
        if (mayNavigate(currentDestinationId)) {
            mNavController.navigate(actionId, args, navOptions);
        }
    }

    protected void navigateSafe(int currentDestinationId, int actionId, @Nullable Bundle args, @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        if (mayNavigate(currentDestinationId)) {
            mNavController.navigate(actionId, args, navOptions, navigatorExtras);
        }
    }

    private boolean mayNavigate(int currentDestinationId) {
        // With no current destination the id is taken as 0, so only a caller passing 0 can
        // navigate then.
        int currentId = mNavController.getCurrentDestination() != null ? mNavController.getCurrentDestination().getId() : 0;
        return currentDestinationId == currentId;
    }
}
