/*
 * Starts a ride by sending a "user_track" object with an empty name and description.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public class StartUserTrackRequest {
    @SerializedName("user_track")
    private final StartUserTrack userTrack;

    public StartUserTrackRequest(StartUserTrack userTrack) {
        this.userTrack = userTrack;
    }

    public StartUserTrack getUserTrack() {
        return userTrack;
    }

    public final static class StartUserTrack {
        private final String name;
        private final String description;

        public StartUserTrack() {
            // Empty strings rather than null keep both keys in the JSON, since Gson skips null
            // fields by default.
            this.name = "";
            this.description = "";
        }
    }
}
