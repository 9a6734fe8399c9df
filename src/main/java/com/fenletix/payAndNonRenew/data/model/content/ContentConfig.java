package com.fenletix.payAndNonRenew.data.model.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The content bundle's config.json: its version and the guide's screens.
 */
public class ContentConfig {
    public long version;
    public String versionDate = "";
    /** The guide home's top-level screens. */
    public List<String> homeItemIds = new ArrayList<>();
    public List<ContentScreen> screens = new ArrayList<>();

    /**
     * @return the screen with the id, or null
     */
    public ContentScreen getScreen(String itemId) {
        for (ContentScreen screen : screens) {
            if (screen.itemId.equals(itemId)) {
                return screen;
            }
        }
        return null;
    }

    /**
     * @return the screens with the ids, in their order, leaving out unknown ids
     */
    public List<ContentScreen> getScreens(List<String> itemIds) {
        List<ContentScreen> result = new ArrayList<>();
        for (String itemId : itemIds) {
            ContentScreen screen = getScreen(itemId);
            if (screen != null) {
                result.add(screen);
            }
        }
        return result;
    }
}
