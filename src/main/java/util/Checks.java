package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null checks and helpers that the merged dispatchers call under this name: Kotlin's
 * Intrinsics, and opening a link in the browser.
 */
public final class Checks {
    private Checks() { }

    public static void checkParameter(Object value, String name) {
        // Throws when value is null, naming the parameter in the message.
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean isEqual(Object first, Object second) {
        // Null-safe: two nulls are equal, otherwise first.equals(second) decides.
        return Intrinsics.areEqual(first, second);
    }

    public static void throwUninitialized(String name) {
        // Always throws; it never returns normally.
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    public static void openLink(Context context, String url) {
        // Throws ActivityNotFoundException when no app can view the URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
