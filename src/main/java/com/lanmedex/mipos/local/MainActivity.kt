/*
 * Shows a configured server URL in a single WebView, adding pull-to-refresh, an error panel, a
 * locked side drawer for settings and custom back handling. onCreate wires each piece, then
 * restores the saved WebView state, loads the server, or opens the drawer with a hint when no URL
 * is stored. Web client callbacks drive the progress bar, refresh spinner and page visibility,
 * while showError, loadServer and refresh switch between the WebView and the error view. The
 * drawer opens only through openDrawer() and locks again when closed. The lifecycle overrides
 * pause and resume the WebView, flush cookies and destroy it.
 */
package com.lanmedex.mipos.local

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.lanmedex.mipos.local.config.ServerConfig
import com.lanmedex.mipos.local.databinding.ActivityMainBinding
import com.lanmedex.mipos.local.ui.ConfigDrawerController
import com.lanmedex.mipos.local.ui.TwoFingerEdgeSwipeDetector
import com.lanmedex.mipos.local.web.MiposWebViewClient
import com.lanmedex.mipos.local.web.WebViewConfigurator

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var drawerController: ConfigDrawerController
    private lateinit var edgeSwipeDetector: TwoFingerEdgeSwipeDetector

    /**
     * Set to true only when restoring a bundle left the WebView with a URL; otherwise onCreate
     * runs the first-load path.
     */
    private var restoredState = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Every setup step runs before the first-load branch below, so drawerController exists
        // before openDrawer() can use it.
        setUpWebView()
        setUpPullToRefresh()
        setUpErrorView()
        setUpDrawer()
        setUpBackNavigation()

        if (savedInstanceState != null) {
            binding.webView.restoreState(savedInstanceState)
            restoredState = binding.webView.url != null
        }
        if (!restoredState) {
            if (ServerConfig.serverUrl(this) == null) {
                Toast.makeText(this, R.string.drawer_hint_first_run, Toast.LENGTH_LONG).show()
                openDrawer()
            } else {
                loadServer()
            }
        }
    }

    private fun setUpWebView() {
        WebViewConfigurator.configure(binding.webView)
        // The providers are lambdas, so the client reads the stored server URL each time it is
        // called rather than the value at setup.
        binding.webView.webViewClient = MiposWebViewClient(
            baseUrlProvider = { ServerConfig.serverUrl(this) },
            internalHostsProvider = { ServerConfig.internalHosts },
            onPageLoadStarted = {
                binding.progressBar.visibility = View.VISIBLE
            },
            onPageLoadFinished = {
                binding.progressBar.visibility = View.GONE
                binding.swipeRefresh.isRefreshing = false
                if (binding.errorView.visibility != View.VISIBLE) {
                    // A page that finishes after a main-frame error keeps the WebView hidden
                    // behind the error panel.
                    binding.webView.visibility = View.VISIBLE
                }
            },
            onMainFrameError = { showError(it) },
            openExternally = { openExternally(it) },
        )
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                binding.progressBar.progress = newProgress
                // Values 0 and 100 hide the bar. For example, 42 shows it and 100 hides it, so a
                // completed load clears it even before onPageLoadFinished runs.
                binding.progressBar.visibility =
                    if (newProgress in 1..99) View.VISIBLE else View.GONE
            }
        }
    }

    private fun setUpPullToRefresh() {
        binding.swipeRefresh.apply {
            // This is the stored starting value; the drawer changes it later through
            // onPullToRefreshChanged.
            isEnabled = ServerConfig.isPullToRefreshEnabled(this@MainActivity)
            setColorSchemeResources(R.color.refresh_accent)
            setProgressBackgroundColorSchemeResource(R.color.refresh_background)
            // Defer to the web page when it is scrolled; the pull only fires at the top.
            setOnChildScrollUpCallback { _, _ -> binding.webView.scrollY > 0 }
            setOnRefreshListener { refresh() }
        }
    }

    private fun setUpErrorView() {
        binding.retryButton.setOnClickListener { loadServer() }
        binding.errorSettingsButton.setOnClickListener { openDrawer() }
    }

    private fun refresh() {
        val current = binding.webView.url
        // An empty or null URL means nothing has loaded yet, and reload() would have nothing to
        // repeat, so the server URL is loaded instead. A reload hides the error view first, as
        // loadServer() does, so a successful reload shows the page again.
        if (current.isNullOrEmpty()) {
            loadServer()
        } else {
            binding.errorView.visibility = View.GONE
            binding.webView.visibility = View.VISIBLE
            binding.webView.reload()
        }
    }

    /**
     * Called by the retry button, by a server change in the drawer, and by refresh() when nothing
     * has loaded yet. With no stored URL it opens the drawer instead of loading.
     */
    private fun loadServer() {
        val url = ServerConfig.serverUrl(this)
        if (url == null) {
            openDrawer()
            return
        }
        // The error view is hidden before loading, so a successful load is shown even after an
        // earlier error.
        binding.errorView.visibility = View.GONE
        binding.webView.visibility = View.VISIBLE
        binding.webView.loadUrl(url)
    }

    private fun showError(description: String?) {
        binding.progressBar.visibility = View.GONE
        binding.swipeRefresh.isRefreshing = false
        // The WebView stays hidden until loadServer() or refresh() runs, because onPageFinished
        // only shows it while the error view is gone.
        binding.webView.visibility = View.GONE
        // If no URL is stored, the fallback text fills its place, and a null description becomes
        // the unknown-error text.
        binding.errorMessage.text = getString(
            R.string.error_body,
            ServerConfig.serverUrl(this) ?: getString(R.string.error_no_server),
            description ?: getString(R.string.error_unknown),
        )
        binding.errorView.visibility = View.VISIBLE
    }

    // --- Side drawer (server configuration + app controls) -------------------

    private fun setUpDrawer() {
        // The drawer acts through these callbacks: a server change reloads, a reload request runs
        // refresh(), and toggling pull-to-refresh updates the swipe layout at once.
        drawerController = ConfigDrawerController(
            context = this,
            binding = binding,
            webView = binding.webView,
            onServerChanged = { loadServer() },
            onReloadRequested = { refresh() },
            onPullToRefreshChanged = { enabled -> binding.swipeRefresh.isEnabled = enabled },
            closeDrawer = { closeDrawer() },
        ).also { it.bind() }

        // Locked closed, the drawer cannot be dragged open from the edge; only openDrawer()
        // unlocks it.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                // Lock the drawer again so it only opens through openDrawer().
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        })

        // Two-finger edge swipe opens the drawer.
        edgeSwipeDetector = TwoFingerEdgeSwipeDetector(this) { openDrawer() }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only watch for the two-finger edge swipe while the drawer is closed.
        if (!isDrawerOpen()) {
            // The root width lets the detector judge screen edges. The event still goes on to
            // super, so the page keeps getting every touch.
            edgeSwipeDetector.onTouchEvent(ev, binding.root.width)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun isDrawerOpen(): Boolean =
        binding.drawerLayout.isDrawerOpen(GravityCompat.START)

    private fun openDrawer() {
        // An early return keeps refreshFields() from running again while the drawer is already
        // open.
        if (isDrawerOpen()) return
        drawerController.refreshFields()
        // Unlocking lets the user drag the open drawer shut; the listener in setUpDrawer locks it
        // again once it closes.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        binding.drawerLayout.openDrawer(GravityCompat.START)
    }

    private fun closeDrawer() {
        if (isDrawerOpen()) binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    // --- Navigation + lifecycle -----------------------------------------------

    private fun setUpBackNavigation() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The order matters. An open drawer closes first. While the error view shows, back
                // offers the exit dialog instead of stepping through hidden WebView history.
                // Otherwise back moves through history, and when there is none the dialog appears.
                when {
                    isDrawerOpen() -> closeDrawer()
                    binding.errorView.visibility == View.VISIBLE -> showExitDialog()
                    binding.webView.canGoBack() -> binding.webView.goBack()
                    else -> showExitDialog()
                }
            }
        })
    }

    private fun showExitDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.exit_title)
            .setMessage(R.string.exit_message)
            .setPositiveButton(R.string.exit_confirm) { _, _ -> finish() }
            .setNeutralButton(R.string.action_server_settings) { _, _ -> openDrawer() }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun openExternally(uri: Uri) {
        try {
            // Links the web client hands off are opened in another app. If no app can handle the
            // URI, a short toast appears and the exception goes no further.
            startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.error_no_handler, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // WebView history goes into the same bundle that onCreate passes to restoreState.
        binding.webView.saveState(outState)
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
        binding.webView.resumeTimers()
    }

    override fun onPause() {
        binding.webView.onPause()
        // pauseTimers() acts on all WebViews in the process, so it is paired with resumeTimers()
        // in onResume.
        binding.webView.pauseTimers()
        // Cookies are flushed on every pause, so session cookies are written out before the
        // process can be killed.
        WebViewConfigurator.flushCookies()
        super.onPause()
    }

    override fun onDestroy() {
        val webView = binding.webView
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
        super.onDestroy()
    }
}
