/*
 * Searches the content store's menu items as the user types. Each edit reruns a case-insensitive
 * substring match of the trimmed query against item titles and refills mResults. The adapter is
 * built on mResults itself, so clearing and refilling that list and then calling
 * notifyDataSetChanged updates the view. A tapped row opens through BookmarkDetailIntentFactory.
 */
package com.fenletix.payAndNonRenew;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.fenletix.collection.R;
import com.fenletix.payAndNonRenew.model.MenuItem;
import com.fenletix.payAndNonRenew.views.MenuListAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the content store's menu items by title; a tap opens the item as the home list does.
 */
public class SearchActivity extends BaseActivity {
    private final ArrayList<MenuItem> mResults = new ArrayList<>();
    private MenuListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mAdapter = new MenuListAdapter(this, R.layout.list_item_menu, mResults);
        ListView listView = findViewById(R.id.searchResults);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new BookmarkDetailIntentFactory(this, mResults.get(position))));

        ((EditText) findViewById(R.id.searchText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String text) {
        // Both query and title are lower-cased with Locale.ROOT, so matching doesn't depend on the
        // device language. For example, the text "  Peni " becomes "peni", which is contained in
        // the title "Penicillin G" once that is lowered to "penicillin g".
        String query = text.trim().toLowerCase(Locale.ROOT);
        mResults.clear();
        // An empty or blank query, or a store with no content, leaves the results empty, so the
        // list clears.
        if (!query.isEmpty() && contentStore.hasContent()) {
            for (MenuItem item : contentStore.getMenuData().items) {
                // Items with a null fileName are skipped, since a tap builds its Intent from the
                // file name.
                if (item.fileName != null && item.title.toLowerCase(Locale.ROOT).contains(query)) {
                    mResults.add(item);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
