/*
 * Requests one page of either content items or source subscriptions, chosen by kind, from a
 * cursor-paged GET endpoint. Both branches share the same shape: identifier is the cursor and
 * pageSize is the limit. The pair is put in a map that the client's buildQuery turns into the
 * query passed to getWithQuery, along with the reply type and callback. The branches differ only
 * in path and in the list type they expect back.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import app.source.SourceListResult;
import com.google.gson.reflect.TypeToken;
import model.feed.FeedListResult;

import java.util.HashMap;

public final class FeedPageTask implements Runnable {
    // 0 pages through content items, any other value through source subscriptions
    public final int kind;
    public final Function2 callback;
    public final String identifier;
    public final ApiClient client;
    public final int pageSize;

    public FeedPageTask(String identifier, ApiClient client, Function2 callback, int kind) {
        this.kind = kind;
        this.identifier = identifier;
        // Fixed at 30 for every instance; String.valueOf turns it into "30" for the query.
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
                
                TypeToken<ApiResponse<FeedListResult>> type = new ContentItemsFeedType();
                HashMap params = new HashMap();
                // HashMap accepts a null cursor, so a null identifier reaches buildQuery as a null
                // entry rather than failing here.
                params.put("cursor", cursor);
                params.put("limit", String.valueOf(limit));
                
                client.getWithQuery("/content/items", client.buildQuery(params), type.getType(), callback);
                break;
            }
            default: {
                String cursor = identifier;
                int limit = pageSize;
                ApiClient client = this.client;
                Function2 callback = this.callback;
                int version = SourceApi.VIEW_TYPE;
                
                TypeToken<ApiResponse<SourceListResult>> type = new SourceSubscriptionsListType();
                HashMap params = new HashMap();
                params.put("cursor", cursor);
                params.put("limit", String.valueOf(limit));
                
                client.getWithQuery("/source/subscriptions", client.buildQuery(params), type.getType(), callback);
                break;
            }
        }
    }
}
