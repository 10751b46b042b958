package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Suspend lambda whose arity is reported through FunctionBase.
 */
@Suppress("UNCHECKED_CAST")
internal abstract class LambdaImpl(
    override val arity: Int,
    completion: Continuation<Any?>?,
) : RestrictedSuspendImpl(completion = completion), FunctionBase<Any?> {
    /**
     * No completion yet, so this instance is the lambda itself, not a running call.
     */
    constructor(arity: Int) : this(arity, null)

    /**
     * Without a completion it prints as a lambda, otherwise as a running continuation.
     */
    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
