/*
 * Builds the sign-up body that Gson writes: an outer object holding an array of immutable user
 * entries, each with both names, nickname, email and password.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-up body. The new users go out as an array under "users", the same key the join reply uses.
 */
public final class JoinRequest {

    /**
     * Needs no annotation because the Java field name already matches the key.
     */
    private final User[] users;

    /**
     * Stores the varargs array as given.
     */
    public JoinRequest(User... users) {
        // A call with no arguments gives an empty array rather than null, so the body then carries
        // an empty users list.
        this.users = users;
    }

    public User[] getUsers() {
        return users;
    }

    /**
     * firstName and lastName go out as "first_name" and "last_name", the keys the join errors
     * use. The other fields keep their own names.
     */
    public static final class User {
        @SerializedName("first_name")
        private final String firstName;
        @SerializedName("last_name")
        private final String lastName;
        private final String nickname;
        private final String email;
        private final String password;

        /**
         * Order is firstName, lastName, nickname, email, password. All are Strings, so a swap
         * still compiles.
         */
        public User(String firstName, String lastName, String nickname, String email, String password) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.nickname = nickname;
            this.email = email;
            this.password = password;
        }

        /**
         * Only email and password can be read back.
         */
        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }
}
