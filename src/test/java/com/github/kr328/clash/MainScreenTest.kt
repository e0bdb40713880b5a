/*
 * Drives Zachary_MainActivity after signIn() has set up a session for an account registered
 * through Accounts. It covers the PoP and VPN lists, the select_rules built when a PoP is picked,
 * connecting through a local config server, the LAN and smart switches, the engine's start and
 * stop broadcasts, and the links to other screens. State flows through package-level properties
 * such as access_token, select_rules and local_port, which the activity reads and writes. For that
 * reason each test sets what it needs before building the activity. The lists and rules fill in
 * after setup returns, so waitFor comes before each check that depends on them.
 */
package com.github.kr328.clash

import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.baozi.o_sase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.Accounts
import android.content.Context
import android.content.Intent
import android.view.View
import com.github.kr328.clash.service.Intents
import android.os.Looper
import com.github.kr328.clash.service.ProfileManager
import com.github.kr328.clash.service.TunService
import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Registers a phone and signs it in through Accounts, keeping the returned token in
     * access_token. It also sets the name and organization fields that the header shows. check
     * returns null for a wrong password, and !! then fails the test at once.
     */
    private fun signIn() {
        val phone = registered("13800000001", "secret1")
        access_token = Accounts.signIn(Accounts.check(phone, "secret1")!!)
        name = "用户0001"
        organize_name = "O-SASE"
        organize_id = 1
    }

    @Test
    fun opensWithTheUserAndThePoPList() {
        signIn()
        val activity = Robolectric.buildActivity(Zachary_MainActivity::class.java).setup().get()
        // The PoP list is filled only once data arrives, so this waits until its adapter holds 3
        // entries. The VPN list is then expected to hold 2.
        waitFor("the PoP list") { activity.findViewById<ListView>(R.id.lv_pop_list)?.adapter?.count == 3 }
        assertEquals("用户0001", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("O-SASE", activity.findViewById<TextView>(R.id.tv_company).text.toString())
        assertEquals(2, activity.findViewById<ListView>(R.id.lv_vpn_list).adapter.count)
        // The label's text is also the assertion message, so a failure prints what the label
        // showed.
        assertTrue(activity.findViewById<TextView>(R.id.status_label).text.toString(), activity.findViewById<TextView>(R.id.status_label).text.contains("已停止"))

        val pop = activity.myPoPLists[0] // with a second, blacklisted rule package
        // The first PoP is rebuilt unselected with the same fields, plus a RulePackage "2" in
        // "blacklist" mode. That package reuses the first package's domain_url, so the same
        // domains are read under two packages.
        activity.myPoPLists[0] = Zachary_MainActivity.POP(false, pop.index, pop.popname, pop.pop_address, pop.trojan_port,
            pop.trojan_password, pop.ipaddress, pop.rule, pop.rule_package +
                Zachary_MainActivity.RulePackage("2", "直连", pop.rule_package[0].domain_url, "", "blacklist"), pop.is_app_global_accel)
        // getPosition(0) picks the first PoP and starts building its rules; the select flag turns
        // true once select_rules has been written.
        activity.pop_dialogControl.getPosition(0)
        waitFor("the rules") { activity.myPoPLists[0].select }
        // Because two packages share one domain_url, intranet.office.example appears both as
        // TheMainProxy and as DIRECT.
        assertTrue(select_rules.lines().containsAll(listOf("  - DOMAIN-KEYWORD,wiki.office,TheMainProxy", "  - DOMAIN,intranet.office.example,DIRECT")))
        assertTrue(select_rules.contains("  - IP-CIDR,192.168.10.0/24,TheMainProxy"))
        assertTrue(select_rules.contains("  - IP-CIDR,172.20.0.0/16,TheMainProxy"))
        assertTrue(select_rules.contains("  - DOMAIN-SUFFIX,partner.example,DIRECT"))
        assertTrue(select_rules.contains("  - DOMAIN,intranet.office.example,TheMainProxy"))
        assertFalse(select_rules.contains("bad"))
        // The list must end with the catch-all MATCH,DIRECT, so any traffic that no earlier rule
        // names goes direct.
        assertTrue(select_rules.endsWith("  - MATCH,DIRECT"))

        // the launcher's local config server, filling the template as it does
        val fetches = java.util.concurrent.atomic.AtomicInteger()
        // Port 0 lets the system pick a free port. Each request fills R.raw.ensign_config from its
        // query and increments fetches, so the later profile refresh can be detected.
        val server = object : NanoHTTPD("127.0.0.1", 0) {
            override fun serve(session: IHTTPSession): Response = newFixedLengthResponse(Response.Status.OK, "text/plain",
                activity.resources.openRawResource(R.raw.ensign_config).reader().readText()
                    .replace("{type}", "trojan").replace("{server}", session.parms["server"]!!)
                    .replace("{port}", session.parms["port"]!!).replace("{password}", session.parms["password"]!!)
                    .replace("{rules}", select_rules)).also { fetches.incrementAndGet() }
        }
        // The second argument runs the server on daemon threads, so it cannot keep the test JVM
        // alive.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        // local_port tells the activity which port to build its profile URL on.
        local_port = server.listeningPort
        // A null prepare result makes VpnService.prepare report that no consent screen is needed,
        // so the switch click goes straight to connecting.
        ShadowVpnService.setPrepareResult(null)
        val vpn = activity.findViewById<Switch>(R.id.switch_vpn)
        vpn.performClick()
        // The wait also ends if the switch flips back off, so a failed start shows up in the next
        // assertion instead of as a timeout.
        waitFor("the connection") { activity.tvVpnStatus?.text == "已连接" || !vpn.isChecked }
        assertEquals("已连接", activity.tvVpnStatus?.text)
        // Drains every service start the application recorded; TunService must be among them.
        val started = generateSequence { shadowOf(activity.application).nextStartedService }.map { it.component!!.className }
        assertTrue(TunService::class.java.name in started.toList())
        val active = runBlocking { ProfileManager(activity).queryActive()!! }
        // The imported profile's source is the local server URL, filled with the selected PoP's
        // address and port 443.
        assertTrue(active.source, active.source.startsWith("http://127.0.0.1:$local_port/?type=trojan&server=pop-sh.vpn-service.example&port=443"))
        assertTrue(active.imported)
        vpn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("准备连接", activity.tvVpnStatus?.text)
        // opening the screen again refreshes the imported profile from its source
        val fetched = fetches.get()
        Robolectric.buildActivity(Zachary_MainActivity::class.java).setup()
        waitFor("the profile refresh") { fetches.get() > fetched }
        // Stopping the server frees its port and threads for later tests.
        server.stop()
    }

    @Test
    fun fixedRuleSetsAndEscapes() {
        signIn()
        val activity = Robolectric.buildActivity(Zachary_MainActivity::class.java).setup().get()
        waitFor("the PoP list") { activity.myPoPLists.size == 3 }
        assertTrue(activity.findViewById<Switch>(R.id.switch_smart).isChecked) // starts in smart mode
        // PoP 1 has a fixed rule set. In smart mode, CN addresses go DIRECT and everything else
        // goes through TheMainProxy. Its lines are joined with "\r\n".
        activity.pop_dialogControl.getPosition(1)
        waitFor("the rules") { activity.myPoPLists[1].select }
        assertEquals("  - GEOIP,CN,DIRECT\r\n  - MATCH,TheMainProxy", select_rules)
        activity.findViewById<Switch>(R.id.switch_smart).performClick() // unchecked: domestic acceleration
        assertEquals("国内加速", activity.findViewById<TextView>(R.id.tv_smart_select_title).text.toString())
        activity.pop_dialogControl.getPosition(2)
        waitFor("the rules") { activity.myPoPLists[2].select }
        // With smart mode off, PoP 2's fixed set sends CN addresses through TheMainProxy as well.
        assertEquals("  - GEOIP,CN,TheMainProxy\r\n  - MATCH,TheMainProxy", select_rules)
        assertEquals("a\tb\"A\\", activity.unescapeString("a\\tb\\\"\\u0041\\\\"))
    }

    @Test
    fun switchesEventsAndTheUserRow() {
        signIn()
        val activity = Robolectric.buildActivity(Zachary_MainActivity::class.java).setup().get()
        waitFor("the PoP list") { activity.myVPNLists.size == 2 }
        // Turning on LAN selects only the first VPN entry and stores vpnInLan in the activity's
        // private preferences. Those preferences are what the reopened screen reads back.
        activity.findViewById<Switch>(R.id.switch_lan).performClick()
        assertTrue(activity.vpnInLan && activity.myVPNLists[0].select && !activity.myVPNLists[1].select)
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("vpnInLan", false))
        assertEquals("内网专线", activity.findViewById<TextView>(R.id.tv_vpn_select_title).text.toString())
        val reopened = Robolectric.buildActivity(Zachary_MainActivity::class.java).setup().get()
        waitFor("the VPN list") { reopened.myVPNLists.size == 2 }
        assertTrue(reopened.findViewById<Switch>(R.id.switch_lan).isChecked && reopened.vpnInLan && reopened.myVPNLists[0].select)

        activity.findViewById<View>(R.id.ll_user_info).performClick()
        assertEquals(AccountActivity::class.java.name, nextStarted().component!!.className)

        // setPackage limits the broadcast to this app. After ACTION_CLASH_STARTED the label must
        // show the running state.
        activity.sendBroadcast(Intent(Intents.ACTION_CLASH_STARTED).setPackage(activity.packageName))
        waitFor("the running state") { activity.findViewById<TextView>(R.id.status_label).text.contains("运行中") }
        activity.findViewById<View>(R.id.ll_user_info).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // While the engine runs, tapping the user row starts no activity.
        assertEquals(null, shadowOf(activity.application).nextStartedActivity)
        activity.sendBroadcast(Intent(Intents.ACTION_CLASH_STOPPED).setPackage(activity.packageName))
        waitFor("the stopped state") { activity.findViewById<TextView>(R.id.status_label).text.contains("已停止") }

        activity.onBackPressed()
        // Back on the main screen does not finish it.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun everyScreenIsReachedFromTheMainScreen() {
        signIn()
        val main = Robolectric.buildActivity(Zachary_MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tv_games).performClick()
        // Each tap is checked against the next activity the app started, so no start may be left
        // over from an earlier step.
        assertEquals(AllGameActivity::class.java.name, nextStarted().component!!.className)
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        for ((row, screen) in listOf(R.id.ll_password to PasswordActivity::class, R.id.ll_plan to PlanActivity::class,
                R.id.ll_setting to SettingActivity::class, R.id.ll_support to SupportActivity::class)) {
            account.findViewById<View>(row).performClick()
            assertEquals(screen.java.name, nextStarted().component!!.className)
        }
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<View>(R.id.ll_engine_settings).performClick()
        assertEquals(SettingsActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun aRefusedSessionGoesToSignIn() {
        registered("13800000002", "secret2")
        // The account exists, but "expired" was never issued by Accounts, so the session is
        // refused and the screen starts LoginActivity.
        access_token = "expired"
        Robolectric.buildActivity(Zachary_MainActivity::class.java).setup()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }
}
