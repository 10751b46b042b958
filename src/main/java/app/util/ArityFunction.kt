package app.util

import functions.FunctionValue

/**
 * A function value with fixed parameter count.
 */
interface ArityFunction<R> : FunctionValue<R> {
    /**
     * The fixed number of parameters this function takes.
     */
    val arity: Int
}
