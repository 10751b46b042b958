package enums

/**
 * The selection screen's modes as numbers: listing 1 sources, 2 topics; action 1 browse,
 * 2 choose, 3 edit. An index from an intent extra picks one.
 */
object ModeTables {
    /** The first [count] mode values, by index. */
    @JvmStatic
    fun create(count: Int): IntArray = IntArray(count) { it + 1 }

    /** The position of [mode] among the values. */
    @JvmStatic
    fun ordinal(mode: Int): Int = mode - 1
}
