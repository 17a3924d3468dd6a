/*
 * Static factories that return a new, empty, mutable LinkedList or ArrayList, with the element
 * type inferred at the call site.
 */
package com.melleto.gibikeapp.application.util;

import java.util.ArrayList;
import java.util.LinkedList;

public class Lists {

    public static <T> LinkedList<T> newLinkedList(){
        return new LinkedList<>();
    }

    public static <T> ArrayList<T> newArrayList(){
        return new ArrayList<>();
    }
}
