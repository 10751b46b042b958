/*
 * Circular avatar that stacks an ImageView over a one-letter TextView fallback; the image can come
 * from a bitmap, drawable, resource id or URL. XML attributes supply the letter, resource and URL
 * before initialize builds the children, and a positive resource id wins over the URL. URL loads
 * go through AppContext's image loader with this view as the callback, which switches the letter
 * and image visibility. Every layout change redraws the round background and rescales the letter.
 */
package ng.catchup.android.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.squareup.picasso.Callback

import java.util.Locale

import kotlin.math.min

import ng.catchup.android.R

import app.prompt.AppContext
import app.prompt.Styleables
import app.prompt.Styleables.BasicAvatar_basicAvatarImage
import app.prompt.Styleables.BasicAvatar_basicAvatarLetter
import app.prompt.Styleables.BasicAvatar_basicAvatarUrl

class BasicAvatar : FrameLayout, View.OnLayoutChangeListener, Callback {
  private lateinit var textLetter: TextView
  private lateinit var imageView: ImageView
  private var drawable: GradientDrawable? = null

  private var letter: String? = null
  /**
   * Zero means no resource: initialize and setImageResource treat only positive ids as an image.
   */
  private var avatarResource: Int = 0
  private var avatarUrl: String? = null

  constructor(context: Context) : super(context) {
    initialize()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    // Attributes are read before initialize so that it can apply the letter and image given in
    // XML.
    val ta = context.obtainStyledAttributes(attrs, Styleables.BasicAvatar, 0, 0)
    letter = ta.getString(BasicAvatar_basicAvatarLetter)
    avatarResource = ta.getResourceId(BasicAvatar_basicAvatarImage,0)
    avatarUrl = ta.getString(BasicAvatar_basicAvatarUrl)
    ta.recycle()
    initialize()
  }

  private fun initialize() {
    drawable = GradientDrawable()
    val textView = TextView(context)
    textView.setTextColor(ContextCompat.getColor(textView.context,R.color.primary))
    textView.setTypeface(ResourcesCompat.getFont(textView.context,R.font.avenir_heavy))
    textView.gravity = Gravity.CENTER
    textLetter = textView

    val textParams = LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT,
    )
    textParams.gravity = Gravity.CENTER
    // The letter is added first and the image second, so a visible image draws over the letter.
    addView(textView,textParams)

    val imageView = ImageView(context)
    imageView.scaleType = ScaleType.CENTER_INSIDE
    this.imageView = imageView

    val imageParams = LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT,
    )
    imageParams.gravity = Gravity.CENTER
    addView(imageView,imageParams)

    clipToOutline = true

    setLetter(letter)

    if(avatarResource > 0) {
      setImageResource(avatarResource)
    }else {
      setImageUrl(avatarUrl)
    }
    addOnLayoutChangeListener(this)
  }

  override fun onLayoutChange(
    v: View,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int,
    oldLeft: Int,
    oldTop: Int,
    oldRight: Int,
    oldBottom: Int
  ) {
    // The smaller side drives both sizes; e.g. a 100 by 80 px view gives a corner radius of 40 and
    // a letter size of 80 / 2.5 = 32 px.
    val dim = min(measuredWidth,measuredHeight).toFloat()

    drawable?.cornerRadius = dim / 2.0f
    drawable?.setColor(ContextCompat.getColor(context,R.color.avatarBackground))
    drawable?.setStroke(1,ContextCompat.getColor(context,R.color.avatarBorder))
    background = drawable

    textLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX,(dim / 2.5).toInt().toFloat())
  }

  override fun onSuccess() {
    textLetter.visibility = View.GONE
    imageView.visibility = View.VISIBLE
  }

  /**
   * On a failed load the letter is made visible again, and the image view's visibility is not
   * changed here.
   */
  override fun onError(e: Exception) {
    textLetter.visibility = View.VISIBLE
  }

  fun setImageBitmap(bitmap: Bitmap?) {
    // Clearing avatarUrl makes the imageUrl property report no URL once a bitmap is set directly;
    // a null bitmap shows the letter instead.
    avatarUrl = null
    if(bitmap == null){
      textLetter.visibility = View.VISIBLE
      imageView.visibility = View.GONE
    }else {
      imageView.setImageBitmap(bitmap)
      textLetter.visibility = View.GONE
      imageView.visibility = View.VISIBLE
    }
  }

  fun setImageDrawable(drawable: Drawable?) {
    avatarUrl = null
    if(drawable == null){
      textLetter.visibility = View.VISIBLE
      imageView.visibility = View.GONE
    }else {
      imageView.setImageDrawable(drawable)
      textLetter.visibility = View.GONE
      imageView.visibility = View.VISIBLE
    }
  }

  fun setImageResource(resource: Int) {
    avatarResource = resource
    if(resource > 0) {
      textLetter.visibility = View.GONE
      imageView.setImageResource(resource)
      imageView.visibility = View.VISIBLE
    }else {
      imageView.setImageBitmap(null)
    }
  }

  fun setImageUrl(url: String?) {
    avatarUrl = url
    // A null or blank URL falls back to the letter. Otherwise the image view is shown at once and
    // the loader's callback decides the letter's visibility.
    if(url == null || url.isBlank()){
      textLetter.visibility = View.VISIBLE
      imageView.visibility = View.GONE
    }else {
      imageView.visibility = View.VISIBLE
      val imageLoader = AppContext.imageLoader()
      imageLoader.loadImage(url,imageView,this)
    }
  }

  fun setLetter(letter: String?) {
    this.letter = letter
    // Only the first character is kept, uppercased in the root locale so the device language has
    // no effect; e.g. "ada" gives "A", and an empty string gives empty text.
    val initial = if (letter != null) {
      letter.take(1).uppercase(Locale.ROOT)
    }else {
      null
    }
    textLetter.text = initial
  }

  fun getAvatarView() : ImageView {
    return imageView
  }

  fun getScaleType(): ScaleType {
    return imageView.scaleType
  }

  fun setScaleType(scaleType: ScaleType) {
    imageView.scaleType = scaleType
  }

  /**
   * Property forms of the setters above, so that callers can assign `imageUrl` and `scaleType`;
   * each assignment goes through its setter and updates the view.
   */
  var imageUrl: String?
    get() = avatarUrl
    @JvmName("imageUrl") set(value) = setImageUrl(value)

  var scaleType: ScaleType
    @JvmName("scaleType") get() = getScaleType()
    @JvmName("scaleType") set(value) = setScaleType(value)
}
