/*
 * Searches content by a GET that can narrow the results by query text, source and tag, paging with
 * a cursor and a fixed limit of 30. run() puts all five values in one map and has the client
 * render it with buildQuery. It passes the result to getWithQuery with the FeedListResult reply
 * type.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import com.google.gson.reflect.TypeToken;
import model.feed.FeedListResult;

import java.util.HashMap;

public final class SearchTask implements Runnable {
    public final String sourceId;
    public final Function2 callback;
    public final String searchQuery;
    public final String pageCursor;
    public final ContentApi api;
    public final int pageLimit;
    public final String tag;

    public SearchTask(String searchQuery, String pageCursor, String sourceId, String tag, ContentApi api, Function2 callback) {
        this.searchQuery = searchQuery;
        this.pageCursor = pageCursor;
        this.sourceId = sourceId;
        this.tag = tag;
        this.pageLimit = 30;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void run() {
        String query = searchQuery;
        String cursor = pageCursor;
        String source = sourceId;
        String tag = this.tag;
        int limit = pageLimit;
        ApiClient api = this.api;
        Function2 callback = this.callback;
        
        TypeToken<ApiResponse<FeedListResult>> type = new SearchFeedType();
        HashMap<String, String> params = new HashMap<>();
        // Every key is put even when its value is null, so the map always holds five entries and
        // the handling of absent filters falls to buildQuery.
        params.put("query", query);
        params.put("cursor", cursor);
        params.put("source", source);
        params.put("tag", tag);
        params.put("limit", String.valueOf(limit));
        
        api.getWithQuery("/content/search", api.buildQuery(params), type.getType(), callback);
    }
}
