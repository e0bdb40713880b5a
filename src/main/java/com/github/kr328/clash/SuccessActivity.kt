/*
 * Shows the user's saved games and, for a tapped game, a bottom sheet for picking a zone and a
 * server. The saved list is a '|'-separated id string in my_games; getGame resolves each id
 * against add_gameLists, and the results fill myGameLists, which backs MyGamesAdapter. The adapter
 * calls back through dialogControl: delPosition removes a game, rewrites my_games and saves it,
 * while getPosition sets the selected game and zone, builds the sheet and starts ServerListLoader
 * through getServerList. onCreate must run before either callback because it creates adapter, and
 * getServerList needs serverView, which only getPosition inflates.
 */
package com.github.kr328.clash

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.util.stopClashService
import com.github.loadingview.LoadingView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import org.json.JSONObject

@SuppressLint("LongLogTag")
class SuccessActivity : AppCompatActivity() {
    /**
     * Display record for one saved game; every copy built by getGame has speeding set to false.
     */
    class MyGames(
            val iD: String,
            @JvmField val name: String,
            @JvmField val imageUrl: String,
            val info: String,
            val packname: String,
            @JvmField val speeding: Boolean
    )

    /**
     * Holds the MyGamesAdapter created in onCreate; it is typed Any, so each use casts it back.
     */
    var adapter: Any? = null
    val myGameLists = ArrayList<MyGames>()
    /**
     * Request code passed when stopVPNService has to launch the VPN consent intent.
     */
    val REQUEST_CODE_CLOSE_VPN = 1

    /**
     * Linear search of add_gameLists by id that returns a new MyGames copy. It returns null when
     * the list is empty or no id matches, so "7" present gives a copy and "9" absent gives null.
     */
    fun getGame(game_id: String): MyGames? {
        Log.v("debugLog", "addGanme:"+ add_gameLists.size)
        if(!add_gameLists.isEmpty()) {
            for (game in add_gameLists) {
                if(game.iD == game_id){
                    return MyGames(game.iD,game.name,game.imageUrl, game.info, game.packname,false)
                }
            }
            return null
        }
        return null
    }

    val dialogControl: MyGamesAdapter.IDialogControl = object : MyGamesAdapter.IDialogControl {
        // Rebuilds my_games without the game at position. Each stored id that getGame resolves and
        // that differs from myGameLists[position].iD is appended with a trailing '|'. For example,
        // "a|b|c|" with b deleted gives "a|c|"; ids that no longer resolve are dropped as well.
        override fun delPosition(position: Int) {
            try {
                var newGameIds = ""

                var games = my_games.split('|').toTypedArray()
                for (index in games.indices) {
                    if(games[index] == ""){
                        continue;
                    }
                    val game = getGame(games[index])
                    if(game != null){
                        if(myGameLists[position].iD == game.iD){
                            my_games.replace(game.iD+ '|',"")
                        }else{
                            newGameIds = newGameIds + game.iD + '|'
                        }
                    }
                }

                // Cleared only after the loop, because the loop still reads myGameLists[position]
                // on every pass.
                myGameLists.clear()


                // Save data
                my_games =  newGameIds

                val perf = getSharedPreferences("ensign_app", MODE_PRIVATE)
                val editor = perf.edit()
                editor.putString("my_games", my_games)
                editor.commit()

                if(my_games != "" || my_games.contains("|")){
                    // myGameLists is refilled from the new string, so its order and positions
                    // match my_games again before the adapter is notified.
                    games = my_games.split('|').toTypedArray()
                    for (index in games.indices) {
                        if(games[index] == ""){
                            continue
                        }
                        val game = getGame(games[index])
                        if(game != null){
                            myGameLists.add(game)
                        }
                    }
                }
                Log.v("debugLog", "after myGameLists count:"+ myGameLists.size)
                Log.v("debugLog", "after my_games:"+ my_games)

                // 通知数据变化
                (adapter as MyGamesAdapter).notifyDataSetChanged()
            }catch (e : java.lang.Exception){
                // Any failure, such as an out-of-range position or a failed adapter cast, is only
                // logged, and the list may be left cleared or partly rebuilt.
                Log.v("debugLog", "Exception:"+ e.message)
            }
        }
        // Selects the tapped game by matching its id in add_gameLists and defaults the zone to the
        // game's first gameZone entry; if no id matches, selectGame keeps its previous value. It
        // then builds a fresh bottom sheet on each call, lists the zones with the first one
        // highlighted and loads servers for the current zone.
        override fun getPosition(position: Int) {
            // when the user clicks on a list item
            Log.v("debugLog", "listView.setOnItemClickListener:"+ myGameLists[position].name)
            if(!add_gameLists.isEmpty()) {
                for (game in add_gameLists) {
                    if(game.iD == myGameLists[position].iD){
                        selectGame = game
                        select_game_id = game.iD
                        // With no zones, select_zone_id and select_zone_name keep whatever values
                        // they held before.
                        if (selectGame.gameZone.isNotEmpty()) {
                            select_zone_id = selectGame.gameZone[0].zoneID
                            select_zone_name = selectGame.gameZone[0].zoneName
                        }
                    }
                }
            }


            Log.v("debugLog", "listView.selectGame:"+ selectGame.name)
            // list layout
            dialog = BottomSheetDialog(this@SuccessActivity)
            serverView = layoutInflater.inflate(R.layout.activity_server, null)
            dialog.setContentView(serverView)
            // setContentView wraps the view in a parent container, and the bottom sheet behavior
            // is attached to that parent, so it is looked up there.
            val parentLayout = serverView.getParent() as View
            val behavior = BottomSheetBehavior.from(parentLayout)

            behavior.isDraggable = false
            // Peek height is half the screen height, e.g. 2400 px gives 1200, but the state is set
            // straight to expanded and dragging is disabled.
            behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels / 2
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dialog.dismiss()
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })

            list_view_zones = serverView.findViewById(R.id.list_view_zones)
            // This local adapter shadows the activity's adapter field, and the zone click listener
            // below updates this one.
            val adapter = ZoneAdapter(serverView.getContext(), R.layout.zone_item, selectGame.gameZone)
            list_view_zones.adapter = adapter

            adapter.selectedPosition = 0
            adapter.notifyDataSetChanged()

            // A zone tap updates the selected zone, moves the highlight to it and reloads servers
            // for that zone.
            list_view_zones.setOnItemClickListener { parent, view, position, id ->
                // when the user clicks on a list item
                Log.v("debugLog", "list_view_zones.setOnItemClickListener:"+ position)
                val newzone = selectGame.gameZone[position]
                select_zone_id = newzone.zoneID
                select_zone_name = newzone.zoneName

                // 更新选中项的位置，并通知数据变化
                adapter.selectedPosition = position
                adapter.notifyDataSetChanged()

                // Get serverlist
                getServerList()
            }


            // First server load, for the default first zone, which starts before the sheet is
            // shown.
            getServerList()



            dialog.show()
        }
    }

    val ACTION_STOP_VPN = "com.example.myapp.STOP_VPN"

    class MyVpnService : VpnService() {

    }

    lateinit var dialog: BottomSheetDialog
    lateinit var serverView: View
    val serverList = ArrayList<Server>()
    lateinit var list_view_zones: ListView

    /**
     * Returning true for the back key consumes it, so pressing back does not finish this activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Checks every network for one of VPN type. For each one found, VpnService.prepare returns a
     * consent intent when this app lacks VPN permission, and that intent is launched; otherwise
     * stopClashService is called. With no VPN network, nothing happens.
     */
    fun stopVPNService() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = connectivityManager.allNetworks
        for (network in networks) {
            val networkInfo = connectivityManager.getNetworkInfo(network)
            if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_VPN) {
                val intent = VpnService.prepare(this)
                if (intent != null) {
                    // VPN access is not available, request it now
                    Log.v("debugLog", "closeVpn1")
                    startActivityForResult(intent, REQUEST_CODE_CLOSE_VPN)
                } else {
                    // VPN access is already available, stop the VPN tunnel
                    stopClashService()
                    Log.v("debugLog", "closeVpn2")
                }
            }
        }
    }

    /**
     * Requires serverView, which getPosition inflates. It starts the spinner and runs
     * ServerListLoader on a new thread, passing this activity and the spinner.
     */
    fun getServerList(){
        val loadingView = serverView.findViewById<LoadingView>(R.id.loadingView)

        loadingView.start()
        Thread(ServerListLoader(this,loadingView)).start()
    }

    // Reads the whole stream as UTF-8 and parses it as a JSON object
    fun streamToJson(inputStream: InputStream): JSONObject {
        // readLine drops line breaks, so the lines are joined with nothing between them;
        // JSONObject throws if the text is not a single JSON object.
        val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
        val builder = StringBuilder()
        while (true) {
            val line = reader.readLine() ?: break
            builder.append(line)
        }
        // The trim predicate removes leading and trailing characters up to and including the space
        // character, which covers whitespace and control characters.
        return JSONObject(builder.toString().trim { it <= ' ' })
    }


    /**
     * Handles the two nav icons, and both skip the transition animation: the all-games icon only
     * finishes this activity, while the my icon starts AccountActivity and then finishes this one.
     * Views with other ids are ignored.
     */
    @SuppressLint("LogUse")
    fun onClick(view: View?) {
        val myID: Int? = view?.id
        if (myID != null) {
            when (myID) {
                R.id.iv_nav_allgames -> {
                    finish()
                    overridePendingTransition(0, 0)
                }

                R.id.iv_nav_my -> {
                    startActivity(Intent(this, AccountActivity::class.java))

                    overridePendingTransition(0, 0)
                    finish()

                }

                else -> {}
            }
        }
    }

    /**
     * Lays the window out behind transparent system bars, then loads myGameLists from my_games the
     * same way delPosition does and attaches a MyGamesAdapter that reports taps and deletes
     * through dialogControl.
     */
    @SuppressLint("LogNotTimber", "SingleInstance")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setting the background theme color
        window.decorView.systemUiVisibility = (
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            setAllowForceDarkCompat(window, false)
            setSystemBarsTranslucentCompat(window, true)
        }
        window.setNavigationBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_success)
        try{
            // Get my_game component
            myGameLists.clear()
            // Blank segments, such as the one after the trailing '|', are skipped and ids that
            // getGame cannot find are left out, so an empty my_games gives an empty list.
            if( my_games != "" || my_games.contains("|") ){
                val games = my_games.split('|').toTypedArray()
                Log.v("debugLog", "stringArray count"+ games.size)
                for (index in games.indices) {
                    if(games[index] == ""){
                        continue;
                    }
                    val game = getGame(games[index])
                    if(game != null){
                        myGameLists.add(game)
                    }
                }
            }
            adapter = MyGamesAdapter(this,R.layout.game_item,myGameLists,dialogControl)
            val listView = findViewById<ListView>(R.id.list_view_mygames)
            listView.adapter = adapter as MyGamesAdapter
        }catch (e : Exception){
            // Errors are only logged, and only when they carry a message; on failure the list view
            // may be left without an adapter.
            if (e.message != null) {
                Log.v("debugLog", e.message!!)
            }
        }
    }
}
