/*
 * Returns each line unchanged, as a one-argument function object.
 */
package app.text

import kotlin.jvm.internal.Lambda

object LineIdentity : Lambda<String>(1), Function1<String, String> {

    override fun invoke(line: String): String {
        return line
    }


} //LineIdentity
