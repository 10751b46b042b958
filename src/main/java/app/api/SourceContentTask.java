/*
 * Fetches one 30-item page of the content from a single source, with the source id in the path and
 * cursor and limit as query parameters.
 */
package app.api;

import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class SourceContentTask implements Runnable {
    public final ContentApi api;
    public final Function2 callback;
    public final String id;
    public final String cursor;
    public final int pageSize;

    public SourceContentTask(String cursor, ContentApi api, String id, Function2 callback) {
        this.cursor = cursor;
        // Fixed at 30 and sent as the string "30".
        this.pageSize = 30;
        this.api = api;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        String pageCursor = cursor;
        int limit = pageSize;
        ApiClient api = this.api;
        String sourceId = this.id;
        Function2 callback = this.callback;
        
        TypeToken type = new SourceFeedType();
        HashMap params = new HashMap();
                params.put("cursor", pageCursor);
        params.put("limit", String.valueOf(limit));
        
        // The id is appended by plain concatenation without encoding, so id "abc" gives the path
        // "/content/source/abc".
        api.getWithQuery("/content/source/" + sourceId, api.buildQuery(params), type.getType(), callback);
    }
}
