/*
 * Builds an edit-profile screen in code and connects it to a ProfileEditPresenter. onCreate lays
 * out a cover image, an avatar with a camera button, five text inputs and a pinned update button
 * under a header that fades in on scroll, then links the inputs, the nav view and the page itself
 * to the presenter through one ConnectionManager. User gestures become Action values pushed into
 * stateSubject, and observers reach that relay through subscribe and unsubscribe. Output comes
 * back through consume, which posts a snackbar for a String and a render for a ProfileViewModel.
 * Photo picking runs from a SelectPhoto effect to an action sheet, a permission check, a camera or
 * gallery launcher, and finally an UploadImage action tagged with pickerMode.
 */
package profile

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import app.prompt.AppContext
import app.image.ImageType
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import controller.BaseController
import dialogs.BottomActionDialog
import dialogs.CenterDialog
import dialogs.DialogAction
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import app.profile2.ProfileEditPresenter
import app.profile2.ProfileViewModel
import app.profile2.UiEvent
import app.tags.contract.Action
import actionmapping.FormIntentMapper
import actionmapping.InputActionMapper
import java.io.File
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.input.views.InputView
import ng.catchup.android.utils.UIUtils

/**
 * A BaseController over the given activity that is both the source of this screen's Action stream
 * and a consumer of the presenter's output.
 */
class EditProfilePage(activity: AppCompatActivity) : BaseController(activity), EventSource<Action>, EventConsumer {

    /**
     * Every lateinit view below is assigned only in onCreate, and render, the listeners and
     * ResultPoster all dereference them, so none of them may run before onCreate has built the
     * layout.
     */
    private lateinit var mainLayout: FrameLayout
    private lateinit var scrollLayout: LinearLayout
    private lateinit var navView: NavView
    private lateinit var scrollView: ScrollView
    private lateinit var contentLayout: LinearLayout
    private lateinit var topLayout: FrameLayout
    private lateinit var backgroundImage: ImageView
    private lateinit var backgroundButtonLayout: FrameLayout
    private lateinit var backgroundButton: ImageButton
    private lateinit var backgroundProgress: ProgressBar
    private lateinit var avatarLayout: FrameLayout
    private lateinit var avatar: BasicAvatar
    private lateinit var avatarButtonLayout: FrameLayout
    private lateinit var avatarButton: ImageButton
    private lateinit var avatarProgress: ProgressBar
    private lateinit var inputFullName: InputView
    private lateinit var inputUsername: InputView
    private lateinit var inputBio: InputView
    private lateinit var inputLocation: InputView
    private lateinit var inputLink: InputView
    private lateinit var updateButton: BasicButton
    /**
     * Created in onCreate; render also reads its session to decide when to refill the form.
     */
    private lateinit var profileModel: ProfileEditPresenter
    /**
     * Holds every connection made in onCreate so onDestroy can drop them together with
     * disconnectAll.
     */
    private val binders = ConnectionManager()
    /**
     * The single relay that every click listener, result listener and photo action produces into;
     * subscribe and unsubscribe delegate straight to it.
     */
    val stateSubject = IntentRelay<Action>()

    /**
     * Read by the camera and gallery result listeners when a picture comes back, so it must be set
     * before a picker opens; showPhotoActions, AvatarClickListener and CameraButtonClickListener
     * set it.
     */
    var pickerMode = ImageType.avatar
    /** The loaded profile that the fields were last filled from. */
    private var filledFrom: Any? = null
    /**
     * Starts with the same directory and file name that openCamera rebuilds, so a camera result
     * can be resolved even if openCamera never ran in this instance.
     */
    private var cameraFile = File(File(activity.filesDir, getString(R.string.key_images)), getString(R.string.key_camera_file))
    /**
     * Both launchers are registered while the page is constructed, because AndroidX only accepts
     * registration before the activity is started; onDestroy unregisters them.
     */
    private val cameraLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        CameraResultListener(this)
    )
    private val galleryLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        GalleryResultListener(this)
    )

    /**
     * Any result is posted twice through AppContext.handler: ResultPoster shows it only if it is a
     * String, and the second post renders it only if it is a ProfileViewModel. Any other value has
     * no effect.
     */
    override fun consume(result: Any?) {
        AppContext.handler.post(ResultPoster(result, this))
        if (result is ProfileViewModel) AppContext.handler.post { render(result) }
    }

    /**
     * Shows the presenter's state (the form, the photos and the progress) and acts on its effect.
     */
    private fun render(model: ProfileViewModel) {
        model.state?.let { state ->
            // The fields are filled when a profile is loaded (the stored one, then the server's);
            // between loads, what was typed stays.
            val session = profileModel.session
            // Uses reference identity, so a new session object refills the fields even if its
            // contents equal the old one, while repeated renders of the same session leave typed
            // text alone.
            if (session != null && session !== filledFrom) {
                filledFrom = session
                // When the session has no profile, filledFrom is still recorded, so the fields
                // stay as they are until a different session object arrives.
                session.profile?.let {
                    inputFullName.setText(it.fullname)
                    inputUsername.setText(it.username)
                    inputBio.setText(it.bio)
                    inputLocation.setText(it.location)
                    inputLink.setText(it.url)
                }
            }
            // The username field's spinner follows the presenter's lookup flag on every render.
            inputUsername.setProgress(state.isLookingForUserName)
            avatar.setLetter(state.userName)
            // A picked bitmap wins over the stored URL, so a freshly chosen avatar shows before
            // any URL is known.
            if (state.avatar != null) avatar.setImageBitmap(state.avatar) else avatar.setImageUrl(state.avatarUrl)
            // The cover follows the same order: bitmap first, then cleared for a null or blank
            // URL, otherwise loaded from the URL without a placeholder.
            if (state.background != null) {
                backgroundImage.setImageBitmap(state.background)
            } else if (state.backgroundUrl.isNullOrBlank()) {
                backgroundImage.setImageDrawable(null)
            } else {
                AppContext.imageLoader().loadImage(state.backgroundUrl, backgroundImage, null)
            }
            val saving = state.isSavingImage
            // Only the spinner matching state.imageType shows while saving. Its button turns
            // INVISIBLE rather than GONE, so the shared frame keeps its size and the spinner sits
            // where the icon was.
            avatarProgress.visibility = if (saving && state.imageType == ImageType.avatar) View.VISIBLE else View.GONE
            avatarButton.visibility = if (avatarProgress.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
            backgroundProgress.visibility = if (saving && state.imageType == ImageType.background) View.VISIBLE else View.GONE
            backgroundButton.visibility = if (backgroundProgress.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
            updateButton.setProgress(state.isPosting)
        }
        // Effects are matched to inputs by viewId, so the list's order has no meaning; an id that
        // matches no input is dropped silently by firstOrNull.
        val inputs = listOf(inputFullName, inputUsername, inputBio, inputLocation, inputLink)
        // Only the effect on this model is acted on; a null or unlisted effect falls into the
        // empty else branch.
        when (val effect = model.effect) {
            is UiEvent.InputError -> inputs.firstOrNull { it.viewId == effect.id }?.setError(effect.message)
            is UiEvent.InputNext -> inputs.firstOrNull { it.viewId == effect.id }?.setFocus()
            is UiEvent.Error -> UIUtils.showSnackbar(mainLayout, effect.message)
            is UiEvent.Alert -> CenterDialog.factory.create(activity, effect.title, effect.message, null)
            is UiEvent.Back -> {
                // The exit animation pairs with the slide_in and fade_out that onCreate applies on
                // entry.
                activity.finish()
                activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
            }
            is UiEvent.Dismiss -> CenterDialog.factory.createWithTwoActions(
                activity, AppContext.appName, getString(R.string.discard_changes),
                getString(R.string.yes), getString(R.string.cancel),
                Runnable {
                    // The confirm action repeats the Back branch exactly: finish, then the same
                    // exit animation.
                    activity.finish()
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
                }, null
            )
            is UiEvent.SelectPhoto -> showPhotoActions(effect.type, effect.hasImage)
            else -> {
            }
        }
    }

    /**
     * The photo's choices: camera, gallery, and removal when there is a photo.
     */
    private fun showPhotoActions(type: ImageType, hasImage: Boolean) {
        // Recorded before the sheet opens so the later camera or gallery result is tagged with
        // this type.
        pickerMode = type
        val actions = arrayListOf(
            DialogAction(getString(R.string.take_photo), Runnable { requestPicker(Manifest.permission.CAMERA, 1001) }),
            DialogAction(getString(R.string.choose_photo), Runnable { requestPicker(Manifest.permission.READ_EXTERNAL_STORAGE, 1000) })
        )
        // The remove choice is offered only when the effect reports an existing image, and it
        // carries the sheet's type rather than pickerMode.
        if (hasImage) actions.add(DialogAction(getString(R.string.remove_photo), Runnable { stateSubject.produce(Action.RemovePhoto(type)) }))
        // Any type other than avatar gets the cover-photo title.
        val title = getString(if (type == ImageType.avatar) R.string.profile_photo else R.string.cover_photo)
        BottomActionDialog.factory.create(activity, title, actions, null)
    }

    /**
     * Opens the camera (1001) or the gallery (1000) once its permission is granted; otherwise asks
     * for it, and onRequestPermissionsResult goes on.
     */
    private fun requestPicker(permission: String, requestCode: Int) {
        // When permission is already held, the method calls onRequestPermissionsResult directly
        // with a one-element granted array, so granted and freshly asked paths converge in one
        // place.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            onRequestPermissionsResult(requestCode, intArrayOf(PackageManager.PERMISSION_GRANTED))
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    /**
     * Builds the whole view tree, then wires the scroll header and the presenter connections. The
     * order matters: views must exist before setContentView and before the binders capture them.
     * The entry animation is set first.
     */
    override fun onCreate() {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)

        // Must be created before the binders below and before any render, which reads
        // profileModel.session.
        profileModel = ProfileEditPresenter(activity)

        // All sizes are dp converted to rounded pixels. The header height is half the avatar plus
        // the cover: with a 72 dp avatar and a 92 dp cover, topHeight is 36 + 92 = 128 dp, so the
        // cover runs halfway down the avatar.
        val inputSpace = UIUtils.dpToPxRounded(10)
        val padding = UIUtils.dpToPxRounded(16)
        val iconPadding = UIUtils.dpToPxRounded(4)
        val background = ContextCompat.getColor(activity, R.color.feedBackground)
        val progressSize = UIUtils.dpToPxRounded(20)
        val avatarSize = UIUtils.dpToPxRounded(72)
        val buttonHeight = UIUtils.dpToPxRounded(36)
        val coverHeight = UIUtils.dpToPxRounded(92)
        val topHeight = avatarSize / 2 + coverHeight

        // Root of the screen; the nav view is added to it last so it draws over the scrolling
        // content.
        FrameLayout(activity).also {
            it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.background))
            it.layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            mainLayout = it
        }

        LinearLayout(activity).also {
            it.setBackgroundColor(Color.TRANSPARENT)
            it.orientation = LinearLayout.VERTICAL
            mainLayout.addView(it, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            scrollLayout = it
        }

        // Height 0 with weight 1 lets the scroll view take all space in scrollLayout left over by
        // the update button added after it, which keeps that button pinned below the scroll area.
        ScrollView(activity).also {
            it.overScrollMode = View.OVER_SCROLL_NEVER
            val params = LinearLayout.LayoutParams(MATCH_PARENT, 0)
            params.gravity = Gravity.TOP
            params.weight = 1f
            scrollLayout.addView(it, params)
            scrollView = it
        }

        LinearLayout(activity).also {
            it.orientation = LinearLayout.VERTICAL
            val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            scrollView.addView(it, params)
            contentLayout = it
        }

        FrameLayout(activity).also {
            val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            contentLayout.addView(it, params)
            topLayout = it
        }

        // Tapping the cover image itself also picks a background, through the same listener as the
        // cover's camera button.
        ImageView(activity).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            it.setOnClickListener(CameraButtonClickListener(this))
            val params = FrameLayout.LayoutParams(MATCH_PARENT, topHeight)
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            topLayout.addView(it, params)
            backgroundImage = it
        }

        // A tinted layer the same size as the cover, laid over the image and under the controls
        // added after it.
        View(activity).also {
            it.setBackgroundColor(ContextCompat.getColor(activity, R.color.overlay))
            val params = FrameLayout.LayoutParams(MATCH_PARENT, topHeight)
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            topLayout.addView(it, params)
        }

        FrameLayout(activity).also {
            val params = FrameLayout.LayoutParams(buttonHeight, buttonHeight)
            params.gravity = Gravity.TOP or Gravity.END
            // Places the cover's button frame a padding above the header's bottom: 128 − 36 − 16 =
            // 76 dp from the top, at the end side.
            params.topMargin = (topHeight - buttonHeight - padding)
            params.marginEnd = padding
            topLayout.addView(it, params)
            backgroundButtonLayout = it
        }

        ImageButton(activity).also {
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            it.setBackgroundColor(Color.TRANSPARENT)
            it.setColorFilter(ContextCompat.getColor(it.context, R.color.gray0))
            it.setImageResource(R.drawable.ic_camera_24)
            it.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            it.setOnClickListener(CameraButtonClickListener(this))
            val params = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            params.gravity = Gravity.CENTER
            backgroundButtonLayout.addView(it, params)
            backgroundButton = it
        }

        ProgressBar(activity).also {
            it.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.gray0))
            val params = FrameLayout.LayoutParams(progressSize, progressSize)
            params.gravity = Gravity.CENTER
            backgroundButtonLayout.addView(it, params)
            backgroundProgress = it
        }

        FrameLayout(activity).also {
            // The frame is wider than the avatar by a third of the button, 72 + 12 = 84 dp, so the
            // round button at its bottom end overlaps the avatar's edge. The top margin of
            // coverHeight puts the avatar's upper half over the cover.
            val params = LinearLayout.LayoutParams(avatarSize + (buttonHeight / 3), WRAP_CONTENT)
            params.gravity = Gravity.TOP or Gravity.START
            params.topMargin = coverHeight
            // topLayout wraps its content, so this margin is what separates the avatar from the
            // first input.
            params.bottomMargin = UIUtils.dpToPxRounded(32)
            params.marginStart = padding
            params.marginEnd = padding
            topLayout.addView(it, params)
            avatarLayout = it
        }

        BasicAvatar(activity).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            it.setImageUrl(null)
            it.setLetter(null)
            it.setOnClickListener(AvatarClickListener(this))
            val params = LinearLayout.LayoutParams(avatarSize, avatarSize)
            params.gravity = Gravity.CENTER
            avatarLayout.addView(it, params)
            avatar = it
        }

        // A circle behind the avatar's camera icon: the corner radius is half of a square side,
        // and both listed states use the feed background colour, so the fill does not change with
        // state.
        FrameLayout(activity).also {
                val drawable = GradientDrawable().also { gradientDrawable ->
                gradientDrawable.cornerRadius = (buttonHeight / 2).toFloat()
                gradientDrawable.color = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_activated), intArrayOf(android.R.attr.state_enabled)),
                    intArrayOf(background, background)
                )
                // A 1-pixel border in the inactive border colour outlines the circle against the
                // avatar.
                gradientDrawable.setStroke(1, ContextCompat.getColor(it.context, R.color.inactiveBorder))
            }
            it.background = drawable
            val params = FrameLayout.LayoutParams(buttonHeight, buttonHeight)
            params.gravity = Gravity.BOTTOM or Gravity.END
            avatarLayout.addView(it, params)
            avatarButtonLayout = it
        }

        ImageButton(activity).also {
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            it.setBackgroundColor(Color.TRANSPARENT)
            it.setImageResource(R.drawable.ic_camera_24)
            it.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            it.setOnClickListener(AvatarButtonClickListener(this))
            val params = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            params.gravity = Gravity.CENTER
            avatarButtonLayout.addView(it, params)
            avatarButton = it
        }

        ProgressBar(activity).also {
            it.indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.primary))
            val params = FrameLayout.LayoutParams(progressSize, progressSize)
            params.gravity = Gravity.CENTER
            avatarButtonLayout.addView(it, params)
            avatarProgress = it
        }

        InputView(activity).also {
            // viewId is the key render compares with InputError and InputNext effect ids; the
            // other inputs follow the same pattern with their own key strings.
            it.viewId = R.string.key_full_name
            it.setHint(it.context.getString(R.string.full_name))
            it.setInputType(it.context.getString(R.string.key_name))
            it.setReturnType(it.context.getString(R.string.key_next))
            it.setIconLeft(R.drawable.ic_account_circle_24)
            val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            params.gravity = Gravity.START
            params.bottomMargin = inputSpace
            params.marginStart = padding
            params.marginEnd = padding
            contentLayout.addView(it, params)
            inputFullName = it
        }

        InputView(activity).also {
                it.viewId = R.string.key_username
                it.setHint(it.context.getString(R.string.username))
                it.setInputType(it.context.getString(R.string.key_username))
                it.setReturnType(it.context.getString(R.string.key_next))
                it.setIconLeft(R.drawable.ic_person_outline_24)
                val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                params.gravity = Gravity.START
                params.bottomMargin = inputSpace
                params.marginStart = padding
                params.marginEnd = padding
                contentLayout.addView(it, params)
                inputUsername = it
            }
        InputView(activity).also {
                it.viewId = R.string.key_bio
                // The bio field is the only one given three lines and the multi-line input type.
                it.lines = 3
                it.setHint(it.context.getString(R.string.bio))
                it.setInputType(it.context.getString(R.string.key_multi_line))
                it.setReturnType(it.context.getString(R.string.key_next))
                it.setIconLeft(R.drawable.ic_info_24)
                val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                params.gravity = Gravity.START
                params.bottomMargin = inputSpace
                params.marginStart = padding
                params.marginEnd = padding
                contentLayout.addView(it, params)
                inputBio = it
            }

        InputView(activity).also {
                it.viewId = R.string.key_location
                it.setHint(it.context.getString(R.string.location))
                it.setInputType(it.context.getString(R.string.key_text))
                it.setReturnType(it.context.getString(R.string.key_next))
                it.setIconLeft(R.drawable.ic_location_24)
                val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                params.gravity = Gravity.START
                params.bottomMargin = inputSpace
                params.marginStart = padding
                params.marginEnd = padding
                contentLayout.addView(it, params)
                inputLocation = it
            }

        InputView(activity).also {
                it.viewId = R.string.key_url
                it.setHint(it.context.getString(R.string.website))
                it.setInputType(it.context.getString(R.string.key_url))
                // Unlike the four fields above, the last field uses the done return type instead
                // of next.
                it.setReturnType(it.context.getString(R.string.key_done))
                it.setIconLeft(R.drawable.ic_link_24)
                val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                params.gravity = Gravity.START
                params.bottomMargin = inputSpace
                params.marginStart = padding
                params.marginEnd = padding
                contentLayout.addView(it, params)
                inputLink = it
            }

            // Spacer at the end of the scroll content
            View(activity).also {
                it.setBackgroundColor(Color.TRANSPARENT)
                // The spacer is taller than the header block, 128 + 72 + 8 × 10 = 280 dp, so the
                // last inputs can scroll well past the header.
                contentLayout.addView(it, LinearLayout.LayoutParams(MATCH_PARENT, topHeight + avatarSize + (inputSpace * 8)))
            }

            // Added to scrollLayout, not contentLayout, so the button stays below the scroll view
            // rather than scrolling with the form.
            BasicButton(activity).also {
                it.setType("primary")
                it.setText(R.string.update)
                it.setFont(R.font.avenir_heavy, 14f)
                it.setOnClickListener(UpdateClickListener(this))
                val params = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                params.gravity = Gravity.START
                params.marginStart = padding
                params.marginEnd = padding
                params.bottomMargin = padding
                scrollLayout.addView(it, params)
                updateButton = it
            }

        // Transparent at first; setHeaderAlpha and applyHeaderStyle change its background, divider
        // and tint as the page scrolls.
        NavView(activity).also {
            it.setBackgroundColor(Color.TRANSPARENT)
            it.setTitle(R.string.edit_profile)
            it.setAvatar(null)
            it.setDivider(false)
            it.setIconLeft(R.drawable.ic_arrow_back_24)
            val params = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            params.gravity = Gravity.TOP
            mainLayout.addView(it, params)
            navView = it
        }

        activity.setContentView(mainLayout)

        // The fade spans one nav height ending at revealThreshold: 128 − 60 = 68 dp, so the header
        // starts to appear at 8 dp of scroll and is opaque at 68 dp.
        val navHeight = UIUtils.dpToPxRounded(60)
        val revealThreshold = topHeight - navHeight
        scrollView.viewTreeObserver.addOnScrollChangedListener(
            HeaderScrollListener(this, navHeight, revealThreshold)
        )
        // Matches the header to scroll position zero before the first scroll event: light icons,
        // fully transparent bar.
        applyHeaderStyle(true)
        setHeaderAlpha(0f)

        // Each input gets its own enabled connection to the presenter through InputActionMapper.
        binders.connect(BinderConnection(inputFullName, profileModel, InputActionMapper).also { it.enabled = true })
        binders.connect(BinderConnection(inputUsername, profileModel, InputActionMapper).also { it.enabled = true })
        binders.connect(BinderConnection(inputBio, profileModel, InputActionMapper).also { it.enabled = true })
        binders.connect(BinderConnection(inputLocation, profileModel, InputActionMapper).also { it.enabled = true })
        binders.connect(BinderConnection(inputLink, profileModel, InputActionMapper).also { it.enabled = true })
        binders.connect(BinderConnection(navView, this, intercept = true))
        // These two connections pair the presenter and this page in each direction: presenter to
        // page, and page to presenter through FormIntentMapper.
        binders.connect(BinderConnection(profileModel, this))
        binders.connect(BinderConnection(this, profileModel, FormIntentMapper).also { it.enabled = true })

        stateSubject.produce(Action.Back)
    }

    /**
     * Unregisters the launchers, drops all connections, then destroys the relay and the presenter;
     * after this, no listener or result should produce into stateSubject.
     */
    override fun onDestroy() {
        cameraLauncher.unregister()
        galleryLauncher.unregister()
        binders.disconnectAll()
        stateSubject.destroy()
        profileModel.destroy()
    }

    /**
     * Only the first grant result is checked. An empty array counts as a denial and shows the
     * matching dialog, and request codes other than the two shown are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            1000 -> {
                if (grantResults?.isNotEmpty() == true && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                } else {
                    CenterDialog.factory.create(activity, AppContext.appName, getString(R.string.storage_permission_denied), null)
                }
            }
            1001 -> {
                if (grantResults?.isNotEmpty() == true && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    CenterDialog.factory.create(activity, AppContext.appName, getString(R.string.camera_permission_denied), null)
                }
            }
        }
    }

    /**
     * The images directory is created on every call because the FileProvider URI must point inside
     * it. The fixed file name means each capture overwrites the previous one, which is also the
     * path CameraResultListener reads.
     */
    fun openCamera() {
        val file = File(activity.filesDir, getString(R.string.key_images))
        file.mkdirs()
        cameraFile = File(file, getString(R.string.key_camera_file))

        try {
            val uri = FileProvider.getUriForFile(activity, getString(R.string.app_provider), cameraFile)
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also {
                // These flags let the camera app write its picture to the content URI it is
                // handed.
                it.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                it.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                cameraLauncher.launch(it)
            }
        } catch (e: ActivityNotFoundException) {
            // Only the case of no camera app is caught here; the user gets a snackbar instead of a
            // crash.
            UIUtils.showSnackbar(mainLayout, getString(R.string.unable_to_camera))
        }
    }

    /**
     * Wraps ACTION_PICK in a chooser, and the gallery result listener takes the chosen URI from
     * the returned intent's data.
     */
    fun openGallery() {
        try {
            Intent(Intent.ACTION_PICK).also {
                it.type = getString(R.string.key_mime_image_)
                galleryLauncher.launch(Intent.createChooser(it, getString(R.string.select_photo)))
            }
        } catch (e: ActivityNotFoundException) {
            UIUtils.showSnackbar(mainLayout, getString(R.string.unable_to_gallery))
        }
    }

    /**
     * Scales the background colour's alpha by the given fraction: 0.5 gives (255 × 0.5).toInt() =
     * 127. The divider appears only at full opacity.
     */
    fun setHeaderAlpha(alpha: Float) {
        val color = ColorUtils.setAlphaComponent(
            ContextCompat.getColor(activity, R.color.background),
            (255f * alpha).toInt()
        )
        navView.setDivider(alpha >= 1f)
        navView.setBackgroundColor(color)
    }

    /**
     * The light gray0 tint suits the transparent header over the cover; the title colour is used
     * once the bar is opaque.
     */
    fun applyHeaderStyle(transparent: Boolean) {
        val iconColor = if (transparent) {
            ContextCompat.getColor(activity, R.color.gray0)
        } else {
            ContextCompat.getColor(activity, R.color.title)
        }
        navView.setTitleColor(iconColor)
        navView.setIconLeftColor(iconColor)
    }

    /**
     * Returns true unconditionally; the activity is finished only in render's Back and Dismiss
     * branches.
     */
    override fun onBackPressed(): Boolean {
        stateSubject.produce(Action.Load)
        return true
    }

    override fun subscribe(observer: Observer<Action>) {
        stateSubject.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<Action>) {
        stateSubject.unsubscribe(observer)
    }

    /**
     * Handles only String results; the view model case is posted separately by consume.
     */
    private class ResultPoster(
        private val value: Any?,
        private val controller: EditProfilePage
    ) : Runnable {
        override fun run() {
            if (value is String) {
                UIUtils.showSnackbar(controller.mainLayout, value)
            }
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled capture, produces nothing.
     */
    private class CameraResultListener(private val controller: EditProfilePage) : ActivityResultCallback<ActivityResult> {
        override fun onActivityResult(result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                // cameraFile names the one fixed capture file, so a page made again while the
                // camera was open finds it too. The image type is read when the result arrives,
                // not when the picker was opened.
                controller.stateSubject.produce(Action.UploadImage(controller.pickerMode, Uri.fromFile(controller.cameraFile)))
            }
        }
    }

    /**
     * A missing intent or URI is dropped silently; otherwise the URI is uploaded under the current
     * pickerMode.
     */
    private class GalleryResultListener(private val controller: EditProfilePage) : ActivityResultCallback<ActivityResult> {
        override fun onActivityResult(result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.data?.let { controller.stateSubject.produce(Action.UploadImage(controller.pickerMode, it)) }
            }
        }
    }

    /**
     * Runs on every scroll of the page's scroll view and drives the cover parallax and the header
     * fade from one scroll value.
     */
    private class HeaderScrollListener(
        private val controller: EditProfilePage,
        private val navHeight: Int,
        private val revealThreshold: Int
    ) : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            // A negative scroll value is clamped to 0 so the parallax and fade never run
            // backwards.
            val top = controller.scrollView.scrollY.coerceAtLeast(0)
            // The cover moves down at half the scroll speed, so it appears to scroll up at half
            // speed.
            controller.backgroundImage.translationY = top / 2f
            // Fade the header in over the last nav-bar height before the threshold
            val progress = (top - (revealThreshold - navHeight)).coerceIn(0, navHeight).toFloat() / navHeight.toFloat()
            controller.setHeaderAlpha(progress)
            // The switch to dark icons happens at the same threshold where the alpha reaches 1.
            controller.applyHeaderStyle(top < revealThreshold)
        }
    }

    /**
     * A tap on the avatar picture sets the avatar type before asking the presenter to select a
     * photo.
     */
    private class AvatarClickListener(private val controller: EditProfilePage) : View.OnClickListener {
        override fun onClick(v: View?) {
            controller.pickerMode = ImageType.avatar
            controller.stateSubject.produce(Action.SelectPhoto(controller.pickerMode))
        }
    }

    /**
     * Leaves pickerMode untouched; showPhotoActions sets it from the effect's type if the
     * presenter answers with a SelectPhoto effect.
     */
    private class AvatarButtonClickListener(private val controller: EditProfilePage) : View.OnClickListener {
        override fun onClick(v: View?) {
            controller.stateSubject.produce(Action.SelectPhoto(ImageType.avatar))
        }
    }

    private class BackButtonClickListener(private val controller: EditProfilePage) : View.OnClickListener {
        override fun onClick(v: View?) {
            controller.stateSubject.produce(Action.Back)
        }
    }

    /**
     * Shared by the cover image and the cover's camera button, so both set the background type
     * first.
     */
    private class CameraButtonClickListener(private val controller: EditProfilePage) : View.OnClickListener {
        override fun onClick(v: View?) {
            controller.pickerMode = ImageType.background
            controller.stateSubject.produce(Action.SelectPhoto(controller.pickerMode))
        }
    }

    /**
     * Sends the form for submission; the update button's spinner then follows state.isPosting in
     * render.
     */
    private class UpdateClickListener(private val controller: EditProfilePage) : View.OnClickListener {
        override fun onClick(v: View?) {
            controller.stateSubject.produce(Action.Submit)
        }
    }
}
