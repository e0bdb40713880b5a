/*
 * Does its network call and JSON parsing on the thread that runs it. Only the list swaps, the
 * intent to the sign-in screen and the adapter changes are posted with runOnUiThread. Any
 * exception is only logged, so both lists and their adapters keep their previous contents.
 */
package com.github.kr328.clash

import android.content.Intent
import android.util.Log
import android.widget.ListView
import com.baozi.o_sase.R
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the PoP list of the signed-in user's organisation (GET https://api.service.example/app/pop/list with
 * the stored access_token as a bearer token), fills the main screen's PoP and VPN lists and shows them; a refused
 * session sends the user to the sign-in screen.
 */
class GetPoPListRunnable(private val activity: Zachary_MainActivity) : Runnable {
    override fun run() {
        try {
            // organize_id and access_token are the globals set at sign-in or restored by the
            // launcher.
            val conn = URL("https://api.service.example/app/pop/list?organize_id=$organize_id").openConnection() as HttpURLConnection
            conn.connectTimeout = 5000
            conn.setRequestProperty("Authorization", "Bearer $access_token")
            // Status codes of 400 and above read the error stream, so the server's JSON reply is
            // still parsed; a body that is not a JSON object throws and ends up in the catch.
            val json = activity.streamToJson(if (conn.responseCode < 400) conn.inputStream else conn.errorStream)
            // Any code other than "0", including a missing one (optString gives ""), counts as a
            // refusal.
            if (json.optString("code") != "0") {
                Log.v("debugLog", "pop list refused: ${json.optString("message")}")
                activity.runOnUiThread {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    activity.finish()
                }
                return
            }
            // getJSONArray throws when "data" is missing, while a missing rule or rule_package
            // array becomes an empty list through objects().
            val pops = json.getJSONArray("data").objects().map { pop ->
                Zachary_MainActivity.POP(
                    false, pop.optString("index"), pop.optString("popname"), pop.optString("pop_address"),
                    pop.optString("trojan_port"), pop.optString("trojan_password"), pop.optString("ipaddress"),
                    pop.optJSONArray("rule").objects().map {
                        Zachary_MainActivity.Rule(it.optString("index"), it.optString("id"), it.optString("address_list"),
                            it.optString("address_type"), it.optString("address"))
                    },
                    pop.optJSONArray("rule_package").objects().map {
                        Zachary_MainActivity.RulePackage(it.optString("id"), it.optString("name"), it.optString("domain_url"),
                            it.optString("cidr_url"), it.optString("address_list"))
                    },
                    pop.optBoolean("is_app_global_accel"),
                )
            }
            // The lists are replaced on the UI thread because the adapters read them there.
            activity.runOnUiThread {
                activity.myPoPLists.clear()
                activity.myPoPLists.addAll(pops)
                activity.myVPNLists.clear()
                // There are always exactly two VPN entries, and vpnInLan marks exactly one of them
                // as selected.
                activity.myVPNLists.add(Zachary_MainActivity.VPN().apply { name = "内网专线"; select = activity.vpnInLan })
                activity.myVPNLists.add(Zachary_MainActivity.VPN().apply { name = "PoP加速"; select = !activity.vpnInLan })
                activity.findViewById<ListView>(R.id.lv_pop_list).adapter =
                    PoPListAdapter(activity, R.layout.item_vpn, activity.myPoPLists, activity.pop_dialogControl)
                activity.findViewById<ListView>(R.id.lv_vpn_list).adapter =
                    VPNListAdapter(activity, R.layout.item_vpn, activity.myVPNLists)
            }
        } catch (e: Exception) {
            Log.v("debugLog", "pop list: ${e.message}")
        }
    }

    /**
     * A null array gives an empty list; getJSONObject throws if an element is not an object.
     */
    private fun JSONArray?.objects() = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }
}
