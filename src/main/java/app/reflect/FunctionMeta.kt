package app.reflect

import app.core.OutcomeMarker

/**
 * Describes a function's declaration modifiers. R is covariant and is passed unchanged to both
 * CallableMeta and OutcomeMarker, so a FunctionMeta<String> can stand in where a
 * FunctionMeta<Any?> is expected. isSuspend overrides a member inherited from a supertype.
 */
interface FunctionMeta<out R : Any?> : CallableMeta<R>, OutcomeMarker<R> {

    /**
     * `true` if this function is *suspending*.
     * For example, the following function has `isSuspend` equal to `true`:
     *
     * ```
     * suspend fun foo() = 10
     * ```
     *
     * @see [isOperator]
     * @see [isInfix]
     */
    override val isSuspend: Boolean

    /**
     * `true` if this function is declared *external*.
     */
    val isExternal: Boolean

    /**
     * `true` if this function is a *inline function*.
     * For example, the following function has `isInline` equal to `true`:
     *
     * ```
     * inline fun foo() = 10
     * ```
     *
     * @see [isExternal]
     * @see [isOperator]
     * @see [isInfix]
     */
    val isInline: Boolean

    /**
     * `true` if this function is an *operator*.
     * For example, the following function has `isOperator` equal to `true`:
     *
     * ```
     * class Element(val value: Int)
     *
     * operator fun Element.plus(other: Element) = value + other.value
     * ```
     *
     * @see [isInfix]
     */
    val isOperator: Boolean

    /**
     * `true` if this function is *infix function*.
     * For example, the following function has `isInfix` equal to `true`:
     *
     * ```
     * infix fun Int.foo(other: Int) = this + other
     * ```
     *
     * @see [isOperator]
     */
    val isInfix: Boolean
}
