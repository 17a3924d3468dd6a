/*
 * Carries the serial strings that should be updated. The list reference is kept as given, so later
 * changes to it show to receivers.
 */
package com.melleto.gibikeapp.application.events;

import java.util.ArrayList;

/**
 * notify which serials should be updated
 */
public final class SerialToUpdateEvent {

  public  final ArrayList<String> stringArrayList;

    public SerialToUpdateEvent(ArrayList<String> stringArrayList) {
     this.stringArrayList = stringArrayList;
    }
}
