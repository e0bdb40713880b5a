/*
 * Declares what a client can run against the proxy engine through the service: queries of state,
 * proxies, providers and configuration, selector changes, per-slot overrides and a log
 * subscription. Each method has a fixed transaction code in IClashManagerDelegate.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProviderList
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.model.UiConfiguration

/** The proxy engine as the service runs it, answering from the active profile that it loaded. */
interface IClashManager {
    fun queryTunnelState(): TunnelState

    fun queryTrafficTotal(): Long

    fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String>

    fun queryProxyGroup(name: String, sort: ProxySort): ProxyGroup

    fun queryConfiguration(): UiConfiguration

    fun queryProviders(): ProviderList

    fun patchSelector(group: String, name: String): Boolean

    /**
     * The delegate runs these suspend calls with runBlocking on its binder thread, so the caller's
     * transaction waits until they finish.
     */
    suspend fun healthCheck(group: String)

    suspend fun updateProvider(type: Provider.Type, name: String)

    fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride

    fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride)

    fun clearOverride(slot: Clash.OverrideSlot)

    fun setLogObserver(observer: ILogObserver?)
}
