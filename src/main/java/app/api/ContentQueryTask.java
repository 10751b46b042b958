/*
 * Fetches one page of content from one of two GET endpoints, depending on kind: trending content,
 * reading identifier as a paging cursor, or a tag search, reading identifier as the query text.
 * Both branches build a two-entry parameter map and let the client render it with buildQuery. They
 * then pass the resulting query, a TypeToken for the expected list type and the callback to
 * getWithQuery.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import app.tags.model.TagListResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class ContentQueryTask implements Runnable {
    // 0 requests trending content, any other value searches tags
    public final int kind;
    public final Function2 callback;
    public final String identifier;
    public final ApiClient client;
    public final int pageSize;

    public ContentQueryTask(String identifier, ApiClient client, Function2 callback, int kind) {
        this.kind = kind;
        this.identifier = identifier;
        // Every instance requests 30 items; run() sends the count as the string "30" under
        // "limit".
        this.pageSize = 30;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String cursor = identifier;
                int limit = pageSize;
                ApiClient client = this.client;
                Function2 callback = this.callback;
                
                // The TypeToken subclass keeps the full generic reply type, here
                // ApiResponse<FeedListResult>, available at runtime through getType().
                TypeToken<ApiResponse<model.feed.FeedListResult>> type = new TrendingFeedType();
                HashMap params = new HashMap();
                params.put("cursor", cursor);
                params.put("limit", String.valueOf(limit));
                
                client.getWithQuery("/content/trending", client.buildQuery(params), type.getType(), callback);
                break;
            }
            default: {
                String query = identifier;
                int limit = pageSize;
                ApiClient client = this.client;
                Function2 callback = this.callback;
                int version = TagApi.VIEW_TYPE;
                
                TypeToken<ApiResponse<TagListResult>> type = new TagSearchListType();
                HashMap params = new HashMap();
                params.put("query", query);
                params.put("limit", String.valueOf(limit));
                
                client.getWithQuery("/tag/search", client.buildQuery(params), type.getType(), callback);
                break;
            }
        }
    }
}
