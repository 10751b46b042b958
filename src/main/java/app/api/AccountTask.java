/*
 * Builds and sends one of two account requests when run: a profile photo upload or a password
 * change, chosen by the kind fixed in the constructor. The photo constructor sets kind 0 and
 * stores a PhotoFile as payload. The password constructor sets kind 1 and stores the new password
 * as payload. In both cases the shared type field carries the photo field name or the current
 * password. run() turns these into request parameters, pairs them with a TypeToken for the
 * expected reply, and hands everything, with the callback, to the profile client.
 */
package app.api;

import app.api.model.ApiResponse;
import app.api.model.ProfileResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import app.network.PhotoFile;
import app.network.PhotoUpload;
import app.profile.ProfileUrl;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public final class AccountTask implements Runnable {
    public final ProfileApi profile;
    public final Function2 callback;
    public final String type;
    // the photo file for an upload, the new password for a password change
    public final Object payload;
    /**
     * Set only by the constructors, together with payload, so the cast in run() always matches the
     * payload's class.
     */
    public final int kind;

    public AccountTask(String type, ProfileApi profile, PhotoFile photo, Function2 callback) {
        this.kind = 0;
        this.type = type;
        this.profile = profile;
        this.payload = photo;
        this.callback = callback;
    }

    public AccountTask(String type, String newPassword, ProfileApi profile, Function2 callback) {
        this.kind = 1;
        this.type = type;
        this.payload = newPassword;
        this.profile = profile;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String fieldName = type;
                ApiClient client = profile;
                PhotoFile photo = (PhotoFile) payload;
                Function2 callback = this.callback;
                
                TypeToken<ApiResponse<ProfileUrl>> type = new ProfileUrlType();
                HashMap params = new HashMap();
                params.put("type", fieldName);
                Type resultType = type.getType();
                
                client.acquireSession(new PhotoUpload(client, photo, params, resultType, callback));
                break;
            }
            default: {
                String oldPass = type;
                String newPass = (String) payload;
                ApiClient client = profile;
                Function2 callback = this.callback;
                
                TypeToken<ApiResponse<ProfileResponse>> type = new PasswordChangeType();
                HashMap body = new HashMap();
                // The current password, held in the type field, goes under "password" and the new
                // one under "update".
                body.put("password", oldPass);
                body.put("update", newPass);
                
                client.postJson("/profile/password", body, type.getType(), callback);
                break;
            }
        }
    }
}
