// Stand-in for the Facebook Android SDK 4.x: share.Sharer, for its Result type (what a successful
// share hands to the share callback).
package com.facebook.share;

public interface Sharer {

    /**
     * Carries no post id here, unlike the SDK's Result with getPostId.
     */
    class Result {

        public Result() {
        }
    }
}
