/*
 * Fetches one 30-item page of content carrying a given tag, with the tag in the path and cursor
 * and limit as query parameters on a GET through the content client.
 */
package app.api;

import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class TagContentTask implements Runnable {
    public final ContentApi api;
    public final Function2 callback;
    public final String tag;
    public final String cursor;
    public final int pageSize;

    public TagContentTask(String cursor, ContentApi api, String tag, Function2 callback) {
        this.cursor = cursor;
        this.pageSize = 30;
        this.api = api;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void run() {
        String pageCursor = cursor;
        int limit = pageSize;
        ApiClient api = this.api;
        String tag = this.tag;
        Function2 callback = this.callback;
        
        TypeToken type = new TagFeedType();
        HashMap params = new HashMap();
                params.put("cursor", pageCursor);
        params.put("limit", String.valueOf(limit));
        
        // The tag is concatenated into the path as given, so "music" gives "/content/tag/music";
        // no encoding is applied.
        api.getWithQuery("/content/tag/" + tag, api.buildQuery(params), type.getType(), callback);
    }
}
