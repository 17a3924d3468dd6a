/*
 * Intent extra keys shared by code that starts TaskExecutorService and by the tasks it runs.
 */
package com.melleto.gibikeapp.application.service;

/**
 * Class containing constant used for service (intent, bundle ...)
 */
public final class ServiceConstant {
    // avoid instances
    private ServiceConstant() {
    }

    /**
     * Key for the Serializable Task that TaskExecutorService reads back and executes.
     */
    public  static final String EXTRA_COMMAND = "com.melleto.gibike.COMMAND";
    public static final String EXTRA_REQUEST_DATA = "com.melleto.gibike.REQUEST";
    /**
     * Key TaskExecutorService compares to drop older queued intents.
     */
    public static final String EXTRA_REQUEST_ID = "com.melleto.gibike.REQUEST_ID";
    public  static final String EXTRA_RECEIVER = "com.melleto.gibike.RESULT_RECEIVER";


}
