package com.github.kr328.clash

import com.github.loadingview.LoadingView

/** Loads the servers of the selected game and zone into ServerActivity's server list. */
class ServerActivityListLoader(private val activity: ServerActivity, private val loadingView: LoadingView) : Runnable {
    private val gameId = select_game_id
    private val zoneId = select_zone_id

    override fun run() = loadServers(activity, activity.window.decorView, activity.serverList,
        ServerActivityItemClickListener(activity), loadingView, gameId, zoneId, activity::streamToJson)
}
