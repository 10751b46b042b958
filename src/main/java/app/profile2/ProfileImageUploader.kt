/*
 * Takes ImageLoader's output for one image type and starts the upload. On an error string it
 * clears the saving flag and shows an alert titled by image type. On bytes it shows the bitmap as
 * a preview at once, wraps the bytes in a PhotoFile named "avatar.png" or "background.png", and
 * runs AccountTask on a one-shot executor with a ProfileImageCallback. isSavingImage stays set
 * until that callback answers.
 */
package app.profile2

import android.graphics.Bitmap
import app.api.AccountTask
import app.image.ImageType
import app.network.PhotoFile
import java.util.concurrent.Executors
import ng.catchup.android.R

internal class ProfileImageUploader(
    private val viewModel: ProfileEditPresenter,
    private val imageType: ImageType
) :
    Function3<String?, Bitmap?, ByteArray?, Unit> {
    override fun invoke(error: String?, image: Bitmap?, data: ByteArray?) {
        when {
            error != null -> {
                // update images
                viewModel.updateState(
                    viewModel.state.copy(
                        isSavingImage = false
                    )
                )
                val title = when (imageType) {
                    ImageType.avatar -> viewModel.context.getString(R.string.profile_photo)
                    ImageType.background -> viewModel.context.getString(R.string.cover_photo)
                }
                viewModel.sendEffect(
                    UiEvent.Alert(
                        title,
                        error
                    )
                )
            }
            // With neither error nor bytes nothing happens and isSavingImage stays set.
            data != null -> {
                // update images
                when (imageType) {
                    ImageType.avatar -> viewModel.updateState(
                        viewModel.state.copy(
                            avatar = image
                        )
                    )
                    ImageType.background -> viewModel.updateState(
                        viewModel.state.copy(
                            background = image
                        )
                    )
                }
                // upload changed image for profile
                val imageName = when (imageType) {
                    ImageType.avatar -> "avatar"
                    ImageType.background -> "background"
                }
                val file = PhotoFile(
                    "$imageName.png",
                    data
                )
                val uploadTask =
                    AccountTask(
                        imageName,
                        viewModel.repository,
                        file,
                        ProfileImageCallback(imageType, viewModel)
                    )
                // shutdown right after execute still lets the upload run, and the thread ends
                // afterwards.
                Executors.newSingleThreadExecutor().apply { execute(uploadTask); shutdown() }
            }
        }
    }
}
