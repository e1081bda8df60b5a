/*
 * Drama search screen that switches between a default panel (search history and recommended
 * dramas) and a paged result list. Submitting a keyword trims it, saves it to history through the
 * view model, resets to page 1, and asks the short-drama SDK for matches. Load-more then requests
 * the next page for the same keyword. SDK answers run on the UI thread and are dropped if the
 * keyword has changed meanwhile, so a late answer cannot overwrite newer results. Clearing the
 * input returns to the default panel.
 */
package com.veltazo.mzhd.ui2

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseViewModelActivity
import com.veltazo.mzhd.ui2.adapter.DramaSearchAdapter
import com.veltazo.mzhd.ui2.adapter.SearchHisAdapter
import com.veltazo.mzhd.ui2.adapter.SearchHotAdapter
import com.veltazo.mzhd.ui2.viewmodel.DramaViewModel
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.toast

/**
 * 短剧搜索：搜索历史、热门推荐、搜索结果
 */
class SearchActivity : BaseViewModelActivity<DramaViewModel>() {

    private val hisAdapter = SearchHisAdapter()
    private val hotAdapter = SearchHotAdapter()
    private val resultAdapter = DramaSearchAdapter(ArrayList())

    /**
     * The keyword whose results are shown. Empty means no search is active, and searchDrama then
     * does nothing.
     */
    private var keyWord = ""
    /**
     * The next page to request. It starts at 1 and advances only after a full page arrives.
     */
    private var page = 1
    private val pageSize = 20
    private val hotSize = 10

    override fun providerVMClass(): Class<DramaViewModel> = DramaViewModel::class.java

    override fun setLayoutId(): Int = R.layout.activity_search

    override fun initView() {
        setStatusBar(true, true)
        findViewById<RecyclerView>(R.id.rv_his).apply {
            layoutManager = GridLayoutManager(mContext, 3)
            adapter = hisAdapter
        }
        findViewById<RecyclerView>(R.id.rv_hot).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = hotAdapter
        }
        findViewById<RecyclerView>(R.id.rv_result).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = resultAdapter
        }
        // Load-more is not triggered while the results do not fill the screen. Each trigger
        // requests the current page for the current keyword.
        resultAdapter.loadMoreModule.isEnableLoadMore = true
        resultAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        resultAdapter.loadMoreModule.setOnLoadMoreListener {
            searchDrama()
        }
        // The screen starts on the default panel until a search is made.
        showSearchResult(false)
    }

    override fun intData() {
        // A null or empty history clears the adapter and hides the whole history section.
        viewModel.searchHisLD.observe(this) { list ->
            if (list.isNullOrEmpty()) {
                hisAdapter.clearData()
                findViewById<LinearLayout>(R.id.ll_his).visibility = View.GONE
            } else {
                hisAdapter.setList(list)
                findViewById<LinearLayout>(R.id.ll_his).visibility = View.VISIBLE
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            startSearch(findViewById<EditText>(R.id.et_search).text.toString())
        }
        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            viewModel.delSearchHis()
        }
        val etSearch = findViewById<EditText>(R.id.et_search)
        // Treats both the keyboard's search action and a hardware Enter key-down as a submit.
        // Returning true consumes the event, and returning false leaves other actions to the
        // editor.
        etSearch.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                startSearch(etSearch.text.toString())
                true
            } else {
                false
            }
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // 清空输入框后回到历史/热门
                if (s.isNullOrBlank()) {
                    // Emptying keyWord also makes any pending SDK answer for the old word be
                    // discarded, because the callbacks compare against it.
                    keyWord = ""
                    showSearchResult(false)
                }
            }
        })

        // Tapping a history word fills the input, puts the cursor at its end and searches for it,
        // which passes it to addSearchHis again.
        hisAdapter.setOnItemClickListener { _, _, position ->
            val word = hisAdapter.getItem(position)
            etSearch.setText(word)
            etSearch.setSelection(word.length)
            startSearch(word)
        }
        hotAdapter.setOnItemClickListener { _, _, position ->
            if (FastClickUtil.isFastClick()) return@setOnItemClickListener
            openDrama(hotAdapter.getItem(position))
        }
        resultAdapter.setOnItemClickListener { _, _, position ->
            if (FastClickUtil.isFastClick()) return@setOnItemClickListener
            openDrama(resultAdapter.getItem(position))
        }

        viewModel.getSearchHis()
        getHotList()
    }

    private fun startSearch(text: String) {
        // Example: "  abc " searches for abc. Input that is all blank only shows a toast and
        // leaves the current results.
        val word = text.trim()
        if (word.isEmpty()) {
            toast("请输入短剧名称")
            return
        }
        hideKeyboard()
        keyWord = word
        viewModel.addSearchHis(word)
        // Resetting the page and clearing the old results before the request makes the first
        // answer replace the list instead of appending to it.
        page = 1
        resultAdapter.clearData()
        showSearchResult(true)
        searchDrama()
    }

    /**
     * 按关键字搜索短剧（模糊搜索，分页）
     */
    private fun searchDrama() {
        // Returns here if load-more fires after the input was cleared.
        if (keyWord.isEmpty()) return
        // Before the SDK has started, the search fails at once and the load-more footer shows
        // failure.
        if (!DJXSdk.isStartSuccess()) {
            toast("短剧初始化中，请稍后再试")
            resultAdapter.loadMoreModule.loadMoreFail()
            return
        }
        // Captures the word so each callback can tell whether the user has searched for something
        // else since the request.
        val searchWord = keyWord
        // Sends the captured word, true, the current page and a page size of 20. Each answer is
        // moved to the UI thread before it touches views.
        DJXSdk.service().searchDrama(searchWord, true, page, pageSize, object : IDJXService.IDJXDramaCallback {
            override fun onSuccess(dataList: MutableList<DJXDrama?>?, info: MutableMap<String, Any?>?) {
                runOnUiThread {
                    // Null entries are dropped, and a null list counts as empty.
                    if (searchWord == keyWord) loadSearchResult(dataList?.filterNotNull() ?: emptyList())
                }
            }

            override fun onError(code: Int, msg: String?) {
                runOnUiThread {
                    if (searchWord != keyWord) return@runOnUiThread
                    // A failed first page shows the empty state. A failed later page only marks
                    // load-more as failed and keeps the results already loaded.
                    if (page == 1) {
                        loadSearchResult(emptyList())
                    } else {
                        resultAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            }
        })
    }

    private fun loadSearchResult(list: List<DJXDrama>) {
        if (isFinishing) return
        if (page == 1) {
            resultAdapter.setList(list)
            findViewById<TextView>(R.id.tv_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        } else {
            resultAdapter.addData(list)
        }
        // With pageSize 20, a full page of 20 moves page from 1 to 2 and allows more. A page of 7
        // ends load-more, and true hides the end footer.
        if (list.size < pageSize) {
            resultAdapter.loadMoreModule.loadMoreEnd(true)
        } else {
            page++
            resultAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    /**
     * 热门推荐
     */
    private fun getHotList() {
        // If the SDK has not started, the hot section stays hidden for the life of this screen,
        // because getHotList is called only from intData.
        if (!DJXSdk.isStartSuccess()) {
            findViewById<LinearLayout>(R.id.ll_hot).visibility = View.GONE
            return
        }
        // Requests page 1 of recommended dramas with page size hotSize (10). An empty answer or an
        // error hides the section.
        DJXSdk.service().requestAllDramaByRecommend(1, hotSize, object : IDJXService.IDJXDramaCallback {
            override fun onSuccess(dataList: MutableList<DJXDrama?>?, info: MutableMap<String, Any?>?) {
                runOnUiThread {
                    if (isFinishing) return@runOnUiThread
                    val list = dataList?.filterNotNull() ?: emptyList()
                    hotAdapter.setList(list)
                    findViewById<LinearLayout>(R.id.ll_hot).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                }
            }

            override fun onError(code: Int, msg: String?) {
                runOnUiThread {
                    if (isFinishing) return@runOnUiThread
                    findViewById<LinearLayout>(R.id.ll_hot).visibility = View.GONE
                }
            }
        })
    }

    /**
     * 搜索中显示结果列表，否则显示历史和热门
     */
    private fun showSearchResult(show: Boolean) {
        findViewById<View>(R.id.ll_default).visibility = if (show) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_result).visibility = if (show) View.VISIBLE else View.GONE
        // The empty-result text is hidden on every switch; loadSearchResult shows it again only
        // for an empty first page.
        findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
    }

    private fun openDrama(drama: DJXDrama?) {
        if (drama == null) return
        // Goes no further unless AppUtils.isLogin, called with true, reports a logged-in user.
        if (!AppUtils.isLogin(this, true)) return
        try {
            // The drama reaches the detail screen through static fields, not Intent extras, so
            // both fields must be set before the activity starts.
            MyApp.curDramaInfo = drama
            DramaDetail2Activity.outerDrama = drama
            DramaDetail2Activity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT
            startActivityForResult(Intent(mContext, DramaDetail2Activity::class.java), 1001)
        } catch (_: Exception) {
        }
    }

    private fun hideKeyboard() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_search).windowToken, 0)
        } catch (_: Exception) {
        }
    }
}
