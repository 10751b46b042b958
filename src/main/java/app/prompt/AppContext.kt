/*
 * Holds app-wide session state and chooses which screen to open. saveLoginResult writes a login's
 * tokens, expiry, flags and limits into SessionStore and into the shared preferences file named
 * after the package. onAppLaunch reads stored tokens and flags from there to pick the next screen,
 * and falls back to exitApp when no tokens are stored. logout clears the tokens and the current
 * user, then also ends at exitApp. Main-thread work goes through a single Handler on the main
 * Looper, and many members at the end are aliases that forward to the methods above.
 */
package app.prompt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.edit
import app.api.UserApi
import app.auth.UserLoginResult
import app.common.EventMessage
import app.common.ImageLoader
import app.common.NoOpPairActionD
import app.follow.TagState
import app.links.DeepLinkRouter
import app.profile.ProfileItem
import app.source.ArticleData
import app.tags.model.TagItem
import app.ui.launch.showAdThenStart
import app.user.follow.ProfileItemState
import app.user.viewmodel.SourceState
import com.google.firebase.analytics.ktx.logEvent
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import shared.Globals
import storage.SessionStore

object AppContext {

    /**
     * lateinit, so reading imageLoader, getInstance or picasso before it is assigned throws.
     */
    lateinit var dataCache: ImageLoader
    lateinit var cachedToken: String
    var sessionActive: Boolean = false
    var pendingSync: Boolean = false
    var initialized: Boolean = false

    /**
     * Bound to the main Looper, so every post and postDelayed runnable runs on the UI thread.
     */
    var mainHandler = Handler(Looper.getMainLooper())

    fun saveLoginResult(context: Context, result: UserLoginResult) {
        SessionStore.saveRefreshToken(context, result.refreshToken)
        SessionStore.saveAccessToken(context, result.accessToken)
        // expiresIn is in seconds. The stored expiry is 30 seconds early, so a value of 3600 gives
        // now + 3,570,000 ms.
        val now = System.currentTimeMillis()
        SessionStore.saveTokenExpiry(
            context,
            now + result.expiresIn * 1000L - 30_000L
        )
        SessionStore.saveUsernameFlag(context, result.hasUsername)
        SessionStore.saveOnboardedFlag(context, result.hasOnboarded)

        val isAdEnabled = result.hasAd
        // This preferences file, named after the package, is the one that onAppLaunch reads back.
        val prefs = context.getSharedPreferences(
            context.applicationContext.packageName, Context.MODE_PRIVATE)
        prefs.edit { putBoolean("ad_enabled", isAdEnabled) }

        val adCount = result.adCount
        context.getSharedPreferences(
            context.applicationContext.packageName, Context.MODE_PRIVATE)
            .edit { putInt("ad_inters_limit", adCount) }

        val maxSources = result.maxSource
        context.getSharedPreferences(
            context.applicationContext.packageName, Context.MODE_PRIVATE)
            .edit { putInt("max_source", maxSources) }

        val maxTopics = result.maxTopic
        context.getSharedPreferences(
            context.applicationContext.packageName, Context.MODE_PRIVATE)
            .edit { putInt("max_topic", maxTopics) }

        val profile = result.user
        // Without a user, Globals.currentUser becomes null and any earlier user_profile entry is left
        // in place.
        val appState = if (profile != null) ProfileItemState(profile) else null
        Globals.currentUser = appState
        val model = appState?.data

        // The profile is stored as Gson JSON under user_profile only when the login carried a
        // user.
        model?.let {
            val json = Gson().toJson(it)
            context.getSharedPreferences(
                context.applicationContext.packageName, Context.MODE_PRIVATE)
                .edit { putString("user_profile", json) }
        }
    }

    /**
     * Returns false at once if no activity can handle a bare ACTION_VIEW intent. Otherwise it
     * returns true only when the package lookup succeeds.
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        val pm = context.packageManager
        val testIntent = Intent(Intent.ACTION_VIEW)
        if (testIntent.resolveActivity(pm) == null) return false
        return try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The user counts as signed in only when both tokens are non-empty. Because logout writes
     * empty strings, this is false after logout.
     */
    fun hasProfileData(context: Context): Boolean {
        val accessToken = SessionStore.getAccessToken(context)
        val refreshToken = SessionStore.getRefreshToken(context)
        return accessToken.isNotEmpty() && refreshToken.isNotEmpty()
    }

    fun logout(context: Context) {
        // Posted first, before any session state is cleared.
        EventBus.getDefault().post(EventMessage(24))

        // Read before Globals.currentUser is cleared below, so the analytics event carries the
        // current username.
        val user = Globals.currentUser?.data
        val username = user?.username ?: ""

        DeepLinkRouter.firebaseAnalytics.logEvent("logout") {
            param("data", username)
        }

        // The logout request gets a no-op callback, so local clearing goes ahead without waiting
        // for the server's answer.
        UserApi(context).sendLogout(NoOpPairActionD)

        // Clear persisted variables
        Globals.currentUser = null

        // Empty tokens and a zero expiry make hasProfileData false on the next launch.
        SessionStore.saveAccessToken(context, "")
        SessionStore.saveRefreshToken(context, "")
        SessionStore.saveTokenExpiry(context, 0L)
        SessionStore.saveUsername(context, "")
        SessionStore.saveDisplayName(context, "")
        SessionStore.clearUserData(context)

        sessionActive = false

        // Like a launch with no tokens, logout ends on the exit screen.
        exitApp(context)
    }

    fun onAppLaunch(context: Context) {
        val prefs = context.getSharedPreferences(
            context.applicationContext.packageName, Context.MODE_PRIVATE)
        // The stored count starts at 0, so the first launch stores 1.
        val count = prefs.getLong("run_count", 0L) + 1
        context.getSharedPreferences(
            context.applicationContext.packageName, Context.MODE_PRIVATE)
            .edit { putLong("run_count", count) }

        // Checks run in order: no tokens goes to the exit screen, then a missing username flag,
        // then a missing onboarded flag, and only then the main screen.
        if (!hasProfileData(context)) {
            exitApp(context)
        } else {
            val usernameFlag = context.getSharedPreferences(
                context.applicationContext.packageName, Context.MODE_PRIVATE)
                .getBoolean("flag_username", false)
            if (!usernameFlag) {
                val intent = Intent(context, ActivityBase::class.java).apply {
                    putExtra("proxy", 107)
                }
                context.startActivity(intent)
            } else {
                val onboardFlag = context.getSharedPreferences(
                    context.applicationContext.packageName, Context.MODE_PRIVATE)
                    .getBoolean("flag_onboarded", false)
                if (!onboardFlag) {
                    val intent = Intent(context, ActivityBase::class.java).apply {
                        putExtra("proxy", 120)
                        putExtra("listing", 0)
                        putExtra("action", 1)
                        putExtra("onboard", true)
                    }
                    context.startActivity(intent)
                } else {
                    // Globals.prepareMain runs before ActivityMain is started.
                    Globals.prepareMain(context)
                    val mainIntent = Intent(context, ActivityMain::class.java)
                    context.startActivity(mainIntent)
                }
            }
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK drops the existing back stack and starts ActivityBase as
     * the root of a fresh task, which also lets a non-Activity context start it.
     */
    fun exitApp(context: Context) {
        val intent = Intent(context, ActivityBase::class.java).apply {
            putExtra("proxy", 103)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("EXIT", true)
        }
        context.startActivity(intent)
    }

    /**
     * A SourceState adds its data as JSON under source, and a TagState adds its data under topic.
     * Any other state adds neither extra, and null data puts a null extra. The intent is then
     * handed to showAdThenStart.
     */
    fun openDetail(activity: Activity, state: Any?) {
        val intent = Intent(activity, ActivityBase::class.java).apply {
            putExtra("proxy", 124)
            if (state is SourceState) {
                val article = state.data
                putExtra("source", article?.let { Gson().toJson(it) })
            } else if (state is TagState) {
                val tag = state.data
                putExtra("topic", tag?.let { Gson().toJson(it) })
            }
        }
        activity.showAdThenStart(intent)
    }

    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    // Names the callers use for the members above.

    var appName: String = ""

    /**
     * Cleared when the application terminates.
     */
    var running: Boolean = true

    @JvmField
    var logoutPending: Boolean = false

    /**
     * Read-only view of initialized.
     */
    val isReady: Boolean get() = initialized

    val handler: Handler get() = mainHandler

    /**
     * Reads and writes the same dataCache that imageLoader(), getInstance() and picasso() return.
     */
    var imageLoader: ImageLoader
        get() = dataCache
        set(value) {
            dataCache = value
        }

    fun imageLoader(): ImageLoader = dataCache

    fun getInstance(): ImageLoader = dataCache

    fun picasso(): ImageLoader = dataCache

    /**
     * openHome, startMain and onLoginSuccess all rerun the launch routing in onAppLaunch.
     */
    fun openHome(context: Context) = onAppLaunch(context)

    fun startMain(context: Context) = onAppLaunch(context)

    /**
     * After a sign-in the saved flags decide the next screen, as at launch.
     */
    fun onLoginSuccess(context: Context) = onAppLaunch(context)

    fun isSignedIn(context: Context): Boolean = hasProfileData(context)

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String?): Boolean =
        isAppInstalled(context, packageName)

    /**
     * Opens the search screen, inside the given source or topic when there is one.
     */
    @JvmStatic
    fun navigate(activity: Activity, state: Any?) = openDetail(activity, state)

    /**
     * Wraps the block in a Runnable and posts it to the main thread.
     */
    fun statedUi(block: () -> Unit) = post(Runnable(block))

    fun runOnUi(runnable: Runnable) = post(runnable)

    fun runOnUiThread(runnable: Runnable) = post(runnable)

    /**
     * Like runOnUi and runOnUiThread, execute posts to the main-thread Handler rather than to a
     * background thread.
     */
    fun execute(runnable: Runnable) = post(runnable)
}
