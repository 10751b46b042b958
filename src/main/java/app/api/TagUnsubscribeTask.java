/*
 * Unsubscribes from a tag by posting to a path that ends with the tag id, passing the expected
 * SubscriptionResult reply type and the callback to postJson.
 */
package app.api;

import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import app.subscription.model.SubscriptionResult;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class TagUnsubscribeTask implements Runnable {
    public final TagApi api;
    public final Function2 callback;
    public final String id;

    public TagUnsubscribeTask(TagApi api, String id, Function2 callback) {
        this.api = api;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        ApiClient api = this.api;
        String id = this.id;
        Function2 callback = this.callback;
        
        TypeToken<ApiResponse<SubscriptionResult>> type = new TagUnsubscribeResultType();
        // The body stays empty; the id travels only in the path, so id "t9" posts to
        // "/tag/unsubscribe/t9".
        HashMap body = new HashMap();
        
        api.postJson("/tag/unsubscribe/" + id, body, type.getType(), callback);
    }
}
