package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.businessModels.user.Preference;

/**
 * notify when user preference is updated in PreferenceFragment
 */
public class UserPreferenceEvent {

    /**
     * Carries the updated Preference; UserPreferenceUpdateEvent is the payload-free variant.
     */
    public final Preference preference;


    public UserPreferenceEvent(Preference preference) {
        this.preference=preference;
    }
}
