/*
 * Fetches one page of saved content by a GET on the content client, sending the cursor and a fixed
 * limit of 30 and expecting an ApiResponse of FeedListResult.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import com.google.gson.reflect.TypeToken;
import model.feed.FeedListResult;

import java.util.HashMap;

public final class SavedContentTask implements Runnable {
    public final ContentApi api;
    public final Function2 callback;
    public final String cursor;
    public final int pageSize;

    public SavedContentTask(String cursor, ContentApi api, Function2 callback) {
        this.cursor = cursor;
        this.pageSize = 30;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void run() {
        String pageCursor = cursor;
        int limit = pageSize;
        ApiClient api = this.api;
        Function2 callback = this.callback;
        
        TypeToken<ApiResponse<FeedListResult>> type = new SavedFeedType();
        HashMap params = new HashMap();
                // A null cursor is kept as a null map entry, since HashMap allows null values;
                // limit 30 is sent as "30".
                params.put("cursor", pageCursor);
        params.put("limit", String.valueOf(limit));
        
        api.getWithQuery("/content/saves", api.buildQuery(params), type.getType(), callback);
    }
}
