/*
 * Binds a list of Announcement objects to rows of a RecyclerView. onCreateViewHolder inflates a
 * cell and caches its icon, title and date views in the holder. onBindViewHolder fills those views
 * from the announcement at that position and routes taps to the listener given at construction.
 * The list starts empty, so no rows appear until setAnnouncementsList supplies one and redraws
 * every row.
 */
package com.fenletix.payAndNonRenew.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.model.Announcement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementsAdapter.AnnouncementsViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setAnnouncementsList runs; that method stores the
     * caller's list by reference rather than copying it.
     */
    private List<Announcement> announcementsList = new ArrayList<>();
    private AnnouncementsCellOnClickListener announcementsCellOnClickListener;
    /**
     * Only used to load the fallback icon drawable in onBindViewHolder.
     */
    private Context context;

    public AnnouncementsAdapter( AnnouncementsCellOnClickListener announcementsCellOnClickListener , Context context) {
        this.context = context;
        this.announcementsCellOnClickListener = announcementsCellOnClickListener;
    }

    @NonNull
    @Override
    public AnnouncementsAdapter.AnnouncementsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.announcements_cell, parent, false);
        view.setBackgroundColor(Color.TRANSPARENT);
        return new AnnouncementsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnnouncementsViewHolder holder, int position) {
        Announcement announcement = announcementsList.get(position);
        holder.id = announcement.id;

        // The institution's bitmap is used only when the resources, their icon image and a nonzero
        // institutionId are all present. In every other case the bundled drawable is set, which
        // also replaces a bitmap left on a recycled row.
        if (announcement.institutionalResources != null && announcement.institutionalResources.getIconImage() != null
                && announcement.institutionId != 0 ) {
            holder.iconImageView.setImageBitmap(announcement.institutionalResources.getIconImage());
        } else {
            Drawable icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.hot_disease_logo,null);
            holder.iconImageView.setImageDrawable(icon);
        }

        holder.titleTextView.setText(announcement.title);
        // The typeface is set on every bind, so a recycled row that showed an unread item goes
        // back to normal weight.
        holder.titleTextView.setTypeface(null, !announcement.isRead ? Typeface.BOLD : Typeface.NORMAL);
        // Abbreviated month, day without a leading zero and a four-digit year, in the default
        // locale; a new formatter is built on each bind.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
        holder.publicationTextView.setText(format.format(announcement.getDisplayDate()));

        // The lambda captures the announcement bound here, so a tap reports this row's item; the
        // next bind replaces the listener.
        holder.itemView.setOnClickListener(view -> announcementsCellOnClickListener.onAnnouncementsCellClick(view, announcement));
    }

    @Override
    public int getItemCount() {
        return announcementsList.size();
    }


    public static class AnnouncementsViewHolder extends RecyclerView.ViewHolder{
        ImageView iconImageView;
        TextView titleTextView;
        TextView publicationTextView;
        int id;

        public AnnouncementsViewHolder(View itemView) {
            super(itemView);
            iconImageView =  itemView.findViewById(R.id.announcement_icon);
            titleTextView = itemView.findViewById(R.id.announcement_title_text);
            publicationTextView = itemView.findViewById(R.id.announcement_publication_text);
        }
    }

    public interface AnnouncementsCellOnClickListener {
        void onAnnouncementsCellClick(View view, Announcement announcement);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setAnnouncementsList(List<Announcement> announcementsList) {
        this.announcementsList = announcementsList;
        notifyDataSetChanged();
    }
}
