/*
 * Wires the configuration drawer's buttons and checkbox to ServerConfig and the WebView, and
 * reports outcomes to the host only through the constructor callbacks. bind() attaches the
 * listeners, and refreshFields() copies the stored URL, default hint, pull-to-refresh flag and
 * info line into the views. Saving validates and stores the typed URL, then either shows an error
 * or closes the drawer and signals a server change. Reset clears the override and follows the same
 * close-and-notify path. Clearing site data wipes cookies, web storage, cache, history and form
 * data without reloading.
 */
package com.lanmedex.mipos.local.ui

import android.content.Context
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.Toast

import com.lanmedex.mipos.local.BuildConfig
import com.lanmedex.mipos.local.R
import com.lanmedex.mipos.local.config.ServerConfig
import com.lanmedex.mipos.local.config.ServerUrl
import com.lanmedex.mipos.local.config.ServerUrlError
import com.lanmedex.mipos.local.config.ServerUrlResult
import com.lanmedex.mipos.local.databinding.ActivityMainBinding

/**
 * Логика боковой панели «Конфигурация». Самодостаточный контроллер: привязывает
 * вью и хендлеры, а взаимодействие с Activity/WebView идёт через функции обратного
 * вызова.
 */
class ConfigDrawerController(
    private val context: Context,
    private val binding: ActivityMainBinding,
    private val webView: WebView,
    private val onServerChanged: () -> Unit,
    private val onReloadRequested: () -> Unit,
    private val onPullToRefreshChanged: (Boolean) -> Unit,
    private val closeDrawer: () -> Unit,
) {
    fun bind() {
        binding.saveButton.setOnClickListener { save() }
        binding.resetButton.setOnClickListener { resetToDefault() }
        binding.reloadButton.setOnClickListener {
            closeDrawer()
            onReloadRequested()
        }
        binding.clearDataButton.setOnClickListener { clearSiteData() }
        binding.closeDrawerButton.setOnClickListener { closeDrawer() }
        binding.pullToRefreshCheck.setOnCheckedChangeListener { checkBox, isChecked ->
            if (!checkBox.isPressed) return@setOnCheckedChangeListener
            ServerConfig.setPullToRefreshEnabled(context, isChecked)
            onPullToRefreshChanged(isChecked)
        }
    }

    fun refreshFields() {
        val current = ServerConfig.serverUrl(context)
        binding.serverUrlInput.setText(current.orEmpty())
        // Moves the cursor to the end of the restored URL; it falls back to 0 when the text is
        // null.
        binding.serverUrlInput.setSelection(binding.serverUrlInput.text?.length ?: 0)
        binding.errorText.visibility = View.GONE
        binding.insecureWarning.visibility =
            if (ServerUrl.isInsecure(current)) View.VISIBLE else View.GONE

        val defaultUrl = ServerConfig.buildDefaultUrl
        binding.defaultHint.text = if (defaultUrl != null) {
            context.getString(R.string.settings_default_hint, defaultUrl)
        } else {
            context.getString(R.string.settings_no_default_hint)
        }
        // Reset is enabled only when there is a build-time default URL, the same case in which the
        // hint shows that URL.
        binding.resetButton.isEnabled = defaultUrl != null
        binding.pullToRefreshCheck.isChecked = ServerConfig.isPullToRefreshEnabled(context)
        // When no URL is stored, the info line shows the info_no_server text in its place.
        binding.infoText.text = context.getString(
            R.string.info_line,
            context.getString(R.string.app_name),
            BuildConfig.VERSION_NAME,
            current ?: context.getString(R.string.info_no_server),
        )
    }

    private fun save() {
        when (val result = ServerConfig.saveServerUrl(context, binding.serverUrlInput.text?.toString())) {
            is ServerUrlResult.Valid -> {
                binding.errorText.visibility = View.GONE
                // Uses the URL from the Valid result rather than the raw field text to decide
                // whether to show the insecure warning.
                binding.insecureWarning.visibility =
                    if (ServerUrl.isInsecure(result.url)) View.VISIBLE else View.GONE
                toast(R.string.settings_saved)
                closeDrawer()
                onServerChanged()
            }
            is ServerUrlResult.Invalid -> {
                binding.errorText.setText(messageFor(result.error))
                binding.errorText.visibility = View.VISIBLE
            }
        }
    }

    private fun resetToDefault() {
        ServerConfig.clearOverride(context)
        // Re-reads the fields after the override is cleared, so the input shows whatever serverUrl
        // now returns.
        refreshFields()
        closeDrawer()
        onServerChanged()
    }

    private fun clearSiteData() {
        // Cookie removal is asynchronous, so flush runs in its completion callback, after the
        // cookies are actually gone.
        CookieManager.getInstance().removeAllCookies { CookieManager.getInstance().flush() }
        WebStorage.getInstance().deleteAllData()
        webView.clearCache(true)
        webView.clearHistory()
        webView.clearFormData()
        toast(R.string.data_cleared)
    }

    private fun toast(resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()

    /**
     * An exhaustive when, so a new ServerUrlError value will not compile until it is mapped to a
     * message.
     */
    private fun messageFor(error: ServerUrlError): Int = when (error) {
        ServerUrlError.EMPTY -> R.string.error_url_empty
        ServerUrlError.BAD_FORMAT -> R.string.error_url_format
        ServerUrlError.UNSUPPORTED_SCHEME -> R.string.error_url_scheme
        ServerUrlError.MISSING_HOST -> R.string.error_url_host
    }
}
