/*
 * Fetches one page of tags by a GET on the tag client, sending the cursor and a fixed limit of 30
 * and expecting an ApiResponse of TagListResult.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import app.tags.model.TagListResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class TagItemsTask implements Runnable {
    public final TagApi api;
    public final Function2 callback;
    public final String cursor;
    public final int pageSize;

    public TagItemsTask(String cursor, TagApi api, Function2 callback) {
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
        
        TypeToken<ApiResponse<TagListResult>> type = new TagItemsListType();
        HashMap params = new HashMap();
                params.put("cursor", pageCursor);
        // The limit goes out as "30"; a null cursor is stored as a null map entry, which HashMap
        // allows.
        params.put("limit", String.valueOf(limit));
        
        api.getWithQuery("/tag/items", api.buildQuery(params), type.getType(), callback);
    }
}
