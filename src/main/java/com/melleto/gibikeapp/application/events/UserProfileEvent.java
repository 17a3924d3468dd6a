package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.businessModels.user.User;

/**
 * notify when a user profile is available
 */
public final class UserProfileEvent {


    /**
     * The User is kept by reference; the event does not copy or check it.
     */
    public final User user;

    public UserProfileEvent(User user) {
        this.user = user;
    }

}
