/*
 * Parses a decimal string into a character code and returns that character as a string, so "65"
 * becomes "A". Non-numeric input throws NumberFormatException.
 */
package app.common

object StringToCharMapper : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        val str = p1 as String
        val code = str.toInt()
        val initial = code.toChar()
        return initial.toString()
    }
}
