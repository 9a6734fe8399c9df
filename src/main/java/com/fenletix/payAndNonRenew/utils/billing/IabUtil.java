/*
 * Picks, from a Play billing list, the purchase or history record of a given SKU that has the
 * largest purchase time.
 */
package com.fenletix.payAndNonRenew.utils.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public class IabUtil {

    /**
     * @return the newest record of the SKU, or null
     */
    public static PurchaseHistoryRecord getMostRecentPurchaseRecord(List<PurchaseHistoryRecord> records, String sku) {
        PurchaseHistoryRecord mostRecent = null;
        // A null list is treated as empty and gives null. Example: records at times 100 and 300
        // for the SKU and 500 for another SKU yield the one at 300; with equal times, the strict
        // comparison keeps the entry that comes first in the list.
        for (PurchaseHistoryRecord record : records != null ? records : List.<PurchaseHistoryRecord>of()) {
            if (record.getSkus().contains(sku) && (mostRecent == null || record.getPurchaseTime() > mostRecent.getPurchaseTime())) {
                mostRecent = record;
            }
        }
        return mostRecent;
    }

    /**
     * @return the newest purchase of the SKU, or null
     */
    public static Purchase getMostRecentPurchase(List<Purchase> purchases, String sku) {
        Purchase mostRecent = null;
        for (Purchase purchase : purchases != null ? purchases : List.<Purchase>of()) {
            // Same selection for current purchases; a purchase listing several SKUs counts when
            // any one of them matches.
            if (purchase.getSkus().contains(sku) && (mostRecent == null || purchase.getPurchaseTime() > mostRecent.getPurchaseTime())) {
                mostRecent = purchase;
            }
        }
        return mostRecent;
    }
}
