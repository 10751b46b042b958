package callbacks;

import android.graphics.Bitmap;

/** The result of loading and scaling a picked image: an error message, or the bitmap and its PNG bytes. */
public interface ImageCallback {
    void onResult(String error, Bitmap bitmap, byte[] bytes);
}
