// Stand-in for the Facebook Android SDK 4.x: GraphRequest, for the "me" request only.
// No Graph API server is asked: the request answers for the signed-in stand-in account, with the
// fields named in the "fields" parameter (id and name when none is given). The email is given
// only when the token was granted the "email" permission. As in the SDK, the answer arrives on
// the main thread after executeAsync returns.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String STAND_IN_NAME = "Stand-in Facebook User";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns void, where the SDK's executeAsync returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final JSONObject answer = answerMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(answer, new GraphResponse());
                }
            }
        });
    }

    private JSONObject answerMe() {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        String userId = accessToken.getUserId();
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", userId);
                        break;
                    case "name":
                        me.put("name", STAND_IN_NAME);
                        break;
                    case "link":
                        me.put("link", "https://www.facebook.com/app_scoped_user_id/" + userId + "/");
                        break;
                    case "email":
                        if (accessToken.getPermissions().contains("email")) {
                            me.put("email", "standin.user." + userId + "@example.com");
                        }
                        break;
                    // Unknown fields are dropped silently, while the Graph API answers a
                    // nonexisting field with an error.
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
