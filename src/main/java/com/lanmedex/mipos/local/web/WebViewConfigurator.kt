package com.lanmedex.mipos.local.web

import android.webkit.CookieManager
import android.webkit.WebView

/**
 * Sets a WebView up for the POS web app: JavaScript, DOM storage and cookies, so its session lives.
 */
object WebViewConfigurator {

    fun configure(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // CookieManager is one per process, so this applies to every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(true)
    }

    /** Writes the cookies held in memory to storage. */
    fun flushCookies() {
        // Cookies set since the last sync are otherwise only in memory and go if the process dies.
        CookieManager.getInstance().flush()
    }
}
