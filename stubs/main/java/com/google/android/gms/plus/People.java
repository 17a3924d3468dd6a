// Stand-in for Google Play services' Plus People API: the profile of the signed-in stand-in
// account, whose id is derived from the account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.nio.charset.Charset;
import java.util.UUID;

public final class People {

    People() {
    }

    /**
     * Null while the client is not connected (not signed in).
     */
    public Person getCurrentPerson(GoogleApiClient client) {
        String accountName = Plus.AccountApi.getAccountName(client);
        if (accountName == null) {
            return null;
        }
        String id = UUID.nameUUIDFromBytes(accountName.getBytes(Charset.forName("UTF-8"))).toString();
        return new Person(id);
    }
}
