package com.fenletix.payAndNonRenew;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

/**
 * The global actions of the app's nav graph (xml/nav_graph).
 */
public class NavGraphDirections {
    public static NavDirections actionGlobalNoContentGraph() {
        return new ActionOnlyNavDirections(R.id.action_global_noContentGraph);
    }
}
