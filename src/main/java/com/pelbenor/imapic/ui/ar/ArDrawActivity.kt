package com.pelbenor.imapic.ui.ar

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.config.ArDrawRended
import com.pelbenor.imapic.config.HOUSE_DRAW_HTML
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import io.reactivex.functions.Consumer

/**
 * Draws a room's outline in AR, then hands over to the drawing page (HOUSE_DRAW_HTML) with the space and design
 * order this screen was opened for; once that page reports the room rendered (ArDrawRended) this screen closes.
 */
class ArDrawActivity : ArCornersActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        compositeDisposable.add(RxBus.get().register(ArDrawRended::class.java, Consumer { finish() }))
    }

    override fun onCornersDone() {
        ActivityUtils.startActivity(Intent(this, PortraitGuideWebViewActivity::class.java).apply {
            putExtra("url", HOUSE_DRAW_HTML)
            putExtra("spaceId", intent.getIntExtra("spaceId", -1))
            putExtra("designOrderId", intent.getStringExtra("designOrderId"))
        })
    }
}
