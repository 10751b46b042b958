/*
 * Inflates the component_nav_bar layout and drives it through NavModel events or direct setters.
 * Each side shows either an icon button or a text button: showing one hides the other, and when
 * both an icon and a text are given, the icon wins. Clicks on a visible left or right control,
 * whether icon or text, become LeftClick or RightClick actions on a relay that observers subscribe
 * to. The child views are looked up by id and kept nullable, so any setter on a view the layout
 * lacks does nothing.
 */
package ng.catchup.android.components.header.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.events.IntentRelay
import app.prompt.AppContext
import app.prompt.Styleables
import app.prompt.Styleables.NavBar_navLeftIcon
import app.prompt.Styleables.NavBar_navLeftText
import app.prompt.Styleables.NavBar_navRightIcon
import app.prompt.Styleables.NavBar_navRightText
import app.prompt.Styleables.NavBar_navTitle
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import ng.catchup.android.components.nav.intent.NavAction
import ng.catchup.android.components.nav.model.NavModel

class NavView : FrameLayout, View.OnClickListener, EventConsumer,
  EventSource<NavAction> {
  /**
   * Both constructors set this. Afterwards only setTextLeft and setTextRight write back to it;
   * icon, title, avatar and alpha changes are not recorded here.
   */
  private var model: NavModel
  private var navBarCenter: LinearLayout? = null
  private var navBarAvatar: BasicAvatar? = null
  private var textTitle: TextView? = null
  private var iconLeft: ImageButton? = null
  private var iconRight: ImageButton? = null
  private var buttonLeft: Button? = null
  private var buttonRight: Button? = null
  private var dividerView: View? = null
  private var layoutMain: View? = null
  private val events = IntentRelay<NavAction>()

  /**
   * Events that are not a NavModel are ignored. In each `when`, if both the icon and the text are
   * 0, that side is left untouched. For example, leftIcon 0 and leftText 5 calls setTextLeft(5),
   * which shows the button and hides the icon.
   */
  override fun consume(event: Any?) {
    if (event is NavModel) {
      AppContext.statedUi {
        setTitle(event.title)
        setAvatar(event.avatar)
        setCenterAlpha(event.alpha)
        setDivider(event.divider)
        when {
          event.leftIcon > 0 -> setIconLeft(event.leftIcon)
          event.leftText > 0 -> setTextLeft(event.leftText)
        }
        when {
          event.rightIcon > 0 -> setIconRight(event.rightIcon)
          event.rightText > 0 -> setTextRight(event.rightText)
        }
      }
    }
  }

  constructor(context: Context) : super(context) {
    model = NavModel()
    initialize()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    // The indexes follow Styleables.NavBar: 0 is the left icon, 2 the right icon, 1 the left
    // text, 3 the right text and 4 the title.
    val typedArray = context.obtainStyledAttributes(attrs, Styleables.NavBar, 0, 0)
    // Attributes that are absent come back as a null title and 0 ids, and the `> 0` checks below
    // then skip those sides.
    val title = typedArray.getString(NavBar_navTitle)
    val left = typedArray.getResourceId(NavBar_navLeftIcon, 0)
    val right = typedArray.getResourceId(NavBar_navRightIcon, 0)
    val leftText = typedArray.getResourceId(NavBar_navLeftText, 0)
    val rightText = typedArray.getResourceId(NavBar_navRightText, 0)
    // Fields not passed here keep the NavModel constructor's defaults.
    model = NavModel(
      leftText = leftText,
      leftIcon = left,
      rightText = rightText,
      rightIcon = right,
      title = title,
    )
    // The model built from the attributes is drawn once the views exist, an icon winning over
    // text on each side as in consume.
    typedArray.recycle()
    initialize()
    setTitle(title)
    when {
      left > 0 -> setIconLeft(left)
      leftText > 0 -> setTextLeft(leftText)
    }
    when {
      right > 0 -> setIconRight(right)
      rightText > 0 -> setTextRight(rightText)
    }
  }

  fun destroy() {
    events.destroy()
  }

  fun initialize() {
    // Inflating with attachToRoot false and then calling addView lets this code pick the frame
    // layout params itself, while the parent still resolves the layout's own attributes.
    layoutMain =
      LayoutInflater.from(context).inflate(R.layout.component_nav_bar, this, false)
    addView(
      layoutMain,
      FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      ).apply {
        gravity = Gravity.CENTER
      }
    )
    // findViewById returns null when an id is missing from the inflated layout, and that null
    // flows into the nullable fields.
    navBarCenter = layoutMain?.findViewById(R.id.navBarCenter)
    navBarAvatar = layoutMain?.findViewById(R.id.navBarAvatar)
    textTitle = layoutMain?.findViewById(R.id.navBarTitle)
    iconLeft = layoutMain?.findViewById(R.id.navBarLeftIcon)
    iconRight = layoutMain?.findViewById(R.id.navBarRightIcon)
    buttonLeft = layoutMain?.findViewById(R.id.navBarLeftText)
    buttonRight = layoutMain?.findViewById(R.id.navBarRightText)
    dividerView = layoutMain?.findViewById(R.id.navBarDivider)
    iconLeft?.setOnClickListener(this)
    iconRight?.setOnClickListener(this)
    buttonLeft?.setOnClickListener(this)
    buttonRight?.setOnClickListener(this)
  }

  override fun onClick(view: View) {
    when {
      // The icon and the text button on the same side raise the same action, so subscribers cannot
      // tell which one was tapped.
      view == iconLeft && iconLeft?.visibility == View.VISIBLE -> {
        events.produce(NavAction.LeftClick)
      }
      view == iconRight && iconRight?.visibility == View.VISIBLE -> {
        events.produce(NavAction.RightClick)
      }
      view == buttonLeft && buttonLeft?.visibility == View.VISIBLE -> {
        events.produce(NavAction.LeftClick)
      }
      view == buttonRight && buttonRight?.visibility == View.VISIBLE -> {
        events.produce(NavAction.RightClick)
      }
    }
  }

  override fun subscribe(observer: Observer<NavAction>) {
    events.subscribe(observer)
  }

  override fun unsubscribe(observer: Observer<NavAction>) {
    events.unsubscribe(observer)
  }

  fun setAvatarScale(scaleType: ImageView.ScaleType) {
    navBarAvatar?.setScaleType(scaleType)
  }

  fun setAvatar(url: String?) {
    // A null or blank URL hides the avatar, but the value is still passed to setImageUrl.
    navBarAvatar?.visibility = if (url.isNullOrBlank()) View.GONE else View.VISIBLE
    navBarAvatar?.setImageUrl(url)
  }

  fun setIconLeftColor(color: Int) {
    iconLeft?.setColorFilter(color)
  }

  fun setIconRightColor(color: Int) {
    iconRight?.setColorFilter(color)
  }

  fun setTitleColor(color: Int) {
    textTitle?.setTextColor(color)
  }

  fun setCenterAlpha(alpha: Float) {
    // This alpha is applied to the whole center group holding the avatar and the title, not to the
    // title alone.
    navBarCenter?.alpha = alpha
  }

  fun setDivider(isVisible: Boolean) {
    dividerView?.visibility = if (isVisible) View.VISIBLE else View.GONE
  }

  /**
   * A positive id shows the icon and hides the left text button. Any other value hides only the
   * icon, leaving the text button as it was.
   */
  fun setIconLeft(resId: Int) {
    when {
      resId > 0 -> {
        iconLeft?.apply {
          visibility = View.VISIBLE
          setImageResource(resId)
        }
        buttonLeft?.visibility = View.GONE
      }
      else -> {
        iconLeft?.visibility = View.GONE
      }
    }
  }

  fun setIconRight(resId: Int) {
    when {
      resId > 0 -> {
        iconRight?.apply {
          visibility = View.VISIBLE
          setImageResource(resId)
        }
        buttonRight?.visibility = View.GONE
      }
      else -> {
        iconRight?.visibility = View.GONE
      }
    }
  }

  fun setTextLeft(textLeft: Int) {
    // The model is updated before the check, so it records even a 0 that hides the button.
    model.leftText = textLeft
    when {
      model.leftText > 0 -> {
        buttonLeft?.apply {
          setText(model.leftText)
          visibility = View.VISIBLE
        }
        iconLeft?.visibility = View.GONE
      }
      else -> {
        buttonLeft?.visibility = View.GONE
      }
    }
  }

  fun setTextRight(textRight: Int) {
    model.rightText = textRight
    when {
      model.rightText > 0 -> {
        buttonRight?.apply {
          visibility = View.VISIBLE
          setText(model.rightText)
        }
        iconRight?.visibility = View.GONE
      }
      else -> {
        buttonRight?.visibility = View.GONE
      }
    }
  }

  fun setTitle(resId: Int) {
    // Unlike HeaderView, there is no guard here: an id of 0 or any unknown id makes getString
    // throw Resources.NotFoundException.
    setTitle(context.getString(resId))
  }

  fun setTitle(title: String?) {
    textTitle?.text = title
    // The same title, even when null, is also handed to the avatar's setLetter.
    navBarAvatar?.setLetter(title)
  }

  companion object {
    const val frameHeight = 60f
  }
}
