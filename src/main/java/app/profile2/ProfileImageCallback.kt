/*
 * Finishes an image upload by writing the server's answer into the presenter's state. On error it
 * clears the saving flag and the preview bitmap for that image type and shows an error effect. On
 * success it stores the returned URL and hash and marks the form dirty, so the next saveProfile
 * sends the new hash. When both arguments are null nothing changes.
 */
package app.profile2

import app.image.ImageType
import app.network.ApiError
import app.profile.ProfileUrl
import ng.catchup.android.R

internal class ProfileImageCallback(private val imageType: ImageType, private val viewModel: ProfileEditPresenter) :
    Function2<ApiError?, ProfileUrl?, Unit> {
    override fun invoke(error: ApiError?, data: ProfileUrl?) {
        // Error is checked first, so it wins if both arguments are set.
        when {
            error != null -> {
                when (imageType) {
                    ImageType.avatar -> viewModel.updateState(
                        viewModel.state.copy(
                            isSavingImage = false,
                            avatar = null
                        )
                    )
                    ImageType.background -> viewModel.updateState(
                        viewModel.state.copy(
                            isSavingImage = false,
                            background = null
                        )
                    )
                }
                // Falls back to a generic message when the error has none.
                val errorMsg = error.message ?: viewModel.context.getString(R.string.looks_like_something_is_not_working)
                viewModel.sendEffect(
                    UiEvent.Error(
                        errorMsg
                    )
                )
            }
            data != null -> {
                when (imageType) {
                    ImageType.avatar -> viewModel.updateState(
                        viewModel.state.copy(
                            isSavingImage = false,
                            isDirty = true,
                            avatarUrl = data.url,
                            avatarHash = data.hash
                        )
                    )
                    ImageType.background -> viewModel.updateState(
                        viewModel.state.copy(
                            isSavingImage = false,
                            isDirty = true,
                            backgroundUrl = data.url,
                            backgroundHash = data.hash
                        )
                    )
                }
            }
        }
    }
}
