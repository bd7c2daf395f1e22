// Stand-in for the AmneziaWG tunnel library (no registry serves it): parses a wg-quick config
// with AmneziaWG's obfuscation fields, and throws BadConfigException on malformed text.
package org.amnezia.awg.config

import java.io.BufferedReader
import java.util.Base64

/**
 * Unchecked here; the library's BadConfigException extends Exception and carries a section,
 * location and reason. The message text is this stub's own.
 */
class BadConfigException(message: String) : IllegalArgumentException(message)

class Config private constructor(val iface: Map<String, String>, val peers: List<Peer>) {
    /**
     * Endpoint is a plain string here, whereas the library's Peer gives an Optional of a parsed
     * endpoint.
     */
    class Peer(val publicKey: String, val endpoint: String?, val allowedIps: List<String>)

    companion object {
        private val INTERFACE_KEYS = setOf("privatekey", "address", "dns", "listenport", "mtu",
            "jc", "jmin", "jmax", "s1", "s2", "h1", "h2", "h3", "h4")
        private val NUMBER_KEYS = INTERFACE_KEYS - setOf("privatekey", "address", "dns")
        private val PEER_KEYS = setOf("publickey", "presharedkey", "allowedips", "endpoint",
            "persistentkeepalive")

        @JvmStatic
        fun parse(reader: BufferedReader): Config {
            var iface: MutableMap<String, String>? = null
            val peers = mutableListOf<MutableMap<String, String>>()
            var section: MutableMap<String, String>? = null
            var keys = emptySet<String>()
            reader.lineSequence().forEachIndexed { n, raw ->
                val line = raw.substringBefore('#').trim()
                if (line.isEmpty()) return@forEachIndexed
                when (line.lowercase()) {
                    "[interface]" -> {
                        if (iface != null) throw BadConfigException("Line ${n + 1}: second [Interface]")
                        section = mutableMapOf<String, String>().also { iface = it }
                        keys = INTERFACE_KEYS
                    }
                    "[peer]" -> {
                        section = mutableMapOf<String, String>().also { peers += it }
                        keys = PEER_KEYS
                    }
                    else -> {
                        val s = section ?: throw BadConfigException("Line ${n + 1}: outside a section")
                        val eq = line.indexOf('=')
                        if (eq <= 0) throw BadConfigException("Line ${n + 1}: expected key = value")
                        val key = line.substring(0, eq).trim().lowercase()
                        if (key !in keys) throw BadConfigException("Line ${n + 1}: unknown key ${line.substring(0, eq).trim()}")
                        s[key] = line.substring(eq + 1).trim()
                    }
                }
            }
            val i = iface ?: throw BadConfigException("Missing [Interface]")
            key(i["privatekey"] ?: throw BadConfigException("Missing PrivateKey"))
            i["address"]?.let(::cidrs)
            for (k in NUMBER_KEYS) i[k]?.let { it.toLongOrNull() ?: throw BadConfigException("$k is not a number: $it") }
            // The library accepts an interface with no peers, but this stub rejects it.
            if (peers.isEmpty()) throw BadConfigException("Missing [Peer]")
            return Config(i, peers.map { p ->
                p["presharedkey"]?.let(::key)
                p["persistentkeepalive"]?.let { it.toIntOrNull() ?: throw BadConfigException("Bad PersistentKeepalive: $it") }
                val endpoint = p["endpoint"]?.also {
                    val port = it.substringAfterLast(':', "").toIntOrNull()
                    if (port == null || port !in 1..65535 || it.substringBeforeLast(':').isBlank()) {
                        throw BadConfigException("Bad Endpoint: $it")
                    }
                }
                Peer(key(p["publickey"] ?: throw BadConfigException("Missing PublicKey")), endpoint,
                    p["allowedips"]?.let(::cidrs) ?: emptyList())
            })
        }

        private fun key(value: String): String {
            val bytes = try { Base64.getDecoder().decode(value) } catch (e: IllegalArgumentException) { null }
            if (bytes?.size != 32) throw BadConfigException("Bad key: $value")
            return value
        }

        private fun cidrs(value: String): List<String> = value.split(',').map { it.trim() }.onEach {
            val addr = it.substringBefore('/')
            val max = if (':' in addr) 128 else 32
            // IPv6 is only checked for letters, digits and colons here; the library parses the
            // address itself.
            val ok = (if (':' in addr) addr.all { c -> c == ':' || c.isLetterOrDigit() }
                else addr.split('.').let { p -> p.size == 4 && p.all { o -> o.toIntOrNull() in 0..255 } }) &&
                (!it.contains('/') || it.substringAfter('/').toIntOrNull() in 0..max)
            if (!ok) throw BadConfigException("Bad address: $it")
        }
    }
}
