package app.reflect

import app.core.Unit
import app.function.OneArgFunction

/**
 * V has to be invariant here because SetterAccessor<V> takes V as its argument type.
 */
interface MutableProperty<V: Any?> : ReadableProperty<V>, Property<V> {
    /**
     * Returns the accessor to mutate property's value.
     *
     * @see [ReadableProperty.getter]
     */
    val setter: SetterAccessor<V>

    /**
     * Represents a mutable property accessor.
     *
     * @see [setter]
     */
    interface SetterAccessor<V : Any?> : SimpleFunction<V>, OneArgFunction<V, Unit>

}
