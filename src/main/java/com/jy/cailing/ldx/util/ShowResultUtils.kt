/*
 * Reads and rewrites the whole stored list through MmkvUtil and Gson on each call;
 * DyCallHistoryActivity shows this list.
 */
package com.jy.cailing.ldx.util

import com.google.gson.Gson
import com.jy.cailing.ldx.bean.VideoListBean

/**
 * The videos set as call show, oldest first, kept as a JSON array under "call_show_history".
 */
object ShowResultUtils {

    private const val KEY = "call_show_history"

    /**
     * A new list on each read.
     */
    val historyList: MutableList<VideoListBean.DataDTO>
        get() {
            val json = MmkvUtil.getString(KEY)
            if (json.isNullOrEmpty()) {
                return ArrayList()
            }
            return Gson().fromJson(json, Array<VideoListBean.DataDTO>::class.java)?.toMutableList() ?: ArrayList()
        }

    fun insertHistory(dto: VideoListBean.DataDTO) {
        val list = historyList
        // Appended without checking for an equal entry, so setting the same video twice stores it
        // twice.
        list.add(dto)
        MmkvUtil.set(KEY, Gson().toJson(list))
    }
}
