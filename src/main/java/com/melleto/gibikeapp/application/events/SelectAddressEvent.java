package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.businessModels.place.Place;
import com.melleto.gibikeapp.view.fragment.SelectAddressFragment;

/**
 * notify when current user requests to show Address Fragment on Main Screen
 */
public final class SelectAddressEvent {

    /**
     * Place and address type are stored as given; either may be null.
     */
    public final Place place;
    public final SelectAddressFragment.AddressType type;

    public SelectAddressEvent(Place place,SelectAddressFragment.AddressType type) {
        this.place = place;
        this.type=type;
    }
}
