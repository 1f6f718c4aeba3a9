package com.lanmedex.mipos.local.config

import android.net.Uri
import java.net.URI
import java.net.URISyntaxException

/** Why a typed server URL was refused; ConfigDrawerController gives each its message. */
enum class ServerUrlError { EMPTY, BAD_FORMAT, UNSUPPORTED_SCHEME, MISSING_HOST }

/** The outcome of [ServerUrl.check]: the trimmed URL, or why it was refused. */
sealed class ServerUrlResult {
    data class Valid(val url: String) : ServerUrlResult()
    data class Invalid(val error: ServerUrlError) : ServerUrlResult()
}

/**
 * Checks typed server URLs and decides which URLs belong to the configured server.
 */
object ServerUrl {

    /**
     * Blank input is rejected first, then syntax, then scheme, then host, and the first failure
     * found is the one reported.
     */
    fun check(input: String?): ServerUrlResult {
        val url = input?.trim()
        if (url.isNullOrEmpty()) return ServerUrlResult.Invalid(ServerUrlError.EMPTY)
        val uri = try {
            URI(url)
        } catch (e: URISyntaxException) {
            return ServerUrlResult.Invalid(ServerUrlError.BAD_FORMAT)
        }
        val scheme = uri.scheme?.lowercase()
        // "localhost:8000" parses with "localhost" as its scheme, so it is refused here.
        if (scheme != "http" && scheme != "https") {
            return ServerUrlResult.Invalid(ServerUrlError.UNSUPPORTED_SCHEME)
        }
        if (uri.host.isNullOrEmpty()) return ServerUrlResult.Invalid(ServerUrlError.MISSING_HOST)
        // The trimmed text is kept as typed, not a normalised form.
        return ServerUrlResult.Valid(url)
    }

    /** Plain http sends everything unencrypted; null (no server) is not insecure. */
    fun isInsecure(url: String?): Boolean = url?.trim()?.startsWith("http://", ignoreCase = true) == true

    /**
     * True when the candidate's host is the base URL's host or one of [extraHosts], compared
     * without case. With no base URL only [extraHosts] count.
     */
    fun isInternal(baseUrlString: String?, candidateString: String, extraHosts: Set<String>): Boolean {
        // URLs without a host, such as mailto: or tel:, are never internal.
        val host = hostOf(candidateString) ?: return false
        // Scheme and port are ignored. A null base yields null, which no host equals.
        return host == baseUrlString?.let(::hostOf) || extraHosts.any { it.equals(host, ignoreCase = true) }
    }

    private fun hostOf(url: String): String? = Uri.parse(url).host?.lowercase()?.takeIf { it.isNotEmpty() }
}
