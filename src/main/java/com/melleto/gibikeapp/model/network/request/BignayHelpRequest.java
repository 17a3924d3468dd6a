/*
 * Wraps a help message so that Gson writes it as an object nested under one key; both classes are
 * immutable and have no getters, so they are only written out.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

/**
 * A help message for support, sent under "contact_message".
 */
public final class BignayHelpRequest {

    @SerializedName("contact_message")
    private final HelpMessage helpMessage;

    public BignayHelpRequest(HelpMessage helpMessage) {
        this.helpMessage = helpMessage;
    }

    /**
     * The user's text and the address to answer to, sent as "message" and "email".
     */
    public static final class HelpMessage {
        private final String message;
        private final String email;

        public HelpMessage(String message, String email) {
            this.message = message;
            this.email = email;
        }
    }
}
