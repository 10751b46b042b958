package app.api.model

import com.google.gson.annotations.SerializedName

class ApiUpdate {
    /**
     * The status of the update.
     */
    @SerializedName("status") private val status: Int? = null

    /**
     * The message returned by the service.
     */
    @SerializedName("message") private val message: String? = null

    /**
     * Get the status of the update.
     */
    fun getStatus(): Int? {
        return this.status
    }

    /**
     * Get the message returned by the service.
     */
    fun getMessage(): String? {
        return this.message
    }

    /**
     * Two updates are equal when both status and message match, with null equal to null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiUpdate) return false
        if (this.status != other.status) return false
        if (this.message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0. For example, status 2 with a null message gives 31 * 2 + 0 =
        // 62.
        var result = status?.hashCode() ?: 0
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "APIUpdate(status=$status, message=$message)"
    }
}
