package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.config.HOUSE_AR_MEASURE_HTML
import com.pelbenor.imapic.ui.ar.ArCornersActivity
import com.pelbenor.imapic.ui.web.LandscapeWebActivity

/** Scans a house in AR, then opens the AR measure editor (HOUSE_AR_MEASURE_HTML) in the landscape web editor. */
class ARScanHouseActivity : ArCornersActivity() {
    override fun onCornersDone() {
        ActivityUtils.startActivity(Intent(this, LandscapeWebActivity::class.java).putExtra("url", HOUSE_AR_MEASURE_HTML))
        finish()
    }
}
