package app.prompt;

import android.content.Context;

import app.util.AppSetup;

/**
 * Mode 0 reports telemetry for the context. Any other mode launches app setup.
 */
public final class SetupTask implements Runnable {
    public final int mode;
    public final Context context;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Context context = this.context;

                Telemetry telemetry = Telemetry.INSTANCE;
                Telemetry.report(context);
                break;
			// Every mode other than 0 takes this branch, negative values included.
			default:
				Context context2 = this.context;

				AppSetup.launch(context2);
        }
    }

    public SetupTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
