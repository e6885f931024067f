/*
 * Offers three ways to start drawing a space's floor plan and opens the matching screen. Each
 * button forwards spaceId and, only when it is non-empty, the designOrderId received at launch.
 * Two buttons open the same web screen loaded with different page constants. The AR button opens a
 * separate drawing activity with no url.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.config.HOUSE_DRAW_DEFAULT_HTML_APP
import com.pelbenor.imapic.config.HOUSE_DRAW_HTML
import com.pelbenor.imapic.ui.ar.ArDrawActivity
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import kotlinx.android.synthetic.main.activity_design_builder.*

class DesignBuilderActivity : BaseActivity() {

    // Stays -1 when the launcher passes no "spaceId" extra, and that -1 is forwarded unchanged.
    private var spaceId = -1

    var designOrderId :String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design_builder)

        initView()

    }

    private fun initView() {

        designOrderId = intent.getStringExtra("designOrderId")

        spaceId = intent.getIntExtra("spaceId",-1)

        //返回按钮
        UI_BackBtn.setOnClickListener { finish() }

        //什么都没有
        UI_BuilderDefault.setOnClickListener {

            val intent = Intent().apply {

                putExtra("spaceId",spaceId)
                putExtra("url",HOUSE_DRAW_DEFAULT_HTML_APP)

                // A null or empty order id is left out, so the next screen sees the extra as
                // absent rather than empty.
                if(!designOrderId.isNullOrEmpty()){

                    putExtra("designOrderId",designOrderId)
                }

                setClass(this@DesignBuilderActivity,PortraitGuideWebViewActivity::class.java)
            }

            ActivityUtils.startActivity(intent)
        }

        //ar测量
        UI_BuilderAr.setOnClickListener {

            // No "url" extra here, unlike the two web-based options.
            val intent = Intent().apply {

                putExtra("spaceId",spaceId)

                if(!designOrderId.isNullOrEmpty()){

                    putExtra("designOrderId",designOrderId)
                }

                setClass(this@DesignBuilderActivity,ArDrawActivity::class.java)
            }

            ActivityUtils.startActivity(intent)
        }


        //网格测量
        UI_BuilderGrid.setOnClickListener {

            val intent = Intent().apply {

                putExtra("spaceId",spaceId)
                putExtra("url",HOUSE_DRAW_HTML)

                if(!designOrderId.isNullOrEmpty()){

                    putExtra("designOrderId",designOrderId)
                }

                setClass(this@DesignBuilderActivity,PortraitGuideWebViewActivity::class.java)
            }

            ActivityUtils.startActivity(intent)
        }
    }
}
