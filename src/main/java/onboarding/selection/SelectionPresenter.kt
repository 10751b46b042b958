/*
 * Builds a screen that lists items in a feed, lets the user search them and, in one action mode,
 * gathers chosen items in a selection bar. The constructor reads the listing, action and onboard
 * extras from the launching intent, and setupViews builds the whole view tree in code. setupViews
 * also creates two feed presenters, one for the plain list and one for search, plus a selection
 * model, and wires them to their views and to this presenter through one ConnectionManager. The
 * presenter relays FeedAction values to its subscribers and posts every event it consumes to a
 * handler; navigateNext starts the next activity.
 */
package onboarding.selection

import android.content.Intent
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.location.DispatchTask
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.feed2.HomeFeedPresenter
import app.search.FeedAction
import app.selection.mapping.DeselectActionMapper
import app.selection.mapping.SelectionActionMapper
import app.selection.mapping.SelectionAddedMapper
import app.tags.reducer.TagActionReducer
import app.ui.click.DispatchingClickListener
import app.prompt.AppContext
import controller.BaseController
import enums.ModeTables
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import ng.catchup.android.components.DividerView
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.input.views.InputView
import ng.catchup.android.components.selection.model.SelectionModel
import ng.catchup.android.components.selection.view.SelectionView
import ng.catchup.android.modules.feed.views.FeedView

/**
 * Every lateinit view and model below is assigned only in setupViews, so reading one before that
 * call throws UninitializedPropertyAccessException.
 */
class SelectionPresenter(
    activity: AppCompatActivity

) : BaseController(activity),
    EventSource<FeedAction>,
    EventConsumer {

    lateinit var layoutMain: LinearLayout
    private lateinit var layoutFeed: FrameLayout

    private lateinit var feedListModel: HomeFeedPresenter
    private lateinit var feedSearchModel: HomeFeedPresenter
    /**
     * Created for every action mode but connected only when actionMode is 2.
     */
    private lateinit var selectionModel: SelectionModel

    private lateinit var navView: NavView
    private lateinit var layoutSearch: LinearLayout
    lateinit var inputSearch: InputView
    lateinit var buttonCancel: Button
    lateinit var feedListView: FeedView
    lateinit var feedSearchView: FeedView
    /**
     * Assigned only when actionMode is 2; every read of it in this class sits under that same
     * check.
     */
    private lateinit var selectionView: SelectionView

    /**
     * Holds every connection made in setupViews.
     */
    private val bindings = ConnectionManager()
    /**
     * Backs subscribe, unsubscribe and onCancel, so observers of this presenter receive exactly
     * what is produced here.
     */
    val events = IntentRelay<FeedAction>()

    /**
     * Read through ModeTables.ordinal for texts and through getFeedMode for the feed type: a value
     * of 1 gives feed mode 4, any other value gives 5.
     */
    private var listingMode: Int
    /**
     * 2 enables the selection bar and its wiring; 3 shows the plain nav layout; other values skip
     * both branches of the title setup.
     */
    var actionMode: Int
    /**
     * True during onboarding, which swaps the back icon, adds a skip action and changes the
     * selection button title.
     */
    var onboard: Boolean

    /** The host activity, as the dispatcher (DispatchTask kind 7) reads it. */
    val context: AppCompatActivity get() = activity

    override fun consume(event: Any?) {
        // Posting queues the dispatch instead of handling it inline, so the event runs on the
        // handler's looper after this call returns.
        val dispatchTask = DispatchTask(event, this, 7)
        AppContext.handler.post(dispatchTask)
    }

    init {
        // The extra is an index into the mode table, not a mode. A missing extra means index 0; a
        // negative index or one at or past the table's size falls back to mode 3.
        val listingIndex = activity.getIntent().getIntExtra("listing", 0)
        this.listingMode = ModeTables.create(3).let { mode ->
            if (listingIndex >= 0 && listingIndex < mode.size) mode[listingIndex] else 3
        }

        // Same lookup as the listing, but a missing extra means index 1 and an out-of-range index
        // falls back to mode 1.
        val actionIndex = activity.getIntent().getIntExtra("action", 1)
        this.actionMode = ModeTables.create(3).let { mode ->
            if (actionIndex >= 0 && actionIndex < mode.size) mode[actionIndex] else 1
        }

        this.onboard = activity.getIntent().getBooleanExtra("onboard", false)
    }

    override fun setupViews() {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        // Together with the focus request on layoutMain at the end of setup, keeps the keyboard
        // from opening over the list when the screen appears.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Both presenters use the same feed mode; only inSearch differs, so list and search
        // results load the same item type.
        this.feedListModel = HomeFeedPresenter(activity, mode = getFeedMode())
        this.feedSearchModel = HomeFeedPresenter(activity, mode = getFeedMode(), inSearch = true)
        this.selectionModel = SelectionModel(activity)
        // Being focusable with FOCUS_BEFORE_DESCENDANTS lets this container take focus itself, so
        // the search input is not focused on entry.
        this.layoutMain = LinearLayout(this.activity).apply {
            isFocusable = true
            descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            isFocusableInTouchMode = true
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(this@SelectionPresenter.activity, R.color.background))
        }
        this.navView = NavView(this.activity).apply {
            setDivider(true)
        }
        this.layoutMain.addView(this.navView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        this.layoutSearch = LinearLayout(this.activity).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        this.layoutMain.addView(this.layoutSearch, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // Converts 16 dp to pixels from the system display metrics, for example 480 dpi / 160 × 16
        // = 48 px. The result is truncated toward zero by toInt.
        val margin = (Resources.getSystem().displayMetrics.densityDpi / 160f * 16f).toInt()
        this.inputSearch = InputView(this.activity).apply {
            resignOnClear = true
            setInputType("search")
        }
        // Weight 1 lets the input take all the row width that the cancel button leaves; its height
        // is 48 dp, for example 144 px at 480 dpi.
        this.layoutSearch.addView(this.inputSearch, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (Resources.getSystem().displayMetrics.densityDpi / 160f * 48f).toInt()).also {
            it.weight = 1f
            it.marginStart = margin
            it.topMargin = margin
            it.bottomMargin = margin
            it.marginEnd = margin
        })
        // Starts hidden; updateSearchMargin reads its visibility to decide the input's end margin.
        this.buttonCancel = Button(this.activity).apply {
            text = getString(R.string.cancel)
            typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
            gravity = Gravity.CENTER
            isAllCaps = false
            visibility = View.GONE
            setTextColor(ContextCompat.getColor(context, R.color.title))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setBackgroundColor(ContextCompat.getColor(this@SelectionPresenter.activity, R.color.transparent))
            setPadding(0, 0, 0, 0)
        }
        this.layoutSearch.addView(this.buttonCancel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        this.layoutMain.addView(DividerView(this.activity), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1))
        this.layoutFeed = FrameLayout(this.activity)
        // With weight 1 in the vertical layout, the feed area fills the height left between the
        // search row and the optional selection bar below it.
        this.layoutMain.addView(this.layoutFeed, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT).also {
            it.weight = 1f
        })
        // Both feed views share one FrameLayout; the search view is added later, so it draws above
        // the list, and it starts GONE.
        this.feedListView = FeedView(this.activity).apply {
            setShowSubscription(true)
            setBackgroundColor(ContextCompat.getColor(activity, R.color.feedBackground))
            recyclerView.setClipToPadding(false)
            recyclerView.setPadding(0, (Resources.getSystem().displayMetrics.densityDpi / 160f * 16f).toInt(), 0, 0)
            // Feed mode 4, which comes from listing mode 1, uses the source placeholder layout;
            // mode 5 uses the topic one.
            setShimmerResource(if (getFeedMode() == 4) R.layout.adapter_source_select else R.layout.adapter_topic_select)
        }
        this.layoutFeed.addView(this.feedListView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        this.feedSearchView = FeedView(this.activity).apply {
            setShowSubscription(true)
            setBackgroundColor(ContextCompat.getColor(activity, R.color.feedBackground))
            recyclerView.setClipToPadding(false)
            recyclerView.setPadding(0, (Resources.getSystem().displayMetrics.densityDpi / 160f * 16f).toInt(), 0, 0)
            setShimmerResource(if (getFeedMode() == 4) R.layout.adapter_source_select else R.layout.adapter_topic_select)
            visibility = View.GONE
        }
        this.layoutFeed.addView(this.feedSearchView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // Added after the feed area, so the selection bar sits at the bottom of the screen.
        if (this.actionMode == 2) {
            this.selectionView = SelectionView(this.activity)
            this.layoutMain.addView(this.selectionView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        this.activity.setContentView(this.layoutMain)
        this.feedListView.setEmptyTitle(getString(R.string.error_something_went_wrong))
        // Titles and texts depend on whether sources (0) or topics (1) are listed
        when (ModeTables.ordinal(this.listingMode)) {
            1 -> {
                if (this.actionMode == 2) {
                    this.navView.setTitle(R.string.choose_topics)
                    this.navView.setIconLeft(R.drawable.ic_arrow_back_24)
                    // A text of 0 leaves the right slot empty when not onboarding.
                    this.navView.setTextRight(if (onboard) R.string.skip else 0)
                    this.selectionView.setTitle(if (onboard) getString(R.string.finish) else getString(R.string.subscribe))
                } else if (this.actionMode == 3) {
                    this.navView.setTitle(R.string.topics)
                    this.navView.setIconLeft(R.drawable.ic_arrow_back_24)
                    this.navView.setIconRight(0)
                }
                this.inputSearch.setHint(getString(R.string.search_topics))
                this.feedListView.setEmptyBody(getString(R.string.no_topics_available))
                this.feedSearchView.setEmptyTitle(getString(R.string.no_topics))
                this.feedSearchView.setEmptyBody(getString(R.string.no_matching_topics_available))
            }

            0 -> {
                if (this.actionMode == 2) {
                    this.navView.setTitle(R.string.choose_sources)
                    // During onboarding the sources screen has no back icon, unlike the topics
                    // screen above, which always shows one.
                    this.navView.setIconLeft(if (onboard) 0 else R.drawable.ic_arrow_back_24)
                    this.navView.setTextRight(if (onboard) R.string.skip else 0)
                    this.selectionView.setTitle(if (onboard) getString(R.string.next) else getString(R.string.subscribe))
                } else if (this.actionMode == 3) {
                    this.navView.setTitle(R.string.sources)
                    this.navView.setIconLeft(R.drawable.ic_arrow_back_24)
                    this.navView.setIconRight(0)
                }
                this.inputSearch.setHint(getString(R.string.search_sources))
                this.feedListView.setEmptyBody(getString(R.string.no_sources_available))
                this.feedSearchView.setEmptyTitle(getString(R.string.no_sources))
                this.feedSearchView.setEmptyBody(getString(R.string.no_matching_sources_available))
            }

            else -> {
                this.inputSearch.setHint(getString(R.string.search))
            }
        }
        // Runs after setContentView so that the container, now attached, takes focus instead of
        // the input.
        this.layoutMain.requestFocus()
        this.buttonCancel.setOnClickListener(DispatchingClickListener(this, 3))
        // Wire views, models and this presenter to each other
        this.bindings.connect(BinderConnection(this.feedListView, this.feedListModel, TagActionReducer(false), false).apply { this.intercept = true })
        this.bindings.connect(BinderConnection(this.feedListModel, this.feedListView, null, false))
        this.bindings.connect(BinderConnection(this.feedListView, this, null, false))
        this.bindings.connect(BinderConnection(this.feedListModel, this, null, false))
        this.bindings.connect(BinderConnection(this, this.feedListModel, TagActionReducer(false), false).apply { this.intercept = true })
        this.bindings.connect(BinderConnection(this.feedSearchView, this.feedSearchModel, TagActionReducer(true), false).apply { this.intercept = true })
        this.bindings.connect(BinderConnection(this.feedSearchModel, this.feedSearchView, null, false))
        this.bindings.connect(BinderConnection(this.feedSearchView, this, null, false))
        this.bindings.connect(BinderConnection(this.feedSearchModel, this, null, false))
        this.bindings.connect(BinderConnection(this, this.feedSearchModel, TagActionReducer(true), false))
        // Unlike the list-side connection, this search-side connection from the presenter is left
        // without intercept set, so it behaves differently from the list-side one above.
        if (this.actionMode == 2) {
            // Only in action mode 2, where selectionView exists. Taps in either feed reach the
            // selection model, and additions in the selection bar reach both feed presenters.
            this.bindings.connect(BinderConnection(
                this.feedListView, this.selectionModel,
                SelectionActionMapper.instance,
                false
            ))
            this.bindings.connect(BinderConnection(this.feedSearchView, this.selectionModel, SelectionActionMapper.instance, false))
            this.bindings.connect(BinderConnection(this.selectionView, this.feedListModel, SelectionAddedMapper.instance, false))
            this.bindings.connect(BinderConnection(this.selectionView, this.feedSearchModel, SelectionAddedMapper.instance, false))
            this.bindings.connect(BinderConnection(
                this.selectionView, this.selectionModel,
                DeselectActionMapper.instance,
                false
            ).apply { this.intercept = true })
            this.bindings.connect(BinderConnection(this.selectionModel, this.selectionView, null, false))
            this.bindings.connect(BinderConnection(this, this.selectionModel, SelectionActionMapper.instance, false))
            this.bindings.connect(BinderConnection(this.selectionModel, this, null, false))
        }
        // These two connections pass true as the last argument, unlike every earlier one.
        this.bindings.connect(BinderConnection(this.navView, this, null, true))
        this.bindings.connect(BinderConnection(this.inputSearch, this, null, true))
    }

    /**
     * Destroying the relay here ends delivery to this presenter's subscribers.
     */
    override fun release() {
        this.navView.destroy()
        this.events.destroy()
    }

    /**
     * Returns only 4 or 5, so exactly one branch of navigateNext always runs.
     */
    fun getFeedMode(): Int {
        return if (this.listingMode == 1) {
            4
        } else {
            5
        }
    }

    /**
     * Removes the 16 dp end margin while the cancel button is visible, so the button sits directly
     * against the input; for example, at 320 dpi the margin switches between 0 and 32 px.
     */
    fun updateSearchMargin() {
        (this.inputSearch.layoutParams as LinearLayout.LayoutParams?)?.let { layoutParams ->
            layoutParams.marginEnd = (
                    Resources.getSystem().displayMetrics.densityDpi / 160f
                    * (if (this.buttonCancel.visibility == View.VISIBLE) 0f else 16f)
                    ).toInt()
            // Assigning the params back makes the view request a new layout; editing the object in
            // place alone would not.
            this.inputSearch.layoutParams = layoutParams
        }
    }

    /**
     * Feed mode 4 stays in the same activity stack and opens ActivityBase as an onboarding step
     * with listing index 1 and action index 1. Feed mode 5 opens ActivityMain and finishes this
     * activity.
     */
    fun navigateNext() {
        if (getFeedMode() == 4) {
            val intent = Intent(this.activity, ActivityBase::class.java)
            intent.putExtra("proxy", 120)
            intent.putExtra("listing", 1)
            intent.putExtra("action", 1)
            intent.putExtra("onboard", true)
            this.activity.startActivity(intent)
        } else if (getFeedMode() == 5) {
            val intent = Intent(this.activity, ActivityMain::class.java)
            this.activity.startActivity(intent)
            this.activity.finish()
        }
    }

    override fun onCancel() {
        // Tells subscribers to resume rather than closing anything here.
        this.events.produce(FeedAction.Resume)
    }

    override fun subscribe(observer: Observer<FeedAction>) {
        this.events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<FeedAction>) {
        this.events.unsubscribe(observer)
    }
}
