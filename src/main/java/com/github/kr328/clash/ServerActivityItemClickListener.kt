/*
 * Handles row taps for two lists, storing the pick both in shared top-level variables and in the
 * "ensign_app" preferences before navigating. A tapped server's fields are copied into the
 * select_server_* values and saved, then Zachary_MainActivity opens and ServerActivity closes. A
 * tapped game becomes selectGame along with its first zone, and its id moves to the front of the
 * pipe-separated my_games history before SuccessActivity opens without a transition animation.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.AdapterView

/**
 * One listener serves two lists. The constructor used sets listKind and decides which target is
 * non-null, and onItemClick depends on that pairing through its !! dereferences.
 */
class ServerActivityItemClickListener : AdapterView.OnItemClickListener {
    // 0: server list of ServerActivity, 1: game list of AllGameActivity
    private val listKind: Int
    /**
     * Only the one matching listKind is set; the other stays null.
     */
    private var target: ServerActivity? = null
    private var target_all: AllGameActivity? = null

    constructor(target: AllGameActivity?) {
        target_all = target
        listKind = 1
    }
    constructor(target: ServerActivity?) {
        this.target = target
        listKind = 0
    }

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        when (listKind) {
            0 -> {
                Log.v("debugLog", "listView.setOnItemClickListener:$position")
                // position indexes serverList directly, so the adapter's rows must be in the same
                // order as serverList.
                val server: Server = target!!.serverList[position]
                select_server_id = server.node_id
                select_server_name = server.node_name
                select_server_ip = server.ip
                select_server_port = server.socks_port
                select_server_remark = server.remark
                select_server_protocol_param = server.protocol_param
                select_server_obfs = server.obfs
                select_server_password = server.password
                select_server_protocol = server.protocol
                select_server_cipher = server.cipher

                val settings: SharedPreferences =
                    target!!.getSharedPreferences("ensign_app", Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = settings.edit()
                editor.putString("select_server_id", select_server_id)
                editor.putString("select_server_name", select_server_name)
                editor.putString("select_server_remark", select_server_remark)
                editor.putString("select_server_protocol_param", select_server_protocol_param)
                editor.putString("select_server_obfs", select_server_obfs)
                editor.putString("select_server_password", select_server_password)
                editor.putString("select_server_ip", select_server_ip)
                editor.putString("select_server_protocol", select_server_protocol)
                editor.putString("select_server_port", select_server_port)
                editor.putString("select_server_cipher", select_server_cipher)
                // Keys match the variable names; commit writes synchronously, so the save is
                // complete before the activity switch.
                editor.commit()

                // ServerActivity finishes after launching, so going back from the main screen does
                // not return to the server list.
                val intent = Intent(target, Zachary_MainActivity::class.java)
                target!!.startActivity(intent)

                target!!.finish()
            }
            1 -> {
                Log.v("debugLog", "listView.setOnItemClickListener:$position")
                // The game comes from the shared gameLists by position, not from parent's adapter,
                // so both must list games in the same order.
                val userGame: AllGameActivity.Game = gameLists.get(position)
                select_game_id = userGame.iD
                select_game_name = userGame.name
                select_game_pic = userGame.imageUrl
                // A game with no zones clears select_zone_id and select_zone_name.
                if (userGame.gameZone.size>0) {
                    select_zone_id = userGame.gameZone.get(0).zoneID
                    select_zone_name = userGame.gameZone.get(0).zoneName
                } else {
                    select_zone_id = ""
                    select_zone_name = ""
                }
                // selectGame is what ServerActivity's zone list is built from.
                selectGame = userGame

                val settings: SharedPreferences =
                    target_all!!.getSharedPreferences("ensign_app", Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = settings.edit()
                editor.putString("select_game_id", select_game_id)
                editor.putString("select_game_name", select_game_name)
                editor.putString("select_game_pic", select_game_pic)
                editor.putString("select_zone_id", select_zone_id)
                editor.putString("select_zone_name", select_zone_name)
                // my_games keeps the latest pick first, each id followed by '|'. E.g. my_games
                // "5|7|9|" with pick "7": split gives 5, 7, 9 and a trailing empty piece; 5 and 9
                // are kept as "5|9|", 7 is dropped as a duplicate and the empty piece is skipped,
                // giving "7|5|9|". An exception is only logged, and the current my_games is still
                // saved.
                try {
                    // An empty history starts as the picked id plus '|'.
                    if (my_games == "" && !my_games.contains("|")) {
                        my_games = select_game_id + "|"
                    } else {
                        val my_games_array: Array<String> =
                            my_games.split('|').toTypedArray()
                        var str_my_games: String = ""
                        var contains: Boolean = false
                        if (my_games_array.isNotEmpty()) {
                            for (i in 0..my_games_array.size - 1) {
                                if (my_games_array[i].isNotEmpty()) {
                                    Log.v("debugLog", "game:" + my_games_array[i])
                                    if (my_games_array[i] == select_game_id) {
                                        Log.v("debugLog", "contains:" + select_game_id)
                                        contains = true
                                    } else {
                                        // Pieces from split never contain '|', so each kept id
                                        // gets one appended.
                                        if (!my_games_array[i].contains("|"))
                                            str_my_games += my_games_array[i] + "|"
                                        else
                                            str_my_games += my_games_array[i]
                                        Log.v(
                                            "debugLog",
                                            my_games_array[i] + " not contains:" + select_game_id
                                        )
                                        Log.v("debugLog", "not str_my_games:" + str_my_games)
                                    }
                                }
                            }
                            // Both branches give the same result: the picked id goes first whether
                            // or not it was already listed.
                            if (contains) {
                                my_games = select_game_id + "|" + str_my_games
                            } else {
                                my_games = select_game_id + "|" + str_my_games
                            }
                        } else {
                            my_games = select_game_id + "|"
                        }
                    }
                    Log.v("debugLog", "my_games:" + my_games)
                } catch (e: Exception) {
                    Log.v("debugLog", "my_games Exception:" + e.message)
                }
                editor.putString("my_games", my_games)
                editor.commit()
                val intent = Intent(target_all, SuccessActivity::class.java)
                target_all!!.startActivity(intent)
                // Passing 0 and 0 disables the enter and exit animations; AllGameActivity is not
                // finished.
                target_all!!.overridePendingTransition(0, 0)
            }
        }

    }
}
