/*
 * Robolectric tests of finding products against a local backend started fresh in setUp: the
 * suggestion box, the result list's brand, style and price filters and their reset, paging past
 * the last page, and the class lists of the plain and AR store. Helpers read each list's adapter
 * data directly. search first asserts that an intent targets SearchProductActivity and then builds
 * the screen from that very intent, so each opener is checked and then followed. Results load
 * asynchronously, so every count or order is awaited with waitUntil.
 */
package com.pelbenor.imapic.store

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonParser
import com.jaygoo.widget.RangeSeekBar
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductFiltrateBean
import com.pelbenor.imapic.bean.ProductSearchBean
import com.pelbenor.imapic.itemAt
import com.pelbenor.imapic.layOutAll
import com.pelbenor.imapic.server.startServerForApp
import com.pelbenor.imapic.ui.main.ProductClassifyArFragment
import com.pelbenor.imapic.ui.store.ProductClassifyActivity
import com.pelbenor.imapic.ui.store.SearchEditProductActivity
import com.pelbenor.imapic.ui.store.SearchProductActivity
import com.pelbenor.imapic.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Finding products: the search box, the filters of the result list, and the product classes (with the AR store's). */
@RunWith(RobolectricTestRunner::class)
class SearchFilterTest {
    @Before
    fun setUp() {
        startServerForApp()
    }

    private fun search(intent: Intent): SearchProductActivity {
        assertEquals(SearchProductActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SearchProductActivity::class.java, intent).setup().get()
    }

    private fun data(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    /**
     * Casts each result to ProductSearchBean.ResultBean and keeps its id, so equality checks both
     * which products came back and in what order.
     */
    private fun ids(screen: SearchProductActivity) = data(screen.findViewById(R.id.UI_SearchProduct)).map { (it as ProductSearchBean.ResultBean).id }

    @Test
    fun theSearchBoxSuggestsAndTheResultsFilterByBrandStyleAndPrice() {
        val edit = Robolectric.buildActivity(SearchEditProductActivity::class.java).setup().get()
        val box = edit.findViewById<EditText>(R.id.UI_SearchText)
        box.setText("沙发")
        // Typing a query fills the suggestion list with two entries for this text and makes the
        // card around it visible.
        waitUntil { data(edit.findViewById(R.id.UI_SearchRecyclerView)).size == 2 }
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.UI_SearchCardView).visibility)
        // The card shown holds the suggestions: it is the screen's own, not a copy inside a hot tag.
        assertNotNull(edit.findViewById<ViewGroup>(R.id.UI_SearchCardView).findViewById<View>(R.id.UI_SearchRecyclerView))
        box.setText("")
        assertEquals(View.GONE, edit.findViewById<View>(R.id.UI_SearchCardView).visibility)
        // An empty query searches everything.
        edit.findViewById<View>(R.id.UI_SearchSubmit).performClick()
        val screen = search(nextStarted()!!)
        // With no query all seven products come back. The reset at the end must restore this same
        // count.
        waitUntil { ids(screen).size == 7 }
        // The brands' full list is in pinyin order.
        assertEquals(listOf("光舍", "木言", "栖居"), data(screen.findViewById(R.id.UI_AllBrandsRecyclerView)).map { (it as ProductFiltrateBean.ResultBean.BrandsBean).brandName })

        // Opens the filter panel and selects one brand and one style by list position. Submitting
        // narrows the results to products 4 and 5, in that order.
        screen.findViewById<View>(R.id.UI_productFiltrateOpen).performClick()
        screen.findViewById<RecyclerView>(R.id.UI_FiltrateBrandsRecycler).itemAt(2).performClick() // 栖居
        screen.findViewById<RecyclerView>(R.id.UI_FiltrateStylesRecycler).itemAt(1).performClick() // 现代
        screen.findViewById<View>(R.id.UI_filtrateSubmit).performClick()
        waitUntil { ids(screen) == listOf(4, 5) }
        // setValue(0, 3000) sets both ends of the price range. With the brand and style still
        // selected only product 5 remains, so the filters combine.
        screen.findViewById<RangeSeekBar>(R.id.UI_FiltrateMaxPriceSeekBar).setValue(0f, 3000f)
        screen.findViewById<View>(R.id.UI_filtrateSubmit).performClick()
        waitUntil { ids(screen) == listOf(5) }
        // Reset drops every filter and brings back all seven products.
        screen.findViewById<View>(R.id.UI_filtrateReset).performClick()
        waitUntil { ids(screen).size == 7 }
    }

    @Test
    fun aRefreshAfterTheLastPageStillLoadsTheNextPages() {
        val server = startServerForApp()
        // Inserts 50 copies of the first product with ids 101 to 150, holding the store's lock so
        // the app's requests never read the table halfway through. The 7 original rows plus 50
        // give 57: one full page of 50, then a page of 7.
        synchronized(server.store) {
            val sofa = server.store.table("products").first()
            for (id in 101..150) server.store.insert("products", sofa.deepCopy().apply { addProperty("id", id) })
        }
        val screen = search(Intent(RuntimeEnvironment.getApplication(), SearchProductActivity::class.java).putExtra("ProductName", ""))
        val list = screen.findViewById<RecyclerView>(R.id.UI_SearchProduct)
        // The first page holds 50 rows. Laying out every row lets the list reach its end and
        // request the next page, which adds the remaining 7.
        waitUntil { ids(screen).size == 50 }
        waitUntil { list.layOutAll(); ids(screen).size == 57 }
        // the third page is empty: the list says there is no more
        waitUntil { list.layOutAll(); (list.getChildAt(list.childCount - 1) as? ViewGroup)?.getChildAt(0).let { it is TextView && it.text == "没有更多了" } }
        waitUntil { data(screen.findViewById(R.id.UI_AllBrandsRecyclerView)).isNotEmpty() }
        // Reset is pressed only after the brand list has loaded. The list must restart from the
        // first page and page again up to 57, so the earlier end-of-list state must not block new
        // loads.
        screen.findViewById<View>(R.id.UI_filtrateReset).performClick()
        waitUntil { ids(screen).size == 50 }
        waitUntil { list.layOutAll(); ids(screen).size == 57 }
    }

    @Test
    fun aClassListsItsProductsAndFromTheArStoreOnlyThoseWithAnArModel() {
        // InspirationFragment opens the classes with AR false, the AR store with AR true.
        fun sofasOf(ar: Boolean): SearchProductActivity {
            val intent = Intent(RuntimeEnvironment.getApplication(), ProductClassifyActivity::class.java).putExtra("AR", ar)
            val classes = Robolectric.buildActivity(ProductClassifyActivity::class.java, intent).setup().get()
            val grid = classes.findViewById<RecyclerView>(R.id.UI_productClassifyProduct)
            waitUntil { data(grid).size == 5 }
            grid.itemAt(1).performClick() // 客厅 > 坐具 > 沙发
            return search(nextStarted()!!)
        }
        val all = sofasOf(false)
        // Without AR the class lists products 4 then 1. With AR only product 1 remains.
        waitUntil { ids(all) == listOf(4, 1) }
        val ar = sofasOf(true)
        waitUntil { ids(ar) == listOf(1) }
    }

    @Test
    fun theArClassFragmentSwitchesClassesAndOpensTheSearch() {
        val server = startServerForApp()
        synchronized(server.store) {
            // Adds a fourth class whose only group has an empty subCategorys list.
            server.store.insert("productCategories", JsonParser().parse(
                """{"parentName":"书房","icon":"img/cat-study.png","pcos":[{"categoryName":"书柜","eName":"Shelves","subCategorys":[]}]}""").asJsonObject)
        }
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // A bare BaseActivity hosts the fragment, and commitNow makes its views exist before the
        // lookups below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ProductClassifyArFragment()).commitNow()
        val tags = host.findViewById<RecyclerView>(R.id.UI_productClassifyTag)
        val grid = host.findViewById<RecyclerView>(R.id.UI_productClassifyProduct)
        // Four tags are the three default classes plus the inserted one. The grid starts on the
        // first class with five rows.
        waitUntil { data(tags).size == 4 && data(grid).size == 5 }
        tags.itemAt(1).performClick() // 餐厅
        // Switching the tag swaps the grid synchronously, so no wait is needed. The second class
        // has two rows.
        assertEquals(2, data(grid).size)
        // Its second row opens a search whose ProductName is that subclass's name.
        grid.itemAt(1).performClick()
        assertEquals("餐桌", nextStarted()!!.getStringExtra("ProductName"))
        // a class whose groups have no subclasses shows its group alone
        tags.itemAt(3).performClick() // 书房
        assertEquals("书柜", grid.itemAt(0).findViewById<TextView>(R.id.UI_productClassifyHeadCN).text.toString())
    }
}
