package app.reflect

import app.core.Unit

/**
 * V reaches no supertype. Whatever V is, this is always a FunctionMeta<Unit>.
 */
interface SimpleFunction<out V : Any?> : FunctionMeta<Unit> {

}
