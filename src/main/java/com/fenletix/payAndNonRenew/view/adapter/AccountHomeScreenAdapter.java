/*
 * RecyclerView adapter for the account screen that shows two lists as one: account screen items
 * first, then user preferences, with a row's position deciding which list it indexes. Every row
 * uses the same layout. Binding resets the shared widgets, then shows a right icon and click
 * action for account items, a switch for on/off preferences, or a text-size drop-down for the
 * content_text_size preference. User actions go to the listeners given to the constructor, and the
 * two setters replace the backing lists and rebind every row.
 */
package com.fenletix.payAndNonRenew.view.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.model.AccountScreenItem;
import com.fenletix.payAndNonRenew.data.model.UserPreference;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceContentTextSizeEnum;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;
import com.fenletix.payAndNonRenew.view.fragments.AccountHomeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter: Creates views and writes child rows to a list, used when in user account view
 */
public class AccountHomeScreenAdapter extends RecyclerView.Adapter<AccountHomeScreenAdapter.AccountScreenViewHolder> {
    /**
     * View types only mark which list a position falls in; both map to the same layout in
     * onCreateViewHolder.
     */
    private static final int VIEW_TYPE_ACCOUNT_SCREEN_ITEM = 0;
    private static final int VIEW_TYPE_USER_PREFERENCE_SETTING = 1;

    /**
     * Both lists start empty so counting and binding work before the setters are called.
     */
    private List<AccountScreenItem> accountScreenItemList = new ArrayList<>();
    private List<UserPreference> userPreferencesList = new ArrayList<>();
    /**
     * Receives switch taps; it may be null, since the switch click handler checks it before use.
     */
    private OnPreferenceSwitchClickListener onPreferenceSwitchClickListener;
    private OnDropDownMenuSwitchListener onDropDownMenuSwitchListener;

    /**
     * Each of these three handles one account item id: manage_google_play_sub, logout and
     * download_content_forced.
     */
    private AccountHomeFragment.ManageGooglePlayOnClickListener mManageGooglePlayOnClickListener;
    private AccountHomeFragment.LogoutOnClickListener mLogoutOnClickListener;
    private AccountHomeFragment.DownloadContentForcedOnClickListener mDownloadContentForcedOnClickListener;


    public AccountHomeScreenAdapter(OnPreferenceSwitchClickListener onPreferenceSwitchClickListener,
                                    OnDropDownMenuSwitchListener onDropDownMenuSwitchListener,
                                    AccountHomeFragment.ManageGooglePlayOnClickListener manageGooglePlayOnClickListener,
                                    AccountHomeFragment.LogoutOnClickListener logoutOnClickListener,
                                    AccountHomeFragment.DownloadContentForcedOnClickListener downloadContentForcedOnClickListener){
      this.onPreferenceSwitchClickListener = onPreferenceSwitchClickListener;
      this.onDropDownMenuSwitchListener = onDropDownMenuSwitchListener;
      this.mManageGooglePlayOnClickListener = manageGooglePlayOnClickListener;
      this.mLogoutOnClickListener = logoutOnClickListener;
      this.mDownloadContentForcedOnClickListener = downloadContentForcedOnClickListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Order matters when defining the viewTypes
        // Check for general account screen items first, then user preferences
        if(position < accountScreenItemList.size()) {
            return VIEW_TYPE_ACCOUNT_SCREEN_ITEM;
        } else if(position - accountScreenItemList.size() < userPreferencesList.size()) {
                return VIEW_TYPE_USER_PREFERENCE_SETTING;
        }
        return -1;
    }


    @Override
    public AccountScreenViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        // Layout and style is the same for either type of row to be displayed so we don't need to check, this can be easily changed to accommodate changes.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sg_one_list_item_account_menu, parent, false);
        // setPadding takes pixels, so the left inset is 10 px, not dp.
        view.setPadding(10,0,0,0);
        view.setBackgroundColor(Color.TRANSPARENT);

        return new AccountScreenViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final AccountScreenViewHolder viewHolder, final int position) {
        // Insures that the viewType of the viewHolder is reset to the default state.
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.preferenceSwitch.setVisibility(View.GONE);
        viewHolder.rightIcon.setVisibility(View.GONE);

        // Check that the row to be formed is an account screen item
        if(getItemViewType(position) == AccountHomeScreenAdapter.VIEW_TYPE_ACCOUNT_SCREEN_ITEM) {
            // Account items come first, so the position indexes their list directly.
            final AccountScreenItem item = accountScreenItemList.get(position);

            viewHolder.title.setText(item.title);
            // descriptionField must be non-null because equals is called on it.
            viewHolder.description.setText(item.descriptionField.equals("") ? "" : item.descriptionField);
            // backgroundColor must be in a format Color.parseColor accepts, such as #RRGGBB, or
            // binding throws IllegalArgumentException.
            viewHolder.itemView.setBackgroundColor(Color.parseColor(item.backgroundColor));

            // Add a right icon when on certain screen items
            switch (item.id) {
                case "manage_google_play_sub":
                    viewHolder.rightIcon.setVisibility(View.VISIBLE);
                    viewHolder.rightIcon.setImageDrawable(viewHolder.itemView.getContext().getDrawable(R.drawable.google_play_icon));
                    break;
                case "logout":
                    viewHolder.rightIcon.setVisibility(View.VISIBLE);
                    viewHolder.rightIcon.setImageDrawable(viewHolder.itemView.getContext().getDrawable(R.drawable.icon_logout));
                    break;
                case "download_content_forced":
                    viewHolder.rightIcon.setVisibility(View.VISIBLE);
                    viewHolder.rightIcon.setImageDrawable(viewHolder.itemView.getContext().getDrawable(R.drawable.icon_download_content));
                    break;
                default:
                    viewHolder.rightIcon.setVisibility(View.GONE); // - default behavior
            }

            // Defines what occurs when one of the account screen items is clicked.
            viewHolder.itemView.setOnClickListener(v -> {
                switch (item.id) {
                    case "manage_google_play_sub":
                        mManageGooglePlayOnClickListener.onAccountScreenItemClickListener(v);
                        break;
                    case "logout":
                        mLogoutOnClickListener.onAccountScreenItemClickListener(v);
                        break;
                    case "download_content_forced":
                        mDownloadContentForcedOnClickListener.onAccountScreenItemClickListener(v);
                        break;
                }
            });
        }

        // Check that the row to be formed is a user preference setting
        if (getItemViewType(position) == AccountHomeScreenAdapter.VIEW_TYPE_USER_PREFERENCE_SETTING) {
            // Preferences follow the account items, so the list index is the position minus the
            // account item count.
            final UserPreference data = userPreferencesList.get(position - accountScreenItemList.size());

            viewHolder.title.setText(data.title);

            // Every preference other than content_text_size is treated as a boolean and shown with
            // a switch.
            if(!data.preferenceKey.equals("content_text_size")) {
                viewHolder.description.setText("Preference: " + UserPreferenceValueEnum.Converter.getUserPreferenceValueUiString(data.value));
                viewHolder.dropDownMenu.setVisibility(View.GONE);
                viewHolder.preferenceSwitch.setVisibility(View.VISIBLE);
                viewHolder.preferenceSwitch.setChecked(UserPreferenceValueEnum.Converter.getUserPreferenceValueBoolean(data.value));

                // A click listener, not a checked-change listener, is used, so the setChecked call
                // during binding never reaches onPreferenceSwitchClick.
                viewHolder.preferenceSwitch.setOnClickListener(v -> {
                    if (onPreferenceSwitchClickListener != null) {
                        onPreferenceSwitchClickListener.onPreferenceSwitchClick(data, v);
                    }
                });
            }
            else {
                viewHolder.description.setText("Preference: " + UserPreferenceContentTextSizeEnum.Converter.getUserPreferenceContentSizeValueUiString(data.contentSizeValue));
                viewHolder.dropDownMenu.setVisibility(View.VISIBLE);
                viewHolder.preferenceSwitch.setVisibility(View.GONE);
                // The converter's int is used as a spinner position, so it must match the order of
                // entries in R.array.content_size_array.
                viewHolder.dropDownMenu.setSelection(UserPreferenceContentTextSizeEnum.Converter.getUserPreferenceContentSizeInt(data.contentSizeValue));

                viewHolder.dropDownMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The label is sent upper-cased, whatever the device locale, and trimmed,
                        // e.g. "Large " arrives as "LARGE".
                        onDropDownMenuSwitchListener.onDropDownMenuSwitch(data, viewHolder.dropDownMenu.getSelectedItem().toString().toUpperCase(Locale.ROOT).trim());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Method required by interface
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        // The row count is the sum of both lists; e.g. 3 account items and 2 preferences give 5.
        return accountScreenItemList.size() + userPreferencesList.size();
    }

    /**
     * Sync latest List Data from the ViewModel
     */
    public void setAccountScreenItemList(List<AccountScreenItem> accountScreenItemList) {
        // Stores the caller's list itself; later changes to that list show only after another
        // notify.
        this.accountScreenItemList = accountScreenItemList;
        // An empty list is announced too, so the old rows leave the screen.
        notifyDataSetChanged();
    }

    public void setUserPreferencesList(List<UserPreference> userPreferencesList){
        // notifyDataSetChanged rebinds every row, since both lists share one position range.
        this.userPreferencesList = userPreferencesList;
        notifyDataSetChanged();
    }


    /**
     * Called with the preference and the tapped switch view.
     */
    public interface OnPreferenceSwitchClickListener{
      public void onPreferenceSwitchClick(UserPreference item, View view);
    }

    /**
     * Called with the preference and the selected label, upper-cased and trimmed.
     */
    public interface OnDropDownMenuSwitchListener{
      public void onDropDownMenuSwitch(UserPreference item, String textSize);
    }

    /**
     * Holds every widget of the shared row layout; each bind decides which of them are visible.
     */
    public static class AccountScreenViewHolder extends RecyclerView.ViewHolder {
        LinearLayout leftSideLayout, rightSideLayout;
        TextView title, description, itemId, preferenceId;
        ImageView icon, rightIcon;
        Switch preferenceSwitch;
        Spinner dropDownMenu;

        public AccountScreenViewHolder(View itemView) {
            // Left side of the precursor linear layout
            super(itemView);

            leftSideLayout = itemView.findViewById(R.id.left_side_layout);
            title = itemView.findViewById(android.R.id.text1);
            description = itemView.findViewById(android.R.id.text2);

            itemId = itemView.findViewById(R.id.itemId);
            preferenceId = itemView.findViewById(R.id.preferenceId);
            icon = itemView.findViewById(android.R.id.icon1);
            rightIcon = itemView.findViewById(R.id.right_icon);

            // Right side of the rows linear layout.
            preferenceSwitch = itemView.findViewById(R.id.preference_switch);
            rightSideLayout = itemView.findViewById(R.id.right_side_layout);

            // Drop-down menu for choosing the content text size
            dropDownMenu = itemView.findViewById(R.id.text_size_spinner);
            // Each holder builds its own adapter from R.array.content_size_array, so spinner
            // positions follow that array's order.
            @SuppressLint("ResourceType") ArrayAdapter<CharSequence> dropDownAdapter = ArrayAdapter.createFromResource(dropDownMenu.getContext(), R.array.content_size_array, android.R.layout.simple_spinner_item);

            dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dropDownMenu.setAdapter(dropDownAdapter);
        }
    }
}
