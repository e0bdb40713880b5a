package com.github.kr328.clash.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteService
import com.github.kr328.clash.service.remote.IRemoteServiceProxy
import kotlinx.coroutines.CompletableDeferred

/** Runs [block] on the service's clash manager, in the caller's coroutine context. */
suspend fun <T> Context.withClash(block: suspend IClashManager.() -> T): T = remote().clash().block()

/** Runs [block] on the service's profile manager, in the caller's coroutine context. */
suspend fun <T> Context.withProfile(block: suspend IProfileManager.() -> T): T = remote().profile().block()

// The app's one binding to RemoteService, made on first use and kept, so that the service (and the engine's
// loaded profile) lives as long as the app; made again after the service went away.
private var binding: Pair<Context, CompletableDeferred<IRemoteService>>? = null

private suspend fun Context.remote(): IRemoteService {
    val app = applicationContext
    val service = synchronized(RemoteService::class.java) {
        binding?.takeIf { it.first === app }?.second ?: CompletableDeferred<IRemoteService>().also { deferred ->
            binding = app to deferred
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                    deferred.complete(IRemoteServiceProxy(service))
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    forget(deferred)
                }

                override fun onNullBinding(name: ComponentName?) {
                    forget(deferred)
                    deferred.completeExceptionally(IllegalStateException("the service gave no binder"))
                }
            }
            if (!app.bindService(Intent(app, RemoteService::class.java), connection, Context.BIND_AUTO_CREATE)) {
                forget(deferred)
                deferred.completeExceptionally(IllegalStateException("the service cannot be bound"))
            }
        }
    }
    return service.await()
}

private fun forget(deferred: CompletableDeferred<IRemoteService>) = synchronized(RemoteService::class.java) {
    if (binding?.second === deferred) binding = null
}
