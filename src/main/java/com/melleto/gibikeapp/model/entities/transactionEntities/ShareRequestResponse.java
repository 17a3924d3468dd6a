/*
 * Immutable, field-only description of a shared route: its id, name, start and end addresses, the
 * route as a string, and whether it is shared.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

public final class ShareRequestResponse {
    public final String id;
    public final boolean shared;
    public final String startAddress;
    public final String endAddress;
    public final String route;
    public final String name;

    public ShareRequestResponse(String id, boolean shared, String startAddress, String endAddress, String route,
                                String name){
        this.id = id;
        this.shared = shared;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.route = route;
        this.name = name;
    }
}
