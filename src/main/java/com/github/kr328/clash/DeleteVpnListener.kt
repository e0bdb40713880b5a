package com.github.kr328.clash

import android.content.DialogInterface
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// The settings' "delete the VPN config" confirm: a running VPN is stopped and every profile is deleted.
class DeleteVpnListener(private val activity: SettingActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.stopClashService()
        MainScope().launch {
            activity.withProfile { queryAll().forEach { delete(it.uuid) } }
        }
    }
}
