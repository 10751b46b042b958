package app.text

import kotlin.jvm.internal.Lambda

/**
 * Finds the next of [delimiters] at or after the start index; the pair holds its index and length 1.
 */
class CharSearch(
        val delimiters: CharArray,
        val ignoreCase: Boolean)

    : Lambda<Pair<Int, Int>?>(2), Function2<CharSequence, Int, Pair<Int, Int>?> {

    /**
     * indexOfAny gives -1 when none is found. The length is always 1, since each delimiter is a
     * single char.
     */
    override fun invoke(seq: CharSequence, startIndex: Int): Pair<Int, Int>? {
        val index = seq.indexOfAny(delimiters, startIndex, ignoreCase)
        return if (index < 0) null else Pair(index, 1)
    }


} //CharSearch
