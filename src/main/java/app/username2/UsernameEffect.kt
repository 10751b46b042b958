/*
 * One-off outcomes the username screen reports: input errors, registration failures and
 * completion. InputError and Failure carry a message and compare and hash by value. Completed has
 * a private constructor and is used through its one shared instance.
 */
package app.username2

import ng.catchup.android.R

sealed class UsernameEffect {
    class InputError(message: String) : UsernameEffect() {
        /**
         * Every InputError holds this same resource id, so two of them differ in equality and
         * hashing only by message.
         */
        val messageResId: Int = R.string.key_username

        val message: String = message

        override fun toString(): String {
            return "InputError(id=$messageResId, message=$message)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InputError) return false

            if (messageResId != other.messageResId) return false
            if (message != other.message) return false

            return true
        }

        override fun hashCode(): Int {
            var result = messageResId
            result = 31 * result + message.hashCode()
            return result
        }
    }

    /**
     * Failure is sent when registration comes back with an error object instead of a profile item.
     */
    class Failure(message: String) : UsernameEffect() {
        val message: String = message

        override fun toString(): String {
            return "Error(message=$message)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure) return false

            if (message != other.message) return false

            return true
        }

        override fun hashCode(): Int {
            return message.hashCode()
        }

    }

    /**
     * The private constructor means only the shared instance exists, so the identity equality
     * inherited from Any is enough to compare Completed effects.
     */
    class Completed private constructor() : UsernameEffect() {
        companion object {
            val instance = Completed()
        }
    }
}
