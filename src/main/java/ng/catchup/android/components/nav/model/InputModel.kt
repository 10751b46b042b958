/*
 * Holds mutable input-field settings; the is-properties compare inputType with fixed strings to
 * tell email, password, search and username fields apart.
 */
package ng.catchup.android.components.nav.model

data class InputModel(
    var inputType: String? = null,
    var hint: String? = null,
    var returnType: String? = null,
    var regex: String? = null,
    var length: Int = 0,
    var rightIcon: Int = 0,
    var leftIcon: Int = 0,
    var hasError: Boolean = false,
    var showPassword: Boolean = false,
    var hasFocus: Boolean = false
) {
    /**
     * The literal is on the left, so a null inputType gives false and matching is case-sensitive.
     */
    val isEmail: Boolean
        get() = "email" == this.inputType

    val isPassword: Boolean
        get() = "password" == this.inputType

    val isSearch: Boolean
        get() = "search" == this.inputType


    val isUsername: Boolean
        get() = "username" == this.inputType

}
