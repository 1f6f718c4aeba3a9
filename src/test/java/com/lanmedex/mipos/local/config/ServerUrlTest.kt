/*
 * Checks that ServerUrl.check gives each refusal its own error and trims what it accepts, that
 * only plain http counts as insecure, and how isInternal matches hosts. Robolectric supplies
 * android.net.Uri, which isInternal uses to parse hosts.
 */
package com.lanmedex.mipos.local.config

import com.lanmedex.mipos.local.config.ServerUrlError.BAD_FORMAT
import com.lanmedex.mipos.local.config.ServerUrlError.EMPTY
import com.lanmedex.mipos.local.config.ServerUrlError.MISSING_HOST
import com.lanmedex.mipos.local.config.ServerUrlError.UNSUPPORTED_SCHEME
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerUrlTest {

    @Test
    fun theCheckNamesEachFaultAndTrimsAValidUrl() {
        assertEquals(ServerUrlResult.Invalid(EMPTY), ServerUrl.check(null))
        assertEquals(ServerUrlResult.Invalid(EMPTY), ServerUrl.check("  "))
        // The space makes java.net.URI throw, which gives BAD_FORMAT.
        assertEquals(ServerUrlResult.Invalid(BAD_FORMAT), ServerUrl.check("http://pos server"))
        assertEquals(ServerUrlResult.Invalid(UNSUPPORTED_SCHEME), ServerUrl.check("ftp://127.0.0.1"))
        // URI reads "localhost" as the scheme here, so the check fails on the scheme before it
        // reaches the host.
        assertEquals(ServerUrlResult.Invalid(UNSUPPORTED_SCHEME), ServerUrl.check("localhost:8000"))
        // Three slashes leave the authority empty, so the host is null.
        assertEquals(ServerUrlResult.Invalid(MISSING_HOST), ServerUrl.check("http:///pos"))
        assertEquals(
            ServerUrlResult.Valid("https://127.0.0.1:8443/pos"),
            ServerUrl.check(" https://127.0.0.1:8443/pos "),
        )
    }

    @Test
    fun onlyPlainHttpIsInsecure() {
        assertTrue(ServerUrl.isInsecure("HTTP://127.0.0.1"))
        assertFalse(ServerUrl.isInsecure("https://127.0.0.1"))
        assertFalse(ServerUrl.isInsecure(null))
    }

    @Test
    fun internalMeansTheServersHostOrAnExtraHost() {
        // Hosts compare without case, and the scheme and port are ignored.
        assertTrue(ServerUrl.isInternal("http://POS.local:8000", "https://pos.LOCAL/sales", emptySet()))
        assertFalse(ServerUrl.isInternal("http://pos.local", "http://example.com/", emptySet()))
        // android.net.Uri gives a mailto link no host, so it never counts as internal, even for
        // the server's own domain.
        assertFalse(ServerUrl.isInternal("http://pos.local", "mailto:pos@pos.local", emptySet()))
        assertTrue(ServerUrl.isInternal(null, "https://CDN.pos.local/app.js", setOf("cdn.pos.local")))
        assertFalse(ServerUrl.isInternal(null, "https://pos.local/", emptySet()))
    }
}
