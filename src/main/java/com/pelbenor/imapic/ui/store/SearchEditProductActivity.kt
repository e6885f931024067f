/*
 * Runs the product search entry screen: fixed hot-search tags, saved search history and live
 * suggestions as the user types. Every route to a search (keyboard action, submit button, hot or
 * history tag, suggestion row) ends in searchProduct, which opens SearchProductActivity and saves
 * non-blank keys to the "SEARCH_HISTORY_SET" string set in SPUtils on a background thread.
 * refreshHistory rebuilds the history tags from that set in onStart, so terms saved before opening
 * the results screen show up on return. Suggestions come from queryNewProducts, which fills
 * productData, the list shared with searchProductTextAdapter.
 */
package com.pelbenor.imapic.ui.store

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.SearchProductTextAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductSearchBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.google.android.flexbox.FlexboxLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchEditProductActivity : BaseActivity() {

    lateinit var searchProductTextAdapter: SearchProductTextAdapter

    /**
     * Fixed labels shown as hot-search tags; these are never saved to or read from preferences.
     */
    private val hotStringList = arrayListOf("北欧","造作","顾家","台灯","吊灯","沙发","椅子")

    /**
     * The adapter keeps this same list instance, so it is refilled in place rather than replaced.
     */
    var productData = ArrayList<ProductSearchBean.ResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_edit_product)
        initView()
        initData()
    }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    private fun initView() {

        hideProgress()

        //热搜
        hotStringList.forEach {
            val inflate = layoutInflater.inflate(R.layout.item_tag_search, null)
            inflate.findViewById<TextView>(R.id.UI_SearchTagName).text = it
            findViewById<FlexboxLayout>(R.id.UI_HotSearch).addView(inflate)
            // Hot tags call searchProduct directly, skipping the blank check in search; the labels
            // are never blank.
            inflate.setOnClickListener { _ ->
                searchProduct(it)
            }
        }

        //搜索键盘事件
        findViewById<EditText>(R.id.UI_SearchText).setOnEditorActionListener { _, i, _ ->
            if (i == 3) {
                // Only action code 3 starts a search; returning false leaves the editor's default
                // handling in place.
                search(findViewById<EditText>(R.id.UI_SearchText).text.toString())
            }
            false
        }

        findViewById<View>(R.id.UI_Null).setOnClickListener {
            // Tapping this view only dismisses the suggestion card; the typed text is kept.
            findViewById<CardView>(R.id.UI_SearchCardView).visibility = View.GONE
        }

        searchProductTextAdapter = SearchProductTextAdapter(this, productData)
        // A picked suggestion is searched by its full productName, not by the partial text typed.
        searchProductTextAdapter.setOnItemClickListener { _, _, position ->
            findViewById<CardView>(R.id.UI_SearchCardView).visibility = View.GONE
            search(productData[position].productName)
        }

        findViewById<RecyclerView>(R.id.UI_SearchRecyclerView).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.UI_SearchRecyclerView).adapter = searchProductTextAdapter


        // Every edit fires a request for page 1; blank or whitespace-only text hides the card and
        // sends nothing.
        findViewById<EditText>(R.id.UI_SearchText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val key = s.toString()
                if (StringUtils.isTrimEmpty(key)) {
                    findViewById<CardView>(R.id.UI_SearchCardView).visibility = View.GONE
                    return
                }
                RetrofitManager.getInstance().apiService().queryNewProducts(key, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ProductSearchBean>() {
                            override fun onCompleted() {

                            }
                            override fun onSuccess(model: ProductSearchBean) {
                                // A reply is applied only if its key still equals the current
                                // text, so a slow reply for "ab" arriving after the user typed
                                // "abc" is dropped. A reply that fails or has no results leaves
                                // the card as it was.
                                if(model.success && model.result.size>0 && key == findViewById<EditText>(R.id.UI_SearchText).text.toString()){
                                    // clear plus addAll keeps the list object the adapter holds,
                                    // so notifyDataSetChanged sees the new rows.
                                    productData.clear()
                                    productData.addAll(model.result)
                                    if(productData.size>0){
                                        val layoutParams = findViewById<CardView>(R.id.UI_SearchCardView).layoutParams
                                        // The card is capped once there are more than six rows:
                                        // for example, 8 results get a 225dp card that scrolls,
                                        // while 4 results use MATCH_PARENT.
                                        if(productData.size>6){
                                            layoutParams.height = SizeUtils.dp2px(225f)
                                        } else {
                                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                                        }
                                        findViewById<CardView>(R.id.UI_SearchCardView).layoutParams = layoutParams
                                        findViewById<CardView>(R.id.UI_SearchCardView).visibility = View.VISIBLE
                                        searchProductTextAdapter.notifyDataSetChanged()
                                    } else {
                                        findViewById<CardView>(R.id.UI_SearchCardView).visibility = View.GONE
                                    }
                                }
                            }

                        })

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        })

        //去空
        findViewById<ImageView>(R.id.UI_SearchTextCancel).setOnClickListener {
            findViewById<EditText>(R.id.UI_SearchText).text.clear()
        }

        //进入搜索页
        findViewById<TextView>(R.id.UI_SearchSubmit).setOnClickListener {
            search(findViewById<EditText>(R.id.UI_SearchText).text.toString())
        }

        //清除历史记录
        findViewById<TextView>(R.id.UI_CleanHistorySearch).setOnClickListener {
            // Removing the key makes getStringSet return an empty set, so refreshHistory then
            // shows the empty label.
            SPUtils.getInstance().remove("SEARCH_HISTORY_SET")
            refreshHistory()
        }
    }

    //刷新历史
    @SuppressLint("InflateParams")
    override fun onStart() {
        super.onStart()
        // Running the refresh here rather than only in onCreate picks up keys saved by searches
        // started from this screen.
        refreshHistory()
    }

    @SuppressLint("InflateParams")
    private fun refreshHistory() {
        val tmpHistory =  SPUtils.getInstance().getStringSet("SEARCH_HISTORY_SET")
        if(tmpHistory.isEmpty()){
            findViewById<TextView>(R.id.UI_HistorySearchEmpty).visibility = View.VISIBLE
            findViewById<FlexboxLayout>(R.id.UI_HistorySearch).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.UI_HistorySearchEmpty).visibility = View.GONE
            findViewById<FlexboxLayout>(R.id.UI_HistorySearch).visibility = View.VISIBLE
            //历史历史记录
            findViewById<FlexboxLayout>(R.id.UI_HistorySearch).removeAllViews()
            tmpHistory.forEach {
                val inflate = layoutInflater.inflate(R.layout.item_tag_search, null)
                inflate.findViewById<TextView>(R.id.UI_SearchTagName).text = it
                findViewById<FlexboxLayout>(R.id.UI_HistorySearch).addView(inflate)
                inflate.setOnClickListener {_ ->
                    searchProduct(it)
                }
            }
        }
    }


    private fun search(productKey:String){
        // Blank input is sent as an empty key; searchProduct still opens the results screen but
        // saves no history.
        if(StringUtils.isTrimEmpty(productKey)){
            searchProduct("")
        } else {
            searchProduct(productKey)
        }
    }


    private fun searchProduct(productKey:String){
        val intent = Intent()
        intent.setClass(this,SearchProductActivity::class.java)
        intent.putExtra("ProductName",productKey)
        ActivityUtils.startActivity(intent)
        // The results screen is started before the history write, and the write does not block it,
        // since it runs on a separate thread.
        if(!StringUtils.isTrimEmpty(productKey)){
            val saveHistoryThread = object: Thread(){
                override fun run() {
                    // Copy, since the set returned by SharedPreferences must not be modified in place
                    val tmpHistory =  HashSet(SPUtils.getInstance().getStringSet("SEARCH_HISTORY_SET"))
                    if(tmpHistory.isEmpty()){
                        SPUtils.getInstance().put("SEARCH_HISTORY_SET", setOf(productKey))
                    } else {
                        // A key already in the set is neither re-added nor reordered, and nothing
                        // is written back.
                        if (!tmpHistory.contains(productKey)) {
                            tmpHistory.add(productKey)
                            // The cap is ten keys: with ten stored, adding an eleventh gives 11,
                            // and one key is removed to get back to 10. The removed key is the
                            // first one HashSet iteration yields, which need not be the oldest.
                            if (tmpHistory.size > 10) {
                                for (item in tmpHistory) {
                                    // Breaking right after the single remove ends the loop before
                                    // the iterator runs again on the changed set.
                                    tmpHistory.remove(item)
                                    break
                                }
                            }
                            SPUtils.getInstance().put("SEARCH_HISTORY_SET", tmpHistory)
                        }
                    }
                }
            }
            saveHistoryThread.start()
        }
    }

    private fun initData() {

    }

}
