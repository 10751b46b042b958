/*
 * Carries the message a failed response passes to request callbacks.
 */
package app.network

class ApiError(
            name: String?,
            var message: String?,
){ }
