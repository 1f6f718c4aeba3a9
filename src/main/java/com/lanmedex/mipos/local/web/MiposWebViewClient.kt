package com.lanmedex.mipos.local.web

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lanmedex.mipos.local.config.NetworkPolicy
import com.lanmedex.mipos.local.config.ServerUrl

import java.io.ByteArrayInputStream

/**
 * Политика верхнего уровня WebViewClient: внутренние URL остаются в WebView,
 * а внешние и не-HTTP(S) ссылки уходят во внешние приложения.
 *
 * Логика решений вынесена в [ServerUrl.isInternal] и [NetworkPolicy].
 */
class MiposWebViewClient(
    private val baseUrlProvider: () -> String?,
    private val internalHostsProvider: () -> Set<String>,
    private val onPageLoadStarted: () -> Unit,
    private val onPageLoadFinished: () -> Unit,
    private val onMainFrameError: (String?) -> Unit,
    private val openExternally: (Uri) -> Unit,
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        // Only main-frame navigations are routed; subframes such as iframes load in place.
        if (!request.isForMainFrame) return false
        val uri = request.url
        val scheme = uri.scheme?.lowercase()

        // Non-HTTP(S) schemes such as tel: or intent: cannot load in the WebView, so they always
        // go to external apps.
        if (scheme != "http" && scheme != "https") {
            openExternally(uri)
            return true
        }

        val inside = ServerUrl.isInternal(
            baseUrlString = baseUrlProvider(),
            candidateString = uri.toString(),
            extraHosts = internalHostsProvider(),
        )
        // Returning false lets the WebView load the page itself.
        if (inside) return false

        openExternally(uri)
        return true
    }

    /**
     * Нижний слой transport security для открытого HTTP: cleartext-запросы
     * разрешены только к хостам локальной сети из [NetworkPolicy] или к
     * внутренним хостам; остальные получают ответ 403.
     */
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        val uri = request.url
        val scheme = uri.scheme?.lowercase()
        // HTTPS passes untouched; only cleartext HTTP is filtered.
        if (scheme == "http" && !isCleartextAllowed(uri)) {
            return blockedResponse()
        }
        // Returning null lets the WebView perform the request normally.
        return null
    }

    /**
     * Local-network hosts are allowed even when they are not internal to the configured server.
     */
    private fun isCleartextAllowed(uri: Uri): Boolean =
        NetworkPolicy.isLocalNetworkHost(uri.host) ||
            ServerUrl.isInternal(
                baseUrlString = baseUrlProvider(),
                candidateString = uri.toString(),
                extraHosts = internalHostsProvider(),
            )

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        onPageLoadStarted()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        onPageLoadFinished()
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        // This callback also fires for sub-resources, so the main-frame check below keeps images
        // or scripts from reporting a page error.
        super.onReceivedError(view, request, error)
        // Ошибки под-ресурсов игнорируем; сообщаем только об ошибках главного документа.
        if (request.isForMainFrame) {
            onMainFrameError(error.description?.toString())
        }
    }

    /**
     * An empty body with status 403 makes the blocked request fail without reaching the network.
     */
    private fun blockedResponse(): WebResourceResponse =
        WebResourceResponse(
            "text/plain",
            "utf-8",
            403,
            "Blocked by MiPOS transport policy",
            emptyMap(),
            ByteArrayInputStream(ByteArray(0)),
        )
}
