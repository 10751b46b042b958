package app.api;

import app.api.model.ApiResponse;
import app.callback.ApiCallback;
import app.network.ApiClient;
import app.subscription.model.SubscriptionResult;
import app.support.StringConcat;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Runnable that unsubscribes from one tag, with the tag id in the path and an empty JSON body.
 */
public final class TagUnsubscribeTask implements Runnable {
    public final TagApi api;
    public final ApiCallback callback;
    public final String id;

    public TagUnsubscribeTask(TagApi api, String id, ApiCallback callback) {
        this.api = api;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        ApiClient api = this.api;
        String id = this.id;
        ApiCallback callback = this.callback;
        
        TypeToken<ApiResponse<SubscriptionResult>> type = new ProfileTokenType();
        HashMap body = new HashMap();
        
        // The id is joined onto the path, so it must be a single path segment.
        api.postJson(StringConcat.concat("/tag/unsubscribe/", id), body, type.getType(), callback);
    }
}
