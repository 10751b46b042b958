/*
 * Subclassing TypeToken lets Gson see ProfileItem as its generic Type.
 */
package app.user.follow

import app.profile.ProfileItem
import com.google.gson.reflect.TypeToken

class ProfileItemTypeToken : TypeToken<ProfileItem>()
