/*
 * On a result with no error it wraps the profile in ProfileItemState, calls load(), and hands it
 * to applySession; failures are ignored.
 */
package app.profile2

import app.network.ApiError
import app.profile.ProfileItem
import app.user.follow.ProfileItemState

internal class ProfileLoadHandler(private val viewModel: ProfileEditPresenter) :
    Function2<ApiError?, ProfileItem?, Unit> {
    override fun invoke(error: ApiError?, result: ProfileItem?) {
        if (error == null && result != null) {
            val session = ProfileItemState(result)
            viewModel.applySession(session.apply { load() })
        }
    }
}
