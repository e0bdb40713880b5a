/*
 * Shows the broken-APK screen and, while the coroutine stays active, opens each URL the design
 * sends on its requests channel with an ACTION_VIEW Intent.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import com.github.kr328.clash.design.ApkBrokenDesign
import kotlinx.coroutines.isActive

class ApkBrokenActivity : BaseActivity<ApkBrokenDesign>() {
    override suspend fun main() {
        val design = ApkBrokenDesign(this)

        setContentDesign(design)

        while (isActive) {
            // Suspends until the design posts the next request.
            val request = design.requests.receive()

            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(request.url))
            )
        }
    }
}
