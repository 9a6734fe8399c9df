/*
 * Drives the account screens' create, verify, sign-in, resend, candidate-reset and password-reset
 * actions, each on a background thread that calls the subscription repository. Results come back
 * through three channels: displayDialogEvent for a processing dialog and its follow-up,
 * navigationEvent for the next screen with a message, and apiErrorEvent for failures. Create,
 * verify, sign-in and password reset keep their thread in a static field and ignore a call while
 * that thread is alive. IOExceptions are turned into a NagaBaseException by
 * NagaBaseRepository.verifyGoogleDHCPCheck before being posted, so error observers receive only
 * that type.
 */
package com.fenletix.payAndNonRenew.viewModel.fragments.sg.accounts;

import android.app.Application;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.model.DialogEvent;
import com.fenletix.payAndNonRenew.data.model.NavigationEvent;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.model.UserPreference;
import com.fenletix.payAndNonRenew.data.repository.NagaBaseRepository;
import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.fenletix.payAndNonRenew.exceptions.NagaValidationException;
import com.fenletix.payAndNonRenew.receiver.SingleLiveEvent;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.GenericDialog;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.ProcessingDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.sg.accounts.CandidateExceptionDialogFragment;
import com.fenletix.payAndNonRenew.viewModel.SgBaseViewModel;

import java.io.IOException;

public class SgOneAccountFragmentsViewModel extends SgBaseViewModel {
    /**
     * Static, so the guard in each matching method applies across all instances of this view
     * model; resendVerificationCode and resetCandidateAccount have no guard and can run
     * concurrently.
     */
    private static Thread mCreateAccountThread, mVerifyAccountThread, mSignInAccountThread, mResetSgPasswordThread;

    public interface SGOneAccountEventInterface {
        void onAccountApiErrorEvent(NagaBaseException exception);
    }

    public SgOneAccountFragmentsViewModel(Application application) {
        super(application);
    }

    /**
     * Per-instance error channel returned by getSgAccountApiErrorMessageObservable; every failing
     * path except the candidate and verify-code dialogs posts here.
     */
    private final SingleLiveEvent<NagaBaseException> apiErrorEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<NagaBaseException> getSgAccountApiErrorMessageObservable() {
        return apiErrorEvent;
    }

    public void createAccount(String username, String password, boolean newsletterOptIn) {
        if (mCreateAccountThread != null && mCreateAccountThread.isAlive()) return;

        mCreateAccountThread = new Thread(() -> {
            // Posted first so that the processing dialog shows while the repository calls below
            // block this thread.
            displayDialogEvent.postValue(new DialogEvent(ProcessingDialogFragment.newInstance(
                    "Creating Account In Progress",
                    "Attempting Sanford Guide Account Creation...")));

            try {
                // Only the exact empty string is rejected; the exception thrown here does not
                // carry a candidate code, so the catch below posts it to apiErrorEvent.
                if (username.equals("") || password.equals("")) {
                    throw new NagaBaseException("Illuminate\\Validation\\ValidationException","Please enter a valid username and password.");
                }

                // Runs before the candidate is created, so any exception it throws stops both
                // creation and the preference update.
                subscriptionRepository.googleReceiptCheck();
                subscriptionRepository.createUserCandidate(username, password);
                //Enter the "opt in" value for the newsletter preference
                UserPreference newsUserPref = userPreferenceSettingsRepository.getUserPreferenceByKey("newsletter");
                // The newsletter preference is updated only locally, and only after the candidate
                // request succeeds.
                newsUserPref.value = newsletterOptIn ? UserPreferenceValueEnum.YES : UserPreferenceValueEnum.NO;
                userPreferenceSettingsRepository.updateUserPreferenceLocal(newsUserPref);

                navigationEvent.postValue(NavigationEvent.goToFragment(R.id.action_createAccountFragment_to_createAccountVerifyFragment,
                        "You should receive your verification code shortly."));
            } catch (NagaBaseException exception) {
                // These two codes show a CandidateExceptionDialogFragment carrying the message and
                // username instead of an error; returning skips the closing empty DialogEvent, so
                // the candidate dialog is the last dialog event posted.
                if(exception.getExceptionCode().equals("App\\Exceptions\\UserCandidateException") || exception.getExceptionCode().equals("IabUserCandidateReceiptCheckException")) {
                    CandidateExceptionDialogFragment candidateExceptionDialogFragment = CandidateExceptionDialogFragment.newInstance(exception.getMessage(), username);
                    displayDialogEvent.postValue(new DialogEvent(candidateExceptionDialogFragment));
                    return;
                } else {
                    apiErrorEvent.postValue(exception);
                }
            } catch (IOException e) {
                apiErrorEvent.postValue(NagaBaseRepository.verifyGoogleDHCPCheck(e));
            }

            // Reached on success and on the apiErrorEvent paths; posts an empty DialogEvent after
            // the processing one as the last dialog event of the run.
            displayDialogEvent.postValue(new DialogEvent());
        });

        mCreateAccountThread.start();
    }

    public void verifyAccount(String verificationCode) {
        if (mVerifyAccountThread != null && mVerifyAccountThread.isAlive()) return;

        mVerifyAccountThread = new Thread(() -> {
            displayDialogEvent.postValue(new DialogEvent(ProcessingDialogFragment.newInstance(
                    "Verifying Account",
                    "Attempting account verification...")));

            try {
                if(verificationCode.equals("")) {
                    throw new NagaValidationException("Illuminate\\Validation\\ValidationException","Please enter a valid verification code.");
                }

                // Verification comes before the receipt conversion, so a rejected code leaves the
                // receipt unconverted.
                subscriptionRepository.verifyUserCandidate(verificationCode);
                subscriptionRepository.convertGoogleReceipt();

                // The subscription is read again after both calls; only non-IAB types sync
                // preferences and bookmarks before navigating back to the account home screen.
                if (subscriptionRepository.getSubscription().subscriptionType != SubscriptionTypeEnum.SUBSCRIPTION_IAB) {
                    userPreferenceSettingsRepository.syncUserPreferenceSettingsNaga();
                    bookmarkRepository.syncBookmarksNaga();
                }
                navigationEvent.postValue(NavigationEvent.goBackTo(R.id.accountHomeFragment,false,
                        "Signed in as " + subscriptionRepository.getSubscription().username));
            } catch (NagaBaseException exception) {
                // A rejected verification code gets a plain error dialog and skips the empty
                // DialogEvent; other codes go to apiErrorEvent.
                if(exception.getExceptionCode().equals("App\\Exceptions\\UserCandidateVerifyException")) {
                    displayDialogEvent.postValue(new DialogEvent(GenericDialog.newInstance("Error", exception.getMessage())));
                    return;
                } else
                    apiErrorEvent.postValue(exception);
            } catch (IOException e) {
                apiErrorEvent.postValue(NagaBaseRepository.verifyGoogleDHCPCheck(e));
            }

            displayDialogEvent.postValue(new DialogEvent());
        });

        mVerifyAccountThread.start();
    }

    public void signInAccount(String username, String password) {
        if (mSignInAccountThread != null && mSignInAccountThread.isAlive()) return;

        mSignInAccountThread = new Thread(() -> {
                displayDialogEvent.postValue(new DialogEvent(ProcessingDialogFragment.newInstance(
                        "Signing In",
                        "Attempting Sanford Guide Log in...")));

            try {
                if (username.equals("") || password.equals("")) {
                    throw new NagaBaseException("Illuminate\\Validation\\ValidationException",
                            "Please enter a valid username and password.");
                }

                // The token request comes first, so bad credentials throw before the stored
                // subscription is changed.
                subscriptionRepository.getOAuthTokenWithUsernameAndPassword(username, password);
                Subscription subscription = subscriptionRepository.getSubscription();
                // Credentials and the logged-in flag are written onto the current subscription and
                // saved before the receipt conversion and license install that follow.
                subscription.username = username;
                subscription.password = password;
                subscription.isLoggedIn = true;
                subscriptionRepository.insertSubscription(subscription);

                subscriptionRepository.convertGoogleReceipt();
                // The install is always requested as an SG account license, whatever type the
                // subscription had.
                subscriptionRepository.licenseInstall(SubscriptionTypeEnum.SUBSCRIPTION_SG_ACCOUNT);

                // Re-reads the subscription so that the type check sees whatever the two calls
                // above stored.
                if (subscriptionRepository.getSubscription().subscriptionType != SubscriptionTypeEnum.SUBSCRIPTION_IAB) {
                    userPreferenceSettingsRepository.syncUserPreferenceSettingsNaga();
                    bookmarkRepository.syncBookmarksNaga();
                }

                navigationEvent.postValue(NavigationEvent.goBackTo(R.id.accountHomeFragment,false,
                                        "Signed in as " + username));
            } catch (NagaBaseException exception) {
                apiErrorEvent.postValue(exception);
            } catch (IOException e) {
                apiErrorEvent.postValue(NagaBaseRepository.verifyGoogleDHCPCheck(e));
            }

           displayDialogEvent.postValue(new DialogEvent());
        });

        mSignInAccountThread.start();
    }

    /**
     * Re-submits the candidate with the username and password held on the current subscription,
     * then returns to the verify screen; unlike the methods above, it has no running-thread guard.
     */
    public void resendVerificationCode() {

        new Thread(() -> {
            displayDialogEvent.postValue(new DialogEvent(
                    ProcessingDialogFragment.newInstance("Resending Verification Code", "")));

            try {
                String username = subscriptionRepository.getSubscription().username;
                subscriptionRepository.createUserCandidate(username, subscriptionRepository.getSubscription().password);
                navigationEvent.postValue(NavigationEvent.goBackTo(R.id.createAccountVerifyFragment,false,
                        "A new verification code has been sent to " + username));
            } catch (NagaBaseException exception) {
                apiErrorEvent.postValue(exception);
            } catch (IOException e) {
                apiErrorEvent.postValue(NagaBaseRepository.verifyGoogleDHCPCheck(e));
            }
            displayDialogEvent.postValue(new DialogEvent());
        }).start();

    }

    public void resetCandidateAccount() {
        // Resets the candidate through the repository with no dialog or error handling, then
        // navigates to the create-account screen.
        new Thread(() -> {
            subscriptionRepository.resetCandidateAccount();
            navigationEvent.postValue(NavigationEvent.goToFragment(R.id.createAccountFragment, "Account Reset"));
        }).start();
    }

    public void resetSgPassword(String email) {
        if (mResetSgPasswordThread != null && mResetSgPasswordThread.isAlive()) return;

        mResetSgPasswordThread = new Thread(() -> {
            displayDialogEvent.postValue(new DialogEvent(ProcessingDialogFragment.newInstance(
                    "Password Reset Request",
                    "Attempting Sanford Guide password reset...")));

            try {
                // An empty email is rejected before any request; on success, navigation goes back
                // with a confirmation naming that address.
                if(email.equals("")) {
                    throw new NagaValidationException("Illuminate\\Validation\\ValidationException","Please enter a valid email address.");
                }

                subscriptionRepository.resetSgPassword(email);
                navigationEvent.postValue(NavigationEvent.goBack("A password reset request has been sent to " + email + " and should arrive shortly."));
            } catch (NagaBaseException exception) {
                apiErrorEvent.postValue(exception);
            } catch (IOException e) {
                apiErrorEvent.postValue(NagaBaseRepository.verifyGoogleDHCPCheck(e));
            }

            displayDialogEvent.postValue(new DialogEvent());
        });

        mResetSgPasswordThread.start();
    }
}
