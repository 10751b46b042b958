package app.ui.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

/**
 * The fragment calls the on* methods; each goes on to the step the presenters override
 * (attach, readArguments, createView, emitStarted, resume, destroy, detach).
 */
open class BaseFragmentPresenter constructor(fragment: BaseFragment) {

    val fragment: BaseFragment
    /**
     * requireActivity() throws while the fragment has no activity.
     */
    val requiredActivity: FragmentActivity get() = fragment.requireActivity()
    val view: View?
        get() {
            return fragment.view
        }

    var context: Context
        get() {
            // Falls back to requireContext(), which throws if the fragment is not attached.
            return attachedContext ?: fragment.requireContext()
        }
        set(value) {
            attachedContext = value
        }

    var attachedContext: Context? = null

    fun context(): Context = context

    fun requireContext(): Context = fragment.requireContext()

    fun requireActivity(): FragmentActivity = fragment.requireActivity()

    /** The activity hosting the fragment; throws while the fragment has none. */
    open fun hostActivity(): FragmentActivity = requireActivity()

    /** The fragment's root view, or null before the view is created. */
    open fun rootView(): View? = view

    /** Java callers' names for [hostActivity] and [rootView]. */
    fun getActivity(): FragmentActivity = hostActivity()

    fun getRootView(): View? = rootView()

    open fun attachContext(context: Context) {
        this.attachedContext = context
        attach(context)
    }

    open fun attach(context: Context) {

    }

    open fun onCreate() {
        readArguments()
    }

    open fun readArguments() {

    }

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return createView(inflater, container)
    }

    open fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return null
    }

    open fun onStart() {
        emitStarted()
    }

    open fun emitStarted() {

    }

    open fun onResume() {
        resume()
    }

    open fun resume() {

    }

    open fun onDestroy() {
        destroy()
    }

    open fun destroy() {

    }

    open fun onDetach() {
        detach()
    }

    open fun detach() {

    }

    /**
     * Returns an empty string before attachContext has run, or when the lookup throws.
     */
    fun getStringSafe(id: Int): String {
        return try {
            attachedContext?.getString(id) ?: ""
        } catch (ignored: Exception) {
            ""
        }
    }

    init {
        this.fragment = fragment
    }
}
