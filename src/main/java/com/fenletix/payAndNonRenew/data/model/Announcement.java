/*
 * Announcement model filled by Gson. equals and hashCode use only id, so List.indexOf matches a
 * fresh copy from the API to the stored one even when the title, date or marks differ.
 */
package com.fenletix.payAndNonRenew.data.model;

import com.fenletix.payAndNonRenew.data.model.content.AdditionalResources;

import java.util.Date;

/**
 * A news item from the API. Equal announcements have the same id.
 */
public class Announcement {
    public int id;
    public String title;
    /** Epoch milliseconds. */
    public long displayDate;
    public int institutionId;
    public AdditionalResources institutionalResources;
    public boolean isNew;
    public boolean isRead;

    public Date getDisplayDate() {
        return new Date(displayDate);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Announcement && ((Announcement) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
