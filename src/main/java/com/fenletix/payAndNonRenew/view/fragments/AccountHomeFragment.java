/*
 * Fills the account list from two LiveData sources: the active subscription supplies the action
 * rows through items, and the stored user preferences supply the settings rows, both on one
 * AccountHomeScreenAdapter. The adapter's five callbacks store switch and text-size changes
 * locally, open the Play subscription page, and navigate to the remove-content and download
 * dialogs. Each subscription update also hides the sign-in and create-account links while an SG
 * account is signed in.
 */
package com.fenletix.payAndNonRenew.view.fragments;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.model.AccountScreenItem;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.repository.SubscriptionRepository;
import com.fenletix.payAndNonRenew.data.repository.UserPreferenceSettingsRepository;
import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceContentTextSizeEnum;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;
import com.fenletix.payAndNonRenew.view.adapter.AccountHomeScreenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The account screen: the stored subscription's items and the user preferences. While no SG
 * account is signed in it leads to sign-in and to account creation.
 */
public class AccountHomeFragment extends SgBaseFragment {

    /**
     * Click listener for the Google Play row; like the two interfaces below, it has a single
     * method, so a lambda can be passed for it.
     */
    public interface ManageGooglePlayOnClickListener {
        void onAccountScreenItemClickListener(View view);
    }

    public interface LogoutOnClickListener {
        void onAccountScreenItemClickListener(View view);
    }

    public interface DownloadContentForcedOnClickListener {
        void onAccountScreenItemClickListener(View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both repositories are obtained from the Application rather than from this fragment.
        Application application = requireActivity().getApplication();
        UserPreferenceSettingsRepository preferences = UserPreferenceSettingsRepository.getInstance(application);
        SubscriptionRepository subscriptions = SubscriptionRepository.getInstance(application);

        AccountHomeScreenAdapter adapter = new AccountHomeScreenAdapter(
                (preference, switchView) -> {
                    // The checked state maps to YES or NO and is stored at once; the preference
                    // object handed over by the adapter is changed in place before it is stored.
                    preference.value = ((Switch) switchView).isChecked() ? UserPreferenceValueEnum.YES : UserPreferenceValueEnum.NO;
                    preferences.updateUserPreferenceLocal(preference);
                },
                // The spinner also reports its bound selection on each layout; only another size
                // is stored, since storing rebinds the rows.
                (preference, textSize) -> {
                    // Enum.valueOf throws IllegalArgumentException if the spinner passes text that
                    // is not exactly a constant name of the text-size enum.
                    UserPreferenceContentTextSizeEnum picked = UserPreferenceContentTextSizeEnum.valueOf(textSize);
                    if (preference.contentSizeValue != picked) {
                        preference.contentSizeValue = picked;
                        preferences.updateUserPreferenceLocal(preference);
                    }
                },
                v -> openOutside(Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                        + subscriptions.mGooglePlaySku + "&package=" + application.getPackageName())),
                v -> NavHostFragment.findNavController(this).navigate(R.id.removeContentDialogFragment),
                v -> NavHostFragment.findNavController(this).navigate(R.id.downloadDialogFragment));
        RecyclerView list = view.findViewById(R.id.account_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);

        // Every emitted subscription rebuilds all the action rows; items reads the subscription's
        // fields without null checks, so the LiveData must not emit null.
        subscriptions.getActiveSubscriptionLiveData().observe(getViewLifecycleOwner(), subscription -> {
            adapter.setAccountScreenItemList(items(subscription));
            // A Google Play subscription never counts as signed in, even with isLoggedIn set.
            // Example: isLoggedIn true with SUBSCRIPTION_IAB leaves the links visible, while
            // isLoggedIn true with any other type hides them.
            boolean signedIn = subscription.isLoggedIn && subscription.subscriptionType != SubscriptionTypeEnum.SUBSCRIPTION_IAB;
            view.findViewById(R.id.account_sign_in_ll).setVisibility(signedIn ? View.GONE : View.VISIBLE);
        });
        // Settings rows come from a separate LiveData, so they may reach the adapter before or
        // after the subscription rows.
        preferences.getAllUserPreferencesLiveData().observe(getViewLifecycleOwner(), adapter::setUserPreferencesList);

        // Both links navigate by plain destination id through this fragment's NavController.
        view.findViewById(R.id.account_sign_in).setOnClickListener(v -> NavHostFragment.findNavController(this).navigate(R.id.signInFragment));
        view.findViewById(R.id.account_create).setOnClickListener(v -> NavHostFragment.findNavController(this).navigate(R.id.createAccountFragment));
    }

    /**
     * @return the rows for the subscription's state
     */
    static List<AccountScreenItem> items(Subscription subscription) {
        // Rows come in a fixed order: Google Play management, then log out, then the download row,
        // which is always present. Example: an IAB subscription with a token and isLoggedIn false
        // gives two rows; a signed-in SG account gives log out and download.
        List<AccountScreenItem> items = new ArrayList<>();
        // iabToken must not be null here or isEmpty throws; an IAB subscription with an empty
        // token gets no management row.
        if (subscription.subscriptionType == SubscriptionTypeEnum.SUBSCRIPTION_IAB && !subscription.iabToken.isEmpty()) {
            items.add(new AccountScreenItem("manage_google_play_sub", "Manage Google Play Subscription", "Opens Google Play", "#E8F5E9"));
        }
        if (subscription.isLoggedIn) {
            // The signed-in username is shown as the row's subtitle.
            items.add(new AccountScreenItem("logout", "Log Out", subscription.username, "#FFEBEE"));
        }
        items.add(new AccountScreenItem("download_content_forced", "Download Content", "Downloads the whole guide again", "#E3F2FD"));
        return items;
    }

    private void openOutside(Uri uri) {
        try {
            // Opens the URI in whatever app handles it; when none is installed, the error goes to
            // the base class's showError instead of crashing.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ex) {
            showError(ex);
        }
    }
}
