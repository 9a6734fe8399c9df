/*
 * Shows the guide's home list and a count of unread announcements, and leaves for the no-content
 * flow when the guide cannot be used. The view model's home-content observable delivers a User.
 * That User's home screens and additional resource screens fill mItems, and the adapter shows
 * their titles in the same order, so a clicked row's position indexes mItems directly. onResume
 * repeats the content and subscription check each time the screen comes back. While MainActivity's
 * startup flag is set, it otherwise runs the view model's startup tasks.
 */
package com.fenletix.payAndNonRenew.view.fragments;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.fenletix.payAndNonRenew.NavGraphDirections;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.model.Announcement;
import com.fenletix.payAndNonRenew.data.model.User;
import com.fenletix.payAndNonRenew.data.model.content.ContentScreen;
import com.fenletix.payAndNonRenew.data.repository.ContentRepository;
import com.fenletix.payAndNonRenew.data.repository.SubscriptionRepository;
import com.fenletix.payAndNonRenew.view.MainActivity;
import com.fenletix.payAndNonRenew.viewModel.fragments.GuideHomeFragmentViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide home: the content's top-level screens and the institution's resources.
 */
public class GuideHomeFragment extends SgBaseFragment {
    private GuideHomeFragmentViewModel mViewModel;
    /**
     * Kept in step with mAdapter: row i of the adapter shows the title of mItems.get(i), and
     * showHome rebuilds both together.
     */
    private final List<ContentScreen> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(GuideHomeFragmentViewModel.class);
        observeEvents(mViewModel);

        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.guide_home_list);
        list.setAdapter(mAdapter);
        // The row position is valid in mItems only because showHome adds the titles in mItems
        // order.
        list.setOnItemClickListener((parent, row, position, id) -> GuideMenuFragment.open(this, mItems.get(position)));

        mViewModel.getHomeScreenContentObservable().observe(getViewLifecycleOwner(), this::showHome);
        TextView announcements = view.findViewById(R.id.announcements_tv);
        // Recounts on every emission of the full list; for example three announcements with one
        // read shows 2 unread.
        mViewModel.getAnnouncementsObservable().observe(getViewLifecycleOwner(), all -> {
            int unread = 0;
            for (Announcement announcement : all) {
                unread += announcement.isRead ? 0 : 1;
            }
            announcements.setText(getString(R.string.unread_announcements, unread));
        });
    }

    /**
     * After MainActivity.onStart has re-armed the startup tasks and released their lock.
     */
    @Override
    public void onResume() {
        super.onResume();
        Application application = requireActivity().getApplication();
        // Without installed content or a valid subscription the guide cannot be used.
        if (ContentRepository.getInstance(application).getCurrentContentVersion() == 0
                || !SubscriptionRepository.getInstance(application).getSubscription().isSubscribed()) {
            NavHostFragment.findNavController(this).navigate(NavGraphDirections.actionGlobalNoContentGraph());
        } else if (MainActivity.SANFORD_GUIDE_STARTUP_TASKS) {
            mViewModel.guideHomeStartUpTasks();
        }
    }

    /**
     * Rebuilds the list from scratch on each emission. Content home screens come first and
     * resource screens after them, so 4 home ids and 2 resource screens give 6 rows. A null
     * contentConfig or additionalResources just leaves that part out, possibly giving an empty
     * list.
     */
    private void showHome(User user) {
        mItems.clear();
        if (user.contentConfig != null) {
            mItems.addAll(user.contentConfig.getScreens(user.contentConfig.homeItemIds));
        }
        if (user.additionalResources != null) {
            mItems.addAll(user.additionalResources.screens);
        }
        // The adapter is refilled only after mItems is complete, so a click never indexes a list
        // whose length differs from the rows shown.
        mAdapter.clear();
        for (ContentScreen screen : mItems) {
            mAdapter.add(screen.titleText);
        }
    }
}
