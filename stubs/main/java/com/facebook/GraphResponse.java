// Stand-in for the Facebook Android SDK 4.x: GraphResponse, handed to a graph request's callback
// beside the answer object.
package com.facebook;

/**
 * Empty here, unlike the SDK's GraphResponse, which carries getError and the answer's JSON.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
