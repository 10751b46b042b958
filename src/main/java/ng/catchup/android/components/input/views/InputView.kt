/*
 * Builds a reusable text input widget. It inflates a layout holding an EditText, a left icon, a
 * right-side slot (button or progress bar) and an error line, then sets keyboard type, filters and
 * IME action from XML attributes or setters. The constructors must run setupModel before setupView
 * and setupIntent last: setupModel fills the fields, setupView applies them to the views, and
 * setupIntent attaches listeners to the views found there. User actions go through sendEvent,
 * which stamps viewId and pushes the event to subscribers. The flags focused and hasError drive
 * update(), and leftIcon, lines and the right slot's visibility drive updatePadding.
 */
package ng.catchup.android.components.input.views

import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.events.IntentRelay
import app.prompt.AppContext
import app.prompt.Styleables
import app.prompt.Styleables.BasicInput_inputHint
import app.prompt.Styleables.BasicInput_inputType
import app.prompt.Styleables.BasicInput_leftIcon
import app.prompt.Styleables.BasicInput_length
import app.prompt.Styleables.BasicInput_regex
import app.prompt.Styleables.BasicInput_returnType
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.roundToInt
import ng.catchup.android.R
import ng.catchup.android.components.input.intent.InputAction
import ng.catchup.android.components.input.intent.InputIntent
import ng.catchup.android.utils.UIUtils

class InputView : FrameLayout, EventConsumer, EventSource<InputAction> {

    /**
     * Copied onto every outgoing event by sendEvent, so one observer shared by several inputs can
     * tell them apart; stays 0 until a caller assigns it.
     */
    var viewId = 0

    /**
     * Fans out InputAction events to observers added through subscribe; destroy() tears it down.
     */
    private val events = IntentRelay<InputAction>()
    private lateinit var layoutMain: View
    private lateinit var progressBar: ProgressBar
    private lateinit var buttonRight: ImageButton
    private lateinit var input: EditText
    private lateinit var textError: TextView
    private lateinit var imageLeft: ImageView
    private lateinit var layoutRight: FrameLayout

    /**
     * Changed only by the focus listener. hasFocus() returns this value instead of the framework's
     * own focus state.
     */
    private var focused: Boolean = false
    private var showPassword = false
    /**
     * Set by setError and cleared by the next text edit or by setText with a different value.
     * update() reads it to choose the border, text color and error visibility.
     */
    private var hasError: Boolean = false

    /**
     * Compared by the isX properties against string resource keys, so a mode is chosen only when
     * it equals one of those strings exactly.
     */
    private var inputType: String? = null
    private var returnType: String? = null
    private var hint: String? = null
    private var regex: String? = null
    /**
     * Maximum character count for the LengthFilter; 0 or less means no limit. When a setupX method
     * assigns it, it takes effect only once setFilter runs, which setupView does right after
     * setInputType.
     */
    private var length: Int = 0
    private var leftIcon: Int = 0
    private var rightIcon: Int = 0

    /**
     * When true, clearing a search field with the right button also hides the soft keyboard and
     * drops focus.
     */
    var resignOnClear = false

    var lines: Int = 1
        set(lines) {
            field = lines

            input.setLines(lines)

            // Only counts above 1 change the layout; setting 1 afterwards just calls setLines and
            // keeps the gravity, height and icon placement from an earlier multi-line value.
            if (field > 1) {

                input.gravity = Gravity.TOP or Gravity.START
                val lineSpacingPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    16f,
                    Resources.getSystem().displayMetrics
                ).toInt()
                // The line count plus one, times 16sp. For example, with 16sp equal to 32 px and
                // lines = 3, this is 32 × 4 = 128 px, and the height adds
                // UIUtils.dpToPxRounded(32) to that.
                val lineSpacingPadding =
                    lineSpacingPx * (field + 1) // extra space for multiple lines

                input.layoutParams.height = lineSpacingPadding + UIUtils.dpToPxRounded(32)

                val frame = imageLeft.layoutParams
                // Gravity and margin exist only on FrameLayout params; with any other params type
                // the icon alignment is skipped.
                val params = if (frame is FrameLayout.LayoutParams) frame else null

                params?.gravity = Gravity.TOP or Gravity.START
                params?.topMargin = UIUtils.dpToPxRounded(16)
                // Once lines is above 1, updatePadding adds 12dp of top and bottom padding.
                updatePadding() // padding depends on the line count
            }
        }

    /**
     * No XML attributes here, so setupModel(null) changes nothing and setupView works from the
     * field defaults.
     */
    constructor(context: Context) : super(context) {
        setupView()
        setupModel(null)
        setupIntent()
    }

    /**
     * setupView reads inputType, returnType, hint, regex, length and leftIcon from fields, so the
     * attributes must be loaded first.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupModel(attrs)
        setupView()
        setupIntent()
    }

    /**
     * setText("") fires the TextWatcher first, so subscribers receive Changed("") before Cleared.
     */
    private fun clearInput() {
        input.setText("")
        showClear(false)

        sendEvent(InputAction.Cleared)
    }

    /**
     * What the right button does depends on the mode: search clears the text and password toggles
     * masking. In every other mode, including a username check or a custom icon, a click does
     * nothing.
     */
    private fun handleRightClick() {
        if (isSearch) {
            clearInput()
            if (resignOnClear) {
                val inputManager = input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(input.windowToken, 0)
                input.clearFocus()
            }
        }
        else if (isPassword) {
            togglePasswordIcon()
        }
    }

    private fun setupIntent() {
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            // Keeps the right-side icon in step with the content, drops the error state on the
            // first edit, and then reports the full current text.
            override fun afterTextChanged(editable: Editable) {

                if (isPassword)
                    updatePasswordIcon()
                else if (isSearch)
                    updateClearIcon()

                if (hasError) {
                    hasError = false
                    update()
                }

                sendEvent(InputAction.Changed(text()))
            }
        })

        // Every editor action is forwarded as Next with its raw id. Returning true marks it
        // handled, so the IME's default behaviour for that action does not run.
        input.setOnEditorActionListener { _, actionId, _ ->
            sendEvent(InputAction.Next(actionId))
            true
        }

        input.setOnFocusChangeListener { v, hasFocus ->
            if (focused != hasFocus) {
                focused = hasFocus
                update()
                sendEvent(InputAction.Focus(hasFocus))
            }
        }

        buttonRight.setOnClickListener(::onRightButtonClick)
    }

    private fun onRightButtonClick(v: View) {
        handleRightClick()
    }

    /**
     * Only fills fields and touches no views, which is why it can run before setupView. Unset
     * strings read as null, and an unset length or icon reads as 0.
     */
    private fun setupModel(attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context
                .obtainStyledAttributes(attrs, Styleables.BasicInput, 0, 0)

            inputType = array.getString(BasicInput_inputType)
            returnType = array.getString(BasicInput_returnType)
            hint = array.getString(BasicInput_inputHint)
            regex = array.getString(BasicInput_regex)
            length = array.getInt(BasicInput_length, 0)
            leftIcon = array.getResourceId(BasicInput_leftIcon, 0)

            // A TypedArray has to be recycled after reading; it is not used after this line.
            array.recycle()
        }
    }

    /**
     * Each setupX sets the keyboard type flags for one mode. The ones that assign length rely on a
     * later setFilter call to install it.
     */
    private fun setupMultiLine() {
        length = 100
        input.setInputType(InputType.TYPE_CLASS_TEXT or
            InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE or
            InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        input.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
    }

    private fun setupName() {
        length = 50
        input.setInputType(InputType.TYPE_CLASS_TEXT
                or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        input.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
    }

    private fun setupPassword() {
        input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        input.transformationMethod = PasswordTransformationMethod()
        input.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
        // Shows the eye toggle only once the field has non-blank text.
        updatePasswordIcon()
    }

    private fun setupSearch() {
        input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        setIconLeft(R.drawable.ic_search_24)
        // Takes effect only if the literal "search" equals the key_search string resource, since
        // setReturnType compares against those resources.
        setReturnType("search")
        updateClearIcon()
    }

    private fun setupText() {
        length = 100
        input.setInputType(InputType.TYPE_CLASS_TEXT
                or InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE)
        input.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
    }

    private fun setupUrl() {
        length = 100
        input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
        input.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
    }

    private fun setupUsername() {
        // Each inserted chunk must consist only of letters, digits or underscores, and the total
        // is capped at 32 characters. The visible-password variation keeps the text unmasked.
        setFilter("[a-zA-Z0-9_]+", 32)
        input.setInputType(InputType.TYPE_CLASS_TEXT
                            or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
        input.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
    }

    private fun setupView() {
        // Main layout
        layoutMain = LayoutInflater.from(context).inflate(R.layout.component_basic_input, this, false)
        val param = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        param.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        addView(layoutMain, param)

        // Images
        imageLeft = layoutMain.findViewById(R.id.imageLeft)

        // Input
        input = layoutMain.findViewById(R.id.textInput)
        input.typeface = ResourcesCompat.getFont(input.context, R.font.avenir_medium)
        input.isFocusable = true

        // Icon right
        layoutRight = layoutMain.findViewById(R.id.layoutRight)
        buttonRight = layoutMain.findViewById(R.id.buttonRight)

        // Progress bar
        progressBar = layoutMain.findViewById(R.id.progressBar)

        // Error
        textError = layoutMain.findViewById(R.id.textError)

        // First UI update
        progressBar.visibility = View.GONE
        // The right slot starts hidden; setInputType may then reveal it from the current text.
        // setIconRight(rightIcon) runs last and, with the default 0, hides it again.
        buttonRight.visibility = View.GONE
        layoutRight.visibility = View.GONE
        // Must come before setFilter, because setupX methods may change length, and setFilter then
        // installs whatever regex and length now hold.
        setInputType(inputType)
        setReturnType(returnType)
        setHint(hint)
        setFilter(regex, length)
        setIconLeft(leftIcon)
        setIconRight(rightIcon)

        // INVISIBLE, not GONE, keeps the error line's space reserved, so showing an error does not
        // shift the layout.
        textError.visibility = View.INVISIBLE

        updatePadding()

        update()
    }

    /**
     * Shows the check mark next to the input
     * @param available if true, show the check; else hide it
     */
    private fun showCheck(available: Boolean) {
        buttonRight.setImageResource(R.drawable.ic_check_24)
        // Only setCheck calls this, and only in username mode.
        buttonRight.visibility = if (available) View.VISIBLE else View.GONE
        progressBar.visibility = View.GONE
        layoutRight.visibility = if (available) View.VISIBLE else View.GONE
        updatePadding()
    }

    private fun showClear(available: Boolean) {
        buttonRight.setImageResource(R.drawable.ic_cancel_16)
        buttonRight.alpha = 0.5f
        buttonRight.visibility = if (available) View.VISIBLE else View.GONE
        progressBar.visibility = View.GONE
        layoutRight.visibility = if (available) View.VISIBLE else View.GONE

        updatePadding()
    }

    private fun togglePasswordIcon() {
        showPassword = !showPassword
        updatePasswordIcon()

        sendEvent(InputAction.PasswordVisibility(showPassword))
    }

    /**
     * Error wins over focus, so a focused field with an error shows the error border.
     */
    private fun update() {
        // input border
        input.setBackgroundResource(
            if (hasError) R.drawable.input_border_error
            else if (focused) R.drawable.input_border_active
            else R.drawable.input_border_inactive
        )

        // text color
        input.setTextColor(
            ContextCompat.getColor(
                context,
                if (hasError) R.color.error else R.color.input
            )
        )

        // error
        textError.visibility = if (hasError) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Converts dp to px as densityDpi / 160. At 480 dpi (factor 3), 16dp is 48 px, so a left icon
     * gives 48 + 72 = 120 px left, a visible right slot gives 48 + 108 = 156 px right, and
     * multi-line gives 36 px top and bottom.
     */
    private fun updatePadding() {

        val linesPadding = if (lines > 1) {
            (12 * (Resources.getSystem().displayMetrics.densityDpi / 160f)).roundToInt()
        } else {
            0
        }

        val dp16 = (16 * (Resources.getSystem().displayMetrics.densityDpi / 160f)).toInt()
        val iconLeftPadding = when (leftIcon) {
            0 -> 0
            else -> (24 * (Resources.getSystem().displayMetrics.densityDpi / 160f)).toInt()
        }

        // Follows the slot's current visibility, so every method that toggles layoutRight calls
        // this afterwards.
        val iconRightPadding = when (layoutRight.visibility) {
            View.VISIBLE -> (36 * (Resources.getSystem().displayMetrics.densityDpi / 160f)).toInt()
            else -> 0
        }

        input.setPadding(dp16 + iconLeftPadding, linesPadding, dp16 + iconRightPadding, linesPadding)
    }

    private fun updatePasswordIcon() {
        // Trimmed, so text made only of whitespace hides the toggle just like empty text.
        val text = getText()?.trim() ?: ""

        layoutRight.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        buttonRight.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE

        // Replacing the transformation method can move the cursor, so the selection is saved and
        // restored around it.
        val start = input.selectionStart  // record cursor position
        val end = input.selectionEnd

        val transformation = if (showPassword) {
            buttonRight.setImageResource(R.drawable.ic_visibility_off_16)
            HideReturnsTransformationMethod.getInstance()
        }
        else {
            buttonRight.setImageResource(R.drawable.ic_visibility_16)
            PasswordTransformationMethod.getInstance()
        }

        input.transformationMethod = transformation
        input.setSelection(start, end)  // set cursor position

        updatePadding()
    }

    /**
     * The progress bar and the right button share one slot, so showing progress hides the button.
     */
    private fun updateProgress(available: Boolean) {
        if (available) {
            layoutRight.visibility = View.VISIBLE
            buttonRight.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
        } else {
            layoutRight.visibility = View.GONE
            buttonRight.visibility = View.GONE
            progressBar.visibility = View.GONE
        }

        updatePadding()
    }

    // API
    fun destroy() {
        events.destroy()
    }

    fun getEditText(): EditText = input

    /**
     * Returns the flag kept by the focus listener rather than the View's own focus state.
     */
    override fun hasFocus(): Boolean {
        return focused
    }

    fun resign() {
        input.clearFocus()
        val inputManager = input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(input.windowToken, 0)
    }

    /**
     * Ignored unless the field is in username mode.
     */
    fun setCheck(available: Boolean) {
        if (isUsername) showCheck(available)
    }

    fun setError(errorId: Int) {
        setError(context.getString(errorId))
    }

    /**
     * Replaces every filter on the EditText, length first and then regex. setFilter(null, 0)
     * removes them all.
     */
    fun setFilter(aRegex: String?, aLength: Int) {
        regex = aRegex
        length = aLength

        val filters = arrayListOf<InputFilter>()
        if (length > 0) filters.add(InputFilter.LengthFilter(length))
        if (regex != null) filters.add(BasicInputRegExFilter(regex!!))

        input.filters = filters.toTypedArray()
    }

    fun setFocus() {
        // Focus and the keyboard request happen 250 ms later, on the EditText's message queue.
        input.postDelayed({
            focusAndShowKeyboard(this)
        }, 250)
    }

    fun setHint(aHint: String?) {
        input.hint = aHint
    }

    /**
     * Stores the id even when it is 0, so updatePadding drops the left inset; only positive ids
     * show the image.
     */
    fun setIconLeft(resId: Int) {
        leftIcon = resId

        if (resId > 0) {
            imageLeft.setImageResource(resId)
            imageLeft.visibility = View.VISIBLE
            imageLeft.alpha = 0.5f
        }
        else {
            imageLeft.visibility = View.GONE
        }

        updatePadding()
    }

    /**
     * Overwrites whatever check, clear or eye icon the slot held. Clicks still go to
     * handleRightClick, which acts only in search or password mode.
     */
    fun setIconRight(resId: Int) {
        rightIcon = resId

        if (resId > 0) {
            buttonRight.setImageResource(resId)
            layoutRight.visibility = View.VISIBLE
            buttonRight.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }
        else {
            layoutRight.visibility = View.GONE
            buttonRight.visibility = View.GONE
        }

        updatePadding()
    }
    /**
     * The first matching mode wins. A null or unknown value changes the EditText in no way and
     * only records inputType.
     */
    fun setInputType(value: String?) {
        inputType = value

        if (isEmail) {
            setupEmail()
        }
        else if (isName){
            setupName()
        }
        else if (isText) {
            setupText()
        }
        else if (isMultiLine) {
            setupMultiLine()
        }
        else if (isUrl) {
            setupUrl()
        }
        else if (isUsername) {
            setupUsername()
        }
        else if (isSearch) {
            setupSearch()
        }
        else if (isPassword) {
            setupPassword()
        }
    }

    /**
     * In search mode, turning progress off restores the clear icon when there is text, instead of
     * just hiding the slot.
     */
    fun setProgress(available: Boolean) {
        if (available) {
            updateProgress(available)
        }
        else {
            if (isSearch) {
                updateClearIcon()
            }
            else {
                updateProgress(available)
            }
        }
    }

    /**
     * Compared against resource keys; null or an unmatched value leaves the current IME action and
     * label as they were.
     */
    fun setReturnType(value: String?) {

        val ctx = context
        if (value == ctx.getString(R.string.key_next)) {
            input.setImeActionLabel(ctx.getString(R.string.next).uppercase(Locale.getDefault()), EditorInfo.IME_ACTION_NEXT)
            input.imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        else if (value == ctx.getString(R.string.key_done)) {
            input.setImeActionLabel(ctx.getString(R.string.done).uppercase(Locale.getDefault()), EditorInfo.IME_ACTION_DONE)
            input.imeOptions = EditorInfo.IME_ACTION_DONE
        }
        else if (value == ctx.getString(R.string.key_search)) {
            input.setImeActionLabel(ctx.getString(R.string.search).uppercase(Locale.getDefault()), EditorInfo.IME_ACTION_SEARCH)
            input.imeOptions = EditorInfo.IME_ACTION_SEARCH
        }
    }

    /**
     * Returns a non-null String, unlike getText(), which keeps the nullable form.
     */
    fun text(): String {
        return input.text.toString()
    }

    fun getText(): String? {
        return input.text?.toString()
    }

    fun setText(value: String?) {

        val currentValue = getText()
        // Skipping equal values avoids a TextWatcher pass, a Changed event and a cursor reset.
        if (currentValue != value) {
            input.setText(value)

            if (hasError) {
                hasError = false
                update()
            }
        }
    }

    /**
     * The error stays shown until the text next changes.
     */
    fun setError(value: String?) {

        textError.text = value
        hasError = true
        update()
    }

    // Input type detection

    private val isEmail: Boolean get() {
        return context.getString(R.string.key_email) == inputType
    }

    private val isMultiLine: Boolean get() {
        return context.getString(R.string.key_multi_line) == inputType
    }

    private val isName: Boolean get() {
        return context.getString(R.string.key_name) == inputType
    }

    val isPassword: Boolean get() {
        return context.getString(R.string.key_password) == inputType
    }

    val isSearch: Boolean get() {
        return context.getString(R.string.key_search) == inputType
    }

    private val isText: Boolean get() {
        return context.getString(R.string.key_text) == inputType
    }

    private val isUrl: Boolean get() {
        return context.getString(R.string.key_url) == inputType
    }

    private val isUsername: Boolean get() {
        return context.getString(R.string.key_username) == inputType
    }

    // Internal methods

    private fun sendEvent(event: InputAction) {
        // The id is written into the event object itself before it is produced.
        event.id = viewId
        events.produce(event)
    }

    private fun setupEmail() {
        input.setInputType(
            InputType.TYPE_CLASS_TEXT or
            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
    }

    private fun updateClearIcon() {

        val value = getText()

        showClear(value?.isNotEmpty() ?: false)
    }

    // Inner
    inner class BasicInputRegExFilter(aRegEx: String) : InputFilter {
        private val rePattern: Pattern = Pattern.compile(aRegEx)

        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {

            if (source != null && !rePattern.matcher(source).matches()) {
                return ""
            }

            return null
        }
    }

    // EventConsumer
    override fun consume(event: Any?) {
        // Work is handed to AppContext.post rather than run inline. Only LeftIcon and RightIcon
        // intents are acted on, and any other event is ignored.
        AppContext.post {
            when (event) {
                is InputIntent.LeftIcon -> setIconLeft(event.icon)
                is InputIntent.RightIcon -> setIconRight(event.icon)
            }
        }
    }

    // EventSource
    override fun subscribe(observer: Observer<InputAction>) {
        events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<InputAction>) {
        events.unsubscribe(observer)
    }


    companion object {
        /**
         * Requests focus before asking for the keyboard. SHOW_FORCED asks the input method to show
         * even without an explicit user tap.
         */
        private fun focusAndShowKeyboard(aView: InputView) {
            aView.input.requestFocus()
            val imm = aView.input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(aView.input, InputMethodManager.SHOW_FORCED)
        }
    }
}
