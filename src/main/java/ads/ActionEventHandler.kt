/*
 * Counts user actions toward the interstitial threshold. invoke queues each event on one
 * background thread, where it is checked against a fixed list of action classes. A match
 * increments Ads.interstitialActions and writes the new value to the app's private preferences
 * under "ad_inters_actions". invoke returns null at once, so the caller never waits for the count
 * or the write. InterstitialController reads the same counter to decide whether to show an ad, and
 * resets it to zero after a show.
 */
package ads

import android.content.Context
import app.panel.PanelAction
import app.screen.ScreenAction
import app.search.FeedAction
import app.selection.Selection
import app.tags.contract.Action
import eventstream.ResponseHandler
import java.util.concurrent.Executors
import ng.catchup.android.components.header.intent.HeaderAction
import ng.catchup.android.components.input.intent.InputAction
import ng.catchup.android.components.nav.intent.NavAction
import ng.catchup.android.components.selection.intent.SelectionAction

class ActionEventHandler(private val context: Context) : ResponseHandler {

    // One thread counts every event in turn, so no increment is lost to another.
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Matching is by exact runtime class, so a subclass of a listed type is not counted. contains
     * scans the list in order, so each event costs up to one comparison per entry.
     */
    private val actionClasses = listOf(
        ScreenAction.Trigger::class,
        HeaderAction.LeftClick::class,
        HeaderAction.RightClick::class,
        NavAction.LeftClick::class,
        NavAction.RightClick::class,
        FeedAction.Retry::class,
        FeedAction.Dismiss::class,
        FeedAction.Back::class,
        FeedAction.Close::class,
        FeedAction.TapOnCardOverflow::class,
        FeedAction.TapOnCardTag::class,
        FeedAction.TapOnCardSource::class,
        FeedAction.TapOnCardAction::class,
        FeedAction.TapOnCardBody::class,
        FeedAction.TapOnCardImage::class,
        FeedAction.TapOnCardProfile::class,
        FeedAction.TapOnCardProfileAction::class,
        FeedAction.TapOnLink::class,
        FeedAction.TapOnFollow::class,
        FeedAction.TapOnSectionMore::class,
        FeedAction.Submit::class,
        FeedAction.SearchNext::class,
        FeedAction.Filter::class,
        FeedAction.Collapse::class,
        FeedAction.Expand::class,
        FeedAction.Load::class,
        FeedAction.Clear::class,
        FeedAction.Reload::class,
        FeedAction.Start::class,
        PanelAction.Trigger::class,
        SelectionAction.Submit::class,
        SelectionAction.SelectionAdded::class,
        SelectionAction.SelectionRemoved::class,
        SelectionAction.Select::class,
        InputAction.PasswordVisibility::class,
        InputAction.Next::class,
        InputAction.Cleared::class,
        Selection.Select::class,
        Selection.Clear::class,
        Selection.Nothing::class,
        Action.Load::class,
        Action.Submit::class,
        Action.Close::class,
        Action.Open::class,
        Action.Dismiss::class,
        Action.Retry::class,
        Action.RemovePhoto::class,
        Action.SelectPhoto::class,
        Action.Refresh::class,
        Action.Cancel::class,
        Action.Save::class,
        Action.Reset::class
    )

    override fun invoke(name: String, event: Any?): Any? {

        // counts user actions towards the interstitial threshold
        val task = Runnable {
            // A null event, or one whose class is not listed, leaves both the counter and the
            // preferences untouched.
            if (event != null && actionClasses.contains(event::class)) {
                // The stored value is read after the increment, so the preference matches memory
                // as of this task: a count of 4 becomes 5, and 5 is written.
                Ads.interstitialActions++
                context.getSharedPreferences(
                    context.applicationContext.packageName,
                    Context.MODE_PRIVATE
                ).edit().putInt("ad_inters_actions", Ads.interstitialActions).apply()
            }
        }
        // Tasks run in the order invoke was called, and the calling thread never does the
        // preference work.
        executor.execute(task)
        // The name argument is not used, and the result carries nothing back to the response
        // stream.
        return null
    }
}
