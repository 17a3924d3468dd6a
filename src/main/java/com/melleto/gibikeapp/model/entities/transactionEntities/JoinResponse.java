/*
 * Immutable wrapper around the users returned for a join request; the array is stored and handed
 * back as given, without copying.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.melleto.gibikeapp.model.entities.businessModels.user.User;

public class JoinResponse {


    private final User[] users;

    public JoinResponse(User[] users) {
        this.users = users;
    }

    public User[] getUsers() {
        return users;
    }

}
