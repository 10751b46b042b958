/*
 * Performs one of two unrelated POST requests chosen by kind: removing a reaction from a content
 * item, or creating a user account. The two string fields are reused between them. They hold the
 * content id and reaction type for removal, but the email and password for signup. Removal goes
 * through postJson, while signup goes through request with a null third argument; each uses its
 * own reply TypeToken and the shared callback.
 */
package app.api;

import app.api.model.ApiResponse;
import app.api.model.ProfileResponse;
import app.auth.UserSignupResult;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class ReactionOrSignupTask implements Runnable {
    public final ApiClient api;
    public final Function2 callback;
    public final String id;
    public final String type;
    // 0 removes a reaction, any other value signs a user up
    public final int kind;

    public ReactionOrSignupTask(String id, String type, ApiClient api, Function2 callback, int kind) {
        this.kind = kind;
        this.id = id;
        this.type = type;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String id = this.id;
                String type = this.type;
                ApiClient api = this.api;
                Function2 callback = this.callback;
                
                TypeToken<ApiResponse<ProfileResponse>> typeToken = new ReactionRemoveType();
                HashMap body = new HashMap();
                // Same body shape as adding a reaction; only the path and the reply type token
                // differ.
                body.put("content", id);
                body.put("type", type);
                
                api.postJson("/content/reaction/remove", body, typeToken.getType(), callback);
                break;
            }
            default: {
                String email = this.id;
                String password = this.type;
                ApiClient api = this.api;
                Function2 callback = this.callback;
                int version = UserApi.VIEW_TYPE;
                
                TypeToken<ApiResponse<UserSignupResult>> type = new UserSignupResultType();
                HashMap body = new HashMap();
                // The id field is read as the email and the type field as the password here.
                body.put("email", email);
                body.put("password", password);
                
                api.request("/user/signup", body, null, type.getType(), callback);
                break;
            }
        }
    }
}
