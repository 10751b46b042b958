/*
 * Adds a reaction to a content item by posting a JSON body to the content client, with the
 * callback expecting an ApiResponse of ProfileResponse.
 */
package app.api;

import app.api.model.ApiResponse;
import app.api.model.ProfileResponse;
import kotlin.jvm.functions.Function2;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class ReactionAddTask implements Runnable {
    public final String id;
    public final String type;
    public final ContentApi api;
    public final Function2 callback;

    public ReactionAddTask(String id, String type, ContentApi api, Function2 callback) {
        this.id = id;
        this.type = type;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void run() {
        String id = this.id;
        String type = this.type;
        ContentApi api = this.api;
        Function2 callback = this.callback;
        
        TypeToken<ApiResponse<ProfileResponse>> typeToken = new ReactionAddType();
        // The body maps "content" to the item id and "type" to the reaction type; both are put as
        // given, including null.
        HashMap body = new HashMap();
        body.put("content", id);
        body.put("type", type);
        
        api.postJson("/content/reaction/add", body, typeToken.getType(), callback);
    }
}
