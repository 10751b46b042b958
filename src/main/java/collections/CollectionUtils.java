package collections;

import java.util.Collection;

/** Kotlin's collectionSizeOrDefault: the size of a collection, else 10 (an initial list capacity). */
public final class CollectionUtils {
    private CollectionUtils() { }

    public static int collectionSizeOrDefault(Iterable<?> iterable) {
        // An iterable that is not a Collection gives 10 and is not iterated.
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
