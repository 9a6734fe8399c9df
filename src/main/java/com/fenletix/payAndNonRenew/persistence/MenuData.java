package com.fenletix.payAndNonRenew.persistence;

import com.fenletix.payAndNonRenew.model.MenuItem;

import java.util.ArrayList;

/**
 * The content's menu, read from the store's menu.json.
 */
public class MenuData {
    public ArrayList<MenuItem> items = new ArrayList<>();
}
