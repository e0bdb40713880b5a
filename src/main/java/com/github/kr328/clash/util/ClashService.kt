package com.github.kr328.clash.util

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.service.Intents
import com.github.kr328.clash.service.TunService

/** The package of the one app that the VPN routes (the chosen game's); empty routes every app. */
var the_hook_string: String = ""

/**
 * Starts the VPN with the active profile. Returns the consent Intent when the user still has to agree to the VPN
 * (start it for a result, then call this again on RESULT_OK), else starts the service and returns null.
 */
fun Context.startClashService(): Intent? {
    VpnService.prepare(this)?.let { return it }
    startService(Intent(this, TunService::class.java).putExtra(TunService.EXTRA_ONLY_APP, the_hook_string))
    return null
}

/** Stops the VPN; the service answers with the CLASH_STOPPED broadcast. */
fun Context.stopClashService() {
    sendBroadcast(Intent(Intents.ACTION_REQUEST_STOP).setPackage(packageName))
}

@JvmName("stopClashServiceOf")
fun stopClashService(context: Context) = context.stopClashService()
