package com.fenletix.payAndNonRenew.data.model;

import androidx.navigation.NavDirections;

/**
 * A navigation asked for by a view model, with an optional message to show.
 */
public class NavigationEvent {
    public enum Type { DIRECTIONS, FRAGMENT, BACK_TO, BACK }

    public final Type type;
    public NavDirections directions;
    public int destinationId;
    public boolean inclusive;
    public String message;

    private NavigationEvent(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public static NavigationEvent goToDirections(NavDirections directions) {
        NavigationEvent event = new NavigationEvent(Type.DIRECTIONS, null);
        event.directions = directions;
        return event;
    }

    /** Navigates to a destination or action id. */
    public static NavigationEvent goToFragment(int destinationId, String message) {
        NavigationEvent event = new NavigationEvent(Type.FRAGMENT, message);
        event.destinationId = destinationId;
        return event;
    }

    /** Pops the back stack to the destination. */
    public static NavigationEvent goBackTo(int destinationId, boolean inclusive, String message) {
        NavigationEvent event = new NavigationEvent(Type.BACK_TO, message);
        event.destinationId = destinationId;
        event.inclusive = inclusive;
        return event;
    }

    public static NavigationEvent goBack(String message) {
        return new NavigationEvent(Type.BACK, message);
    }
}
