/*
 * Runs one of two GET requests selected by kind: a page of notifications, where identifier is the
 * paging cursor, or a source search, where identifier is the query text. Each branch fills a
 * two-key map with that value and a limit of 30, then has the client render it through buildQuery.
 * It passes the query, the TypeToken of the expected list type and the callback to getWithQuery.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import app.notification.NotificationListResult;
import app.source.SourceListResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class NotificationOrSourceSearchTask implements Runnable {
    // 0 pages through notifications, any other value searches sources
    public final int kind;
    public final Function2 callback;
    public final String identifier;
    public final ApiClient client;
    public final int pageSize;

    public NotificationOrSourceSearchTask(String identifier, ApiClient client, Function2 callback, int kind) {
        this.kind = kind;
        this.identifier = identifier;
        // Constant for every instance; both branches send it as the string "30".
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
                
                // getType() on this TypeToken subclass yields the generic
                // ApiResponse<NotificationListResult> type for the client.
                TypeToken<ApiResponse<NotificationListResult>> type = new NotificationListResultType();
                HashMap params = new HashMap();
                params.put("cursor", cursor);
                params.put("limit", String.valueOf(limit));
                
                client.getWithQuery("/notification/items", client.buildQuery(params), type.getType(), callback);
                break;
            }
            default: {
                String query = identifier;
                int limit = pageSize;
                ApiClient client = this.client;
                Function2 callback = this.callback;
                int version = SourceApi.VIEW_TYPE;
                
                TypeToken<ApiResponse<SourceListResult>> type = new SourceSearchListType();
                HashMap params = new HashMap();
                // The search sends the text under "query" and carries no "cursor" key, unlike the
                // notification branch.
                params.put("query", query);
                params.put("limit", String.valueOf(limit));
                
                client.getWithQuery("/source/search", client.buildQuery(params), type.getType(), callback);
                break;
            }
        }
    }
}
