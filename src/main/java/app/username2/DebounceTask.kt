/*
 * Timer task that, when fired, checks the captured username's availability without registering
 * afterwards.
 */
package app.username2

import java.util.TimerTask

class DebounceTask(viewModel: UsernameViewModel, username: String) : TimerTask() {
    val owner: UsernameViewModel = viewModel

    val username: String = username

    override fun run() {
        owner.checkAvailability(username, false)
    }
}
