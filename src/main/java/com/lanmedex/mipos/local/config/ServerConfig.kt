package com.lanmedex.mipos.local.config

import android.content.Context
import com.lanmedex.mipos.local.BuildConfig

/**
 * The server settings: a saved URL that overrides the build default, and the pull-to-refresh
 * choice, kept in the app's SharedPreferences.
 */
object ServerConfig {
    private const val PREFS_NAME = "server_config"
    private const val KEY_SERVER_URL = "server_url"
    private const val KEY_PULL_TO_REFRESH = "pull_to_refresh"

    /** The build-time default server, or null when it is not a valid server URL. */
    val buildDefaultUrl: String? =
        (ServerUrl.check(BuildConfig.DEFAULT_SERVER_URL) as? ServerUrlResult.Valid)?.url

    /** Hosts besides the server's own whose links stay in the WebView. */
    val internalHosts: Set<String> = BuildConfig.INTERNAL_HOSTS.split(',')
        .map { it.trim().lowercase() }
        .filter { it.isNotEmpty() }
        .toSet()

    /**
     * The saved URL wins, and it passed check before it was stored. With none saved, this is the
     * build default, which may be null.
     */
    fun serverUrl(context: Context): String? =
        prefs(context).getString(KEY_SERVER_URL, null) ?: buildDefaultUrl

    /** Stores the input only when it checks out as a server URL. */
    fun saveServerUrl(context: Context, input: String?): ServerUrlResult {
        val result = ServerUrl.check(input)
        // Invalid input leaves the stored URL as it was, so the previous server stays.
        if (result is ServerUrlResult.Valid) {
            // apply() writes to disk in the background, but reads through these prefs see the new
            // value at once.
            prefs(context).edit().putString(KEY_SERVER_URL, result.url).apply()
        }
        return result
    }

    fun clearOverride(context: Context) {
        // Without the key, serverUrl falls back to the build default.
        prefs(context).edit().remove(KEY_SERVER_URL).apply()
    }

    /**
     * Until the user picks, the build flag decides.
     */
    fun isPullToRefreshEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_PULL_TO_REFRESH, BuildConfig.PULL_TO_REFRESH)

    fun setPullToRefreshEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_PULL_TO_REFRESH, enabled).apply()
    }

    /**
     * MODE_PRIVATE keeps the file to this app.
     */
    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
