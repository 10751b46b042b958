/*
 * Plain LoginHandler subclass that only keeps its activity as a property.
 */
package login2

import android.app.Activity

class BasicLogin(
    val activity: Activity,
    callback: LoginHandler.LoginCallback?
) : LoginHandler(activity, callback)
