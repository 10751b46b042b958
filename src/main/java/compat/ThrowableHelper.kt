package compat

import app.util.exception.ThrowableSuppressor

open class ThrowableHelper: ThrowableSuppressor() {

    object SdkVersion {

        /**
         * Reads the SDK level by reflection and yields null if the class or field cannot be read
         * or the value is not positive.
         */
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null)
                .let { it as? Int }
        } catch (t: Throwable) { null }
            ?.let { if (it > 0) it else null }

    }

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // An unknown level is treated as new enough to use the platform addSuppressed.
        if (SdkVersion.sdkInt == null || SdkVersion.sdkInt >= 19) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

}
