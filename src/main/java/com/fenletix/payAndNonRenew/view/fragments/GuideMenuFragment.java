/*
 * Lists the child screens of a menu screen passed as JSON in the arguments. It also holds the
 * navigation helper open, which the home, menu and page screens use to move between guide screens.
 * open resolves a linking screen to its target, serialises it with Gson under SCREEN, and picks
 * the menu or web view destination by item type; onViewCreated reverses this by deserialising
 * SCREEN. The list refills from the content configuration LiveData on each change, along with the
 * current bookmarks. Bookmark and note icon taps show the title and note in a GenericDialog
 * through the base class's dialog handling.
 */
package com.fenletix.payAndNonRenew.view.fragments;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.model.DialogEvent;
import com.fenletix.payAndNonRenew.data.model.content.ContentScreen;
import com.fenletix.payAndNonRenew.data.repository.BookmarkRepository;
import com.fenletix.payAndNonRenew.data.repository.ContentRepository;
import com.fenletix.payAndNonRenew.data.values.ContentScreenItemTypeEnum;
import com.fenletix.payAndNonRenew.view.adapter.GuideMenuScreenAdapter;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.GenericDialog;
import com.google.gson.Gson;

/**
 * A guide menu: the screens of the menu screen it was opened with, with bookmark and note marks.
 */
public class GuideMenuFragment extends SgBaseFragment implements GuideMenuScreenAdapter.OnGuideItemClickListener {
    /**
     * Argument key for the JSON of the ContentScreen to show; WebViewFragment reads the same key.
     */
    public static final String SCREEN = "screen";

    /**
     * Opens a guide screen: a menu list in a guide menu, any other screen (or a linking screen's
     * target) as a content page.
     */
    public static void open(Fragment from, ContentScreen screen) {
        open(from, screen, null);
    }

    /**
     * @param jumpTo the place in the page to jump to, or null
     */
    public static void open(Fragment from, ContentScreen screen, String jumpTo) {
        // Only one level is resolved: a target that itself has a targetItem is opened as it is.
        ContentScreen target = screen.targetItem != null ? screen.targetItem : screen;
        Bundle arguments = new Bundle();
        // The receiving screen gets a Gson copy, so fields it sets on its copy, such as
        // WebViewFragment's file URI and bookmark, do not change the configuration's object.
        arguments.putString(SCREEN, new Gson().toJson(target));
        // jumpTo may be null; a menu destination ignores this key.
        arguments.putString(WebViewFragment.JUMP_TO, jumpTo);
        // Only the menu list type opens another menu; every other type, including unknown ones,
        // opens a content page.
        NavHostFragment.findNavController(from).navigate(target.itemType == ContentScreenItemTypeEnum.BT_SCREEN_MENU_LIST
                ? R.id.guideMenuFragment : R.id.webViewFragment, arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Application application = requireActivity().getApplication();
        // The arguments must have been built by open, since nothing else here supplies SCREEN.
        ContentScreen menu = new Gson().fromJson(requireArguments().getString(SCREEN), ContentScreen.class);

        GuideMenuScreenAdapter adapter = new GuideMenuScreenAdapter(this, new Handler(Looper.getMainLooper()));
        RecyclerView list = view.findViewById(R.id.guide_menu_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);

        ContentRepository.getInstance(application).getContentConfigLiveData().observe(getViewLifecycleOwner(), config -> {
            // A null configuration, as before content is loaded, leaves the list as it was.
            if (config != null) {
                adapter.setContentScreensList(config.getScreens(menu.childItemIds));
                // Bookmarks are read once per configuration emission rather than observed, so they
                // refresh only with the configuration or a new view.
                adapter.setBookmarksList(BookmarkRepository.getInstance(application).getBookmarks());
            }
        });
    }

    @Override
    public void onGuideItemLeftSideClick(ContentScreen contentScreen) {
        // A menu item opens a further GuideMenuFragment for nested menus, or a page for anything
        // else.
        open(this, contentScreen);
    }

    @Override
    public void onBookmarkIvClickListener(String fileName, String screenTitle, String bookmarkNote) {
        // onDialogEvent replaces any dialog this fragment opened before, so only one note dialog
        // is shown at a time.
        onDialogEvent(new DialogEvent(GenericDialog.newInstance(screenTitle, bookmarkNote)));
    }

    @Override
    public void onNotesIvClickListener(String fileName, String screenTitle, String bookmarkNote) {
        onDialogEvent(new DialogEvent(GenericDialog.newInstance(screenTitle, bookmarkNote)));
    }
}
