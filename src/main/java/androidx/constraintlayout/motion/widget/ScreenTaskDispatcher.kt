/*
 * A Runnable that casts its two captured values according to an integer selector and carries out
 * one UI or account task: reporting an ad load failure, deleting an account, finishing a Twitter
 * sign-in, routing feed card and header taps, rendering the notification-settings and options
 * screens, removing a profile photo, or handling search input and scrolling. The values and the
 * selector are fixed at construction, and run only reads them, so the branches share no other
 * state. Each selector must be paired with values of the types its branch casts to, because a
 * mismatch surfaces only inside run, as a ClassCastException. Selectors outside 5 to 13 reach the
 * empty else branch.
 */
package androidx.constraintlayout.motion.widget

import ads.AdLoaderHolder
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.api.ProfileApi
import app.events.IntentRelay
import app.pelverix.FeedActionHelper
import app.feed2.FeedEffect
import app.feed2.FeedEvent
import app.feed2.FeedState
import app.notifications.options.NotificationsOptionsEffect
import app.notifications.options.NotificationsOptionsEvent
import app.search.FeedAction
import app.tags.contract.Action
import app.image.ImageType
import com.google.android.gms.ads.LoadAdError
import dialogs.BottomActionDialog
import dialogs.DialogAction
import feed.presenter.FeedAdsPresenter
import app.network.ApiError
import app.api.model.ProfileResponse
import login2.TwitterLogin
import ng.catchup.android.R
import ng.catchup.android.components.header.intent.HeaderAction
import ng.catchup.android.components.input.intent.InputAction
import ng.catchup.android.modules.options.views.OptionsView
import ng.catchup.android.utils.UIUtils
import notificationsettings.NotificationSettingsScreen
import profile.EditProfilePage
import app.ui.feed.SearchController
import app.feed4.FeedEventHandler
import settings.SettingsEffect
import settings.SettingsEvent
import twitter4j.TwitterException

/**
 * Runs one of several deferred callbacks, selected by [type], on the two captured values.
 */
class ScreenTaskDispatcher(
    @JvmField val target1: Any?,
    @JvmField val target2: Any?,
    @JvmField val type: Int
) :
    Runnable {
    override fun run() {
        // Any other type does nothing.
        when (type) {
            5 -> {
                val loader: AdLoaderHolder = target1 as AdLoaderHolder
                val error: LoadAdError = target2 as LoadAdError
                // The state is set before the listener is told, so a listener reading
                // loader.loadState inside onLoadFailed sees the new value; with no listener, only
                // the state changes.
                loader.loadState = 4
                loader.listener?.onLoadFailed(loader, error)

            }
            6 -> {
                // The cast of target2 to a function type checks only that it is a two-argument
                // function, so wrong parameter types surface later, when deleteAccount calls it.
                val accountManager: ProfileApi = target1 as ProfileApi
                // The delete request (/profile/delete); the outcome goes to the callback in target2.
                @Suppress("UNCHECKED_CAST")
                accountManager.deleteAccount(target2 as (ApiError?, ProfileResponse?) -> Unit)
            }
            7 -> {
                // Used as a statement, this cast smart-casts target1 for the rest of the branch
                // and throws before any token exchange if target1 is another type.
                target1 as TwitterLogin
                try {
                    // target2 is the verifier paired with the stored requestToken, and twitter4j
                    // performs this exchange synchronously, so the calling thread waits for it.
                    val accessToken = target1.twitter.getOAuthAccessToken(
                        target1.requestToken, target2 as String
                    )
                    // The numeric user id is turned into text, and the last argument is passed as
                    // null.
                    target1.completeLogin(
                        "twitter", accessToken.token,
                        accessToken.tokenSecret,
                        accessToken.userId.toString(), null
                    )
                } catch (e: TwitterException) {
                    // Only TwitterException is caught, so a failed cast of target2 or any other
                    // exception still propagates out of run.
                    target1.showError(target1.activity.getString(R.string.sign_in_unable_to_fetch_token))
                }
            }
            8 -> {
                // target1 is not cast; the type checks below select what to do, so a value that is
                // neither a FeedAction nor a HeaderAction leaves this branch with no effect.
                val action = target1
                val handler = target2 as FeedEventHandler
                // The when has no else, so FeedAction subtypes not listed here are ignored; a null
                // source, tag or content skips its call through the safe call.
                when (action) {
                    is FeedAction.TapOnCardSource -> action.source?.openSourcePage(handler.hostActivity())
                    is FeedAction.TapOnCardTag -> action.tag?.openTopicPage(handler.hostActivity())
                    is FeedAction.TapOnCardBody -> action.content?.showInterstitial(handler.hostActivity())
                    is FeedAction.TapOnCardImage -> action.content?.showInterstitial(handler.hostActivity())
                    is FeedAction.TapOnCardOverflow -> {
                        // The overflow menu needs an anchor view, so the tap is dropped when
                        // rootView is null, while TapOnCardAction below passes rootView on
                        // whatever it holds.
                        val view = handler.rootView()
                        if (view != null) {
                            FeedActionHelper.showMenu(handler.hostActivity(), view, action.content, handler.eventSubject)
                        }
                    }
                    is FeedAction.TapOnCardAction -> FeedActionHelper.shared.handleAction(
                        handler.hostActivity(),
                        handler.rootView(),
                        action.content,
                        action.action
                    )
                }
                // This check runs after the feed-action match rather than instead of it, so a
                // value matching both would be handled twice.
                if (action is HeaderAction) {
                    when (action) {
                        is HeaderAction.LeftClick -> {
                            val ctx: Context = handler.hostContext()
                            // The preferences file is named after the package, and home_filter
                            // defaults to 1, so before any value is stored the "latest" entry
                            // shows as selected.
                            val prefs = ctx.getSharedPreferences(ctx.applicationContext.packageName, Context.MODE_PRIVATE)
                            val homeFilter = prefs.getInt("home_filter", 1)

                            // Each entry's boolean marks the current filter: a stored 0 gives
                            // following true and latest false. Choosing an entry calls
                            // onFilterSelected with 0 or 1, the same codes read from home_filter.
                            val actions: ArrayList<DialogAction> = arrayListOf()

                            actions.add(
                                DialogAction(
                                    handler.string(R.string.following),
                                    homeFilter == 0,
                                    { handler.onFilterSelected(0) })
                            )

                            actions.add(
                                DialogAction(
                                    handler.string(R.string.latest),
                                    homeFilter == 1
                                ) { handler.onFilterSelected(1) }
                            )

                            // The filter dialog gets a title taken from the filter_by string; the
                            // contact dialog below passes null instead.
                            BottomActionDialog.factory.show(
                                handler.hostActivity(),
                                handler.hostContext().getString(R.string.filter_by),
                                actions,
                                null
                            )
                        }
                        is HeaderAction.RightClick -> {
                            val actions: ArrayList<DialogAction> = arrayListOf()

                            // A single-entry dialog whose only action calls onContactUs.
                            actions.add(
                                DialogAction(
                                    handler.string(R.string.contact_us),
                                    2,
                                    true,
                                    true,
                                    { handler.onContactUs() })
                            )

                            BottomActionDialog.factory.show(
                                handler.hostActivity(),
                                null,
                                actions,
                                null
                            )
                        }
                    }
                }
            }
            9 -> {
                val event = target1
                val page = target2 as NotificationSettingsScreen

                // Only NotificationsOptionsEvent is handled, and its effect runs before its state,
                // so a snackbar or close request comes before the views are rebound.
                if (event is NotificationsOptionsEvent) {
                    val effect = event.effect
                    if (effect != null) {
                        when (effect) {
                            is NotificationsOptionsEffect.Toast -> UIUtils.showSnackbar(page.layoutMain, effect.message)
                            NotificationsOptionsEffect.Dismissed -> {
                                // A close request does not stop this branch: a state carried by
                                // the same event is still applied to the views below.
                                android.support.v4.media.ScreenCloser.finishWithTransition(page.activity, "activity", R.anim.fade_in, R.anim.slide_out)
                            }
                            else -> {}
                        }
                    }

                    val viewState = event.state
                    if (viewState != null) {

                        // The shimmer follows isLoading. The settings view is shown and bound only
                        // when showSettings is true and is otherwise set to GONE, so it also takes
                        // no layout space.
                        page.shimmerView.setShimming(viewState.isLoading)
                        page.infoView.visibility = if (viewState.showSettings) View.VISIBLE else View.GONE
                        if (viewState.showSettings) {
                            page.infoView.bindState()
                        }
                    }
                }
            }
            10 -> {
                val event = target1
                val view = target2 as OptionsView

                // Both event types are handled alike: the state replaces the adapter's items
                // first, then an UpdateIndex effect refreshes one row, so its position refers to
                // the list just set. Any other event type is ignored.
                when(event) {
                    is SettingsEvent ->{
                        val viewState = event.state
                        if (viewState != null) {
                            // Bind view state
                            view.adapterOptions.setItems(viewState.items)
                        }

                        val effect = event.effect
                        if (effect is SettingsEffect.UpdateIndex) {
                            view.adapterOptions.notifyItemChanged(effect.position)
                        }
                    }
                    is NotificationsOptionsEvent -> {
                        val viewState = event.state
                        if (viewState != null) {
                            // Bind view state
                            view.adapterOptions.setItems(viewState.items)
                        }

                        val effect = event.effect
                        if (effect is NotificationsOptionsEffect.UpdateIndex) {
                            view.adapterOptions.notifyItemChanged(effect.position)
                        }
                    }
                }

            }
            11 -> {
                val page = target1 as EditProfilePage
                val type = target2 as ImageType

                // The removal is requested by producing an action on the page's stateSubject
                // rather than by changing the page directly; the local type here shadows the
                // class's type field.
                page.stateSubject.produce(Action.RemovePhoto(type))
            }
            12 -> {
                val event = target1
                val view = target2 as FeedAdsPresenter

                // For a FeedEvent, only a HeaderSize effect acts, copying its y component into the
                // feed view's header size; other effects are ignored.
                if (event is FeedEvent) {
                    val effect = event.effect
                    if (effect is FeedEffect.HeaderSize) {
                        view.feedView.headerSize = effect.value.y
                    }
                } else if (event is FeedAction) {
                    when(event) {
                        is FeedAction.TapOnCardSource -> event.source?.openSourcePage(view.hostActivity())
                        is FeedAction.TapOnCardTag -> event.tag?.openTopicPage(view.hostActivity())
                        is FeedAction.TapOnCardBody -> event.content?.showInterstitial(view.hostActivity())
                        is FeedAction.TapOnCardImage ->event. content?.showInterstitial(view.hostActivity())
                        is FeedAction.TapOnCardOverflow -> {
                            // As in branch 8, the menu is shown only when rootView supplies a
                            // non-null anchor.
                            val actionsView = view.rootView()
                            val content =event.content
                            if (actionsView != null) {
                                FeedActionHelper.showMenu(view.hostActivity(), actionsView, content, view.eventSubject)
                            }
                        }
                        is FeedAction.TapOnCardAction -> FeedActionHelper.shared.handleAction(view.hostActivity(), view.rootView(), event.content, event.action)
                        else -> {}
                    }
                }
            }
            13 -> {
                val event = target1
                val view = target2 as SearchController

                // FeedAction and InputAction events are handled below, and a FeedState shows
                // progress only while it is loading and not aborted; any other value does nothing.
                when(event) {
                    is FeedAction -> {
                        when(event) {
                            is FeedAction.TapOnCardSource -> event.source?.openSourcePage(view.activity)
                            is FeedAction.TapOnCardTag -> event.tag?.openTopicPage(view.activity)
                            is FeedAction.TapOnCardBody -> event.content?.showInterstitial(view.activity)
                            is FeedAction.TapOnCardImage -> event.content?.showInterstitial(view.activity)
                            is FeedAction.TapOnCardOverflow -> {
                                // Unlike the other two feed branches, this one anchors the menu on
                                // layoutMain with no null check and sends menu events to
                                // view.events.
                                FeedActionHelper.showMenu(view.activity, view.layoutMain, event.content, view.events)
                            }
                            is FeedAction.TapOnCardAction -> FeedActionHelper.shared.handleAction(view.activity, view.layoutMain, event.content, event.action)
                            is FeedAction.ScrollChange -> {
                                // The keyboard is hidden only while the input has focus and dy
                                // exceeds 10: a dy of 11 hides it, while 10 or any smaller value
                                // leaves it open.
                                event.dy.let { dy ->
                                    if (view.inputView.hasFocus() && dy > 10) {
                                        val imm: InputMethodManager =
                                            view.inputView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        // Flags of 0 ask the input method manager to hide the
                                        // keyboard with no extra conditions.
                                        imm.hideSoftInputFromWindow(view.inputView.windowToken, 0)
                                    }
                                }
                            }
                            else -> {}
                        }
                    }

                    is InputAction -> {
                        when(event) {
                            is InputAction.Changed -> {
                                event.text.let {
                                    // Each text change is forwarded at once as a SearchChanged
                                    // action on the same events stream that the menu uses.
                                    view.events.produce(FeedAction.SearchChanged(it))
                                }
                            }

                            is InputAction.Next -> {
                                val imm: InputMethodManager =
                                    view.inputView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(view.inputView.windowToken, 0)

                                // The keyboard is hidden before the query is submitted, and a null
                                // text is submitted as an empty string.
                                view.events.produce(FeedAction.SearchNext(view.inputView.text() ?: ""))
                            }

                            is InputAction.Cleared -> {
                                // Clearing the input produces Submit rather than a SearchChanged
                                // with empty text.
                                view.events.produce(FeedAction.Submit)

                            }
                            else -> {}
                        }
                    }

                    is FeedState -> view.inputView.setProgress(!event.aborted && event.loading)

                }
            }
            else -> {
            }
        }
    }
}
