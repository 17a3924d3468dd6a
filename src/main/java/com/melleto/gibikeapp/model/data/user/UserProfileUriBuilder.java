/*
 * Turns a Bundle of Uri extras into the Uri a user profile screen loads. With neither a country
 * nor a city Uri, it returns the stored user Uri unchanged. Otherwise it extracts the id from each
 * Uri that is present and builds a profile Uri carrying them as query parameters.
 */
package com.melleto.gibikeapp.model.data.user;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.melleto.gibikeapp.model.data.city.CityPersistenceContract;
import com.melleto.gibikeapp.model.data.country.CountryPersistenceContract.CountryEntry;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract.UserEntry;

public final class UserProfileUriBuilder {

    private UserProfileUriBuilder() {
    }

    public static Uri userProfileFromBundleWithCityAndCountry(Bundle args, Context context) {
        if (args == null) {
            throw new NullPointerException("args is null");
        }

        Uri profileUri;

        Uri countryUri = args.getParcelable("com.melleto.gibike.EXTRA_COUNTRY_URI");
        Uri cityUri = args.getParcelable("com.melleto.gibike.EXTRA_CITY_URI");

        // If both are absent, the result is whatever user Uri the bundle holds, which may be null.
        if (countryUri == null && cityUri == null) {
            profileUri = args.getParcelable("com.melleto.gibike.EXTRA_USER_URI");
        } else {
            // Leaving an id as "" makes buildUriWithCountryAndCity omit that query parameter.
            String cityId = "";
            if (cityUri != null) {
                cityId = CityPersistenceContract.CityEntry.getCityApiIdFromUri(cityUri);
            }

            String countryId = "";
            if (countryUri != null) {
                countryId = CountryEntry.getCountryApiIdFromUri(countryUri);
            }

            Uri userUri = args.getParcelable("com.melleto.gibike.EXTRA_USER_URI");

            // A missing user Uri makes this fall back to the latest user id kept in shared
            // preferences.
            String userId = UserEntry.getUserApiIdFromUri(userUri, context);

            profileUri = UserEntry.buildUriWithCountryAndCity(userId, countryId, cityId);

        }

        return profileUri;
    }
}
