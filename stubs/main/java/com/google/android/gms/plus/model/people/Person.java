// Stand-in for Google Play services' Plus Person: the signed-in stand-in account's profile,
// of which the app reads the id.
package com.google.android.gms.plus.model.people;

public final class Person {

    private final String id;

    public Person(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
