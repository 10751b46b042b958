package app.common

import app.api.model.ProfileResponse
import app.network.User

/**
 * A callback that ignores both the error and the result.
 */
object NoOpPairActionB : Function2<User?, ProfileResponse?, Unit> {
    override fun invoke(p1: User?, p2: ProfileResponse?) {
    }
}
