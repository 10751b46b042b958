/*
 * Both fields are final and set only by the constructor, so every run repeats one action.
 * FeedbackPromptTask builds this task with mode 1 for its "Yes" answer.
 */
package app.prompt;

import android.content.Context;

import app.util.AppSetup;

/**
 * Mode 0 signs the current user out. Any other mode sends feedback mail.
 */
public final class FeedbackMailTask implements Runnable {
    public final int mode;
    public final Context context;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Context context = this.context;

                LogoutAction.run(context);
                break;
			// Any nonzero mode, not just 1, lands on feedback mail.
			default:
				Context context2 = this.context;

				AppSetup.sendFeedback(context2);
        }
    }

    public FeedbackMailTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
