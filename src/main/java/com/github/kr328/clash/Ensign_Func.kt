package com.github.kr328.clash

import android.content.Context

// The app's globals: the signed-in session, the local config server and the user's choices.

// Session, restored from prefs "o_sase_app" by the launcher and set by sign-in.
@JvmField var uid: Int = 0
var name: String = ""
var last_name: String = ""
var first_name: String = ""
@JvmField var email: String = ""
@JvmField var access_token: String = ""
var access_token_ttl: Int = 0
var organize_id: Int = 0
var organize_name: String = ""
var office_name: String = ""
var is_remember: String = ""
@JvmField var isLogin: Boolean = false

// "0" register, "1" sign in, "2" retrieve the password.
@JvmField var login_mode: String = "1"
var mobile: String = ""
var user_email: String = ""
var token: String = ""
var bearer_token: String = ""
var isfixpwd: String = ""
var login_number: String = ""

// The local config server: the template, its port and the rule lines filled into it.
var data: String = ""
var local_port: Int = 27117
var select_rules: String = ""

var lang: String = "EN"
var download_link: String = ""
var update_info: String = ""
var web_url: String = ""
const val tos_link_cn = "https://www.app.example/terms/tos.html"
const val privacy_link_cn = "https://www.app.example/terms/privacy.html"
var auto_open_game: String = "0"
var aff_link: String = "https://www.app-homepage.example/?affid={affid}"
var aff_id: String = ""

// The games: "my games" as "id|id|", and the selected game, zone and server.
var my_games: String = ""
var select_game_id: String = ""
var select_game_name: String = ""
var select_game_pic: String = ""
var select_zone_id: String = ""
var select_zone_name: String = ""
var select_server_id: String = ""
var select_server_name: String = ""
var select_server_ip: String = ""
var select_server_port: String = ""
var select_server_remark: String = ""
var select_server_protocol: String = ""
var select_server_protocol_param: String = ""
var select_server_password: String = ""
var select_server_obfs: String = ""
var select_server_cipher: String = ""
var selectGame: AllGameActivity.Game = AllGameActivity.Game("", "", "", "", "", ArrayList())

// The catalogue: the games shown (a search narrows them) and every game, for lookups by id.
val gameLists = ArrayList<AllGameActivity.Game>()
val add_gameLists = ArrayList<AllGameActivity.Game>()

/** Reads back what the game screens saved to prefs "ensign_app": my games and the selected game, zone and server. */
fun restoreGameChoices(context: Context) {
    val prefs = context.getSharedPreferences("ensign_app", Context.MODE_PRIVATE)
    fun read(key: String, value: String) = prefs.getString(key, value) ?: value
    my_games = read("my_games", my_games)
    select_game_id = read("select_game_id", select_game_id)
    select_game_name = read("select_game_name", select_game_name)
    select_game_pic = read("select_game_pic", select_game_pic)
    select_zone_id = read("select_zone_id", select_zone_id)
    select_zone_name = read("select_zone_name", select_zone_name)
    select_server_id = read("select_server_id", select_server_id)
    select_server_name = read("select_server_name", select_server_name)
    select_server_ip = read("select_server_ip", select_server_ip)
    select_server_port = read("select_server_port", select_server_port)
    select_server_remark = read("select_server_remark", select_server_remark)
    select_server_protocol = read("select_server_protocol", select_server_protocol)
    select_server_protocol_param = read("select_server_protocol_param", select_server_protocol_param)
    select_server_password = read("select_server_password", select_server_password)
    select_server_obfs = read("select_server_obfs", select_server_obfs)
    select_server_cipher = read("select_server_cipher", select_server_cipher)
}
