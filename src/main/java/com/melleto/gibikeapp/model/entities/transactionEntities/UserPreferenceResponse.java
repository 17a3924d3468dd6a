/*
 * Wraps a single Preference read from the JSON key users_prefs and exposes it through a read-only
 * getter that returns the stored object.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.model.entities.businessModels.user.Preference;

public class UserPreferenceResponse {
    @SerializedName("users_prefs")
    private final Preference preference;

    public UserPreferenceResponse(Preference preference) {
        this.preference = preference;
    }

    public Preference getPreference() {
        return preference;
    }



}
