package com.github.kr328.clash

import com.baozi.o_sase.R
import java.net.InetAddress

/**
 * Latency probe of one server row (the body of PingTask): the time to resolve the server's ip
 * and reach it within 300 ms, written to the row's latency text on the UI thread. A row that was
 * bound to another server meanwhile is left alone.
 */
class ServerLatencyProbe(private val server: Server, private val holder: ServerAdapter.ViewHolder) : Runnable {
    init {
        holder.server_latency.tag = server
    }

    override fun run() {
        val context = holder.server_latency.context
        val text = try {
            val startTime = System.currentTimeMillis()
            val reachable = InetAddress.getByName(server.ip).isReachable(300)
            val time = (System.currentTimeMillis() - startTime).toInt()
            if (reachable) context.getString(R.string.games_latency_ms, time)
            else context.getString(R.string.games_latency_timeout)
        } catch (e: Exception) {
            context.getString(R.string.games_latency_timeout)
        }
        holder.server_latency.post {
            if (holder.server_latency.tag === server) holder.server_latency.text = text
        }
    }
}
