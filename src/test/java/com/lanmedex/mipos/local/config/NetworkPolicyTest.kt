/*
 * Checks NetworkPolicy.isLocalNetworkHost on literals: names and addresses that must count as
 * local, and lookalikes and malformed forms that must be refused.
 */
package com.lanmedex.mipos.local.config

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NetworkPolicyTest {

    @Test
    fun localhostAndLoopbackPrivateAndLinkLocalLiteralsAreLocal() {
        listOf(
            "localhost", "127.0.0.1", "10.20.30.40", "172.16.0.1", "172.31.255.254", "192.168.0.7",
            "169.254.10.1", "::1", "[::1]", "0:0:0:0:0:0:0:1", "fd00:abcd::5", "fe80::1%wlan0",
        ).forEach { assertTrue(it, NetworkPolicy.isLocalNetworkHost(it)) }
    }

    @Test
    fun otherNamesAndAddressesAreNot() {
        // 172.15 and 172.32 fall just outside 172.16–172.31, and fec0::1 is in neither fc00::/7
        // nor fe80::/10.
        listOf(
            null, "", "example.com", "localhost.example.com", "203.0.113.5", "172.32.0.1",
            "172.15.0.1", "192.169.0.1", "300.1.1.1", "10.1.1", "2001:db8::1", "fec0::1", "::2",
            "1:2:3:4:5:6:7:8:9", "fe80::1::2",
        ).forEach { assertFalse("$it", NetworkPolicy.isLocalNetworkHost(it)) }
    }
}
