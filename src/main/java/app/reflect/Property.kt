package app.reflect

/**
 * Covariant base that both the readable and the mutable property types extend.
 */
interface Property<out V : Any?> : CallableMeta<V>  {

    val isLateinit: Boolean

    val isConst: Boolean

    /**
     * Represents a property accessor.
     *
     * @see [ReadableProperty.getter]
     * @see [MutableProperty.setter]
     */
    interface PropertyAccessor<out V : Any?> : FunctionMeta<V> {

    }
}
