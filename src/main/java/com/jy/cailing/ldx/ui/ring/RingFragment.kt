/*
 * Runs a ringtone screen with two parts: a browser of column chips, each with a paged track list,
 * and a search panel with hot words, history and paged results. initData calls toGetData, which
 * loads the chips and the hot words. getData selects the first chip and calls getDataList. Chip
 * taps and pull-to-refresh reload the list through toRefreshGetData, and every search path goes
 * through toRefreshSearchData to getSearchList. One MediaPlayer previews rows from either list, so
 * type and the two position fields record which row is playing. A row's download button sets
 * mAudioBean, then asks for storage permission, downloads the track, checks write-settings access
 * and sets the track as the default ringtone.
 */
package com.jy.cailing.ldx.ui.ring

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.jljz.ok.utils.LogUtils
import com.jljz.ok.utils.ThreadUtils
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.adapter.ColumnListAdapter
import com.jy.cailing.ldx.adapter.ColumnSubAdapter
import com.jy.cailing.ldx.adapter.SearchHiAdapter
import com.jy.cailing.ldx.adapter.SearchListAdapter
import com.jy.cailing.ldx.bean.ColumnListBean
import com.jy.cailing.ldx.bean.ColumnSutBean
import com.jy.cailing.ldx.dilog.PermissionWarningDialog
import com.jy.cailing.ldx.dilog.SetTingShowDialog
import com.jy.cailing.ldx.net.ApigRetrofitClient
import com.jy.cailing.ldx.ui.base.BaseFragment
import com.jy.cailing.ldx.util.RxUtils
import com.jy.cailing.ldx.util.SearchHiUtils
import com.jy.cailing.ldx.util.StatusBarUtil
import com.jy.cailing.ldx.util.isInternetAvailable
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLHandshakeException

import download.file.DownloadListener
import download.file.DownloadTask
import vendor.media.core.kit.download.DownloadUtils
import com.lib.common.core.ext.ClickHelper
import vendor.permission.request.PermissionRequester

import kotlinx.android.synthetic.main.fragment_ring.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements OnCompletionListener so play() can register the fragment itself as the player's
 * completion callback.
 */
class RingFragment : BaseFragment(), MediaPlayer.OnCompletionListener {

    /**
     * Which list the current preview came from: 0 is columnList, 1 is searchList. onCompletion and
     * toCancelSearch branch on it.
     */
    private var type = 0;
    /**
     * Tells the retry button which load to repeat. "ring" reruns toGetData. "search", "flow",
     * "history" and "editText" each rerun toRefreshSearchData.
     */
    private var status = "ring"

    /**
     * Id of the selected chip, sent as "id" by getDataList with !!. getData sets it before its
     * first getDataList call.
     */
    private var subId: String? = null
    private var columnSub: List<ColumnSutBean.Data.Col>? = null
    private var columnSubAdapter: ColumnSubAdapter? = null

    private var searchList = mutableListOf<ColumnListBean.Data>()
    private var columnList = mutableListOf<ColumnListBean.Data>()
    private var columnListAdapter: ColumnListAdapter? = null
    /**
     * Index in columnList of the last tapped row, and -1 before any tap. A second tap on the same
     * index while playing pauses the preview instead of restarting it.
     */
    private var mPosition = -1
    private var mSearchPosition = -1
    /**
     * Index of the selected chip. A tap on this index is ignored.
     */
    private var mSubPosition = 0
    /**
     * Page index for the column list, sent as "px" with a page size of 20. Page 0 replaces the
     * list and higher pages append to it. Chip changes and refresh reset it, and load-more
     * increments it.
     */
    private var from: Int = 0
    private var searchFrom: Int = 0
    /**
     * Track whose download button was tapped last. downloadVideo reads its URL, and toSetRing
     * reads its URL, title and singer.
     */
    private var mAudioBean: ColumnListBean.Data? = null
    /**
     * Each request job is kept so onDestroyView can cancel it.
     */
    private var dataJob: Job? = null
    private var listJob: Job? = null
    private var searchJob: Job? = null
    private var hotSearchJob: Job? = null
    private var mMideaPlayer: MediaPlayer? = null
    /**
     * True from prepareAsync until the prepared listener runs. While it is set, pause() does
     * nothing and stopPreparing() resets the player.
     */
    private var preparing = false

    /**
     * play() prepares asynchronously, so playback starts only here, once preparation finishes.
     */
    private val mPreparedListener = MediaPlayer.OnPreparedListener {
        preparing = false
        mMideaPlayer?.start()
    }
    private var searchListAdapter: SearchListAdapter? = null
    private var searchContent: String? = null
    private var searchHiAdapter: SearchHiAdapter? = null
    private var searchHiUtils: SearchHiUtils? = null


    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        // Storage permission is requested before each download. A denial shows the warning dialog
        // and nothing is downloaded.
        PermissionRequester(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { result -> // 处理权限请求结果
                if (result.granted) {
                    downloadVideo()
                } else {
                    PermissionWarningDialog(activity!!).show()
                }
            }
    }

    private fun downloadVideo() {
        // The download callbacks post each view change through ThreadUtils.runOnUiThread, and
        // do nothing once the view is gone (the download goes on after the screen is left).
        DownloadUtils.download(mAudioBean?.audiourl, object : DownloadListener {

            override fun onDownloading(downloadTask: DownloadTask?) {
                LogUtils.d("download onDownloading")
                ThreadUtils.runOnUiThread {
                    view ?: return@runOnUiThread
                    // Progress is truncated to a whole percent, so 42.7 shows as "42%".
                    requireView().tv_load_percent.text = "${downloadTask?.progress?.toInt()}%"
                }
            }

            override fun onPause(downloadTask: DownloadTask?) {
                LogUtils.d("download onPause")
                ThreadUtils.runOnUiThread {
                    view ?: return@runOnUiThread
                    requireView().ll_download.visibility = View.GONE
                }
            }

            override fun onStart(downloadTask: DownloadTask?) {
                LogUtils.d("download onStart")
                ThreadUtils.runOnUiThread {
                    view ?: return@runOnUiThread
                    requireView().ll_download.visibility = View.VISIBLE
                }
            }

            override fun onCancel(downloadTask: DownloadTask?) {
                LogUtils.d("download onCancel")
                ThreadUtils.runOnUiThread {
                    view ?: return@runOnUiThread
                    requireView().ll_download.visibility = View.GONE
                }
            }

            // The panel is hidden first, then the ringtone-setting flow starts with the same
            // mAudioBean.
            override fun onCompleted(downloadTask: DownloadTask?) {
                LogUtils.d("download onCompleted")
                ThreadUtils.runOnUiThread {
                    view ?: return@runOnUiThread
                    requireView().ll_download.visibility = View.GONE
                    toRing()
                }
            }

            override fun onError(downloadTask: DownloadTask?, errorCode: Int) {
                LogUtils.d("download onError")
                ThreadUtils.runOnUiThread {
                    view ?: return@runOnUiThread
                    // The toast appears only when the device is offline. Any other error just
                    // hides the download panel.
                    if (!isInternetAvailable()) {
                        Toast.makeText(activity!!, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    requireView().ll_download.visibility = View.GONE
                }
            }

            // Unlike the other callbacks, this one calls toRing directly, without runOnUiThread
            // and without the view check.
            override fun onAlreadyDownload() {
                LogUtils.d("download onAlreadyDownload")
                toRing()
            }

            override fun onPrepare(downloadTask: DownloadTask?) {
                LogUtils.d("download onPrepare")
            }
        })
    }

    private fun getData() {
        // Requests the chips of one fixed column, first page of 20. "tc" is a new random UUID with
        // its dashes removed, 32 hex characters, on every request, and all the requests in this
        // class build it the same way.
        dataJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>().apply {
                    put("a", "YOUR_APP_KEY")
                    put("id", "318537")
                    put("px", 0)
                    put("ps", 20)
                    put("tc", UUID.randomUUID().toString().replace("-", ""))
                }
                val response = ApigRetrofitClient(2).service.getColumnSub(params)
                // A reply without cols leaves the chip row empty, and no list is loaded.
                if (response.data?.cols == null) {
                    return@launch
                }
                columnSub = response.data?.cols
                // The first chip is marked selected, and its id becomes subId before getDataList,
                // which needs it. An empty cols list makes this index throw. The catch passes that
                // to toException, which leaves the panels unchanged.
                columnSub!![0].isSelected = true
                subId = columnSub!![0].id
                mSubPosition = 0
                LogUtils.d("subid ${columnSub!![0].id}")
                columnSubAdapter?.setNewInstance(columnSub as MutableList<ColumnSutBean.Data.Col>?)
                getDataList()
                // A tap on another chip pauses any preview, drops a pending preparation and
                // re-marks selection so only the chip with the new id is selected. It then resets
                // the page to 0 and reloads the list.
                columnSubAdapter?.setOnItemClickListener { adapter, view, position ->
                    if (mSubPosition == position) {
                        return@setOnItemClickListener
                    }
                    if (isPlaying()) {
                        pause()
                    }
                    stopPreparing()
                    mSubPosition = position
                    subId = columnSub!![position].id
                    columnSub!!.forEach {
                        it.isSelected = it.id == subId
                    }
                    from = 0
                    LogUtils.d("subid click ${subId}")
                    toRefreshGetData()
                    columnSubAdapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                toException(e)
            }
        }
    }

    private fun getDataList() {
        // A request still running for another chip or page is dropped, so its late reply cannot
        // replace the list.
        listJob?.cancel()
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>().apply {
                    put("a", "YOUR_APP_KEY")
                    put("id", subId!!)
                    put("px", from)
                    put("ps", 20)
                    put("tc", UUID.randomUUID().toString().replace("-", ""))
                }
                val response = ApigRetrofitClient(2).service.getColumnList(params)

                // The spinner stopped matches the request's direction: refresh for page 0,
                // load-more otherwise.
                if (from == 0) {
                    requireView().refreshLayout.finishRefresh()
                } else {
                    requireView().refreshLayout.finishLoadMore()
                }
                if (response.data == null) {
                    return@launch
                }
                // A page shorter than 20 rows is treated as the last page. For example, 13 rows
                // turns load-more off, while exactly 20 keeps it on even if no more rows follow.
                if (response.data!!.size < 20) {
                    requireView().refreshLayout.setEnableLoadMore(false)
                } else {
                    requireView().refreshLayout.setEnableLoadMore(true)
                }
                // Page 0 replaces columnList with the reply. Later pages append to it and hand the
                // whole list back to the adapter.
                if (from == 0) {
                    columnList = response.data as MutableList<ColumnListBean.Data>
                    columnListAdapter?.setNewInstance(columnList)
                } else {
                    columnList.addAll(response.data as MutableList<ColumnListBean.Data>)
                    columnListAdapter?.setList(columnList)
                }
                // The row listener is set again after every page. A tap on the row that is playing
                // pauses it and clears all playing marks. Any other tap plays that row and marks
                // only rows with its id as playing. In both cases mPosition takes the tapped
                // index.
                columnListAdapter!!.setOnItemClickListener { adapter, view, position ->
                    if (isPlaying() && mPosition == position) {
                        pause()
                        columnList.forEach {
                            it.isPlaying = false
                        }
                        columnListAdapter?.notifyDataSetChanged()
                    } else {
                        type = 0
                        play(columnList[position].audiourl)
                        columnList.forEach {
                            it.isPlaying = it.id == columnList[position].id
                        }
                        columnListAdapter?.notifyDataSetChanged()
                    }
                    mPosition = position
                }

                // Each row's download button stores its track and starts the permission, download
                // and set-ringtone chain.
                columnListAdapter!!.setSetListener(object : ColumnListAdapter.Linstener {
                    override fun onClick(bean: ColumnListBean.Data) {
                        mAudioBean = bean
                        checkAndRequestPermission()
                    }


                })
            } catch (e: Exception) {
                // The catch also stops the matching spinner, so a failed request does not leave
                // refresh or load-more spinning. A failed load-more puts the page counter back, so
                // the next one asks for the same page. A cancelled job (the view is gone) ends here.
                if (e is CancellationException) throw e
                // For example, if load-more for page 2 fails, from drops back to 1, so the next
                // onLoadMore asks for page 2 again.
                if (from == 0) {
                    requireView().refreshLayout.finishRefresh()
                } else {
                    requireView().refreshLayout.finishLoadMore()
                    from--
                }
                toException(e)
            }
        }
    }

    private fun getHotSearchList() {
        // Loads the hot search words and builds one tappable chip per word in fl_jishenyiqu.
        hotSearchJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>().apply {
                    put("a", "YOUR_APP_KEY")
                    put("tc", UUID.randomUUID().toString().replace("-", ""))
                }
                val data = ApigRetrofitClient(2).service.getRmSearchList(params)
                // Old chips are removed first, so a repeated load does not show duplicates.
                requireView().fl_jishenyiqu.removeAllViews()
                data.data?.let { listdata ->
                    listdata.forEachIndexed { index, s ->
                        val chip =
                            LayoutInflater.from(requireActivity())
                                .inflate(R.layout.flow_txt, null, false)
                        val tv_item = chip.findViewById<TextView>(R.id.tv1)
                        tv_item.text = s
                        requireView().fl_jishenyiqu.addView(chip)
                        ClickHelper.click(tv_item) {
                            toHideSoft()
                            // A hot word fills the box, goes into history and runs a search, with
                            // the retry path set to "flow". A new term starts at page 0.
                            searchContent = listdata[index]
                            searchFrom = 0
                            requireView().ring_r.text =
                                Editable.Factory.getInstance().newEditable(listdata[index])
                            searchHiUtils!!.insertHistory(listdata[index])
                            val list = searchHiUtils!!.historyList
                            // The history box is shown only when the history has entries. The list
                            // is reversed before display so the newest entry comes first.
                            if (list.size <= 0) {
                                requireView().ll_no_search_history.visibility = View.GONE
                            } else {
                                requireView().ll_no_search_history.visibility = View.VISIBLE
                                list.reverse()
                                searchHiAdapter?.setNewInstance(list)
                                searchHiAdapter?.notifyDataSetChanged()
                                requireView().re_ring_ssls.adapter = searchHiAdapter
                            }
                            status = "flow"
                            if (isPlaying()) {
                                pause()
                            }
                            toRefreshSearchData()
                        }
                    }
                }
            } catch (e: Exception) {
                toException(e)
            }
        }
    }

    private fun getSearchList() {
        // Sends searchContent with !!, so every caller sets the term first. searchFrom selects the
        // page, with 20 rows each.
        searchJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                requireView().re_ring_sslb.layoutManager =
                    LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                val params = HashMap<String, Any>().apply {
                    put("a", "YOUR_APP_KEY")
                    put("w", searchContent!!)
                    put("px", searchFrom)
                    put("ps", 20)
                    put("tc", UUID.randomUUID().toString().replace("-", ""))
                }
                val response = ApigRetrofitClient(2).service.getSearchLbList(params)

                if (searchFrom == 0) {
                    requireView().refreshLayout2.finishRefresh()
                } else {
                    requireView().refreshLayout2.finishLoadMore()
                }
                // Only an empty first page shows the not-found text in wss with the term, and
                // hides the result list.
                if (searchFrom == 0 && response.data == null) {
                    requireView().refreshLayout2.visibility = View.VISIBLE
                    requireView().re_ring_sslb.visibility = View.GONE
                    requireView().wss.visibility = View.VISIBLE
                    requireView().wss.setText("未搜索到${searchContent}铃声")
                    return@launch
                }
                LogUtils.e("get search list ${response.data?.size}")
                // The same 20-row rule as the column list decides whether load-more stays on.
                if (response.data!!.size < 20) {
                    requireView().refreshLayout2.setEnableLoadMore(false)
                } else {
                    requireView().refreshLayout2.setEnableLoadMore(true)
                }
                // Page 0 replaces searchList, and later pages append to it.
                if (searchFrom == 0) {
                    searchList = response.data as MutableList<ColumnListBean.Data>
                    searchListAdapter?.setNewInstance(searchList)
                } else {
                    searchList.addAll(response.data as MutableList<ColumnListBean.Data>)
                    searchListAdapter?.setList(searchList)
                }
                // Works like the column list's row tap, with type set to 1. Column-list playing
                // marks are also cleared, because the one player can no longer be playing a column
                // row.
                searchListAdapter!!.setOnItemClickListener { adapter, view, position ->
                    if (isPlaying() && mSearchPosition == position) {
                        pause()
                        searchList.forEach {
                            it.isPlaying = false
                        }
                        searchListAdapter?.notifyDataSetChanged()
                    } else {
                        type = 1
                        play(searchList[position].audiourl)
                        searchList.forEach {
                            it.isPlaying = it.id == searchList[position].id
                        }
                        searchListAdapter?.notifyDataSetChanged()
                        columnList.forEach {
                            it.isPlaying = false
                        }
                        columnListAdapter?.notifyDataSetChanged()
                    }
                    mSearchPosition = position
                }

                searchListAdapter!!.setSetListener(object : SearchListAdapter.Linstener {
                    override fun onClick(bean: ColumnListBean.Data) {
                        mAudioBean = bean
                        checkAndRequestPermission()
                    }

                })
            } catch (e: Exception) {
                // Cancellation is rethrown so a job cancelled with the view ends without touching
                // it. Other errors stop the matching spinner before toException.
                if (e is CancellationException) throw e
                if (searchFrom == 0) {
                    requireView().refreshLayout2.finishRefresh()
                } else {
                    requireView().refreshLayout2.finishLoadMore()
                }
                toException(e)
            }
        }
    }

    /**
     * False when there is no player, which is the case after onDestroyView, and false while the
     * player is paused or still preparing.
     */
    fun isPlaying(): Boolean {
        if (mMideaPlayer != null) {
            if (mMideaPlayer!!.isPlaying) {
                return true
            }
        }
        return false
    }

    private fun isPreparing(): Boolean {
        return mMideaPlayer != null && preparing
    }

    /**
     * Does nothing while preparing, so a preview still loading will start once ready. Callers that
     * need it stopped also call stopPreparing.
     */
    fun pause() {
        if (isPreparing()) {
            return
        }
        if (!isPlaying()) {
            return
        }
        mMideaPlayer?.pause()
    }

    /**
     * Drops a preview that is still preparing, so its completion cannot index a list that has
     * been replaced meanwhile.
     */
    private fun stopPreparing() {
        // Reset returns the player to idle, so the pending prepare never reaches the listener that
        // would start it.
        if (isPreparing()) {
            mMideaPlayer?.reset()
            preparing = false
        }
    }


    /**
     * Reset comes first so the player accepts a new data source even while another track plays.
     * The prepared and completion listeners are set on every call, on the same player object.
     */
    private fun play(path: String?) {
        try {
            mMideaPlayer?.reset()
            mMideaPlayer?.setDataSource(path)
            mMideaPlayer?.prepareAsync()
            preparing = true
            mMideaPlayer?.setOnPreparedListener(mPreparedListener)
            mMideaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * Clears the playing mark on the row that type and its position point to. onPause and
     * onHiddenChanged also call this after pausing, so the row stops showing as playing.
     */
    override fun onCompletion(player: MediaPlayer?) {
        LogUtils.e("MediaPlayer onCompletion")
        when (type) {
            0 -> {
                columnList[mPosition].isPlaying = false
                columnListAdapter?.notifyDataSetChanged()
            }

            1 -> {
                searchList[mSearchPosition].isPlaying = false
                searchListAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Running a history entry puts the word in the box and records it again in history. It also
     * resets to page 0, sets status for retry, pauses any preview and searches.
     */
    private fun searchFromHistory(word: String) {
        requireView().ring_r.text = Editable.Factory.getInstance().newEditable(word)
        searchContent = word
        searchFrom = 0
        searchHiUtils!!.insertHistory(word)
        val list = searchHiUtils!!.historyList
        Collections.reverse(list)
        searchHiAdapter?.setNewInstance(list)
        searchHiAdapter?.notifyDataSetChanged()
        status = "history"
        if (isPlaying()) {
            pause()
        }
        toRefreshSearchData()
    }

    /**
     * Returns to the yc1 group and empties the box. The empty text fires the watcher, which resets
     * searchFrom to 0 and searchContent to "".
     */
    private fun toCancelSearch() {
        requireView().yc1.visibility = View.VISIBLE
        requireView().yc2.visibility = View.GONE
        requireView().yc3.visibility = View.GONE
        requireView().refreshLayout2.visibility = View.GONE
        requireView().ring_r.setText("")
        toHideSoft()
        // Only a preview from the search list is paused here. A column-list preview keeps playing.
        if (type == 1) {
            if (isPlaying()) {
                pause()
                searchList.forEach {
                    it.isPlaying = false
                }
                searchListAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only timeouts (a socket's too) and SSL handshake failures switch to the no-network panel.
     * Other errors leave the current panel as it is.
     */
    private fun toException(e: Exception) {
        if (e is TimeoutException || e is SocketTimeoutException || e is SSLHandshakeException) {
            requireView().yc1.visibility = View.GONE
            requireView().yc2.visibility = View.GONE
            requireView().yc3.visibility = View.GONE
            requireView().refreshLayout2.visibility = View.GONE
            requireView().ll_no_network.visibility = View.VISIBLE
        }
    }

    /**
     * Checks the network first. When online, it shows the yc1 group and starts both the chip and
     * hot-word requests. When offline, it shows the no-network panel, with a toast only when the
     * retry button asked for one.
     */
    private fun toGetData(noNetworkShowToast: Boolean = false) {
        if (isInternetAvailable()) {
            requireView().yc1.visibility = View.VISIBLE
            requireView().yc2.visibility = View.GONE
            requireView().yc3.visibility = View.GONE
            requireView().refreshLayout2.visibility = View.GONE
            requireView().ll_no_network.visibility = View.GONE
            getData()
            getHotSearchList()
        } else {
            requireView().yc1.visibility = View.GONE
            requireView().yc2.visibility = View.GONE
            requireView().yc3.visibility = View.GONE
            requireView().refreshLayout2.visibility = View.GONE
            requireView().ll_no_network.visibility = View.VISIBLE
            if (noNetworkShowToast) {
                Toast.makeText(getActivity(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 关闭键盘事件
    fun toHideSoft() {
        // Hides the soft keyboard using the window token of the activity's decor view.
        val view = getActivity()!!.window.peekDecorView()
        val inputmanger =
            getActivity()!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Reloads only the track list for the current subId and page, using the same online and
     * offline panel switching as toGetData.
     */
    private fun toRefreshGetData(showNoNetwork: Boolean = false) {
        if (isInternetAvailable()) {
            requireView().yc1.visibility = View.VISIBLE
            requireView().yc2.visibility = View.GONE
            requireView().yc3.visibility = View.GONE
            requireView().refreshLayout2.visibility = View.GONE
            requireView().ll_no_network.visibility = View.GONE
            getDataList()
        } else {
            requireView().yc1.visibility = View.GONE
            requireView().yc2.visibility = View.GONE
            requireView().yc3.visibility = View.GONE
            requireView().refreshLayout2.visibility = View.GONE
            requireView().ll_no_network.visibility = View.VISIBLE
            if (showNoNetwork) {
                Toast.makeText(getActivity(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * When online, it shows the result area with the list visible and the not-found text hidden
     * before requesting, so a previous "not found" does not linger.
     */
    private fun toRefreshSearchData(showNoNetwork: Boolean = false) {
        if (isInternetAvailable()) {
            requireView().yc1.visibility = View.GONE
            requireView().yc2.visibility = View.VISIBLE
            requireView().yc3.visibility = View.GONE
            requireView().refreshLayout2.visibility = View.VISIBLE
            requireView().re_ring_sslb.visibility = View.VISIBLE
            requireView().wss.visibility = View.GONE
            requireView().ll_no_network.visibility = View.GONE
            getSearchList()
        } else {
            requireView().yc1.visibility = View.GONE
            requireView().yc2.visibility = View.GONE
            requireView().yc3.visibility = View.GONE
            requireView().refreshLayout2.visibility = View.GONE
            requireView().ll_no_network.visibility = View.VISIBLE
            if (showNoNetwork) {
                Toast.makeText(getActivity(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Matched in onActivityResult to tell the write-settings screen's return apart from other
     * results.
     */
    private val REQUEST_CODE_GENERAL_SET_RING = 105

    /**
     * From API 23, setting the ringtone needs the write-settings grant, which the user gives on
     * the system screen opened here. With the grant already in place, the ringtone is set at once.
     * Below API 23 this method does nothing.
     */
    private fun toRequestRing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity!!)) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + activity!!.getPackageName())
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            } else {
                toSetRing()
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun toRing() {
        toRequestRing()
    }

    private fun toSetRing() {

        // Passes the saved track's URL, title and singer. The success dialog appears only through
        // onSuccess.
        RingSetUtil.INSTANCE.setDefaultRing(
            getActivity(),
            mAudioBean?.audiourl,
            mAudioBean?.title,
            mAudioBean?.singer,
            object : RingSetUtil.Listener {
                override fun onSuccess() {
                    toSetSuccessDialog()
                }
            }
        )

    }

    private fun toSetSuccessDialog() {
        SetTingShowDialog(activity!!).apply {
            setSureListener(object : SetTingShowDialog.Linstener {
                override fun onClick() {

                }
            })
            show()
        }
    }

    private fun toShowPermissionFail() {
        // Shown when the user comes back from the settings screen without granting write access.
        SetTingShowDialog(activity!!, 1).apply {
            setSureListener(object : SetTingShowDialog.Linstener {
                override fun onClick() {

                }
            })
            show()
        }
    }

    override fun initData() {
        toGetData()
    }

    override fun initView() {
        // A fresh player is created for each view, paired with its release in onDestroyView.
        mMideaPlayer = MediaPlayer()

        requireView().rcv_sub_ring.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        columnSubAdapter = ColumnSubAdapter()
        requireView().rcv_sub_ring.adapter = columnSubAdapter


        requireView().rcv_video_ring.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        columnListAdapter = ColumnListAdapter()
        requireView().rcv_video_ring.adapter = columnListAdapter

        requireView().re_ring_sslb.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        searchListAdapter = SearchListAdapter()
        requireView().re_ring_sslb.adapter = searchListAdapter



        // The retry button repeats the load matching status, always with the offline toast
        // enabled.
        RxUtils.doubleClick(requireView().tv_try_again, object : RxUtils.OnEvent {
            override fun onEventClick() {
                when (status) {
                    "ring" -> {
                        toGetData(true)
                    }

                    "search" -> {
                        toRefreshSearchData(true)
                    }

                    "flow" -> {
                        toRefreshSearchData(true)
                    }

                    "history" -> {
                        toRefreshSearchData(true)
                    }

                    "editText" -> {
                        toRefreshSearchData(true)
                    }


                }
            }
        })

        requireView().refreshLayout.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Pull-to-refresh restarts at page 0, stops the preview and any pending preparation so
            // the replaced list is not indexed later, and reloads.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                from = 0
                status = "ring"
                if (isPlaying()) {
                    pause()
                }
                stopPreparing()
                toRefreshGetData()

            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

                // The page is raised before the request. getDataList lowers it again if the
                // request fails.
                from++
                status = "ring"
                toRefreshGetData()
            }

        })

        requireView().refreshLayout2.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Search refresh restarts the current term at page 0 and pauses any preview.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                searchFrom = 0
                status = "search"
                if (isPlaying()) {
                    pause()
                }
                toRefreshSearchData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The search page is raised before the request.
                searchFrom++
                status = "search"
                toRefreshSearchData()
            }
        })

        RxUtils.doubleClick(requireView().rl_ring_ssk, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Tapping the search box area switches to the search panel with a white
                // background: yc2 and yc3 are shown, and earlier results are hidden.
                requireView().ll_ring_bg.setBackgroundColor(Color.parseColor("#FFFFFF"))
                requireView().yc1.visibility = View.GONE
                requireView().yc2.visibility = View.VISIBLE
                requireView().yc3.visibility = View.VISIBLE
                requireView().refreshLayout2.visibility = View.GONE
            }
        })


        RxUtils.doubleClick(requireView().tv_cancel, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Cancel restores the grey background, sets retry back to the column reload, and
                // resets the search panel.
                requireView().ll_ring_bg.setBackgroundColor(Color.parseColor("#EEF0F3"))
                status = "ring"
                toCancelSearch()
            }
        })
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().rl_ring)
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().rl_ring_t)
        searchHiUtils = SearchHiUtils()
        searchHiAdapter = SearchHiAdapter()
        searchHiAdapter?.setDeleteListener(object : SearchHiAdapter.Linstener {
            override fun onClick(name: String) {
                LogUtils.e("delete name ${name}")
                // Deleting an entry redisplays the returned history newest first. An emptied
                // history hides the box.
                val list = searchHiUtils!!.deleteHistoryList(name)
                if (list.size <= 0) {
                    requireView().ll_no_search_history.visibility = View.GONE
                } else {
                    requireView().ll_no_search_history.visibility = View.VISIBLE
                    searchHiAdapter?.setNewInstance(list.reversed().toMutableList())
                    searchHiAdapter?.notifyDataSetChanged()
                }
            }

        })
        // Loads the history on start, newest first. Any exception here is ignored and the panel
        // stays as laid out.
        try {
            requireView().re_ring_ssls.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            val list = searchHiUtils!!.historyList
            if (list.size <= 0) {
                requireView().ll_no_search_history.visibility = View.GONE
            } else {
                requireView().ll_no_search_history.visibility = View.VISIBLE
            }
            requireView().re_ring_ssls.adapter = searchHiAdapter
            list.reverse()
            searchHiAdapter?.setNewInstance(list)
            // The position refers to the reversed list shown on screen. For example, stored [a, b,
            // c] shows as [c, b, a], so position 0 searches c.
            searchHiAdapter?.setOnItemClickListener { adapter, view, position ->
                val list = searchHiUtils!!.historyList
                // the list is shown newest first
                Collections.reverse(list)
                searchFromHistory(list[position])
            }
        } catch (e: Exception) {

        }
        ClickHelper.click(requireView().ll_ring_qkls) {
            // After clearing, the history box is hidden whenever the reloaded list is empty.
            searchHiUtils!!.clearHistory()
            val list = searchHiUtils!!.historyList
            if (list.size <= 0) {
                requireView().ll_no_search_history.visibility = View.GONE
            } else {
                requireView().ll_no_search_history.visibility = View.VISIBLE
                searchHiAdapter?.setNewInstance(list)
                searchHiAdapter?.notifyDataSetChanged()
            }
        }
        requireView().ring_r.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = requireView().ring_r.text
                // An emptied box resets the term and the page, so a later search starts fresh.
                if (text.length == 0) {
                    searchFrom = 0
                    searchContent = ""
                }
            }

            override fun afterTextChanged(s: Editable?) {


            }

        })

        requireView().ring_r.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (requireView().ring_r.text.length > 0) {
                    toHideSoft()
                    // The term is trimmed, so a box of only spaces passes the length check but
                    // fails the isEmpty check. In that case nothing is searched and the action is
                    // still consumed.
                    searchContent = requireView().ring_r.text.toString().trim()
                    searchFrom = 0
                    requireView().ring_r.setSelection(requireView().ring_r.text.length)
                    if (!TextUtils.isEmpty(searchContent)) {
                        searchHiUtils!!.insertHistory(searchContent!!)
                        val list = searchHiUtils!!.historyList
                        if (list.size <= 0) {
                            requireView().ll_no_search_history.visibility = View.GONE
                        } else {
                            requireView().ll_no_search_history.visibility = View.VISIBLE
                            list.reverse()
                            searchHiAdapter?.setNewInstance(list)
                            searchHiAdapter?.notifyDataSetChanged()
                            requireView().re_ring_ssls.adapter = searchHiAdapter
                        }
                        status = "editText"
                        if (isPlaying()) {
                            pause()
                        }
                        toRefreshSearchData()
                    }
                    return@setOnEditorActionListener true
                } else {
                    // An empty box shows a toast, and the method falls through to return false.
                    Toast.makeText(activity!!, "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
                }

            }
            false
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the settings screen closes, the grant is checked again: granted sets the ringtone,
        // and refused shows the failure dialog.
        if (requestCode == REQUEST_CODE_GENERAL_SET_RING) {
            if (Settings.System.canWrite(activity!!)) {
                toSetRing()
            } else {
                toShowPermissionFail()
            }
        }
    }

    override fun onDestroyView() {
        if (isPlaying()) {
            pause()

        }
        // initView makes a new player for the next view, so this one is released.
        mMideaPlayer?.release()
        mMideaPlayer = null
        // The running requests call requireView(), so they are cancelled with the view.
        dataJob?.cancel()
        listJob?.cancel()
        searchJob?.cancel()
        hotSearchJob?.cancel()
        // The player and jobs are cleaned up before the superclass tears the view down.
        super.onDestroyView()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("ringFragment onHiddenChanged ${hidden}")
        // When hidden, any preview is paused and its row unmarked, and the search panel is reset.
        if (hidden) {
            if (isPlaying()) {
                pause()
                onCompletion(mMideaPlayer)
            }


            toCancelSearch()
        }


    }


    override fun onPause() {
        super.onPause()
        LogUtils.e("ringFragment onPause")
        // Pausing the fragment stops the preview and clears its playing mark, just as hiding it
        // does.
        if (isPlaying()) {
            pause()
            onCompletion(mMideaPlayer)
        }

    }

    /**
     * Supplies the layout the base fragment inflates for this screen.
     */
    override fun setLayoutResId(): Int {

        return R.layout.fragment_ring
    }

}
