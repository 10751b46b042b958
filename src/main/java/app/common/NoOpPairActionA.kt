package app.common

import app.api.model.ProfileResponse
import app.network.User

object NoOpPairActionA : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        // Casts fail fast on wrong argument types even though both results go unused.
        val user = p1 as User
        val profile = p2 as ProfileResponse
        // Do nothing.
        return Unit
    }
}
