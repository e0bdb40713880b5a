/*
 * Handles a tap in the server list shown in SuccessActivity's bottom sheet. It copies the tapped
 * server's id, name, ip and socks port into the shared selection variables and saves them to
 * private preferences. It then closes the sheet, tries to stop any running VPN, and opens
 * Zachary_MainActivity.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AdapterView

class ServerItemClickListener internal constructor(private val activity: SuccessActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // when the user clicks on a list item
        Log.v("debugLog", "listView.setOnItemClickListener:"+ position)
        // position is used directly as an index into activity.serverList, so the list view's rows
        // must follow that list's order; an out-of-range position throws here before anything is
        // saved.
        val newserver = activity.serverList[position]
        select_server_id = newserver.node_id
        select_server_name = newserver.node_name
        select_server_ip = newserver.ip
        select_server_port = newserver.socks_port

        val perf = activity.getSharedPreferences("ensign_app", Context.MODE_PRIVATE)
        val editor = perf.edit()
        editor.putString("select_server_id", select_server_id)
        editor.putString("select_server_name", select_server_name)
        editor.putString("select_server_ip", select_server_ip)
        editor.putString("select_server_port", select_server_port)
        // commit writes synchronously, so the selection is stored before the next activity is
        // started below.
        editor.commit()


        activity.dialog.dismiss()

        // stop vpn service
        try{
            // Stopping the VPN can throw; the failure is only logged, so the sheet is still closed
            // and navigation still happens.
            activity.stopVPNService()
        }catch (e:Exception){
            Log.v("debugLog", "close vpn failed")
        }

        activity.startActivity(Intent(activity, Zachary_MainActivity::class.java))
    }

}
