package com.melleto.gibikeapp.application.events;

/**
 * Notify when friends are removed correctly
 */
public final class RemoveFriendsEvent {

    /**
     * Count of friends removed, not the removed friends themselves.
     */
    public final int size;

    public RemoveFriendsEvent(int size) {
        this.size = size;
    }

}
