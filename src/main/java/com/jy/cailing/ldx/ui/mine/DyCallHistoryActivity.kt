/*
 * Shows the stored call-show list from ShowResultUtils in a grid. initView sets up the bar, the
 * grid and the click handler. initData loads the list once, switches between the grid and the
 * empty view, and hands the list to the adapter. The list given to the adapter is the same one a
 * tap passes on, so a position indexes the same entry in both.
 */
package com.jy.cailing.ldx.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.adapter.VideoListAdapter
import com.jy.cailing.ldx.bean.VideoListBean
import com.jy.cailing.ldx.phonecall.VideoListActivity
import com.jy.cailing.ldx.ui.base.BaseActivity
import com.jy.cailing.ldx.util.ShowResultUtils
import com.jy.cailing.ldx.util.StatusBarUtil

/**
 * The videos set as call show, in a two-column grid; a tap opens VideoListActivity at that video.
 */
class DyCallHistoryActivity : BaseActivity() {

    /**
     * Replaced in initData by a fresh read. The click listener reads this field at tap time, so it
     * sees that list and not this empty one.
     */
    private var historyList: MutableList<VideoListBean.DataDTO> = ArrayList()
    private val adapter = VideoListAdapter()

    override fun setLayoutId(): Int {
        return R.layout.activity_dy_call_history
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_history_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_history)
        recyclerView.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            VideoListActivity.start(this, historyList, position)
        }
    }

    override fun initData() {
        // Read once per creation. Returning from another screen redraws the grid but does not
        // reload it, so a video added meanwhile appears only when the screen is opened again.
        historyList = ShowResultUtils.historyList
        if (historyList.isEmpty()) {
            findViewById<RecyclerView>(R.id.rcv_history).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_history).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.rcv_history).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_history).visibility = View.GONE
        }
        adapter.setNewInstance(historyList)
    }

    override fun onRestart() {
        super.onRestart()
        // The call-show video may have changed in VideoListActivity, so the "已设定" marks are
        // drawn again.
        adapter.notifyDataSetChanged()
    }
}
