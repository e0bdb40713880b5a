package com.github.kr328.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.github.kr328.clash.service.remote.IRemoteService
import com.github.kr328.clash.service.remote.IRemoteServiceDelegate

/**
 * The service that withClash/withProfile bind: it hands out the clash and profile managers. As it starts, the
 * engine gets the kept overrides and the active profile, and the app hears ServiceRecreated.
 */
class RemoteService : Service() {
    private val binder by lazy {
        val clash = ClashManager(this)
        val profile = ProfileManager(this)
        IRemoteServiceDelegate(object : IRemoteService {
            override fun clash() = clash

            override fun profile() = profile
        })
    }

    override fun onCreate() {
        super.onCreate()
        ClashManager.restoreOverrides(this)
        ProfileManager(this).loadActive()
        sendServiceBroadcast(Intents.ACTION_SERVICE_RECREATED)
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
