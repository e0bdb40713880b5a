/*
 * Runs each screen's logic as a coroutine tied to the activity's lifetime and turns the VPN
 * service's broadcasts into queued events. onCreate registers the broadcast receiver and then
 * launches main. onStart queues ActivityStart, and onDestroy unregisters the receiver and cancels
 * the scope, which ends main. The running flag sits in the companion, so every subclass instance
 * sees the last start or stop broadcast. startActivityForResult suspends the caller until
 * onActivityResult resumes the stored continuation.
 */
package com.github.kr328.clash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.service.Intents
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * An activity drawn by a [Design]: [main] runs as a coroutine on the main thread from onCreate until the
 * activity is destroyed; [events] carries the activity's start and the VPN service's broadcasts.
 */
abstract class BaseActivity<D : Design<*>> : AppCompatActivity(), CoroutineScope by MainScope() {
    enum class Event {
        ActivityStart, ServiceRecreated, ClashStop, ClashStart, ProfileLoaded, ProfileChanged
    }

    /**
     * Unlimited capacity lets trySend from the receiver and from onStart enqueue without waiting;
     * events pile up until main receives them.
     */
    val events = Channel<Event>(Channel.UNLIMITED)

    /**
     * Null until main calls setContentDesign.
     */
    var design: D? = null

    // Whether the engine runs, and 1 once it has started, as the service's broadcasts last told (any activity).
    val clashRunning: Boolean get() = running
    val activated: Int get() = if (running) 1 else 0

    /**
     * Holds the one pending result request; a later startActivityForResult call replaces it.
     */
    private var result: CancellableContinuation<Pair<Int, Intent?>>? = null

    private val serviceEvents = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any action outside the five registered ones reaches else and returns without
            // touching running or sending an event.
            val event = when (intent?.action) {
                Intents.ACTION_CLASH_STARTED -> Event.ClashStart
                Intents.ACTION_CLASH_STOPPED -> Event.ClashStop
                Intents.ACTION_PROFILE_CHANGED -> Event.ProfileChanged
                Intents.ACTION_PROFILE_LOADED -> Event.ProfileLoaded
                Intents.ACTION_SERVICE_RECREATED -> Event.ServiceRecreated
                else -> return
            }
            // Only start and stop change the shared flag; the other three events pass through
            // unchanged.
            if (event == Event.ClashStart) running = true
            if (event == Event.ClashStop) running = false
            events.trySend(event)
        }
    }

    abstract suspend fun main()

    suspend fun setContentDesign(design: D) {
        this.design = design
        setContentView(design.root)
    }

    /** Starts the activity that [contract] makes of [input] and returns its result. */
    suspend fun <I, O> startActivityForResult(contract: ActivityResultContract<I, O>, input: I): O {
        // The continuation is stored before the launch so onActivityResult can find it; the result
        // code and data come back as a pair.
        val (code, data) = suspendCancellableCoroutine { continuation ->
            result = continuation
            startActivityForResult(contract.createIntent(this, input), REQUEST_RESULT)
        }
        return contract.parseResult(code, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter().apply {
            addAction(Intents.ACTION_CLASH_STARTED)
            addAction(Intents.ACTION_CLASH_STOPPED)
            addAction(Intents.ACTION_PROFILE_CHANGED)
            addAction(Intents.ACTION_PROFILE_LOADED)
            addAction(Intents.ACTION_SERVICE_RECREATED)
        }
        // From API 33 the receiver is registered as not exported, so only broadcasts from the app
        // itself reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(serviceEvents, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(serviceEvents, filter)
        // MainScope runs main on the main thread, and it starts only after the receiver is
        // registered.
        launch { main() }
    }

    override fun onStart() {
        super.onStart()
        // Sent on every start, including a return from another screen, so main can react each time
        // the activity becomes visible.
        events.trySend(Event.ActivityStart)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Clears result before resuming, so a second delivery finds nothing to resume; other
        // request codes are ignored.
        if (requestCode == REQUEST_RESULT) result?.also { result = null }?.resume(resultCode to data)
    }

    override fun onDestroy() {
        unregisterReceiver(serviceEvents)
        // Cancelling the MainScope ends main and any coroutine launched in this activity.
        cancel()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_RESULT = 0x5a5a
        /**
         * Shared by all instances and false until a ClashStart broadcast arrives.
         */
        private var running = false
    }
}
