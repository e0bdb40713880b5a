package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.LogMessage

/** Receives the proxy engine's log lines. */
interface ILogObserver {
    fun newItem(message: LogMessage)
}
