/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's Firebase service. Logged events are kept in memory only (a list); nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records analytics events in memory. One instance per process. */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** Returns the process-wide instance. The stand-in does not need the context; it may be null. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records event {@code name} with a copy of {@code params} (which may be null). */
    public void logEvent(String name, Bundle params) {
        // No check of the name or parameters here; the SDK drops events whose names break its
        // rules, such as reserved prefixes.
        LoggedEvent event = new LoggedEvent(name, params == null ? null : new Bundle(params));
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * Stand-in only (not in the real SDK): the events logged so far, oldest first, so that tests
     * can check them.
     */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }

    /** Stand-in only (not in the real SDK): one recorded event. */
    public static final class LoggedEvent {
        private final String name;
        private final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        /** The parameters, or null if the event had none. */
        public Bundle getParams() {
            return params;
        }

        @Override
        public String toString() {
            return "LoggedEvent{" + name + ", " + params + "}";
        }
    }
}
