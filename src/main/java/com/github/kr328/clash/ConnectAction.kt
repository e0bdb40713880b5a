/*
 * Shows a connecting status text, then asks the activity to start its socket.
 */
package com.github.kr328.clash

class ConnectAction(val activity: Zachary_MainActivity) {
    suspend operator fun invoke() {
        activity.tvVpnStatus?.text = "正在连接"
        activity.startSock()
    }
}
