/*
 * Fetches one 30-item page of the profiles being followed, for the signed-in profile or for a
 * named user, by a GET on the profile client with cursor and limit as query parameters.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import app.profile.ProfileListResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class FollowingsTask implements Runnable {
    public final ProfileApi api;
    public final Function2 callback;
    public final String cursor;
    public final String userName;
    public final int pageSize;

    public FollowingsTask(String cursor, String userName, ProfileApi api, Function2 callback) {
        this.cursor = cursor;
        this.pageSize = 30;
        this.userName = userName;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void run() {
        String pageCursor = cursor;
        int limit = pageSize;
        String user = userName;
        ApiClient api = this.api;
        Function2 callback = this.callback;
        
        TypeToken<ApiResponse<ProfileListResult>> type = new FollowingsListType();
        HashMap params = new HashMap();
                // The cursor is stored even when null, since HashMap allows null values.
                params.put("cursor", pageCursor);
        params.put("limit", String.valueOf(limit));
        
        // With userName null the request goes to "/profile/followings". Otherwise, for "user42"
        // say, String.format yields "/profile/followings/user42", inserting the name unencoded.
        if (user == null) {
            api.getWithQuery("/profile/followings", api.buildQuery(params), type.getType(), callback);
        } else {
            api.getWithQuery(String.format("/profile/followings/%s", user), api.buildQuery(params), type.getType(), callback);
        }
    }
}
