/*
 * Lets the user search within a city, with suggestions while typing and a tappable list of past
 * searches. The search box starts with the community name passed in. Each change to non-blank text
 * calls getSearchByName with cityname and the text. The community names in the reply become rows
 * in productData, shown in a card that is capped at 225dp when there are more than six.
 * Submitting, picking a suggestion or tapping a history tag all lead to searchProduct.
 * searchProduct saves the term to history in SharedPreferences on a background thread and opens
 * SearchPickActivity with request code 100. Any result that comes back closes this screen with
 * RESULT_OK.
 */
package com.pelbenor.imapic.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.SearchProductTextAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductSearchBean
import com.pelbenor.imapic.bean.SearchHomeTypeBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.pick.SearchPickActivity
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search_hourse_type.*
import okhttp3.ResponseBody

class SearchHourseTypeActivity : BaseActivity() {

    lateinit var searchProductTextAdapter: SearchProductTextAdapter

    /**
     * This list backs searchProductTextAdapter. It is cleared and refilled in place, so the
     * adapter shows the new rows after notifyDataSetChanged.
     */
    var productData = arrayListOf<ProductSearchBean.ResultBean>()

    /**
     * Filled from the intent extras in initView; cityname is sent with every suggestion request.
     */
    var cityname: String = ""
    var communityname: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_hourse_type)
        initView()
    }

    private fun initView() {
        cityname = intent.getStringExtra("cityname")
        communityname = intent.getStringExtra("communityname")
        UI_SearchText.setText(communityname)
        hideProgress()
        // Returning false lets the editor's default handling of the action go on after search
        // runs.
        UI_SearchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(UI_SearchText.text.toString())
            }
            return@setOnEditorActionListener false
        }
        UI_Null.setOnClickListener {
            UI_SearchCardView.visibility = View.GONE
        }
        searchProductTextAdapter = SearchProductTextAdapter(this, productData)
        // A tapped row's productName holds a community name from the reply, so that name becomes
        // the search term.
        searchProductTextAdapter.setOnItemClickListener { _, view, position ->
            UI_SearchCardView.visibility = View.GONE
            search(productData[position].productName)
        }
        UI_SearchRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_SearchRecyclerView.adapter = searchProductTextAdapter
        UI_SearchText.addTextChangedListener(object : TextWatcher {
            // Runs on every text change, so each keystroke with non-blank text sends its own
            // request. Blank or whitespace-only text hides the card instead.
            override fun afterTextChanged(s: Editable) {
                val productname = s.toString()
                if (StringUtils.isTrimEmpty(productname)) {
                    UI_SearchCardView.visibility = View.GONE
                } else {
                    //请求接口
                    RetrofitManager.getInstance().apiService().getSearchByName(cityname, productname)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<ResponseBody>() {
                                override fun onCompleted() {
                                }

                                override fun onSuccess(t: ResponseBody) {
                                    val response = t.string().trim()
                                    // Replies can arrive out of order, so a reply is dropped if
                                    // the box no longer holds the text it was sent for. For
                                    // example, after typing "ab" then "abc", a late reply for "ab"
                                    // is ignored.
                                    if (productname != UI_SearchText.text.toString()) return
                                    val roomSearch = Gson().fromJson(response, SearchHomeTypeBean::class.java)
                                    //加载数据
                                    val searchBeanList = arrayListOf<ProductSearchBean.ResultBean>()
                                    // Only CommunityName is taken from each Data entry. It is
                                    // wrapped as a ProductSearchBean.ResultBean so the existing
                                    // adapter can show it.
                                    if (roomSearch.Data != null) {
                                        roomSearch.Data.forEachIndexed { _, entity ->
                                            val data = ProductSearchBean.ResultBean()
                                            data.productName = entity.CommunityName
                                            searchBeanList.add(data)
                                        }
                                    }
                                    // If success is not 1 or no names came back, the earlier
                                    // suggestions and the card's visibility are left as they were.
                                    if (roomSearch.success == 1 && searchBeanList.size > 0) {
                                        //更新数据
                                        productData.clear()
                                        productData.addAll(searchBeanList)
                                        //展示联想词
                                        if (productData.size > 0) {
                                            val layoutParams = UI_SearchCardView.layoutParams
                                            // More than six rows caps the card at 225dp so it
                                            // scrolls; six or fewer let it fill its parent. For
                                            // example, 7 rows give 225dp and 3 rows give
                                            // MATCH_PARENT.
                                            if (productData.size > 6) {
                                                layoutParams.height = SizeUtils.dp2px(225f)
                                            } else {
                                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                                            }
                                            UI_SearchCardView.layoutParams = layoutParams
                                            UI_SearchCardView.visibility = View.VISIBLE
                                            searchProductTextAdapter.notifyDataSetChanged()
                                        } else {
                                            UI_SearchCardView.visibility = View.GONE
                                        }
                                    }
                                }
                            })
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        UI_SearchTextCancel.setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty string, which hides the card.
            UI_SearchText.text.clear()
        }
        UI_SearchSubmit.setOnClickListener {
            search(UI_SearchText.text.toString())
        }
        UI_CleanHistorySearch.setOnClickListener {
            // Removing the key empties the history; refreshHistory then shows the empty-state
            // view.
            SPUtils.getInstance().remove("SEARCH_HISTORY_SET")
            refreshHistory()
        }
    }

    override fun onStart() {
        super.onStart()
        // Rebuilt on every start so the tags match what is stored.
        refreshHistory()
    }

    private fun refreshHistory() {
        val historySet = SPUtils.getInstance().getStringSet("SEARCH_HISTORY_SET")
        if (historySet.isEmpty()) {
            UI_HistorySearchEmpty.visibility = View.VISIBLE
            UI_HistorySearch.visibility = View.GONE
        } else {
            UI_HistorySearchEmpty.visibility = View.GONE
            UI_HistorySearch.visibility = View.VISIBLE
            // Removing the old tags first keeps repeated calls from adding duplicates. Each tag
            // goes straight to searchProduct, skipping search.
            UI_HistorySearch.removeAllViews()
            historySet.forEachIndexed { _, search ->
                val textView = layoutInflater.inflate(R.layout.item_tag_search, null)
                textView.findViewById<TextView>(R.id.UI_SearchTagName).text = search
                UI_HistorySearch.addView(textView)
                textView.setOnClickListener {
                    searchProduct(search)
                }
            }
        }
    }

    /**
     * Both branches end in searchProduct, which ignores blank terms, so blank input does nothing.
     */
    private fun search(mSearchText: String) {
        //判断搜索词
        if (StringUtils.isTrimEmpty(mSearchText)) {
            searchProduct("")
        } else {
            searchProduct(mSearchText)
        }
    }

    /**
     * Blank terms are ignored. Otherwise the history is written on a separate thread while
     * SearchPickActivity opens at once.
     */
    internal fun searchProduct(searchText: String) {
        if (!StringUtils.isTrimEmpty(searchText)) {
            //子线程保存搜索依据
            object : Thread() {
                override fun run() {
                    // The stored set is copied into a mutable set before being changed.
                    val historySet = SPUtils.getInstance().getStringSet("SEARCH_HISTORY_SET").toMutableSet()
                    if (historySet.isEmpty()) {
                        SPUtils.getInstance().put("SEARCH_HISTORY_SET", setOf(searchText))
                    } else {
                        // A term already in history leaves the stored set untouched. Adding an
                        // eleventh term removes whichever element the set's iterator returns
                        // first, which keeps the count at ten. That element follows the set's
                        // iteration order, not the order in which terms were added.
                        if (!historySet.contains(searchText)) {
                            historySet.add(searchText)
                            if (historySet.size > 10) {
                                val iterator = historySet.iterator()
                                if (iterator.hasNext()) {
                                    val next = iterator.next()
                                    historySet.remove(next)
                                }
                            }
                            SPUtils.getInstance().put("SEARCH_HISTORY_SET", historySet)
                        }
                    }
                }
            }.start()
            //搜索
            ActivityUtils.startActivityForResult(this, Intent().apply {
                putExtra("searchContent", searchText)
                setClass(this@SearchHourseTypeActivity, SearchPickActivity::class.java)
            }, 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever the request code, result code or data, this screen reports RESULT_OK to its
        // caller and closes.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
