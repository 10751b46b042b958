package app.navigation.event

/**
 * Navigation events made by LeftClickMapper and NavActionMapper.
 */
sealed class NavEvent {
    object LeftClicked : NavEvent()
    object Clear : NavEvent()
    /**
     * A data class, so two selections with an equal view and position compare equal.
     */
    data class Select(val view: Any?, val position: Int) : NavEvent()
    object None : NavEvent()
}
