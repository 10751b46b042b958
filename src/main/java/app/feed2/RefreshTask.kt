/*
 * Runs the presenter's search for the stored key whenever the timer fires.
 */
package app.feed2

import java.util.TimerTask

class RefreshTask(private val controller: HomeFeedPresenter, private val key: String) : TimerTask() {
    override fun run() = controller.search(key)
}
