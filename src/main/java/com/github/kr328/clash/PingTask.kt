package com.github.kr328.clash

import android.os.AsyncTask
import java.net.InetAddress

/**
 * The first param must be a host String. The result is elapsed milliseconds covering the name
 * lookup plus a probe capped at 300 ms.
 */
class PingTask: AsyncTask<Any?, Any?, Any?>() {
    override fun doInBackground(vararg params: Any?): Any {
        val p = params as Array<String>
        val startTime = System.currentTimeMillis()

        val host = InetAddress.getByName(p[0])
        host.isReachable(300)
        val endTime = System.currentTimeMillis()
        val time = (endTime - startTime).toInt()

        return time
    }

    override fun onProgressUpdate(vararg values: Any?) {
        super.onProgressUpdate(*values as Array<Int>)
    }

    override fun onPostExecute(result: Any?) {
        super.onPostExecute(result as Int)
    }

}
