/*
 * Checks where LauncherActivity sends the user on start. With no stored session it goes to
 * LoginActivity. When the "o_sase_app" preferences hold a uid, email and token, it goes to
 * Zachary_MainActivity. When ApiServer reports a version of "1.2.10", an update prompt comes
 * first. Each test starts after StandIn.start() and with uid set to 0. The @After step sets
 * ApiServer.appVersion back to "1.2.6", so a version changed by one test does not leak into the
 * next. The last test fetches the config that the launched activity serves on local_port.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.content.Intent
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ApiServer
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Before
    fun start() {
        StandIn.start()
        // Setting uid to 0 gives every test the signed-out start that signedOutUserGoesToSignIn
        // relies on.
        uid = 0
    }

    @After
    fun version() {
        ApiServer.appVersion = "1.2.6"
    }

    /**
     * setup() drives the activity through create, start and resume, so its start-up routing has
     * already run when this returns.
     */
    private fun launch() = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()

    @Test
    fun signedOutUserGoesToSignIn() {
        launch()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun storedUserGoesToMainScreen() {
        // commit() writes synchronously, so the launcher built next reads these values; the
        // launcher then copies email and token into login_number and bearer_token.
        RuntimeEnvironment.getApplication().getSharedPreferences("o_sase_app", 0).edit()
            .putInt("uid", 7).putString("email", "13800000007").putString("access_token", "t7").commit()
        launch()
        assertEquals(Zachary_MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("13800000007", login_number)
        assertEquals("t7", bearer_token)
    }

    @Test
    fun newerVersionShowsUpdatePrompt() {
        ApiServer.appVersion = "1.2.10"
        val launcher = launch()
        val prompt = nextDialog()
        assertTrue(shadowOf(prompt).message.contains("1.2.10"))
        // The positive button must open download_link through an ACTION_VIEW intent.
        prompt.press(AlertDialog.BUTTON_POSITIVE)
        val open = nextStarted()
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(download_link, open.dataString)

        // Running UpdatePrompt again on the same launcher shows the prompt a second time.
        // Dismissing it with the negative button must still continue to LoginActivity, because uid
        // is 0.
        UpdatePrompt(launcher).run()
        nextDialog(prompt).press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun failedAppInfoStillGoesToSignIn() {
        // The real route is saved first and put back in finally, so the failing app-info reply
        // never stays registered for later tests, even when an assertion throws.
        val info = StandIn.api.routes.getValue("GET /app/common/app-info")
        // A reply with code "500" must not block start-up; the launcher still goes on to sign-in.
        StandIn.api.route("GET", "/app/common/app-info") { ApiServer.json(JSONObject().put("code", "500")) }
        try {
            launch()
            assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        } finally {
            StandIn.api.route("GET", "/app/common/app-info", info)
        }
    }

    @Test
    fun configServerFillsTheTemplate() {
        launch()
        // select_rules is set only after launch, yet the fetch below must contain it, so the
        // template is filled with the rules current at request time.
        select_rules = "  - DOMAIN,example.org,TheMainProxy\n"
        // The query fields type, server, port and password fill the matching YAML fields, and the
        // password comes back quoted as "pw1".
        val filled = URL("http://127.0.0.1:$local_port/?type=trojan&server=pop.example&port=4443&password=pw1").readText()
        assertTrue(filled.contains("type: trojan") && filled.contains("server: pop.example"))
        assertTrue(filled.contains("port: 4443") && filled.contains("\"pw1\""))
        assertTrue(filled.contains("rules:\n  - DOMAIN,example.org,TheMainProxy\n"))
        // A request with no query parameters gets an empty body.
        assertEquals("", URL("http://127.0.0.1:$local_port/").readText())
    }
}
