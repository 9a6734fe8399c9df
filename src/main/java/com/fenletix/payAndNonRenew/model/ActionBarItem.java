/*
 * Holds one menu entry: a fixed id and caption, plus an icon that can be replaced after
 * construction through setIcon or the public field.
 */
package com.fenletix.payAndNonRenew.model;

import android.graphics.drawable.Drawable;

/**
 * An entry of the home screen's options menu.
 */
public class ActionBarItem {
    public final int id;
    public final String caption;
    public Drawable icon;

    public ActionBarItem(int id, String caption, Drawable icon) {
        this.id = id;
        this.caption = caption;
        this.icon = icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
