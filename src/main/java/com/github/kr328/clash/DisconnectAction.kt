/*
 * Disconnect handler usable as a plain function: shows a disconnecting text, stops the Clash
 * service, then sets the label to ready-to-connect and unchecks the VPN switch.
 */
package com.github.kr328.clash

import android.widget.Switch
import com.github.kr328.clash.util.stopClashService

class DisconnectAction(
    private val activity: Zachary_MainActivity,
    private val switchVpn: Switch) : () -> Unit {

    override fun invoke() {
        activity.tvVpnStatus?.text = "正在断开"
        stopClashService(activity)
        activity.tvVpnStatus?.text = "准备连接"
        switchVpn.isChecked = false

    }
}
