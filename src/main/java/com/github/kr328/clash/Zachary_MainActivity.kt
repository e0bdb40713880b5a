/*
 * Runs the main screen of a proxy accelerator. main refreshes imported profiles, builds the
 * design, restores the saved LAN choice, starts a PoP list fetch on a plain thread, wires the
 * switches and then loops on design events. Picking a PoP runs MyTask, which copies that node's
 * address, port and password into fields and builds select_rules as Clash rule lines from the
 * node's own rules, downloaded rule packages or a fixed two-line set. startSock turns those fields
 * into a loopback profile URL and activates it after removing every stored profile, and startClash
 * asks for VPN permission and starts the service. myPoPLists, selectPoP, SpeedMode and
 * progressDialog are shared between the UI thread and MyTask's background thread.
 */
package com.github.kr328.clash

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.HandlerThread
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.baozi.o_sase.R
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.the_hook_string
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import kotlin.jvm.internal.Ref
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.LogFileHandler
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNThread
import de.blinkt.openvpn.core.VpnStatus
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.selects.select

@Suppress("NAME_SHADOWING", "DEPRECATION", "SpellCheckingInspection")
class Zachary_MainActivity : BaseActivity<MainDesign>() {
    /**
     * Each query runs in its own withClash or withProfile block, and the results are pushed into
     * the design: running flag, tunnel mode, whether any provider exists, and the active profile's
     * name, which is null when no profile is active.
     */
    suspend fun fetch(design: MainDesign) {
        design.setClashRunning(clashRunning)
        val state = withClash { queryTunnelState() }
        val providers = withClash { queryProviders() }

        design.setMode(state.mode)
        design.setHasProviders(providers.isNotEmpty())
        withProfile { design.setProfileName(queryActive()?.name) }
    }

    /**
     * One custom rule of a PoP. MyTask emits it only when address_type is exactly "CIDR", "DOMAIN"
     * or "DOMAIN-SUFFIX"; address_list "whitelist" routes it to TheMainProxy and any other value
     * routes it to DIRECT.
     */
    class Rule(
        val index:String,
        val id:String,
        val address_list:String,
        val address_type:String,
        val address:String
    )
    /**
     * A downloadable rule set. domain_url points to lines of "TYPE,value" pairs and cidr_url to
     * one CIDR per line; address_list picks the policy for every line of the set.
     */
    class RulePackage(
        val id:String,
        val name:String,
        val domain_url:String,
        val cidr_url:String,
        val address_list:String
    )
    /**
     * select is rewritten by onPostExecute so that only the chosen node is marked;
     * is_app_global_accel set to true makes MyTask skip the node's custom rules and packages.
     */
    class POP(
        @JvmField var select:Boolean,
        val index:String,
        @JvmField val popname:String,
        val pop_address:String,
        val trojan_port:String,
        val trojan_password:String,
        val ipaddress:String,
        val rule:List<Rule>,
        val rule_package: List<RulePackage>,
        val is_app_global_accel:Boolean
    )
    /**
     * SwitchLanListener treats index 0 as the LAN entry and index 1 as the other one, so the list
     * must hold at least two entries before that switch is clicked.
     */
    class VPN {
        @JvmField var select:Boolean = false
        @JvmField var name:String = ""
    }
    var SmartFenliu: Boolean = false  //为true时只有国内加速
    var connection: CheckInternetConnection? = null
    /**
     * Must be created in main before pop_dialogControl or MyTask touch it; an earlier access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var progressDialog:ProgressDialog
    /**
     * Index into myPoPLists, set by pop_dialogControl just before a new MyTask runs.
     */
    var selectPoP:Int = 0
    /**
     * Stays null until main looks it up, so status calls made before that only log.
     */
    var tvVpnStatus: TextView? = null
    /**
     * Mirrors the "vpnInLan" preference written by SwitchLanListener.
     */
    var vpnInLan: Boolean = false
    val myPoPLists = ArrayList<POP>()
    val myRuleLists = ArrayList<Rule>()
    val myRulePackagesLists = ArrayList<RulePackage>()
    val myVPNLists = ArrayList<VPN>()

    //dp转像素
    fun convertDpToPixel(context: Context, dp: Int) = dp * (context.resources.displayMetrics.densityDpi / 160f)
    //内网开关
    inner class SwitchLanListener(private val activity: Zachary_MainActivity) : View.OnClickListener {
        // Runs after the switch has already toggled, so isChecked is the new state. The preference
        // is written with apply, which returns before the disk write finishes. Only the checked
        // branch rewrites the two title texts; the unchecked branch leaves them as they were.
        override fun onClick(v: View?) {
                //点击时切换状态
                val isChecked = (v as Switch).isChecked
                val textView1 = activity.findViewById<TextView>(R.id.tv_vpn_select_title)
                val textView2 = activity.findViewById<TextView>(R.id.tv_vpn_select_subtitle)
                if(isChecked){
                    //内网自动使用系统VPN
                    //激活内网
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("vpnInLan", true).apply()
                    activity.vpnInLan = true
                    textView1.text = "内网专线"
                    textView2.text = "无需认证、无需网络插件，完美支持所有APP"
                    // Exactly one of the first two VPN entries is marked, and SpeedMode follows:
                    // "lan" when checked, "pop" otherwise.
                    activity.myVPNLists[0].select = true
                    activity.myVPNLists[1].select = false
                    activity.SpeedMode = "lan"
                }else{
                    //取消内网
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("vpnInLan", false).apply()
                    activity.vpnInLan = false
                    activity.myVPNLists[0].select = false
                    activity.myVPNLists[1].select = true
                    activity.SpeedMode = "pop"
                }
        }
    }

    /**
     * Reads the switch passed in rather than v. Checked means split routing (SmartFenliu false);
     * unchecked sets SmartFenliu to true. MyTask only reads this flag when it skips the node's
     * custom rules.
     */
    inner class SmartSwitchListener(private val activity: Zachary_MainActivity,switch_smart: Switch) : View.OnClickListener {
        private val mySwitch = switch_smart

        override fun onClick(v: View?) {
                val ispopmserver = mySwitch.isChecked
                if(ispopmserver){
                    activity.findViewById<TextView>(R.id.tv_smart_select_title).text = "智能加速"
                    activity.findViewById<TextView>(R.id.tv_smart_select_subtitle).text = "国内分流，国外加速"
                    activity.SmartFenliu = false
                }else{
                    activity.findViewById<TextView>(R.id.tv_smart_select_title).text = "国内加速"
                    activity.findViewById<TextView>(R.id.tv_smart_select_subtitle).text = "国内加速，国际畅游"
                    activity.SmartFenliu = true
                }
        }
    }

    /**
     * Unchecking runs DisconnectAction at once on the UI thread. Checking launches ConnectAction
     * in the activity's coroutine scope; if it throws, a toast is shown, the status text goes back
     * to the "connect" state and the switch is unchecked so it matches the state.
     */
    inner class VpnSwitchListener(private val mActivity: Zachary_MainActivity, switchVpn: Switch, switchLan: Switch) : View.OnClickListener {
        private val mySwitch = switchVpn
        private val mySwitch2 = switchLan

        override fun onClick(v: View?) {
            if (!mySwitch.isChecked) return DisconnectAction(mActivity, mySwitch)()
            mActivity.launch {
                try {
                    ConnectAction(mActivity)()
                } catch (e: Exception) {
                    Log.v("debugLog", "start: ${e.message}")
                    mActivity.design?.showToast(R.string.unable_to_start_vpn, 2)
                    mActivity.status("connect")
                    mySwitch.isChecked = false
                }
            }
        }
    }

    /**
     * doInBackground runs off the UI thread, so every progress message goes through runOnUiThread;
     * onPostExecute then runs on the UI thread and dismisses the dialog.
     */
    inner class MyTask : AsyncTask<Unit, Unit, Unit>() {
        override fun doInBackground(vararg params: Unit?) {
            //添加自己规则
            runOnUiThread { progressDialog.setMessage("正在处理自定义规则...") }
            // These fields are read later by startSock, which builds the profile URL from them.
            pop_address = myPoPLists[selectPoP].pop_address
            trojan_port = myPoPLists[selectPoP].trojan_port
            trojan_password = myPoPLists[selectPoP].trojan_password
            Log.v("debugLog", "pop_address:${myPoPLists[selectPoP].pop_address}")
            Log.v("debugLog", "trojan_port:${myPoPLists[selectPoP].trojan_port}")
            Log.v("debugLog", "trojan_password:${myPoPLists[selectPoP].trojan_password}")
        select_rules = ""
        // Custom rules are built only for a node without global acceleration and with a port other
        // than "0"; otherwise SmartFenliu picks one of two fixed rule sets.
        if(!myPoPLists[selectPoP].is_app_global_accel && trojan_port!="0"){
            try {
                // Rule is not a data class, so distinct() compares references and removes only
                // repeated entries of the same object.
                var listcount = myPoPLists[selectPoP].rule.distinct().count()
                var i = 1
                myPoPLists[selectPoP].rule.distinct().forEach {
                    runOnUiThread { progressDialog.setMessage("加载自定义规则:${i}/${listcount}") }
                    i += 1
                    // A rule with another address_type, an empty address, or an address holding a
                    // comma or control character is dropped. For example, type "DOMAIN-SUFFIX",
                    // address "example.com", list "whitelist" gives "  -
                    // DOMAIN-SUFFIX,example.com,TheMainProxy\r\n".
                    if(it.address_type=="CIDR" && it.address.length>0 && isRuleValue(it.address)){
                        if(it.address_list=="whitelist"){
                            select_rules += "  - IP-CIDR,"+it.address+",TheMainProxy\r\n"
                        }else{
                            select_rules += "  - IP-CIDR,"+it.address+",DIRECT\r\n"
                        }
                    }
                    if(it.address_type=="DOMAIN" && it.address.length>0 && isRuleValue(it.address)){
                        if(it.address_list=="whitelist"){
                            select_rules += "  - DOMAIN,"+it.address+",TheMainProxy\r\n"
                        }else{
                            select_rules += "  - DOMAIN,"+it.address+",DIRECT\r\n"
                        }
                    }
                    if(it.address_type=="DOMAIN-SUFFIX" && it.address.length>0 && isRuleValue(it.address)){
                        if(it.address_list=="whitelist"){
                            select_rules += "  - DOMAIN-SUFFIX,"+it.address+",TheMainProxy\r\n"
                        }else{
                            select_rules += "  - DOMAIN-SUFFIX,"+it.address+",DIRECT\r\n"
                        }
                    }
                }
                listcount = myPoPLists[selectPoP].rule_package.distinct().count()
                i = 1
                myPoPLists[selectPoP].rule_package.distinct().forEach {
                    //it表示遍历List的每个元素
                    runOnUiThread { progressDialog.setMessage("加载规则包:${i}/${listcount}") }
                    Log.v("debugLog", "加载规则包:${it.name}")
                    i += 1
                    val policy = if(it.address_list=="whitelist"){
                        "TheMainProxy"
                    }else{
                        "DIRECT"
                    }
                    //规则集
                    val domainlist:MutableList<String> = mutableListOf()
                    val suffixlist:MutableList<String> = mutableListOf()
                    val cidrlist:MutableList<String> = mutableListOf()
                    val regexlist:MutableList<String> = mutableListOf()

                    // Only rows that split into exactly two fields are kept, and the type is
                    // matched ignoring case. For example, "suffix, example.org" adds "example.org"
                    // to suffixlist. REGEX values are unescaped and later emitted as
                    // DOMAIN-KEYWORD. A failed download returns an empty string, which gives no
                    // rows.
                    if(it.domain_url.trim()!=""){
                        downloadAndReadCSV(it.domain_url).lines().forEach {
                            val rulerow = it.split(",")
                            if(rulerow.count()==2){
                                val field1 = rulerow[0].trim()
                                val field2 = rulerow[1].trim()
                                if(field1.equals("DOMAIN", true)){
                                    domainlist.add(field2)
                                }else if(field1.equals("SUFFIX", true)){
                                    suffixlist.add(field2)
                                }else if(field1.equals("IP-CIDR", true)){
                                    cidrlist.add(field2)
                                }else if(field1.equals("REGEX", true)){
                                    regexlist.add(unescapeString(field2))
                                }
                            }
                        }
                    }
                    if(it.cidr_url.trim()!=""){
                        downloadAndReadCSV(it.cidr_url).lines().forEach {
                            // Each non-empty line is taken whole with its spaces removed;
                            // isRuleValue filters it later.
                            if(it.length>0){
                                cidrlist.add(it.replace(" ",""))
                            }
                        }
                    }
                    // Duplicates are removed within each list of this package only, so the same
                    // value coming from two packages is emitted twice.
                    val domains = domainlist.distinct().filter{ isRuleValue(it) }.map{"  - DOMAIN,${it},${policy}"}.joinToString("\n")
                    val domainSuffix = suffixlist.distinct().filter{ isRuleValue(it) }.map{"  - DOMAIN-SUFFIX,${it},${policy}"}.joinToString("\n")
                    val ipCidr = cidrlist.distinct().filter{ isRuleValue(it) }.map{"  - IP-CIDR,${it},${policy}"}.joinToString("\n")
                    val keyword = regexlist.distinct().filter{ isRuleValue(it) }.map{"  - DOMAIN-KEYWORD,${it},${policy}"}.joinToString("\n")
                    // An empty list joins to an empty string, which leaves blank lines here; the
                    // pass below removes them. Splitting only on "\n" keeps the trailing "\r" of
                    // custom rule lines, and those lines are not blank.
                    select_rules += "\n" + domains + "\n" + domainSuffix + "\n" + ipCidr + "\n" + keyword
                    // 去掉空行
                    val lines = select_rules.splitToSequence("\n").filter{ it.isNotBlank() }.toList()
                    select_rules = lines.joinToString("\n")
                }
            } catch (e: Exception) {
                // Any exception keeps the rules built so far, and the closing GEOIP and MATCH
                // lines below are still appended.
                Log.v("debugLog", "select_rules Exception:${e.message}")
            }

            //添加中国类的直连
            select_rules += "\n  - GEOIP,CN,DIRECT\r\n"
            // Clash matches rules from the top down, so custom and package lines win over the
            // GEOIP line, and MATCH must stay last as the catch-all.
            select_rules += "  - MATCH,DIRECT"
            Log.v("debugLog", "select_rules:\r\n${select_rules}")
        } else if(SmartFenliu) {
            //国内加速
            select_rules = "  - GEOIP,CN,TheMainProxy\r\n"
            // This is the domestic set: China and everything else both go to TheMainProxy. The
            // else branch below sends China direct and the rest through the proxy.
            select_rules += "  - MATCH,TheMainProxy"
            Log.v("debugLog", "select_rules:\r\n${select_rules}")
        } else {
            //智能分流
            select_rules = "  - GEOIP,CN,DIRECT\r\n"
            select_rules += "  - MATCH,TheMainProxy"
            Log.v("debugLog", "select_rules:\r\n${select_rules}")
        }
    }

        /**
         * Resets SpeedMode to "pop" and marks only the chosen PoP. It unmarks every VPN entry but
         * leaves switch_lan and vpnInLan unchanged. Both list adapters must be of the cast types,
         * or the cast throws.
         */
        override fun onPostExecute(result: Unit?) {
            SpeedMode = "pop"
            progressDialog.dismiss()
            for(i in 0..(myPoPLists.size-1)){
                myPoPLists[i].select = false
            }
            myPoPLists[selectPoP].select = true
            (findViewById<ListView>(R.id.lv_pop_list).adapter as PoPListAdapter).notifyDataSetChanged()

            if(!myVPNLists.isNullOrEmpty()){
                for(i in 0..(myVPNLists.size-1)){
                    myVPNLists[i].select = false
                }
                (findViewById<ListView>(R.id.lv_vpn_list).adapter as VPNListAdapter).notifyDataSetChanged()
            }
        }
    }
    /**
     * runBlocking holds the calling thread, MyTask's background thread here, until the download
     * ends. A status other than 200, or any exception, gives an empty string, so a broken package
     * adds no rules instead of stopping the task.
     */
    fun downloadAndReadCSV(URLString: String): String {
        return runBlocking(Dispatchers.Default) {//同步挂起的关键字
            try {
                    val url = URL(URLString)
                    val conn = url.openConnection() as HttpURLConnection
                    conn.connectTimeout = 5000
                    conn.requestMethod = "GET"
                    if(conn.responseCode  == HttpURLConnection.HTTP_OK){
                        val inputstream = conn.inputStream
                        val reader = inputstream.bufferedReader()
                        reader.use { it.readText() }
                    }else ""
                } catch (e: Exception) {
                    ""
                }
        }
    }

    /**
     * Lines are joined without separators, so the line breaks are lost. Leading and trailing
     * characters at or below a space are trimmed, and invalid JSON throws JSONException.
     */
    internal fun streamToJson(inputStream: InputStream): JSONObject {
        val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
        val builder = StringBuilder()
        var line = reader.readLine()
        while (line != null) {
            builder.append(line)
            line = reader.readLine()
        }
        return JSONObject(builder.toString().trim { it <= ' ' })
    }

    /**
     * Returns without any message when there is no active profile or it is not imported. A
     * non-null request from startClashService is launched as an activity, and the call suspends
     * until its result comes back. Only RESULT_OK leads to a second startClashService call; a null
     * request ends the method after the first call.
     */
    suspend fun startClash(design: MainDesign) {
        Log.v("debugLog", "startClash ")
        val active = withProfile { queryActive() }
        Log.v("debugLog", "queryActive ")
        if (active == null || !active.imported) {
            Log.v("debugLog", "active = null ")
            return
        }
        the_hook_string = selectGame.packname
        val vpnRequest = startClashService()
        try {
            if (vpnRequest != null) {
                val result = startActivityForResult(
                    ActivityResultContracts.StartActivityForResult(),
                    vpnRequest
                )
                Log.v("debugLog", "startVPNService")
                if (result.resultCode == RESULT_OK) {
                    startClashService()
                    Log.v("debugLog", "startClashService")
                }
            }
        } catch (e: Exception) {
            this@Zachary_MainActivity.design?.showToast(R.string.unable_to_start_vpn, 2)
        }
    }

    /**
     * Each value is URL-encoded so that characters such as & or = in the password cannot split the
     * query. The fields are empty until MyTask has run. Every stored profile is removed before
     * ProfileActivator runs with the new URL.
     */
    suspend fun startSock() {
        //查询配置文件
        tvVpnStatus?.text = "检查配置"
        val profile_url = "http://127.0.0.1:${local_port}/?type=trojan&server=${URLEncoder.encode(pop_address, "UTF-8")}&port=${URLEncoder.encode(trojan_port, "UTF-8")}&password=${URLEncoder.encode(trojan_password, "UTF-8")}"
        Log.v("debugLog", "profile_url:$profile_url")
        withProfile {
            queryAll().forEach { ProfileRemover(it)(this) }
            ProfileActivator(profile_url, this@Zachary_MainActivity)(this)
        }
    }

    val vpnThread = OpenVPNThread()
    var vpnStart = false

    private val vpnService = OpenVPNService()

    /**
     * If destroy throws, the exception is only printed, the status text and vpnStart stay
     * unchanged, and false is returned.
     */
    fun stopVpn(): Boolean {
        return try {
            OpenVPNThread.mProcess.destroy()
            status("connect")
            vpnStart = false
            true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            false
        }
    }

    /** Status change with corresponding vpn level  */
    fun status(status: String) {
        // Unknown keys, "invalidDevice" and "tryDifferentServer" leave the status text unchanged.
        Log.v("debugLog", "status：$status")
        if (status == "connecting") {
            tvVpnStatus?.text = "正在连接"
            Log.v("debugLog", "正在连接")
        } else if (status == "connected") {
            tvVpnStatus?.text = "已连接"
        } else if (status == "loading") {
            tvVpnStatus?.text = "加载配置"
        } else if (status == "connect") {
            tvVpnStatus?.text = "准备连接"
        } else if (status == "authenticationCheck") {
            tvVpnStatus?.text = "验证中"
        } else if (status == "invalidDevice") {
        } else if (status == "tryDifferentServer") {
        }
    }

    /**
     * The dialog is shown before the position is checked, and onPostExecute is what dismisses it.
     * A new MyTask is made for every pick, because an AsyncTask instance can execute only once.
     */
    val pop_dialogControl:PoPListAdapter.IDialogControl = object : PoPListAdapter.IDialogControl {
        override fun getPosition(position:Int) {
            //显示对话框
            progressDialog.show()
            //处理选择点击事件
            if(position>=0){
                selectPoP = position
                //选择自定义节点
                MyTask().execute()
            }
        }
    }

    /**
     * When no profile is active, the early return leaves the withProfile block without calling
     * update.
     */
    private suspend fun update_profile() {
        Log.v("debugLog", "update_profile")
        var curProfile: Profile? = null
        Log.v("debugLog", "var curProfile")
        //同步执行
        withProfile {
            curProfile = queryActive() ?: return@withProfile
            update(curProfile!!.uuid)
        }
    }

    /**
     * The order matters: profiles are refreshed first, the design must be set before any
     * findViewById, and progressDialog must exist before the PoP thread can lead to clicks that
     * show it.
     */
    override suspend fun main() {
        Log.v("debugLog", "main")
        var profile_count = 0
        // ImportedProfileUpdater counts the profiles and refreshes each imported one in one pass.
        withProfile {
            val count = Ref.IntRef()
            ImportedProfileUpdater(count, Ref.ObjectRef())(this)
            profile_count = count.element
        }
        Log.v("debugLog", "ProfileCount:${profile_count}")

        val design = MainDesign(this)

        setContentDesign(design)

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("正在处理...")
        progressDialog.setCancelable(false)


        fetch(design)

        // Fills the header texts; office_name is given the value of organize_name before it is
        // shown.
        findViewById<TextView>(R.id.tv_name).text = name
        office_name = organize_name
        findViewById<TextView>(R.id.tv_office).text = office_name
        findViewById<TextView>(R.id.tv_company).text = organize_name

        // The LAN choice kept by SwitchLanListener, read back before the VPN list is built.
        vpnInLan = getPreferences(Context.MODE_PRIVATE).getBoolean("vpnInLan", false)
        findViewById<Switch>(R.id.switch_lan).isChecked = vpnInLan

        //获取pop列表
        Thread(GetPoPListRunnable(this)).start()


        //内网相关逻辑
        findViewById<Switch>(R.id.switch_lan).setOnClickListener(SwitchLanListener(this))



        tvVpnStatus = findViewById(R.id.tv_vpn_status)

        //启动日志写入线程
        // The handler thread must be started before its looper is passed to LogFileHandler, and
        // the handler must exist before the message is sent. An earlier run's writer thread quits.
        VpnStatus.mHandlerThread?.quitSafely()
        VpnStatus.mHandlerThread = HandlerThread("LogFileWriter", Thread.MIN_PRIORITY)
        VpnStatus.mHandlerThread.start()
        VpnStatus.mLogFileHandler = LogFileHandler(VpnStatus.mHandlerThread.looper)
        VpnStatus.mLogFileHandler.sendMessage(VpnStatus.mLogFileHandler.obtainMessage(102, cacheDir))

        connection = CheckInternetConnection()


        // The listener reads this same switch rather than the clicked view.
        findViewById<Switch>(R.id.switch_smart).setOnClickListener(SmartSwitchListener(this, findViewById<Switch>(R.id.switch_smart)))
        //vpn开关
        findViewById<Switch>(R.id.switch_vpn).setOnClickListener(VpnSwitchListener(this,findViewById<Switch>(R.id.switch_vpn),
            findViewById<Switch>(R.id.switch_lan)))

        // Runs until the activity's coroutine scope is cancelled; each event received is handed to
        // DesignRefresher together with this design.
        while (isActive) {
            Log.v("debugLog", "isActive ")
                select<Unit> {
                    events.onReceive {
                        DesignRefresher(this@Zachary_MainActivity, design)(it)
                    }
                    clashRunning
                }
        }


    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    var vpn_ov_lan_gateway:String = ""
    var vpn_ov_ipaddress:String = ""
    var vpn_ov_port:String = ""
    var vpn_ov_type:String = ""
    var vpn_ov_cert:String = ""
    var vpn_ov_username:String = ""
    var vpn_ov_password:String = ""
    /**
     * Holds "pop" or "lan", as set by SwitchLanListener and onPostExecute.
     */
    var SpeedMode = "pop"

    /**
     * Written by MyTask from the chosen PoP and read by startSock.
     */
    var pop_address = ""
    var trojan_port = ""
    var trojan_password = ""

    // A rule value must stay a single field on a single line of the rules list
    private fun isRuleValue(value: String): Boolean = value.none { it == ',' || it.isISOControl() }

    fun unescapeString(str: String): String {
        val result = StringBuilder()
        var i = 0
        while (i < str.length) {
            val char = str[i]
            if (char == '\\' && i + 1 < str.length) {
                val nextChar = str[i + 1]
                when (nextChar) {
                    '"' -> result.append('"')
                    '\'' -> result.append('\'')
                    '\\' -> result.append('\\')
                    'n' -> result.append('\n')
                    'r' -> result.append('\r')
                    't' -> result.append('\t')
                    'b' -> result.append('\b')
                    'f' -> result.append('\u000C')
                    'u' -> {
                        if (i + 5 < str.length) {
                            val hex = str.substring(i + 2, i + 6)
                            try {
                                result.append(hex.toInt(16).toChar())
                                i += 4
                            } catch (e: NumberFormatException) {
                                // Ignore invalid \\u sequences.
                            }
                        }
                    }
                    else -> result.append(nextChar)
                }
                i++
            } else {
                result.append(char)
            }
            i++
        }
        return result.toString()
    }

    /**
     * User info opens only while Clash is not running; otherwise a toast asks the user to stop
     * acceleration first. Any other id is ignored.
     */
    fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_user_info -> {
                //获取状态之后跳转
                if(!clashRunning) {
                        Log.v("debugLog", "ll_user_info")
                        startActivity(Intent(this, AccountActivity::class.java))
                    }else{
                    Toast.makeText(this, "请先停止加速再进入个人信息界面", Toast.LENGTH_SHORT)
                        .show()
                    }
            }
            R.id.tv_games -> startActivity(Intent(this, AllGameActivity::class.java))
        }
    }

    /**
     * Together with onKeyDown, which returns true for the back key, the back key never leaves this
     * screen.
     */
    override fun onBackPressed() {

    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> return true
            else -> return super.onKeyDown(keyCode, event)
        }
    }
    /**
     * Only logs. Auth failure and not-connected count as inactive; every other level, including
     * the connecting ones, is logged as active.
     */
    override fun onResume() {
        super.onResume()
        val level = VpnStatus.mLastLevel
        if(level == ConnectionStatus.LEVEL_AUTH_FAILED || level == ConnectionStatus.LEVEL_NOTCONNECTED){
            Log.v("debugLog", "onResume: vpn is not active")
        }else{
            Log.v("debugLog", "onResume: vpn is active")
        }
    }
}
