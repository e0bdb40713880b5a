// Stand-in endpoints of the game accelerator: the game catalogue (search by key), each game's zones, the servers
// of a zone, and the games' pictures as small PNGs it makes. Replies are {status, data, msg} as the app's Api/ calls.
package standin

import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import org.json.JSONArray
import org.json.JSONObject

private class StandInGame(val id: String, val name: String, val packname: String, val zones: List<Pair<String, String>>)

private val standInGames = listOf(
    StandInGame("1", "星际远征", "com.example.games.starfleet", listOf("1-cn" to "国服", "1-asia" to "亚服")),
    StandInGame("2", "极速赛车", "com.example.games.racer", listOf("2-cn" to "国服")),
    StandInGame("5", "王国守卫", "com.example.games.kingdom", listOf("5-asia" to "亚服", "5-us" to "美服")),
    StandInGame("12", "深海探险", "com.example.games.deepsea", listOf("12-cn" to "国服", "12-jp" to "日服")),
    StandInGame("7", "像素农场", "com.example.games.farm", emptyList()),
)

fun ApiServer.gamesRoutes() {
    route("GET", "/Api/GameList") { req ->
        val key = req.param("key").trim()
        val data = JSONArray()
        standInGames.filter { key.isEmpty() || it.name.contains(key, ignoreCase = true) }.forEach { game ->
            val zones = JSONArray()
            game.zones.forEach { (zid, zname) ->
                zones.put(JSONObject().put("zid", zid).put("zname", zname)
                    .put("pingurl", "https://${req.host}/Api/GameList").put("pinghost", req.host))
            }
            data.put(JSONObject().put("id", game.id).put("name", game.name)
                .put("img", "https://${req.host}/Api/GamePic?id=${game.id}")
                .put("info", game.name + " · " + game.zones.size + " zones").put("packname", game.packname)
                .put("zones", zones))
        }
        ApiServer.json(JSONObject().put("status", "success").put("data", data).put("msg", ""))
    }
    route("GET", "/Api/ServerList") { req ->
        val game = standInGames.find { it.id == req.param("gid") }
        val zone = game?.zones?.find { it.first == req.param("zid") }
        if (zone == null) {
            val msg = if (req.headers["language"] == "CN") "区服不存在" else "No such zone"
            return@route ApiServer.json(JSONObject().put("status", "error").put("data", JSONArray()).put("msg", msg))
        }
        val data = JSONArray()
        for (n in 1..3) {
            val node = JSONObject().put("node_id", "${zone.first}-$n").put("node_name", "${zone.second} ${n}号节点")
                .put("ip", "127.0.0.1").put("e_port", "${20000 + n}").put("x_port", "${30000 + n}")
                .put("c_salt_algo", "sha256").put("ssr_network_send_overhead", "0").put("socks_port", "${1080 + n}")
                .put("websocket", "0").put("websocket_tls", "0").put("websocket_path", "/ws").put("remote_path", "/")
                .put("protocol_param", "").put("method", "aes-256-cfb").put("cipher", "aes-256-cfb")
                .put("remark", "${game.name} ${zone.second}").put("protocol", "origin")
                .put("password", "pw-${zone.first}-$n").put("obfs_param", "").put("obfs", "plain")
            data.put(node)
        }
        ApiServer.json(JSONObject().put("status", "success").put("data", data).put("msg", ""))
    }
    route("GET", "/Api/GamePic") { req ->
        val png = solidPng(32, 0x3060A0 + (req.param("id").hashCode() * 0x2F1B3 and 0x7F7F7F))
        NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/png", ByteArrayInputStream(png), png.size.toLong())
    }
}

/** A [size]x[size] PNG of one colour (RGB). */
private fun solidPng(size: Int, rgb: Int): ByteArray {
    val out = ByteArrayOutputStream()
    val data = DataOutputStream(out)
    fun chunk(type: String, body: ByteArray) {
        val crc = CRC32().apply { update(type.toByteArray()); update(body) }
        data.writeInt(body.size); data.write(type.toByteArray()); data.write(body); data.writeInt(crc.value.toInt())
    }
    data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).apply {
        writeInt(size); writeInt(size); write(byteArrayOf(8, 2, 0, 0, 0)) } }.toByteArray())
    val pixels = ByteArrayOutputStream()
    DeflaterOutputStream(pixels).use { z ->
        repeat(size) { z.write(0); repeat(size) { z.write(rgb shr 16); z.write(rgb shr 8 and 0xFF); z.write(rgb and 0xFF) } }
    }
    chunk("IDAT", pixels.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
