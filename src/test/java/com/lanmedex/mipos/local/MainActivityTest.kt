/*
 * Drives MainActivity under Robolectric by making the calls the framework would make:
 * WebViewClient callbacks, touch events, back presses and clicks. Each test then checks views, the
 * WebView shadow's records and ServerConfig. Every view getter reads through the shared controller
 * field, so any call to start() swaps in a fresh activity and later lookups see its views. Clicks,
 * back presses, swipes and dialog buttons end in settle(), so drawer assertions see the finished
 * slide. SharedPreferences written through ServerConfig outlive start() within a test, which is
 * how the tests show that a setting is kept rather than only applied.
 */
package com.lanmedex.mipos.local

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanmedex.mipos.local.config.ServerConfig
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Runs the app's jobs from MainActivity, with a server on this machine saved as the setting. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The application context, not tied to any one activity, so values stored through it are read
     * again by the next activity that start() builds.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned by start(); each call replaces it, and every getter below follows the latest
     * activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * These are getters rather than fields because a restarted or recreated activity has new view
     * instances.
     */
    private val webView get() = view<WebView>(R.id.webView)
    /**
     * The WebViewClient the activity installed, taken from the shadow so tests can call its
     * callbacks directly in place of real page loads.
     */
    private val client get() = shadowOf(webView).webViewClient
    private val drawer get() = view<DrawerLayout>(R.id.drawerLayout)
    private val drawerOpen get() = drawer.isDrawerOpen(GravityCompat.START)

    @Before
    fun startWithLocalServer() {
        // Saving before start() means every test begins with an override stored, so the activity
        // loads SERVER and not the build default.
        ServerConfig.saveServerUrl(app, SERVER)
        start()
    }

    @Test
    fun startLoadsTheSavedServerAndShowsProgressWhileLoading() {
        assertEquals(SERVER, shadowOf(webView).lastLoadedUrl)
        val progress = view<View>(R.id.progressBar)
        // Progress below 100 must show the bar and 100 must hide it; page start and finish must do
        // the same, so either source can drive the bar.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        assertEquals(View.GONE, progress.visibility)
        client.onPageStarted(webView, SERVER, null)
        assertEquals(View.VISIBLE, progress.visibility)
        client.onPageFinished(webView, SERVER)
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun savingAValidUrlStoresItClosesTheDrawerAndLoadsIt() {
        openDrawer()
        // The spaces around the URL check that the input is trimmed before it is stored and
        // loaded.
        view<EditText>(R.id.serverUrlInput).setText(" $OTHER_SERVER ")
        click(R.id.saveButton)
        assertEquals(app.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast())
        assertFalse(drawerOpen)
        assertEquals(OTHER_SERVER, shadowOf(webView).lastLoadedUrl)
        // OTHER_SERVER uses plain http, which is why the insecure warning is expected to be
        // visible.
        assertEquals(View.VISIBLE, view<View>(R.id.insecureWarning).visibility)
        // A fresh activity must load the override, which shows it reached SharedPreferences.
        start()
        assertEquals(OTHER_SERVER, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun anInvalidUrlShowsItsMessageAndStoresNothing() {
        openDrawer()
        // The ftp scheme fails ServerUrl.check with UNSUPPORTED_SCHEME; its message must appear
        // while the drawer stays open.
        view<EditText>(R.id.serverUrlInput).setText("ftp://127.0.0.1")
        click(R.id.saveButton)
        val error = view<TextView>(R.id.errorText)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(app.getString(R.string.error_url_scheme), error.text.toString())
        assertTrue(drawerOpen)
        // SERVER is still stored, since saveServerUrl writes only Valid results.
        assertEquals(SERVER, ServerConfig.serverUrl(app))
    }

    @Test
    fun resetDropsTheSavedUrlSoTheBuildDefaultIsTheServerAgain() {
        openDrawer()
        click(R.id.resetButton)
        // The !! assumes the build's DEFAULT_SERVER_URL passes ServerUrl.check; if it does not,
        // buildDefaultUrl is null and the test stops here.
        val default = ServerConfig.buildDefaultUrl!!
        assertEquals(default, ServerConfig.serverUrl(app))
        assertTrue(view<TextView>(R.id.defaultHint).text.contains(default))
        assertFalse(drawerOpen)
        assertEquals(default, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun theDrawerShowsTheSavedValuesOnEveryOpen() {
        openDrawer()
        // Text typed and then abandoned must be replaced by the stored URL on the next open.
        view<EditText>(R.id.serverUrlInput).setText("http://left.behind")
        click(R.id.closeDrawerButton)
        openDrawer()
        assertEquals(SERVER, view<EditText>(R.id.serverUrlInput).text.toString())
        assertTrue(view<CheckBox>(R.id.pullToRefreshCheck).isChecked)
        assertEquals(View.VISIBLE, view<View>(R.id.insecureWarning).visibility)
        // Compared in full, so any change to the label, version or wording of the info line must
        // be mirrored here.
        assertEquals(
            "MiPOS Local 1.0-debug. Server: $SERVER",
            view<TextView>(R.id.infoText).text.toString(),
        )
    }

    @Test
    fun reloadButtonAndPullToRefreshReloadThePage() {
        // The error screen is raised first, so the reload must also hide it and show the WebView
        // again.
        client.onReceivedError(webView, request(SERVER), error())
        openDrawer()
        click(R.id.reloadButton)
        assertFalse(drawerOpen)
        // reloadInvocations counts WebView.reload calls; the pull-to-refresh path below must raise
        // it to 2.
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertEquals(View.GONE, view<View>(R.id.errorView).visibility)
        assertEquals(View.VISIBLE, webView.visibility)
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private
        // mListener field and the test calls the listener as a pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }
            .get(view<View>(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        assertEquals(2, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun aTapOnThePullToRefreshCheckBoxTurnsItOffAndOnAndIsKept() {
        openDrawer()
        // Turning the option off must disable the swipe layout at once and again after a fresh
        // start, so the choice is stored and not just applied.
        tap(R.id.pullToRefreshCheck)
        assertFalse(view<View>(R.id.swipeRefresh).isEnabled)
        start()
        assertFalse(view<View>(R.id.swipeRefresh).isEnabled)
        openDrawer()
        assertFalse(view<CheckBox>(R.id.pullToRefreshCheck).isChecked)
        tap(R.id.pullToRefreshCheck)
        assertTrue(view<View>(R.id.swipeRefresh).isEnabled)
        assertTrue(ServerConfig.isPullToRefreshEnabled(app))
    }

    @Test
    fun clearSiteDataClearsCookiesCacheHistoryAndFormData() {
        // A cookie is set first so that hasCookies() turning false shows the clear ran.
        CookieManager.getInstance().setCookie(SERVER, "session=1")
        openDrawer()
        click(R.id.clearDataButton)
        assertFalse(CookieManager.getInstance().hasCookies())
        // didClearCacheIncludeDiskFiles is true only when clearCache was called with true.
        assertTrue(shadowOf(webView).didClearCacheIncludeDiskFiles())
        assertTrue(shadowOf(webView).wasClearHistoryCalled())
        assertTrue(shadowOf(webView).wasClearFormDataCalled())
        assertEquals(app.getString(R.string.data_cleared), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCloseButtonClosesTheDrawerAndLocksItAgain() {
        openDrawer()
        // The drawer must be unlocked while it is open and locked closed again after the close
        // button.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
        click(R.id.closeDrawerButton)
        assertFalse(drawerOpen)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
    }

    @Test
    fun onlyATwoFingerMostlyHorizontalSwipeFromTheLeftEdgeOpensTheDrawer() {
        // Each of the first three swipes breaks one condition: the first uses one finger, the
        // second starts at x 150 rather than 30, and the third moves dy 200 against dx 100. The
        // fourth, with dx 150 and dy 20, meets them all.
        swipe(fingers = 1, fromX = 30f, dx = 150f, dy = 0f)
        swipe(fingers = 2, fromX = 150f, dx = 150f, dy = 0f)
        swipe(fingers = 2, fromX = 30f, dx = 100f, dy = 200f)
        assertFalse(drawerOpen)
        swipe(fingers = 2, fromX = 30f, dx = 150f, dy = 20f)
        assertTrue(drawerOpen)
    }

    @Test
    fun serverLinksStayInTheWebViewAndOthersOpenInAnotherApp() {
        assertFalse(client.shouldOverrideUrlLoading(webView, request("$SERVER/sales")))
        // A foreign https host and a non-http scheme must both leave the app as an ACTION_VIEW
        // intent carrying the same URL.
        for (url in listOf("https://example.com/help", "tel:5550100")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url)))
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        // checkActivities(true) makes Robolectric resolve started intents against registered
        // activities, so with none for mailto the start fails and the no-handler toast is
        // expected.
        shadowOf(app).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:pos@example.com")))
        assertEquals(app.getString(R.string.error_no_handler), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun plainHttpToAPublicHostGetsAnEmpty403() {
        // The public host over plain http gets a 403 whose body reads -1 at once. SERVER's own
        // http URL and https to the same public host return null, leaving the WebView to load them
        // normally.
        val blocked = client.shouldInterceptRequest(webView, request("http://example.com/app.js"))!!
        assertEquals(403, blocked.statusCode)
        assertEquals(-1, blocked.data.read())
        assertNull(client.shouldInterceptRequest(webView, request("$SERVER/app.js")))
        assertNull(client.shouldInterceptRequest(webView, request("https://example.com/app.js")))
    }

    @Test
    fun aMainFrameErrorShowsTheErrorScreenWithRetryAndSettings() {
        val errorView = view<View>(R.id.errorView)
        // A failed subresource (mainFrame false) must leave the page showing; only a main-frame
        // failure swaps in the error view.
        client.onReceivedError(webView, request("$SERVER/logo.png", mainFrame = false), error())
        assertEquals(View.GONE, errorView.visibility)
        client.onReceivedError(webView, request(SERVER), error())
        assertEquals(View.GONE, webView.visibility)
        assertEquals(View.VISIBLE, errorView.visibility)
        val message = view<TextView>(R.id.errorMessage).text.toString()
        assertTrue(message, message.contains(SERVER) && message.contains(ERROR))
        // Loading another URL first shows that retry returns to the configured server:
        // lastLoadedUrl ends as SERVER, not $SERVER/sales.
        webView.loadUrl("$SERVER/sales")
        click(R.id.retryButton)
        assertEquals(View.GONE, errorView.visibility)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(SERVER, shadowOf(webView).lastLoadedUrl)
        // The error screen is raised again so that its settings button can be checked.
        client.onReceivedError(webView, request(SERVER), error())
        click(R.id.errorSettingsButton)
        assertTrue(drawerOpen)
    }

    @Test
    fun backClosesTheDrawerGoesBackOrAsksWhetherToExit() {
        openDrawer()
        back()
        assertFalse(drawerOpen)
        // With two history entries, back must step to SERVER instead of asking to exit.
        shadowOf(webView).pushEntryToHistory(SERVER)
        shadowOf(webView).pushEntryToHistory("$SERVER/sales")
        back()
        assertEquals(SERVER, webView.url)
        // With no history left, back opens the exit dialog. The negative button dismisses it,
        // neutral opens the drawer and positive finishes the activity.
        back()
        exitDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        back()
        exitDialogButton(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(drawerOpen)
        // With the drawer open from the neutral button, this back only closes it.
        back()
        // Here there is history to go back to, yet with the error screen up back must still ask to
        // exit, so goBackInvocations stays at the one call from earlier.
        shadowOf(webView).pushEntryToHistory("$SERVER/sales")
        client.onReceivedError(webView, request("$SERVER/sales"), error())
        back()
        exitDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun recreationRestoresThePageAndTheLifecycleReachesTheWebView() {
        // Two entries let recreation be checked: the new WebView must reload the last entry and
        // still have a back step.
        shadowOf(webView).pushEntryToHistory(SERVER)
        shadowOf(webView).pushEntryToHistory("$SERVER/sales")
        controller.recreate()
        assertEquals("$SERVER/sales", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.canGoBack())
        assertTrue(shadowOf(webView).wasOnResumeCalled())
        controller.pause()
        assertTrue(shadowOf(webView).wasOnPauseCalled())
        // Held in a local so the checks after destroy address the instance the old activity
        // released.
        val released = webView
        controller.stop().destroy()
        assertTrue(shadowOf(released).wasDestroyCalled())
        // A null parent shows the WebView was detached from the layout as well as destroyed.
        assertNull(released.parent)
    }

    private fun start() {
        // setup() takes the activity through create, start, resume and visible, so each test sees
        // a laid-out, resumed activity.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * The !! turns a missing id into a failure at the lookup itself.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    /** DrawerLayout slides in computeScroll, which nothing draws here: run its slide to the end. */
    private fun settle() = shadowOf(Looper.getMainLooper()).run {
        // Two rounds each let a second of posted work run and step the drawer's scroller; the
        // final idle runs whatever the last step posted.
        repeat(2) {
            idleFor(Duration.ofSeconds(1))
            drawer.computeScroll()
        }
        idle()
    }

    private fun click(id: Int) {
        view<View>(id).performClick()
        settle()
    }

    /** A finger's tap leaves the view pressed while its click runs. */
    private fun tap(id: Int) = view<View>(id).run {
        isPressed = true
        performClick()
        // Cleared afterwards so later taps and clicks start unpressed.
        isPressed = false
    }

    private fun back() {
        // Goes through the dispatcher, so registered back callbacks decide the outcome, as with a
        // real back press.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
    }

    private fun exitDialogButton(which: Int) {
        // Cast to AlertDialog to reach its buttons; the latest dialog is expected to be the exit
        // prompt and to be showing.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(which).performClick()
        settle()
    }

    private fun openDrawer() {
        // This is the gesture the swipe test proves opens the drawer; the assertion makes a failed
        // open show up here and not in a later step.
        swipe(fingers = 2, fromX = 30f, dx = 150f, dy = 0f)
        assertTrue(drawerOpen)
    }

    /** Sends a swipe through the activity's dispatchTouchEvent, as the screen would. */
    private fun swipe(fingers: Int, fromX: Float, dx: Float, dy: Float) {
        fun event(action: Int, count: Int, moved: Boolean): MotionEvent {
            // Pointer ids are 0 and 1. The second finger sits 20 to the right and 30 below the
            // first, so fromX 30 gives x 30 and 50 before the move and 180 and 200 after a dx of
            // 150.
            val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
            val coords = Array(count) {
                MotionEvent.PointerCoords().apply {
                    x = fromX + 20f * it + if (moved) dx else 0f
                    y = 100f + 30f * it + if (moved) dy else 0f
                }
            }
            // Down time and event time are 0. The arguments after the coordinates are meta and
            // button state, x and y precision 1, device id and edge flags 0, the touchscreen
            // source and no flags.
            return MotionEvent.obtain(
                0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0,
            )
        }
        // Pointer down and up events carry the acting pointer's index in the bits from
        // ACTION_POINTER_INDEX_SHIFT up; index 1 marks the second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        // The order is down, second finger down, move, second finger up, up; a one-finger swipe
        // skips the pointer events.
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, false))
        if (fingers == 2) {
            activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or second, 2, false))
        }
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, fingers, true))
        if (fingers == 2) {
            activity.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or second, 2, true))
        }
        // ACTION_UP carries a single pointer, the one still down after the second finger lifts.
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, true))
        settle()
    }

    /**
     * Only the URL and the main-frame flag vary; every request is otherwise a plain GET with a
     * user gesture and no headers.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A connection error whose description is ERROR, so the error screen's text can be checked for
     * it.
     */
    private fun error() = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_CONNECT
        override fun getDescription() = ERROR
    }

    private companion object {
        /**
         * Loopback addresses, which NetworkPolicy counts as local, so plain http to them is not
         * blocked; OTHER_SERVER differs only in its port.
         */
        const val SERVER = "http://127.0.0.1:8000"
        const val OTHER_SERVER = "http://127.0.0.1:8001"
        const val ERROR = "net::ERR_CONNECTION_REFUSED"
    }
}
