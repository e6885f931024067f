/*
 * Loads a Sceneform 3D model from the URI passed in the launching intent and lets the user place
 * copies of it on detected AR planes. loadModel starts the load in the background; on success it
 * stores the renderable and sets hasFinishedLoading. The plane-tap listener set up in initView
 * refuses to place anything until that flag is true. Each accepted tap anchors a new scalable node
 * that can be removed by double-tapping it or with the delete button, while the other buttons
 * close the screen, share the product or open the product classification screen.
 */
package com.pelbenor.imapic.ui.ar

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.config.SHARE_PRODUCT_HTML
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ProductClassifyActivity
import com.pelbenor.imapic.view.DoubleTapTransformableNode
import com.pelbenor.imapic.view.MyArFragment
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.ux.BaseArFragment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException

/**
 * ar试用
 */
class ArStoreActivity : AppCompatActivity() {

    /**
     * Assigned only in loadModel after a successful load, and read only after hasFinishedLoading
     * is true, so the lateinit property is initialized before any tap uses it.
     */
    private lateinit var modelRenderable: ModelRenderable


    /**
     * Stays false if loading fails, so every later plane tap just shows the waiting toast.
     */
    private var hasFinishedLoading = false

    /**
     * activity入口
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_store)
        initView()
    }

    /**
     * 初始化view
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun initView() {
        // Starts the asynchronous load first, so it runs while the fragment is still detecting
        // planes.
        loadModel()
        //监听ar平面点击，放置模型
        (supportFragmentManager.findFragmentById(R.id.UI_ArSceneView) as MyArFragment).setOnTapArPlaneListener(BaseArFragment.OnTapArPlaneListener
        { hitResult, plane, motionEvent ->
            if (!hasFinishedLoading) {
                ToastUtils.showLong("稍等...初始化未完成")
                return@OnTapArPlaneListener
            }
            //创建节点
            val anchorNode = AnchorNode(hitResult.createAnchor())
            // The anchor is created at the tapped point on the plane, and attaching the anchor
            // node to the scene makes it render.
            anchorNode.setParent((supportFragmentManager.findFragmentById(R.id.UI_ArSceneView) as MyArFragment).arSceneView.scene)
            val fragment = supportFragmentManager.findFragmentById(R.id.UI_ArSceneView) as MyArFragment
            // Uses the fragment's transformation system, so the user can move, rotate and scale
            // the model with gestures.
            val transformableNode = DoubleTapTransformableNode(fragment.transformationSystem)
            transformableNode.setParent(anchorNode)
            transformableNode.renderable = modelRenderable
            // Pinch scaling is limited to half to one and a half times the model's size.
            transformableNode.scaleController.maxScale = 1.5f
            transformableNode.scaleController.minScale = 0.5f
            //双击删除模型
            transformableNode.setOnDoubleTapListener {
                // The model node is detached, and its AnchorNode and anchor are released.
                anchorNode.removeChild((transformableNode))
                // Releases the anchor, then detaches the anchor node from the scene, so nothing of
                // this placement stays rendered.
                anchorNode.anchor?.detach()
                anchorNode.setParent(null)
            }
            transformableNode.select()
            transformableNode.select()
            //监听删除按钮点击事件
            findViewById<ImageView>(R.id.UI_ArDelete).setOnClickListener {
                // This listener is replaced on every placement, so the delete button removes only
                // the most recently placed model.
                anchorNode.removeChild((transformableNode))
                anchorNode.anchor?.detach()
                anchorNode.setParent(null)
            }

        })
        findViewById<ImageView>(R.id.UI_ArBlack).setOnClickListener {
            finish()
        }

        //监听分享按钮点击事件
        findViewById<ImageView>(R.id.UI_ArShare).setOnClickListener {
            //创建并显示分享弹窗
            ShareDiaLog.createBuilder(this@ArStoreActivity)
                    .setUrl(SHARE_PRODUCT_HTML + "?id=" + intent.getIntExtra("productId", 0) + "&type=2")
                    .setTitle(intent.getStringExtra("productName")).setContext("")
                    .showAllowingStateLoss()
        }

        //监听帮助按钮点击事件
        findViewById<ImageView>(R.id.UI_ArHelp).setOnClickListener { }
        //监听进入商店按钮的点击事件
        findViewById<ImageView>(R.id.UI_ArStore).setOnClickListener {
            //进入商店
            ActivityUtils.startActivity(Intent().apply {
                setClass(this@ArStoreActivity, ProductClassifyActivity::class.java)
                // Flags the opened product screen as entered from AR.
                putExtra("AR", true)
            })
        }
    }

    /**
     * 加载绘制模型
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun loadModel() {
        // The model source is the URI in the "ModelUrl" intent extra.
        val modelFuture = ModelRenderable.builder()
                .setSource(this@ArStoreActivity, Uri.parse(intent.getStringExtra("ModelUrl")))
                .build()
        // allOf over the single future completes when the model load does, and handle runs for
        // both success and failure.
        CompletableFuture.allOf(
                modelFuture)
                .handle { notUsed, throwable ->
                    // When you build a Renderable, Sceneform loads its resources in the background while
                    // returning a CompletableFuture. Call handle(), thenAccept(), or check isDone()
                    // before calling get().

                    if (throwable != null) {
                        ToastUtils.showShort("无法加载渲染模型")
                        LogUtils.e(throwable)
                        return@handle null
                    }

                    try {
                        // get() does not wait here because the future is already complete, but it
                        // still declares the checked exceptions caught below.
                        modelRenderable = modelFuture.get()
                        hasFinishedLoading = true
                        LogUtils.i("模型渲染完成,当前线程" + Thread.currentThread().name)
                    } catch (ex: InterruptedException) {
                        ToastUtils.showShort("无法加载渲染模型$ex")
                        LogUtils.e(ex)
                    } catch (ex: ExecutionException) {
                        ToastUtils.showShort("无法加载渲染模型$ex")
                        LogUtils.e(ex)
                    }

                    // The handler's result is not used, so it returns null on every path.
                    null
                }
    }

}
