/*
 * Turns a numeric character code into a one-character string, dropping any fraction: 65.9 becomes
 * "A".
 */
package app.common

object CodeToCharMapper : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val code = p1 as Number
        val initial = code.toInt().toChar()
        return initial.toString()
    }
}
