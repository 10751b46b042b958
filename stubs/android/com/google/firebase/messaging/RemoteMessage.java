/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's Firebase service. Messages are built locally, from a Bundle as FCM delivers it or
 * from a data map and a notification.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: a data payload and an optional notification part. */
public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Builds a message from the extras of an FCM intent. String extras become the data payload,
     * except reserved keys ("google.*", "gcm.*", "from", "message_type", "collapse_key"). The
     * notification part is read from "gcm.n.&lt;field&gt;" or "gcm.notification.&lt;field&gt;"
     * keys (title, body, image, link); it is null if there is none.
     */
    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        boolean hasNotification = false;
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                    hasNotification = true;
                    continue;
                }
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                        || key.equals("message_type") || key.equals("collapse_key")) {
                    continue;
                }
                @SuppressWarnings("deprecation")
                Object value = bundle.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        this.data = Collections.unmodifiableMap(map);
        this.notification = hasNotification
                ? new Notification(
                        notificationField(bundle, "title"),
                        notificationField(bundle, "body"),
                        parseUri(notificationField(bundle, "image")),
                        parseUri(notificationField(bundle, "link")))
                : null;
    }

    /** Builds a message from a data payload (may be null) and a notification part (may be null). */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        // This is not an SDK constructor; the SDK builds messages with RemoteMessage.Builder,
        // which has no notification part.
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    /** The data payload; empty if there is none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    private static String notificationField(Bundle bundle, String field) {
        String value = bundle.getString("gcm.n." + field);
        return value != null ? value : bundle.getString("gcm.notification." + field);
    }

    private static Uri parseUri(String value) {
        return value == null || value.isEmpty() ? null : Uri.parse(value);
    }

    /** The notification part of a message. Every field may be null. */
    public static class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;
        private final Uri link;

        /**
         * This constructor is public here, while the SDK's is not.
         */
        public Notification(String title, String body, Uri imageUrl, Uri link) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }

        public Uri getLink() {
            return link;
        }
    }
}
