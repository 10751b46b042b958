package text;

/** Kotlin's String.isBlank for the dispatchers. */
public final class StringUtils {
    private StringUtils() { }

    public static boolean isBlank(String value) {
        // A null value throws; trim drops only characters up to U+0020.
        return value.trim().isEmpty();
    }
}
