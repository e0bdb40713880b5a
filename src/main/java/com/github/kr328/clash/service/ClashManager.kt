/*
 * Serves IClashManager by forwarding each call to the Clash engine and moving the two slow calls
 * onto the IO dispatcher. The only state it keeps itself is the overrides: patching or clearing a
 * slot updates both a JSON file under the app's files directory and the engine, and
 * restoreOverrides replays those files into the engine for every slot.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProviderList
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.ILogObserver
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The service's clash manager: answers through the engine; each override slot is kept in overrides/<slot>.json. */
class ClashManager(private val context: Context) : IClashManager {
    override fun queryTunnelState() = Clash.queryTunnelState()

    override fun queryTrafficTotal() = Clash.queryTrafficTotal()

    override fun queryProxyGroupNames(excludeNotSelectable: Boolean) = Clash.queryGroupNames(excludeNotSelectable)

    override fun queryProxyGroup(name: String, sort: ProxySort) = Clash.queryGroup(name, sort)

    override fun queryConfiguration() = Clash.queryConfiguration()

    override fun queryProviders() = ProviderList(Clash.queryProviders())

    override fun patchSelector(group: String, name: String) = Clash.patchSelector(group, name)

    /**
     * Health checks and provider updates run on the IO dispatcher, off the caller's thread.
     */
    override suspend fun healthCheck(group: String) = withContext(Dispatchers.IO) { Clash.healthCheck(group) }

    override suspend fun updateProvider(type: Provider.Type, name: String) =
        withContext(Dispatchers.IO) { Clash.updateProvider(type, name) }

    override fun queryOverride(slot: Clash.OverrideSlot) = Clash.queryOverride(slot)

    override fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride) {
        // The file is written before the engine is patched, so a failed write leaves the engine
        // untouched; mkdirs creates the overrides folder on first use.
        file(context, slot).apply { parentFile!!.mkdirs() }.writeText(gson.toJson(configuration))
        Clash.patchOverride(slot, configuration)
    }

    override fun clearOverride(slot: Clash.OverrideSlot) {
        // Deleting a file that does not exist only returns false, so clearing an empty slot still
        // clears the engine.
        file(context, slot).delete()
        Clash.clearOverride(slot)
    }

    override fun setLogObserver(observer: ILogObserver?) {
        // A null observer passes null on; otherwise each log message is forwarded to the
        // observer's newItem.
        Clash.setLogListener(observer?.let { { message -> it.newItem(message) } })
    }

    companion object {
        private val gson = Gson()

        /**
         * The file name comes from the slot's enum name, so renaming a slot leaves its saved file
         * unread.
         */
        private fun file(context: Context, slot: Clash.OverrideSlot) = File(context.filesDir, "overrides/${slot.name}.json")

        /** Hands the kept overrides to the engine, as the service starts. */
        fun restoreOverrides(context: Context) {
            // Each slot is either patched from its file or cleared, so the engine matches the
            // files once this finishes.
            Clash.OverrideSlot.values().forEach { slot ->
                val file = file(context, slot)
                // Malformed JSON makes fromJson throw, and the slots after it are not restored.
                if (file.exists()) Clash.patchOverride(slot, gson.fromJson(file.readText(), ConfigurationOverride::class.java))
                else Clash.clearOverride(slot)
            }
        }
    }
}
