/*
 * A Runnable that performs one of four deferred actions chosen by an int branch: report a generic
 * failure to a callback, post a follow request for a username, or save a source or tag
 * subscription list. The target and extra fields hold different objects per branch, and run()
 * casts them to what that branch expects. Branch 0 reads an ApiClient and an Exception. Branch 1
 * reads a ProfileApi and a username. Branch 2 and every other value read a list in target and a
 * SourceApi or TagApi in extra.
 */
package app.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import app.api.ProfileApi;
import app.api.FollowProfileItemType;
import app.api.SourceApi;
import app.api.TagApi;
import app.api.SourceSubscriptionsSaveListType;
import app.api.TagSubscriptionsSaveListType;
import app.api.model.ApiResponse;
import kotlin.jvm.functions.Function2;
import app.profile.ProfileItem;
import app.subscription.model.SubscriptionListResult;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

import ng.catchup.android.R;

public final class ApiCallTask implements Runnable {
    /**
     * Holds the client for branches 0 and 1, and the subscription list for branch 2 and above.
     */
    public final Object target;
    public final Function2 callback;
    /**
     * Holds the exception for branch 0, the username for branch 1, and the source or tag client
     * otherwise.
     */
    public final Object extra;
    // Selects which deferred call run() performs.
    public final int branch;

    /**
     * The arguments come in the order target, extra, callback, which differs from the
     * three-argument constructor below.
     */
    public ApiCallTask(Object target, Object extra, Function2 callback, int branch) {
        this.branch = branch;
        this.target = target;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void run() {
        // If target and extra do not match the chosen branch, the casts throw ClassCastException
        // before any call is made.
        switch (this.branch) {
            case 0: {
                ApiClient client = (ApiClient) this.target;
                Function2 callback = this.callback;
                Exception exception = (Exception) this.extra;
                Intrinsics.checkNotNullParameter(client, "this$0");
                Intrinsics.checkNotNullParameter(callback, "$callback");
                Intrinsics.checkNotNullParameter(exception, "$e");
                // A cancelled client means the callback is never invoked, so the caller gets no
                // result at all.
                if (!client.cancelled) {
                    Context context = client.context;
                    Intrinsics.checkNotNullParameter(context, "context");
                    String key = context.getString(R.string.key_exception);
                    Intrinsics.checkNotNullExpressionValue(key, "context.getString(R.string.key_exception)");
                    // The caught exception is not forwarded; the callback receives an ApiError
                    // built from two string resources, with null as its second argument.
                    callback.invoke(new ApiError(key, context.getString(R.string.looks_like_something_is_not_working)), null);
                }
                return;
            }
            case 1: {
                ApiClient client = (ProfileApi) this.target;
                String username = (String) this.extra;
                Function2 callback = this.callback;
                Intrinsics.checkNotNullParameter(client, "this$0");
                Intrinsics.checkNotNullParameter(username, "$username");
                Intrinsics.checkNotNullParameter(callback, "$callback");
                TypeToken<ApiResponse<ProfileItem>> typeToken = new FollowProfileItemType();
                // The body is empty and the username goes into the path, so "alice" posts to
                // /profile/follow/alice.
                HashMap params = new HashMap<>();
                client.postJson(String.format("/profile/follow/%s", username),
                        params, typeToken.getType(), callback);
                return;
            }
            case 2: {
                List list = (List) this.target;
                ApiClient client = (SourceApi) this.extra;
                Function2 callback = this.callback;
                Intrinsics.checkNotNullParameter(list, "$list");
                Intrinsics.checkNotNullParameter(client, "this$0");
                Intrinsics.checkNotNullParameter(callback, "$callback");
                // The TypeToken subclass carries the full generic response type, which a plain
                // class literal would lose to erasure.
                TypeToken<ApiResponse<SubscriptionListResult>> typeToken = new SourceSubscriptionsSaveListType();
                HashMap hashMap = new HashMap<>();
                // The whole list is sent under the single key "list".
                hashMap.put("list", list);
                client.postJson("/source/subscriptions", hashMap, typeToken.getType(), callback);
                return;
            }
            // Any branch other than 0, 1 or 2, such as 3 or -1, reaches this tag-subscription
            // path.
            default: {
                List list = (List) this.target;
                ApiClient client = (TagApi) this.extra;
                Function2 callback = this.callback;
                Intrinsics.checkNotNullParameter(list, "$list");
                Intrinsics.checkNotNullParameter(client, "this$0");
                Intrinsics.checkNotNullParameter(callback, "$callback");
                TypeToken<ApiResponse<SubscriptionListResult>> typeToken = new TagSubscriptionsSaveListType();
                HashMap hashMap = new HashMap<>();
                hashMap.put("list", list);
                client.postJson("/tag/subscriptions", hashMap, typeToken.getType(), callback);
                return;
            }
        }
    }

    /**
     * Fixes branch to 0, so a task built this way always runs the failure-reporting path.
     */
    public ApiCallTask(ApiClient target, Function2 callback, Exception extra) {
        this.branch = 0;
        this.target = target;
        this.callback = callback;
        this.extra = extra;
    }
}
