package app.util

import reflect.DeclarationContainer

/**
 * Contract that provides a [java.lang.Class] instance.
 */
interface JavaClassProvider : DeclarationContainer {

    /**
     * Returns runtime [java.lang.Class] of this class.
     */
    fun getJavaClass(): Class<*>
}
