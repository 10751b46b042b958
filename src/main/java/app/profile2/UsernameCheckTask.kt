/*
 * Timer task that runs the debounced username lookup without saving afterwards.
 */
package app.profile2

import java.util.TimerTask

internal class UsernameCheckTask(private val owner: ProfileEditPresenter, private val username: String) :
    TimerTask() {
    override fun run() {
        owner.checkUsername(username, false)
    }
}
