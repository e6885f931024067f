package com.pelbenor.imapic

import com.pelbenor.imapic.bean.ProductFullReduction
import com.pelbenor.imapic.utils.AlgorithmUtils
import org.junit.Assert.assertEquals
import org.junit.Test

/** The cart finds its full-reduction tier by sorting the tiers together with its own amount. */
class AlgorithmUtilsTest {
    private fun tier(id: Int, limit: Double) =
        ProductFullReduction.DataBean().apply { this.id = id; limitAmount = limit }

    @Test
    fun tiersSortByLimitAndAReachedTierStaysAheadOfTheCartAmount() {
        // As in the cart: the server's tiers, then the selected amount as placeholder id -1.
        val list = arrayListOf(tier(3, 300.0), tier(1, 100.0), tier(2, 200.0), tier(-1, 200.0))
        AlgorithmUtils.bubbleSort(list, list.size)
        assertEquals(listOf(1, 2, -1, 3), list.map { it.id })
    }
}
