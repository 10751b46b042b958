package app.prompt;

import android.content.Context;
import android.content.SharedPreferences;

import dialogs.CenterDialog;

import ng.catchup.android.R;

/**
 * Mode 0 shows a confirmation dialog whose action signs out. Any other mode stores the
 * "dontshow" flag.
 */
public final class DontShowTask implements Runnable {
    public final int mode;
    public final Context context;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                    Context ctx = this.context;

                // The action passes mode 0, so confirming only signs out and does not open
                // the store.
                CenterDialog.factory.create(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.session_expired_confirm), new RateClickedTask(ctx, 0));
                break;
            default:
                    Context context = this.context;

                // This uses the same preferences file as the "rateclicked" flag, named after the
                // package.
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), 0);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("dontshow", true);
                editor.apply();
        }
    }

    public DontShowTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
