package com.pelbenor.imapic.ui.web

import com.pelbenor.imapic.bean.MenuProductDetailBean

/** Fetches one combination item's geometry for the scene; getitemgeometryRequest counts renderingSum down. */
class CombinationRenderRunnable(
    val listBean: MenuProductDetailBean.ListBean,
    val observer: CombinationSubRequestObserver,
    val model: MenuProductDetailBean
) : Runnable {
    override fun run() {
        observer.activity.getitemgeometryRequest(listBean.UUID)
    }
}
