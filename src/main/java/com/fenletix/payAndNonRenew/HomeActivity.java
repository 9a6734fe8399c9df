/*
 * Shows the app's landing screen: the main content menu plus an action bar of options. It first
 * leaves at once if it is a duplicate launch or if the content store is empty. Otherwise it starts
 * a config load, refreshes and bootstraps the content, then builds the options menu from resource
 * flags and the menu list. The list gets one extra row at the end for managing bookmarks, and the
 * click handler depends on that row being last.
 */
package com.fenletix.payAndNonRenew;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fenletix.collection.R;
import com.fenletix.payAndNonRenew.model.ActionBarItem;
import com.fenletix.payAndNonRenew.model.MenuItem;
import com.fenletix.payAndNonRenew.sync.config.ConfigLoader;
import com.fenletix.payAndNonRenew.util.RatingPrompt;
import com.fenletix.payAndNonRenew.persistence.ContentBootstrap;
import com.fenletix.payAndNonRenew.views.ActionBarMenu;
import com.fenletix.payAndNonRenew.views.MenuListAdapter;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity
{
    private ArrayList<MenuItem> menuItems;

    /**
     * The Home Activity is the landing page of the app and shows the main menu.
     *
     * @param savedInstanceState - Bundle of saved data, if any.
     */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // Launched from the launcher while the app's task already exists.
            finish();
            // Returning here skips setContentView and the rest of setup, so nothing is built for a
            // screen that is already closing.
            return;
        }

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // With no content, the two flags clear the task and start NoContentActivity in a new one,
        // so Back cannot return to this screen; the return skips all menu setup.
        if (!contentStore.hasContent()) {
            Intent intent = new Intent(this, NoContentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        // HomeSyncCallback treats success and failure the same way, so the rating prompt can
        // appear even when the config load fails.
        new ConfigLoader(this).load(new HomeSyncCallback(this));

		setContentView(R.layout.activity_home);
        // The store is refreshed before the bootstrap and before the menu data is read in
        // setupBookmarkList.
        contentStore.refresh();

        ContentBootstrap bootstrapper = new ContentBootstrap(this);
        bootstrapper.bootstrap();

        // A NullPointerException from either setup step is logged and closes the screen instead of
        // leaving it half built.
        try {
            addActionBarItems();
            setupBookmarkList();
        } catch (NullPointerException e) {
            Log.e("Home Activity", "Config data does not exist or was garbage collected", e);
            finish();
        }
	}

	public void onClickSearch(View v)
	{
		Intent i = new Intent(this, SearchActivity.class);
		startActivity(i);
	}

	private void addActionBarItems()
	{
		ActionBarMenu actionBarMenu = new ActionBarMenu(this);
        ActionBarItem info = new ActionBarItem(5, getString(R.string.actionbar_item_info_caption), loadDrawable(R.drawable.ic_action_about));
        ActionBarItem bookmarks = new ActionBarItem(ActionBarMenu.ITEM_BOOKMARKS, getString(R.string.actionbar_item_bookmarks_caption), loadDrawable(R.drawable.bookmark));
        ActionBarItem feedback = new ActionBarItem(3, getString(R.string.actionbar_item_feedback_caption), loadDrawable(R.drawable.ic_action_chat));
        ActionBarItem account = new ActionBarItem(1, getString(R.string.actionbar_item_account_caption), loadDrawable(R.drawable.ic_action_settings));
        ActionBarItem help = new ActionBarItem(4, getString(R.string.actionbar_item_help_caption), loadDrawable(R.drawable.ic_action_help));
        ActionBarItem preferences = new ActionBarItem(6, getString(R.string.actionbar_item_preferences_caption), loadDrawable(R.drawable.ic_action_overflow));
        ActionBarItem calculators = new ActionBarItem(7, getString(R.string.actionbar_item_calculator_caption), loadDrawable(R.drawable.calculator));
        ActionBarItem abbrev = new ActionBarItem(11, getString(R.string.actionbar_item_abbrev_caption), loadDrawable(R.drawable.abbreviations));
        ActionBarItem debugging = new ActionBarItem(ActionBarMenu.ITEM_DEBUGGING, getString(R.string.actionbar_item_debugging_caption), loadDrawable(R.drawable.ic_action_overflow));

        // The account item is never added.
        actionBarMenu.add(bookmarks);
        actionBarMenu.add(feedback);

        // Help, preferences, calculators, abbreviations and debugging each depend on a boolean
        // resource, so which entries appear is set per build; preferences appear only when
        // login_notRequired is false.
        boolean showHelp = getBoolean(R.bool.content_helpInMenu);
        if (showHelp) {
            actionBarMenu.add(help);
        }

        // Items are added in this order, with bookmarks, feedback and info always present.
        actionBarMenu.add(info);

        if (!getBoolean(R.bool.login_notRequired)) {
            actionBarMenu.add(preferences);
        }

        boolean showCalculators = getBoolean(R.bool.content_calculatorsInMenu);
        if (showCalculators) {
            actionBarMenu.add(calculators);
        }

        boolean showAbbreviations = getBoolean(R.bool.content_abbrevInMenu);

        if (showAbbreviations) {
            actionBarMenu.add(abbrev);
        }

        boolean showDebugging = getBoolean(R.bool.content_debuggingInMenu);
        if (showDebugging){
            actionBarMenu.add(debugging);
        }

		actionBarMenu.attachTo(this);

		ImageButton optionsBtn = findViewById(R.id.btnAppOptions);
		// The options button opens the menu that attachTo has just bound to this activity.
		optionsBtn.setOnClickListener(actionBarMenu::show);

		// When the badge setting is on, the options button shows its badged image.
		if (appSettings.isBadgeEnabled())
		{
			account.setIcon(loadDrawable(R.drawable.ic_action_settings_badged));
			optionsBtn.setImageDrawable(loadDrawable(R.drawable.app_options_badged));
		}
	}

	private void setupBookmarkList()
	{
        // The manage-bookmarks row is appended after every content item, so it always has the last
        // index.
        menuItems = contentStore.getMenuData().items;
        
        MenuItem bmiManage = new MenuItem();
        bmiManage.title = getString(R.string.home_listitem_my_bookmarks);
        menuItems.add(bmiManage);

        MenuListAdapter myAdapt = new MenuListAdapter(this, R.layout.list_item_menu, menuItems);

		// set the custom adapter that was instantiated above to the list view
		ListView listview = findViewById(R.id.myListView);
		listview.setAdapter(myAdapt);

		// this method allows us to click each item and respond to events
		listview.setOnItemClickListener(new MenuItemClickListener(this));
	}


	final void onListItemClick(AdapterView av, View v, int index, long id)
	{
		// The last index is the manage-bookmarks row; for example, with four content items the
		// list holds five rows, index 4 opens ManageBookmarksActivity and indices 0 to 3 open a
		// detail screen for their item.
		if (index == menuItems.size() - 1)
		{
            startActivity(new Intent(this, ManageBookmarksActivity.class));
		}
		else
		{
	        MenuItem mi = menuItems.get(index);
			startActivity(new BookmarkDetailIntentFactory(this, mi));
		}
	}

    /**
     * Bridges the config load back to this activity; both outcomes run the same rating check,
     * passing "Home Activity" along with the shared app settings.
     */
    private class HomeSyncCallback implements ConfigLoader.ConfigLoadCallback {
        private HomeActivity activity;

        public HomeSyncCallback(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            if (RatingPrompt.shouldShow(activity, "Home Activity", appSettings)) {
                RatingPrompt.show(activity);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            if (RatingPrompt.shouldShow(activity, "Home Activity", appSettings)) {
                RatingPrompt.show(activity);
            }
        }
    }
}
