/*
 * Exercises the Clash service layer under Robolectric against a local NanoHTTPD server that hands
 * out configurations built from the ensign_config raw template. ProfileManager creates, patches
 * and commits URL profiles from that server, and ClashManager, the RemoteService binder and the
 * activity helpers are then checked against the result. The server starts before each test and is
 * stopped after it, together with Clash.stop, so no engine state carries over. Profiles go through
 * create, patch, commit and then setActive. A commit that fails leaves its profile unimported with
 * no stored config, and setActive refuses such a profile.
 */
package com.github.kr328.clash.service

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.Looper
import com.baozi.o_sase.R
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IClashManagerProxy
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.remote.ILogObserver
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteServiceProxy
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.the_hook_string
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import fi.iki.elonen.NanoHTTPD
import java.util.concurrent.Executor
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ClashServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    // Serves configurations as the launcher's local config server does: the template filled in.
    private val server: NanoHTTPD = object : NanoHTTPD("127.0.0.1", 0) {
        // /good fills the template with RULES, /bad uses a MATCH rule naming a proxy the config
        // lacks so that validation rejects it, and any other path answers 404 with an empty body.
        override fun serve(session: IHTTPSession): Response = when (session.uri) {
            "/good" -> newFixedLengthResponse(Response.Status.OK, "text/html", config(RULES))
            "/bad" -> newFixedLengthResponse(Response.Status.OK, "text/html", config("  - MATCH,NoSuchProxy"))
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
        }
    }

    /**
     * Port 0 in the constructor lets the OS pick a free port, so URLs are built from listeningPort
     * once the server has started.
     */
    private val base get() = "http://127.0.0.1:${server.listeningPort}"

    /**
     * Each placeholder is replaced literally: the password carries an ampersand and a space, and
     * the port points back at this same server.
     */
    private fun config(rules: String) = app.resources.openRawResource(R.raw.ensign_config).reader().readText()
        .replace("{type}", "trojan").replace("{server}", "127.0.0.1").replace("{port}", "${server.listeningPort}")
        .replace("{password}", "p&ss word").replace("{rules}", rules)

    @Before
    fun startServer() = server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)

    @After
    fun stopServer() {
        server.stop()
        Clash.stop()
    }

    /**
     * Runs the steps a URL profile needs in order: create, then patch with the name and this
     * server's URL, then commit, which fetches and validates. A failed commit throws out of this
     * helper before queryByUUID is reached.
     */
    private suspend fun IProfileManager.committed(path: String, observer: IFetchObserver? = null): Profile {
        val uuid = create(Profile.Type.Url, "OSASE")
        patch(uuid, "OSASE", base + path, 0)
        commit(uuid, observer)
        return queryByUUID(uuid)!!
    }

    /**
     * One object serves as both the fetch observer and the log observer, recording each progress
     * value and each log line for later checks.
     */
    private class Statuses : IFetchObserver, ILogObserver {
        val progress = mutableListOf<Int>()
        val lines = mutableListOf<String>()

        override fun updateStatus(status: FetchStatus) {
            progress += status.progress
        }

        override fun newItem(message: LogMessage) {
            lines += message.message
        }
    }

    @Test
    fun urlProfileIsCommittedMadeActiveAndKept() = runBlocking<Unit> {
        val statuses = Statuses()
        val profile = ProfileManager(app).committed("/good", statuses)
        ProfileManager(app).setActive(profile)

        val active = ProfileManager(app).queryActive()!!
        assertEquals(profile.uuid, active.uuid)
        assertEquals("$base/good", active.source)
        assertTrue(active.imported && !active.pending)
        // A successful fetch reports progress 0, 1 and 2, in that order.
        assertEquals(listOf(0, 1, 2), statuses.progress)
        // The stored config must equal exactly what the server sent, including the mixed \r\n and
        // \n line endings and the blank line in RULES.
        assertEquals(config(RULES), ProfileStore(app).readConfig(profile.uuid))
        // Once the profile is active, the loaded config exposes TheMainProxy as its only proxy
        // group.
        assertEquals(listOf("TheMainProxy"), ClashManager(app).queryProxyGroupNames(true))
    }

    @Test
    fun failedCommitsSaveNothing() = runBlocking<Unit> {
        val profiles = ProfileManager(app)
        // assertThrows takes a plain function while committed suspends, so the call is wrapped in
        // its own runBlocking.
        val invalid = assertThrows(IllegalArgumentException::class.java) { runBlocking { profiles.committed("/bad") } }
        assertTrue(invalid.message!!.contains("NoSuchProxy"))
        val missing = assertThrows(java.io.IOException::class.java) { runBlocking { profiles.committed("/gone") } }
        assertTrue(missing.message!!.contains("404"))

        // Both failed commits still leave their created profiles behind, so two remain, neither
        // imported and neither with a stored config.
        assertEquals(2, profiles.queryAll().size)
        profiles.queryAll().forEach {
            assertFalse(it.imported)
            assertNull(ProfileStore(app).readConfig(it.uuid))
        }
        // A profile that was never imported cannot be made active.
        assertThrows(IllegalArgumentException::class.java) { profiles.setActive(profiles.queryAll()[0]) }
    }

    @Test
    fun deletingTheActiveProfileUnloadsIt() = runBlocking<Unit> {
        val profiles = ProfileManager(app)
        val profile = profiles.committed("/good")
        profiles.setActive(profile)
        profiles.delete(profile.uuid)

        assertTrue(profiles.queryAll().isEmpty())
        assertNull(ProfileStore(app).readConfig(profile.uuid))
        // Deleting the active profile also unloads it from the engine, so no proxy groups remain.
        assertTrue(ClashManager(app).queryProxyGroupNames(false).isEmpty())
    }

    @Test
    fun overridesArePatchedReadBackClearedAndKept() {
        val clash = ClashManager(app)
        // The Persist slot must outlive the engine: after only the engine's copy is cleared,
        // creating a RemoteService brings back Global from storage.
        clash.patchOverride(Clash.OverrideSlot.Persist, ConfigurationOverride(TunnelState.Mode.Global))
        assertEquals(TunnelState.Mode.Global, clash.queryTunnelState().mode)

        Clash.clearOverride(Clash.OverrideSlot.Persist) // the engine's memory is lost with its process
        Robolectric.buildService(RemoteService::class.java).create()
        assertEquals(TunnelState.Mode.Global, clash.queryOverride(Clash.OverrideSlot.Persist).mode)

        // Clearing through ClashManager removes the stored copy as well, so a new service finds no
        // mode and the tunnel is back at Rule.
        clash.clearOverride(Clash.OverrideSlot.Persist)
        Robolectric.buildService(RemoteService::class.java).create()
        assertNull(clash.queryOverride(Clash.OverrideSlot.Persist).mode)
        assertEquals(TunnelState.Mode.Rule, clash.queryTunnelState().mode)
    }

    @Test
    fun binderRoundTrip() = runBlocking<Unit> {
        // The binder from onBind is wrapped in IRemoteServiceProxy, so every call below crosses
        // the remote interfaces rather than reaching the managers directly.
        val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())
        val remote = IRemoteServiceProxy(binder)
        val clash = remote.clash()
        val profiles = remote.profile()
        assertTrue(clash is IClashManagerProxy)

        val statuses = Statuses()
        val profile = profiles.committed("/good", statuses)
        profiles.setActive(profile)
        assertEquals(listOf(0, 1, 2), statuses.progress)
        // queryActive must return the committed profile with only the active flag changed to true.
        assertEquals(profile.copy(active = true), profiles.queryActive())
        val refused = assertThrows(IllegalArgumentException::class.java) { runBlocking { profiles.committed("/bad") } }
        assertTrue(refused.message!!.contains("NoSuchProxy"))

        clash.setLogObserver(statuses)
        clash.healthCheck("TheMainProxy")
        val proxy = clash.queryProxyGroup("TheMainProxy", ProxySort.Default).proxies.single()
        assertEquals("ensign", proxy.name)
        assertTrue(proxy.delay > 0)
        // healthCheck writes exactly one log line to the observer set just before it, starting
        // with the group and proxy names.
        assertTrue(statuses.lines.single().startsWith("health check TheMainProxy/ensign"))
        assertEquals(TunnelState.Mode.Rule, clash.queryTunnelState().mode)
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> onMain(block: suspend () -> T): T {
        val main = Executor { Handler(Looper.getMainLooper()).post(it) }.asCoroutineDispatcher()
        val result = GlobalScope.async(main) { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The deferred has already completed here, so runBlocking only unwraps its value or
        // rethrows its failure.
        return runBlocking { result.await() }
    }

    /**
     * Drains every started-service intent and keeps the last one aimed at TunService; last throws
     * if none was started.
     */
    private fun tunIntent() = generateSequence { shadowOf(app).nextStartedService }.last { it.component!!.className == TunService::class.java.name }

    @Test
    fun activityStartsAndStopsTheVpnOnTheActiveProfile() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        // Records each started and stopped broadcast in order; the final check expects one start
        // followed by two stops.
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                events += intent.action!!
            }
        }, IntentFilter().apply {
            addAction(Intents.ACTION_CLASH_STARTED)
            addAction(Intents.ACTION_CLASH_STOPPED)
        }, Context.RECEIVER_NOT_EXPORTED)

        onMain { activity.withProfile { setActive(committed("/good")) } }
        assertEquals("OSASE", onMain { activity.withProfile { queryActive()?.name } })
        assertEquals(TunnelState.Mode.Rule, onMain { activity.withClash { queryTunnelState().mode } })

        // Before the VPN is prepared, startClashService returns a non-null value;
        // setPrepareResult(null) then makes the VPN count as granted.
        assertNotNull(activity.startClashService()) // the user still has to agree
        ShadowVpnService.setPrepareResult(null)
        // the chosen game, installed on the phone: the VPN routes this one app
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.games.kingdom" })
        // the_hook_string holds the installed package only around the start call and is reset to
        // empty right after.
        the_hook_string = "com.example.games.kingdom"
        assertNull(activity.startClashService())
        the_hook_string = ""
        // Robolectric does not start services on its own, so the recorded TunService intent is
        // replayed through a built service and startCommand, and the main looper is idled to run
        // what it posts.
        Robolectric.buildService(TunService::class.java, tunIntent()).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Clash.isRunning)

        stopClashService(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Clash.isRunning)
        the_hook_string = "com.example.games.missing" // not installed: the VPN does not come up
        activity.startClashService()
        Robolectric.buildService(TunService::class.java, tunIntent()).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // With the package missing the engine stays stopped, yet a stopped broadcast is still
        // sent, which is why the list ends with two stops.
        assertFalse(Clash.isRunning)
        the_hook_string = ""
        assertEquals(listOf(Intents.ACTION_CLASH_STARTED, Intents.ACTION_CLASH_STOPPED, Intents.ACTION_CLASH_STOPPED), events)
    }

    companion object {
        /**
         * Sends example.com through TheMainProxy, so the template must define that group; CN
         * addresses and everything else go DIRECT.
         */
        const val RULES = "  - DOMAIN-SUFFIX,example.com,TheMainProxy\r\n\n  - GEOIP,CN,DIRECT\r\n  - MATCH,DIRECT"
    }
}
