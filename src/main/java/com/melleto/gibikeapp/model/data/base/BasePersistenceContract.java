package com.melleto.gibikeapp.model.data.base;

/**
 * Provides base persistence constants
 * for all entities
 */
public class BasePersistenceContract {

    /**
     * Every content URI and MIME type in the subclass contracts is built from this authority.
     */
    public final static String CONTENT_AUTHORITY = "bignay.giflybike.provider";
}
