/*
 * Runs one deferred UI or network follow-up, selected by an integer kind and fed by two untyped
 * operands whose types depend on that kind. The constructor only stores the id and operands; run()
 * casts them and hands the work to the operand objects. The branches cover reporting an ad load
 * failure, gating a session token refresh, forwarding a value to a nav or selection view, routing
 * feed, header and profile events for three presenters, and shrinking an image into PNG bytes for
 * a callback. Several branches write state back into their operands, such as an ad holder's load
 * state or a profile presenter's cached view model. That cached model must arrive through an
 * earlier profile event before the Close and Open actions can read it.
 */
package androidx.browser.trusted;

import ads.AdLoaderHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import ads2.AdLoadListener;

import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.network.ApiClient;
import app.network.ErrorHandler;
import app.network.ReleaseCallback;
import app.network.LoginResponseTypeToken;

import callbacks.ImageCallback;
import kotlin.jvm.functions.Function2;

import util.Checks;

import app.api.model.ApiResponse;
import app.auth.UserLoginResult;

import app.tags.contract.Action;

import app.profile2.ProfileState;
import app.profile2.ProfileViewModel;
import app.profile2.UiEvent;

import state.AppState;
import app.profile.ProfileItem;
import app.common.EventMessage;
import bus.MessageBus;

import app.links.DeepLinkRouter;
import app.pelverix.FeedActionHelper;
import app.search.FeedAction;
import app.image.ImageLoader;
import app.feed2.FeedEffect;
import app.feed2.FeedEvent;
import f2.ExplorePresenter;
import app.feed3.FeedItem;
import app.feed3.FeedItemNode;
import app.follow.TagState;
import app.user.viewmodel.SourceState;
import app.source.SourceItem;
import collections.CollectionUtils;
import text.StringUtils;
import app.ui.launch.IntentLauncher;
import app.prompt.AppContext;
import dialogs.BottomActionDialog;
import dialogs.DialogAction;
import feed.presenter.ProfileTabsPresenter;
import app.source.SourceFeedController;
import story.StoryItem;

import ng.catchup.android.R;
import ng.catchup.android.activities.ActivityBase;
import ng.catchup.android.components.header.intent.HeaderAction;
import ng.catchup.android.components.header.view.NavView;
import ng.catchup.android.components.nav.intent.NavAction;
import ng.catchup.android.components.selection.view.SelectionView;
import ng.catchup.android.modules.feed.views.FeedView;
import ng.catchup.android.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runnable that performs one of several deferred actions, chosen by the id given to the constructor.
 */
public final class PresenterTaskDispatcher implements Runnable {
    /**
     * The three fields are final and public, so a task's action and operands are fixed once it is
     * built, and other code can read them but not change them.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Stores the action id in kind and its two operands in first and second. The meaning and cast type of first
     * and second depend entirely on the id, so a caller must pair each id with the operand types its
     * case expects.
     */
    public PresenterTaskDispatcher(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Each case casts first and second to the types it expects, so an id paired with the wrong
     * operand types fails with a ClassCastException at the cast, before any work starts.
     */
    @Override
    public final void run() {
        String closeProfileJson;
        String openProfileJson;
        String background;
        // Dispatches on the id given to the constructor. Ids 2 to 8 have their own cases, and
        // every other value falls through to the feed presenter handling in default.
        int id = this.kind;
        // These defaults matter further down: followed is cleared only for items that are not
        // followed, dialogTitle stays null when the item has no data, and hasBackground stays
        // false unless a non-blank background is found.
        boolean followed = true;
        String dialogTitle = null;
        boolean hasBackground = false;
        switch (id) {
            // Reports an ad load failure: first is the ad holder and second the LoadAdError passed
            // on to its listener.
            case 2:
                AdLoaderHolder adLoaderHolder = (AdLoaderHolder) this.first;
                LoadAdError loadAdError = (LoadAdError) this.second;
                Checks.checkParameter(adLoaderHolder, "this$0");
                Checks.checkParameter(loadAdError, "$error");
                // The holder's loadState is set before the listener runs, so a listener that reads
                // the holder already sees the new state, and the state is set even when no
                // listener is attached.
                adLoaderHolder.loadState = 4;
                AdLoadListener adLoadListener = adLoaderHolder.listener;
                if (adLoadListener != null) {
                    adLoadListener.onLoadFailed(adLoaderHolder, loadAdError);
                    return;
                }
                return;
            // Refresh gate step: first is the ApiClient and second the two-argument callback that
            // learns the outcome.
            case 3:
                ApiClient apiClient = (ApiClient) this.first;
                Function2 resultCallback = (Function2) this.second;
                ApiClient.Companion companion = ApiClient.Companion;
                Checks.checkParameter(apiClient, "this$0");
                Checks.checkParameter(resultCallback, "$runnable");
                // An expired session starts a token refresh and returns at once. The callback is
                // wrapped in a ReleaseCallback and reached later through the request's handlers,
                // and this branch does not release the gate itself.
                if (apiClient.isSessionExpired()) {
                    ReleaseCallback releaseCallback = new ReleaseCallback(resultCallback);
                    TypeToken<ApiResponse<UserLoginResult>> responseTypeToken = new LoginResponseTypeToken();
                    HashMap hashMap = new HashMap();
                    Context context = apiClient.context;
                    Checks.checkParameter(context, "context");
                    // Preferences are read from the file named after the application's package, in
                    // mode 0 (MODE_PRIVATE), which is where the refresh_token key is looked up.
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), 0);
                    Checks.checkExpression(sharedPreferences, "context.getSharedPrefere\u2026xt.MODE_PRIVATE\n        )");
                    // An absent key yields the empty default, and the null check after it means
                    // the map always holds a non-null refresh_token entry, even if that entry is
                    // empty.
                    String string = sharedPreferences.getString("refresh_token", "");
                    if (string == null) {
                        string = "";
                    }
                    hashMap.put("refresh_token", string);
                    // The request posts the map to /user/token, expects an ApiResponse of
                    // UserLoginResult as described by the type token, and sends both success and
                    // failure through the ErrorHandler that holds the wrapped callback.
                    apiClient.request("/user/token", hashMap, null, responseTypeToken.getType(), new ErrorHandler(releaseCallback, apiClient));
                    return;
                }
                // A live session needs no refresh, so the callback gets a null first argument and
                // TRUE right away. The shared refresh gate's lock is released only after the
                // callback has run.
                resultCallback.invoke(null, Boolean.TRUE);
                ApiClient.Companion companion2 = ApiClient.Companion;
                ApiClient.Companion.getRefreshGate().lock.release();
                return;
            // Forwards the second operand to the NavView in first, which consumes it.
            case 4:
                ((NavView) this.first).consume(this.second);
                return;
            // The operand order is swapped here: the SelectionView is in second and the value it
            // consumes is in first.
            case 5:
                ((SelectionView) this.second).consume(this.first);
                return;
            // Handles an explore screen event: first is the event and second the ExplorePresenter
            // whose activity and root view the actions use.
            case 6:
                Object event = this.first;
                ExplorePresenter explorePresenter = (ExplorePresenter) this.second;
                Checks.checkParameter(event, "$event");
                Checks.checkParameter(explorePresenter, "this$0");
                // Each tap first unwraps its target, and a null source, tag or story ends the
                // branch quietly without opening anything.
                if (event instanceof FeedAction.TapOnCardSource) {
                    SourceState sourceState = ((FeedAction.TapOnCardSource) event).source;
                    if (sourceState != null) {
                        sourceState.openSourcePage(explorePresenter.getActivity());
                        return;
                    }
                    return;
                } else if (event instanceof FeedAction.TapOnCardTag) {
                    TagState tagState = ((FeedAction.TapOnCardTag) event).tag;
                    if (tagState != null) {
                        tagState.openTopicPage(explorePresenter.getActivity());
                        return;
                    }
                    return;
                } else if (event instanceof FeedAction.TapOnCardBody) {
                    StoryItem storyItem = ((FeedAction.TapOnCardBody) event).content;
                    if (storyItem != null) {
                        storyItem.showInterstitial(explorePresenter.getActivity());
                        return;
                    }
                    return;
                } else if (event instanceof FeedAction.TapOnCardImage) {
                    StoryItem storyItem2 = ((FeedAction.TapOnCardImage) event).content;
                    if (storyItem2 != null) {
                        storyItem2.showInterstitial(explorePresenter.getActivity());
                        return;
                    }
                    return;
                } else if (event instanceof FeedAction.TapOnCardOverflow) {
                    View rootView = explorePresenter.getRootView();
                    if (rootView != null) {
                        FeedActionHelper.showMenu(explorePresenter.getActivity(), rootView, ((FeedAction.TapOnCardOverflow) event).content, explorePresenter.subject);
                        return;
                    }
                    return;
                } else if (event instanceof FeedAction.TapOnCardAction) {
                    FeedActionHelper feedActionHelper = FeedActionHelper.shared;
                    FragmentActivity activity = explorePresenter.getActivity();
                    View rootView2 = explorePresenter.getRootView();
                    FeedAction.TapOnCardAction tapOnCardAction = (FeedAction.TapOnCardAction) event;
                    feedActionHelper.handleAction(activity, rootView2, tapOnCardAction.content, tapOnCardAction.action);
                    return;
                } else if (event instanceof FeedAction.TapOnSectionMore) {
                    FeedItemNode feedItemNode = ((FeedAction.TapOnSectionMore) event).item;
                    FeedItem feedItem;
                    String path;
                    // The path stays null when the node or its data is missing. Null never equals
                    // the trending path, so feedItemNode is known to be non-null whenever the code
                    // below dereferences it.
                    if (feedItemNode != null && (feedItem = feedItemNode.data) != null) {
                        path = feedItem.getMore();
                    } else {
                        path = null;
                    }
                    if (Checks.isEqual(path, "/content/trending")) {
                        DeepLinkRouter deepLinkRouter = DeepLinkRouter.INSTANCE;
                        FragmentActivity activity2 = explorePresenter.getActivity();
                        String title = feedItemNode.getText();
                        ArrayList arrayList = null;
                        FeedItem feedItem2 = feedItemNode.data;
                        if (feedItem2 != null) {
                            Iterable iterable = feedItem2.getChildren();
                            if (iterable != null) {
                                // The children are copied into a new list sized from the iterable.
                                // When the section has no data or no children, the router gets a
                                // null list instead of an empty one.
                                arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(iterable));
                                for (FeedItemNode child : (Iterable<FeedItemNode>) iterable) {
                                    arrayList.add(child);
                                }
                            }
                        }
                        deepLinkRouter.openFeed(activity2, title, arrayList);
                        return;
                    }
                    return;
                } else if (event instanceof HeaderAction.LeftClick) {
                    AppContext appContext = AppContext.INSTANCE;
                    AppContext.navigate(explorePresenter.getActivity(), null);
                    return;
                } else {
                    return;
                }
            // Image preparation: first is the ImageLoader, whose payload may be a Uri or a File,
            // and second the callback that receives an error text or a bitmap with its bytes.
            case 7:
                ImageLoader imageLoader = (ImageLoader) this.first;
                ImageCallback imageCallback = (ImageCallback) this.second;
                Checks.checkParameter(imageLoader, "this$0");
                Checks.checkParameter(imageCallback, "$callback");
                // The Uri and File branches differ only in how the bitmap is loaded. Both give the
                // callback exactly one result: the bitmap with its bytes, a resize error, or a
                // processing error.
                Object payload = imageLoader.payload;
                if (payload instanceof Uri) {
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    try {
                        // Resizing happens only when either side is larger than targetSize. A
                        // bitmap already within bounds is compressed at its own size.
                        Bitmap loadBitmap = imageLoader.loadBitmap((Uri) payload);
                        int targetSize = imageLoader.targetSize;
                        // Scale down to the target width, keeping the aspect ratio
                        if (loadBitmap != null) {
                            int width = loadBitmap.getWidth();
                            int height = loadBitmap.getHeight();
                            // The new width is always targetSize, and the height is targetSize
                            // divided by the width-to-height ratio. For example, a 2000x1000
                            // bitmap with targetSize 500 has ratio 2.0 and becomes 500x250.
                            // Filtering is off, so scaling uses nearest-neighbour sampling.
                            if (width > targetSize || height > targetSize) {
                                loadBitmap = Bitmap.createScaledBitmap(loadBitmap, targetSize, (int) (((float) targetSize) / (((float) width) / ((float) height))), false);
                            }
                        }
                        // A null bitmap from the loader, or a compress call that returns false,
                        // falls through to the resize error message instead of a success result.
                        if (loadBitmap != null) {
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            // On success the callback receives a null error, the possibly scaled
                            // bitmap, and the PNG bytes collected in the stream.
                            if (loadBitmap.compress(Bitmap.CompressFormat.PNG, 75, byteArrayOutputStream)) {
                                imageCallback.onResult(null, loadBitmap, byteArrayOutputStream.toByteArray());
                                return;
                            }
                        }
                        imageCallback.onResult(imageLoader.context.getString(R.string.unable_to_resize_image_file), null, null);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        imageCallback.onResult(imageLoader.context.getString(R.string.unable_to_process_image_file), null, null);
                    } finally {
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (Exception unused) {
                            }
                        }
                    }
                    return;
                } else if (payload instanceof File) {
                    ByteArrayOutputStream byteArrayOutputStream2 = null;
                    try {
                        String absolutePath = ((File) payload).getAbsolutePath();
                        Checks.checkExpression(absolutePath, "file.absolutePath");
                        Bitmap loadBitmap2 = imageLoader.loadBitmap(absolutePath);
                        int targetSize = imageLoader.targetSize;
                        if (loadBitmap2 != null) {
                            int width2 = loadBitmap2.getWidth();
                            int height2 = loadBitmap2.getHeight();
                            if (width2 > targetSize || height2 > targetSize) {
                                loadBitmap2 = Bitmap.createScaledBitmap(loadBitmap2, targetSize, (int) (((float) targetSize) / (((float) width2) / ((float) height2))), false);
                            }
                        }
                        if (loadBitmap2 != null) {
                            byteArrayOutputStream2 = new ByteArrayOutputStream();
                            if (loadBitmap2.compress(Bitmap.CompressFormat.PNG, 75, byteArrayOutputStream2)) {
                                imageCallback.onResult(null, loadBitmap2, byteArrayOutputStream2.toByteArray());
                                return;
                            }
                        }
                        imageCallback.onResult(imageLoader.context.getString(R.string.unable_to_resize_image_file), null, null);
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        imageCallback.onResult(imageLoader.context.getString(R.string.unable_to_process_image_file), null, null);
                    } finally {
                        if (byteArrayOutputStream2 != null) {
                            try {
                                byteArrayOutputStream2.close();
                            } catch (Exception unused2) {
                            }
                        }
                    }
                    return;
                } else {
                    imageCallback.onResult(null, null, null);
                    return;
                }
            // Profile tabs event: first is the event and second the ProfileTabsPresenter that owns
            // the activity, view model and nav view.
            case 8:
                Object tabsEvent = this.first;
                ProfileTabsPresenter profileTabsFragment = (ProfileTabsPresenter) this.second;
                Checks.checkParameter(tabsEvent, "$event");
                Checks.checkParameter(profileTabsFragment, "this$0");
                // The header's right button and the nav bar's right button both open the same
                // presenter menu.
                if (tabsEvent instanceof HeaderAction.RightClick) {
                    profileTabsFragment.showMenu();
                    return;
                } else if (tabsEvent instanceof HeaderAction.LeftClick) {
                    // The header's left button starts ActivityBase with proxy 1204 and no other
                    // extras.
                    Activity activity3 = profileTabsFragment.getActivity();
                    Intent intent = new Intent(profileTabsFragment.getContext(), ActivityBase.class);
                    intent.putExtra("proxy", 1204);
                    activity3.startActivity(intent);
                    return;
                } else if (tabsEvent instanceof NavAction.RightClick) {
                    profileTabsFragment.showMenu();
                    return;
                } else if (tabsEvent instanceof NavAction.LeftClick) {
                    Activity activity4 = profileTabsFragment.getActivity();
                    activity4.finish();
                    activity4.overridePendingTransition(R.anim.fade_in, R.anim.slide_out);
                    return;
                } else if (tabsEvent instanceof Action) {
                    Action action = (Action) tabsEvent;
                    // Close and Open both start ActivityBase with proxy 1203 and attach the
                    // current profile as JSON. If the profile state or its data is missing, the
                    // profile extra is null.
                    if (action instanceof Action.Close) {
                        FragmentActivity activity5 = profileTabsFragment.getActivity();
                        Intent intent2 = new Intent(profileTabsFragment.getContext(), ActivityBase.class);
                        intent2.putExtra("proxy", 1203);
                        intent2.putExtra("type", 0);
                        // profileModel is cached only by the ProfileViewModel branch below. Until
                        // such an event has arrived, Close and Open reach the uninitialized report
                        // instead of starting an activity.
                        ProfileViewModel profileModel = profileTabsFragment.profileModel;
                        if (profileModel != null) {
                            AppState<ProfileItem> appState = profileModel.state.profile;
                            if ((appState != null ? appState.data : null) != null) {
                                closeProfileJson = new Gson().toJson(appState.data);
                            } else {
                                closeProfileJson = null;
                            }
                            intent2.putExtra("profile", closeProfileJson);
                            IntentLauncher.showAdThenStart(activity5, intent2);
                            return;
                        }
                        // The uninitialized report comes first, and the throw null after it ends
                        // the branch either way, so nothing is launched without a model.
                        Checks.throwUninitialized("profileModel");
                        throw null;
                    } else if (action instanceof Action.Open) {
                        FragmentActivity activity6 = profileTabsFragment.getActivity();
                        Intent intent3 = new Intent(profileTabsFragment.getContext(), ActivityBase.class);
                        intent3.putExtra("proxy", 1203);
                        intent3.putExtra("type", 1);
                        ProfileViewModel profileModel2 = profileTabsFragment.profileModel;
                        if (profileModel2 != null) {
                            AppState<ProfileItem> appState2 = profileModel2.state.profile;
                            if ((appState2 != null ? appState2.data : null) != null) {
                                openProfileJson = new Gson().toJson(appState2.data);
                            } else {
                                openProfileJson = null;
                            }
                            intent3.putExtra("profile", openProfileJson);
                            IntentLauncher.showAdThenStart(activity6, intent3);
                            return;
                        }
                        Checks.throwUninitialized("profileModel");
                        throw null;
                    } else if (action instanceof Action.HeaderSize) {
                        Action.HeaderSize headerSize = (Action.HeaderSize) action;
                        EventMessage eventMessage = new EventMessage(10, new Point(headerSize.width, headerSize.height));
                        MessageBus instance = MessageBus.getInstance();
                        instance.post(eventMessage);
                        return;
                    } else {
                        return;
                    }
                } else if (tabsEvent instanceof ProfileViewModel) {
                    ProfileViewModel profileViewModel = (ProfileViewModel) tabsEvent;
                    profileTabsFragment.profileModel = profileViewModel;
                    ProfileState profileState = profileViewModel.state;
                    if (profileState != null) {
                        AppState<ProfileItem> appState3 = profileState.profile;
                        ProfileItem profileItem3;
                        // The background is null when the state, its data or the background itself
                        // is missing. A blank string also leaves hasBackground false, because of
                        // the isBlank check after this.
                        if (appState3 == null || (profileItem3 = appState3.data) == null || (background = profileItem3.getBackground()) == null) {
                            background = null;
                        }
                        if (!(background == null || StringUtils.isBlank(background))) {
                            hasBackground = true;
                        }
                        // The scroll offset is reapplied only when the background flag changes,
                        // and before lightHeader is updated, so applyScrollOffset still sees the
                        // old flag value during that call.
                        if (profileTabsFragment.lightHeader != hasBackground) {
                            profileTabsFragment.applyScrollOffset(profileTabsFragment.verticalOffset);
                            profileTabsFragment.lightHeader = hasBackground;
                        }
                    }
                    // A model without an effect ends here once the header has been updated.
                    // Effects other than Nav and Toast are ignored.
                    UiEvent uiEvent = profileViewModel.effect;
                    if (uiEvent == null) {
                        return;
                    }
                    if (uiEvent instanceof UiEvent.Nav) {
                        AppState<ProfileItem> appState4 = ((UiEvent.Nav) uiEvent).profile;
                        // The nav bar shows the profile's avatar and username only when viewing
                        // someone else's profile. A missing nav view before the avatar call skips
                        // both updates, while a missing one before the title call is reported as
                        // uninitialized.
                        if (!profileTabsFragment.isOwnProfile()) {
                            NavView navView = profileTabsFragment.navView;
                            if (navView != null) {
                                ProfileItem profileItem = appState4.data;
                                navView.setAvatar(profileItem != null ? profileItem.getAvatar() : null);
                                NavView navView2 = profileTabsFragment.navView;
                                if (navView2 != null) {
                                    ProfileItem profileItem2 = appState4.data;
                                    navView2.setTitle(profileItem2 != null ? profileItem2.getUsername() : null);
                                    return;
                                }
                                Checks.throwUninitialized("navView");
                                throw null;
                            }
                            return;
                        }
                        return;
                    } else if (uiEvent instanceof UiEvent.Toast) {
                        UIUtils.showSnackbar(profileTabsFragment.getRootView(), ((UiEvent.Toast) uiEvent).message);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // Every id outside 2 to 8 lands here: first is the event and second the
            // SourceFeedController whose activity, views and action stream handle it.
            default:
                Object feedEvent = this.first;
                SourceFeedController feedPresenter = (SourceFeedController) this.second;
                Checks.checkParameter(feedEvent, "$event");
                Checks.checkParameter(feedPresenter, "this$0");
                // The card taps behave like those of the explore case, except that they use the
                // controller's activity field and, for menus, its main layout as the anchor.
                if (feedEvent instanceof FeedAction.TapOnCardSource) {
                    SourceState sourceState2 = ((FeedAction.TapOnCardSource) feedEvent).source;
                    if (sourceState2 != null) {
                        sourceState2.openSourcePage(feedPresenter.activity);
                        return;
                    }
                    return;
                } else if (feedEvent instanceof FeedAction.TapOnCardTag) {
                    TagState tagState2 = ((FeedAction.TapOnCardTag) feedEvent).tag;
                    if (tagState2 != null) {
                        tagState2.openTopicPage(feedPresenter.activity);
                        return;
                    }
                    return;
                } else if (feedEvent instanceof FeedAction.TapOnCardBody) {
                    StoryItem storyItem3 = ((FeedAction.TapOnCardBody) feedEvent).content;
                    if (storyItem3 != null) {
                        storyItem3.showInterstitial(feedPresenter.activity);
                        return;
                    }
                    return;
                } else if (feedEvent instanceof FeedAction.TapOnCardImage) {
                    StoryItem storyItem4 = ((FeedAction.TapOnCardImage) feedEvent).content;
                    if (storyItem4 != null) {
                        storyItem4.showInterstitial(feedPresenter.activity);
                        return;
                    }
                    return;
                } else if (feedEvent instanceof FeedAction.TapOnCardOverflow) {
                    FeedActionHelper feedActionHelper2 = FeedActionHelper.shared;
                    AppCompatActivity appCompatActivity = feedPresenter.activity;
                    LinearLayout linearLayout = feedPresenter.layoutMain;
                    if (linearLayout == null) {
                        Checks.throwUninitialized("layoutMain");
                        throw null;
                    }
                    feedActionHelper2.showMoreMenu(appCompatActivity, linearLayout, ((FeedAction.TapOnCardOverflow) feedEvent).content, feedPresenter.actions, true);
                    return;
                } else if (feedEvent instanceof FeedAction.TapOnCardAction) {
                    FeedActionHelper feedActionHelper3 = FeedActionHelper.shared;
                    AppCompatActivity appCompatActivity2 = feedPresenter.activity;
                    LinearLayout linearLayout2 = feedPresenter.layoutMain;
                    if (linearLayout2 == null) {
                        Checks.throwUninitialized("layoutMain");
                        throw null;
                    }
                    FeedAction.TapOnCardAction tapOnCardAction2 = (FeedAction.TapOnCardAction) feedEvent;
                    feedActionHelper3.handleAction(appCompatActivity2, linearLayout2, tapOnCardAction2.content, tapOnCardAction2.action);
                    return;
                } else if (feedEvent instanceof FeedAction.TapOnLink) {
                    AppState<SourceItem> appState5 = feedPresenter.appState;
                    if (appState5 != null) {
                        SourceItem articleData5 = appState5.data;
                        if (articleData5 != null) {
                            String link = articleData5.getLink();
                            if (link != null) {
                                Checks.openLink(feedPresenter.activity, link);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                } else if (feedEvent instanceof FeedAction.TapOnFollow) {
                    SourceState sourceState3 = (SourceState) ((FeedAction.TapOnFollow) feedEvent).item;
                    if (sourceState3 != null) {
                        SourceItem articleData = sourceState3.data;
                        // followed begins true and is cleared unless the item's data says it is already
                        // followed. A missing article counts as not followed.
                        if (articleData == null || !articleData.isFollowed()) {
                            followed = false;
                        }
                        // The dialog holds one unfollow action that runs a dispatcher task with
                        // kind 9 on this item and controller. Its title is the item's title, or
                        // null when the item has no data.
                        if (followed) {
                            ArrayList<DialogAction> arrayList3 = new ArrayList<>();
                            arrayList3.add(new DialogAction(feedPresenter.getString(R.string.unfollow), new com.facebook.appevents.ondeviceprocessing.EventTaskDispatcher(sourceState3, feedPresenter, 9)));
                            BottomActionDialog.Factory factory = BottomActionDialog.factory;
                            AppCompatActivity appCompatActivity3 = feedPresenter.activity;
                            SourceItem articleData2 = sourceState3.data;
                            if (articleData2 != null) {
                                dialogTitle = articleData2.getTitle();
                            }
                            factory.create(appCompatActivity3, dialogTitle, arrayList3, null);
                            return;
                        }
                        // Following goes through the feed view and then pushes Retry into the
                        // controller's action stream, so the feed is asked to reload. An unset
                        // feed view is reported before either step.
                        FeedView feedView = feedPresenter.feedView;
                        if (feedView != null) {
                            sourceState3.follow(feedView);
                            feedPresenter.actions.produce(FeedAction.Retry.INSTANCE);
                            return;
                        }
                        Checks.throwUninitialized("feedView");
                        throw null;
                    }
                    return;
                } else if (feedEvent instanceof FeedAction.HeaderSize) {
                    int viewHeight = ((FeedAction.HeaderSize) feedEvent).viewHeight;
                    FeedView feedView2 = feedPresenter.feedView;
                    if (feedView2 != null) {
                        feedView2.setHeaderSize(viewHeight);
                        return;
                    }
                    Checks.throwUninitialized("feedView");
                    throw null;
                } else if (feedEvent instanceof FeedAction.ScrollChange) {
                    float offset = ((FeedAction.ScrollChange) feedEvent).offset;
                    // Density comes from the system display metrics as densityDpi / 160. For
                    // example, at 480 dpi the density is 3.0, fadeStart is 264 px and fadeLength
                    // is 750 px. An offset of 639 gives min(375, 750) / 750 = 0.5 alpha, any
                    // offset up to 264 clamps to 0, and 2000 clamps to 1.0.
                    float density = Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f;
                    float fadeStart = 88.0f * density;
                    float fadeLength = density * 250.0f;
                    // Fade the header title in over 250dp of scrolling, starting after 88dp
                    float alpha = Math.max(0.0f, Math.min(offset - fadeStart, fadeLength)) / fadeLength;
                    NavView navView3 = feedPresenter.navView;
                    if (navView3 != null) {
                        navView3.setCenterAlpha(alpha);
                        NavView navView4 = feedPresenter.navView;
                        if (navView4 != null) {
                            // The divider threshold is compared against the raw offset with no
                            // density scaling, so it appears once the offset is above 5.
                            navView4.setDivider(offset > 5.0f);
                            return;
                        }
                        Checks.throwUninitialized("navView");
                        throw null;
                    }
                    Checks.throwUninitialized("navView");
                    throw null;
                } else if (feedEvent instanceof FeedEvent) {
                    FeedEffect feedEffect = ((FeedEvent) feedEvent).effect;
                    // Only UpdateHeader effects whose header is a SourceState update the
                    // nav bar. Other effects and header types are ignored.
                    if (feedEffect != null && (feedEffect instanceof FeedEffect.UpdateHeader)) {
                        Object header = ((FeedEffect.UpdateHeader) feedEffect).header;
                        if (header instanceof SourceState) {
                            // Each navView read is checked separately before use. An unset nav
                            // view is reported before the title changes, so the title and avatar
                            // are only set when the view is there.
                            NavView navView5 = feedPresenter.navView;
                            if (navView5 == null) {
                                Checks.throwUninitialized("navView");
                                throw null;
                            }
                            SourceState sourceState4 = (SourceState) header;
                            SourceItem articleData3 = sourceState4.data;
                            navView5.setTitle(articleData3 != null ? articleData3.getTitle() : null);
                            NavView navView6 = feedPresenter.navView;
                            if (navView6 == null) {
                                Checks.throwUninitialized("navView");
                                throw null;
                            }
                            SourceItem articleData4 = sourceState4.data;
                            navView6.setAvatar(articleData4 != null ? articleData4.getAvatar() : null);
                        }
                    }
                    return;
                } else if (feedEvent instanceof NavAction.RightClick) {
                    AppContext appContext2 = AppContext.INSTANCE;
                    AppContext.navigate(feedPresenter.activity, feedPresenter.appState);
                    return;
                } else if (feedEvent instanceof NavAction.LeftClick) {
                    android.support.v4.media.ScreenCloser.finishWithTransition(feedPresenter.activity, "activity", R.anim.fade_in, R.anim.slide_out);
                    return;
                } else {
                    return;
                }
        }
    }
}
