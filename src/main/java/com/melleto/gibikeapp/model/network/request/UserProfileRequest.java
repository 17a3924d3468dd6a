/*
 * Builds the profile-update body: the outer object holds one UserRequest under "users". Gson
 * writes it through a hand-written TypeAdapter attached with @JsonAdapter instead of reflection.
 * The adapter fixes the key names and their order, and makes a null city appear as an explicit
 * null. UserRequest is also a Parcelable, so it can travel between Android components, where a
 * null cover turns into an empty string.
 */
package com.melleto.gibikeapp.model.network.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class UserProfileRequest {
    private final UserRequest users;

    public UserProfileRequest(UserRequest users) {
        this.users = users;
    }

     /**
      * Both directions list the same ten fields; the keys and write order are set here, not by the
      * field names.
      */
     class UserRequestJsonAdapter extends TypeAdapter<UserRequest> {

         @Override
         public void write(JsonWriter out, UserRequest value) throws IOException {

             out.beginObject();
             out.name("first_name");
             // value(String) with null delegates to nullValue(), which drops the pending name too
             // while null serialization is off, so the other null fields simply vanish from the
             // output.
             out.value(value.first_name);
             out.name("last_name");
             out.value(value.last_name);
             out.name("nickname");
             out.value(value.nickname);
             out.name("email");
             out.value(value.email);
             out.name("gender");
             out.value(value.gender);
             out.name("country");
             out.value(value.country);
             // A null city is still sent explicitly as "city": null
             if(value.city==null) {
                 // Null serialization is switched on only around this one name/value pair so that
                 // "city": null is written, then switched off again for the rest of the object.
                 out.setSerializeNulls(true);
                 out.name("city").nullValue();
                 out.setSerializeNulls(false);
             }else{
                 out.name("city");
                 out.value(value.city);
             }

             out.name("cover");
             out.value(value.cover);
             out.name("avatar");
             out.value(value.avatar);
             out.name("birthday");
             out.value(value.birthday);
             out.endObject();
         }

         @Override
         public UserRequest read(JsonReader in) throws IOException {
            // Expects the ten values in exactly the order write() emits them, first_name through
            // birthday.
            in.beginObject();
             String first_name = in.nextString();
             String last_name = in.nextString();
             String nickname = in.nextString();
             String email = in.nextString();
             String gender = in.nextString();
             String country = in.nextString();
             String city = in.nextString();
             String cover = in.nextString();
             String avatar = in.nextString();
             String birthday = in.nextString();
             in.endObject();
             // The constructor takes email before nickname, and cover and avatar before country,
             // so the values are rearranged here to match its parameter list.
             return new UserRequest(first_name, last_name, email, nickname, gender, cover, avatar, country, city, birthday);
         }
     }

    @JsonAdapter(UserRequestJsonAdapter.class)
    public static final class UserRequest implements Parcelable {

        private final String first_name;
        private final String last_name;
        private final String nickname;
        private final String email;
        private final String gender;
        private final String country;
        private final String city;
        /**
         * cover can be changed after construction with setCover; every other field keeps its
         * constructor or parcel value.
         */
        private String cover;
        private String avatar;
        private final String birthday;

        /**
         * The parameter order is first, last, email, nickname, gender, cover, avatar, country,
         * city, birthday, which differs from the field and parcel order.
         */
        public UserRequest(String first_name, String last_name, String email, String nickname, String gender, String cover, String avatar, String country, String city, String birthday) {
            this.first_name = first_name;
            this.last_name = last_name;
            this.email = email;
            this.nickname = nickname;
            this.gender = gender;
            this.cover = cover;
            this.avatar = avatar;
            this.country = country;
            this.city = city;
            this.birthday = birthday;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        /**
         * Reads in the same order writeToParcel writes: names, nickname, email, gender, country,
         * city, cover, avatar, birthday. Changing one side alone shifts every later field.
         */
        private UserRequest(Parcel source) {
            this.first_name = source.readString();
            this.last_name = source.readString();
            this.nickname = source.readString();
            this.email = source.readString();
            this.gender = source.readString();
            this.country = source.readString();
            this.city = source.readString();
            this.cover = source.readString();
            this.avatar = source.readString();
            this.birthday = source.readString();
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getEmail() {
            return email;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getCover() {
            return cover;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCountry() {
            return country;
        }

        public String getCity() {
            return city;
        }

        public String getBirthday() {
            return birthday;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(first_name);
            dest.writeString(last_name);
            dest.writeString(nickname);
            dest.writeString(email);
            dest.writeString(gender);
            dest.writeString(country);
            dest.writeString(city);
            // A null cover is written as an empty string, so after a parcel round trip cover is ""
            // rather than null, while a null in any other field stays null.
            dest.writeString(cover == null ? "" : cover);
            dest.writeString(avatar);
            dest.writeString(birthday);
        }

        /**
         * Android finds this public static field by the name CREATOR to recreate UserRequest
         * objects from a parcel.
         */
        public static final Parcelable.Creator<UserRequest> CREATOR = new Parcelable.Creator<UserRequest>() {

            public UserRequest createFromParcel(Parcel source) {
                return new UserRequest(source);
            }

            public UserRequest[] newArray(int size) {
                return new UserRequest[size];
            }
        };
    }

}
