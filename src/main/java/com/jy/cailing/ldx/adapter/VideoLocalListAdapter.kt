/*
 * Loads each VideoInfo's content Uri with Glide into the thumbnail and shows the video's length.
 */
package com.jy.cailing.ldx.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.bean.VideoInfo

/**
 * Local video grid items: the video's thumbnail and its length in seconds.
 */
class VideoLocalListAdapter : BaseRecAdapter<VideoInfo, VideoLocalListAdapter.Holder>() {

    override fun onCreateHolder(): Holder {
        return Holder(getViewByRes(R.layout.adapter_video_local_list))
    }

    override fun onHolder(holder: Holder?, dto: VideoInfo?, position: Int) {
        holder ?: return
        Glide.with(context).load(dto?.contentUri).into(holder.thumbImage)
        // Integer division truncates the milliseconds: 65432 gives 65秒 and 999 gives 0秒. A null
        // item also shows 0秒.
        holder.durationText.text = "${(dto?.duration ?: 0) / 1000}秒"
    }

    class Holder(view: View) : BaseRecViewHolder(view) {
        val thumbImage: ImageView = view.findViewById(R.id.iv_local_thumb)
        val durationText: TextView = view.findViewById(R.id.tv_local_duration)
    }
}
