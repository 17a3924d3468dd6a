package com.melleto.gibikeapp.application.util;

/**
 * Three values kept together, read through the public fields.
 */
public class Triplet<A, B, C> {

    public final A first;
    public final B second;
    public final C third;

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
