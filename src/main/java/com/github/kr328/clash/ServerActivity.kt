/*
 * Displays the zones of the selected game and shows a loading animation while a background loader
 * runs. onCreate styles the system bars, binds a ZoneAdapter to selectGame.gameZone, starts the
 * LoadingView and hands it, with this activity, to ServerActivityListLoader on a new thread.
 * serverList is what ServerActivityItemClickListener indexes by tapped position, and streamToJson
 * turns a UTF-8 stream into a JSONObject.
 */
package com.github.kr328.clash

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import com.baozi.o_sase.R
import com.github.kr328.clash.common.compat.setAllowForceDarkCompat
import com.github.kr328.clash.common.compat.setLightNavigationBarCompat
import com.github.kr328.clash.common.compat.setLightStatusBarsCompat
import com.github.kr328.clash.common.compat.setSystemBarsTranslucentCompat
import com.github.kr328.clash.design.util.resolveThemedBoolean
import com.github.kr328.clash.design.util.resolveThemedColor
import com.github.loadingview.LoadingView

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import org.json.JSONException
import org.json.JSONObject

class ServerActivity : AppCompatActivity() {
    /**
     * Indexed directly by tapped row position, so its order must match the rows it is paired with.
     */
    val serverList = ArrayList<Server>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAllowForceDarkCompat(window, false)

        setSystemBarsTranslucentCompat(window, true)
        window.statusBarColor = resolveThemedColor(android.R.attr.statusBarColor)
        window.navigationBarColor = resolveThemedColor(android.R.attr.navigationBarColor)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBarsCompat(
                window,
                resolveThemedBoolean(android.R.attr.windowLightStatusBar)
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setLightNavigationBarCompat(
                window,
                resolveThemedBoolean(android.R.attr.windowLightNavigationBar)
            )
        }
        setContentView(R.layout.activity_server)

        // The list is backed by the zones of the shared selectGame, which
        // ServerActivityItemClickListener assigns when a game is picked.
        val adapter = ZoneAdapter(this, R.layout.zone_item, selectGame.gameZone)
        val listView = findViewById<ListView>(R.id.list_view_zones)
        listView.adapter = adapter

        //加载动画
        val mLoadingView = findViewById<LoadingView>(R.id.loadingView)
        mLoadingView.start()

        Thread(ServerActivityListLoader(this, mLoadingView)).start()
    }

    @Throws(IOException::class, JSONException::class)
    fun streamToJson(stream: InputStream): JSONObject {
        val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
        var line: String? = null
        val resultBuilder = StringBuilder()
        while ((reader.readLine()).also { line = it } != null) {
            resultBuilder.append(line)
        }
        return JSONObject(resultBuilder.toString().trim { it <= ' ' })
    }


    fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                Log.v("debugLog", "iv_back")
                finish()
            }
        }
    }

    /**
     * Back key releases are consumed without calling super, so the default back handling in
     * onKeyUp does not run and iv_back's finish is the exit offered. Other keys report unhandled.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                return true
            }
        }
        return false
    }
}
