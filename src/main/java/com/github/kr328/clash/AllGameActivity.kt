/*
 * Shows a searchable grid of games fetched from a game list web API. GetGameInfo empties the
 * shared gameLists and add_gameLists, then on a background thread requests the full list and, for
 * a non-empty search key, the filtered list, and fills both; isLoaded marks when that is done.
 * onCreate starts the first load and waits on isLoaded before building the GamesGridAdapter over
 * gameLists, so the adapter is still null during that first fill. Later searches refill the lists
 * on the UI thread and notify the adapter. Game and Game_Zone are the parsed records.
 */
package com.github.kr328.clash

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.GridView
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class AllGameActivity : AppCompatActivity() {

    /**
     * Null until onCreate builds it after the first load; GetGameInfo uses this to choose which
     * thread fills the lists.
     */
    var adapter: GamesGridAdapter? = null

    @Volatile
    private var isLoaded = false
    private var isFirstLoaded = false
    /**
     * Latest query; GetGameInfo takes a copy of it, and the fill step compares that copy with this
     * field to drop stale answers.
     */
    private var searchKey = ""
    private var patchSelectGame = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.setAllowForceDarkCompat(false)
        window.setSystemBarsTranslucentCompat(true)
        window.navigationBarColor = Color.TRANSPARENT

        setContentView(R.layout.activity_all_game)

        // isLoaded starts false on each new instance, so this always starts the first load.
        if (!isLoaded) GetGameInfo()

        val searchView = findViewById<SearchView>(R.id.sv_game)
        // The SearchView's inner text field is found by its platform id, looked up by name, so its
        // hint and text can be turned white.
        val id = searchView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val textView = searchView.findViewById<TextView>(id)
        textView.setHintTextColor(Color.WHITE)
        textView.setTextColor(Color.WHITE)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Log.v("DebugLog", "onQueryTextSubmit")
                searchKey = query
                GetGameInfo()
                // Returning false leaves the SearchView's own submit handling in place.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the box reloads the unfiltered list; other typing waits for a submit.
                if (newText.isEmpty()) {
                    searchKey = ""
                    GetGameInfo()
                }
                return true
            }
        })


        // Blocks onCreate, checking every 200 ms, until the first fill sets isLoaded. On a network
        // failure the fill still runs with empty lists and sets isLoaded, so the loop ends.
        while (true) {
            if (isLoaded) {
                break
            } else {
                try {
                    Thread.sleep(200)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        // Built only after the wait, so it starts over the filled gameLists.
        adapter = GamesGridAdapter(this@AllGameActivity, R.layout.game_grid_item, gameLists)
        val gridView = findViewById<GridView>(R.id.gridView)

        gridView.adapter = adapter

        // A "|" anywhere in my_games sends the user straight on to SuccessActivity with no
        // transition animation.
        if (my_games.contains("|")) {
            startActivity(Intent(this, SuccessActivity::class.java))
            overridePendingTransition(0, 0)
        }

        gridView.onItemClickListener = ServerActivityItemClickListener(this)

    }


    fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_nav_my -> {
                startActivity(Intent(this@AllGameActivity, AccountActivity::class.java))
                overridePendingTransition(0, 0)
            }
            R.id.iv_nav_mygame -> {
                startActivity(Intent(this@AllGameActivity, SuccessActivity::class.java))
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Keeps only the zone id and name of the four constructor values.
     */
    class Game_Zone {
        val zoneID: String

        val zoneName: String


        constructor(zid: String, zname: String, pingurl: String, pinghost: String) {
            this.zoneID = zid
            this.zoneName = zname


        }



    }
    class Game {
        val iD: String

        @JvmField val name: String

        @JvmField val imageUrl: String

        val info: String

        val packname: String

        val gameZone: List<Game_Zone>

        constructor(
            iD: String,
            name: String,
            img: String,
            info: String,
            packname: String,
            lst_sv: List<Game_Zone>
        ) {
            this.iD = iD
            this.name = name
            this.imageUrl = img
            this.info = info
            this.packname = packname
            this.gameZone = lst_sv
        }


    }
    /**
     * Reads the stream as UTF-8 line by line, joins the lines with no separator, trims characters
     * up to and including space at both ends, and parses one JSON object; a malformed body throws
     * JSONException.
     */
    fun streamToJson(inputStream: InputStream): JSONObject {
        val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
        var jsonStr:String? = ""
        val sb = StringBuilder()
        while (reader.readLine().also { jsonStr = it } != null) {
            sb.append(jsonStr)
        }
        return JSONObject(sb.toString().trim { it <= ' ' })
    }
    fun GetGameInfo() {
        // Emptied at once and the adapter notified, so the grid goes blank while the request runs.
        gameLists.clear()
        add_gameLists.clear()

        Log.v("DEVLOG", "GetGameInfo")

        adapter?.notifyDataSetChanged()
        isLoaded = false
        // Copy taken on the calling thread; the fill step later checks it against the current
        // searchKey.
        val key = searchKey
        Thread(Runnable {
            // add_gameLists holds every game (for lookups by id), gameLists those the search shows.
            var failed = false
            // The full list is always fetched; any exception gives an empty list and sets failed.
            val all = try { requestGames("") } catch (e: Exception) { failed = true; ArrayList() }
            // With no key the full list also serves as the shown one, so key "" makes one request
            // and key "abc" makes two.
            val shown = if (key.isEmpty()) all else try { requestGames(key) } catch (e: Exception) { failed = true; ArrayList() }
            val fill = Runnable {
                // An older search's answer, come after a newer search started, is dropped.
                if (key != searchKey) return@Runnable
                gameLists.clear()
                gameLists.addAll(shown)
                add_gameLists.clear()
                add_gameLists.addAll(all)
                adapter?.notifyDataSetChanged()
                // Set last, after both lists are filled, so the wait loop in onCreate never sees
                // half-filled lists.
                isLoaded = true
            }
            // The first load fills the lists while onCreate waits for it; later ones on the UI thread.
            if (adapter == null) fill.run() else runOnUiThread(fill)
            // The toast is posted to the UI thread whichever thread ran the fill.
            if (failed) runOnUiThread {
                Toast.makeText(this, R.string.games_network_error, Toast.LENGTH_SHORT).show()
            }
        }).start()
    }

    /** The games whose name matches [key] (all games for ""), from the game list API. */
    private fun requestGames(key: String): ArrayList<Game> {
        val games = ArrayList<Game>()
        // The key is URL-encoded as UTF-8, so spaces and non-ASCII names reach the server intact;
        // an empty key asks for all games.
        val url = URL("https://api.service.example/Api/GameList?key=" + URLEncoder.encode(key, "UTF-8"))
        val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
        // The shared lang value goes to the server in a "language" header.
        conn.setRequestProperty("language", lang)
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        // Any status other than 200 throws, which GetGameInfo turns into an empty list and an
        // error toast.
        if (conn.responseCode != 200) throw IOException("GameList: HTTP " + conn.responseCode)
        val json = streamToJson(conn.inputStream)
        conn.disconnect()
        // A body whose "status" is not "success" throws with the server's "msg" as the message.
        if (json.getString("status") != "success") throw IOException(json.getString("msg"))
        val list = json.getJSONArray("data")
        for (i in 0 until list.length()) {
            val game = list.getJSONObject(i)
            val zones = ArrayList<Game_Zone>()
            val zoneList = game.getJSONArray("zones")
            for (j in 0 until zoneList.length()) {
                val zone = zoneList.getJSONObject(j)
                // Every zone field is required: a missing key makes getString throw, which fails
                // the whole request.
                zones.add(Game_Zone(zone.getString("zid"), zone.getString("zname"),
                    zone.getString("pingurl"), zone.getString("pinghost")))
            }
            // Every game field is required too; one bad entry discards the whole list.
            games.add(Game(game.getString("id"), game.getString("name"), game.getString("img"),
                game.getString("info"), game.getString("packname"), zones))
        }
        return games
    }
}
