package app.common

import app.api.model.ProfileResponse
import app.network.ApiError

/**
 * A callback that ignores both the error and the result.
 */
object NoOpPairActionD : Function2<ApiError?, ProfileResponse?, Unit> {
    override fun invoke(p1: ApiError?, p2: ProfileResponse?) {
    }
}
