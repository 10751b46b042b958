package app.task;

import com.facebook.appevents.aam.MetadataIndexer;
import com.facebook.appevents.ml.ModelManager;
import com.facebook.internal.instrument.anrreport.ANRDetector;

/**
 * One Runnable type serves three jobs, chosen by taskId. Use the shared constants rather than new
 * instances.
 */
public final class MaintenanceTask implements Runnable {
    public static final MaintenanceTask METADATA_INDEXER = new MaintenanceTask(0);
    public static final MaintenanceTask MODEL_MANAGER = new MaintenanceTask(1);
    public static final MaintenanceTask ANR_DETECTOR = new MaintenanceTask(2);

    public final int taskId;

    public MaintenanceTask(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                MetadataIndexer.a();
                break;
            case 1:
                ModelManager.b();
                break;
            // Any taskId other than 0 or 1 falls here, so an unknown id still runs the ANR
            // detector.
            default:
                ANRDetector.a();
                break;
        }
    }
}
