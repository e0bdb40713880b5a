// Starts the stand-in servers once per JVM; the tests' shared helper and the start command call it.
package standin

import fi.iki.elonen.NanoHTTPD

object StandIn {
    @JvmStatic
    lateinit var api: ApiServer
        private set

    @JvmStatic
    @Synchronized
    fun start() {
        if (::api.isInitialized) return
        api = ApiServer()
        api.gamesRoutes()
        api.chatRoutes()
        api.accountRoutes()
        api.planRoutes()
        api.settingRoutes()
        api.mainRoutes()
        api.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        ChatServer.start()
    }
}
