/*
 * Walks an array in order and throws NoSuchElementException once it is past the end.
 */
package app.util

import java.util.NoSuchElementException

class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {

    private var index: Int = 0

    override fun hasNext() = index < array.size

    override fun next() = try {
        array[index++]
    } catch (e: ArrayIndexOutOfBoundsException) {
        // Undoes the increment, so index stays at array.size after a failed call.
        index--
        throw NoSuchElementException(e.message)
    }

}
