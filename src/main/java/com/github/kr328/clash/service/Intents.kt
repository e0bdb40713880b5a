package com.github.kr328.clash.service

import android.content.Context
import android.content.Intent

/**
 * The broadcasts of the app's VPN service, sent to this package only (register with
 * `Context.RECEIVER_NOT_EXPORTED`); BaseActivity turns them into its events:
 * - [ACTION_CLASH_STARTED] → `ClashStart`: the VPN is up and the engine runs;
 * - [ACTION_CLASH_STOPPED] → `ClashStop`: the engine stopped (also when a start failed);
 * - [ACTION_PROFILE_CHANGED] → `ProfileChanged`: another profile became active, or the active one was fetched
 *   again or deleted;
 * - [ACTION_PROFILE_LOADED] → `ProfileLoaded`: the engine loaded the active profile;
 * - [ACTION_SERVICE_RECREATED] → `ServiceRecreated`: the service behind withClash/withProfile was (re)created.
 * [ACTION_REQUEST_STOP] is what stopClashService sends to the VPN service.
 */
object Intents {
    const val ACTION_CLASH_STARTED = "com.baozi.o_sase.intent.action.CLASH_STARTED"
    const val ACTION_CLASH_STOPPED = "com.baozi.o_sase.intent.action.CLASH_STOPPED"
    const val ACTION_PROFILE_CHANGED = "com.baozi.o_sase.intent.action.PROFILE_CHANGED"
    const val ACTION_PROFILE_LOADED = "com.baozi.o_sase.intent.action.PROFILE_LOADED"
    const val ACTION_SERVICE_RECREATED = "com.baozi.o_sase.intent.action.SERVICE_RECREATED"
    const val ACTION_REQUEST_STOP = "com.baozi.o_sase.intent.action.REQUEST_STOP"
}

internal fun Context.sendServiceBroadcast(action: String) {
    sendBroadcast(Intent(action).setPackage(packageName))
}
