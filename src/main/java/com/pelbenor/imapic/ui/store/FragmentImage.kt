/*
 * Shows one store banner image and, when it is tapped, opens a screen picked by the banner's
 * jumpPage code. newInstance puts the banner into the arguments bundle. onCreate reads it back
 * into bean, and onActivityCreated loads bean.indexPic into the image view and sets the click
 * listener. bean is set only when arguments exist, so the fragment has to be built through
 * newInstance.
 */
package com.pelbenor.imapic.ui.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.boxdesign.ShopBannerGridViewActivity
import com.pelbenor.imapic.ui.boxdesign.ShopBannerOptionGridViewActivity
import com.pelbenor.imapic.ui.boxdesign.ShopImageProductActivity
import com.pelbenor.imapic.ui.greenland.GreenActionActivity
import com.pelbenor.imapic.ui.recognition.FaceRecognitionActivity

class FragmentImage : BaseFragment() {


    /**
     * Filled from the "bean" argument in onCreate; because it is lateinit, reading it on a
     * fragment made without arguments throws.
     */
    lateinit var bean: ShopBean.BannerBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bean = it.getSerializable("bean") as ShopBean.BannerBean
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fragment_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view is non-null here because onCreateView has already returned the inflated layout.
        view!!.findViewById<ImageView>(R.id.UI_ImageView).load(bean.indexPic)

        // The banner's jumpPage decides which screen is opened
        view!!.findViewById<ImageView>(R.id.UI_ImageView).setOnClickListener {

            // Codes 0 to 5 each open one activity; any other value matches no branch, so the tap
            // does nothing. The extras differ by target: jumpPage 2 sends bean.id as "id", while 3
            // and 5 send the same bean.id under "productId".
            when (bean.jumpPage) {
                0 -> startActivity(
                        Intent().apply {
                            setClass(context, FaceRecognitionActivity::class.java)
                        }
                )
                1 -> startActivity(
                        Intent().apply {
                            setClass(context, ShopBannerOptionGridViewActivity::class.java)
                            putExtra("categoryId", bean.shipinCategories)
                        }
                )
                2 -> startActivity(
                        Intent().apply {
                            setClass(context, ShopBannerGridViewActivity::class.java)
                            putExtra("id", bean.id)
                        }
                )
                3 -> startActivity(
                        Intent().apply {
                            setClass(context, ShopImageProductActivity::class.java)
                            putExtra("productId", bean.id)

                        }
                )
                4 -> startActivity(
                        Intent().apply {
                            setClass(context, ProductDetailsActivity::class.java)
                            // Only this branch sends bean.productId instead of bean.id, converted
                            // to Int.
                            putExtra("productId", bean.productId.toInt())
                        }
                )
                5 -> startActivity(
                        Intent().apply {
                            setClass(context, GreenActionActivity::class.java)
                            putExtra("productId", bean.id)
                        }
                )
            }
        }
    }


    companion object {
        /**
         * Stores the banner as a Serializable argument under "bean", the key onCreate reads, so it
         * is restored when the fragment is re-created.
         */
        fun newInstance(bean: ShopBean.BannerBean) =
                FragmentImage().apply {
                    arguments = Bundle().apply {
                        putSerializable("bean", bean)
                    }
                }
    }
}
