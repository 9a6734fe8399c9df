package com.fenletix.payAndNonRenew.persistence;

import com.fenletix.payAndNonRenew.model.MenuItem;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * The downloaded content: a folder holding menu.json and the pages it names.
 */
public class ContentStore {
    public static final String MENU_FILE = "menu.json";

    private final File mDirectory;
    private MenuData mMenuData;

    public ContentStore(File directory) {
        mDirectory = directory;
    }

    public File getDirectory() {
        return mDirectory;
    }

    public boolean hasContent() {
        return new File(mDirectory, MENU_FILE).isFile();
    }

    /**
     * Reads the menu again from the folder; with no readable menu the store's menu is empty.
     */
    public void refresh() {
        MenuData data = null;
        try (Reader reader = new FileReader(new File(mDirectory, MENU_FILE))) {
            data = new Gson().fromJson(reader, MenuData.class);
        } catch (IOException | RuntimeException e) {
            // no menu yet
        }
        mMenuData = data != null && data.items != null ? data : new MenuData();
    }

    public MenuData getMenuData() {
        if (mMenuData == null) {
            refresh();
        }
        return mMenuData;
    }

    /**
     * @return the menu item that opens the given page, or null
     */
    public MenuItem findMenuItem(String fileName) {
        for (MenuItem item : getMenuData().items) {
            if (item.fileName != null && item.fileName.equals(fileName)) {
                return item;
            }
        }
        return null;
    }
}
