package pages

/**
 * Page events of the main pager; MainPageChangeListener sends Selected on each page change.
 */
sealed class PageEvent {
    /**
     * A singleton with no data: it tells that the page changed, not which page.
     */
    object Selected : PageEvent()
}
