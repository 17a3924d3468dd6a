package com.melleto.gibikeapp.application.events;

/**
 * Notify when friends are added correctly
 */
public final class AddFriendsEvent {

    /**
     * Holds a count only, not the friends that were added.
     */
    public final int size;

    public AddFriendsEvent(int size) {
        this.size = size;
    }

}
