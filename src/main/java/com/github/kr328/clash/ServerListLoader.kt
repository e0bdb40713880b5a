/*
 * Runs on a worker thread to fetch one game zone's server list over HTTP, then moves the result
 * into a screen's list view on the UI thread. ServerListLoader is the Runnable for
 * SuccessActivity: it passes that activity's views, click listener and stream parser to
 * loadServers. The game and zone ids captured with the request are checked against the current
 * selection before anything is shown. Each server is built from one JSON object by reading the
 * SERVER_FIELDS keys in order.
 */
package com.github.kr328.clash

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import com.baozi.o_sase.R
import com.github.loadingview.LoadingView
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/** Loads the servers of the selected game and zone into the bottom sheet of SuccessActivity. */
class ServerListLoader(private val activity: SuccessActivity, private val loadingView: LoadingView) : Runnable {
    /**
     * Read when the loader is constructed, not when it runs, so these are the ids sent in the
     * request and later compared with the live selection.
     */
    private val gameId = select_game_id
    private val zoneId = select_zone_id

    override fun run() = loadServers(activity, activity.serverView, activity.serverList,
        ServerItemClickListener(activity), loadingView, gameId, zoneId, activity::streamToJson)
}

/**
 * Fetches the servers of [gameId]/[zoneId] (fields in Server's constructor order), then on the UI
 * thread fills [serverList], shows it in list_view_servers under [root] with ServerAdapter, attaches
 * [listener] and stops [loadingView]. A reply for a zone that is no longer selected is dropped.
 */
internal fun loadServers(
    activity: Activity, root: View, serverList: ArrayList<Server>, listener: AdapterView.OnItemClickListener,
    loadingView: LoadingView, gameId: String, zoneId: String, streamToJson: (InputStream) -> JSONObject
) {
    // Servers are collected locally and copied into serverList only inside runOnUiThread, so this
    // function changes the adapter's list on the UI thread alone.
    val servers = ArrayList<Server>()
    var error: String? = null
    try {
        // Both ids are URL-encoded, so an id containing '&' or a space stays a single query value.
        val url = URL("https://api.service.example/Api/ServerList?gid=" + URLEncoder.encode(gameId, "UTF-8") +
                "&zid=" + URLEncoder.encode(zoneId, "UTF-8"))
        val conn = url.openConnection() as HttpURLConnection
        conn.setRequestProperty("language", lang)
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        // Only HTTP 200 is parsed; any other code yields the generic network-error text and the
        // body is not read.
        if (conn.responseCode == 200) {
            val json = streamToJson(conn.inputStream)
            if (json.getString("status") == "success") {
                val list = json.getJSONArray("data")
                for (i in 0 until list.length()) {
                    val node = list.getJSONObject(i)
                    // Missing keys make getString throw into the catch below, but servers added
                    // before that object stay in the list and are still shown, along with the
                    // network-error toast.
                    val f = SERVER_FIELDS.map { node.getString(it) }
                    servers.add(Server(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9],
                        f[10], f[11], f[12], f[13], f[14], f[15], f[16], f[17], f[18], f[19]))
                }
            } else {
                // A non-success status shows the server's own msg text, and the list is emptied.
                error = json.getString("msg")
            }
        } else {
            error = activity.getString(R.string.games_network_error)
        }
        conn.disconnect()
    } catch (e: Exception) {
        Log.v("debugLog", "ServerList:" + e.message)
        // An exception replaces any earlier message with the generic network-error text.
        error = activity.getString(R.string.games_network_error)
    }
    activity.runOnUiThread {
        // Drops the reply if the user picked another game or zone while the request ran; the list
        // and loading view are then left untouched.
        if (gameId != select_game_id || zoneId != select_zone_id) return@runOnUiThread
        serverList.clear()
        serverList.addAll(servers)
        val listView = root.findViewById<ListView>(R.id.list_view_servers)
        // A new adapter is built on each load over the refilled serverList.
        listView.adapter = ServerAdapter(activity, R.layout.server_item, serverList)
        listView.onItemClickListener = listener
        loadingView.stop()
        if (error != null) Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Order is significant: the i-th key supplies the i-th argument of Server's constructor, so all 20
 * entries must line up with it.
 */
private val SERVER_FIELDS = listOf("node_id", "node_name", "ip", "e_port", "x_port", "c_salt_algo",
    "ssr_network_send_overhead", "socks_port", "websocket", "websocket_tls", "websocket_path", "remote_path",
    "protocol_param", "method", "cipher", "remark", "protocol", "password", "obfs_param", "obfs")
