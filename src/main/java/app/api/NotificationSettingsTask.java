/*
 * Saves notification settings by posting a single "flags" value to the notification endpoint,
 * passing the callback on with the expected reply type.
 */
package app.api;

import app.api.model.ApiResponse;
import app.api.model.ProfileResponse;
import kotlin.jvm.functions.Function2;
import app.network.ApiClient;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class NotificationSettingsTask implements Runnable {
    public final NotificationApi api;
    public final Function2 callback;
    public final long flags;

    public NotificationSettingsTask(long flags, NotificationApi api, Function2 callback) {
        this.flags = flags;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void run() {
        long flags = this.flags;
        ApiClient api = this.api;
        Function2 callback = this.callback;
        
        TypeToken<ApiResponse<ProfileResponse>> type = new SettingsSaveType();
        HashMap body = new HashMap();
        // The long is sent as its decimal string, so flags 5 becomes "5" and a negative value
        // keeps its minus sign.
        body.put("flags", String.valueOf(flags));
        
        api.postJson("/notification/settings", body, type.getType(), callback);
    }
}
