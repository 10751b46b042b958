/*
 * Mode and context are fixed at construction. On the non-sign-out path the store is opened before
 * the "rateclicked" flag is stored. DontShowTask builds this task with mode 0 as its confirm
 * action, so that dialog only signs out.
 */
package app.prompt;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.RatingPrompt;

/**
 * Mode 0 signs out. Any other mode opens the store and records that rating was clicked.
 */
public final class RateClickedTask implements Runnable {
    public final int mode;

    public final Context context;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                    Context context = this.context;

                LogoutAction.run(context);
                break;
            default:
                    Context context2 = this.context;

                RatingPrompt.openStore(context2);

                // This is the private preferences file (mode 0) named after the app package, the
                // same file where DontShowTask stores "dontshow".
                SharedPreferences sharedPreferences = context2.getSharedPreferences(context2.getApplicationContext().getPackageName(), 0);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("rateclicked", true);
                // apply changes the in-memory value at once and writes to disk in the background,
                // without reporting a failure.
                editor.apply();
        }
    }

    public RateClickedTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
