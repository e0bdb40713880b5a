// Stand-in for the proxy engine's native core (a whole engine, not rebuilt here). It parses a configuration text
// of the engine's YAML format (with SnakeYAML), refuses one that is not well formed or whose rules and groups name
// proxies, groups or providers it doesn't define, and reports mode, proxy groups, providers and overrides from
// what it loaded. Health checks time a TCP connect to each proxy's server; provider updates download and parse
// the provider. It keeps a running/stopped state around the TUN descriptor that the VPN service hands it, and
// moves no traffic.
package com.github.kr328.clash.core

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.model.UiConfiguration
import java.io.File
import java.io.FileDescriptor
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import org.yaml.snakeyaml.error.YAMLException

object Clash {
    enum class OverrideSlot { Persist, Session }

    private class Server(val host: String, val port: Int)

    private class Group(val type: String, val members: List<String>) {
        /**
         * The engine moves a url-test or fallback group to the proxy its checks pick; here now
         * stays on the first member unless patchSelector changes a select group.
         */
        var now = members.firstOrNull() ?: ""
    }

    private class Source(val provider: Provider, val url: String?, val path: String?)

    private class Config(
        val mode: TunnelState.Mode,
        val mixedPort: Int,
        val allowLan: Boolean,
        val proxies: Map<String, String>,
        val servers: Map<String, Server>,
        val groups: Map<String, Group>,
        val sources: MutableList<Source>,
        val rules: Int,
    )

    private val builtIn = mapOf("DIRECT" to "Direct", "REJECT" to "Reject")
    private val ruleTypes = setOf(
        "DOMAIN", "DOMAIN-SUFFIX", "DOMAIN-KEYWORD", "GEOIP", "IP-CIDR", "IP-CIDR6", "SRC-IP-CIDR",
        "SRC-PORT", "DST-PORT", "PROCESS-NAME", "RULE-SET",
    )
    private val groupTypes = setOf("select", "url-test", "fallback", "load-balance", "relay")

    private var config = parse("{}")
    private val overrides = HashMap<OverrideSlot, ConfigurationOverride>()
    private val delays = HashMap<String, Int>()
    private var logger: ((LogMessage) -> Unit)? = null
    private var tun: FileDescriptor? = null

    val isRunning: Boolean
        @Synchronized get() = tun != null

    /** Checks a configuration text; throws IllegalArgumentException with the reason when it is not valid. */
    fun check(text: String) {
        parse(text)
    }

    /** Loads a configuration text in place of the current one; null loads the empty configuration. */
    fun load(text: String?) {
        val loaded = parse(text ?: "{}")
        synchronized(this) {
            config = loaded
            delays.clear()
        }
        log(LogMessage.Level.Info, "configuration loaded: ${loaded.proxies.size} proxies, ${loaded.groups.size} groups, ${loaded.rules} rules")
    }

    fun start(device: FileDescriptor) {
        synchronized(this) { tun = device }
        log(LogMessage.Level.Info, "started on the TUN device")
    }

    fun stop() {
        synchronized(this) { tun = null }
        log(LogMessage.Level.Info, "stopped")
    }

    @Synchronized
    fun queryTunnelState() = TunnelState(mode())

    // No traffic moves through this stand-in.
    fun queryTrafficTotal(): Long = 0

    @Synchronized
    fun queryConfiguration() = UiConfiguration(mode(), config.mixedPort, config.allowLan)

    @Synchronized
    fun queryGroupNames(excludeNotSelectable: Boolean): List<String> =
        config.groups.filter { !excludeNotSelectable || it.value.type == "select" }.keys.toList()

    @Synchronized
    fun queryGroup(name: String, sort: ProxySort): ProxyGroup {
        val group = config.groups[name] ?: return ProxyGroup("", "", emptyList())
        // Proxies that a group takes from providers through use are not listed here, and
        // patchSelector refuses them, unlike the engine, which adds them to the group.
        val proxies = group.members.map { ProxyGroup.Proxy(it, typeOf(it), delays[it] ?: 0) }
        return ProxyGroup(group.type, group.now, when (sort) {
            ProxySort.Default -> proxies
            ProxySort.Title -> proxies.sortedBy { it.name }
            ProxySort.Delay -> proxies.sortedBy { if (it.delay > 0) it.delay else Int.MAX_VALUE }
        })
    }

    @Synchronized
    fun patchSelector(group: String, name: String): Boolean {
        val target = config.groups[group] ?: return false
        if (target.type != "select" || name !in target.members) return false
        target.now = name
        return true
    }

    @Synchronized
    fun queryProviders(): List<Provider> = config.sources.map { it.provider }

    /** Times a TCP connect to the server of each proxy in [group]; unreachable ones get delay 0. */
    fun healthCheck(group: String) {
        val targets = synchronized(this) {
            val members = config.groups[group]?.members ?: throw IllegalArgumentException("unknown group $group")
            members.mapNotNull { name -> config.servers[name]?.let { name to it } }
        }
        for ((name, server) in targets) {
            val begin = System.nanoTime()
            val delay = try {
                // The engine measures delay by fetching a test URL through the proxy; this stub
                // only times a direct TCP connect to the server.
                Socket().use { it.connect(InetSocketAddress(server.host, server.port), 5000) }
                ((System.nanoTime() - begin) / 1_000_000).toInt().coerceAtLeast(1)
            } catch (e: Exception) {
                0
            }
            synchronized(this) { delays[name] = delay }
            log(LogMessage.Level.Info, "health check $group/$name: ${if (delay > 0) "$delay ms" else "unreachable"}")
        }
    }

    /** Downloads (or reads) a provider again and checks it holds proxies or a rule payload. */
    fun updateProvider(type: Provider.Type, name: String) {
        val source = synchronized(this) { config.sources.firstOrNull { it.provider.type == type && it.provider.name == name } }
            ?: throw IllegalArgumentException("unknown provider $name")
        val text = if (source.url != null) download(source.url) else File(source.path!!).readText()
        val root = yaml(text) as? Map<*, *> ?: invalid("provider $name: not a mapping")
        if (root[if (type == Provider.Type.Proxy) "proxies" else "payload"] !is List<*>) invalid("provider $name: no entries")
        synchronized(this) {
            val index = config.sources.indexOf(source)
            // Only updatedAt changes; the engine would put the new proxies or rules to use, but
            // the text checked here is dropped.
            if (index >= 0) config.sources[index] = Source(source.provider.copy(updatedAt = System.currentTimeMillis()), source.url, source.path)
        }
        log(LogMessage.Level.Info, "provider $name updated")
    }

    @Synchronized
    fun queryOverride(slot: OverrideSlot) = overrides[slot] ?: ConfigurationOverride()

    @Synchronized
    fun patchOverride(slot: OverrideSlot, configuration: ConfigurationOverride) {
        overrides[slot] = configuration
    }

    @Synchronized
    fun clearOverride(slot: OverrideSlot) {
        overrides.remove(slot)
    }

    /** Sends each log line of the engine to [listener] (null: to nobody). */
    @Synchronized
    fun setLogListener(listener: ((LogMessage) -> Unit)?) {
        logger = listener
    }

    private fun log(level: LogMessage.Level, message: String) {
        val listener = synchronized(this) { logger } ?: return
        try {
            listener(LogMessage(level, message, System.currentTimeMillis()))
        } catch (e: Exception) {
            synchronized(this) { if (logger === listener) logger = null }
        }
    }

    private fun mode() = overrides[OverrideSlot.Session]?.mode ?: overrides[OverrideSlot.Persist]?.mode ?: config.mode

    private fun typeOf(name: String) = builtIn[name] ?: config.proxies[name] ?: config.groups[name]?.type ?: ""

    private fun invalid(reason: String): Nothing = throw IllegalArgumentException(reason)

    private fun yaml(text: String): Any? = try {
        Yaml(SafeConstructor(LoaderOptions())).load<Any?>(text)
    } catch (e: YAMLException) {
        invalid("not a valid YAML configuration: ${e.message}")
    }

    private fun download(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw java.io.IOException("HTTP ${connection.responseCode} from $url")
            return connection.inputStream.readBytes().toString(Charsets.UTF_8)
        } finally {
            connection.disconnect()
        }
    }

    private fun list(root: Map<*, *>, key: String): List<*> = when (val value = root[key]) {
        null -> emptyList<Any>()
        is List<*> -> value
        else -> invalid("$key is not a list")
    }

    private fun parse(text: String): Config {
        val root = yaml(text) ?: emptyMap<Any, Any>()
        if (root !is Map<*, *>) invalid("the configuration is not a mapping")
        val mode = when (val name = (root["mode"] ?: "rule").toString().lowercase()) {
            "direct" -> TunnelState.Mode.Direct
            "global" -> TunnelState.Mode.Global
            "rule" -> TunnelState.Mode.Rule
            else -> invalid("unknown mode $name")
        }
        val proxies = LinkedHashMap<String, String>()
        val servers = HashMap<String, Server>()
        for (entry in list(root, "proxies")) {
            val proxy = entry as? Map<*, *> ?: invalid("a proxy is not a mapping")
            val name = proxy["name"]?.toString() ?: invalid("a proxy has no name")
            val type = proxy["type"]?.toString() ?: invalid("proxy $name has no type")
            val server = proxy["server"]?.toString() ?: invalid("proxy $name has no server")
            val port = proxy["port"] as? Int ?: invalid("proxy $name: port is not a number")
            if (port !in 0..65535) invalid("proxy $name: port $port out of range")
            if (name in proxies || name in builtIn) invalid("duplicate proxy $name")
            proxies[name] = type
            servers[name] = Server(server, port)
        }
        val sources = ArrayList<Source>()
        for ((key, type) in listOf("proxy-providers" to Provider.Type.Proxy, "rule-providers" to Provider.Type.Rule)) {
            val providers = root[key] ?: continue
            if (providers !is Map<*, *>) invalid("$key is not a mapping")
            for ((name, value) in providers) {
                val provider = value as? Map<*, *> ?: invalid("provider $name is not a mapping")
                val vehicle = provider["type"]?.toString()?.lowercase()
                val url = provider["url"]?.toString()
                val path = provider["path"]?.toString()
                when {
                    vehicle == "http" && url == null -> invalid("provider $name has no url")
                    vehicle == "file" && path == null -> invalid("provider $name has no path")
                    vehicle != "http" && vehicle != "file" -> invalid("provider $name: unknown type $vehicle")
                }
                sources += Source(Provider(name.toString(), type, if (vehicle == "http") "HTTP" else "File", 0),
                    if (vehicle == "http") url else null, path)
            }
        }
        val groupEntries = list(root, "proxy-groups").map { it as? Map<*, *> ?: invalid("a proxy group is not a mapping") }
        val groupNames = groupEntries.map { it["name"]?.toString() ?: invalid("a proxy group has no name") }.toSet()
        val groups = LinkedHashMap<String, Group>()
        for (group in groupEntries) {
            val name = group["name"].toString()
            val type = group["type"]?.toString() ?: invalid("group $name has no type")
            if (type !in groupTypes) invalid("group $name: unknown type $type")
            if (name in groups || name in proxies || name in builtIn) invalid("duplicate group $name")
            val members = list(group, "proxies").map { it.toString() }
            members.firstOrNull { it !in proxies && it !in groupNames && it !in builtIn }
                ?.let { invalid("group $name: unknown proxy or group $it") }
            val uses = list(group, "use").map { it.toString() }
            uses.firstOrNull { use -> sources.none { it.provider.type == Provider.Type.Proxy && it.provider.name == use } }
                ?.let { invalid("group $name: unknown provider $it") }
            if (members.isEmpty() && uses.isEmpty()) invalid("group $name has no proxies")
            groups[name] = Group(type, members)
        }
        val rules = list(root, "rules")
        rules.forEachIndexed { index, entry ->
            val parts = entry.toString().split(",").map { it.trim() }
            val type = parts[0].uppercase()
            val target = when {
                type == "MATCH" && parts.size == 2 -> parts[1]
                type in ruleTypes && parts.size in 3..4 && parts[1].isNotEmpty() -> parts[2]
                else -> invalid("rule ${index + 1} is not valid: $entry")
            }
            if (type == "RULE-SET" && sources.none { it.provider.type == Provider.Type.Rule && it.provider.name == parts[1] })
                invalid("rule ${index + 1}: unknown rule provider ${parts[1]}")
            if (target !in proxies && target !in groups && target !in builtIn)
                invalid("rule ${index + 1}: unknown proxy or group $target")
        }
        val mixedPort = root["mixed-port"] as? Int ?: root["port"] as? Int ?: 0
        return Config(mode, mixedPort, root["allow-lan"] == true, proxies, servers, groups, sources, rules.size)
    }
}
