package app.panel

/**
 * A panel (bottom sheet) user action; ActionEventHandler counts Trigger toward the interstitial
 * limit.
 */
sealed class PanelAction {
    /**
     * An object, so every trigger is the same instance and compares equal.
     */
    object Trigger : PanelAction()
}
