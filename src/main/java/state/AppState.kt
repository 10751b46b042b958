package state

/**
 * A shared holder of one model object under its id, so that every view showing the object sees
 * the same, updated copy.
 */
abstract class AppState<T>(@JvmField val id: String, data: T?) {

    /**
     * Public field, so callers read and write it directly; a write here does not call
     * notifyChanged.
     */
    @JvmField
    var data: T? = data

    /**
     * Returns the value as the model type, or null when it is of another type.
     */
    abstract fun cast(value: Any?): T?

    /**
     * Replaces the model with a new copy from the server.
     */
    fun updateModel(value: Any?) {
        // A value of the wrong type leaves data null, and notifyChanged still runs.
        data = cast(value)
        notifyChanged()
    }

    /**
     * Called after the model changed in place. Nothing listens by default.
     */
    open fun notifyChanged() {
    }
}
