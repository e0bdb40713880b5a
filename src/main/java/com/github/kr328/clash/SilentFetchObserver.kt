/*
 * Fetch observer that ignores every status update, for commits that need no progress display.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.service.remote.IFetchObserver

object SilentFetchObserver : IFetchObserver {
    override fun updateStatus(status: FetchStatus) {
    }
}
