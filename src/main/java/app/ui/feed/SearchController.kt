/*
 * Builds a search screen in code and connects it to a feed presenter through event bindings. The
 * constructor reads optional source and topic JSON extras from the intent. onCreate then makes the
 * ad holder and the presenter, lays out a header row of input and cancel button above a divider
 * and a feed view, and registers the bindings in a ConnectionManager. Events reaching consume are
 * posted to the main looper. onCreate must run before onResume or onDestroy, since both touch
 * lateinit fields it assigns.
 */
package app.ui.feed

import android.annotation.SuppressLint
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.prompt.AppContext
import ads.NativeAdHolder
import ads2.AdPlacement
import app.events.BinderConnection
import app.events.IntentRelay
import app.events.ConnectionManager
import app.feed2.HomeFeedPresenter
import app.follow.TagState
import app.follow.TagItemTypeToken
import app.search.FeedAction
import app.source.ArticleData
import app.tags.model.TagItem
import app.tags.reducer.TagActionReducer
import app.ui.fragment.BaseController
import app.user.viewmodel.SourceItemTypeToken
import app.user.viewmodel.SourceState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.input.views.InputView
import ng.catchup.android.modules.feed.views.FeedView

@SuppressLint("NotifyDataSetChanged")
class SearchController : BaseController, EventSource<FeedAction>, EventConsumer {

    lateinit var layoutMain: LinearLayout

    lateinit var layoutHeader: LinearLayout

    lateinit var inputView: InputView

    lateinit var dividerView: View

    lateinit var buttonCancel: Button

    lateinit var feedView: FeedView

    /**
     * Holds every binding made in onCreate, so onDestroy can drop them all with one disconnectAll
     * call.
     */
    val subscriptions = ConnectionManager()

    lateinit var adModel: NativeAdHolder

    lateinit var feedModel: HomeFeedPresenter

    /**
     * Relay behind subscribe, unsubscribe and events; onDestroy destroys it along with the views.
     */
    var publisher = IntentRelay<FeedAction>()

    /** The actions this screen publishes, as the dispatcher names them. */
    val events: IntentRelay<FeedAction> get() = publisher

    /**
     * Both are set once, in the constructor, from intent extras; each stays null when its extra is
     * missing or parses to null.
     */
    val source: SourceState?
    val topic: TagState?

    override fun onBackPressed(): Boolean {
        // The transition override comes right after finish, so the closing activity fades and
        // slides out; returning true marks the back press as handled.
        activity.finish()
        activity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.slide_out
        )
        return true
    }

    override fun onCreate() {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        adModel = NativeAdHolder(
            activity,
            listOf(AdPlacement(6, "ca-app-pub-0000000000000000/0000000000")),
            5
        )
        // The presenter is scoped to the source and topic parsed in the constructor, and either of
        // them may be null.
        feedModel = HomeFeedPresenter(
            activity,
            source = source,
            topic = topic,
            isSearch = true,
            adModel = adModel
        )
        layoutMain = LinearLayout(activity)
        layoutMain.orientation = LinearLayout.VERTICAL
        layoutMain.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.background
            )
        )
        layoutMain.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // The root becomes the content view before its children are added; each addView below then
        // places the next child under the previous one in this vertical layout.
        activity.setContentView(layoutMain)
        layoutHeader = LinearLayout(activity)
        layoutHeader.orientation = LinearLayout.HORIZONTAL
        var layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Converts 16 dp to pixels with the system density, densityDpi / 160: at 480 dpi that is
        // 16 * 3 = 48 px, with any fraction dropped.
        layoutParams.topMargin = (16f * (Resources.getSystem().displayMetrics.densityDpi / 160f)).toInt()
        layoutMain.addView(layoutHeader, layoutParams)
        inputView = InputView(activity)
        inputView.setHint(getStringRes(R.string.search_))
        inputView.setInputType(getStringRes(R.string.key_search))
        inputView.setReturnType(getStringRes(R.string.key_search))
        inputView.setIconLeft(R.drawable.ic_search_24)
        inputView.setFilter(null, 100)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (64f * (Resources.getSystem().displayMetrics.densityDpi / 160f)).toInt()
        )
        layoutParams.marginStart = (16f * (Resources.getSystem().displayMetrics.densityDpi / 160f)).toInt()
        layoutParams.marginEnd = 0
        // Weight 1 gives the input the width that is left once the wrap-content cancel button has
        // been measured.
        layoutParams.weight = 1f
        layoutHeader.addView(inputView, layoutParams)
        buttonCancel = Button(activity)
        buttonCancel.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.title
            )
        )
        buttonCancel.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.transparent
            )
        )
        buttonCancel.typeface = ResourcesCompat.getFont(activity, R.font.avenir_heavy)
        buttonCancel.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            14f
        )
        buttonCancel.setText(R.string.cancel)
        buttonCancel.setPadding(0, 0, 0, 0)
        buttonCancel.isAllCaps = false
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutHeader.addView(buttonCancel, layoutParams)
        dividerView = View(activity)
        dividerView.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                R.color.divider
            )
        )
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (1f * (Resources.getSystem().displayMetrics.densityDpi / 160f)).toInt()
        )
        layoutMain.addView(dividerView, layoutParams)
        feedView = FeedView(activity)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // The feed is added last, so it sits below the header and the divider.
        layoutMain.addView(feedView, layoutParams)
        // Hint order is a source with data, then a topic with data, else the plain search hint;
        // when both are present, only the source title is used.
        if (source?.data != null) {
            val hint: String = String.format(
                getStringRes(R.string.search_format),
                source.data!!.title
            )
            inputView.setHint(hint)
        } else if (topic != null && topic.data != null) {
            val hint: String = String.format(
                getStringRes(R.string.search_format),
                topic.data?.title
            )
            inputView.setHint(hint)
        } else {
            inputView.setHint(getStringRes(R.string.search_))
        }
        // Cancel clicks go to a listener built with this controller and the code 3.
        buttonCancel.setOnClickListener(
            com.facebook.SearchCancelClickListener(
                this,
                3
            )
        )
        // Feed view actions reach the presenter through a TagActionReducer on an intercepting
        // connection, the same setup used for the controller-to-presenter binding at the end.
        val feedConnection = BinderConnection(feedView, feedModel, TagActionReducer(true))
        feedConnection.intercept = true
        subscriptions.connect(feedConnection)
        // Presenter output flows back to the feed view, and the next three bindings feed the
        // input, the feed view and the presenter into this controller's consume.
        subscriptions.connect(BinderConnection(feedModel, feedView))
        subscriptions.connect(BinderConnection(inputView, this, intercept = true))
        subscriptions.connect(BinderConnection(feedView, this))
        subscriptions.connect(BinderConnection(feedModel, this))
        val actionConnection = BinderConnection(this, feedModel, TagActionReducer(true))
        actionConnection.intercept = true
        subscriptions.connect(actionConnection)
    }

    /**
     * Posting defers handling even when called on the main thread, and posts run in the order
     * made, so events are handled in the order they arrive.
     */
    override fun consume(event: Any?) {
        // Handle the event on the main thread
        AppContext.mainHandler.post(androidx.constraintlayout.motion.widget.ScreenTaskDispatcher(event, this, 13))
    }

    /**
     * Releases the ads, presenter, input, feed view and relay, then drops every binding; it relies
     * on onCreate having set the lateinit fields.
     */
    override fun onDestroy() {
        adModel.destroyAds()
        feedModel.destroy()
        inputView.destroy()
        feedView.destroy()
        publisher.destroy()
        subscriptions.disconnectAll()
    }

    override fun onResume() {
        // Refocuses the input on every resume; because super is not called, BaseController's
        // default onCancel step is skipped.
        inputView.setFocus()
    }

    override fun subscribe(subscriber: Observer<FeedAction>) {
        publisher.subscribe(subscriber)
    }

    override fun unsubscribe(subscriber: Observer<FeedAction>) {
        publisher.unsubscribe(subscriber)
    }

    constructor(
        activity: AppCompatActivity
    ) : super(activity) {

        // Each extra goes through Gson with a type token; a missing extra gives a null string,
        // fromJson returns null for it, and the state stays null.
        val sourceJson: String? = activity.getIntent().getStringExtra("source")
        val sourceType = SourceItemTypeToken().getType()
        val sourceGson: Gson = GsonBuilder().create()
        val articleData: ArticleData? = sourceGson.fromJson(sourceJson, sourceType)
        source = if (articleData != null) {
            SourceState(
                articleData
            )
        } else {
            null
        }
        val topicJson: String? = activity.getIntent().getStringExtra("topic")
        val topicType = TagItemTypeToken().getType()
        val topicGson: Gson = GsonBuilder().create()
        val topicData: TagItem? = topicGson.fromJson(topicJson, topicType)
        topic = if (topicData != null) {
            TagState(
                topicData
            )
        } else {
            null
        }
    }
}
