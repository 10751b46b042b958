package app.api;

import app.api.model.ApiResponse;
import app.callback.ApiCallback;
import app.network.ApiClient;
import app.profile.ProfileListResult;
import app.support.PathFormat;
import app.support.QueryMaps;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Runnable that fetches one page of 30 followers, either the caller's own or a named user's.
 */
public final class FollowersTask implements Runnable {
    public final AccountManager api;
    public final ApiCallback callback;
    public final String cursor;
    public final String userName;
    public final int pageSize;

    public FollowersTask(String cursor, String userName, AccountManager api, ApiCallback callback) {
        this.cursor = cursor;
        this.pageSize = 30;
        this.userName = userName;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void run() {
        String query = cursor;
        int limit = pageSize;
        String user = userName;
        ApiClient api = this.api;
        ApiCallback callback = this.callback;
        
        TypeToken<ApiResponse<ProfileListResult>> type = new FeedItemType();
        HashMap params = QueryMaps.hashMapWith("cursor", query);
        params.put("limit", String.valueOf(limit));
        
        // A null user name selects the caller's own followers; otherwise the name becomes the last
        // path part.
        if (user == null) {
            api.getWithQuery("/profile/followers", api.buildQuery(params), type.getType(), callback);
        } else {
            api.getWithQuery(PathFormat.format(new Object[]{user}, 1, "/profile/followers/%s", "format(this, *args)"), api.buildQuery(params), type.getType(), callback);
        }
    }
}
