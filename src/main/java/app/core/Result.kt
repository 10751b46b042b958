/*
 * Result keeps a thrown exception as a plain value by wrapping it in Failure. exceptionOrNull
 * takes any value and returns the exception only when that value is a Failure, and null otherwise.
 */
package app.core

import java.io.Serializable

class Result<out T> : Serializable {

    companion object {

        @JvmStatic
        fun exceptionOrNull(value: Any?): Throwable? {
            return if (value is Failure) value.exception else null
        }
    }

    class Failure(
        val exception: Throwable
    ) : Serializable {
        /**
         * Two Failures are equal when their exceptions are equal, and hashCode agrees with that.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
