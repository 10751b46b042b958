/*
 * Runs sign-in through UserApi and SignInTask under Robolectric and checks what reaches the
 * caller. signIn builds the task, runs it, drains the main looper and returns the pair the
 * callback got. A correct email and password must give tokens and a user whose account in the
 * backend store has that email. A wrong password must give no result and an error with a message.
 */
package app.api

import android.os.Looper
import app.auth.UserLoginResult
import app.network.ApiError
import ng.catchup.android.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's own client (SignInTask through UserApi) against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class SignInTaskTest {

    private fun signIn(email: String, password: String): Pair<ApiError?, UserLoginResult?> {
        var answer: Pair<ApiError?, UserLoginResult?>? = null
        val api = UserApi(RuntimeEnvironment.getApplication())
        SignInTask("email", email, password, null, null, api) { error: ApiError?, result: UserLoginResult? ->
            answer = error to result
        }.run()
        // Idling runs whatever the task posted to the main looper; if the callback never ran, the
        // !! below throws.
        shadowOf(Looper.getMainLooper()).idle()
        return answer!!
    }

    @Test
    fun emailSignInReturnsTokensAndProfile() {
        val (error, result) = signIn("ada@example.com", "engine1843")
        assertNull(error)
        assertNotNull(result!!.accessToken)
        assertNotNull(result.refreshToken)
        // Ties the returned user id back to the store account that holds the signed-in email.
        assertEquals("ada@example.com", Backend.server.store().account(result.user!!.id).email)
    }

    @Test
    fun wrongPasswordReachesTheCallerAsTheServersMessage() {
        val (error, result) = signIn("ada@example.com", "wrong")
        assertNull(result)
        assertNotNull(error!!.message)
    }
}
