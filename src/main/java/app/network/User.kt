package app.network

/**
 * The name is only a constructor parameter and is not kept.
 */
class User(
            name: String?,
            var accessToken: String?,
){ }
