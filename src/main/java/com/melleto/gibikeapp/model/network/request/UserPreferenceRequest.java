/*
 * Sends user display preferences as a "user_prefs" object with "distance_unit", "language" and
 * "show_nickname".
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public final class UserPreferenceRequest {
    @SerializedName("user_prefs")
    private final Preference preference;

    public UserPreferenceRequest(Preference preference) {
        this.preference = preference;
    }

    public Preference getPreference() {
        return preference;
    }

   public static class Preference {
        @SerializedName("distance_unit")
        private final String distanceUnit;
        private final String language;
        /**
         * The nickname flag is a string, not a boolean, so the JSON value is whatever text the
         * caller passes.
         */
        @SerializedName("show_nickname")
        private final String showNickname;

        /**
         * The parameter order is distance unit, language, nickname flag, while the getters list
         * language first.
         */
        public Preference(String distanceUnit, String language, String showNickname) {
            this.distanceUnit = distanceUnit;
            this.language = language;
            this.showNickname = showNickname;
        }

        public String getLanguage() {
            return language;
        }

        public String getDistanceUnit() {
            return distanceUnit;
        }

        public String getShowNickname() {
            return showNickname;
        }
    }
}
