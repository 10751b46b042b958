/*
 * Supplies one shared listener for ad SDK initialization that ignores the reported status, apart
 * from rejecting a null one.
 */
package ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Objects;

public final class NoOpInitListener implements OnInitializationCompleteListener {
    public static final NoOpInitListener instance = new NoOpInitListener();

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // A null status throws NullPointerException with the message "it"; any other status is
        // discarded.
        Objects.requireNonNull(status, "it");
    }
}
