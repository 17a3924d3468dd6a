/*
 * Carries the user's display preferences: distance unit, language, and whether to show the
 * nickname. The distance_unit and show_nickname keys are mapped through SerializedName. Fields are
 * filled by setters or parsing and default to null and false.
 */
package com.melleto.gibikeapp.model.entities.businessModels.user;

import com.google.gson.annotations.SerializedName;

public final class Preference {

    @SerializedName(value = "distance_unit")
    private String distanceUnit;

    @SerializedName(value = "show_nickname")
    private boolean showNickname;

    private String language;

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Reads the show_nickname flag. The getter is named showNickname rather than isShowNickname.
     */
    public boolean showNickname() {
        return showNickname;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setShowNickname(boolean showNickname) {
        this.showNickname = showNickname;
    }

    @Override
    public String toString() {
        return "Preference{" +
                "distanceUnit='" + distanceUnit + '\'' +
                ", language='" + language + '\'' +
                ", showNickname=" + showNickname +
                '}';
    }

}
