/*
 * Immutable snapshot of username input, confirmed name and request flags.
 */
package app.username2

data class UsernameState(
    val text: String? = null,
    val username: String? = null,
    val isChecking: Boolean = false,
    val isSubmitting: Boolean = false,
    val checked: Boolean = false,
)
