package com.github.kr328.clash

import android.os.AsyncTask
import java.io.IOException
import java.net.InetAddress

/**
 * The first param must be a host String. The result is elapsed milliseconds covering the name
 * lookup plus a probe capped at 300 ms, or -1 when the host can't be resolved or probed.
 */
class PingTask: AsyncTask<Any?, Any?, Any?>() {
    override fun doInBackground(vararg params: Any?): Any {
        val startTime = System.currentTimeMillis()

        try {
            val host = InetAddress.getByName(params[0] as String)
            host.isReachable(300)
        } catch (e: IOException) {
            return -1
        }
        val endTime = System.currentTimeMillis()
        return (endTime - startTime).toInt()
    }

    override fun onProgressUpdate(vararg values: Any?) {
        super.onProgressUpdate(*values)
    }

    override fun onPostExecute(result: Any?) {
        super.onPostExecute(result as Int)
    }

}
