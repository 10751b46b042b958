package dialogs

/**
 * One row of a BottomActionDialog. A selected row shows a check mark; a disabled row can't be
 * tapped; with dismiss false the sheet stays open after the tap.
 */
class DialogAction(
    val text: String,
    val kind: Int,
    val enabled: Boolean,
    val dismiss: Boolean,
    val click: Runnable?
) {
    var selected: Boolean = false

    /**
     * Defaults are kind 0, enabled, closes the sheet on tap, and not selected.
     */
    constructor(text: String, click: Runnable?) : this(text, 0, true, true, click)

    /**
     * selected isn't a constructor property, so it is set after delegating.
     */
    constructor(text: String, selected: Boolean, click: Runnable?) : this(text, 0, true, true, click) {
        this.selected = selected
    }
}
