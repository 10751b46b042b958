/*
 * Fetches one 30-item page of liked content, for the current user or for a given user id, by a GET
 * on the content client; the reply is expected as an ApiResponse of FeedListResult.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import com.google.gson.reflect.TypeToken;
import model.feed.FeedListResult;

import java.util.HashMap;

public final class LikesTask implements Runnable {
    public final ContentApi api;
    public final Function2 callback;
    public final String cursor;
    public final String userId;
    public final int pageSize;

    public LikesTask(String cursor, String userId, ContentApi api, Function2 callback) {
        this.cursor = cursor;
        // Every request asks for 30 items, sent as "30" under "limit".
        this.pageSize = 30;
        this.userId = userId;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void run() {
        String pageCursor = cursor;
        int limit = pageSize;
        String user = userId;
        ApiClient api = this.api;
        Function2 callback = this.callback;
        
        TypeToken<ApiResponse<FeedListResult>> type = new LikesFeedType();
        HashMap params = new HashMap();
                params.put("cursor", pageCursor);
        params.put("limit", String.valueOf(limit));
        
        // A null userId picks "/content/likes"; a value such as "u1" is formatted into
        // "/content/likes/u1" without encoding.
        if (user == null) {
            api.getWithQuery("/content/likes", api.buildQuery(params), type.getType(), callback);
        } else {
            api.getWithQuery(String.format("/content/likes/%s", user), api.buildQuery(params), type.getType(), callback);
        }
    }
}
