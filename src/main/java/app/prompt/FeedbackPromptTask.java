package app.prompt;

import android.content.Context;

import dialogs.CenterDialog;

import ng.catchup.android.R;

/**
 * Mode 0 signs out. Any other mode asks whether the user would give feedback.
 */
public final class FeedbackPromptTask implements Runnable {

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
                    Context context_ = this.context;

                CenterDialog.Factory factory = CenterDialog.factory;
                String string = context_.getString(R.string.would_you_feedback);
                String string2 = context_.getString(R.string.yes);

                String string3 = context_.getString(R.string.no_thanks);

                // The title is null. "Yes" runs FeedbackMailTask mode 1, which mails feedback. "No
                // thanks" runs DontShowTask mode 1, which stores the "dontshow" flag.
                factory.createWithTwoActions(context_, null, string, string2, string3, new FeedbackMailTask(context_, 1), new DontShowTask(context_, 1));
        }
    }

    public FeedbackPromptTask(Context context, int mode) {

        this.mode = mode;
        this.context = context;
    }
}
