package app.screen

/**
 * A screen-level user action; ActionEventHandler counts Trigger toward the interstitial limit.
 */
sealed class ScreenAction {
    /**
     * A singleton, so every Trigger is the same object and compares equal.
     */
    object Trigger : ScreenAction()
}
