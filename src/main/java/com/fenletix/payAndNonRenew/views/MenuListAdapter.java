/*
 * ArrayAdapter that shows each MenuItem's title in one row. The row layout is passed to the
 * constructor, and its root must be a TextView.
 */
package com.fenletix.payAndNonRenew.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenletix.payAndNonRenew.model.MenuItem;

import java.util.ArrayList;

/**
 * Shows menu items by title in the given row layout (a TextView).
 */
public class MenuListAdapter extends ArrayAdapter<MenuItem> {
    private final int mResource;

    public MenuListAdapter(Context context, int resource, ArrayList<MenuItem> items) {
        super(context, resource, items);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one; otherwise the layout is inflated
        // without attaching it to the parent. The cast fails if the layout's root is not a
        // TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false));
        view.setText(getItem(position).title);
        return view;
    }
}
