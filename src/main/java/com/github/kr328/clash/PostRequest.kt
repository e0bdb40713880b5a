package com.github.kr328.clash

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * A POST built field by field: a form body, or a JSON one after setJsonRequest(true). execute()
 * sends it and gives the connection, whose getInputStream() is the reply. It blocks: run it off the
 * UI thread.
 */
class PostRequest(private val url: String) {
    private val headers = LinkedHashMap<String, String>()
    private val params = LinkedHashMap<String, String>()
    private var json = false

    fun addHeader(name: String, value: String) = apply { headers[name] = value }

    fun addParam(name: String, value: String) = apply { params[name] = value }

    fun setJsonRequest(json: Boolean) = apply { this.json = json }

    fun execute(): HttpURLConnection {
        val body = if (json) JSONObject(params as Map<*, *>).toString()
        else params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 5000
        connection.doOutput = true
        if (json) connection.setRequestProperty("Content-Type", "application/json")
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        return connection
    }
}
