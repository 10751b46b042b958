package app.util

/**
 * The listing kinds (sources, topics, ...) are numbered from 1; intents carry them 0-based.
 */
object ListingUtils {

    /** The kinds 1..[count], indexed by their 0-based position. */
    @JvmStatic
    fun indices(count: Int): IntArray = IntArray(count) { it + 1 }

    /** The intent value ("listing" extra) of a 1-based kind. */
    @JvmStatic
    fun listingFor(kind: Int): Int = kind - 1
}
