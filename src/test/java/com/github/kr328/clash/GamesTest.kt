/*
 * Drives the game catalogue, the saved-games list and the zone and server pickers, checking the
 * globals and the ensign_app preferences they write. Each test first calls StandIn.start() and
 * resets the shared top-level globals, because those outlive an activity and would otherwise carry
 * over between tests. catalogue builds AllGameActivity, pick clicks a grid cell by game name,
 * openMyGames builds SuccessActivity, and row forces a layout so list rows exist. Results that
 * arrive later, such as search hits, servers and latency, are awaited by polling the main looper.
 */
package com.github.kr328.clash

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.baozi.o_sase.R
import com.github.kr328.clash.service.Intents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class GamesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs get() = context.getSharedPreferences("ensign_app", Context.MODE_PRIVATE)

    @Before
    fun reset() {
        standin.StandIn.start()
        my_games = ""
        select_game_id = ""
        select_zone_id = ""
        select_zone_name = ""
        // selectGame is replaced by an empty Game, so no test sees a package name left over from
        // an earlier one.
        selectGame = AllGameActivity.Game("", "", "", "", "", ArrayList())
        gameLists.clear()
        add_gameLists.clear()
    }

    /**
     * A timeout fails through assertTrue. Each round idles the main looper so posted callbacks
     * run, then sleeps 20 ms so other threads can finish.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun catalogue() = Robolectric.buildActivity(AllGameActivity::class.java).setup().get()

    private fun pick(activity: AllGameActivity, name: String) {
        val grid = activity.findViewById<GridView>(R.id.gridView)
        // The position is found in gameLists, the list the grid shows, by exact name; a name that
        // is not there gives -1. With a null view, performItemClick only calls the item click
        // listener.
        grid.performItemClick(null, gameLists.indexOfFirst { it.name == name }, 0)
    }

    private fun openMyGames(): SuccessActivity = Robolectric.buildActivity(SuccessActivity::class.java).setup().get()

    private fun row(list: ListView, position: Int): View {
        // A ListView creates its rows only during layout, so the list is laid out at 720x1280
        // first. getChildAt then returns the row at that on-screen position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        return list.getChildAt(position)
    }

    @Test
    fun catalogueSearchesAndPicksAGame() {
        val activity = catalogue()
        assertEquals(5, gameLists.size)
        val search = activity.findViewById<SearchView>(R.id.sv_game)
        // A submitted query narrows gameLists to the matches while add_gameLists keeps all five
        // games. An empty query brings the five back.
        search.setQuery("赛车", true)
        waitFor("search") { gameLists.map { it.name } == listOf("极速赛车") }
        assertEquals(5, add_gameLists.size)
        search.setQuery("", false)
        waitFor("clear") { gameLists.size == 5 }

        pick(activity, "星际远征")
        // Picking a game sets its id and default zone (1 and 1-cn). It adds the id to my_games
        // with a trailing bar, saves both values and opens SuccessActivity.
        assertEquals("1", select_game_id)
        assertEquals("1-cn", select_zone_id)
        assertEquals("com.example.games.starfleet", selectGame.packname)
        assertEquals("1|", prefs.getString("my_games", null))
        assertEquals("1-cn", prefs.getString("select_zone_id", null))
        assertEquals(SuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The bottom bar's buttons open the account screen and the saved-games screen.
        activity.findViewById<View>(R.id.iv_nav_my).performClick()
        assertEquals(AccountActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.iv_nav_mygame).performClick()
        assertEquals(SuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun myGamesListPutsTheLatestFirstAndDeletesExactIds() {
        val activity = catalogue()
        pick(activity, "深海探险")
        pick(activity, "星际远征")
        pick(activity, "王国守卫")
        // my_games lists ids newest first, each followed by a bar: picking 12, then 1, then 5
        // gives 5|1|12|. Picking 1 again moves it to the front (1|5|12|) instead of adding a
        // second copy.
        assertEquals("5|1|12|", my_games)
        pick(activity, "星际远征")
        assertEquals("1|5|12|", my_games)

        val myGames = openMyGames()
        val list = myGames.findViewById<ListView>(R.id.list_view_mygames)
        // The list follows the order of my_games, so the re-picked game comes first.
        assertEquals(listOf("星际远征", "王国守卫", "深海探险"), myGames.myGameLists.map { it.name })
        val first = row(list, 0)
        // A long press shows the delete button of that row only. Pressing the second row as well
        // leaves both buttons shown until one is used.
        first.findViewById<View>(R.id.ll_my_games_main).performLongClick()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ll_delete).visibility)
        val second = row(list, 1)
        second.findViewById<View>(R.id.ll_my_games_main).performLongClick()
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.ll_delete).visibility)
        // Deleting the first row removes exactly id 1, leaving 5|12|; the id 12 stays even though
        // it contains a 1.
        first.findViewById<View>(R.id.ll_delete).performClick()
        // After the delete, the former third row sits at position 1 and its delete button stays
        // hidden.
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.ll_delete).visibility) // 深海探险 was not pressed
        assertEquals("5|12|", my_games)
        assertEquals("5|12|", prefs.getString("my_games", null))
        assertEquals(listOf("王国守卫", "深海探险"), myGames.myGameLists.map { it.name })
    }

    @Test
    fun speedUpChoosesZoneAndServerThenOpensTheMainScreen() {
        pick(catalogue(), "王国守卫")
        val myGames = openMyGames()
        // The first row's speed button opens a server dialog on the same screen. Its servers
        // arrive later, so the test waits for three of them.
        row(myGames.findViewById(R.id.list_view_mygames), 0).findViewById<View>(R.id.ll_speeding).performClick()
        assertTrue(myGames.dialog.isShowing)
        val servers = myGames.serverView.findViewById<ListView>(R.id.list_view_servers)
        waitFor("servers") { myGames.serverList.size == 3 }
        assertEquals("亚服 1号节点", myGames.serverList[0].node_name)

        val zones = myGames.serverView.findViewById<ListView>(R.id.list_view_zones)
        // Choosing the second zone moves the selection to position 1 and sets select_zone_id to
        // 5-us. The server list then reloads, so the wait is on its first node id changing.
        zones.performItemClick(null, 1, 1)
        assertEquals(1, (zones.adapter as ZoneAdapter).selectedPosition)
        assertEquals("5-us", select_zone_id)
        waitFor("servers of the new zone") { myGames.serverList.firstOrNull()?.node_id == "5-us-1" }

        ShadowVpnService.setPrepareResult(null) // the app's VPN runs, so the user agreed to it
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // A connected TYPE_VPN network is registered, and with it present, picking a server is
        // expected to broadcast ACTION_REQUEST_STOP.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED))
        // Position 2 is the third server, 5-us-3. Picking it saves its port 1083, closes the
        // dialog and opens the main screen.
        servers.performItemClick(null, 2, 2)
        assertTrue(shadowOf(myGames.application).broadcastIntents.any { it.action == Intents.ACTION_REQUEST_STOP })
        assertEquals("5-us-3", select_server_id)
        assertEquals("com.example.games.kingdom", selectGame.packname)
        assertEquals("1083", prefs.getString("select_server_port", null))
        assertTrue(!myGames.dialog.isShowing)
        assertEquals(Zachary_MainActivity::class.java.name, shadowOf(myGames).nextStartedActivity.component!!.className)
    }

    @Test
    fun serverScreenListsZonesAndServers() {
        pick(catalogue(), "深海探险")
        val activity = Robolectric.buildActivity(ServerActivity::class.java).setup().get()
        val zones = activity.findViewById<ListView>(R.id.list_view_zones)
        // The chosen game has two zones, and the first one is preselected.
        assertEquals(2, zones.adapter.count)
        assertEquals(0, (zones.adapter as ZoneAdapter).selectedPosition)
        waitFor("servers") { activity.serverList.size == 3 }
        val servers = activity.findViewById<ListView>(R.id.list_view_servers)
        val latency = row(servers, 0).findViewById<TextView>(R.id.server_latency)
        // Latency text is filled in later; text ending in ms shows the first row was measured.
        waitFor("latency") { latency.text.endsWith(" ms") }

        // Picking the second server saves its id and password, opens the main screen and finishes
        // this one.
        servers.performItemClick(null, 1, 1)
        assertEquals("12-cn-2", prefs.getString("select_server_id", null))
        assertEquals("pw-12-cn-2", prefs.getString("select_server_password", null))
        assertEquals(Zachary_MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun savedChoicesComeBackAfterARestart() {
        pick(catalogue(), "深海探险")
        // Calling reset empties the globals but keeps the preferences, as a process restart would.
        reset() // a new process: the globals start empty
        // LauncherActivity restores the saved game and zone into the globals. A catalogue opened
        // afterwards starts SuccessActivity at once, and that screen lists only the saved game.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        assertEquals("12", select_game_id)
        assertEquals("12-cn", select_zone_id)
        val activity = catalogue()
        assertEquals(SuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(listOf("深海探险"), openMyGames().myGameLists.map { it.name })
    }
}
