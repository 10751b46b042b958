/*
 * Requests one cursor-paged page, chosen by kind, of either source items or tag subscriptions.
 * Both branches read identifier as the cursor and pageSize as the limit, then put them in a map
 * that the client's buildQuery turns into a query. They call getWithQuery with that query, the
 * TypeToken of the expected list type and the callback. Only the path and the list type differ
 * between the branches.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import app.source.SourceListResult;
import app.tags.model.TagListResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class SourceOrTagFeedTask implements Runnable {
    // 0 pages through source items, any other value through tag subscriptions
    public final int kind;
    public final Function2 callback;
    public final String identifier;
    public final ApiClient client;
    public final int pageSize;

    public SourceOrTagFeedTask(String identifier, ApiClient client, Function2 callback, int kind) {
        this.kind = kind;
        this.identifier = identifier;
        // Same for every instance; sent as the string "30".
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
                
                TypeToken<ApiResponse<SourceListResult>> type = new SourceItemsListType();
                HashMap params = new HashMap();
                // HashMap takes a null cursor as a null value.
                params.put("cursor", cursor);
                params.put("limit", String.valueOf(limit));
                
                client.getWithQuery("/source/items", client.buildQuery(params), type.getType(), callback);
                break;
            }
            default: {
                String cursor = identifier;
                int limit = pageSize;
                ApiClient client = this.client;
                Function2 callback = this.callback;
                int version = TagApi.VIEW_TYPE;
                
                // The tag branch expects ApiResponse<TagListResult>, unlike the SourceListResult
                // reply of the source branch.
                TypeToken<ApiResponse<TagListResult>> type = new TagSubscriptionsListType();
                HashMap params = new HashMap();
                params.put("cursor", cursor);
                params.put("limit", String.valueOf(limit));
                
                client.getWithQuery("/tag/subscriptions", client.buildQuery(params), type.getType(), callback);
                break;
            }
        }
    }
}
