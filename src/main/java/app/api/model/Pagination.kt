package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Paging data for a listing. Fields left out of the JSON keep their defaults: null, 0 and false.
 */
class Pagination {
    /**
     * The next page in the listing.
     */
    @SerializedName("next") private val next: String? = null

    /**
     * The count reported for the listing.
     */
    @SerializedName("count") private val count: Int = 0

    /**
     * If there are more pages available.
     */
    @SerializedName("more") private val more: Boolean = false

    /**
     * Get if there are more pages available.
     */
    fun getMore(): Boolean {
        // False when the "more" key is missing.
        return this.more
    }

    /**
     * Get the reference to the next page.
     */
    fun getNext(): String? {
        return this.next
    }
}
