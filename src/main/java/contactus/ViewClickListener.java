/*
 * Handles clicks for two screens with one listener class, picking the action by an integer kind:
 * kind 0 opens the app URL from a contact screen's button, and any other kind opens a profile's
 * website. The target and owner are cast to types that depend on kind, so a caller must pass the
 * matching pair or the click throws ClassCastException.
 */
package contactus;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import kotlin.jvm.internal.Intrinsics;

import ng.catchup.android.R;
import ng.catchup.android.modules.profile.views.ProfileInfoItemView;
import ng.catchup.android.modules.profile.views.ProfileInfoView;

import util.Checks;

import app.ui.fragment.BaseController;

public final class ViewClickListener implements View.OnClickListener {
    /**
     * 0 selects the contact-screen branch, and every other value falls to the profile-website
     * branch.
     */
    public final int kind;

    public final View target;
    public final Object owner;

    public ViewClickListener(View target, Object owner, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner  = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // Opens the app's URL
                View button = (Button) this.target;
                BaseController screen = (ContactUsScreen) this.owner;
                Intrinsics.checkNotNullParameter(button, "$this_apply");
                Intrinsics.checkNotNullParameter(screen, "this$0");
                Context context = button.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                // The URL text comes from a string resource resolved through the screen and is
                // opened with the button's context.
                Checks.openLink(context, screen.getStringRes(R.string.app_url));
                return;
            }
            default: {
                // Opens the profile's website, adding https:// when no scheme is given
                ProfileInfoView infoView = (ProfileInfoView) this.target;
                View itemView = (ProfileInfoItemView) this.owner;
                Intrinsics.checkNotNullParameter(infoView, "this$0");
                Intrinsics.checkNotNullParameter(itemView, "$this_apply");
                String website = infoView.website;
                // A null website makes the click do nothing.
                if (website != null) {
                    if (!website.startsWith("http://") && !website.startsWith("https://")) {
                        website = "https://" + website;
                    }
                    Context itemContext = itemView.getContext();
                    Intrinsics.checkNotNullExpressionValue(itemContext, "context");
                    Checks.openLink(itemContext, website);
                }
            }
        }
    }
}
