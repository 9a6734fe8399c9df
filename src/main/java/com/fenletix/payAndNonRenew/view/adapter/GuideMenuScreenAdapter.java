/*
 * Shows a list of ContentScreen rows that only grows. Each row gets an icon chosen from its own
 * type or its target's type. A row also shows bookmark and note indicators when a bookmark's file
 * name matches its target file. setContentScreensList appends screens not yet present.
 * setBookmarksList swaps the bookmark list and rebinds the affected rows, and onBindViewHolder
 * then reads the current list through getBookmark. A tap on the row reports the screen, and a tap
 * on either indicator reports the bookmark's file name, title and notes.
 */
package com.fenletix.payAndNonRenew.view.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.model.Bookmark;
import com.fenletix.payAndNonRenew.data.model.content.ContentScreen;
import com.fenletix.payAndNonRenew.data.values.ContentScreenItemTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter listing the content screens of a guide menu, with their bookmark and note indicators.
 */
public class GuideMenuScreenAdapter extends RecyclerView.Adapter<GuideMenuScreenAdapter.GuideMenuViewHolder> {
    /**
     * Only appended to, never cleared or reordered here, so a screen keeps its position once
     * added.
     */
    private List<ContentScreen> contentScreensList = new ArrayList<>();
    /**
     * Replaced as a whole by setBookmarksList and searched linearly by getBookmark.
     */
    private List<Bookmark> bookmarkList = new ArrayList<>();

    private OnGuideItemClickListener mOnGuideItemClickListener;
    Handler mHandler;

    public GuideMenuScreenAdapter(OnGuideItemClickListener onGuideItemClickListener, Handler handler) {
        mOnGuideItemClickListener = onGuideItemClickListener;
        mHandler = handler;
    }

    public interface OnGuideItemClickListener {
        void onGuideItemLeftSideClick(ContentScreen contentScreen);

        void onBookmarkIvClickListener(String fileName, String screenTitle, String bookmarkNote);

        void onNotesIvClickListener(String fileName, String screenTitle, String bookmarkNote);
    }

    @Override
    public GuideMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sg_one_list_item_guide_menu, parent, false);
        // Padding is in pixels, so the left inset does not scale with screen density.
        view.setPadding(10, 0, 0, 0);
        view.setBackgroundColor(Color.TRANSPARENT);
        return new GuideMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuideMenuViewHolder holder, int position) {
        ContentScreen currentContentScreen = contentScreensList.get(position);

        holder.title.setText(currentContentScreen.titleText);
        holder.description.setText(currentContentScreen.descriptionText);
        // descriptionText must not be null because equals is called on it; an empty description
        // hides the view and its space.
        holder.description.setVisibility(currentContentScreen.descriptionText.equals("") ? View.GONE : View.VISIBLE);
        holder.itemId.setText(currentContentScreen.itemId);
        holder.icon.setImageResource(getImageResource(currentContentScreen));

        // Both indicators are hidden first so a recycled row doesn't keep another screen's icons.
        // They reappear only for screens with a targetItem and a matching bookmark.
        holder.bookmarksIv.setVisibility(View.GONE);
        holder.notesIv.setVisibility(View.GONE);

        if (currentContentScreen.targetItem != null) {

            Bookmark currentBookmark = getBookmark(currentContentScreen.targetItem.fileName);

            if (currentBookmark != null) {

                holder.bookmarksIv.setVisibility(View.VISIBLE);
                // When there are no notes, INVISIBLE (not GONE) keeps the notes icon's space, so
                // the bookmark icon does not shift between rows.
                holder.notesIv.setVisibility(currentBookmark.bookmarkNotes == null ||
                        currentBookmark.bookmarkNotes.equals("") ? View.INVISIBLE : View.VISIBLE);
            }

            // currentBookmark may be null here, since the listener is attached even when no
            // bookmark matched; the check then makes a tap do nothing.
            holder.bookmarksIv.setOnClickListener(view -> {

                if (currentBookmark != null)
                    mOnGuideItemClickListener.onBookmarkIvClickListener(currentBookmark.bookmarkFilename,
                            currentBookmark.bookmarkTitle,
                            currentBookmark.bookmarkNotes);
            });

            holder.notesIv.setOnClickListener(view -> {
                if (currentBookmark != null)
                    mOnGuideItemClickListener.onNotesIvClickListener(currentBookmark.bookmarkFilename,
                            currentBookmark.bookmarkTitle,
                            currentBookmark.bookmarkNotes);
            });
        }

        // A tap anywhere on the row reports the screen itself, not its target.
        holder.itemView.setOnClickListener(v -> mOnGuideItemClickListener.onGuideItemLeftSideClick(currentContentScreen));
    }

    @Override
    public int getItemCount() {
        return contentScreensList.size();
    }

    /**
     * contains relies on ContentScreen.equals. Each new screen is appended and announced on its
     * own, and screens missing from the argument are kept. For example, shown [A, B] and argument
     * [B, C] give [A, B, C], with one insert at position 2. A repeat within the argument is
     * skipped because the first copy is already added.
     */
    public void setContentScreensList(List<ContentScreen> contentScreensList) {
        // add the screens not yet shown and update the displayed view
        for (ContentScreen contentScreen : contentScreensList) {
            if (!this.contentScreensList.contains(contentScreen)) {
                this.contentScreensList.add(contentScreen);
                notifyItemInserted(this.contentScreensList.size() - 1);
            }
        }
    }

    /**
     * The new bookmark list replaces the old one. Each linking screen whose target's fileName
     * equals the file name of an old or a new bookmark is refreshed, once per matching bookmark.
     * The cost is bookmarks × screens.
     */
    public void setBookmarksList(List<Bookmark> bookmarks) {
        // Merging old and new bookmarks is what refreshes rows whose bookmark was removed. For
        // example, old [x] and new [] still rebind x's row, so its icons are hidden.
        List<Bookmark> changedBookmarks = new ArrayList<>(this.bookmarkList);
        changedBookmarks.addAll(bookmarks);
        this.bookmarkList = bookmarks;

        for (Bookmark bookmark : changedBookmarks) {
            for (ContentScreen contentScreen : this.contentScreensList) {

                if (contentScreen.targetItem != null && contentScreen.targetItem.fileName.equals(bookmark.bookmarkFilename)) {
                    // Because setContentScreensList never adds an equal screen twice, indexOf
                    // returns this screen's own position.
                    notifyItemChanged(this.contentScreensList.indexOf(contentScreen));
                }
            }
        }
    }

    /**
     * Returns the first bookmark whose file name equals the argument, or null if none matches;
     * every bookmarkFilename must be non-null.
     */
    private Bookmark getBookmark(String currentFileName) {

        for (Bookmark bookmark : bookmarkList) {
            if (bookmark.bookmarkFilename.equals(currentFileName)) {
                return bookmark;
            }
        }

        return null;
    }

    /**
     * Picks the icon for a content screen in the RecyclerView: folders and institutional content
     * get their own icon, other screens get an icon based on their content type.
     *
     * @return the drawable resource id
     */
    private int getImageResource(ContentScreen contentScreen) {
        int imageResource;

        ContentScreen contentScreenToCheck = contentScreen;
        // A linking screen is judged by its target, so a link to a menu list shows the folder
        // icon.
        if (contentScreen.targetItem != null)
            contentScreenToCheck = contentScreen.targetItem;
        // The checks are ordered: a menu list wins over institutional content, which wins over
        // contentType.
        if (contentScreenToCheck.itemType.equals(ContentScreenItemTypeEnum.BT_SCREEN_MENU_LIST))
            imageResource = R.drawable.icon_folder;
        else if (contentScreenToCheck.isInstitutionalContent) {
            imageResource = R.drawable.icon_institution;
        } else
            switch (contentScreenToCheck.contentType) {

                case 1:
                    imageResource = R.drawable.icon_syndromes;
                    break;
                case 2:
                    imageResource = R.drawable.icon_drugs;
                    break;
                case 3:
                    imageResource = R.drawable.icon_pathogens;
                    break;
                case 4:
                    imageResource = R.drawable.icon_prevention;
                    break;
                case 5:
                    imageResource = R.drawable.icon_hiv;
                    break;
                case 6:
                    imageResource = R.drawable.icon_hepatitis;
                    break;
                case 7:
                    imageResource = R.drawable.icon_table_tool;
                    break;
                default:
                    imageResource = R.drawable.icon_unknown;
            }

        return imageResource;
    }

    /**
     * ViewHolder representing a row in the RecyclerView.
     */
    public static class GuideMenuViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each inflated row looks up its views once and reuses them on every bind.
         */
        LinearLayout leftSideLayout;
        TextView title;
        TextView description;
        TextView itemId;
        ImageView icon;

        LinearLayout rightSideLayout;
        ImageView notesIv;
        ImageView bookmarksIv;

        public GuideMenuViewHolder(View itemView) {
            super(itemView);
            leftSideLayout = itemView.findViewById(R.id.left_side_layout);
            // Title, description and icon use platform ids, so the row layout must declare
            // android:id/text1, text2 and icon1.
            title = itemView.findViewById(android.R.id.text1);
            description = itemView.findViewById(android.R.id.text2);
            itemId = itemView.findViewById(R.id.itemId);
            icon = itemView.findViewById(android.R.id.icon1);

            rightSideLayout = itemView.findViewById(R.id.right_side_layout);
            notesIv = itemView.findViewById(R.id.notes_iv);
            bookmarksIv = itemView.findViewById(R.id.bookmark_iv);
        }
    }

}
