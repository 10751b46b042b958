package app.pelverix

/**
 * Told when something it shows changed in a way it must redraw for.
 */
interface Resettable {
    /**
     * No argument says what changed, so implementations redraw all they show.
     */
    fun reset()
}
