package com.github.kr328.clash.service.remote

/** The app's service as the UI binds it: the proxy engine's manager and the profile manager. */
interface IRemoteService {
    fun clash(): IClashManager

    fun profile(): IProfileManager
}
