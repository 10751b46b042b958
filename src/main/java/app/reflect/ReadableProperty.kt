package app.reflect

import app.function.Function0

/**
 * This is both a Property<V> and a Function0<V>. get() returns the property's current value.
 */
interface ReadableProperty<out V : Any?> : Property<V>, Function0<V> {

    fun get(): V

    /**
     * The property's delegate object
     */
    val delegate: Any?

    /**
     * Returns the accessor to read property's value.
     *
     * @see [MutableProperty.setter]
     */
    val getter: GetterAccessor<V>

    /**
     * Represents a read-only property accessor.
     *
     * @see [getter]
     */
    interface GetterAccessor<out V : Any?> : Property.PropertyAccessor<V>, Function0<V> {

    }
}
