package com.fenletix.payAndNonRenew.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.fenletix.payAndNonRenew.DebugActivity;
import com.fenletix.payAndNonRenew.ManageBookmarksActivity;
import com.fenletix.payAndNonRenew.model.ActionBarItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's options menu: a popup of the added items. An item opens the screen that
 * exists for it (My Bookmarks, Debugging); the others have none.
 */
public class ActionBarMenu {
    public static final int ITEM_BOOKMARKS = 2;
    public static final int ITEM_DEBUGGING = 12;

    private final List<ActionBarItem> mItems = new ArrayList<>();
    private Activity mActivity;

    public ActionBarMenu(Activity activity) {
        mActivity = activity;
    }

    public void add(ActionBarItem item) {
        mItems.add(item);
    }

    /**
     * @param activity the screen whose options these are, and that starts the items' screens
     */
    public void attachTo(Activity activity) {
        mActivity = activity;
    }

    public void show(View anchor) {
        PopupMenu popup = new PopupMenu(mActivity, anchor);
        for (ActionBarItem item : mItems) {
            popup.getMenu().add(0, item.id, mItems.indexOf(item), item.caption).setIcon(item.icon);
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            onItemSelected(menuItem.getItemId(), menuItem.getTitle().toString());
            return true;
        });
        popup.show();
    }

    private void onItemSelected(int id, String caption) {
        if (id == ITEM_BOOKMARKS) {
            mActivity.startActivity(new Intent(mActivity, ManageBookmarksActivity.class));
        } else if (id == ITEM_DEBUGGING) {
            mActivity.startActivity(new Intent(mActivity, DebugActivity.class)
                    .putExtra("com.fenletix.payAndNonRenew.title", caption));
        }
    }
}
