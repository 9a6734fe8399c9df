package com.fenletix.payAndNonRenew.data.model.content;

/**
 * An institution's antimicrobial stewardship alert on a guide screen (topicId is the screen's
 * itemId), shown as a tab beside the page.
 */
public class AspAlert {
    public String topicId = "";
    public String title = "";
    public String label = "";
    public String htmlText = "";
}
