// Stand-in for Google Play services' Api: the token naming a service added to a
// GoogleApiClient (LocationServices.API, Plus.API, Places.GEO_DATA_API, ...). Here it only
// carries the service's name; every stand-in service answers on any client.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
