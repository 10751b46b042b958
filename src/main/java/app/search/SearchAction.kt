/*
 * Sealed set of search actions: submitting or changing text, adding, removing, selecting or
 * deselecting items, a filter code, and navigation and close signals. Most signals are singleton
 * objects, but Dismiss and Back are plain classes, so two instances of them are never equal.
 */
package app.search

sealed class SearchAction {
    
    data class SearchSubmit(val text: String) : SearchAction()
    
    data class SearchChanged(val text: String) : SearchAction()
    
    data class PrependItem(val item: Any?) : SearchAction()

    /**
     * The item defaults to null, so AppendItem() can be sent without an argument.
     */
    data class AppendItem(val item: Any? = null) : SearchAction()

    data class RemoveItem(val item: Any?) : SearchAction()

    data class SelectItem(val item: Any?) : SearchAction()

    data class DeselectItem(val item: Any?) : SearchAction()

    data class Filter(val filter: Int) : SearchAction()
    
    class Dismiss : SearchAction()

    object Cancel : SearchAction()

    class Back : SearchAction()

    object Close : SearchAction()

    object Next : SearchAction()

    object Previous : SearchAction()

    object Refresh : SearchAction()

    object Clear : SearchAction()

}
