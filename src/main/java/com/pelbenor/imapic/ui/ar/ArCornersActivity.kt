package com.pelbenor.imapic.ui.ar

import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.ar.sceneform.AnchorNode
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.view.MyArFragment

/**
 * Marks a room's wall corners in AR: each tap on a detected floor plane anchors one. "完成" with at least three
 * corners calls [onCornersDone]. The AR drawing and the AR house scan both work this way.
 */
abstract class ArCornersActivity : BaseActivity() {
    protected val corners = ArrayList<AnchorNode>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_draw)
        val arFragment = supportFragmentManager.findFragmentById(R.id.UI_ArSceneView) as MyArFragment
        val count = findViewById<TextView>(R.id.UI_ArPoints)
        arFragment.setOnTapArPlaneListener { hitResult, _, _ ->
            corners += AnchorNode(hitResult.createAnchor()).apply { setParent(arFragment.arSceneView.scene) }
            count.text = "已标记 ${corners.size} 个墙角"
        }
        findViewById<TextView>(R.id.UI_ArBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.UI_ArDone).setOnClickListener {
            if (corners.size < 3) ToastUtils.showShort("请至少标记3个墙角") else onCornersDone()
        }
    }

    protected abstract fun onCornersDone()
}
