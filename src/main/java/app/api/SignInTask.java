/*
 * Signs a user in by sending a credential payload to the user endpoint through request, with the
 * reply expected as an ApiResponse of UserLoginResult. type and token are always sent, while
 * secret, id and name are optional and added only when set. A platform value is appended last.
 */
package app.api;

import app.api.model.ApiResponse;
import app.auth.UserLoginResult;
import kotlin.jvm.functions.Function2;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Locale;

public final class SignInTask implements Runnable {
    public final UserApi api;
    public final Function2 callback;
    public final String type;
    public final String token;
    public final String secret;
    public final String id;
    public final String name;

    public SignInTask(String type, String token, String secret, String id, String name, UserApi api, Function2 callback) {
        this.type = type;
        this.token = token;
        this.secret = secret;
        this.id = id;
        this.name = name;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void run() {
        String type = this.type;
        String token = this.token;
        String secret = this.secret;
        String id = this.id;
        String name = this.name;
        UserApi api = this.api;
        Function2 callback = this.callback;
        TypeToken<ApiResponse<UserLoginResult>> typeToken = new SignInResultType();
        HashMap<String, String> payload = new HashMap<>();
        payload.put("type", type);
        payload.put("token", token);
        // Optional values are left out of the map rather than stored as null, so the payload has
        // between three and six keys.
        if (secret != null) {
            payload.put("secret", secret);
        }
        if (id != null) {
            payload.put("id", id);
        }
        if (name != null) {
            payload.put("name", name);
        }
        Locale locale = Locale.getDefault();
        // Lower-casing "Android" gives "android" in the default locale.
        String platform = "Android".toLowerCase(locale);
        payload.put("platform", platform);
        api.request("/user/signin", payload, null, typeToken.getType(), callback);
    }
}
