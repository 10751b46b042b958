/*
 * Runs one deferred UI or settings action chosen by an integer kind, acting on a pair of objects
 * that the constructor stores. Each case in run() casts the pair to fixed types and checks both
 * are non-null. It then matches the first object against event or effect types and calls into the
 * second: an ad loader, feed controller, notification options view model, profile feed presenter,
 * settings screen, source profile view, subscriptions presenter, or an update screen in the
 * default case. Many branches open screens or intents through the owner's activity, and the
 * notification branches also update view-model state and start work on single-thread executors.
 * Beyond the pair, run() reads NotificationsOptionsViewModel.lastUpdated and sets
 * AppContext.logoutPending.
 */
package com.facebook.appevents.ondeviceprocessing;

import ads.AdLoaderHolder;

import ads2.AdLoadListener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.ScreenCloser;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.notifications.options.NotificationsOptionsEffect;
import app.notifications.options.NotificationsOptionsState;
import app.notifications.options.NotificationsOptionsViewModel;

import actions.NotificationsOptionsAction;

import app.api.NotificationApi;
import app.api.NotificationSettingsTask;

import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;

import app.util.AppSetup;
import kotlin.jvm.internal.Intrinsics;
import app.util.RatingPrompt;

import app.common.NoOpPairActionB;

import feed.presenter.ProfileFeedPresenter;

import app.follow.TagState;

import app.search.FeedAction;

import app.feed.FeedController;

import app.pelverix.FeedActionHelper;

import story.StoryItem;

import app.user.viewmodel.SourceState;

import app.user.follow.ProfileItemState;

import app.ui.launch.IntentLauncher;

import settings.SettingsEffect;
import settings.SettingsEvent;

import app.settings.SettingsScreen;

import app.prompt.AppContext;
import app.prompt.FeedbackPromptTask;

import dialogs.CenterDialog;

import app.ui.fragment.BaseController;

import update.UpdateView;

import app.viewmodel.UpdateViewModel;
import app.viewmodel.ViewEffect;

import sourceprofile.SourceProfileView;

import app.subscriptions.SubscriptionsPresenter;

import app.notification.NotificationOptionItem;
import entries.ListEntry;

import app.profile.ProfileItem;

import state.AppState;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ng.catchup.android.R;
import ng.catchup.android.activities.ActivityBase;
import ng.catchup.android.components.header.intent.HeaderAction;
import ng.catchup.android.components.header.view.NavView;
import ng.catchup.android.components.input.views.InputView;
import ng.catchup.android.components.nav.intent.NavAction;
import ng.catchup.android.modules.feed.views.FeedView;
import ng.catchup.android.utils.UIUtils;

/**
 * Runnable that dispatches on kind: each case casts first and second to fixed types, so the constructor's
 * caseId must match the kinds of value and owner passed, or run() fails with a ClassCastException.
 * Any id outside 0 to 10 falls to the default case.
 */
public final class EventTaskDispatcher implements Runnable {
   // Selects which action run() performs.
   public final int kind;
   // First argument of the action, usually the event or source.
   public final Object first;
   // Second argument of the action, usually the object that handles it.
   public final Object second;

   /**
    * Switches on kind, and each case first checks its two cast arguments with Intrinsics, which
    * throws if either is null. It then walks an instanceof chain on the event, so an event that
    * matches no branch is ignored and the case just returns.
    */
   @Override
   public final void run() {
      int id = this.kind;
      // Stays false unless a ScrollChange in case 5 reports an offset above 5, so the divider is
      // hidden by default.
      boolean showDivider = false;
      // Never assigned, so case 7 puts a null profile extra when the tapped profile carries no
      // data.
      String noProfile = null;
      switch (id) {
         case 3: {
            // In the ad-load failure path the holder comes first and the error second, the reverse
            // of the other cases, where the owner is always second.
            AdLoaderHolder holder = (AdLoaderHolder)this.first;
            LoadAdError adError = (LoadAdError)this.second;
            Intrinsics.checkNotNullParameter(holder, "this$0");
            Intrinsics.checkNotNullParameter(adError, "$adError");
            // State 4 is written before the listener runs, so a listener reading holder.loadState
            // sees the new value; with no listener registered, only the state changes.
            holder.loadState = 4;
            AdLoadListener listener = holder.listener;
            if (listener != null) {
               listener.onLoadFailed(holder, adError);
            }

            return;
         }
         case 5: {
            Object event = this.first;
            FeedController feed = (FeedController)this.second;
            Intrinsics.checkNotNullParameter(event, "$event");
            Intrinsics.checkNotNullParameter(feed, "this$0");
            // Branches are tested in order and at most one runs; taps on a card's source, tag,
            // body or image do nothing when their payload is null.
            if (event instanceof FeedAction.TapOnCardSource) {
               SourceState source = ((FeedAction.TapOnCardSource)event).source;
               if (source != null) {
                  source.openSourcePage(feed.activity);
               }
            } else if (event instanceof FeedAction.TapOnCardTag) {
               TagState tag = ((FeedAction.TapOnCardTag)event).tag;
               if (tag != null) {
                  tag.openTopicPage(feed.activity);
               }
            } else if (event instanceof FeedAction.TapOnCardBody) {
               StoryItem content = ((FeedAction.TapOnCardBody)event).content;
               if (content != null) {
                  // Body and image taps are handled alike, both calling showInterstitial on the
                  // story item with the feed's activity.
                  content.showInterstitial(feed.activity);
               }
            } else if (event instanceof FeedAction.TapOnCardImage) {
               StoryItem content = ((FeedAction.TapOnCardImage)event).content;
               if (content != null) {
                  content.showInterstitial(feed.activity);
               }
            } else if (event instanceof FeedAction.TapOnCardOverflow) {
               AppCompatActivity activity = feed.activity;
               LinearLayout layoutMain = feed.layoutMain;
               if (layoutMain == null) {
                  // The helper always throws, so the throw null below is never reached; this stops
                  // a layoutMain that has not been set yet from reaching the menu helper.
                  Intrinsics.throwUninitializedPropertyAccessException("layoutMain");
                  throw null;
               }
               // Unlike the action branch below, this passes the card content and feed.events to a
               // static showMenu rather than an action value to the shared helper instance.
               FeedActionHelper.showMenu(activity, layoutMain, ((FeedAction.TapOnCardOverflow)event).content, feed.events);
            } else if (event instanceof FeedAction.TapOnCardAction) {
               FeedActionHelper helper = FeedActionHelper.shared;
               AppCompatActivity activity = feed.activity;
               LinearLayout layoutMain = feed.layoutMain;
               if (layoutMain == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("layoutMain");
                  throw null;
               }
               FeedAction.TapOnCardAction action = (FeedAction.TapOnCardAction)event;
               helper.handleAction(activity, layoutMain, action.content, action.action);
            } else if (event instanceof FeedAction.ScrollChange) {
               float offset = ((FeedAction.ScrollChange)event).offset;
               NavView navView = feed.navView;
               if (navView == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("navView");
                  throw null;
               }
               // The threshold is strict: an offset of 5.0 keeps the divider hidden and 5.1 shows
               // it. Each ScrollChange sets the divider explicitly, so scrolling back under the
               // threshold hides it again.
               if (offset > 5.0F) {
                  showDivider = true;
               }
               navView.setDivider(showDivider);
            } else if (event instanceof NavAction.LeftClick) {
               // A left nav click finishes the feed's activity with the fade-in and slide-out
               // animations.
               ScreenCloser.finishWithTransition(feed.activity, "activity", R.anim.fade_in, R.anim.slide_out);
            }

            return;
         }
         case 6: {
            Object event = this.first;
            NotificationsOptionsViewModel viewModel = (NotificationsOptionsViewModel)this.second;
            NotificationsOptionsViewModel.Companion companion = NotificationsOptionsViewModel.Companion;
            Intrinsics.checkNotNullParameter(event, "$event");
            Intrinsics.checkNotNullParameter(viewModel, "this$0");
            if (event instanceof NotificationsOptionsAction.Toggle) {
               NotificationsOptionsAction.Toggle toggle = (NotificationsOptionsAction.Toggle)event;
               ListEntry option = toggle.getEntry();
               int index = toggle.getPosition();
               // A toggle whose entry or item is null changes nothing and posts no effect.
               if (option != null) {
                  NotificationOptionItem item = option.getValue();
                  if (item != null) {
                     Long value = item.getValue();
                     long bit;
                     // A null option value becomes bit 0. With bit 0 the test below is true and
                     // clearing leaves flags unchanged, so the flags stay the same while
                     // UpdateIndex is still posted.
                     if (value != null) {
                        bit = value;
                     } else {
                        bit = 0L;
                     }
                     NotificationsOptionsState state = viewModel.state;
                     long flags = state.flags;
                     long newFlags;
                     // Flip the option's bit in the stored flags.
                     if ((flags & bit) == bit) {
                        // Example: flags 0b0110 with bit 0b0100 gives 0b0010; flags 0b0010 with
                        // the same bit takes the else branch and gives 0b0110. If a multi-bit
                        // value is only partly set, the test fails and all of its bits are set.
                        newFlags = ~bit & flags;
                     } else {
                        newFlags = bit | flags;
                     }
                     // Only flags change; items, showSettings and the loading, loaded and aborted
                     // values are copied through into the state passed to updateState.
                     viewModel.updateState(state.copy(newFlags, state.items, state.getShowSettings(), state.isLoading(), state.isLoaded(), state.isAborted()));
                     // The full new mask, not just this bit, is also stored on the entry's item
                     // before UpdateIndex is posted with the toggle's position.
                     NotificationOptionItem updated = option.getValue();
                     if (updated != null) {
                        updated.flags = newFlags;
                     }
                     viewModel.postEffect(new NotificationsOptionsEffect.UpdateIndex(index));
                  }
               }
            } else if (event instanceof NotificationsOptionsAction.FetchOptions) {
               NotificationsOptionsState state = viewModel.state;
               // This keeps the flags and sets isLoading only when no items are loaded
               // yet, so an existing list stays shown while settings reload.
               viewModel.updateState(state.copy(state.flags, state.items, state.getShowSettings(), state.items.isEmpty(), state.isLoaded(), state.isAborted()));
               // The settings load runs on a fresh single-thread executor, so the loaded callback
               // is called off the thread that runs this Runnable.
               Runnable task = viewModel::loadOptions;
               // Each Load creates a new executor, shut down once its task ends.
               ExecutorService executor = Executors.newSingleThreadExecutor();
               Intrinsics.checkNotNullExpressionValue(executor, "newSingleThreadExecutor()");
               executor.execute(task);
               // shutdown() after execute still lets the queued task run; it only refuses further
               // submissions, so the thread ends once the load finishes.
               executor.shutdown();
            } else if (event instanceof NotificationsOptionsAction.Close) {
               long flags = viewModel.state.flags;
               // Only save when the flags differ from the last saved ones.
               if (flags != NotificationsOptionsViewModel.lastUpdated) {
                  Context context = viewModel.getContext();
                  Intrinsics.checkNotNullParameter(context, "context");
                  Context applicationContext = context.getApplicationContext();
                  Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                  // The store gets the application context, and the task runs with a no-op
                  // callback on its own executor, so nothing here waits for the save or reacts to
                  // its result.
                  NotificationApi store = new NotificationApi(applicationContext);
                  NoOpPairActionB callback = NoOpPairActionB.INSTANCE;
                  Intrinsics.checkNotNullParameter(callback, "callback");
                  NotificationSettingsTask task = new NotificationSettingsTask(flags, store, callback);
                  ExecutorService executor = Executors.newSingleThreadExecutor();
                  Intrinsics.checkNotNullExpressionValue(executor, "newSingleThreadExecutor()");
                  executor.execute(task);
                  executor.shutdown();
               }
               // Dismissed is posted whether or not a save was started, and without waiting for
               // one.
               viewModel.postEffect(NotificationsOptionsEffect.Dismissed.INSTANCE);
            }
            return;
         }
         case 7: {
            Object event = this.first;
            ProfileFeedPresenter presenter = (ProfileFeedPresenter)this.second;
            Intrinsics.checkNotNullParameter(event, "$event");
            Intrinsics.checkNotNullParameter(presenter, "this$0");
            // Only FeedAction events are handled; within them only the two profile taps act, and a
            // null profile ignores the tap.
            if (event instanceof FeedAction) {
               FeedAction action = (FeedAction)event;
               if (action instanceof FeedAction.TapOnCardProfile) {
                  AppState profile = ((FeedAction.TapOnCardProfile)action).profile;
                  if (profile != null) {
                     FragmentActivity activity = presenter.hostActivity();
                     Intent intent = new Intent(activity, ActivityBase.class);
                     // ActivityBase is started with a proxy extra in several branches of this
                     // class: 1202 for a profile tap, and 1205, 1207 and 1208 in the settings
                     // case.
                     intent.putExtra("proxy", 1202);
                     ProfileItem item = (ProfileItem)profile.data;
                     intent.putExtra("username", item != null ? item.getUsername() : null);
                     // The profile is sent twice, its username as a plain extra and the whole item
                     // as Gson JSON; both extras are null when data is null.
                     intent.putExtra("profile", (ProfileItem)profile.data != null ? new Gson().toJson(profile.data) : noProfile);
                     // Starting goes through showAdThenStart instead of startActivity, as the
                     // delete-account branch in case 8 also does.
                     IntentLauncher.showAdThenStart(activity, intent);
                  }
               } else if (action instanceof FeedAction.TapOnCardProfileAction) {
                  ProfileItemState profile = ((FeedAction.TapOnCardProfileAction)action).profile;
                  if (profile != null) {
                     Context context = presenter.requireContext();
                     LinearLayout layout = presenter.layout;
                     if (layout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("layout");
                        throw null;
                     }
                     // Follow toggling needs the presenter's layout to be set, since a null layout
                     // throws before toggleFollow is called.
                     profile.toggleFollow(context, layout, null, null);
                  }
               }
            }
            return;
         }
         case 8: {
            Object event = this.first;
            SettingsScreen screen = (SettingsScreen)this.second;
            Intrinsics.checkNotNullParameter(event, "$event");
            Intrinsics.checkNotNullParameter(screen, "this$0");
            // A left nav click closes the settings screen; any other event is handled only as a
            // SettingsEvent with a non-null effect.
            if (event instanceof NavAction.LeftClick) {
               ScreenCloser.finishWithTransition(screen.activity, "activity", R.anim.fade_in, R.anim.slide_out);
            } else if (event instanceof SettingsEvent) {
               SettingsEffect effect = ((SettingsEvent)event).effect;
               if (effect != null) {
                  // A Toast effect needs layoutMain to be set, because its message is shown as a
                  // snackbar on that layout.
                  if (effect instanceof SettingsEffect.Toast) {
                     LinearLayout layoutMain = screen.layoutMain;
                     if (layoutMain == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("layoutMain");
                        throw null;
                     }
                     UIUtils.showSnackbar(layoutMain, ((SettingsEffect.Toast)effect).getMessage());
                  } else if (effect instanceof SettingsEffect.Link) {
                     // Opens the link that the resource id names.
                     util.Checks.openLink(screen.activity, screen.getString(((SettingsEffect.Link)effect).getId()));
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.OpenNotifications.INSTANCE)) {
                     // Opens ActivityBase with proxy 1208 through a plain startActivity, with no
                     // ad step.
                     Context context = screen.activity;
                     Intent intent = new Intent(context, ActivityBase.class);
                     intent.putExtra("proxy", 1208);
                     context.startActivity(intent);
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.OpenSupport.INSTANCE)) {
                     AppSetup.openSupport(screen.activity);
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.OpenFeedback.INSTANCE)) {
                     Context context = screen.activity;
                     Intrinsics.checkNotNullParameter(context, "context");
                     String email = context.getString(R.string.app_feedback_email);
                     Intrinsics.checkNotNullExpressionValue(email, "context.getString(R.string.app_feedback_email)");
                     String subject = context.getString(R.string.suggestions_and_feedback);
                     Intrinsics.checkNotNullExpressionValue(subject, "context.getString(R.stri\u2026suggestions_and_feedback)");
                     // The feedback email takes its address and subject from resources and has an
                     // empty body.
                     AppSetup.sendEmail(context, email, subject, "");
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.OpenRateApp.INSTANCE)) {
                     RatingPrompt.openStore(screen.activity);
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.OpenOtherApps.INSTANCE)) {
                     Context context = screen.activity;
                     Intrinsics.checkNotNullParameter(context, "context");
                     // Opens a store search URI in a VIEW intent, with the flag value below passed
                     // as given.
                     Uri uri = Uri.parse("market://search?q=pub:Example%20Studio");
                     Intent intent = new Intent("android.intent.action.VIEW", uri);
                     intent.addFlags(1342701568);
                     context.startActivity(intent);
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.FollowTwitter.INSTANCE)) {
                     AppContext appContext = AppContext.INSTANCE;
                     // The deep link opens only when the package named by twitter_package is
                     // installed; otherwise the twitter_link string is shown as a message.
                     if (AppContext.isPackageInstalled(screen.activity, screen.getString(R.string.twitter_package))) {
                        String handle = screen.getString(R.string.twitter_handle);
                        Context context = screen.activity;
                        // The format resource is filled with the handle as its single argument;
                        // Arrays.copyOf only builds the one-element varargs array.
                        String link = String.format(screen.getString(R.string.twitter_deeplink_format), Arrays.copyOf(new Object[]{handle}, 1));
                        Intrinsics.checkNotNullExpressionValue(link, "format(this, *args)");
                        Uri uri = Uri.parse(link);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.addFlags(268435456);
                        context.startActivity(intent);
                     } else {
                        screen.showMessage(screen.getString(R.string.twitter_link));
                     }
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.LikeFacebook.INSTANCE)) {
                     AppContext appContext = AppContext.INSTANCE;
                     if (AppContext.isPackageInstalled(screen.activity, screen.getString(R.string.facebook_package))) {
                        // Same shape as the branch above, with the page id filled into
                        // facebook_deeplink_format.
                        String pageId = screen.getString(R.string.facebook_page_id);
                        Context context = screen.activity;
                        String link = String.format(screen.getString(R.string.facebook_deeplink_format), Arrays.copyOf(new Object[]{pageId}, 1));
                        Intrinsics.checkNotNullExpressionValue(link, "format(this, *args)");
                        Uri uri = Uri.parse(link);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.addFlags(268435456);
                        context.startActivity(intent);
                     } else {
                        // With the Facebook app missing, this shows the facebook_link string.
                        screen.showMessage(screen.getString(R.string.facebook_link));
                     }
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.InviteFriends.INSTANCE)) {
                     Context context = screen.activity;
                     String subject = context.getString(R.string.invite_friends);
                     Intrinsics.checkNotNullExpressionValue(subject, "context.getString(R.string.invite_friends)");
                     String text = context.getString(R.string.invite_message);
                     Intrinsics.checkNotNullExpressionValue(text, "context.getString(R.string.invite_message)");
                     // Builds a SEND intent with its subject, text and MIME type all taken from
                     // resources, and wraps it in a chooser titled by share_to_.
                     Intent intent = new Intent("android.intent.action.SEND");
                     intent.setType(context.getString(R.string.mime_text_plain));
                     intent.putExtra("android.intent.extra.SUBJECT", subject);
                     intent.putExtra("android.intent.extra.TEXT", text);
                     context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_to_)));
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.ChangePassword.INSTANCE)) {
                     Context context = screen.activity;
                     Intent intent = new Intent(context, ActivityBase.class);
                     intent.putExtra("proxy", 1205);
                     context.startActivity(intent);
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.DeleteAccount.INSTANCE)) {
                     AppCompatActivity activity = screen.activity;
                     Intent intent = new Intent(activity, ActivityBase.class);
                     intent.putExtra("proxy", 1207);
                     // Delete account goes through showAdThenStart with proxy 1207, while change
                     // password above uses a plain startActivity with 1205.
                     IntentLauncher.showAdThenStart(activity, intent);
                  } else if (Intrinsics.areEqual(effect, SettingsEffect.Logout.INSTANCE)) {
                     AppContext appContext = AppContext.INSTANCE;
                     Context context = screen.activity;
                     Intrinsics.checkNotNullParameter(context, "context");
                     // logoutPending becomes true before the dialog is even shown, so it is
                     // already set while the user decides; nothing in this class clears it.
                     AppContext.logoutPending = true;
                     CenterDialog.Companion dialogs = CenterDialog.Companion;
                     String title = context.getString(R.string.app_name);
                     String message = context.getString(R.string.logout_confirm);
                     String yes = context.getString(R.string.yes);
                     Intrinsics.checkNotNullExpressionValue(yes, "context.getString(R.string.yes)");
                     String cancel = context.getString(R.string.cancel);
                     Intrinsics.checkNotNullExpressionValue(cancel, "context.getString(R.string.cancel)");
                     // The dialog gets the yes and cancel labels, a FeedbackPromptTask built from
                     // the context and 0, and null as the last argument.
                     dialogs.createWithTwoActions(context, title, message, yes, cancel, new FeedbackPromptTask(context, 0), null);
                  }
               }
            }
            return;
         }
         case 9: {
            // Here the pair is the source and the view rather than an event and its owner, and the
            // unfollow runs with no event check.
            SourceState source = (SourceState)this.first;
            SourceProfileView view = (SourceProfileView)this.second;
            Intrinsics.checkNotNullParameter(source, "$source");
            Intrinsics.checkNotNullParameter(view, "this$0");
            FeedView feedView = view.getFeedView();
            if (feedView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("feedView");
               throw null;
            }
            // Unfollow runs against the feed view first, then a Dismiss action is produced on the
            // view's events; a feed view that has not been set throws before either step.
            source.unfollow(feedView);
            view.getEvents().produce(FeedAction.Dismiss.INSTANCE);
            return;
         }
         case 10: {
            Object event = this.first;
            SubscriptionsPresenter presenter = (SubscriptionsPresenter)this.second;
            Intrinsics.checkNotNullParameter(event, "$event");
            Intrinsics.checkNotNullParameter(presenter, "this$0");
            if (event instanceof HeaderAction.LeftClick) {
               // A left header click starts action 3 and a right click starts action 2; any other
               // event is ignored.
               presenter.startAction(3);
            } else if (event instanceof HeaderAction.RightClick) {
               presenter.startAction(2);
            }
            return;
         }
         // Every kind without its own case lands here, including 0, 1, 2 and 4, so for those kinds
         // second must be an UpdateView or the cast throws.
         default: {
            Object event = this.first;
            BaseController screen = (UpdateView)this.second;
            Intrinsics.checkNotNullParameter(event, "$event");
            Intrinsics.checkNotNullParameter(screen, "this$0");
            if (event instanceof UpdateViewModel) {
               // Only Dismiss and Refresh effects act: Dismiss closes the activity with the same
               // transition as the nav back clicks, and Refresh calls RatingPrompt.openStore.
               ViewEffect effect = ((UpdateViewModel)event).effect;
               if (effect != null) {
                  if (effect instanceof ViewEffect.Dismiss) {
                     ScreenCloser.finishWithTransition(screen.activity, "activity", R.anim.fade_in, R.anim.slide_out);
                  } else if (effect instanceof ViewEffect.Refresh) {
                     RatingPrompt.openStore(screen.activity);
                  }
               }
            }
            return;
         }
      }
   }

   /**
    * Argument order differs from the field order: value goes to first, owner to second, and caseId to kind.
    */
   public EventTaskDispatcher(Object value, Object owner, int caseId) {
      // The fields are final and set only here, so each run of the same instance repeats the same
      // action on the same pair.
      kind = caseId;
      first = value;
      second = owner;
   }
}
