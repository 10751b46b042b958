/*
 * Binds an inflated user row to a ProfileItemState and keeps it current by subscribing to that
 * state. bind() releases the subscription held for the previous item, stores the new item, draws
 * it, and then subscribes so later changes redraw the row through bindViews(). Row taps and button
 * taps are forwarded to listener as intents carrying the item bound at tap time.
 */
package feed

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.events.IntentRelay
import app.follow.ObjectChangeListener
import app.search.FeedAction
import app.user.follow.ProfileItemState
import shared.Globals
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import ng.catchup.android.components.BasicButton

class UserViewHolder(
    context: Context,
    view: View,
    val listener: IntentRelay<FeedAction>
) : RecyclerView.ViewHolder(view) {

    /**
     * A tap on the row reports "open"; a tap on the button reports "action". Both carry the item
     * bound when the tap happens.
     */
    private class RowClickListener(private val holder: UserViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            val intent = Intent().apply {
                action = "open"
                putExtra("item", holder.item)
            }
            holder.listener.onIntentReceived(v, intent)
        }
    }

    private class ActionClickListener(private val holder: UserViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            val intent = Intent().apply {
                action = "action"
                putExtra("item", holder.item)
            }
            holder.listener.onIntentReceived(v, intent)
        }
    }

    val avatar: BasicAvatar
    val usernameView: TextView
    val fullnameView: TextView
    val actionButton: BasicButton
    var item: ProfileItemState? = null
    /**
     * Key returned by item.subscribe(). bind() hands it back to the previous item's unsubscribe
     * before replacing item.
     */
    var subscription: String? = null

    init {
        view.findViewById<LinearLayout>(R.id.layoutRow)
        avatar = view.findViewById(R.id.imageAvatar)
        this.usernameView = view.findViewById(R.id.textUsername)
        this.fullnameView = view.findViewById(R.id.textFullname)
        this.actionButton = view.findViewById(R.id.buttonAction)

        avatar.scaleType = ImageView.ScaleType.CENTER_CROP
        actionButton.setOnClickListener(ActionClickListener(this))
        view.setOnClickListener(RowClickListener(this))
    }

    /**
     * Order matters: unsubscribing first stops the old item's changes from redrawing this recycled
     * row, and item is set before subscribing so any callback redraws the new item. Passing null
     * clears the row and leaves subscription null.
     */
    fun bind(item: ProfileItemState?) {
        val previous = this.item
        if (previous != null) {
            previous.unsubscribe(subscription)
        }
        this.item = item
        bindViews()
        subscription = item?.subscribe(object : ObjectChangeListener {
            override fun objectChanged(`object`: Any?) {
                bindViews()
            }
        })
    }

    fun bindViews() {
        val value = item
        if (value != null) {
            val profile = value.value

            // 用户信息
            usernameView.text = profile?.username
            // Falls back to the username when the full name is null.
            fullnameView.text = profile?.fullname ?: profile?.username
            // avatar
            avatar.imageUrl = profile?.avatar
            avatar.setLetter(profile?.username)

            // If the profile for this item is actually that of the current user, then hide follow button.
            val user = Globals.currentUser?.value
            // A match on either id or username marks the row as the current user's own, and that
            // row gets no follow button.
            if (profile != null && (profile.id == user?.id || profile.username == user?.username)) {
                actionButton.visibility = View.GONE
            } else {
                // The label follows the same order as in notification rows: followed wins over
                // following.
                if (profile?.followed == true) {
                    actionButton.setText(R.string.unfollow)
                } else if (profile?.following == true) {
                    actionButton.setText(R.string.follow_back)
                } else {
                    actionButton.setText(R.string.follow)
                }
                actionButton.visibility = View.VISIBLE
            }
        } else {
            usernameView.text = ""
            fullnameView.text = ""
            avatar.imageUrl = null
            avatar.setLetter(null)
            actionButton.visibility = View.GONE
        }
    }

    companion object
}
