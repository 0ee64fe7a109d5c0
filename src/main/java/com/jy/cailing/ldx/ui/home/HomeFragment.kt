/*
 * Shows a horizontal strip of video categories above a two-column grid of videos, loaded over the
 * network by coroutines on the main thread. Startup and the retry button go through toGetData,
 * which checks connectivity, loads the categories, selects the first one and then loads page 0 of
 * its videos through getDataList. Pull-to-refresh, load-more and category taps change the shared
 * fields subId and from, then call toRefreshGetData, which reloads only the video list. Both
 * request jobs are kept so that onDestroyView can cancel them along with the view.
 */
package com.jy.cailing.ldx.ui.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jljz.ok.utils.LogUtils
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.adapter.VideoListAdapter
import com.jy.cailing.ldx.adapter.VideoSubAdapter
import com.jy.cailing.ldx.bean.MessageWrap
import com.jy.cailing.ldx.bean.VideoListBean
import com.jy.cailing.ldx.bean.VideoSubBean
import com.jy.cailing.ldx.net.ApigRetrofitClient
import com.jy.cailing.ldx.phonecall.VideoListActivity
import com.jy.cailing.ldx.ui.base.BaseFragment
import com.jy.cailing.ldx.util.RxUtils
import com.jy.cailing.ldx.util.StatusBarUtil
import com.jy.cailing.ldx.util.isInternetAvailable
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

class HomeFragment : BaseFragment() {
    /**
     * Categories left after filtering. The same list is handed to videoSubAdapter, so an index
     * here matches an adapter position in the click handler.
     */
    private var videoSub: List<VideoSubBean.DataDTO.ColsDTO>? = null
    private var videoSubAdapter: VideoSubAdapter? = null
    /**
     * These jobs run in a bare CoroutineScope that is not bound to the fragment, so they are
     * cancelled by hand in onDestroyView. Once the view is gone, requireView() would throw.
     */
    private var dataJob: Job?=null
    private var listJob: Job?=null
    /**
     * Page index sent as px. 0 means a fresh first page, each load-more adds 1, and a failed
     * load-more subtracts it again.
     */
    private var from=0
    /**
     * Id of the selected category. getDataList reads it with !!, so getData must set it before any
     * list request runs.
     */
    private var subId:String?=null
    private var videoListAdapter: VideoListAdapter? = null
    /**
     * Grows across pages. The item click handler reads this field at click time, so it passes the
     * current contents, not those from when it was registered.
     */
    private var videoList:MutableList<VideoListBean.DataDTO> =ArrayList()

    private fun getData() {
        dataJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // The category request uses a fixed id, page 0 and a page size of 20.
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = "318109"
                map["px"] = 0
                map["ps"] =20
                // random request token without dashes
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val bean = ApigRetrofitClient(2).getService().getVideoSub(map)
                bean.data?.cols?.let {
                    val list = it.toMutableList()
                    // The loop walks the original list while removing from the copy, so the
                    // removals do not disturb the iteration. Every column whose name equals the
                    // fixed string is dropped.
                    it.forEach { col ->
                        if (col.name == "美女") list.remove(col)
                    }
                    videoSub=list
                    // The first remaining category becomes selected, and its id drives the first
                    // list load just below.
                    videoSub!![0].isSelected = true
                    subId=videoSub!![0].id
                    LogUtils.d("subid "+ videoSub!![0].id)
                    videoSubAdapter?.setNewInstance(videoSub as MutableList<VideoSubBean.DataDTO.ColsDTO>?)
                    getDataList()
                    // This is registered again on each successful category load, replacing the
                    // earlier listener.
                    videoSubAdapter?.setOnItemClickListener { adapter, view, position ->
                        subId=videoSub!![position].id
                        // Only the tapped column keeps isSelected true. notifyDataSetChanged below
                        // redraws the strip with the new highlight.
                        videoSub!!.forEach { col ->
                            col.isSelected = col.id == subId
                        }
                        LogUtils.d("subid click "+ subId)
                        // Going back to page 0 makes getDataList replace the list and scroll to
                        // the top. The pending load-more is finished here because cancelling its
                        // job does not stop the footer spinner.
                        from=0
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        toRefreshGetData()
                        videoSubAdapter?.notifyDataSetChanged()
                    }
                }


            } catch (e: Exception) {
                // A cancelled job (the view is gone) ends here. Any failure to load the categories
                // switches to the no-network view, whose button tries again.
                if (e is CancellationException) throw e
                // Both branches produce the same result, so every failure other than a cancel ends
                // on the no-network panel.
                when (e) {
                    is SSLHandshakeException-> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility= View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility= View.VISIBLE
                    }
                    else -> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility= View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility= View.VISIBLE
                    }
                }
            }
        }
    }

    private fun getDataList() {
        // A request still running for another tab or page is dropped, so its late reply cannot
        // replace the list.
        listJob?.cancel()
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
        // A page size of 10 matches the size check below that decides whether load-more stays on.
        val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = subId!!
                map["px"] = from
                map["ps"] = 10
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val bean = ApigRetrofitClient(2).getService().getVideoList(map)
                // This stops whichever spinner started the request: the pull-to-refresh header for
                // page 0, the load-more footer otherwise.
                if (from==0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else{
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

                }
                bean.data?.let {
                    // A short page means no more pages. Example: page 2 returns 7 items, 7 < 10,
                    // so load-more is disabled. A full page of 10 turns it back on, and the next
                    // pull then shows whether more exist.
                    if (it.size<10){
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    }
                    if (from==0) {
                        // On page 0 the reply list itself becomes videoList, so later pages are
                        // appended to that same object.
                        videoList= it as MutableList<VideoListBean.DataDTO>
                        videoListAdapter?.setNewInstance(videoList)
                        requireView().findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                    }else{
                        videoList.addAll(it as MutableList<VideoListBean.DataDTO>)
                        videoListAdapter?.setList(videoList)

                    }
                    // Passes the whole list, the tapped index, the category and the last page
                    // loaded.
                    videoListAdapter!!.setOnItemClickListener { adapter, view, position ->
                        VideoListActivity.start(activity!!,videoList,position,subId,from)
                    }
                }
            } catch (e: Exception) {
                // The spinner is stopped on failure too, otherwise it keeps spinning. A failed
                // load-more puts the page number back. A cancelled job ends here.
                if (e is CancellationException) throw e
                if (from==0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else{
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    // Example: loading page 2 after page 1 fails, so from returns to 1 and the
                    // next pull up asks for page 2 again.
                    from-=1

                }

                // Only SSL and timeout errors switch to the no-network panel. Any other error
                // keeps the current list on screen with its spinner stopped.
                when (e) {
                    is SSLHandshakeException-> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility= View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility= View.VISIBLE
                    }
                    is TimeoutException, is SocketTimeoutException -> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility= View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility= View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * toast defaults to false, so a failed connectivity check at startup stays silent. Only the
     * retry button passes true to show the message.
     */
    private fun toGetData(toast:Boolean=false){
        if (isInternetAvailable()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility= View.GONE
            getData()
        }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility= View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility= View.VISIBLE
            if (toast) Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Reloads the list for the current subId and from and leaves the category strip untouched.
     */
    private fun toRefreshGetData(){
        if (isInternetAvailable()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility= View.GONE
            getDataList()
        }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility= View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility= View.VISIBLE
        }
    }

    override fun initData() {
        toGetData()
    }

    override fun initView() {
        // The registration is undone in onDestroyView, so each view creation registers exactly
        // once.
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(requireActivity(),requireView().findViewById(R.id.rl_home_top))
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        videoSubAdapter= VideoSubAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).adapter=videoSubAdapter
        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
        videoListAdapter=VideoListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter=videoListAdapter
        // Retry reloads the categories as well, since the no-network panel can appear before any
        // category has loaded.
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toGetData(true)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // from is raised before the request, and getDataList's catch lowers it again if
                // that page fails.
                from+=1
                toRefreshGetData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 0 makes the reply replace the list instead of being appended.
                from=0
                toRefreshGetData()
            }
        })

    }

    override fun setLayoutResId(): Int {
        return R.layout.home_fragment_layout
    }

    /**
     * This runs on the main thread, so it may touch the adapter. A "setCallPhone" message redraws
     * every row without changing the data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        if (event.message == "setCallPhone") {
            LogUtils.d("update list "+event.message)
            videoListAdapter?.notifyDataSetChanged()
        }
    }
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // The jobs are cancelled before super. A request suspended in a network call then ends
        // with a CancellationException, which both catch blocks rethrow before they call
        // requireView().
        dataJob?.cancel()
        listJob?.cancel()
        super.onDestroyView()
    }

}
