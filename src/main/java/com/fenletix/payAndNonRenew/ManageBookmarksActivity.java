/*
 * Lists the titles of BookmarkStore's bookmarks and opens EditBookmarkActivity on a tap, passing
 * the tapped bookmark's store key as the file name extra. onResume refills the list on every
 * return. Each title and its key are added in the same loop, so a row's position indexes straight
 * into mFileNames.
 */
package com.fenletix.payAndNonRenew;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenletix.collection.R;
import com.fenletix.payAndNonRenew.model.BookmarkRecord;
import com.fenletix.payAndNonRenew.persistence.BookmarkStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the stored bookmarks; a tap opens one in EditBookmarkActivity.
 */
public class ManageBookmarksActivity extends BaseActivity {
    /**
     * Runs parallel to mAdapter, so index i holds the key of the title at row i. Clearing or
     * adding to only one of the two would send taps to the wrong bookmark.
     */
    private final List<String> mFileNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_bookmarks);

        mAdapter = new ArrayAdapter<>(this, R.layout.list_item_menu);
        ListView listView = findViewById(R.id.bookmarkList);
        // The noBookmarks view is shown in place of the list while the adapter holds no rows.
        listView.setEmptyView(findViewById(R.id.noBookmarks));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, EditBookmarkActivity.class)
                        .putExtra(BookmarkDetailIntentFactory.EXTRA_FILE_NAME, mFileNames.get(position))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a bookmark saved or deleted meanwhile shows at once.
        mFileNames.clear();
        mAdapter.clear();
        for (Map.Entry<String, BookmarkRecord> entry : BookmarkStore.getInstance(this).getBookmarks().entrySet()) {
            mFileNames.add(entry.getKey());
            mAdapter.add(entry.getValue().title);
        }
    }
}
