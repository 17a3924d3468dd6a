/*
 * Maps between User objects and rows of the user table. from(User) builds ContentValues for
 * inserting, and from(Cursor) reads the cursor's current row back into a User. The two directions
 * are not mirror images: age is always written as "" and never read back, and city and country
 * return as new objects holding only their ids.
 */
package com.melleto.gibikeapp.model.data.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.model.data.user.UserPersistenceContract.UserEntry;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;

public class UserValues {

    public static ContentValues from(User user) {
        ContentValues values = new ContentValues();

        // Age is always stored as an empty string, whatever the User holds.
        values.put(UserEntry.COLUMN_AGE, "");
        values.put(UserEntry.COLUMN_BIRTHDAY, user.getBirthday());
        // A null cover or avatar is stored as "", so reading it back gives "" rather than null;
        // the profile photo column is handled the same way.
        values.put(UserEntry.COLUMN_COVER_PHOTO, user.getCover()==null?"":user.getCover());
        values.put(UserEntry.COLUMN_PROFILE_PHOTO, user.getAvatar()==null?"":user.getAvatar());
        values.put(UserEntry.COLUMN_EMAIL, user.getEmail());
        values.put(UserEntry.COLUMN_GENDER, user.getGender());
        values.put(UserEntry.COLUMN_LAST_NAME, user.getLastName());
        values.put(UserEntry.COLUMN_NAME, user.getFirstName());
        values.put(UserEntry.COLUMN_USER_ID, user.getId());
        values.put(UserEntry.COLUMN_NICKNAME, user.getNickname());
        values.put(UserEntry.COLUMN_LOCATION, user.getLocation());
        values.put(UserEntry.COLUMN_UPDATED_ON, user.getUpdatedOn());
        // A null city or country is stored with an id of "". On reading, a City or Country object
        // is still created, holding that "" id.
        values.put(UserEntry.COLUMN_CITY_ID, user.getCity()==null?"":user.getCity().getId());
        values.put(UserEntry.COLUMN_COUNTRY_ID, user.getCountry()==null?"":user.getCountry().getId());
        return values;
    }

    /**
     * The cursor must already be positioned on a row, and its projection must include every column
     * named here plus _id; getColumnIndex returns -1 for any column that is missing.
     */
    public static User from(Cursor cursor) {

        User user = new User();
        // Birthday and updated_on are read as longs, matching the long values the getters supply
        // on insert.
        user.setBirthday(cursor.getLong(cursor.getColumnIndex(UserEntry.COLUMN_BIRTHDAY)));

        user.setCover(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_COVER_PHOTO)));
        user.setAvatar(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_PROFILE_PHOTO)));
        user.setEmail(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_EMAIL)));
        user.setGender(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_GENDER)));
        user.setLastName(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_LAST_NAME)));
        user.setFirstName(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_NAME)));
        user.setId(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_USER_ID)));
        user.setNickname(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_NICKNAME)));
        user.setLocation(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_LOCATION)));
        user.setUpdateOn(cursor.getLong(cursor.getColumnIndex(UserEntry.COLUMN_UPDATED_ON)));
        City city = new City();
        city.setId(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_CITY_ID)));
        user.setCity(city);
        Country country = new Country();
        country.setId(cursor.getString(cursor.getColumnIndex(UserEntry.COLUMN_COUNTRY_ID)));
        user.setCountry(country);
        // The row id comes from BaseColumns._ID and is the value that updateWithRowId addresses.
        user.setRowId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));

        return user;
    }

}
