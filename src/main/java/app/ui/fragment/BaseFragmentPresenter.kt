package app.ui.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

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

    val context: Context
        get() {
            // Falls back to requireContext(), which throws if the fragment is not attached.
            return attachedContext ?: fragment.requireContext()
        }

    var attachedContext: Context? = null

    open fun attachContext(context: Context) {
        this.attachedContext = context
    }

    open fun onCreate() {

    }

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return null
    }

    open fun onStart() {

    }

    open fun onResume() {

    }

    open fun onDestroy() {

    }

    open fun onDetach() {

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
