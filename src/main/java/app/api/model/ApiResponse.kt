package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the private fields by their JSON keys. Each getter is named after the JSON key it
 * returns, so getCode returns the "code" value even though the field is called message.
 */
class ApiResponse<T> {
    /**
     * The status of the response.
     */
    @SerializedName("status") private val code: Boolean = false

    /**
     * The code of the response.
     */
    @SerializedName("code") private val message: String? = null

    /**
     * The message of the response.
     */
    @SerializedName("message") private val result: String? = null

    /**
     * The update info of the response.
     */
    @SerializedName("update") private val status: ApiUpdate? = null

    /**
     * The result of the response.
     */
    @SerializedName("result") private val update: T? = null

    /**
     * Get the code of the response.
     */
    fun getCode(): String? {
        // Value of the "code" key.
        return this.message
    }

    /**
     * Get the message of the response.
     */
    fun getMessage(): String? {
        // Value of the "message" key.
        return this.result
    }

    /**
     * Get the result of the response.
     */
    fun getResult(): T? {
        // Value of the "result" key. It is null when that key is absent.
        return this.update
    }

    /**
     * Get the status of the response.
     */
    fun getStatus(): Boolean {
        // Value of the "status" key. It defaults to false when that key is absent.
        return this.code
    }

    /**
     * Get the update info of the response.
     */
    fun getUpdate(): ApiUpdate? {
        // Value of the "update" key.
        return this.status
    }
}
