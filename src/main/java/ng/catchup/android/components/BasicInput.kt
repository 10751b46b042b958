/*
 * A composite text field that inflates a layout holding a left icon, an edit text, a right-hand
 * button or progress area and an error label, and sets it up from XML attributes or setters. The
 * constructors copy attribute values into fields, then initialize() inflates the views, registers
 * this object as the edit text's focus, text and editor-action listener, and applies input type,
 * return type, filters, padding and look. Focus changes, edits and setError write the shared
 * hasFocus and hasError flags, and update() repaints border, text colour and error label from
 * them. The inputType string, compared against string resources, picks email, username, search or
 * password behaviour for keyboard setup, the right-hand button and validate().
 */
package ng.catchup.android.components

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.Patterns
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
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
import app.prompt.Styleables
import ng.catchup.android.R
import java.util.Locale
import java.util.regex.Pattern

class BasicInput : FrameLayout, View.OnFocusChangeListener, View.OnClickListener, TextWatcher,
    TextView.OnEditorActionListener {
    /**
     * Fired by this view: onInputChanged after every text change, onInputClear when the search
     * clear button is tapped, and onInputNext on the keyboard's next or done action.
     */
    interface OnInputListener {
        fun onInputChanged(input: BasicInput)

        fun onInputClear(input: BasicInput)

        fun onInputNext(input: BasicInput)
    }

    // drops any inserted text that does not fully match the pattern
    inner class BasicInputRegExFilter(regex: String) : InputFilter {
        var pattern: Pattern = Pattern.compile(regex)

        /**
         * The whole source is matched and start and end are ignored, so the pattern must accept
         * each inserted chunk on its own; with "[0-9]+" typing "7" passes but pasting "7a" is
         * dropped. Returning null keeps the source as is.
         */
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? = if (source != null && !pattern.matcher(source).matches()) "" else null
    }

    private var buttonRight: ImageButton? = null
    /**
     * Rebuilt by updateFilters and copied into the edit text as an array.
     */
    private var filters = ArrayList<InputFilter>()
    /**
     * Set by setError and cleared by the next text change; update() gives it priority over focus.
     */
    private var hasError = false
    /**
     * Tracks the edit text's focus; the hasFocus() override returns this instead of the framework
     * value.
     */
    private var hasFocus: Boolean = false
    private var hint: String? = null
    private var imageLeft: ImageView? = null
    private var input: EditText? = null
    /**
     * Compared with string resources by the isEmail, isPassword, isSearch and isUsername checks;
     * null or unknown values match none of them.
     */
    private var inputType: String? = null
    private var layoutMain: View? = null
    private var layoutRight: FrameLayout? = null
    private var listener: OnInputListener? = null
    private var progressBar: ProgressBar? = null
    private var returnType: String? = null
    /**
     * False means the password is masked.
     */
    private var showPassword = false
    private var textError: TextView? = null
    /**
     * Zero or less adds no length filter.
     */
    private var length = 0
    private var regex: String? = null
    /**
     * When set, the left padding widens to leave room for the icon.
     */
    private var drawableIcon: Drawable? = null

    private fun requestFocusAndShowKeyboard() {
        input?.requestFocus()

        val edit = input
        if (edit != null) {
            val thisContext = edit.context
            val imm = thisContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Asks the input method to show the keyboard for this edit text with the SHOW_FORCED
            // flag.
            imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED)
        }
    }

    /**
     * Built from code, so every attribute field keeps its default.
     */
    constructor(context: Context) : super(context) { initialize() }

    /**
     * Attributes must be read before initialize(), which uses hint, inputType, returnType, regex,
     * length and drawableIcon.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {

        var attribute = context.obtainStyledAttributes(attributeSet, Styleables.BasicInput, 0, 0)

        inputType = attribute.getString(R.styleable.basic_input_input_type)
        hint = attribute.getString(R.styleable.basic_input_input_hint)
        returnType = attribute.getString(R.styleable.basic_input_return_type)
        regex = attribute.getString(R.styleable.basic_input_input_regex)
        length = attribute.getInt(R.styleable.basic_input_input_length, 0)
        drawableIcon = attribute.getDrawable(R.styleable.basic_input_input_icon)

        // All values are already copied into fields, so the typed array can be released before
        // initialize().
        attribute.recycle()

        initialize()
    }

    override fun onFocusChange(view: View, focus: Boolean) {
        hasFocus = focus
        update()

        // For search fields, gaining focus recomputes whether the clear button is shown.
        if (isSearch() && focus) { updateClearIcon() }
    }

    override fun onClick(view: View) {
        if (view == buttonRight) {
            if (isSearch()) {

                // onInputClear runs before the text is emptied, so the listener can still read the
                // old text; setText then fires afterTextChanged, which hides the clear button and
                // reports onInputChanged with empty text.
                input?.clearFocus()

                showClear(false)

                listener?.onInputClear(this)

                input?.setText("")
            }
            else if (isPassword()) {
                togglePasswordIcon()
            }
        }
    }

    /**
     * Only next and done are handled; other actions, search included, return false so the
     * framework's default handling runs.
     */
    override fun onEditorAction(textView: TextView, id: Int, event: KeyEvent?): Boolean {

        if (id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_ACTION_DONE) {

            // dismiss keyboard
            val focus = input

            if (focus != null) {
                val thisContext = focus.context
                val imm = thisContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(focus.windowToken, 0)
            }

            listener?.onInputNext(this)

            return true
        }

        return false
    }

    override fun afterTextChanged(editable: Editable) {
        if (isPassword()) { updatePasswordIcon() }
        else if (isSearch()) { updateClearIcon() }

        // Any edit clears a shown error.
        if (hasError) {
            hasError = false
            update()
        }

        listener?.onInputChanged(this)
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        // ignore
    }

    override fun hasFocus(): Boolean {
        return hasFocus
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // ignore
    }

    fun setError(id: Int) {
        setError(context.getString(id))
    }

    /**
     * Runs the focus request after 250 ms through the edit text's message queue.
     */
    fun setFocus() {
        input?.postDelayed({ requestFocusAndShowKeyboard() }, 250)
    }

    fun setHint(id: Int) {
        // An id of zero or less removes the hint.
        input?.hint = if (id > 0) context.getString(id) else null
    }

    fun setIcon(id: Int) {
        // An id of 0 hides the whole right area; the progress bar is hidden in either case.
        layoutRight?.visibility = if (id == 0) View.GONE else View.VISIBLE

        buttonRight?.visibility = if (id == 0) View.GONE else View.VISIBLE
        progressBar?.visibility = View.GONE

        if (id != 0) {
            buttonRight?.setImageResource(id)
        }
    }

    fun setInput(text: String?) {
        input?.setText(text)

        if (hasError) {
            hasError = false
            update()
        }
    }

    /**
     * Only a recognised type changes the keyboard setup; any other value leaves the edit text's
     * current configuration.
     */
    fun setInputType(value: String?) {
        inputType = value

        if (isEmail()) {
            input?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }
        else if (isUsername()) {
            input?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            input?.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
        }
        else if (isSearch()) {
            input?.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }
        else if (isPassword()) {
            input?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

            input?.transformationMethod = PasswordTransformationMethod()
            input?.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)

            // Sets the toggle button and masking to match the current text and showPassword.
            updatePasswordIcon()
        }
    }

    fun setProgress(show: Boolean) {
        if (show) {
            layoutRight?.visibility = View.VISIBLE

            buttonRight?.visibility = View.GONE
            progressBar?.visibility = View.VISIBLE
        }
        else {
            if (isSearch()) {
                updateClearIcon()
            }
            else {
                layoutRight?.visibility = View.GONE

                buttonRight?.visibility = View.GONE
                progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * A value matching none of the key strings leaves the IME action unchanged; labels are
     * upper-cased in the default locale.
     */
    fun setReturnType(value: String?) {

        val thisContext = context

        if (value == thisContext.getString(R.string.key_next)) {
            input?.setImeActionLabel(context.getString(R.string.next).uppercase(Locale.getDefault()),
                EditorInfo.IME_ACTION_NEXT)
            input?.imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        else if (value == thisContext.getString(R.string.key_done)) {
            input?.setImeActionLabel(context.getString(R.string.done).uppercase(Locale.getDefault()),
                EditorInfo.IME_ACTION_DONE)
            input?.imeOptions = EditorInfo.IME_ACTION_DONE
        }
        else if (value == thisContext.getString(R.string.key_search)) {
            input?.setImeActionLabel(context.getString(R.string.search).uppercase(Locale.getDefault()),
                EditorInfo.IME_ACTION_SEARCH)
            input?.imeOptions = EditorInfo.IME_ACTION_SEARCH
        }
    }

    fun text(): String {
        return input?.text.toString()
    }

    /**
     * Returns the text when valid, else shows an error and returns null; search or unset types
     * always return null without an error.
     */
    fun validate(): String? {

        val value = input?.text.toString()

        if (isEmail()) {
            // Empty text gets the "zero" message; otherwise the text must match the platform email
            // pattern.
            if (value.isEmpty()) {
                setError(R.string.email_address_validation_zero)
            }
            else if (TextUtils.isEmpty(value) || !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                setError(R.string.email_address_validation_invalid)
            }
            else {
                return value
            }
        }
        else if (isUsername()) {
            // Whitespace-only text counts as empty, but the untrimmed value is what gets returned.
            if (value.trim().isNotEmpty()) {
                return value
            }
            else {
                setError(R.string.username_validation_zero)
            }
        }
        else if (isPassword()) {
            if (value.trim().isNotEmpty()) {
                return value
            }
            else {
                setError(R.string.password_validation_zero)
            }
        }

        // invalid
        return null
    }

    private fun initialize() {

        // Inflated without attaching so it can be added with explicit params: full width, wrapped
        // height, top and horizontally centred.
        layoutMain = LayoutInflater.from(context).inflate(R.layout.component_basic_input, this, false)

        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.TOP.or(Gravity.CENTER_HORIZONTAL)
        }

        addView(layoutMain, params)

        imageLeft = layoutMain?.findViewById(R.id.imageLeft)
        input = layoutMain?.findViewById(R.id.textInput)

        layoutRight = layoutMain?.findViewById(R.id.layoutRight)
        buttonRight = layoutMain?.findViewById(R.id.buttonRight)
        progressBar = layoutMain?.findViewById(R.id.progressBar)

        textError = layoutMain?.findViewById(R.id.textError)

        input?.hint = hint

        input?.onFocusChangeListener = this
        input?.addTextChangedListener(this)
        input?.setOnEditorActionListener(this)

        // Runs after the listeners are attached, so the password setup calls updatePasswordIcon on
        // the real edit text; the right area is still forced hidden just below.
        setInputType(inputType)
        setReturnType(returnType)

        progressBar?.visibility = View.GONE
        buttonRight?.visibility = View.GONE
        layoutRight?.visibility = View.GONE

        if (drawableIcon == null) {
            imageLeft?.visibility = View.GONE
        }
        else {
            imageLeft?.setImageDrawable(drawableIcon)
            imageLeft?.visibility = View.VISIBLE
            imageLeft?.alpha = 0.50f
        }

        buttonRight?.setOnClickListener(this)

        // INVISIBLE keeps the label's space, so showing an error does not shift the layout.
        textError?.visibility = View.INVISIBLE

        updatePadding()
        updateFilters()
        update()
    }

    /**
     * Each check looks up the string resource on every call.
     */
    private fun isEmail(): Boolean {
        return context.getString(R.string.key_email) == inputType
    }

    private fun isPassword(): Boolean {
        return context.getString(R.string.key_password) == inputType
    }

    private fun isSearch(): Boolean {
        return context.getString(R.string.key_search) == inputType
    }

    private fun isUsername(): Boolean {
        return context.getString(R.string.key_username) == inputType
    }

    /**
     * The error stays until the next text change.
     */
    fun setError(message: String?) {

        textError?.text = message

        hasError = true

        update()
    }

    fun setHint(hintText: String?) {
        input?.hint = hintText
    }

    private fun showClear(show: Boolean) {

        // The cancel icon is set on every call, since setIcon or setProgress may have changed the
        // button image.
        buttonRight?.setImageResource(R.drawable.ic_cancel_16)
        buttonRight?.alpha = 0.50f

        buttonRight?.visibility = if (show) View.VISIBLE else View.GONE
        progressBar?.visibility = View.GONE
        layoutRight?.visibility = if (show) View.VISIBLE else View.GONE
        // Right padding depends on the right area's visibility, so it is recalculated here.
        updatePadding()
    }

    private fun togglePasswordIcon() {
        showPassword = !showPassword
        updatePasswordIcon()
    }

    private fun update() {

        // Error wins over focus: a focused field with an error gets the error border.
        input?.setBackgroundResource(when {
            hasError -> R.drawable.input_border_error
            hasFocus -> R.drawable.input_border_active
            else -> R.drawable.input_border_inactive
        })

        input?.setTextColor(ContextCompat.getColor(context, if (hasError) R.color.error else R.color.input))

        // error
        textError?.visibility = if (hasError) View.VISIBLE else View.INVISIBLE
    }

    // clear button is shown only for non-empty text while no progress is displayed
    private fun updateClearIcon() {
        // A missing progress bar counts as not visible.
        showClear(text().isNotEmpty() && (progressBar?.visibility ?: View.GONE != View.VISIBLE))
    }

    /**
     * Called only from initialize(), so later changes to length or regex do not reach the edit
     * text.
     */
    private fun updateFilters() {

        // reset filters
        filters.clear()

        if (length > 0) {
            filters.add(InputFilter.LengthFilter(length))
        }

        if (regex != null && regex?.isNotEmpty() == true) {
            regex?.let { filters.add(BasicInputRegExFilter(it)) }
        }

        input?.filters = filters.toTypedArray()
    }

    private fun updatePadding() {

        // Converts dp to pixels using the system display density; at 480 dpi, 16, 24 and 36 dp
        // become 48, 72 and 108 px.
        val size16dp = (16.0f * (Resources.getSystem().displayMetrics.densityDpi / 160.0f)).toInt()
        val size24dp = (24.0f * (Resources.getSystem().displayMetrics.densityDpi / 160.0f)).toInt()
        val size36dp = (36.0f * (Resources.getSystem().displayMetrics.densityDpi / 160.0f)).toInt()

        // Left is 16 dp, or 40 dp with an icon; right is 16 dp, or 52 dp while the right area is
        // visible.
        input?.setPadding(
            if (drawableIcon == null) size16dp else size24dp + size16dp,
            0,
            size16dp + (if (layoutRight?.visibility == View.VISIBLE) size36dp else 0),
            0
        )
    }

    private fun updatePasswordIcon() {

        val value = text()

        // The toggle appears only once there is text to reveal.
        layoutRight?.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE

        buttonRight?.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
        updatePadding()

        val thisInput = input

        if (thisInput != null) {
            val selectionStart = thisInput.selectionStart
            val selectionEnd = thisInput.selectionEnd

            // showPassword shows plain text with the "visibility off" icon; otherwise the text is
            // masked with the "visibility" icon.
            thisInput.transformationMethod = if (showPassword) {
                buttonRight?.setImageResource(R.drawable.ic_visibility_off_16)
                HideReturnsTransformationMethod.getInstance()
            }
            else {
                buttonRight?.setImageResource(R.drawable.ic_visibility_16)
                PasswordTransformationMethod.getInstance()
            }

            // keep the cursor position after switching the transformation
            thisInput.setSelection(selectionStart, selectionEnd)
        }
    }
}
