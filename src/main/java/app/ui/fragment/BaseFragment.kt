/*
 * Empty Fragment subclass that FeedFragment extends and that presenters hold as their fragment.
 */
package app.ui.fragment

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
