package app.common

import app.api.model.ProfileResponse
import app.network.User

object NoOpPairActionB : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        // The casts still throw for wrong argument types; the result is always Unit.
        val user = p1 as User
        val profile = p2 as ProfileResponse
        return Unit
    }
}
