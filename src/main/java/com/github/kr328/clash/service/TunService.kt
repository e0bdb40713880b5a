/*
 * Runs the VPN that carries traffic into the proxy engine. A start loads the active profile's
 * saved configuration into the engine, builds a TUN device and hands its descriptor to the engine.
 * shutdown is the single teardown path, reached from the stop broadcast, a revoke or onDestroy.
 */
package com.github.kr328.clash.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import com.baozi.o_sase.R
import com.github.kr328.clash.core.Clash
import java.net.InetAddress

/**
 * The VPN: started by startClashService, it loads the active profile into the engine, establishes the TUN
 * device (routing only the app named in [EXTRA_ONLY_APP] when there is one) and hands it to the engine; the
 * REQUEST_STOP broadcast, a revoke or its end stops the engine and closes the device.
 */
class TunService : VpnService() {
    /**
     * Non-null only between a successful establish and shutdown; a start while it is set does
     * nothing.
     */
    private var tun: ParcelFileDescriptor? = null

    private val stopRequests = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            shutdown()
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(Intents.ACTION_REQUEST_STOP)
        // From Android 13 a runtime receiver must state whether other apps may reach it; this one
        // is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(stopRequests, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(stopRequests, filter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (tun != null) return START_NOT_STICKY
        try {
            val store = ProfileStore(this)
            val active = store.active() ?: throw IllegalStateException("no active profile")
            Clash.load(store.readConfig(active.uuid) ?: throw IllegalStateException("profile ${active.name} is not imported"))
            sendServiceBroadcast(Intents.ACTION_PROFILE_LOADED)
            val builder = Builder()
                .setSession(getString(R.string.app_name))
                .setMtu(9000)
                .addAddress(InetAddress.getByName("172.19.0.1"), 30)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                .addDnsServer(InetAddress.getByName("172.19.0.2"))
            // A missing or empty package routes every app; a set one limits the VPN to that app
            // alone.
            intent?.getStringExtra(EXTRA_ONLY_APP)?.takeIf { it.isNotEmpty() }?.let { builder.addAllowedApplication(it) }
            // establish returns null when the user has not consented to the VPN or the consent was
            // revoked.
            val device = builder.establish() ?: throw IllegalStateException("the VPN is not prepared")
            tun = device
            Clash.start(device.fileDescriptor)
            sendServiceBroadcast(Intents.ACTION_CLASH_STARTED)
        } catch (e: Exception) {
            Log.w("TunService", "cannot start the VPN", e)
            // Any failure is reported as CLASH_STOPPED, so listeners waiting for a start still get
            // an answer.
            sendServiceBroadcast(Intents.ACTION_CLASH_STOPPED)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onRevoke() {
        shutdown()
        stopSelf()
    }

    override fun onDestroy() {
        shutdown()
        unregisterReceiver(stopRequests)
        super.onDestroy()
    }

    private fun shutdown() {
        // Clearing tun first makes a second call, such as onDestroy after the stop broadcast,
        // return at once and not report CLASH_STOPPED twice.
        val device = tun ?: return
        tun = null
        Clash.stop()
        device.close()
        sendServiceBroadcast(Intents.ACTION_CLASH_STOPPED)
    }

    companion object {
        const val EXTRA_ONLY_APP = "com.baozi.o_sase.extra.ONLY_APP"
    }
}
