/*
 * Shows a list of announcements inside the base dialog layout, with a fixed title and close
 * button. newInstance serialises the list to JSON in the arguments, so the framework can restore
 * it when it recreates the dialog. onCreateView restores the list with a TypeToken, builds a
 * RecyclerView for it and inserts that into the base layout just above the buttons row.
 */
package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.model.Announcement;
import com.fenletix.payAndNonRenew.view.adapter.AnnouncementsAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Lists announcements under the dialog's title, in the order given.
 */
public class AnnouncementsDialog extends SgBaseDialogFragment {
    private static final String ANNOUNCEMENTS = "announcements";

    public static AnnouncementsDialog newInstance(List<Announcement> announcements) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, "Announcements");
        arguments.putString(POSITIVE_BUTTON_TEXT, "Close");
        arguments.putString(ANNOUNCEMENTS, new Gson().toJson(announcements));

        AnnouncementsDialog fragment = new AnnouncementsDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This must follow super.onCreateView, which builds the layout this icon view belongs to.
        announcementsIconImageView.setImageResource(R.drawable.hot_disease_logo);
        announcementsIconImageView.setVisibility(View.VISIBLE);

        // Rows do nothing when clicked; the list is read-only.
        AnnouncementsAdapter adapter = new AnnouncementsAdapter((cell, announcement) -> { }, requireContext());
        // The TypeToken keeps the element type, which a raw List class would lose to erasure, so
        // Gson builds Announcement objects.
        adapter.setAnnouncementsList(new Gson().fromJson(requireArguments().getString(ANNOUNCEMENTS),
                new TypeToken<List<Announcement>>() { }.getType()));
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        ViewGroup root = (ViewGroup) view;
        // Inserting at the buttons row's index pushes that row down: with buttons at index 3, the
        // list takes 3 and the buttons move to 4. If buttons_ll is not a direct child,
        // indexOfChild gives -1 and addView appends the list at the end.
        root.addView(list, root.indexOfChild(view.findViewById(R.id.buttons_ll)));
        return view;
    }
}
