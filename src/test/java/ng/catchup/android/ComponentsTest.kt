/*
 * Builds the shared components in a themed context, mostly without a screen, and checks the state
 * each one keeps across a series of calls. The button is checked for a stable child count and for
 * icon and badge visibility after count and progress changes. The nav bar is checked against
 * layout attributes, the shimmer against its default rows, and the selection bar against a fade
 * that a newer choice interrupts.
 */
package ng.catchup.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.follow.TagState
import app.tags.model.TagItem
import ng.catchup.android.components.BasicBadge
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.selection.model.SelectionState
import ng.catchup.android.components.selection.model.SelectionViewModel
import ng.catchup.android.components.selection.view.SelectionView
import ng.catchup.android.views.shimmer.ShimmerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The shared components that the screens build on: button, nav bar, shimmer list and selection bar. */
@RunWith(RobolectricTestRunner::class)
class ComponentsTest {

    @Test
    fun aButtonMadeInCodeKeepsOneIconAndBadgeAndShowsTheIconOnceCountAndProgressEnd() {
        val button = BasicButton(Feeds.themed())
        button.setText("Next")
        button.setRightIcon(R.drawable.ic_check_24)
        button.setCount(2)
        // After two type changes the button still has exactly four children: a single ImageView
        // among its direct children and a single BasicBadge inside it.
        button.setType(BasicButton.PLAIN)
        button.setType(BasicButton.SECONDARY)
        assertEquals(4, button.childCount)
        assertEquals("Next", Feeds.all(button, TextView::class.java).first().text.toString())
        val icon = (0 until button.childCount).map { button.getChildAt(it) }.filterIsInstance<ImageView>().single()
        val badge = Feeds.all(button, BasicBadge::class.java).single()
        // A count of 0 must not hide the right icon.
        button.setCount(0)
        assertEquals(View.VISIBLE, icon.visibility)
        // Turning progress on and then off must leave the icon visible.
        button.setProgress(true)
        button.setProgress(false)
        assertEquals(View.VISIBLE, icon.visibility)
        // With a non-zero count, the badge must be visible again once progress ends.
        button.setCount(3)
        button.setProgress(true)
        button.setProgress(false)
        assertEquals(View.VISIBLE, badge.visibility)
    }

    @Test
    fun aNavBarFromALayoutShowsItsTitleIconAndText() {
        // Passes the attributes as a layout would, including @drawable and @string references that
        // are resolved when the view reads them.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.navTitle, "Saved")
            .addAttribute(R.attr.navLeftIcon, "@drawable/ic_arrow_back_24")
            .addAttribute(R.attr.navRightText, "@string/follow")
            .build()
        val nav = NavView(Feeds.themed(), attrs)
        assertEquals("Saved", nav.findViewById<TextView>(R.id.navBarTitle).text.toString())
        assertEquals(View.VISIBLE, nav.findViewById<View>(R.id.navBarLeftIcon).visibility)
        val right = nav.findViewById<TextView>(R.id.navBarRightText)
        assertEquals(View.VISIBLE, right.visibility)
        assertEquals(Feeds.app.getString(R.string.follow), right.text.toString())
    }

    @Test
    fun aShimmerWithoutARowLayoutShowsTheDefaultRows() {
        // No row layout is set, so the rows come from the view's default.
        val shimmer = ShimmerView(Feeds.themed())
        shimmer.setShimming(true)
        // A RecyclerView adds its row views only during layout, so the shimmer is measured and
        // laid out at 320 by 480 before its rows are counted.
        shimmer.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
        shimmer.layout(0, 0, 320, 480)
        assertTrue(Feeds.all(shimmer, RecyclerView::class.java).single().childCount > 0)
    }

    @Test
    fun aChoiceMadeWhileTheLastOneFadesOutKeepsTheChosenListShown() {
        val selection = SelectionView(Feeds.themed())
        // Attaches the view to a live activity's content, as on a real screen.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(selection)
        val topic = TagState(TagItem("climate", "Climate"))
        selection.consume(SelectionViewModel(SelectionState(listOf(topic))))
        Feeds.settle()
        selection.consume(SelectionViewModel(SelectionState(listOf()))) // the emptied list starts to fade out
        selection.consume(SelectionViewModel(SelectionState(listOf(topic))))
        // Runs the main-looper tasks due within the next second, so a fade already started has
        // time to end; the chosen list must still be visible after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, Feeds.all(selection, RecyclerView::class.java).first().visibility)
    }
}
