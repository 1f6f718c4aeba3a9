package com.lanmedex.mipos.local.config

/**
 * Tells local-network hosts (where the POS server lives) from the rest. Only address literals and
 * localhost count: no name is ever resolved.
 */
object NetworkPolicy {

    fun isLocalNetworkHost(host: String?): Boolean {
        // Brackets come off so a URL host such as "[::1]" parses. Null is never local, and blank
        // text fails both parsers.
        val name = host?.trim()?.removeSurrounding("[", "]")?.lowercase() ?: return false
        if (name == "localhost") return true
        // IPv4: loopback 127/8, private 10/8, 172.16/12 (second byte 16..31) and 192.168/16, and
        // link-local 169.254/16.
        ipv4(name)?.let { (a, b) ->
            return a == 127 || a == 10 || (a == 172 && b in 16..31) || (a == 192 && b == 168) ||
                (a == 169 && b == 254)
        }
        // A zone suffix such as "%wlan0" is cut off before parsing.
        val groups = ipv6(name.substringBefore('%')) ?: return false
        val loopback = groups.last() == 1 && groups.dropLast(1).all { it == 0 }
        // fc00::/7 is unique-local, fe80::/10 link-local.
        return loopback || (groups[0] and 0xfe00) == 0xfc00 || (groups[0] and 0xffc0) == 0xfe80
    }

    private fun ipv4(text: String): List<Int>? {
        val parts = text.split('.')
        if (parts.size != 4) return null
        return parts.map { part ->
            part.takeIf { it.length in 1..3 && it.all(Char::isDigit) }?.toInt()?.takeIf { it <= 255 }
                ?: return null
        }
    }

    /** The eight 16-bit groups of an IPv6 literal, with "::" expanded; null if it is none. */
    private fun ipv6(text: String): List<Int>? {
        val halves = text.split("::")
        if (halves.size > 2) return null
        val head = hexGroups(halves[0]) ?: return null
        val tail = if (halves.size == 2) hexGroups(halves[1]) ?: return null else emptyList()
        val zeros = 8 - head.size - tail.size
        // A "::" must stand for at least one zero group, and without one there must be exactly
        // eight. "fd00:abcd::5" has 3 groups, so 5 zeros are filled in.
        if (if (halves.size == 2) zeros < 1 else zeros != 0) return null
        return head + List(zeros) { 0 } + tail
    }

    /**
     * An empty side of "::" has no groups. Each group is 1-4 hex digits.
     */
    private fun hexGroups(text: String): List<Int>? =
        if (text.isEmpty()) emptyList() else text.split(':').map { group ->
            group.takeIf { it.length in 1..4 && it.all { c -> Character.digit(c, 16) >= 0 } }
                ?.toInt(16) ?: return null
        }
}
